// Stand-in for the Mobvista SDK: only the members this app calls; no network ad is requested or shown.
package com.mobvista.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener adListener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> map = new HashMap<>();
        map.put("unit_id", unitId);
        return map;
    }

    public void setAdListener(NativeListener.NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void registerView(View view, Campaign campaign) {
    }

    public void registerView(View view, List<View> views, Campaign campaign) {
    }

    public void unregisterView(View view, Campaign campaign) {
    }
}
