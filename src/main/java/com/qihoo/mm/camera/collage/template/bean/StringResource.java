package com.qihoo.mm.camera.collage.template.bean;

import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * strings.json of a collage album: its name by language code.
 */
public class StringResource {
    @Expose
    public Map<String, String> name;
}
