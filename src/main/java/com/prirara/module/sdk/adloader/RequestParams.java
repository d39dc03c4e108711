package com.prirara.module.sdk.adloader;

import android.content.Context;

import com.prirara.module.kit.tools.SystemKit;
import com.prirara.module.sdk.ad.config.AdConfig;
import com.prirara.module.sdk.ad.policy.ConfigManager;
import com.prirara.module.sdk.data.model.ParamBundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The query, extras and headers of a request to the ad server.
 */
public class RequestParams {
    /** The request's p (app, device and channel ids), the device query and the placement. */
    public static String buildQuery(Context context, int mid) {
        return "mid=" + mid + "&p=" + encode(AdRequestUtils.buildRequestParams(context)) + "&"
                + AdRequestUtils.buildDeviceQuery(context);
    }

    /** The data map's values for this placement, as k:v pairs. */
    public static String buildExtra(Context context, int mid) {
        Map<String, String> values = AdLoader.getInstance().getDataByPlacement(mid);
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (sb.length() > 0) sb.append(',');
                sb.append(e.getKey()).append(':').append(e.getValue());
            }
        }
        return encode(sb.toString());
    }

    public static String buildCommonExtra(Context context) {
        return encode(AdRequestUtils.getVersionTag(context));
    }

    public static Map<String, String> buildHeaders(Context context, ParamBundle dataMap) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", SystemKit.getUserAgent(context));
        if (dataMap != null) {
            headers.put("X-Api-Type", String.valueOf(dataMap.type));
        }
        return headers;
    }

    /** A config made for an older policy version than the one now in force is stale. */
    public static boolean isStale(AdConfig config) {
        int version = ConfigManager.getInstance().getVersion();
        return config.policy != null && config.policy.version < version;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
