package com.qihoo.security.library.applock.settings;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.security.MessageDigest;

/**
 * The app lock passcode (PIN or pattern), its lock type, and the recovery e-mail and security
 * question. Passcodes and answers are kept as SHA-256 digests, never as they were typed.
 */
public class AppLockSettings {
    /** Lock types: none set yet, pattern, PIN. */
    public static final int TYPE_NONE = 0, TYPE_PATTERN = 1, TYPE_PIN = 2;
    private static final String KEY_TYPE = "app_lock_type";
    private static final String KEY_PIN = "app_lock_pin";
    private static final String KEY_PATTERN = "app_lock_pattern";
    private static final String KEY_MODE = "app_lock_password_mode";
    private static final String KEY_EMAIL = "app_lock_email";
    private static final String KEY_QUESTION = "app_lock_question";
    private static final String KEY_ANSWER = "app_lock_answer";

    public static int getLockType(Context context) {
        return SharedPrefs.getInt(context, KEY_TYPE, TYPE_NONE);
    }

    public static void setLockType(Context context, int type) {
        SharedPrefs.putInt(context, KEY_TYPE, type);
    }

    /** 0 for the text passcode of older versions, which must be replaced; 1 for a PIN or pattern. */
    public static int getPasswordMode(Context context) {
        return SharedPrefs.getInt(context, KEY_MODE, 1);
    }

    public static void savePin(Context context, String pin) {
        SharedPrefs.putString(context, KEY_PIN, digest(pin));
        SharedPrefs.putInt(context, KEY_MODE, 1);
    }

    public static void savePattern(Context context, String pattern) {
        SharedPrefs.putString(context, KEY_PATTERN, digest(pattern));
        SharedPrefs.putInt(context, KEY_MODE, 1);
    }

    /** Saves a passcode of the given lock type (1 pattern, otherwise PIN) and makes it the one in use. */
    public static void savePasscode(Context context, String passcode, int type) {
        if (type == TYPE_PATTERN) {
            savePattern(context, passcode);
        } else {
            savePin(context, passcode);
            type = TYPE_PIN;
        }
        setLockType(context, type);
    }

    public static boolean verifyPin(Context context, String pin) {
        return matches(SharedPrefs.getString(context, KEY_PIN), pin);
    }

    public static boolean verifyPattern(Context context, String pattern) {
        return matches(SharedPrefs.getString(context, KEY_PATTERN), pattern);
    }

    /** Checks the input against the passcode of the lock type in use; false while none is set. */
    public static boolean verifyPasscode(Context context, String passcode) {
        switch (getLockType(context)) {
            case TYPE_PATTERN:
                return verifyPattern(context, passcode);
            case TYPE_PIN:
                return verifyPin(context, passcode);
            default:
                return false;
        }
    }

    public static String getEmail(Context context) {
        return SharedPrefs.getString(context, KEY_EMAIL);
    }

    public static void saveRecoveryEmail(Context context, String email) {
        SharedPrefs.putString(context, KEY_EMAIL, email);
    }

    public static String getQuestion(Context context) {
        return SharedPrefs.getString(context, KEY_QUESTION);
    }

    public static void saveQuestion(Context context, String question, String answer) {
        SharedPrefs.putString(context, KEY_QUESTION, question);
        SharedPrefs.putString(context, KEY_ANSWER, digest(answer));
    }

    /** True when the question is the stored one and the answer matches the stored answer. */
    public static boolean checkAnswer(Context context, String question, String answer) {
        return !TextUtils.isEmpty(question) && question.equals(getQuestion(context))
                && matches(SharedPrefs.getString(context, KEY_ANSWER), answer);
    }

    private static boolean matches(String stored, String input) {
        return !TextUtils.isEmpty(stored) && input != null && stored.equals(digest(input));
    }

    static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
