/*
 * Decides which share targets are usable and sends files to them through send intents. ShareType
 * pairs each target with an id and a package. Availability comes from a background scan of
 * installed packages, cached in a static list that getAvailableShareTypes copies out. shareImage
 * and shareVideo go through shareFile, which can aim the intent at one package, while
 * shareMultipleFiles offers several files to any app. Every intent comes from createShareIntent.
 */
package com.qihoo.mm.camera.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareHelper {

    /**
     * Filled by the first scan to finish and never cleared. It is read and written only while
     * holding the ShareHelper class lock.
     */
    private static final List<ShareType> cachedShareTypes = new ArrayList<ShareType>();

    public enum ShareType {
        Instagram(1, "com.instagram.android"),
        Twitter(2, "com.twitter.android"),
        Facebook(3, "com.facebook.katana"),
        Snapchat(4, "com.snapchat.android"),
        /**
         * Has no package: shareFile leaves its intent open to any app, and isShareTypeInstalled
         * always counts it as present.
         */
        Other(5, "");

        private String packageName;
        private int id;

        ShareType(int id, String packageName) {
            this.id = id;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            // Formats as the id, a dash, then the package name.
            return String.valueOf(id) + "-" + packageName;
        }
    }


    public static boolean isShareTypeInstalled(Context context, ShareType shareType) {
        if (null == shareType) {
            return false;
        }
        if (ShareType.Other == shareType) {
            return true;
        }
        return PackageUtils.isInstalled(context, shareType.packageName);
    }

    /**
     * Never waits for the scan. When the cache is empty, it queues a scan and returns a copy of
     * what is there now, so the first call gets an empty list and later calls see the result.
     */
    public static synchronized List<ShareType> getAvailableShareTypes() {
        if (cachedShareTypes.isEmpty()) {
            ThreadPools.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Context appContext = AppContextHolder.getContext();
                    ShareType[] shareTypes = ShareType.values();
                    List<ShareType> availableShareTypes = new ArrayList<ShareType>();
                    for (ShareType shareType : shareTypes) {
                        if (isShareTypeInstalled(appContext, shareType)) {
                            availableShareTypes.add(shareType);
                        }
                    }
                    synchronized (ShareHelper.class) {
                        // Calls made before the first scan finishes each queue another scan; this
                        // second check lets only the first result in, so no type is added twice.
                        if (cachedShareTypes.isEmpty()) {
                            cachedShareTypes.addAll(availableShareTypes);
                        }
                    }
                }
            });
        }
        // Callers get a copy, so they cannot change the shared cache or read it outside the lock.
        List<ShareType> shareTypes = new ArrayList<ShareType>(cachedShareTypes);

        return shareTypes;
    }


    /**
     * Share image file to target channel.
     */
    public static boolean shareImage(Context context, ShareType shareType, String imagePath) {
        return shareFile(context, 1, shareType, imagePath);
    }

    /**
     * Share video file to target channel.
     */
    public static boolean shareVideo(Context context, ShareType shareType, String shareFilePath) {
        return shareFile(context, 2, shareType, shareFilePath);
    }

    /**
     * Share local file to  target channel.
     */
    public static boolean shareFile(Context context, int type, ShareType shareType, String shareFilePath) {
        boolean shareSuccess = false;
        File file = new File(shareFilePath);
        if (file.exists()) {
            Intent shareIntent = createShareIntent(false);
            if (null != shareType && ShareType.Other != shareType) {
                // A named package sends the intent straight to that app; null or Other leaves it
                // to any app that handles the type.
                shareIntent.setPackage(shareType.packageName);
            }
            if (type == 1) {
                shareIntent.setType("image/*");
            } else if (type == 2) {
                shareIntent.setType("video/*");
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            // If startActivity throws, for example ActivityNotFoundException, the error is
            // swallowed and false is returned.
            try {
                context.startActivity(shareIntent);
                shareSuccess = true;
            } catch (Exception e) {
                // nothing to do.
            }
        }

        return shareSuccess;
    }

    public static boolean shareMultipleFiles(List<String> filePaths) {
        boolean shareSuccess = false;
        if (filePaths == null || filePaths.isEmpty()) {
            return shareSuccess;
        }
        Intent shareIntent = createShareIntent(true);

        ArrayList<Uri> uris = new ArrayList<Uri>();
        boolean hasImage = false;
        boolean hasVideo = false;
        // Extension checks are case-sensitive, so a name ending in .JPG counts as neither kind.
        for (String filePath : filePaths) {
            if (!hasImage && (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png"))) {
                hasImage = true;
            } else if (!hasVideo && (filePath.endsWith(".mp4") || filePath.endsWith(".3gp") || filePath.endsWith(".mv"))) {
                hasVideo = true;
            }
            uris.add(Uri.fromFile(new File(filePath)));
        }
        String shareType = "*/*";
        if (hasImage && hasVideo) {
            shareType = "*/*";
        } else if (hasImage && !hasVideo) {
            shareType = "image/*";
        } else if (!hasImage && hasVideo) {
            shareType = "video/*";
        }
        shareIntent.setType(shareType);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The application context is not an Activity; the FLAG_ACTIVITY_NEW_TASK set by
        // createShareIntent is what allows the start.
        Context context = AppContextHolder.getContext();
        try {
            context.startActivity(shareIntent);
            shareSuccess = true;
        } catch (Exception e) {
            // nothing to do.
        }
        return shareSuccess;
    }

    /**
     * Create a send intent for one or multiple files.
     */
    private static Intent createShareIntent(boolean isMulti) {
        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isMulti) {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        } else {
            shareIntent.setAction(Intent.ACTION_SEND);
        }
        // Default type, replaced by callers when they can tell the media kind.
        shareIntent.setType("*/*");
        return shareIntent;
    }

    /**
     * Sends one stats event for each known type; null reports nothing.
     */
    public static void reportShare(ShareType shareType) {
        if (ShareType.Facebook == shareType) {
            StatsReporter.report(21008);
        } else if (ShareType.Instagram == shareType) {
            StatsReporter.report(21009);
        } else if (ShareType.Twitter == shareType) {
            StatsReporter.report(21010);
        } else if (ShareType.Snapchat == shareType) {
            StatsReporter.report(21011);
        } else if (ShareType.Other == shareType) {
            StatsReporter.report(21013);
        }
    }
}
