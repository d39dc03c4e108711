package com.qihoo.mm.camera.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotosActivity;
import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * CoreService's ongoing notification: a shortcut to the camera, the home screen and the gallery,
 * shown while the notification switch is on.
 */
public class NotifyManager {
    public static final int ID = 4100;
    private final Context context;
    private boolean foreground;
    private int function = -1;

    public NotifyManager(Context context) {
        this.context = context;
        this.foreground = NotifyManager2.isUpdateNeeded();
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        refresh();
    }

    /** The function the notification opens: 0 the camera, 1 the gallery, other values home. */
    public void showFunction(int function) {
        this.function = function;
        refresh();
    }

    private PendingIntent open(int requestCode, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void refresh() {
        if (!foreground) {
            release();
            return;
        }
        PendingIntent content = function == 1 ? open(2, PhotosActivity.class, "com.qihoo.mm.camera.notify.CAMERA_GALLERY")
                : function == 0 ? open(1, HomeActivity.class, "com.qihoo.mm.camera.notify.CAMERA_MAIN")
                : open(0, HomeActivity.class, "com.qihoo.mm.camera.notify.CAMERA_LOGO");
        Notification n = new NotificationCompat.Builder(context, NotifyCenter.CHANNEL)
                .setSmallIcon(R.mipmap.notify_main_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notify_main_text))
                .setContentIntent(content)
                .addAction(0, context.getString(R.string.camera), open(1, HomeActivity.class, "com.qihoo.mm.camera.notify.CAMERA_MAIN"))
                .addAction(0, context.getString(R.string.notify_gallery), open(2, PhotosActivity.class, "com.qihoo.mm.camera.notify.CAMERA_GALLERY"))
                .setOngoing(true)
                .build();
        NotifyCenter.manager(context).notify(ID, n);
        SharedPrefs.putBoolean(context, "key_main_notify_is_alive", true);
    }

    public void release() {
        NotifyCenter.manager(context).cancel(ID);
    }
}
