package com.prirara.module.ads.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.meldabex.adv.help.AdsTestSupport;
import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.ads.R;
import com.qihoo.mm.camera.TapOnScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest {
    private View content;

    @Before
    public void setUp() {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
        AdvData ad = new AdvData();
        ad.mid = 1054;
        ad.adid = "boost-1";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = activity.findViewById(android.R.id.content);
        ReportDialog dialog = new ReportDialog(activity, anchor, ad, null);
        dialog.showCentered(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        content = dialog.getContentView();
    }

    /** A tap where the view stands; the list and the button act on their click a moment later. */
    private static void tap(View view) {
        TapOnScreen.tap(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Waits up to wait ms for the report the click sends. */
    private String reportAfter(Runnable action, long wait) throws InterruptedException {
        int before = AdConfigServer.REPORTS.size();
        action.run();
        tap(content.findViewById(R.id.report_bnt));
        long end = System.currentTimeMillis() + wait;
        while (AdConfigServer.REPORTS.size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return AdConfigServer.REPORTS.size() > before ? AdConfigServer.REPORTS.get(before) : null;
    }

    @Test
    public void checkedReasonIsSentWithTheComplaint() throws Exception {
        final ListView list = content.findViewById(R.id.list);
        // Row 0 is the header, so row 2 is the second reason.
        String report = reportAfter(new Runnable() {
            public void run() {
                tap(list.getChildAt(2));
            }
        }, 10000);
        assertTrue(report.contains("\"complain\""));
        assertTrue(report.contains("Political or offensive"));
    }

    @Test
    public void noReasonNoComplaint() throws Exception {
        assertEquals(null, reportAfter(new Runnable() {
            public void run() {
            }
        }, 3000));
    }
}
