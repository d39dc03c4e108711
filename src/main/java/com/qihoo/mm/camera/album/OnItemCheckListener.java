package com.qihoo.mm.camera.album;

import android.view.View;

/** A tap on a button of the selection action bar; id is the tapped view's id. */
public interface OnItemCheckListener {
    void onItemCheck(View view, int id);
}
