// Stand-in for the Fyber (Inneractive) SDK: only the members this app calls; no network ad is requested or shown.
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onCompleted();
}
