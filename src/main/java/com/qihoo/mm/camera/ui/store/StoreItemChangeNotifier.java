package com.qihoo.mm.camera.ui.store;

/**
 * Store items change on their own (a download finishes elsewhere); pages that follow such changes are
 * ItemChangeListeners.
 */
public final class StoreItemChangeNotifier {
    public interface ItemChangeListener {
    }
}
