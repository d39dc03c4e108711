package com.qihoo.security.library.applock.ipc;

/**
 * An app in the lock list: its name, its sort key, and its lock state.
 */
public class AppLockEntry {
    public String packageName;
    public CharSequence label;
    /** The sort key: the pinyin of the name followed by the name. */
    public String activity;
    /** A system app. */
    public boolean hidden;
    public boolean locked;
    /** Recommended for locking by the country list. */
    public boolean enabled;
    public int lockMode;
    public boolean protectedFlag;
}
