/*
 * Holds one video's path, duration, capture time and thumbnail path for the album grid, and
 * answers MediaItem's getters with itself, its capture time and its path.
 */
package com.qihoo.mm.camera.album;

import java.io.Serializable;

public class VideoBean extends MediaItem implements Serializable {
    private int duration;
    private String path;
    private Long takenTime;
    private String thumbPath;

    @Override
    public Object getData() {
        // Returning itself lets the grid recognise videos with instanceof VideoBean.
        return this;
    }

    @Override
    public long getTime() {
        // The boxed Long is unboxed, so a video whose capture time was never set throws
        // NullPointerException here.
        return getTakenTime();
    }

    @Override
    public String getMediaPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getTakenTime() {
        return takenTime;
    }

    public void setTakenTime(Long takenTime) {
        this.takenTime = takenTime;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public String toString() {
        return "VideoBean{" +
                "duration=" + duration +
                ", path='" + path + '\'' +
                ", takenTime=" + takenTime +
                ", thumbPath='" + thumbPath + '\'' +
                '}';
    }
}
