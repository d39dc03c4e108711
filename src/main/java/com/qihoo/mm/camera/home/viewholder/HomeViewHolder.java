/*
 * Base holder for home list rows, giving subclasses an Activity field they may set for launching
 * screens.
 */
package com.qihoo.mm.camera.home.viewholder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class HomeViewHolder extends RecyclerView.ViewHolder {
    protected Activity activity;

    public HomeViewHolder(View itemView) {
        super(itemView);
    }
}
