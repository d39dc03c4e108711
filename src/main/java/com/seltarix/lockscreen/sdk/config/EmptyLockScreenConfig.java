package com.seltarix.lockscreen.sdk.config;

import com.seltarix.lockscreen.LockScreenTypeEnum;

/**
 * Config with nothing set. Every flag is false and every text, URL and type is null. Callers must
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
}
