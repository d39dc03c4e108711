/*
 * Binds a SectionItem to its row, copying the name as text and the selected flag onto the view.
 * The row view must be a SectionView, since the constructor casts it.
 */
package com.qihoo.mm.camera.widget.filterpanel;

import android.view.View;

public class SectionViewHolder extends ItemViewHolder {

    private SectionView sectionView;

    public SectionViewHolder(View itemView) {
        super(itemView);
        this.sectionView = (SectionView) itemView;
    }

    @Override
    public void onBind(BaseModel model) {
        setSection((SectionItem) model);
    }

    public void setSection(SectionItem item) {
        sectionView.setText(item.data);
        sectionView.setSelected(item.selected);
    }
}
