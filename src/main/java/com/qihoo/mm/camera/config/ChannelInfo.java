package com.qihoo.mm.camera.config;

import android.content.Context;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.Random;

/**
 * What this build of the app is: its distribution channel, the languages it ships and the action
 * its core service is bound with; plus the user's fixed A/B test bucket.
 */
public class ChannelInfo {
    public static final String CORE_SERVICE_ACTION = "com.qihoo.mm.camera.service.CORE_SERVICE";
    /** The languages the app ships strings for. */
    public static final String[] LOCALE_CODES = {"en"};
    private static final String KEY_BUCKET = "key_user_bucket";
    private static final int BUCKETS = 100;

    /** The distribution channel (res string channel_id). */
    public static String getChannelId(Context context) {
        return context.getString(R.string.channel_id);
    }

    /** The user's bucket, 0 to 99, drawn once and kept. */
    public static int getBucket(Context context) {
        int bucket = SharedPrefs.getInt(context, KEY_BUCKET, -1);
        if (bucket < 0) {
            bucket = new Random().nextInt(BUCKETS);
            SharedPrefs.putInt(context, KEY_BUCKET, bucket);
        }
        return bucket;
    }
}
