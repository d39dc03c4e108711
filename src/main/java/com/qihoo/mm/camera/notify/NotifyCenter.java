package com.qihoo.mm.camera.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotosActivity;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.ui.slots.SlotsActivity;
import com.qihoo.mm.camera.ui.weather.MorningNightNotifier;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ADayWeather;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * Posts the app's push notifications. Each one goes to the status bar and, as a broadcast of its
 * action with the notify_* extras, to the lock-screen card list; a click opens the screen of its
 * action. The periodic pushes keep NotifyUtils' limits (two hours apart, three a day) and record
 * the show times NotifyScheduler reads.
 */
public class NotifyCenter {
    public static final int ID_NEW_FUNCTION = 4101;
    public static final int ID_WEEKEND = 4102;
    public static final int ID_NEW_PHOTO = 4103;
    public static final int ID_SLOTS = 4104;
    public static final int ID_UPDATE = 4105;
    public static final int ID_LIVE = 4106;
    public static final int ID_HOME_UPDATE = 4107;
    public static final int ID_PUSH_ADV = 4108;
    static final String CHANNEL = "camera_notify";

    private static final NotifyCenter instance = new NotifyCenter();

    public static NotifyCenter getInstance() {
        return instance;
    }

    private Context context() {
        return AppContextHolder.getContext();
    }

    private String text(int resId, Object... args) {
        return LocaleManager.getInstance().getString(resId, args);
    }

    static NotificationManager manager(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    private Intent homeIntent(String action) {
        return new Intent(context(), HomeActivity.class).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public void cancel(int id) {
        manager(context()).cancel(id);
    }

    /** The periodic pushes: only two hours after the last one and while fewer than four were shown today. */
    private boolean push(int id, String action, String title, String text, String button, int icon, Intent click, String showTimeKey) {
        Context ctx = context();
        if (!NotifyUtils.isNotifyIntervalPassed(ctx) || !NotifyUtils.isNotifyCountBelowLimit(ctx)) {
            return false;
        }
        long now = System.currentTimeMillis();
        NotifyUtils.updateShowCount(ctx);
        NotifyUtils.setNotifyShowTime(ctx, now);
        SharedPrefs.putLong(ctx, showTimeKey, now);
        post(id, action, title, text, button, icon, click, null, null);
        return true;
    }

    private void post(int id, String action, String title, String text, String button, int icon, Intent click, Bitmap largeIcon, Bitmap picture) {
        Context ctx = context();
        PendingIntent pi = PendingIntent.getActivity(ctx, id, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL)
                .setSmallIcon(R.mipmap.notify_main_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        }
        if (button != null) {
            builder.addAction(0, button, pi);
        }
        manager(ctx).notify(id, builder.build());
        if (action != null) {
            Intent card = new Intent(action).setPackage(ctx.getPackageName())
                    .putExtra("notify_title", title).putExtra("notify_text", text)
                    .putExtra("notify_intent", click).putExtra("notify_id", id)
                    .putExtra("notify_button", button).putExtra("notify_icon", icon);
            ctx.sendBroadcast(card);
        }
    }

    public void showNewFunctionNotify() {
        String action = "com.qihoo.mm.camera.notify.NEW_FUNCTION";
        push(ID_NEW_FUNCTION, action, text(R.string.notify_new_function_title), text(R.string.notify_new_function_text),
                text(R.string.notify_button_try), R.mipmap.notify_main_icon, homeIntent(action), "key_new_function_notify_show_time");
    }

    public void showWeekendNotify() {
        String action = "com.qihoo.mm.camera.notify.WEEKEND";
        push(ID_WEEKEND, action, text(R.string.notify_weekend_title), text(R.string.notify_weekend_text),
                text(R.string.notify_button_try), R.mipmap.notify_main_icon, homeIntent(action), "key_weekend_notify_show_time");
    }

    /** With the new-photo card shown there are new photos to look at; otherwise it asks for some. */
    public void showNewPhotoNotify(boolean newPhotos) {
        String action = newPhotos ? "com.qihoo.mm.camera.notify.NEW_PHOTIOS" : "com.qihoo.mm.camera.notify.NO_NEW_PHOTIOS";
        Intent click = new Intent(context(), PhotosActivity.class).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        push(ID_NEW_PHOTO, action, text(newPhotos ? R.string.notify_new_photo_title : R.string.notify_no_new_photo_title),
                text(R.string.notify_new_photo_text), text(R.string.notify_button_view), R.mipmap.notify_main_icon, click, "key_new_photo_show_time");
    }

    public void showSlotsNotify(int playTimes) {
        String action = "com.qihoo.mm.camera.notify.SLOTS_PLAY";
        Intent click = new Intent(context(), SlotsActivity.class).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        push(ID_SLOTS, action, text(R.string.notify_slots_title), text(R.string.notify_slots_text, playTimes),
                text(R.string.notify_button_play), R.mipmap.notify_main_icon, click, "key_slots_notify_show");
    }

    public void showLiveNotify() {
        String action = "com.qihoo.mm.camera.notify.LONG_NO_START";
        push(ID_LIVE, action, text(R.string.notify_live_title), text(R.string.notify_live_text),
                null, R.mipmap.notify_main_icon, homeIntent(action), "key_last_live_notify_show_time");
    }

    public void showHomeUpdateNotify() {
        String action = "com.qihoo.mm.camera.notify.HOME_UPDATE";
        push(ID_HOME_UPDATE, action, text(R.string.notify_home_update_title), text(R.string.notify_home_update_text),
                text(R.string.notify_button_view), R.mipmap.notify_main_icon, homeIntent(action), "key_last_home_update_notify_show_time");
    }

    /** The update found by AppUpdateUtil; a click opens UpdatedDialog with it. */
    public void showUpdateNotify(Bundle info) {
        Intent click = new Intent().setClassName(context(), "com.qihoo.mm.camera.v5.UpdatedDialog").putExtras(info).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        post(ID_UPDATE, null, text(R.string.notify_update_title), info.getString("app_desc", text(R.string.notify_update_text)),
                text(R.string.notify_button_update), R.mipmap.notify_main_icon, click, null, null);
    }

    /** Morning (4130) or evening (4131) weather, also as a floating heads-up; a click opens the weather landing page. */
    public void showWeatherNotify(final int id, final String title, final String text, final int icon, ACity city, ADayWeather weather) {
        String action = id == 4130 ? "com.qihoo.mm.camera.weather.ACTION_MORNING" : "com.qihoo.mm.camera.weather.ACTION_EVENING";
        Bundle bundle = new Bundle();
        bundle.putParcelable("city", city);
        bundle.putParcelable("weather", weather);
        bundle.putInt("notify_id", id);
        final Intent click = new Intent(action).setPackage(context().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("extras_bundle", bundle).putExtra("extras_from_where", id);
        post(id, action, title, text, null, icon, click, null, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new MorningNightNotifier().showNotification(id, title, text, null, icon, click);
            }
        });
    }

    /** A pushed ad with its picture; a click opens the home screen. */
    public void show(String title, String desc, String button, Bitmap icon, Bitmap picture) {
        post(ID_PUSH_ADV, null, title, desc, button, R.mipmap.notify_main_icon, homeIntent(null), icon, picture);
    }

    public void show(String title, String desc, String button, Bitmap picture) {
        show(title, desc, button, null, picture);
    }

    private View createView(String title, String text, String button, int icon) {
        View view = LayoutInflater.from(context()).inflate(R.layout.notify_card, null, false);
        ((TextView) view.findViewById(R.id.notify_card_title)).setText(title);
        ((TextView) view.findViewById(R.id.notify_card_text)).setText(text);
        TextView buttonView = view.findViewById(R.id.notify_card_button);
        buttonView.setText(button);
        buttonView.setVisibility(button == null ? View.GONE : View.VISIBLE);
        ((ImageView) view.findViewById(R.id.notify_card_icon)).setImageResource(icon);
        return view;
    }

    /** The lock-screen cards of the pushes above. */
    public View createSimpleView(String title, String text) {
        return createView(title, text, null, R.mipmap.notify_main_icon);
    }

    public View createButtonView(String title, String text, String button, int icon) {
        return createView(title, text, button, icon);
    }

    public View createPhotosView(String title, String text, String button, int icon) {
        return createView(title, text, button, icon);
    }

    public View createSlotsView(String title, String text, int slotsHour, int icon) {
        return createView(title, text, text(R.string.notify_slots_time, slotsHour), icon);
    }

    public View createWeatherView(int notifyId, String title, String text, int icon) {
        return createView(title, text, null, icon);
    }
}
