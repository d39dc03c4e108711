package com.qihoo.mm.camera.ui.fu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.download.dysticker.bean.FaceUnityDynamicSticker;
import com.qihoo.mm.camera.filterdata.FilterProvider;
import com.qihoo.mm.camera.ui.fu.callback.StickerPanelCallback;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicStickerLayoutTest {

    @Test
    public void openingShowsTheBuiltInGroupsAndPickingALocalStickerSelectsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.setContext(activity.getApplicationContext());
        Robolectric.setupContentProvider(FilterProvider.class, "pola.cam.video.android.provider.filter");
        DynamicStickerLayout layout = new DynamicStickerLayout(activity, null);
        activity.setContentView(layout);
        final List<DynStickerItem> selected = new ArrayList<>();
        layout.setStickerPanelCallback(new StickerPanelCallback() {
            @Override
            public void onStickerCleared() {
            }

            @Override
            public void onStickerSelected(DynStickerItem item) {
                selected.add(item);
            }

            @Override
            public void onDeleteClicked() {
            }
        });

        // No sticker group is cached, so the background load of cached groups changes nothing and is
        // not waited for.
        layout.showStickers();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) layout.findViewById(R.id.vp_sticker);
        // My stickers, the placeholder group while none are downloaded, then the built-in ones.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        RecyclerView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i).findViewById(R.id.rv_sticker);
            if (list.getAdapter().getItemCount() == FaceUnityDynamicSticker.values().length - 1) {
                grid = list;
            }
        }
        // The first sticker, tapped where it stands on screen.
        TapOnScreen.tap(grid.getChildAt(0).findViewById(R.id.rl_sticker));

        assertEquals(1, selected.size());
        assertSame(FaceUnityDynamicSticker.GUFENG, selected.get(0).faceUnitySticker);
    }
}
