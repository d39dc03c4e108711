// Stand-in for the Appnext SDK: only the members this app calls; no network ad is requested or shown.
package com.appnext.nativeads;

public class NativeAdRequest {
    public enum CreativeType {
        ALL, STATIC_ONLY, VIDEO_ONLY
    }

    private CreativeType creativeType = CreativeType.ALL;

    public NativeAdRequest setCreativeType(CreativeType creativeType) {
        this.creativeType = creativeType;
        return this;
    }
}
