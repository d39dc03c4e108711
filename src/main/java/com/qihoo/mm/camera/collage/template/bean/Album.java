/*
 * Holds one template album as a Gson-mapped bean and defines how albums sort. JsonUtil's main Gson
 * only sees the fields marked Expose, so the templates list and the two name fields stay out of
 * that JSON.
 */
package com.qihoo.mm.camera.collage.template.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 模板合集类
 */
public class Album implements Serializable, Comparable<Album> {
    @Expose
    public String albumId;
    public String abbr;
    public String fullname;
    @Expose
    public String icon;
    @Expose
    public int source;
    @Expose
    public String version;
    @Expose
    public long addTime;
    @Expose
    public float price;

    public List<Template> templates;

    /**
     * Albums with source 1 sort before all others. Within source 1, the older addTime comes first,
     * while the other albums put the newer addTime first. Equal addTime falls back to albumId
     * order, which needs a non-null albumId on both sides. Example: two albums whose source is not
     * 1, with addTime 5 and 9, sort as 9 then 5.
     */
    @Override
    public int compareTo(Album another) {
        int ret = 1;
        if (source == 1) {
            if (another.source == 1) {
                if (addTime == another.addTime) {
                    ret = albumId.compareTo(another.albumId);
                } else {
                    ret = addTime < another.addTime ? -1 : 1;
                }
            } else {
                ret = -1;
            }
        } else {
            if (another.source == 1) {
                ret = 1;
            } else {
                if (addTime == another.addTime) {
                    ret = albumId.compareTo(another.albumId);
                } else {
                    ret = another.addTime < addTime ? -1 : 1;
                }
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Album{");
        sb.append("albumId='").append(albumId).append('\'');
        sb.append(", abbr='").append(abbr).append('\'');
        sb.append(", fullname='").append(fullname).append('\'');
        sb.append(", icon='").append(icon).append('\'');
        sb.append(", source=").append(source);
        sb.append(", version='").append(version).append('\'');
        sb.append(", addTime=").append(addTime);
        sb.append(", price=").append(price);
        sb.append(", templates=").append(templates);
        sb.append('}');
        return sb.toString();
    }
}
