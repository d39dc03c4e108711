package com.qihoo.mm.camera.loader.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ZipDownloadTaskTest {
    private String base;
    private Object result;
    private String error;

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        base = ApiServer.start();
    }

    private String firstCollageZip() throws Exception {
        String list = new String(Files.readAllBytes(new File(ApiServer.dataDir(), "mall/list/collage.json").toPath()), "UTF-8");
        return new JSONArray(list).getJSONObject(0).getString("zip").replace("{base}", base);
    }

    private void download(String url, String themeId) throws InterruptedException {
        result = null;
        error = null;
        // a url still being downloaded is ignored; the worker lets it go after posting its result
        for (int i = 0; i < 1500 && ZipDownloadRegistry.getInstance().contains(url); i++) {
            Thread.sleep(20);
        }
        new ZipDownloadTask.Builder<String>()
                .setZipType(RemoteZipType.STORE_COLLAGE)
                .setUrl(url)
                .setThemeId(themeId)
                .setKeepLocal(true)
                .setResultFactory(new ZipResultFactory<String>() {
                    @Override
                    public String create(String oldDir, String newDir, String id, boolean cachedOnFail, boolean allowStale) {
                        return newDir;
                    }
                })
                .build()
                .start(new ZipDownloadTask.DownloadListener<String>() {
                    public void onProgress(float p) { }
                    public void onComplete(String r) { result = r; }
                    public void onError(String message) { error = message; }
                    public void onVerified() { }
                    public void onUnpacked() { }
                    public void onReady() { }
                    public void hideLoading() { }
                    public void onDownloaded() { }
                });
        for (int i = 0; i < 1500 && result == null && error == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void storePackIsDownloadedCheckedUnpackedAndRecorded() throws Exception {
        String url = firstCollageZip();
        download(url, "collage_set_1");
        assertNull(error);
        File dir = new File((String) result);
        assertTrue(new File(dir, "collage_set_1/album.json").isFile());
        assertTrue(dir.getPath().startsWith(StorePaths.getCollageDir()));
        assertTrue(RemoteZipChecker.isAvailable("collage_set_1", 2));
        // the downloaded zip is removed once unpacked
        assertFalse(new File(StorePaths.getDownloadDir(), url.substring(url.lastIndexOf('/') + 1)).exists());

        // a second request for the same pack is served from the unpacked copy
        download(url, "collage_set_1");
        assertEquals(dir.getPath(), result);
    }

    @Test
    public void packWhoseNameIsNotItsMd5IsRejected() throws Exception {
        download(base + "packs/0123456789abcdef0123456789abcdef.zip", "bad");
        assertNotNull(error);
        assertFalse(RemoteZipChecker.isAvailable("bad", 2));
        assertTrue(RemoteZipChecker.getEntries("bad", 2).isEmpty());
    }

    @Test
    public void missingPackReportsANetworkError() throws Exception {
        download(base + "packs/ffffffffffffffffffffffffffffffff.zip", "gone");
        assertEquals(ZipLoadException.NETWORK_EXCEPTION.getMessage(), error);
    }
}
