/*
 * Relays process-list and progress callbacks from the base callback to a Handler, where the
 * abstract onProcessListChanged and onCountChanged run. Each override first calls the base method
 * and then posts a Runnable. The handler is set once in the constructor and checked on every
 * callback, so with a null handler the subclass hooks are never reached.
 */
package com.qihoo.mm.camera.process2;

import android.os.Handler;
import android.os.RemoteException;

import com.qihoo360.mobilesafe.core.callback.BaseProcessCallback;
import com.qihoo360.mobilesafe.service.ProcessInfo;

import java.util.List;

/**
 * Forwards process callbacks to the given handler's thread.
 */
public abstract class ProcessCallback extends BaseProcessCallback {

    /**
     * A null handler is accepted; callbacks then go only to the base class.
     */
    public ProcessCallback(Handler handler) {
        mHandler = handler;
    }

    /**
     * Defers only to the base class, and nothing is posted for a start.
     */
    @Override
    public void onStart() throws RemoteException {
        super.onStart();
    }

    @Override
    public void onProcessListReceived(final List<ProcessInfo> processes, boolean system) throws RemoteException {
        super.onProcessListReceived(processes, system);
        // Skipped when no handler was given, so onProcessListChanged is not called.
        if (mHandler != null) {
            // The list is handed over as the same reference and is read later, when the handler
            // runs this post.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProcessListChanged(processes);
                }
            });
        }
    }

    @Override
    public void onProgress(final int current, final int total) throws RemoteException {
        super.onProgress(current, total);
        // current and total are captured per call, so each post delivers its own values even if
        // more progress arrives before it runs.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCountChanged(current, total);
                }
            });
        }
    }

    /**
     * Declared after the methods but assigned only in the constructor; the null default means
     * nothing is forwarded.
     */
    private Handler mHandler = null;

    /**
     * Runs on the handler's thread with the list from onProcessListReceived; the system flag is
     * not passed on.
     */
    public abstract void onProcessListChanged(List<ProcessInfo> processes);

    /**
     * Runs on the handler's thread once for each progress report, in the order the reports were
     * posted.
     */
    public abstract void onCountChanged(int current, int total);

    private static final String processKey = "pbca";

}
