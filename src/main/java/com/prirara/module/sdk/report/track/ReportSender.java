package com.prirara.module.sdk.report.track;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.sdk.adloader.HostConfig;
import com.prirara.module.sdk.network.NetworkManager;
import com.prirara.module.sdk.network.api.NetworkCallbacks;
import com.prirara.module.sdk.network.impl.Body;
import com.prirara.module.sdk.network.impl.RequestImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Posts a report json to the ad server's report endpoint.
 */
final class ReportSender {
    static void send(JSONObject report) {
        RequestImpl.Builder builder = new RequestImpl.Builder();
        builder.setUrl(HostConfig.getEaHost() + "report")
                .post(new Body.Builder().setMediaType("application/json").setText(report.toString()).build());
        NetworkManager.getUrl().send(builder.build(), new NetworkCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(byte[] bytes) {
            }

            @Override
            public void onError(String errMsg, int code) {
            }
        });
    }

    static JSONObject of(String event, Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    static JSONArray ads(List<AdvData> list) {
        JSONArray array = new JSONArray();
        for (AdvData data : list) {
            array.put(ReportSender.of("ad", "mid", data.mid, "pid", data.pid, "sid", data.sid, "adid", data.adid));
        }
        return array;
    }
}
