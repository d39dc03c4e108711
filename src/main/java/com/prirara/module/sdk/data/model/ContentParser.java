package com.prirara.module.sdk.data.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prirara.module.sdk.platform.ads.data.AdResponse;

/**
 * Reads the answer of an ad fetched over HTTP (an AdRecord) into an AdResponse.
 */
public class ContentParser {
    private static final Gson GSON = new Gson();

    /** Null when the answer is not an ad. */
    public static AdResponse parseByFormat(AdRecord record, String content) {
        try {
            AdResponse response = GSON.fromJson(content, AdResponse.class);
            if (response == null || response.title == null) {
                return null;
            }
            if (response.pkg == null) {
                response.pkg = record.pkg;
            }
            return response;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
