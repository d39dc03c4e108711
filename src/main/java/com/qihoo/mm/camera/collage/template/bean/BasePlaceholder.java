/*
 * Base bean for an item placed on a template canvas, carrying its box, stacking order and rotation
 * as Gson-exposed fields.
 */
package com.qihoo.mm.camera.collage.template.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 图片占位基类
 */
public class BasePlaceholder implements Serializable {
    /**
     * right and bottom stay -1 until setPosition or parsed JSON sets them.
     */
    @Expose
    public float left, top,
            right = -1, bottom = -1,
            width, height;
    @Expose
    public int zorder;
    @Expose
    public float degree;

    /**
     * Derives right and bottom from origin plus size; for example, left 10, top 5, width 50 and
     * height 20 give right 60 and bottom 25.
     */
    public void setPosition(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.right = left + width;
        this.bottom = top + height;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BasePlaceholder{");
        sb.append("left=").append(left);
        sb.append(", top=").append(top);
        sb.append(", right=").append(right);
        sb.append(", bottom=").append(bottom);
        sb.append(", width=").append(width);
        sb.append(", height=").append(height);
        sb.append(", zorder=").append(zorder);
        sb.append(", degree=").append(degree);
        sb.append('}');
        return sb.toString();
    }
}
