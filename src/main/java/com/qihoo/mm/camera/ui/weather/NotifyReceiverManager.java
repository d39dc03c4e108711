/*
 * Wraps one dynamically registered broadcast receiver serving a single callback. register builds
 * an intent filter from the callback's non-empty actions and registers the receiver on the
 * application context. Incoming intents reach the callback either directly or through the thread
 * pool, depending on what isSynchronous returns. sendBroadcast limits delivery to receivers
 * holding the app's permission.
 */
package com.qihoo.mm.camera.ui.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.List;

public class NotifyReceiverManager {
  private Context context = null;
  private final Object lock = new Object();

  private NotifyReceiverManager() {
  }

  /**
   * Each call returns a new instance. Each registrant therefore gets its own receiver, and
   * sendBroadcast works without registering.
   */
  public static NotifyReceiverManager getInstance() {
    return new NotifyReceiverManager();
  }

  private Context getContext() {
    if (context == null) {
      context = AppContextHolder.getContext();
    }
    return context;
  }

  private NotifyCallback callback = null;

  public interface NotifyCallback {
    public void onBroadcast(Intent intent);

    public boolean isSynchronous();

    public List<String> getFilterActions();
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Intents without an action are dropped before reaching the callback.
      final String actionName = null == intent ? "" : intent.getAction();
      if (TextUtils.isEmpty(actionName)) {
        return;
      }

      if (callback == null) {
        return;
      }
      if (callback.isSynchronous()) {
        callback.onBroadcast(intent);
      } else {
        // The pooled path checks the action against the callback's list again. It runs under the
        // same lock register uses when storing the callback.
        ThreadPools.getExecutor().submit(new Runnable() {
          @Override
          public void run() {
            synchronized (lock) {
              if (callback != null) {
                List<String> actions = callback.getFilterActions();
                if (actions != null && actions.contains(actionName)) {
                  callback.onBroadcast(intent);
                }
              }
            }
          }
        });
      }
    }
  };

  public void register(NotifyCallback callback) {
    // Only the first accepted callback is kept, and later calls on this instance do nothing. A
    // callback whose actions are all empty is not stored, so a later call can still register.
    if (this.callback == null && callback != null) {
      if (callback.getFilterActions() != null && !callback.getFilterActions().isEmpty()) {
        IntentFilter filter = new IntentFilter();
        boolean isEmpty = true;
        for (String action : callback.getFilterActions()) {
          if (!TextUtils.isEmpty(action)) {
            isEmpty = false;
            filter.addAction(action);
          }
        }
        if (!isEmpty) {
          synchronized (lock) {
            this.callback = callback;
          }
          // A failed registration is ignored, which leaves the callback stored but never called.
          try {
            getContext().registerReceiver(receiver, filter);
          } catch (Exception e) {
          }
        }
      }
    }
  }

  public void sendBroadcast(Intent intent) {
    if (intent != null) {
      getContext().sendBroadcast(intent, "pola.cam.video.android.PERMISSION");
    }
  }
}
