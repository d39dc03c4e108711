/*
 * Record of one queued download: the item's id, its type tag and a size.
 */
package com.qihoo.mm.camera.download.item;

public class DownloadItem {


    public String itemId;
    public String type;
    public long size;

    @Override
    public String toString() {
        return "DownloadItem{" +
                ", id='" + itemId + '\''+
                ", type='" + type + '}';
    }
}
