package com.qihoo.mm.camera.loader.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.evrovo.xcamera.xfilter.util.FilterLoader;
import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.VersionConfig;
import com.qihoo.mm.camera.collage.pick.template.SelectTemplateActivity;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.download.faceswap.local.LocalFaceSwapItems;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.sticker.StickerDatabase;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocalZipTaskTest {

    private static boolean allLoaded() {
        for (LocalZipType type : LocalZipType.values()) {
            if (SharedPrefs.getLastVersion(type) != type.currVersion) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theStartUnpacksEveryBundledPackAndThePickerShowsTheCollages() throws Exception {
        // the Application's start (once per process, so in this test's fresh app data) queues the
        // bundled packs; opening home adds the collage templates
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        SharedPrefs.putLong(RuntimeEnvironment.getApplication(), "key_home_camera_guide_animator", System.currentTimeMillis());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        for (int i = 0; i < 1500 && !(allLoaded() && !TemplateReposity.INSTANCE.getAlbumList().isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (LocalZipType type : LocalZipType.values()) {
            assertEquals(type.toString(), VersionConfig.versions[type.ordinal()], SharedPrefs.getLastVersion(type));
        }
        // the editor applies a filter by its stored code path (AutoFitImageViewLayout.applyFilter)
        assertEquals("blank_camera", FilterLoader.load(FilterDao.findByFilterId("blank_camera").getCodePath()).getId());
        assertEquals("f_fresh", FilterLoader.load(FilterDao.findByFilterId("f_fresh").getCodePath()).getId());
        assertTrue(StickerDatabase.isThemeAdded("t_basic"));
        assertTrue(new File(LocalZipPaths.getDysDir(), "fu_gufeng_zh.bundle").isFile());
        for (FaceSwapItem face : LocalFaceSwapItems.listLocalItems()) {
            assertTrue(new File(face.smallImg).isFile());
        }
        assertEquals("Basic", TemplateReposity.INSTANCE.getAlbumList().get(0).fullname);

        SelectTemplateActivity picker = Robolectric.buildActivity(SelectTemplateActivity.class).setup().get();
        assertFalse(picker.isFinishing());
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.select_template_content)).getAdapter().getCount());
        home.pause().stop().destroy();
    }
}
