package com.qihoo.mm.camera.applock.item;

import com.qihoo.mm.camera.R;
import com.qihoo.security.library.applock.ipc.AppLockEntry;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the loaded apps into the two sections of the first-time guide: the apps recommended for
 * locking, selected to begin with, then the others.
 */
public class ApplockItemManager {
    private final List<TreeNode<ApplockItem>> groups = new ArrayList<>();

    public void setEntries(List<AppLockEntry> entries) {
        groups.clear();
        TreeNode<ApplockItem> recommended = section(R.string.applock_section_recommended);
        TreeNode<ApplockItem> others = section(R.string.applock_section_others);
        if (entries != null) {
            for (AppLockEntry entry : entries) {
                ApplockItem item = new ApplockItem();
                item.level = 2;
                item.pkgName = entry.packageName;
                item.label = entry.label == null ? entry.packageName : entry.label.toString();
                item.showType = entry.enabled ? 1 : 0;
                item.checkStatus = isChecked(entry) ? 0 : 1;
                (entry.enabled ? recommended : others).addChild(new TreeNode<>(item));
            }
        }
        for (TreeNode<ApplockItem> group : new TreeNode[]{recommended, others}) {
            if (!group.getChildren().isEmpty()) {
                groups.add(group);
            }
        }
    }

    /** Whether the app starts selected: here the recommended and the locked ones. */
    protected boolean isChecked(AppLockEntry entry) {
        return entry.enabled || entry.locked;
    }

    public List<TreeNode<ApplockItem>> getGroups() {
        return groups;
    }

    private static TreeNode<ApplockItem> section(int titleRes) {
        ApplockItem item = new ApplockItem();
        item.level = 1;
        item.isExpand = 2;
        item.checkStatus = 2;
        item.label = AppContextHolder.getContext().getString(titleRes);
        return new TreeNode<>(item);
    }
}
