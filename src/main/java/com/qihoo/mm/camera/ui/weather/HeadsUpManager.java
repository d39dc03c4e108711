/*
 * Shows floating views in top-of-screen windows, keyed by an integer id, and removes each one
 * after a delay, on request, or when a dismiss broadcast arrives. The single instance registers
 * with a receiver manager for the dismiss action, so a postDismiss from anywhere comes back to
 * onBroadcast. onBroadcast then posts removeView to the main-thread handler. showView stores the
 * view in the id map and sends a delayed message whose what is the id. handleMessage and the other
 * removal paths all go through removeView, which cancels that message and detaches the window.
 */
package com.qihoo.mm.camera.ui.weather;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.seltarix.lockscreen.device.ChargingChecker;
import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.core.process.ForegroundAppDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HeadsUpManager implements Handler.Callback, NotifyReceiverManager.NotifyCallback {
  private NotifyReceiverManager receiverManager;
  private Handler handler = null;
  private WindowManager windowManager;
  /**
   * Views attached by showView, keyed by their id; an entry exists only after a successful addView
   * and until removeView takes it out.
   */
  private ConcurrentHashMap<Integer, View> views;
  private List<String> actions;

  private HeadsUpManager() {
    // Bound to the main looper so timed removals run on the UI thread; this class is the callback,
    // so those messages arrive in handleMessage.
    handler = new Handler(Looper.getMainLooper(), this);
    views = new ConcurrentHashMap<>();

    actions = new ArrayList<>();
    // The single action listened for; it has to match the action postDismiss broadcasts, or
    // dismiss requests would never arrive.
    actions.add("action_morning_night_heads_up_notify");

    receiverManager = NotifyReceiverManager.getInstance();
    receiverManager.register(this);
  }

  public static HeadsUpManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private static class InstanceHolder {
    private static HeadsUpManager INSTANCE = new HeadsUpManager();
  }

  private synchronized WindowManager getWindowManager() {
    if (windowManager == null) {
      windowManager = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
    }
    return windowManager;
  }

  /**
   * Full-width, content-height window pinned to the top. It is not focusable, so key input stays
   * with whatever is underneath, and it may extend past screen limits. Callers may adjust the
   * result before passing it to showView.
   */
  public static WindowManager.LayoutParams createLayoutParams() {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    params.packageName = AppContextHolder.getContext().getPackageName();
    params.type = getWindowType(AppContextHolder.getContext());
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    params.format = PixelFormat.TRANSLUCENT;
    params.gravity = Gravity.TOP;
    params.windowAnimations = R.style.headsUpStyle;
    return params;
  }

  /**
   * Any view already shown under the same id is removed before the new one is added. Returns
   * false if the window manager rejects the view; nothing is stored and no removal is scheduled
   * then. A delay of zero or less means 3000 ms.
   */
  public boolean showView(int id, View view, WindowManager.LayoutParams params, long delayMillis) {
    if (view == null || params == null) {
      throw new NullPointerException(view == null ? "view can't be null" :
          params == null ? "params can't be null" : "");
    }
    boolean added = false;
    // Replaces rather than stacks: the old window is detached and its pending timer cancelled, so
    // the new view gets a fresh delay.
    if (views.containsKey(id)) {
      removeView(id);
    }
    try {
      getWindowManager().addView(view, params);
      added = true;
    } catch (Exception e) {
    }

    if (added) {
      views.put(id, view);
      Message message = Message.obtain();
      // what carries the id so removeMessages(id) cancels only this view's timer; removing 4130
      // leaves a pending 4131 untouched.
      message.what = id;
      message.arg1 = id;
      // The view is removed automatically once the delay has passed.
      handler.sendMessageDelayed(message, delayMillis <= 0 ? 3000L : delayMillis);
    }
    return added;
  }

  /**
   * Overlay windows on API 26+; before that a phone window when the app may draw over others, else a toast window.
   */
  public static int getWindowType(Context context) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
    return ChargingChecker.useSystemAlertWindow() ? WindowManager.LayoutParams.TYPE_PHONE :
        WindowManager.LayoutParams.TYPE_TOAST;
  }

  /**
   * In the foreground the view is removed right away; otherwise the request goes out as a
   * broadcast and returns through onBroadcast.
   */
  public void dismiss(int id) {
    boolean foreground = isAppForeground();
    if (foreground) {
      removeView(id);
    } else {
      postDismiss(id);
    }
  }

  public static void postDismiss(int id) {
    Intent intent = new Intent("action_morning_night_heads_up_notify");
    intent.putExtra("extras_notify_id", id);
    NotifyReceiverManager.getInstance().sendBroadcast(intent);
  }

  private synchronized void removeView(int id) {
    // The timer is cancelled first, so a stale message cannot later remove a view shown again
    // under the same id.
    handler.removeMessages(id);
    if (views.containsKey(id)) {
      View view = views.get(id);
      views.remove(id);
      if (view != null) {
        try {
          getWindowManager().removeView(view);
        } catch (Exception e) {
        }
      }
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    removeView(msg.what);
    // Returning false lets the Handler fall through to its own handleMessage, which does nothing
    // for a plain Handler.
    return false;
  }

  @Override
  public boolean isSynchronous() {
    // True makes the receiver call onBroadcast directly rather than through the thread pool.
    return true;
  }

  @Override
  public List<String> getFilterActions() {
    return actions;
  }

  @Override
  public void onBroadcast(Intent intent) {
    // The view is removed on the main thread.
    final int id = intent.getIntExtra("extras_notify_id", -1);
    // -1 is the value returned when the extra is missing, so such intents are ignored.
    if (-1 != id && handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          removeView(id);
        }
      });
    }
  }

  private static synchronized boolean isAppForeground() {
    // True only when the detected foreground package equals this app's package; a null result
    // counts as background.
    return (AppContextHolder.getContext().getPackageName()).equals(new ForegroundAppDetector(AppContextHolder.getContext()).getForegroundPackage());
  }
}
