package com.qihoo.mm.camera.album;

import java.util.Comparator;

/** Larger albums first. */
class SectionSizeComparator implements Comparator<AlbumSection> {
    @Override
    public int compare(AlbumSection lhs, AlbumSection rhs) {
        return rhs.getDataSize() - lhs.getDataSize();
    }
}
