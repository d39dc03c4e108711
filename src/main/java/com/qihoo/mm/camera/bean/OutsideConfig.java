/*
 * Serializable configuration record with an id, a name, two images, a top image, a lock icon, and
 * a begin time and an end time stored as long values.
 */
package com.qihoo.mm.camera.bean;

import java.io.Serializable;

public class OutsideConfig implements Serializable {

    public String id;
    public String imga;
    public String imgb;
    public String top_img;
    public String lockicon;
    public String name;
    public long begintime;
    public long endtime;

    /**
     * Prints the time fields under the labels beginTime and endTime instead of their field names.
     */
    @Override
    public String toString() {
        return "OutsideConfig{" +
                "id='" + id + '\'' +
                ", imga='" + imga + '\'' +
                ", imgb='" + imgb + '\'' +
                ", top_img='" + top_img + '\'' +
                ", lockicon='" + lockicon + '\'' +
                ", name='" + name + '\'' +
                ", beginTime=" + begintime +
                ", endTime=" + endtime +
                '}';
    }
}
