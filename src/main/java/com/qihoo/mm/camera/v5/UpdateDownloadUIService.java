package com.qihoo.mm.camera.v5;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.qihoo.mm.camera.v5.appupdate.AppUpdateNetWorkHelper;
import com.qihoo.mm.camera.v5.appupdate.api.DownloadCallback;
import com.qihoo.mm.camera.v5.appupdate.utils.ApkFileUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;

/**
 * Downloads the offered APK (resuming a partial file) while AppUpdateProvider reports the app as
 * downloading. A checked APK is opened for installing unless the download was silent.
 */
public class UpdateDownloadUIService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || AppContextHolder.isDownloading()) {
            return START_NOT_STICKY;
        }
        final String md5 = intent.getStringExtra("md5");
        final boolean silent = intent.getBooleanExtra("is_silent", false);
        final File apk = ApkFileUtil.getApkFile(intent.getStringExtra("app_version"));
        if (apk == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        AppContextHolder.setDownloading(true);
        AppUpdateNetWorkHelper.getInstance.downloadFile(intent.getStringExtra("url"), apk, new DownloadCallback() {
            @Override
            public void onStart() {
                // the network layer reports the finished download here
                AppContextHolder.setDownloading(false);
                if (!silent && ApkFileUtil.isApkValid(apk.getAbsolutePath(), md5)) {
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                stopSelf(startId);
            }

            @Override
            public void onError(int code, Throwable e) {
                AppContextHolder.setDownloading(false);
                stopSelf(startId);
            }

            @Override
            public void onProgress(long current, long total) {
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
