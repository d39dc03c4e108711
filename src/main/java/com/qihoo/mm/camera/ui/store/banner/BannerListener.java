package com.qihoo.mm.camera.ui.store.banner;

import android.view.View;

public interface BannerListener {
    void onBannerClick(View view, Banner banner, int position);

    void onBannerShow(Banner banner, int position);
}
