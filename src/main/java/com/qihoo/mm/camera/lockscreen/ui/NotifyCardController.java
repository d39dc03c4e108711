/*
 * Turns app notification broadcasts into cards in the lock screen's notification list. A receiver,
 * registered and unregistered by the owner, reads title, text, id, icon and click intent from each
 * broadcast. It builds a card type chosen by action through NotifyCenter and reports an exposure
 * stat. Cards are kept one per notification id, replacing any earlier card with the same id, and
 * the list then scrolls to the bottom. Clicking a card reports a click stat, starts the carried
 * intent through a delayed lock screen task, and cancels the matching notification.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.seltarix.lockscreen.sdk.DelayedTask;
import com.seltarix.lockscreen.sdk.LockScreenSdk;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.notify.HeadsUpNotifier;
import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo360.mobilesafe.util.MessageHandlerWrapper;

final class NotifyCardController {
    private Context context;

    /**
     * The scroll view holding the card list; it is scrolled to its bottom after each new card.
     */
    private ScrollView notifyScrollView;
    private ViewGroup notifyContainer;

    /**
     * Cards currently shown, keyed by notification id; broadcasts without an id all share the key
     * -1 and so replace one another.
     */
    private SparseArray<View> notifyViews = new SparseArray<View>();
    private MessageHandlerWrapper handler = new MessageHandlerWrapper();

    private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null context or intent, or an empty action, produces no card.
            if (context != null && intent != null) {
                final String action = intent.getAction();

                if (!TextUtils.isEmpty(action)) {
                    final String title = intent.getStringExtra("notify_title");
                    final String text = intent.getStringExtra("notify_text");
                    // Intent to launch when the card is clicked, taken from the broadcast.
                    final Intent clickIntent = intent.getParcelableExtra("notify_intent");
                    final int notifyId = intent.getIntExtra("notify_id", -1);
                    final String buttonText = intent.getStringExtra("notify_button");
                    // Missing icon or slots-time extras fall back to the main icon and the default
                    // slots time.
                    final int icon = intent.getIntExtra("notify_icon", R.mipmap.notify_main_icon);
                    final int timeSlotsH = intent.getIntExtra("notify_slots_time", SlotsPrefs.getDefaultSlotsTime());

                    View notifyView = null;

                    // Each action picks a card builder and an exposure stat; an action outside
                    // these cases leaves the view null, so no card is shown.
                    switch (action) {
                        case "com.qihoo.mm.camera.notify.LONG_NO_START":
                            notifyView = NotifyCenter.getInstance().createSimpleView(title, text);
                            StatsReporter.report(31032);
                            break;
                        case "com.qihoo.mm.camera.notify.HOME_UPDATE":
                            notifyView = NotifyCenter.getInstance().createButtonView(title, text, buttonText, icon);
                            StatsReporter.report(31034);
                            break;
                        case "com.qihoo.mm.camera.notify.NEW_FUNCTION":
                            notifyView = NotifyCenter.getInstance().createButtonView(title, text, buttonText, icon);
                            StatsReporter.report(31037);
                            break;
                        case "com.qihoo.mm.camera.notify.WEEKEND":
                            notifyView = NotifyCenter.getInstance().createButtonView(title, text, buttonText, icon);
                            StatsReporter.report(31039);
                            break;
                        case "com.qihoo.mm.camera.notify.NEW_PHOTIOS":
                            // The photos card is built with an empty text instead of the text
                            // extra.
                            notifyView = NotifyCenter.getInstance().createPhotosView(title, "", buttonText, icon);
                            StatsReporter.report(31041);
                            break;
                        case "com.qihoo.mm.camera.notify.NO_NEW_PHOTIOS":
                            notifyView = NotifyCenter.getInstance().createButtonView(title, text, buttonText, icon);
                            StatsReporter.report(31043);
                            break;
                        case "com.qihoo.mm.camera.notify.SLOTS_PLAY":
                            notifyView = NotifyCenter.getInstance().createSlotsView(title, text, timeSlotsH, icon);
                            StatsReporter.report(31045);
                            break;
                        case "com.qihoo.mm.camera.weather.ACTION_MORNING":
                            notifyView = NotifyCenter.getInstance().createWeatherView(notifyId, title, text, icon);
                            // Both weather actions share one stat, told apart by the second
                            // argument: 1 for morning and 2 for evening.
                            StatsReporter.report(31047, 1L);
                            break;
                        case "com.qihoo.mm.camera.weather.ACTION_EVENING":
                            notifyView = NotifyCenter.getInstance().createWeatherView(notifyId, title, text, icon);
                            StatsReporter.report(31047, 2L);
                            break;
                    }

                    if (notifyView != null) {
                        // Cards are full width and 64 dp tall, with 4 dp above and below; at
                        // density 3 that is 192 px and 12 px.
                        int params = ScreenUtil.dpToPx(NotifyCardController.this.context, 4);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(NotifyCardController.this.context, 64));
                        lp.setMargins(0, params, 0, params);
                        notifyView.setLayoutParams(lp);

                        // Without a container the card is neither tracked nor added, yet the
                        // scroll and click listener are still set up.
                        if (notifyContainer != null) {
                            // A card with the same id is removed first, so repeated broadcasts
                            // update in place rather than stack; the new card goes to the end of
                            // the list.
                            boolean isIncludeId = notifyViews.indexOfKey(notifyId) >= 0;
                            if (isIncludeId) {
                                notifyContainer.removeView(notifyViews.get(notifyId));
                            }
                            notifyViews.put(notifyId, notifyView);
                            // Any exception from addView is swallowed; by this point the map
                            // already holds the new card.
                            try {
                                notifyContainer.addView(notifyView);
                            } catch (Exception e) {
                                // ignore
                            }
                        }

                        // Posted so the scroll runs after the current main-thread work, including
                        // the addition, has finished.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (notifyContainer != null) {
                                    notifyScrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            }
                        }, 0);

                        notifyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // click report
                                reportNotifyClick(action);

                                // The activity starts through a lock screen SDK task with a 1000
                                // ms delay rather than immediately.
                                DelayedTask delayedTask = new DelayedTask(1000L) {
                                    @Override
                                    public void run() {
                                        NotifyCardController.this.context.startActivity(clickIntent);
                                    }
                                };
                                LockScreenSdk.getInstance().executeTask(delayedTask);

                                // remove the notification
                                NotifyCenter.getInstance().cancel(notifyId);

                                // Both the system notification with this id and any heads-up popup
                                // are dismissed after the click.
                                HeadsUpNotifier.getInstance().dismiss();
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * The constructor only looks up the views; broadcasts arrive only after registerNotifyReceiver
     * is called.
     */
    NotifyCardController(Context context, SWTContainer swtContainer) {
        this.context = context;

        notifyScrollView = swtContainer.getNotifyScrollView();
        notifyContainer = swtContainer.getNotifyContainer();
    }

     /**
      * Click stats mirror the exposure stats per action, with weather again split by 1 and 2;
      * actions not listed report nothing.
      */
     private void reportNotifyClick(String action) {
        switch (action) {
            case "com.qihoo.mm.camera.notify.LONG_NO_START":
                StatsReporter.report(31033);
                break;
            case "com.qihoo.mm.camera.notify.HOME_UPDATE":
                StatsReporter.report(31035);
                break;
            case "com.qihoo.mm.camera.notify.NEW_FUNCTION":
                StatsReporter.report(31038);
                break;
            case "com.qihoo.mm.camera.notify.WEEKEND":
                StatsReporter.report(31040);
                break;
            case "com.qihoo.mm.camera.notify.NEW_PHOTIOS":
                StatsReporter.report(31042);
                break;
            case "com.qihoo.mm.camera.notify.NO_NEW_PHOTIOS":
                StatsReporter.report(31044);
                break;
            case "com.qihoo.mm.camera.notify.SLOTS_PLAY":
                StatsReporter.report(31046);
                break;
            case "com.qihoo.mm.camera.weather.ACTION_MORNING":
                StatsReporter.report(31048, 1L);
                break;
            case "com.qihoo.mm.camera.weather.ACTION_EVENING":
                StatsReporter.report(31048, 2L);
                break;
        }
    }

    /**
     * Listens for exactly the nine actions handled in onReceive.
     */
    void registerNotifyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qihoo.mm.camera.notify.LONG_NO_START");
        intentFilter.addAction("com.qihoo.mm.camera.notify.HOME_UPDATE");
        intentFilter.addAction("com.qihoo.mm.camera.notify.NEW_FUNCTION");
        intentFilter.addAction("com.qihoo.mm.camera.notify.WEEKEND");
        intentFilter.addAction("com.qihoo.mm.camera.notify.NEW_PHOTIOS");
        intentFilter.addAction("com.qihoo.mm.camera.notify.NO_NEW_PHOTIOS");
        intentFilter.addAction("com.qihoo.mm.camera.notify.SLOTS_PLAY");
        intentFilter.addAction("com.qihoo.mm.camera.weather.ACTION_MORNING");
        intentFilter.addAction("com.qihoo.mm.camera.weather.ACTION_EVENING");
        // From Android 13 on, the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(notifyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(notifyReceiver, intentFilter);
        }
    }

    void unregisterNotifyReceiver() {
        try {
            // Catches Throwable so that unregistering twice, or before registering, does not
            // crash; the exception Android throws in that case is ignored.
            context.unregisterReceiver(notifyReceiver);
        } catch (Throwable e) {
            // ignore
        }
    }
}
