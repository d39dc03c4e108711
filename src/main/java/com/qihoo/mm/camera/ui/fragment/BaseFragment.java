package com.qihoo.mm.camera.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.qihoo.mm.camera.ui.fragment.utils.FragmentActionListener;

/**
 * The base of the app's fragments: the host screen and contexts, a main-thread handler calling
 * {@link #handleMessage}, and whether the fragment is resumed.
 */
public class BaseFragment extends Fragment {
    protected Activity hostActivity;
    protected Context context;
    protected Context appContext;
    /** The host screen when it takes fragment actions. */
    protected FragmentActionListener fragmentActionListener;
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseFragment.this.handleMessage(msg);
        }
    };
    /** True between onResume and onPause. */
    protected boolean isActive;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        appContext = context.getApplicationContext();
        hostActivity = getActivity();
        if (context instanceof FragmentActionListener) {
            fragmentActionListener = (FragmentActionListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    protected void handleMessage(Message msg) {
    }

    /** Key presses the host screen passes on; true when consumed. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
