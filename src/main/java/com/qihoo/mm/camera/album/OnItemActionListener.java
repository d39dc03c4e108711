package com.qihoo.mm.camera.album;

import android.view.View;

/** A tap or long press on the media at a grid position. */
public interface OnItemActionListener {
    void onItemClick(View itemView, int position);

    void onItemLongClick(View itemView, int position);
}
