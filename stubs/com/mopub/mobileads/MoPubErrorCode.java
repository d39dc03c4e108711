// Stand-in for the MoPub SDK: only the members this app calls; no network ad is requested or shown.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, NETWORK_TIMEOUT, NETWORK_INVALID_STATE, SERVER_ERROR, INTERNAL_ERROR, UNSPECIFIED
}
