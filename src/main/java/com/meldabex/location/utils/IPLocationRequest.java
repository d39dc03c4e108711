package com.meldabex.location.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Locates the device by its IP address: a GET on the IP-location service (setting
 * location.ip.url) answering {"lat":..,"lon":..}. The result is delivered on the main thread.
 */
public class IPLocationRequest {

    public interface IPLocationCallBack {
        void onIPLocationSuccess(double latitude, double longitude);

        void onIPLocationException(Exception e);
    }

    private static String serviceUrl() {
        return System.getProperty("location.ip.url", "https://ip-location.example/json");
    }

    public void requestIpLocation(Context context, final IPLocationCallBack callBack, final int timeoutMs) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl()).openConnection();
                    conn.setConnectTimeout(timeoutMs);
                    conn.setReadTimeout(timeoutMs);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        InputStream in = conn.getInputStream();
                        try {
                            byte[] buf = new byte[1024];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                        } finally {
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    final JSONObject json = new JSONObject(out.toString("UTF-8"));
                    final double lat = json.getDouble("lat");
                    final double lon = json.getDouble("lon");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onIPLocationSuccess(lat, lon);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onIPLocationException(e);
                        }
                    });
                }
            }
        }, "ip_location").start();
    }
}
