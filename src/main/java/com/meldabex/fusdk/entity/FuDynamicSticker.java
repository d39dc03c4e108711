/*
 * A sticker resource that also records whether it belongs to avatar mode; the two-argument
 * constructor sets that flag to false.
 */
package com.meldabex.fusdk.entity;

public class FuDynamicSticker extends Base {

    public final static String NONE = "none";

    private boolean mIsInAvatarMode;

    public FuDynamicSticker(String pathWithCategory, String name) {
        this(pathWithCategory, name, false);
    }

    public FuDynamicSticker(String pathWithCategory, String name, boolean isInAvatarMode) {
        super(pathWithCategory, name);
        mIsInAvatarMode = isInAvatarMode;
    }


    /**
     * The placeholder has a null path and the name none, so it has no resource to load.
     */
    public static FuDynamicSticker createNone() {
        return new FuDynamicSticker(null, NONE);
    }

    public boolean isInAvatarMode() {
        return mIsInAvatarMode;
    }

}
