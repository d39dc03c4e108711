package com.qihoo.mm.camera.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.sticker.StickerDatabase;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp")
public class StickersActivityTest {

    @Test
    public void stickerListPagesInAndAFreePackIsDownloadedFromIt() throws Exception {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        StickersActivity activity = Robolectric.buildActivity(StickersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickersActivity.class).putExtra("bool_extra_from_store_home", true)).setup().visible().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.stickers_recycler);
        for (int i = 0; i < 1500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the first page holds five of the seven stickers
        assertEquals(5, list.getAdapter().getItemCount());

        TapOnScreen.tap(list.getChildAt(0).findViewById(R.id.status_text_stickers));
        for (int i = 0; i < 1500 && !StickerDatabase.isThemeAdded("sticker_set_1"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(StickerDatabase.isThemeAdded("sticker_set_1"));
    }
}
