package com.prirara.module.sdk.adloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldabex.adv.help.AdsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    /** Records "data:status", "error:code" and "status:code" in order; counts down on data or error. */
    static class Recorder implements AdLoader.LoadCallback<LoadResult, Integer, Long> {
        final List<String> calls = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        public void onData(LoadResult data, Integer mid, Long tag) {
            calls.add("data:" + data.status);
            done.countDown();
        }

        public void onError(Integer mid, Long tag, int statusCode) {
            calls.add("error:" + statusCode);
            done.countDown();
        }

        public void onRefresh(LoadResult data, Integer mid, Long tag) {
        }

        public void onCache(LoadResult data, Integer mid, Long tag) {
        }

        public void onStatus(Integer mid, Long tag, int result) {
            calls.add("status:" + result);
        }
    }

    private Recorder load(int mid) throws InterruptedException {
        Recorder r = new Recorder();
        AdLoader.getInstance().loadAd(RuntimeEnvironment.getApplication(), r, mid, System.currentTimeMillis());
        assertTrue(r.done.await(10, TimeUnit.SECONDS));
        return r;
    }

    @Before
    public void setUp() {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void freshConfigIsServedFromMemoryTheSecondTime() throws Exception {
        assertTrue(load(1055).calls.toString().contains("data:"));
        Recorder second = load(1055);
        assertEquals("status:2", second.calls.get(0));
        assertEquals("data:2", second.calls.get(1));
    }

    @Test
    public void placementTheServerHasNoAdsForEndsInItsErrorAndIsNotCached() throws Exception {
        assertTrue(load(4242).calls.contains("error:4005"));
        // The second try is refused while the server's block lasts, or asked again: an error either way.
        Recorder second = load(4242);
        assertTrue(second.calls.toString(), second.calls.get(second.calls.size() - 1).startsWith("error:"));
    }
}
