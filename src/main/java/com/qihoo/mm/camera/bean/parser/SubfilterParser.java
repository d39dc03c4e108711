/*
 * Maps JSON objects to Subfilter beans, either singly or from an array. Unlike the other parsers
 * it handles no response envelope and no decoding, so it works on JSON that the caller has already
 * parsed.
 */
package com.qihoo.mm.camera.bean.parser;

import com.qihoo.mm.camera.bean.Subfilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubfilterParser {
    /**
     * Missing keys become empty strings; a null input returns null.
     */
    public static Subfilter toSubfilter(JSONObject json) {
        Subfilter subfilter = null;

        if(json != null) {
            subfilter = new Subfilter();
            subfilter.name = json.optString("name");
            subfilter.sub_name = json.optString("sub_name");
            subfilter.sub_id = json.optString("sub_id");
        }

        return subfilter;
    }

    /**
     * Always returns a list, which is empty when no element is an object. The array itself must
     * not be null, because its length is read without a check.
     */
    public static List<Subfilter> toSubfilterList(JSONArray json) {
        List<Subfilter> list = new ArrayList<>();
        JSONObject jobj;
        Subfilter subfilter;

        final int size = json.length();
        for(int i=0; i<size; i++) {
            jobj = json.optJSONObject(i);
            if(jobj != null) {
                subfilter = toSubfilter(jobj);
                if(subfilter != null) {
                    list.add(subfilter);
                }
            }
        }
        return list;
    }
}
