/*
 * A list-backed set of strings whose methods all lock the instance, so add and remove report
 * whether they changed anything; PicLoader uses add's result as a claim on a URL.
 */
package com.seltarix.pic;

import java.util.ArrayList;
import java.util.List;

public class SynchronizedStringSet {
    private List<String> items = new ArrayList<>();

    public synchronized boolean add(String item) {
        boolean result = false;
        if (!items.contains(item)) {
            items.add(item);
            result = true;
        }
        return result;
    }

    public synchronized boolean contains(String item) {
        return items.contains(item);
    }

    public synchronized boolean remove(String item) {
        boolean result = false;
        if (items.contains(item)) {
            items.remove(item);
            result = true;
        }
        return result;
    }
}
