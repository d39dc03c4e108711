/*
 * Loads one backup Google banner (a medium rectangle inside an inflated frame) for AdvBannerUtils
 * and reports through callbacks. Load results go to BackupAdvListener with the frame as the view.
 * An opened ad goes to AdvBannerListener.bannerClick, and leaving the app is reported as a click
 * tagged with this banner's source id. destroyView releases the AdView, and a new request replaces
 * both adView and frame.
 */
package com.prirara.module.ads.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.Pinkamena;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prirara.module.ads.R;
import com.meldabex.adv.help.entity.AdvData;

public class AdvGoogleBanner {
    private String adUnitId;
    private AdView adView;
    private FrameLayout frame;
    private Context context;
    /**
     * Source id given by AdvBannerUtils.loadBackupAds: 38 for the first backup unit and 39 for the
     * second. It overrides the network sid when clicks are reported.
     */
    private int adSourceId;

    public AdvGoogleBanner(Context context,int adSourceId){
        this.context = context;
        this.adSourceId = adSourceId;
    }

    public void requestGoogleBannerAd(String adUnitId,
                                      AdvData advData,
                                      AdvBannerListener listener,
                                      AdvBannerUtils.BackupAdvListener backupAdvListener){
        this.adUnitId = adUnitId;
        // Each request inflates a new frame, and that frame, not the AdView, is what the listener
        // receives on success.
        frame = (FrameLayout) View.inflate(context, R.layout.ad_google_banner_frame_layout,null);
        adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        frame.addView(adView);
        BannerAdListener bannerAdListener = new BannerAdListener(context, advData, frame, listener, backupAdvListener);
        adView.setAdListener(bannerAdListener);
        new AdRequest.Builder().build();
        Pinkamena.DianePie();
    }

    /**
     * Only the AdView is destroyed; dropping the frame reference lets the frame be collected once
     * no container holds it.
     */
    public void destroyView(){
        if(adView != null){
            adView.destroy();
            adView = null;
        }
        if(frame != null){
            frame = null;
        }
    }



    private class BannerAdListener extends AdListener{
        private Context context;
        private FrameLayout frameLayout;
        private AdvBannerListener listener;
        private AdvBannerUtils.BackupAdvListener backupAdvListener;

        /**
         * advData is accepted but not stored.
         */
        public BannerAdListener( Context context, AdvData advData,
                          FrameLayout frame, AdvBannerListener listener,
                                 AdvBannerUtils.BackupAdvListener backupAdvListener){
            this.context = context;
            this.listener = listener;
            frameLayout = frame;
            this.backupAdvListener = backupAdvListener;
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            // Reported through the singleton, with adSourceId replacing the network-derived sid.
            AdvBannerUtils.getInstance(context).reportAdvClick(adUnitId,adSourceId);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            if(backupAdvListener != null){
                // AdvBannerUtils then drops any view it cached earlier for this unit.
                backupAdvListener.bannerFailed();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if(backupAdvListener != null){
                backupAdvListener.bannerSuccess(frameLayout);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if(listener != null){
                listener.bannerClick();
            }

        }
    }
}
