/*
 * Keeps server time and user region in preferences through two fire-and-forget GET requests.
 * syncTime stores the difference between the server clock and the device clock, and getServerTime
 * adds that offset back to the local time. syncRegion stores the region text, which
 * getRegionParams turns into the REGION header that syncTime sends. Calling syncRegion first lets
 * that header carry a value. Network errors and parse failures are ignored, leaving earlier stored
 * values in place.
 */
package com.prirara.module.sdk.adloader;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.module.sdk.network.NetworkManager;
import com.prirara.module.sdk.network.api.NetworkCallbacks;
import com.prirara.module.sdk.network.impl.HeaderMap;
import com.prirara.module.sdk.network.impl.RequestImpl;
import com.prirara.module.sdk.util.common.PrefUtils;
import com.meldabex.adv.help.init.MagicSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServerSync {

    private static final String TAG = ServerSync.class.getSimpleName();

    /**
     * 同步服务器时间
     */
    public static void syncTime(final Context context) {
        final RequestImpl.Builder builder = new RequestImpl.Builder();
        builder.get().setUrl(HostConfig.getPkgHost() + "timestamp")
                .setTag("time_verify")
                .setHeaders(HeaderMap.of(getRegionParams(context)));
        NetworkManager.getUrl().send(builder.build(), new NetworkCallbacks.ResponseCallback() {

            @Override
            public void onSuccess(byte[] result) {
                try {
                    String resultStr = new String(result, "UTF-8");
                    JSONObject jsonObj = new JSONObject(resultStr);
                    long mMilliseconds = jsonObj.optLong("milliseconds");
                    jsonObj.optLong("seconds");
                    // The offset is the server milliseconds minus the local milliseconds. For
                    // example, a server reading of 10 500 against a local 10 000 stores 500, and
                    // getServerTime then adds 500 to the device clock.
                    long offset = mMilliseconds - System.currentTimeMillis();
                    PrefUtils.put(context, "sp_time_verify_offset", offset);
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onError(String message, int code) {
            }
        });
    }

    /**
     * 获取服务器时间
     */
    public static long getServerTime() {
        // With no stored offset or no app context, the offset stays 0 and the device clock is
        // returned unchanged.
        long serverOffset = 0;
        Context context = MagicSdk.getAppContext();
        if (context != null) {
            serverOffset = PrefUtils.get(context, "sp_time_verify_offset", 0L);
        }
        return System.currentTimeMillis() + serverOffset;
    }

    /**
     * 同步用户地区分布。
     */
    public static void syncRegion(final Context context) {
        RequestImpl.Builder builder = new RequestImpl.Builder();
        builder.get().setUrl(HostConfig.getWpHost() + "data3.php").setTag("region");
        NetworkManager.getUrl().send(builder.build(), new NetworkCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(byte[] result) {
                try {
                    String region = new String(result, "UTF-8");
                    // An empty body keeps the previous region, but the sync time below is recorded
                    // either way.
                    if (!TextUtils.isEmpty(region)) {
                        PrefUtils.put(context, "sp_region", region);
                    }
                    PrefUtils.put(context, "sp_region_time", System.currentTimeMillis());
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onError(String message, int code) {

            }
        });
    }

    public static Map<String, String> getRegionParams(Context context) {
        // Before any region sync has succeeded, the REGION value is the empty string.
        String region = PrefUtils.get(context, "sp_region", "");
        Map<String, String> params = new HashMap<>();
        params.put("REGION", region);
        return params;
    }
}
