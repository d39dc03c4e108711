// Stand-in for the MoPub SDK: only the members this app calls; no network ad is requested or shown.
package com.mopub.common;

public enum UrlAction {
    HANDLE_SHARE_TWEET, FOLLOW_DEEP_LINK_WITH_FALLBACK, FOLLOW_DEEP_LINK, OPEN_NATIVE_BROWSER, OPEN_IN_APP_BROWSER, IGNORE_ABOUT_SCHEME
}
