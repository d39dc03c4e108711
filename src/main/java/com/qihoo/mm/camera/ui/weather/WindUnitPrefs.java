/*
 * Reads the stored wind unit from shared preferences under sp_key_wind_units, returning MPerS when
 * nothing is stored.
 */
package com.qihoo.mm.camera.ui.weather;

import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

public class WindUnitPrefs {

    private static final String KEY_WIND_UNIT = "sp_key_wind_units";

    public static WindType getWindUnit() {
        String unitValue = SharedPrefs.getString(AppContextHolder.getContext(), KEY_WIND_UNIT);
        // Only an absent value takes the default; any stored string goes through WindType.obtain.
        return unitValue == null ? defaultWindUnit() : WindType.obtain(unitValue);
    }

    private static WindType defaultWindUnit() {
        return WindType.MPerS;
    }
}
