/*
 * Returns 0 and false for every key, whatever default the caller passes.
 */
package com.seltarix.lockscreen.sdk.config;

public class DefaultConfigReader implements ConfigReader {

    @Override
    public int getInt(String key, int defaultValue) {
        return 0;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return false;
    }
}
