/*
 * Home list holder with no bound data; it only tags its root view "LoadingHolder".
 */
package com.qihoo.mm.camera.home.viewholder;

import android.view.View;

public class LoadingHolder extends HomeViewHolder {

    public LoadingHolder(View view) {
        super(view);
        view.setTag("LoadingHolder");
    }
}
