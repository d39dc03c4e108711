package com.qihoo.mm.camera.ui.fu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.ui.fu.callback.StickerGroupCallback;
import com.qihoo.mm.camera.ui.fu.callback.StickerPanelCallback;
import com.qihoo.mm.camera.ui.fu.holder.StickerListPanel;

import java.util.List;

/**
 * One page per sticker group. Each page view carries its StickerListPanel as its tag, so the
 * picker can refresh the pages on screen.
 */
public class StickerTabAdapter extends PagerAdapter {
    private final List<DynStickerGroup> groups;
    private final StickerPanelCallback panelCallback;
    private final StickerGroupCallback groupCallback;

    public StickerTabAdapter(List<DynStickerGroup> groups, StickerPanelCallback panelCallback,
                             StickerGroupCallback groupCallback) {
        this.groups = groups;
        this.panelCallback = panelCallback;
        this.groupCallback = groupCallback;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerListPanel panel = new StickerListPanel(panelCallback, groupCallback);
        View view = panel.createView();
        view.setTag(panel);
        panel.bindGroup(groups.get(position), position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
