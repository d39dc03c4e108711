/*
 * Reads typed config values by key, with a caller-supplied default for each.
 */
package com.seltarix.lockscreen.sdk.config;

public interface ConfigReader {
    int getInt(String key,int defaultValue);
    boolean getBoolean(String key, boolean defaultValue);
}
