/*
 * Pairs an image file with a selected flag that starts false, and wraps a list of files into such
 * items in the same order.
 */
package com.qihoo.mm.camera.clone;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloneImageItem {
    public File file;
    public boolean selected;

    public CloneImageItem(File file){
        this.file = file;
    }

    public static List<CloneImageItem> createItems(List<File> files) {
        // Null or empty input gives null rather than an empty list.
        if(files == null || files.isEmpty()) {
            return null;
        }
        List<CloneImageItem> items = new ArrayList<>(files.size());
        for (File file : files) {
            items.add(new CloneImageItem(file));
        }
        return items;
    }
}
