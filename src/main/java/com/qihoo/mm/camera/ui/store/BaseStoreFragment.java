/*
 * Base for store pages that load their content the first time they become visible and tell
 * subclasses about later visibility changes. Visibility arrives either through setUserVisibleHint,
 * which does nothing until a view exists, or through onViewCreated when the page is already
 * visible when its view is created. pendingLoad limits onLazyLoad to one run between resets, and
 * hintShown stops a hidden event from firing unless a visible one came first. If the activity
 * implements PlayControlListener, subclasses can disable and re-enable its controls around a slots
 * spin.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.qihoo.mm.camera.ui.slots.PlayControlListener;

public abstract class BaseStoreFragment extends Fragment {
    private View rootView;
    /**
     * resetState sets this to true and nothing clears it, so onViewCreated always passes the first
     * stored view to super.
     */
    private boolean useCachedView;
    private PlayControlListener slotsHost;
    private boolean pendingLoad;
    private boolean hintShown;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (rootView != null) {
            if (pendingLoad && isVisibleToUser) {
                onLazyLoad();
                pendingLoad = false;
            }
            if (isVisibleToUser) {
                onVisibilityChanged(true);
                hintShown = true;
            } else {
                // Reports hidden only after a visible event has been reported, so pages that were
                // never shown get no false callback.
                if (hintShown) {
                    hintShown = false;
                    onVisibilityChanged(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean create = false;
        // rootView is not cleared in onDestroyView, so a view recreated later skips the
        // first-visible handling below.
        if (rootView == null) {
            rootView = view;
            create = true;
        }
        if (create && getUserVisibleHint()) {
            if (pendingLoad) {
                onLazyLoad();
                pendingLoad = false;
            }
            onVisibilityChanged(true);
            hintShown = true;
        }
        super.onViewCreated(useCachedView ? rootView : view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The host is looked up only here. If the activity does not implement PlayControlListener,
        // both notify methods do nothing.
        if (activity != null && activity instanceof PlayControlListener) {
            slotsHost = (PlayControlListener) activity;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    private void resetState() {
        // Runs on create and on destroy, so each creation starts with a pending load, no stored
        // view and no visible state.
        pendingLoad = true;
        hintShown = false;
        rootView = null;
        useCachedView = true;
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    protected void onLazyLoad() {
    }

    protected Activity getHostActivity() {
        return getActivity();
    }

    protected boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    protected void finishActivity() {
        if (isActivityAlive()) {
            getActivity().finish();
        }
    }

    protected void notifySlotsStart() {
        if (slotsHost != null) {
            slotsHost.disableControls();
        }
    }

    protected void notifySlotsStop() {
        if (slotsHost != null) {
            slotsHost.enableControls();
        }
    }
}
