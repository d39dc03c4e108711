package com.seltarix.lockscreen.sdk.config;

import com.seltarix.lockscreen.LockScreenTypeEnum;

/**
 * Settings for one lock screen entry: enabled, visible and checked flags, display texts, links and
 * its lock screen types.
 */
public interface LockScreenConfig {
    boolean isEnabled();
    String getLabel();
    String getDescription();
    LockScreenTypeEnum getType();
    LockScreenTypeEnum getDefaultType();
    String getTitle();
    String getSubtitle();
    boolean isVisible();
    String getUrl();
    String getImageUrl();
    boolean isChecked();

    /** The config keys and defaults of the lock screen type and of the smart boost and smart lock switches. */
    String getLockScreenTypeKey();
    LockScreenTypeEnum getDefaultLockScreenType();
    String getSecondaryLockScreenTypeKey();
    LockScreenTypeEnum getDefaultSecondaryLockScreenType();
    String getSmartBoostPrefKey();
    String getSmartBoostConfigKey();
    boolean getSmartBoostDefault();
    String getSmartLockPrefKey();
    String getSmartLockConfigKey();
    boolean getSmartLockDefault();

}
