/*
 * Fans out home events to the registered HomeListeners in the order they were added. Every method
 * synchronizes on the dispatcher, so listeners run while its lock is held, and a registration from
 * another thread waits until a dispatch finishes. The list is never filtered: a listener added
 * twice is called twice per event, and a null entry throws NullPointerException on the next
 * dispatch.
 */
package com.qihoo.mm.camera.home;

import java.util.ArrayList;

public class HomeListenerDispatcher {

    private ArrayList<HomeListener> listeners = new ArrayList<>();

    /**
     * No duplicate or null check; each call adds one more entry.
     */
    public synchronized void addListener(HomeListener listener) {
        listeners.add(listener);
    }

    public synchronized void dispatchShow() {
        if (hasListeners()) {
            // A listener must not call addListener or clearListeners during dispatch. The same
            // thread can re-enter the lock, and the for-each iterator would then throw
            // ConcurrentModificationException.
            for (HomeListener listener : listeners) {
                listener.onShow();
            }
        }
    }

    public synchronized void dispatchHide() {
        if (hasListeners()) {
            for (HomeListener listener : listeners) {
                listener.onHide();
            }
        }
    }

    public synchronized void dispatchStart() {
        if (hasListeners()) {
            for (HomeListener listener : listeners) {
                listener.onStart();
            }
        }
    }

    public synchronized void dispatchRefresh() {
        if (hasListeners()) {
            for (HomeListener listener : listeners) {
                listener.onRefresh();
            }
        }
    }

    public synchronized void dispatchLoadMore() {
        if (hasListeners()) {
            for (HomeListener listener : listeners) {
                listener.onLoadMore();
            }
        }
    }

    public synchronized void dispatchStop() {
        if (hasListeners()) {
            for (HomeListener listener : listeners) {
                listener.onStop();
            }
        }
    }

    public synchronized void dispatchVisibilityChanged(boolean show) {
        if (hasListeners()) {
            for (HomeListener listener : listeners) {
                listener.onVisibilityChanged(show);
            }
        }
    }

    public synchronized void dispatchEnabledChanged(boolean enable) {
        if (hasListeners()) {
            for (HomeListener listener : listeners) {
                listener.onEnabledChanged(enable);
            }
        }
    }

    /**
     * Removes every listener at once; later dispatches find the list empty and do nothing.
     */
    public synchronized void clearListeners() {
        if (hasListeners()) {
            listeners.clear();
        }
    }

    private boolean hasListeners() {
        // An empty list skips the loop in each dispatch method.
        return listeners != null && listeners.size() > 0;
    }
}
