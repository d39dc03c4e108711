/*
 * Holds one media entry: a path, a time value and a typed payload, which the adapters expect to be
 * a PhotoBean or a VideoBean. It does not override equals, so lists match items by identity.
 */
package com.qihoo.mm.camera.album;

public class MediaItem<T> {
    private String mediaPath;
    private long time;
    private T data;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public T getData() {
        return data;
    }

    public void setData(T t) {
        this.data = t;
    }

    @Override
    public String toString() {
        return "Bean{" +
                "  id=" + hashCode();
    }
}
