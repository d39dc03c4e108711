package com.qihoo.mm.camera.notify;

/**
 * A view that the user can swipe away sideways.
 */
public interface SwipeLayout {
    interface SwipeListener {
        void onSwiped();
    }

    void setOnSwipeListener(SwipeListener listener);
}
