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
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.db.table.CollageAlbum;
import com.qihoo.mm.camera.loader.local.LocalZipInitializer;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.sticker.StickerDatabase;
import com.qihoo.mm.camera.ui.store.loader.FilterLoader;
import com.qihoo.mm.camera.utils.ZipUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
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

    /** The manage screen at the given tab, laid out on the screen. */
    private static RecyclerView open(int tab, Class<?> page) throws InterruptedException {
        StoreManageActivity activity = Robolectric.buildActivity(StoreManageActivity.class).setup().visible().get();
        ((ViewPager) activity.findViewById(R.id.store_manage_viewpager)).setCurrentItem(tab, false);
        settle();
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.manage_list_recycler);
            }
        }
        return null;
    }

    /** The row's delete button, where the row offers one. */
    private static View deleteButton(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View delete = list.getChildAt(i).findViewById(id);
            if (delete.getVisibility() == View.VISIBLE) {
                return delete;
            }
        }
        return null;
    }

    @Test
    public void theFiltersTabListsTheBundledSeriesAndADownloadedPack() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // the bundled edit filters (no series) come first, then the basic series
        LocalZipInitializer.initialize();
        for (int i = 0; i < 1500 && !FilterDao.FilterQueries.isThemeAdded("basic"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "filter_set_1");
        ZipUtils.unzip(new File(ApiServer.dataDir(), "packs/dd344e595d35054fb877ffa098cc62fd.zip").getPath(), pack.getPath());
        new FilterLoader("filter_set_1", true, pack.getPath(), true).load();

        RecyclerView list = open(0, StoreFilterFragment.class);
        assertEquals("rows", 2, list.getAdapter().getItemCount());
        TapOnScreen.tap(deleteButton(list, R.id.manage_filter_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_yes));
        for (int i = 0; i < 1500 && FilterDao.FilterQueries.isThemeAdded("filter_set_1"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("deleted", FilterDao.FilterQueries.isThemeAdded("filter_set_1"));
        assertTrue("bundled kept", FilterDao.FilterQueries.isThemeAdded("basic"));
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

        RecyclerView list = open(2, StoreCollageFragment.class);
        assertEquals("rows", 2, list.getAdapter().getItemCount());
        TapOnScreen.tap(deleteButton(list, R.id.manage_collage_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.button_yes));
        for (int i = 0; i < 1500 && TemplateProvider.TemplateChecker.isAdded("collage_set_1"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("deleted", TemplateProvider.TemplateChecker.isAdded("collage_set_1"));
        assertTrue("bundled kept", TemplateProvider.TemplateChecker.isAdded("a_basic"));
    }

    @Test
    public void stickerThemeNamedOnlyInAnotherLanguageLeavesTheNextThemeListed() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // two added sticker themes ahead of any bundled one; the first is named in Japanese only, so it has no name here
        String[][] themes = {{"sticker_set_8", "{\"name\":{\"ja\":\"ねこ\"}}"}, {"sticker_set_9", "{\"name\":{\"en\":\"Dogs\"}}"}};
        for (int i = 0; i < themes.length; i++) {
            File theme = new File(RuntimeEnvironment.getApplication().getFilesDir(), themes[i][0] + ".json");
            FileOutputStream out = new FileOutputStream(theme);
            out.write(themes[i][1].getBytes("UTF-8"));
            out.close();
            Sticker sticker = new Sticker();
            sticker.id = themes[i][0] + "_1";
            sticker.themeId = themes[i][0];
            sticker.themeShortName = "S" + i;
            sticker.thumbnail = theme.getPath();
            sticker.isAdd = true;
            sticker.themePri = i - 2;
            sticker.themeDir = theme.getPath();
            StickerDatabase.updateSticker(sticker.id, StickerDatabase.toContentValues(sticker));
        }

        RecyclerView list = open(1, StoreStickersFragment.class);
        assertTrue("rows", list.getChildCount() > 0);
        assertEquals("Dogs", ((TextView) list.getChildAt(0).findViewById(R.id.manage_sticker_name)).getText().toString());
    }
}
