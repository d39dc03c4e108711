package com.qihoo.mm.camera.ui.deletesticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.dysticker.DownloadStickerService;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.download.dysticker.db.DynStickerItemStore;
import com.qihoo.mm.camera.sticker.fetch.StickerFetcher;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DeleteStickerActivityTest {
    private List<DynStickerGroup> groups;

    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void selectedDownloadedStickersAreDeleted() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        StickerFetcher.fetchStickerGroups(new StickerFetcher.StickerCallback() {
            public void onResult(List<DynStickerGroup> result) { groups = result; }
            public void onUpdate(List<DynStickerGroup> result) { groups = result; }
        });
        for (int i = 0; i < 1500 && groups == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        DynStickerItem downloaded = DynStickerItemStore.findItem("dyn_cat");
        File dir = new File(downloaded.getZipPath());
        dir.mkdirs();
        DynStickerItemStore.updateStatus("dyn_cat", 4);

        DeleteStickerActivity activity = Robolectric.buildActivity(DeleteStickerActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_delete_sticker);
        assertEquals(1, list.getAdapter().getItemCount());
        // the loading view shows only while a delete runs
        View loading = activity.findViewById(R.id.lv_loading);
        assertEquals(View.GONE, loading.getVisibility());
        TapOnScreen.tap(activity.findViewById(R.id.tv_all));
        shadowOf(app).clearStartedServices();
        TapOnScreen.tap(activity.findViewById(R.id.iv_delete_sticker));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_yes));

        // the cancel the screen sends resets the sticker; the screen then drops it and its files
        Robolectric.buildService(DownloadStickerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // the files go on an io thread; the loading view closes when that completes on the main thread
        for (int i = 0; i < 1500 && (dir.exists() || loading.getVisibility() != View.GONE); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, DynStickerItemStore.findItem("dyn_cat").downloadStatus);
        assertFalse(dir.exists());
        assertEquals(View.GONE, loading.getVisibility());
        TapOnScreen.tap(activity.findViewById(R.id.iv_delete));
        assertTrue("closed", activity.isFinishing());
    }
}
