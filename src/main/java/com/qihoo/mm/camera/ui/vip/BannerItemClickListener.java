/*
 * Receives a tapped banner's view, its item and its pager position.
 */
package com.qihoo.mm.camera.ui.vip;

import android.view.View;

import com.qihoo.mm.camera.bean.CategoryItem;

interface BannerItemClickListener {
    void onItemClick(View view, CategoryItem info, int position);
}
