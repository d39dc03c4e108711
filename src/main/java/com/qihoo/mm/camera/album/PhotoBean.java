/*
 * Holds one MediaStore image entry: path, name, size, taken and modified times, and location. As a
 * MediaItem it returns itself as its data, its path as the media path and its taken time as the
 * item time, which ListenerManager uses for date and folder grouping.
 */
package com.qihoo.mm.camera.album;

import java.io.Serializable;

public class PhotoBean extends MediaItem implements Serializable {
    private String path;
    private String photoName;
    private double size;
    private Long photoTakenTime;
    //图片修改时间
    private Long photoModifyTime;
    private double latitude;
    private double longitude;

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public long getTime() {
        // Unboxes the Long taken time, so setPhotoTakenTime must have been given a non-null value
        // before date grouping calls this.
        return getPhotoTakenTime();
    }

    @Override
    public String getMediaPath() {
        // Same value as getPath. ListenerManager matches deletions and folder names on it.
        return path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public Long getPhotoTakenTime() {
        return photoTakenTime;
    }

    public void setPhotoTakenTime(Long photoTakenTime) {
        this.photoTakenTime = photoTakenTime;
    }

    public Long getPhotoModifyTime() {
        return photoModifyTime;
    }

    public void setPhotoModifyTime(Long photoModifyTime) {
        this.photoModifyTime = photoModifyTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Lists every field for logging; the printed key Path is capitalized, unlike the field
        // name.
        return "PhotoBean{" +
                "Path='" + path + '\'' +
                ", photoName='" + photoName + '\'' +
                ", size=" + size +
                ", photoTakenTime=" + photoTakenTime +
                ", photoModifyTime=" + photoModifyTime +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
