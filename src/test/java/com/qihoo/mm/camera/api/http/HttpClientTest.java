package com.qihoo.mm.camera.api.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.mm.camera.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private String base;
    private String body;
    private Exception error;

    @Before
    public void setUp() {
        base = ApiServer.start();
    }

    private final StringCallback callback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            error = e;
        }

        @Override
        public void onResponse(String response, int id) {
            body = response;
        }
    };

    private void await() throws InterruptedException {
        for (int i = 0; i < 1500 && body == null && error == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getSendsParamsAndDeliversBodyOnMainThread() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", "sticker");
        params.put("page", "2");
        params.put("count", "3");
        params.put("makeup", "1");
        HttpClient.get().url(base + "mall/list").params(params).build().execute(callback);
        await();
        JSONObject reply = new JSONObject(body);
        JSONArray page = new JSONArray(reply.getString("data"));
        // makeup stickers are the odd ones: s1 s3 s5 s7, so page 2 of 3 holds s7 only
        assertEquals(1, page.length());
        assertEquals("s7", page.getJSONObject(0).getString("id"));
        assertTrue(page.getJSONObject(0).getString("zip").startsWith(base));
    }

    @Test
    public void postBodyReachesServerAndStaleVersionGetsStatus2() throws Exception {
        HttpClient.post().url(base + "mall").content("{\"data_ver\":\"1\"}").build().execute(callback);
        await();
        assertEquals(2, new JSONObject(body).getInt("ret"));
    }

    @Test
    public void notFoundGoesToOnError() throws Exception {
        HttpClient.get().url(base + "no/such/path").build().execute(callback);
        await();
        assertNull(body);
        assertTrue(error.getMessage().contains("404"));
    }
}
