// Stand-in for the MoPub SDK: only the members this app calls; no network ad is requested or shown.
package com.mopub.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.EnumSet;

public class UrlHandler {
    private final EnumSet<UrlAction> supportedUrlActions;

    private UrlHandler(EnumSet<UrlAction> supportedUrlActions) {
        this.supportedUrlActions = supportedUrlActions;
    }

    /** Opens the url in a browser unless it is an about: url and those are ignored. */
    public void handleUrl(Context context, String url) {
        if (url == null || (url.startsWith("about:") && supportedUrlActions.contains(UrlAction.IGNORE_ABOUT_SCHEME))) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static class Builder {
        private EnumSet<UrlAction> actions = EnumSet.noneOf(UrlAction.class);

        public Builder withSupportedUrlActions(UrlAction first, UrlAction... others) {
            actions = EnumSet.of(first, others);
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(actions);
        }
    }
}
