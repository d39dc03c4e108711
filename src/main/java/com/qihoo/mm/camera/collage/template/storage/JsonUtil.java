/*
 * Converts beans to and from JSON with one shared Gson that only sees fields marked Expose, and
 * adds a list parser and a file loader. The parsing methods catch failures and return null instead
 * of throwing.
 */
package com.qihoo.mm.camera.collage.template.storage;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qihoo.mm.camera.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Json 解析类
 */
public class JsonUtil {
    Gson gson = null;

    private JsonUtil() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Because of this filter, non-Expose fields such as Album.templates and Template.abbr are
        // neither written nor read.
        gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
    }

    public static JsonUtil getInstance() {
        return Holder.instance;
    }

    public <T> String toJson(T obj) {
        // A null object yields null rather than the JSON text for null.
        return obj == null ? null : gson.toJson(obj);
    }

    public <T> T fromJson(String json, Type type) {
        T ret = null;
        try {
            ret = (T) gson.fromJson(json, type);
        } catch (Exception e) {

        }
        return ret;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        T ret = null;
        try {
            ret = gson.fromJson(json, clazz);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * 使用不限制 Expose 注解的 Gson 解析列表
     */
    public List<?> fromJsonList(String jsonStr, TypeToken token) {
        List obj = null;
        try {
            Gson gson = new GsonBuilder().create();
            obj = gson.fromJson(jsonStr, token.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Reads the file as UTF-8. Returns null for a missing file, a null class, empty text or a
     * failed parse.
     */
    public <T> T fromFile(File file, Class<T> classOfT) {
        T result = null;
        if (file != null && file.exists() && classOfT != null) {
            StringBuilder sb = FileUtils.readFileToString(file, "UTF-8");
            if (!TextUtils.isEmpty(sb)) {
                System.currentTimeMillis();
                try {
                    result = fromJson(sb.toString(), classOfT);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Holder delays building the Gson until the first getInstance call, and class initialization
     * makes that creation happen once.
     */
    public static class Holder {
        private static final JsonUtil instance = new JsonUtil();
    }

}
