package com.prirara.module.sdk.adconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Template rules of a slot: the layout a slot's ad is shown with.
 */
public class SlotRules implements Serializable, Cloneable {
    @SerializedName("layout")
    public int layout;
    @SerializedName("style")
    public String style;

    public SlotRules copy() {
        try {
            return (SlotRules) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
