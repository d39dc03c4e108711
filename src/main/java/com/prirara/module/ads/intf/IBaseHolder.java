/*
 * Contract for a holder bound to an item view that keeps data of type K together with a config of
 * type V.
 */
package com.prirara.module.ads.intf;

import android.support.annotation.Keep;
import android.view.View;

/**
 * Base holder callback function
 */
public interface IBaseHolder<K,V> {

    void bindItemView(View view);

    @Keep
    View getItemView();

    @Keep
    V getConfig();

    @Keep
    K getData();

    @Keep
    void setItemData(K data, V config);
}
