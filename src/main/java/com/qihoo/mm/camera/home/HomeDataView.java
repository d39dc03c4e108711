/*
 * Declares the callback through which home loaders deliver items, signal completion and reach the
 * hosting activity.
 */
package com.qihoo.mm.camera.home;

import android.app.Activity;

import com.qihoo.mm.camera.bean.ContentItem;

import java.util.List;

public interface HomeDataView {

    public interface Callback {
        public void onFinished();

        public void onDataLoaded(List<ContentItem> list);

        public Activity getActivity();
    }
}
