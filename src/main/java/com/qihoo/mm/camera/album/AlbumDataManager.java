package com.qihoo.mm.camera.album;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's own photos (the camera folder) that the gallery loaded last, for the camera album screen.
 */
public class AlbumDataManager {
    private static final AlbumDataManager INSTANCE = new AlbumDataManager();
    private List<MediaItem> items = new ArrayList<>();

    public static AlbumDataManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<MediaItem> getItems() {
        return items;
    }

    public synchronized void setItems(List<MediaItem> items) {
        this.items = items == null ? new ArrayList<MediaItem>() : items;
    }
}
