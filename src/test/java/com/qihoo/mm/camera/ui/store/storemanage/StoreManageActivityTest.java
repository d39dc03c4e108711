package com.qihoo.mm.camera.ui.store.storemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.db.table.CollageAlbum;
import com.qihoo.mm.camera.loader.local.LocalZipInitializer;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StoreManageActivityTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The dialog's ripple buttons click when a touch ends and the ripple has run. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void storeCollageCanBeDeletedButTheBundledOneCannot() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        LocalZipInitializer.loadCollageTemplates();
        for (int i = 0; i < 1500 && TemplateReposity.INSTANCE.getAlbumList().isEmpty(); i++) {
            Thread.sleep(20);
            TemplateReposity.INSTANCE.loadTemplates();
        }
        CollageAlbum bought = new CollageAlbum();
        bought.albumId = "collage_set_1";
        bought.resDir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        bought.icon = "icon.png";
        bought.source = 2;
        bought.isAdded = true;
        bought.addTime = System.currentTimeMillis();
        TemplateReposity.INSTANCE.newOrUpdate(bought);
        TemplateReposity.INSTANCE.loadTemplates();

        StoreManageActivity activity = Robolectric.buildActivity(StoreManageActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.store_manage_viewpager)).setCurrentItem(2);
        settle();
        RecyclerView list = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoreCollageFragment) {
                list = (RecyclerView) f.getView().findViewById(R.id.manage_list_recycler);
            }
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("rows", 2, list.getAdapter().getItemCount());
        View boughtRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View delete = row.findViewById(R.id.manage_collage_delete);
            if (delete.getVisibility() == View.VISIBLE) {
                boughtRow = row;
            }
        }
        boughtRow.findViewById(R.id.manage_collage_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.button_yes));
        for (int i = 0; i < 1500 && TemplateProvider.TemplateChecker.isAdded("collage_set_1"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("deleted", TemplateProvider.TemplateChecker.isAdded("collage_set_1"));
        assertTrue("bundled kept", TemplateProvider.TemplateChecker.isAdded("a_basic"));
    }
}
