/*
 * Provides a LockScreenConfig that has no fields and no state, so every instance gives the same
 * answers.
 */
package com.seltarix.lockscreen.sdk.config;

import com.seltarix.lockscreen.LockScreenTypeEnum;

/**
 * Config with nothing set. Every flag is false, every text, URL, key and type is null and the
 * lock screen types are NONE. Callers must
 * null-check getType and getDefaultType before using the result.
 */
public class EmptyLockScreenConfig implements LockScreenConfig{

    public EmptyLockScreenConfig() {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public LockScreenTypeEnum getType() {
        return null;
    }

    /**
     * Returns null, while getDefaultLockScreenType returns NONE, so a caller reading both default
     * types has to handle two different empty values.
     */
    @Override
    public LockScreenTypeEnum getDefaultType() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public String getLockScreenTypeKey() {
        return null;
    }

    /**
     * One of only two members here that return a non-null object. Both type defaults are NONE, so
     * a caller that compares them against NONE needs no null check.
     */
    @Override
    public LockScreenTypeEnum getDefaultLockScreenType() {
        return LockScreenTypeEnum.NONE;
    }

    @Override
    public String getSecondaryLockScreenTypeKey() {
        return null;
    }

    @Override
    public LockScreenTypeEnum getDefaultSecondaryLockScreenType() {
        return LockScreenTypeEnum.NONE;
    }

    /**
     * The smart boost keys are null, so only the false value from getSmartBoostDefault carries
     * anything for smart boost. Smart lock follows the same pattern below.
     */
    @Override
    public String getSmartBoostPrefKey() {
        return null;
    }

    @Override
    public String getSmartBoostConfigKey() {
        return null;
    }

    @Override
    public boolean getSmartBoostDefault() {
        return false;
    }

    @Override
    public String getSmartLockPrefKey() {
        return null;
    }

    @Override
    public String getSmartLockConfigKey() {
        return null;
    }

    @Override
    public boolean getSmartLockDefault() {
        return false;
    }
}
