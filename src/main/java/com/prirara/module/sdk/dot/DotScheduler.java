package com.prirara.module.sdk.dot;

import android.content.Context;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.sdk.report.track.ActionLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's complaint about an ad, with its reason, to the ad server.
 */
public class DotScheduler {
    public static void reportAdClick(Context context, AdvData data, String reason) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", "complain");
            json.put("mid", data.mid);
            json.put("adid", data.adid);
            json.put("reason", reason);
        } catch (JSONException e) {
        }
        ActionLogger.send(json);
    }
}
