/*
 * Adds an exposed mask reference and an exposed source-image reference to the placeholder box.
 * toString nests the base description ahead of these two values.
 */
package com.qihoo.mm.camera.collage.template.bean;

import com.google.gson.annotations.Expose;

/**
 * Image占位符.
 */
public class ImagePlaceholder extends BasePlaceholder {
    @Expose
    public String mask;

    @Expose
    public String src;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ImagePlaceholder{");
        sb.append("BasePlaceholder='").append(super.toString()).append('\'');
        sb.append("mask='").append(mask).append('\'');
        sb.append(", src='").append(src).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
