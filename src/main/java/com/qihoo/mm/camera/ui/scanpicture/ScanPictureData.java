/*
 * Lazily created singleton holding one photo list between the screen that sets it and the picture
 * viewer. The viewer reads the list and then clears it, so each list is handed over once.
 */
package com.qihoo.mm.camera.ui.scanpicture;

import com.qihoo.mm.camera.album.PhotoBean;

import java.util.List;

public class ScanPictureData {
    private static volatile ScanPictureData instance;

    private ScanPictureData() {
    }

    private List<PhotoBean> photos;

    /**
     * Double-checked locking on a volatile field creates one instance even across threads.
     */
    public static ScanPictureData getInstance() {
        if (instance == null) {
            synchronized (ScanPictureData.class) {
                if (instance == null) {
                    instance = new ScanPictureData();
                }
            }
        }
        return instance;
    }

    public void clear() {
        photos = null;
    }

    public List<PhotoBean> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoBean> photos) {
        this.photos = photos;
    }

}
