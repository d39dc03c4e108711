/*
 * Locates the download target for an update APK and checks a finished file. getApkFile uses
 * external storage when it is mounted and the app's private files directory otherwise, creates the
 * folder if needed, and names the file after the version. isApkValid accepts a file only when its
 * MD5 matches the given value and ApkChecker verifies it against this app's package name.
 */
package com.qihoo.mm.camera.v5.appupdate.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.util.ApkChecker;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo.adv.util.Md5DesUtil;

import java.io.File;

public final class ApkFileUtil {

    private static final String TAG = ApkFileUtil.class.getSimpleName();
    private ApkFileUtil() {
    }

    /**
     * 获取保存下载apk的文件
     */
    public static File getApkFile(String newVersion) {
        // A null or empty version returns null without touching storage.
        File apkFile = null;
        if (!TextUtils.isEmpty(newVersion)) {
            File fileDir;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                fileDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/360/batteryPlus/app_update");
            } else {
                fileDir = new File(AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/app_update");
            }

            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // Version 2.1 gives app_update_2.1.apk inside the chosen folder.
            apkFile = new File(fileDir.getAbsolutePath() + "/app_update_" + newVersion + ".apk");
        }
        return apkFile;
    }

    /**
     * 判断APK是否有效
     */
    public static boolean isApkValid(String apkFilePath, String md5) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(apkFilePath)) {
            File file = new File(apkFilePath);
            if (file != null && file.exists()) {
                String fileToMd5 = Md5DesUtil.fileMd5(new File(apkFilePath));
                // md5 must be non-null here. The MD5 comparison runs first, so the APK check runs
                // only on a matching file.
                if (md5.equals(fileToMd5)
                        && ApkChecker.verifyApk(AppContextHolder.getContext(), AppContextHolder.getContext().getPackageName(), apkFilePath)) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }
    }
