/*
 * Holds one subfilter cell whose root view is a SectionView. It shows the entry's sub_id and
 * passes clicks to the base class listener.
 */
package com.qihoo.mm.camera.ui.store.adapter;

import android.view.View;

import com.qihoo.mm.camera.bean.Subfilter;
import com.qihoo.mm.camera.widget.filterpanel.SectionView;

public class SubfilterViewHolder extends ViewHolderBase<Subfilter> {
    /**
     * Assigned from the base constructor through initView. There is no initializer here to reset
     * it afterwards.
     */
    private SectionView sectionView;

    @Override
    protected void onBind(Subfilter data) {
        bindSubfilter(data);
    }

    public SubfilterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        sectionView = (SectionView) itemView;
        sectionView.setOnClickListener(this);
    }

    protected void bindSubfilter(Subfilter subfilter) {
        // The label is sub_id, not the name that SubfilterAdapter prefixed with dir.
        sectionView.setText(subfilter.sub_id);
    }

    public void setSelectedState(boolean selected) {
        sectionView.setSelected(selected);
    }
}
