package com.prirara.module.ads.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.meldabex.adv.help.AdsTestSupport;
import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.ads.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        ReportDialog dialog = new ReportDialog(RuntimeEnvironment.getApplication(), new View(RuntimeEnvironment.getApplication()), ad, null);
        content = dialog.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 600, content.getMeasuredHeight());
    }

    /** Waits up to wait ms for the report the click sends. */
    private String reportAfter(Runnable action, long wait) throws InterruptedException {
        int before = AdConfigServer.REPORTS.size();
        action.run();
        content.findViewById(R.id.report_bnt).performClick();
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
                list.setItemChecked(2, true);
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
