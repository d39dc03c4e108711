/*
 * Keeps a reusable stock of ImageViews for the picture pager as a lazily created singleton. The
 * adapter hands finished pages back with recycle and takes pages out with obtain. obtain creates a
 * new view on the application context only when the stock is empty, and clear empties the stock
 * when the viewer is destroyed.
 */
package com.qihoo.mm.camera.ui.scanpicture;

import android.widget.ImageView;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.LinkedList;
import java.util.List;

public class ImageViewPool {
    public static volatile ImageViewPool instance;
    private List<ImageView> views = new LinkedList<ImageView>();

    private ImageViewPool() {
    }

    public void recycle(ImageView imageView) {
        views.add(imageView);
    }

    /**
     * Takes the oldest recycled view from the head of the list, so views come back in the order
     * they were recycled.
     */
    public ImageView obtain() {
        ImageView imageView = null;
        if (views != null && !views.isEmpty()) {
            imageView = views.get(0);
            views.remove(0);
        } else {
            imageView = new ImageView(AppContextHolder.getContext());
        }
        return imageView;
    }

    public void clear() {
        if (views != null && !views.isEmpty()) {
            views.clear();
        }
    }

    public static ImageViewPool getInstance() {
        if (instance == null) {
            synchronized (ScanPictureData.class) {
                if (instance == null) {
                    instance = new ImageViewPool();
                }
            }
        }
        return instance;
    }
}
