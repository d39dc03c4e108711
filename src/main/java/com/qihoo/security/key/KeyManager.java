package com.qihoo.security.key;

import android.content.Context;

/**
 * The keys the app shares with its own servers, by number: 2 is the key of the update service's
 * replies.
 */
public class KeyManager {
    private static final KeyManager instance = new KeyManager();
    private static final String[] KEYS = {"", "", "pola.cam.update.reply"};

    public static KeyManager getInstance() {
        return instance;
    }

    /** The key of that number, or "" for an unknown one. */
    public String safeGetKey(int index, Context context) {
        return index >= 0 && index < KEYS.length ? KEYS[index] : "";
    }
}
