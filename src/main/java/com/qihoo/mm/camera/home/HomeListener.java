/*
 * Lifecycle and list events that HomeListenerDispatcher forwards, one method per dispatch call, to
 * each registered listener.
 */
package com.qihoo.mm.camera.home;

public interface HomeListener {

    public void onShow();

    public void onVisibilityChanged(boolean show);

    public void onHide();

    public void onEnabledChanged(boolean enabled);

    public void onRefresh();

    public void onLoadMore();

    public void onStart();

    public void onStop();
}
