package com.prirara.lib.cloudab;

import android.content.Context;
import android.content.Intent;

import com.prirara.lib.cloudab.serivce.CloudUIService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the cloud config server: fetches the config, and posts A/B reports.
 */
public class CloudRequester {
    /** Fetches the config, keeps it, and lets the UI process reload it. */
    public static void requestData() {
        String server = AppEnv.getServerUrl();
        Context context = AppEnv.getContext();
        if (server == null || context == null) {
            return;
        }
        String url = server + "/cloud?uid=" + encode(AppEnv.getUid()) + "&channel=" + encode(AppEnv.getChannel());
        String body = http("GET", url, null);
        if (body == null) {
            return;
        }
        try {
            if (CloudDataManager.getInstance().updateCloudData(new JSONObject(body), true)) {
                CloudPrefs.putLong("last_request_time", System.currentTimeMillis());
                context.startService(new Intent(context, CloudUIService.class));
            }
        } catch (JSONException e) {
        } catch (RuntimeException e) {
        }
    }

    public static void reportData(JSONObject report) {
        String server = AppEnv.getServerUrl();
        if (server != null) {
            http("POST", server + "/cloud/report", report.toString());
        }
    }

    private static String http(String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != 200) {
                return null;
            }
            return CloudPrefs.readStreamText(AppEnv.getContext(), conn.getInputStream());
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
