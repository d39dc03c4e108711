/*
 * Base holder for management list rows. StoreManageAdapter calls bind with the row's data each
 * time a row is shown.
 */
package com.qihoo.mm.camera.ui.store.storemanage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ManageViewHolder extends RecyclerView.ViewHolder {
    public ManageViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(ManageData data, int position);
}
