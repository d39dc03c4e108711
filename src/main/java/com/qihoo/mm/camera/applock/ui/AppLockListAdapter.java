/*
 * Binds a two-level tree of ApplockItem nodes to a list of section headers and app rows that show
 * each app's lock state. Level 1 nodes show only a label. Level 2 nodes get an icon, a name,
 * recommendation text, and a lock or unlock image chosen by checkStatus, where 0 means locked.
 * toggleCheckStatus switches a node between 0 and 1 and redraws the list, while getCheckedItems,
 * getCheckedCount and countCheckedItems count status 0 in the inherited nodes list. Each app row
 * attaches its node to both the app_lock view and its root_layout view.
 */
package com.qihoo.mm.camera.applock.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.adapter.ViewFinder;
import com.qihoo.mm.camera.applock.item.ApplockItem;
import com.qihoo.mm.camera.applock.item.TreeAdapter;
import com.qihoo.mm.camera.applock.item.TreeNode;
import com.qihoo.mm.camera.applock.other.icon.AppIconLoader;
import com.qihoo.mm.camera.locale.LocaleManager;

import java.util.ArrayList;
import java.util.List;

public class AppLockListAdapter extends TreeAdapter<ApplockItem> {

    public AppLockListAdapter(Context context, List<TreeNode<ApplockItem>> items) {
        super(context, items);
    }

    @Override
    protected void toggleExpand(TreeNode<ApplockItem> item) {
        ApplockItem applockItem = item.getData();
        switch (applockItem.isExpand) {
            case 0:
                applockItem.isExpand = 0;
                break;
            case 1:
                applockItem.isExpand = 2;
                break;
            case 2:
                applockItem.isExpand = 1;
                break;
        }
    }

    @Override
    protected void bindView(View view, TreeNode<ApplockItem> applockItemItem) {
        // Only levels 1 and 2 are bound. A node at another level leaves the row showing whatever
        // it held before.
        final ApplockItem item = applockItemItem.getData();
        // level 1 is a section header, level 2 an app row
        switch (item.level) {
            case 1:
                bindSectionView(view, applockItemItem);
                break;
            case 2:
                bindAppView(view, applockItemItem);
                break;
        }
    }

    private void bindSectionView(View view, TreeNode<ApplockItem> applockItemItem) {
        TextView textViewSection = (TextView) ViewFinder.findCachedView(view, R.id.section);
        textViewSection.setText(applockItemItem.getData().label);
    }

    private void bindAppView(View view, TreeNode<ApplockItem> applockItemItem) {
        ImageView appIcon = (ImageView) ViewFinder.findCachedView(view, R.id.app_icon);
        View lockScreenView = ViewFinder.findCachedView(view, R.id.lock_screen_icon);
        TextView nameView = (TextView) ViewFinder.findCachedView(view, R.id.app_name);
        TextView appReasons = (TextView) ViewFinder.findCachedView(view, R.id.app_des);

        View lockChecked = ViewFinder.findCachedView(view, R.id.app_lock);
        // bindNodeToView is called twice, once for the lock image and once for the row's
        // root_layout, so both views are attached to the same node.
        bindNodeToView(lockChecked, applockItemItem);
        bindNodeToView(ViewFinder.findCachedView(view, R.id.root_layout), applockItemItem);

        ApplockItem item = applockItemItem.getData();

        // The lock-screen icon is hidden and the app icon shown before the icon loads, so a reused
        // row always ends up with the app icon visible.
        lockScreenView.setVisibility(View.GONE);
        appIcon.setVisibility(View.VISIBLE);
        AppIconLoader.loadAppIcon(appIcon, item.pkgName, R.mipmap.app_icon_default);

        // A null or empty label skips setText, so a reused row keeps its previous name.
        if (!TextUtils.isEmpty(item.label)) {
            nameView.setText(item.label);
        }
        appReasons.setText(getRecommendText(item.showType));
        // The package name goes on the description view as its tag, where it can be looked up from
        // the view.
        appReasons.setTag(item.pkgName);

        setCheckIcon(view, item.checkStatus);
    }

    /**
     * A showType of 1 returns the recommendation string and every other value returns an empty
     * string, which blanks the description.
     */
    private String getRecommendText(int showType) {
        if (showType == 1) {
            return LocaleManager.getInstance().getString(R.string.applock_recommend_app);
        }

        return "";
    }

    /**
     * checkStatus 0 shows the lock image and 1 the unlock image. Values 2, 3 and 4 make the image
     * INVISIBLE while keeping its space. Other values leave the view unchanged.
     */
    public void setCheckIcon(View view, int checkStatus) {
        ImageView lockedStatus = (ImageView) ViewFinder.findCachedView(view, R.id.app_lock);
        switch (checkStatus) {
            case 0:
                lockedStatus.setVisibility(View.VISIBLE);
                lockedStatus.setImageResource(R.mipmap.applock_lock);
                break;
            case 1:
                lockedStatus.setVisibility(View.VISIBLE);
                lockedStatus.setImageResource(R.mipmap.applock_unlock);
                break;
            case 2:
                lockedStatus.setVisibility(View.INVISIBLE);
                break;
            case 3:
                lockedStatus.setVisibility(View.INVISIBLE);
                break;
            case 4:
                lockedStatus.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Status 0 and 4 both become 1 (unlocked), 1 becomes 0 (locked), and 2, 3 or any other value
     * is kept. notifyDataSetChanged then rebinds the rows so setCheckIcon shows the new state.
     */
    public void toggleCheckStatus(TreeNode<ApplockItem> item) {
        ApplockItem locker = item.getData();
        int checkStatus = locker.checkStatus;
        switch (locker.checkStatus) {
            case 0:
            case 4:
                checkStatus = 1;
                break;
            case 1:
                checkStatus = 0;
                break;
        }
        locker.checkStatus = checkStatus;
        notifyDataSetChanged();
    }

    /**
     * Scans every node, section headers included, for checkStatus 0 and returns their data in list
     * order. A null nodes list gives an empty list, never null.
     */
    public ArrayList<ApplockItem> getCheckedItems() {
        ArrayList<ApplockItem> lockers = new ArrayList<ApplockItem>();

        if (nodes != null) {
            for (TreeNode<ApplockItem> item : nodes) {
                ApplockItem locker = item.getData();
                if (locker.checkStatus == 0) {
                    lockers.add(locker);
                }
            }
        }

        return lockers;
    }

    /**
     * Builds the full checked list just to take its size, so the cost is a full pass plus a new
     * list on each call.
     */
    public int getCheckedCount() {
        ArrayList<ApplockItem> list = getCheckedItems();
        return list != null ? list.size() : 0;
    }

    /**
     * Gives the same count as getCheckedCount by its own pass: 0 when nodes is null, otherwise the
     * number of nodes with checkStatus 0.
     */
    public int countCheckedItems() {
        int result = 0;
        if (nodes != null) {
            ArrayList<ApplockItem> lockers = new ArrayList<>();
            for (TreeNode<ApplockItem> item : nodes) {
                ApplockItem locker = item.getData();
                if (locker.checkStatus == 0) {
                    lockers.add(locker);
                }
            }
            result = lockers.size();
        }

        return result;
    }
}
