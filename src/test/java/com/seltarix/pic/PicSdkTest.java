package com.seltarix.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.PicServer;

@RunWith(RobolectricTestRunner.class)
public class PicSdkTest {
    private Application app;
    private PicResult result;

    @Before
    public void setUp() {
        PicServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private void init(String picDir) {
        PicSdk.init(app, new PicSdkParam(10, picDir, false, "cid", 1, 1, 20, true, 20000, 0, null), new PicEnvironment() {
            public void setCountry(String country) {
            }

            public void setLanguage(String language) {
            }

            public boolean isEnabled() {
                return true;
            }

            public String getLanguage() {
                return "en";
            }

            public String getCountry() {
                return "US";
            }
        });
    }

    private PicResult request() throws InterruptedException {
        result = null;
        PicSdk.requestPic(new LoadCallback() {
            @Override
            public void onResult(PicResult r) {
                result = r;
            }
        });
        for (int i = 0; i < 400 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", result);
        return result;
    }

    @Test
    public void requestPicFetchesTheIndexAndDeliversAPicture() throws Exception {
        File dir = new File(app.getCacheDir(), "pic");
        init(dir.getPath());
        PicResult r = request();
        assertEquals(1, r.index);
        assertNotNull(r.bitmap);
        assertTrue(new File(dir, r.name).isFile());
    }

    @Test
    public void noIndexAnswersWithIndex2() throws Exception {
        String url = System.getProperty("camera.pic.url");
        System.setProperty("camera.pic.url", url.replace("Api/images/", "none/"));
        try {
            init(new File(app.getCacheDir(), "pic2").getPath());
            assertEquals(2, request().index);
        } finally {
            System.setProperty("camera.pic.url", url);
        }
    }
}
