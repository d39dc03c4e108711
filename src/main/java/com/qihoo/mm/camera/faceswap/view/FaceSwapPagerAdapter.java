/*
 * Supplies one page per face-swap group to the ViewPager and reuses page views through a
 * FaceSwapPageHolder stored in each view's tag. SwapFaceLayout later reads those tags to refresh
 * or scroll pages. Every page gets the same item listener.
 */
package com.qihoo.mm.camera.faceswap.view;

import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapGroup;
import com.qihoo.mm.camera.widget.viewpager.RecyclingPagerAdapter;

import java.util.List;

public class FaceSwapPagerAdapter extends RecyclingPagerAdapter {

    private List<FaceSwapGroup> groups;
    private FaceSwapEditAdapter.EditItemListener listener;

    public FaceSwapPagerAdapter(List<FaceSwapGroup> groups, FaceSwapEditAdapter.EditItemListener listener) {
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public View instantiatePage(int position, View convertView, ViewGroup container) {
        View contentView;
        FaceSwapPageHolder holder;
        // A new view gets a holder that is created and tagged. A recycled view brings back its
        // existing holder, which is then rebound to this position's group.
        if (convertView == null) {
            holder = new FaceSwapPageHolder();
            contentView = holder.createPage(container, position);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (FaceSwapPageHolder) contentView.getTag();
        }

        holder.bindPage(groups.get(position), position, listener);
        return contentView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups != null ? groups.get(position).setName : "";
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, so the
        // pages pick up groups passed to setGroups.
        return POSITION_NONE;
    }

    public void setGroups(List<FaceSwapGroup> groups) {
        this.groups = groups;
    }

    public List<FaceSwapGroup> getGroups() {
        return groups;
    }
}
