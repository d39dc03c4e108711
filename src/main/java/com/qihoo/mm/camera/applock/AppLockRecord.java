package com.qihoo.mm.camera.applock;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps locked by the last setup, until the lock list has told the user about them.
 */
public class AppLockRecord {
    private static final AppLockRecord instance = new AppLockRecord();
    private List<String> newlyLocked = new ArrayList<>();
    private boolean notified = true;

    public static AppLockRecord getInstance() {
        return instance;
    }

    public synchronized void setNewlyLockedApps(List<String> packages) {
        newlyLocked = new ArrayList<>(packages);
        notified = false;
    }

    public synchronized List<String> getNewlyLockedApps() {
        return new ArrayList<>(newlyLocked);
    }

    /** True while apps were newly locked and the user was not yet told. */
    public synchronized boolean hasNewlyLockedApps() {
        return !notified && !newlyLocked.isEmpty();
    }

    public synchronized void setNotified(boolean notified) {
        this.notified = notified;
    }
}
