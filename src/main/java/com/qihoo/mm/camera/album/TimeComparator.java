/*
 * Sorts MediaItem objects by time, newest first, with null entries last. compare casts both
 * arguments to MediaItem, so any other type throws ClassCastException.
 */
package com.qihoo.mm.camera.album;

import java.util.Comparator;

class TimeComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareTime((MediaItem) lhs, (MediaItem) rhs);
    }

    // 按时间倒序排列，null排在最后
    public int compareTime(MediaItem m1, MediaItem m2) {
        // For example, times 200 and 100 give -1, so 200 sorts first. Equal times, or two nulls,
        // give 0.
        if (m1 != null && m2 != null) {
            if (m1.getTime() > m2.getTime()) {
                return -1;
            } else if (m1.getTime() < m2.getTime()) {
                return 1;
            }
        } else if (m1 != null && m2 == null) {
            return -1;
        } else if (m1 == null && m2 != null) {
            return 1;
        }
        return 0;
    }
}
