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

}
