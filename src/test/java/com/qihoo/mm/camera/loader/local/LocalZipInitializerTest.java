package com.qihoo.mm.camera.loader.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.mm.camera.VersionConfig;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.download.faceswap.local.LocalFaceSwapItems;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.sticker.StickerDatabase;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalZipInitializerTest {

    private static boolean allLoaded() {
        for (LocalZipType type : LocalZipType.values()) {
            if (SharedPrefs.getLastVersion(type) != type.currVersion) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void firstRunUnpacksAndRegistersEveryBundledPack() throws Exception {
        // the app's start unpacks the bundled packs; the collage templates are loaded on request
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        LocalZipInitializer.loadCollageTemplates();
        for (int i = 0; i < 300 && !allLoaded(); i++) {
            Thread.sleep(20);
        }
        System.out.println("DBG local=" + java.util.Arrays.toString(new File(LocalZipPaths.getLocalDir()).list()) + " files=" + java.util.Arrays.toString(RuntimeEnvironment.getApplication().getFilesDir().list()) + " v=" + java.util.Arrays.toString(java.util.Arrays.stream(LocalZipType.values()).mapToInt(SharedPrefs::getLastVersion).toArray()) + " prefs=" + RuntimeEnvironment.getApplication().getSharedPreferences("camera_prefs", 0).getAll());
        for (LocalZipType type : LocalZipType.values()) {
            assertEquals(type.toString(), VersionConfig.versions[type.ordinal()], SharedPrefs.getLastVersion(type));
        }
        assertNotNull(FilterDao.findByFilterId("blank_camera"));
        assertNotNull(FilterDao.findByFilterId("f_fresh"));
        assertTrue(StickerDatabase.isThemeAdded("t_basic"));
        assertTrue(new File(LocalZipPaths.getDysDir(), "fu_gufeng_zh.bundle").isFile());
        for (FaceSwapItem face : LocalFaceSwapItems.listLocalItems()) {
            assertTrue(new File(face.smallImg).isFile());
        }
        assertEquals("Basic", TemplateReposity.INSTANCE.getAlbumList().get(0).fullname);
    }
}
