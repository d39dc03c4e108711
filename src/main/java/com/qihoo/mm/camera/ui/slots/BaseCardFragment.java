package com.qihoo.mm.camera.ui.slots;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

/**
 * Abstract card fragment for coin earning slots.
 */
public abstract class BaseCardFragment extends Fragment {

    /**
     * Stays null when the host activity does not implement the interface; notifyCallback then does
     * nothing.
     */
    private CoinCountListener callback;
    private PlayControlListener cardListener;
    private boolean started = false;

    // ==================== Lifecycle ====================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Host interfaces are picked up here, after the activity exists. Until then every notify
        // method below does nothing.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CoinCountListener) {
            callback = (CoinCountListener) activity;
        }
        if (activity != null && activity instanceof PlayControlListener) {
            cardListener = (PlayControlListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass card fills the shared slots frame in both directions; subclasses supply
        // only the inner view.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.slots_layout, container, false);
        root.addView(createCardView(inflater), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    /** Create the card's content view. */
    protected abstract View createCardView(LayoutInflater inflater);

    // ==================== Coin callback ====================

    /** Report the latest coin balance to the host activity. */
    protected void notifyCallback(int count) {
        if (callback != null) {
            callback.setCoinCount(count);
        }
    }

    /** Re-enable card navigation on the host activity. */
    protected void notifyCardAction() {
        if (cardListener != null) {
            cardListener.enableControls();
        }
    }

    /** Lock navigation on the host activity. */
    protected void notifyCardRefresh() {
        if (cardListener != null) {
            cardListener.disableControls();
        }
    }

    /** Jump to a specific card slot. */
    protected void notifyCardProgress(int slotIndex) {
        if (cardListener != null) {
            cardListener.selectPage(slotIndex);
        }
    }

    // ==================== Network ====================

    /** Check connectivity; show toast and return false if offline. */
    protected boolean ensureNetwork() {
        // The connectivity result is returned as is, so callers must stop on false. The toast has
        // already been shown by then.
        boolean connected = LocaleChecker.isNetworkAvailable(AppContextHolder.getContext());
        if (!connected) {
            ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.store_no_network));
        }
        return connected;
    }

    // ==================== Visibility ====================

    @Override
    public void onStart() {
        super.onStart();
        // Set between onStart and onStop only; isCardVisible depends on it.
        started = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    /** Whether this card is currently the visible one on screen. */
    protected boolean isCardVisible() {
        // True only when the fragment is shown, the pager's user-visible hint is set, and it is
        // between onStart and onStop. If any one is false, the result is false.
        return isVisible() && getUserVisibleHint() && started;
    }
}
