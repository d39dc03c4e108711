/*
 * Holds a parser's input, either as text in source or as a ready JSONObject, plus serializedJson,
 * which stays null until a subclass's parse sets it.
 */
package com.weather.sdk.forecaweather.parser;

import org.json.JSONObject;

public abstract class BaseParser<T> {
     public String source = null;
     public JSONObject json;
     protected String serializedJson;

    public BaseParser(String source) {
        this.source = source;
    }

    public BaseParser(JSONObject json) {
        this.json = json;
    }

    public String getSerializedJson() {
        return serializedJson;
    }
}
