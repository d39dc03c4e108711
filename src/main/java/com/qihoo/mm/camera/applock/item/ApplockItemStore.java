package com.qihoo.mm.camera.applock.item;

import com.qihoo.security.library.applock.ipc.AppLockEntry;

import java.util.List;

/**
 * The sections of the lock list, where an app is checked (0) when it is locked.
 */
public class ApplockItemStore extends ApplockItemManager {
    public void update(List<AppLockEntry> entries) {
        setEntries(entries);
    }

    public List<TreeNode<ApplockItem>> getItems() {
        return getGroups();
    }

    @Override
    protected boolean isChecked(AppLockEntry entry) {
        return entry.locked;
    }
}
