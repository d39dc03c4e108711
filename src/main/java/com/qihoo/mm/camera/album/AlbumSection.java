package com.qihoo.mm.camera.album;

import java.util.List;

/**
 * One album of the gallery: its title, how many media it holds and its rows.
 */
public class AlbumSection {
    private String titleName;
    private int dataSize;
    private List<MediaItem> sectionItems;

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public List<MediaItem> getSectionItems() {
        return sectionItems;
    }

    public void setSectionItems(List<MediaItem> sectionItems) {
        this.sectionItems = sectionItems;
    }
}
