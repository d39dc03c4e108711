// Stand-in for the ntracecloud ad SDK: only the members this app calls; no network ad is requested or shown.
package com.ntracecloud.multi.enter;

import android.content.Context;

public class PNativeAd {
    private PAdEventListener listener;
    private String title;
    private String content;
    private String iconUrl;
    private String imgUrlH;

    public PNativeAd(Context context, int type) {
    }

    public void setAdEventListener(PAdEventListener listener) {
        this.listener = listener;
    }

    /** No network here: the request ends at once with no ad. */
    public void loadData(String slotId, String appId) {
        if (listener != null) {
            listener.onFailed(this);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrlH() {
        return imgUrlH;
    }
}
