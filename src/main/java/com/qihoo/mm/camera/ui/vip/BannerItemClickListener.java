package com.qihoo.mm.camera.ui.vip;

import android.view.View;

import com.qihoo.mm.camera.bean.BannerInfo;

interface BannerItemClickListener {
    void onItemClick(View view, BannerInfo info, int position);
}
