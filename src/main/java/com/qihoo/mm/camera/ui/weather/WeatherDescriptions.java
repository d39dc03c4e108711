/*
 * Turns a weather code string, the letter d or n followed by three digits, into a localized
 * description. A static initializer fills one shared table from code to string resource id when
 * the class loads. getDescription looks the code up and resolves the id through LocaleManager on
 * every call, so the text follows the current locale instead of being cached. Any code not in the
 * table falls back to the clear text.
 */
package com.qihoo.mm.camera.ui.weather;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;

import java.util.HashMap;

public class WeatherDescriptions {

    /**
     * Code to string resource id; filled only by the static block below, and getDescription only
     * reads it.
     */
    private static HashMap<String, Integer> descriptions = new HashMap<>();

    public static String getDescription(String code) {
        // HashMap accepts a null key, so a null code simply misses here instead of throwing, and
        // then ends in the fallback below.
        Integer stringId = descriptions.get(code);
        String str = stringId == null ? null : LocaleManager.getInstance().getString(stringId);
        // Two cases lead to the clear text: an unknown code such as d999, and a known id whose
        // lookup yields null. For example n221 resolves to the showers text while d221 resolves to
        // sleet.
        return str == null ? LocaleManager.getInstance().getString(R.string.clear) : str;
    }

    static {
        // Several codes share one resource, for instance d000 and d100 are both clear. The d and n
        // halves are not mirror images: d200 gives cloudy but n200 gives overcast, and d300 gives
        // broken but n300 gives cloudy.
        descriptions.put("d000", R.string.clear);
        descriptions.put("d100", R.string.clear);
        descriptions.put("d200", R.string.cloudy);
        descriptions.put("d210", R.string.slight_rain);
        descriptions.put("d211", R.string.sleet);
        descriptions.put("d212", R.string.slight_snow);
        descriptions.put("d220", R.string.showers);
        descriptions.put("d221", R.string.sleet);
        descriptions.put("d222", R.string.moderate_snow);
        descriptions.put("d240", R.string.thunder);
        descriptions.put("d300", R.string.broken);
        descriptions.put("d310", R.string.slight_rain);
        descriptions.put("d311", R.string.sleet);
        descriptions.put("d312", R.string.slight_snow);
        descriptions.put("d320", R.string.showers);
        descriptions.put("d321", R.string.sleet);
        descriptions.put("d322", R.string.moderate_snow);
        descriptions.put("d340", R.string.thunder);
        descriptions.put("d400", R.string.overcast);
        descriptions.put("d410", R.string.slight_rain);
        descriptions.put("d411", R.string.sleet);
        descriptions.put("d412", R.string.slight_snow);
        descriptions.put("d420", R.string.showers);
        descriptions.put("d421", R.string.sleet);
        descriptions.put("d422", R.string.moderate_snow);
        descriptions.put("d430", R.string.heavy_rain);
        descriptions.put("d431", R.string.sleet);
        descriptions.put("d432", R.string.heavy_snow);
        descriptions.put("d440", R.string.thunder);
        descriptions.put("d500", R.string.cloudy);
        descriptions.put("d600", R.string.fog);
        descriptions.put("n000", R.string.clear);
        descriptions.put("n100", R.string.clear);
        descriptions.put("n200", R.string.overcast);
        descriptions.put("n210", R.string.slight_rain);
        descriptions.put("n211", R.string.sleet);
        descriptions.put("n212", R.string.slight_snow);
        descriptions.put("n220", R.string.showers);
        descriptions.put("n221", R.string.showers);
        descriptions.put("n222", R.string.moderate_snow);
        descriptions.put("n240", R.string.thunder);
        descriptions.put("n300", R.string.cloudy);
        descriptions.put("n310", R.string.slight_rain);
        descriptions.put("n311", R.string.sleet);
        descriptions.put("n312", R.string.slight_snow);
        descriptions.put("n320", R.string.showers);
        descriptions.put("n321", R.string.sleet);
        descriptions.put("n322", R.string.moderate_snow);
        descriptions.put("n340", R.string.thunder);
        descriptions.put("n400", R.string.overcast);
        descriptions.put("n410", R.string.slight_rain);
        descriptions.put("n411", R.string.sleet);
        descriptions.put("n412", R.string.slight_snow);
        descriptions.put("n420", R.string.showers);
        descriptions.put("n421", R.string.sleet);
        descriptions.put("n422", R.string.moderate_snow);
        descriptions.put("n430", R.string.heavy_rain);
        descriptions.put("n431", R.string.sleet);
        descriptions.put("n432", R.string.heavy_snow);
        descriptions.put("n440", R.string.thunder);
        descriptions.put("n500", R.string.cloudy);
        descriptions.put("n600", R.string.fog);
    }
}
