/*
 * Orders RestoreBean items by the number that getIdNum derives from each goods.id, smallest first.
 */
package com.qihoo.mm.camera.ui.store;

import java.util.Comparator;

class RestoreComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be RestoreBean, or the cast throws ClassCastException.
        return compareById((RestoreBean) o1, (RestoreBean) o2);
    }

    public int compareById(RestoreBean s1, RestoreBean s2) {
        // Returns 1, -1 or 0 from comparing the two numbers. For example, numbers 3 and 5 give -1,
        // so the first item sorts before the second.
        return s1.getIdNum(s1.goods.id) > s2.getIdNum(s2.goods.id) ? 1 :
               s1.getIdNum(s1.goods.id) < s2.getIdNum(s2.goods.id) ? -1 : 0;
    }
}
