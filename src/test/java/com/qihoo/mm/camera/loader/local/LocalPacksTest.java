package com.qihoo.mm.camera.loader.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.loader.LoaderZipParams;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPacksTest {

    private static boolean startUnpacked;

    /** True once the Application's start has unpacked the packs it queues (all but the collages). */
    private static boolean unpackedAtStart() {
        for (LocalZipType type : LocalZipType.values()) {
            if (type != LocalZipType.COLLAGE_TEMPLATE && SharedPrefs.getLastVersion(type) != type.currVersion) {
                return false;
            }
        }
        return true;
    }

    @Before
    public void setUp() throws InterruptedException {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // The first start of the app in this JVM unpacks the bundled packs on pool threads; the
        // loaders are tried here once that is over, so the two never unpack into the same place.
        for (int i = 0; !startUnpacked && i < 1500 && !unpackedAtStart(); i++) {
            Thread.sleep(20);
        }
        startUnpacked = true;
    }

    private static LocalVersionInfo version(int curr, int last) {
        LocalVersionInfo info = new LocalVersionInfo();
        info.setCurrVersion(curr);
        info.setLastVersion(last);
        return info;
    }

    @Test
    public void bundledCollagePackInstallsItsAlbum() {
        LocalZipType type = LocalZipType.COLLAGE_TEMPLATE;
        assertTrue(new CollageTemplateLoader(LocalZipPaths.createZipConfig(type), version(type.currVersion, 0)).load());

        TemplateReposity.INSTANCE.loadTemplates();
        List<Album> albums = TemplateReposity.INSTANCE.getAlbumList();
        assertEquals(1, albums.size());
        Album album = albums.get(0);
        assertEquals("Basic", album.fullname);
        assertEquals(2, album.templates.size());
        assertTrue(new File(album.icon).isFile());
        assertTrue(new File(album.templates.get(0).sample).isFile());
    }

    @Test
    public void samePackVersionIsSkippedUnlessItsDirectoryIsGone() {
        LoaderZipParams params = LocalZipPaths.createZipConfig(LocalZipType.LOCAL_COMMON);
        // never loaded: unpacked
        assertTrue(new LocalCommonLoader(params, version(1, 0)).load());
        assertTrue(new File(LocalZipPaths.getLocalDir(), "common/readme.txt").isFile());
        // loaded at this version already: skipped
        assertFalse(new LocalCommonLoader(params, version(1, 1)).load());
        // the unpacked directory was removed: unpacked again
        deleteDir(new File(LocalZipPaths.getLocalDir()));
        assertTrue(new LocalCommonLoader(params, version(1, 1)).load());
        assertTrue(new File(LocalZipPaths.getLocalDir(), "common/readme.txt").isFile());
    }

    @Test
    public void missingPackFailsAndKeepsThePreviousContent() {
        LoaderZipParams params = LocalZipPaths.createZipConfig(LocalZipType.LOCAL_COMMON);
        assertTrue(new LocalCommonLoader(params, version(1, 0)).load());
        params.setZipPath("local/missing.zip");
        assertFalse(new LocalCommonLoader(params, version(2, 1)).load());
        assertTrue(new File(LocalZipPaths.getLocalDir(), "common/readme.txt").isFile());
    }

    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        dir.delete();
    }
}
