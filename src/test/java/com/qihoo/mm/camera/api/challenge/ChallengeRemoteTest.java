package com.qihoo.mm.camera.api.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.mm.camera.bean.ImageItem;
import com.qihoo.mm.camera.bean.ThemeGroup;
import com.qihoo.mm.camera.callback.ValueCallback;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChallengeRemoteTest {
    private Object result;
    private final ApiServer.Route home = ApiServer.ROUTES.get("challenge/home");

    private final ValueCallback callback = new ValueCallback() {
        @Override
        public void onSuccess(Object value) {
            result = value;
        }

        @Override
        public void onFailure(Throwable e) {
            result = e;
        }
    };

    @Before
    public void setUp() {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ApiServer.ROUTES.put("challenge/home", home);
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 1500 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object r = result;
        result = null;
        return r;
    }

    @Test
    public void themesComeFromTheServerThenFromTheKeptFirstPage() throws Exception {
        List<String> answers = new ArrayList<>();
        ApiServer.ROUTES.put("challenge/home", r -> {
            String a = home.answer(r);
            answers.add(a);
            return a;
        });
        ChallengeRemote.loadChallenges(1, 10, callback);
        List<ThemeGroup> themes = (List<ThemeGroup>) await();
        assertEquals(3, themes.size());
        assertEquals("Sunset", themes.get(0).themeName);
        assertEquals(1, themes.get(0).function);
        assertEquals(3, themes.get(0).images.size());

        // the kept data version is current: the server says so and the kept page is shown
        ChallengeRemote.loadChallenges(1, 10, callback);
        assertEquals(3, ((List<ThemeGroup>) await()).size());
        assertEquals("{\"ret\":2}", answers.get(1));

        // a failed request falls back to the kept page
        ApiServer.ROUTES.put("challenge/home", r -> null);
        ChallengeRemote.loadChallenges(1, 10, callback);
        assertEquals("Sunset", ((List<ThemeGroup>) await()).get(0).themeName);
    }

    @Test
    public void aThemesPhotosComeTwelveAPage() throws Exception {
        ChallengeRemote.loadChallengeDetail("t1", 1, 12, callback);
        List<ImageItem> first = (List<ImageItem>) await();
        assertEquals(12, first.size());
        assertTrue(first.get(0).bigUrl.startsWith("http://127.0.0.1:"));
        ChallengeRemote.loadChallengeDetail("t1", 2, 12, callback);
        assertEquals("Sunset photo 13", ((List<ImageItem>) await()).get(0).imgName);
    }
}
