/*
 * Holds five static lookup tables keyed by the same weather code strings used for descriptions:
 * two icon sets, card background images and two ARGB card colors. All five are filled at class
 * load. icons48 is created by its field initializer and the other four inside the static block,
 * which runs after it because Java runs static initializers in source order. getIcon56 reads
 * icons56 and falls back to the day sun icon. The card tables carry extra keys with a _26+ suffix
 * for d000 and d100.
 */
package com.qihoo.mm.camera.ui.weather;

import android.support.v4.util.ArrayMap;

import com.qihoo.mm.camera.R;

import java.util.HashMap;

public class WeatherResources {

    /**
     * 48-size icon resource per code. It is created in the declaration, so it already exists when
     * the static block starts putting entries into it; the other maps are created inside the block
     * instead.
     */
    private static HashMap<String, Integer> icons48 = new HashMap<>();

    /**
     * 56-size icon resource per code, read by getIcon56. It stays null until the static block
     * assigns it, and class initialization finishes before any static method of the class can run.
     */
    private static HashMap<String, Integer> icons56;

    /**
     * Card background image per code. Besides the 62 plain codes it holds d000_26+ and d100_26+,
     * so its 64 keys are a superset of the icon tables' keys.
     */
    private static HashMap<String, Integer> cards;

    /**
     * Packed ARGB card colors per code, every one with alpha 0xFF, on the same 64 keys as cards.
     * The support library ArrayMap keeps entries in sorted arrays and finds keys by binary search
     * over their hash codes, using less memory than a HashMap at the cost of slower puts.
     */
    private static ArrayMap<String, Integer> colors;

    /**
     * Second color per code, with exactly the keys of colors. Some entries match colors, such as
     * d000 with 0xFF009CF9 in both, while others differ, such as d200 with 0xFF395A7A in colors
     * and 0xFF29425A here.
     */
    private static ArrayMap<String, Integer> altColors;

    /**
     * Returns the 56-size icon for a code. HashMap.get accepts null and unknown keys, so a null
     * code or one like d999 yields the day sun icon rather than failing; a _26+ key also falls
     * back, since icons56 has no such keys.
     */
    public static int getIcon56(String code) {
        Integer resId = icons56.get(code);
        // The ternary's type is int, so resId is unboxed only on the branch where it is known to
        // be non-null.
        return resId == null ? R.mipmap.weather_icon_56_d_sun : resId;
    }

    static {
        // icon
        icons48.put("d000", R.mipmap.weather_icon_48_d_sun);
        // d000 and d100 share the sun icon, and each d row uses a d_ resource.
        icons48.put("d100", R.mipmap.weather_icon_48_d_sun);
        icons48.put("d200", R.mipmap.weather_icon_48_d_cloud);
        icons48.put("d210", R.mipmap.weather_icon_48_d_rain);
        icons48.put("d211", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("d212", R.mipmap.weather_icon_48_d_snow);
        icons48.put("d220", R.mipmap.weather_icon_48_d_moderate_rain);
        icons48.put("d221", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("d222", R.mipmap.weather_icon_48_d_moderate_snow);
        icons48.put("d240", R.mipmap.weather_icon_48_d_thunder);
        icons48.put("d300", R.mipmap.weather_icon_48_d_sunny_cloudy);
        icons48.put("d310", R.mipmap.weather_icon_48_d_rain);
        icons48.put("d311", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("d312", R.mipmap.weather_icon_48_d_snow);
        icons48.put("d320", R.mipmap.weather_icon_48_d_moderate_rain);
        icons48.put("d321", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("d322", R.mipmap.weather_icon_48_d_moderate_snow);
        icons48.put("d340", R.mipmap.weather_icon_48_d_thunder);
        icons48.put("d400", R.mipmap.weather_icon_48_d_cloud);
        icons48.put("d410", R.mipmap.weather_icon_48_d_rain);
        icons48.put("d411", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("d412", R.mipmap.weather_icon_48_d_snow);
        icons48.put("d420", R.mipmap.weather_icon_48_d_moderate_rain);
        icons48.put("d421", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("d422", R.mipmap.weather_icon_48_d_moderate_snow);
        icons48.put("d430", R.mipmap.weather_icon_48_d_heavy_rain);
        icons48.put("d431", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("d432", R.mipmap.weather_icon_48_d_heavy_snow);
        icons48.put("d440", R.mipmap.weather_icon_48_d_thunder);
        icons48.put("d500", R.mipmap.weather_icon_48_d_sunny_cloudy);
        icons48.put("d600", R.mipmap.weather_icon_48_d_fog);
        // Of the night rows only n000, n100, n300, n500 and n600 use n_ resources; every other n
        // row reuses the same d_ icon as the d row with the same digits.
        icons48.put("n000", R.mipmap.weather_icon_48_n_moon);
        icons48.put("n100", R.mipmap.weather_icon_48_n_moon);
        icons48.put("n200", R.mipmap.weather_icon_48_d_cloud);
        icons48.put("n210", R.mipmap.weather_icon_48_d_rain);
        icons48.put("n211", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("n212", R.mipmap.weather_icon_48_d_snow);
        icons48.put("n220", R.mipmap.weather_icon_48_d_moderate_rain);
        icons48.put("n221", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("n222", R.mipmap.weather_icon_48_d_moderate_snow);
        icons48.put("n240", R.mipmap.weather_icon_48_d_thunder);
        icons48.put("n300", R.mipmap.weather_icon_48_n_moon_cloudy);
        icons48.put("n310", R.mipmap.weather_icon_48_d_rain);
        icons48.put("n311", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("n312", R.mipmap.weather_icon_48_d_snow);
        icons48.put("n320", R.mipmap.weather_icon_48_d_moderate_rain);
        icons48.put("n321", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("n322", R.mipmap.weather_icon_48_d_moderate_snow);
        icons48.put("n340", R.mipmap.weather_icon_48_d_thunder);
        icons48.put("n400", R.mipmap.weather_icon_48_d_cloud);
        icons48.put("n410", R.mipmap.weather_icon_48_d_rain);
        icons48.put("n411", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("n412", R.mipmap.weather_icon_48_d_snow);
        icons48.put("n420", R.mipmap.weather_icon_48_d_moderate_rain);
        icons48.put("n421", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("n422", R.mipmap.weather_icon_48_d_moderate_snow);
        icons48.put("n430", R.mipmap.weather_icon_48_d_heavy_rain);
        icons48.put("n431", R.mipmap.weather_icon_48_d_sleet);
        icons48.put("n432", R.mipmap.weather_icon_48_d_heavy_snow);
        icons48.put("n440", R.mipmap.weather_icon_48_d_thunder);
        icons48.put("n500", R.mipmap.weather_icon_48_n_moon_cloudy);
        icons48.put("n600", R.mipmap.weather_icon_48_n_moon_fog);

        // icon
        icons56 = new HashMap<>();
        // Same 62 keys and the same layout as icons48, each value being the 56-size counterpart.
        // Keep the two tables in step when adding a code, since a code absent here quietly shows
        // the sun icon through getIcon56.
        icons56.put("d000", R.mipmap.weather_icon_56_d_sun);
        icons56.put("d100", R.mipmap.weather_icon_56_d_sun);
        icons56.put("d200", R.mipmap.weather_icon_56_d_cloud);
        icons56.put("d210", R.mipmap.weather_icon_56_d_rain);
        icons56.put("d211", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("d212", R.mipmap.weather_icon_56_d_snow);
        icons56.put("d220", R.mipmap.weather_icon_56_d_moderate_rain);
        icons56.put("d221", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("d222", R.mipmap.weather_icon_56_d_moderate_snow);
        icons56.put("d240", R.mipmap.weather_icon_56_d_thunder);
        icons56.put("d300", R.mipmap.weather_icon_56_d_sunny_cloudy);
        icons56.put("d310", R.mipmap.weather_icon_56_d_rain);
        icons56.put("d311", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("d312", R.mipmap.weather_icon_56_d_snow);
        icons56.put("d320", R.mipmap.weather_icon_56_d_moderate_rain);
        icons56.put("d321", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("d322", R.mipmap.weather_icon_56_d_moderate_snow);
        icons56.put("d340", R.mipmap.weather_icon_56_d_thunder);
        icons56.put("d400", R.mipmap.weather_icon_56_d_cloud);
        icons56.put("d410", R.mipmap.weather_icon_56_d_rain);
        icons56.put("d411", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("d412", R.mipmap.weather_icon_56_d_snow);
        icons56.put("d420", R.mipmap.weather_icon_56_d_moderate_rain);
        icons56.put("d421", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("d422", R.mipmap.weather_icon_56_d_moderate_snow);
        icons56.put("d430", R.mipmap.weather_icon_56_d_heavy_rain);
        icons56.put("d431", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("d432", R.mipmap.weather_icon_56_d_heavy_snow);
        icons56.put("d440", R.mipmap.weather_icon_56_d_thunder);
        icons56.put("d500", R.mipmap.weather_icon_56_d_sunny_cloudy);
        icons56.put("d600", R.mipmap.weather_icon_56_d_fog);
        // Night rows follow icons48: n_ icons only for n000, n100, n300, n500 and n600, and d_
        // icons for the rest.
        icons56.put("n000", R.mipmap.weather_icon_56_n_moon);
        icons56.put("n100", R.mipmap.weather_icon_56_n_moon);
        icons56.put("n200", R.mipmap.weather_icon_56_d_cloud);
        icons56.put("n210", R.mipmap.weather_icon_56_d_rain);
        icons56.put("n211", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("n212", R.mipmap.weather_icon_56_d_snow);
        icons56.put("n220", R.mipmap.weather_icon_56_d_moderate_rain);
        icons56.put("n221", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("n222", R.mipmap.weather_icon_56_d_moderate_snow);
        icons56.put("n240", R.mipmap.weather_icon_56_d_thunder);
        icons56.put("n300", R.mipmap.weather_icon_56_n_moon_cloudy);
        icons56.put("n310", R.mipmap.weather_icon_56_d_rain);
        icons56.put("n311", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("n312", R.mipmap.weather_icon_56_d_snow);
        icons56.put("n320", R.mipmap.weather_icon_56_d_moderate_rain);
        icons56.put("n321", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("n322", R.mipmap.weather_icon_56_d_moderate_snow);
        icons56.put("n340", R.mipmap.weather_icon_56_d_thunder);
        icons56.put("n400", R.mipmap.weather_icon_56_d_cloud);
        icons56.put("n410", R.mipmap.weather_icon_56_d_rain);
        icons56.put("n411", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("n412", R.mipmap.weather_icon_56_d_snow);
        icons56.put("n420", R.mipmap.weather_icon_56_d_moderate_rain);
        icons56.put("n421", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("n422", R.mipmap.weather_icon_56_d_moderate_snow);
        icons56.put("n430", R.mipmap.weather_icon_56_d_heavy_rain);
        icons56.put("n431", R.mipmap.weather_icon_56_d_sleet);
        icons56.put("n432", R.mipmap.weather_icon_56_d_heavy_snow);
        icons56.put("n440", R.mipmap.weather_icon_56_d_thunder);
        icons56.put("n500", R.mipmap.weather_icon_56_n_moon_cloudy);
        icons56.put("n600", R.mipmap.weather_icon_56_n_moon_fog);

        // card bg
        cards = new HashMap<>();
        // Several codes share one image, for example d210, d211, d220 and d221 all map to card6.
        cards.put("d000", R.mipmap.card12);
        // Suffixed variants exist only for d000 and d100, here and in both color tables; no n
        // code, icon table or description table has one.
        cards.put("d000_26+", R.mipmap.card13);
        cards.put("d100", R.mipmap.card12);
        cards.put("d100_26+", R.mipmap.card13);
        cards.put("d200", R.mipmap.card9);
        cards.put("d210", R.mipmap.card6);
        cards.put("d211", R.mipmap.card6);
        cards.put("d212", R.mipmap.card10);
        cards.put("d220", R.mipmap.card6);
        cards.put("d221", R.mipmap.card6);
        cards.put("d222", R.mipmap.card10);
        cards.put("d240", R.mipmap.card8);
        cards.put("d300", R.mipmap.card1);
        cards.put("d310", R.mipmap.card6);
        cards.put("d311", R.mipmap.card6);
        cards.put("d312", R.mipmap.card10);
        cards.put("d320", R.mipmap.card6);
        cards.put("d321", R.mipmap.card6);
        cards.put("d322", R.mipmap.card10);
        cards.put("d340", R.mipmap.card8);
        cards.put("d400", R.mipmap.card9);
        cards.put("d410", R.mipmap.card6);
        cards.put("d411", R.mipmap.card6);
        cards.put("d412", R.mipmap.card10);
        cards.put("d420", R.mipmap.card6);
        cards.put("d421", R.mipmap.card6);
        cards.put("d422", R.mipmap.card10);
        cards.put("d430", R.mipmap.card7);
        cards.put("d431", R.mipmap.card6);
        cards.put("d432", R.mipmap.card10);
        cards.put("d440", R.mipmap.card8);
        cards.put("d500", R.mipmap.card1);
        cards.put("d600", R.mipmap.card3);
        // Night rows use the same images as the d rows with the same digits, except n000 and n100,
        // which take card11 instead of card12.
        cards.put("n000", R.mipmap.card11);
        cards.put("n100", R.mipmap.card11);
        cards.put("n200", R.mipmap.card9);
        cards.put("n210", R.mipmap.card6);
        cards.put("n211", R.mipmap.card6);
        cards.put("n212", R.mipmap.card10);
        cards.put("n220", R.mipmap.card6);
        cards.put("n221", R.mipmap.card6);
        cards.put("n222", R.mipmap.card10);
        cards.put("n240", R.mipmap.card8);
        cards.put("n300", R.mipmap.card1);
        cards.put("n310", R.mipmap.card6);
        cards.put("n311", R.mipmap.card6);
        cards.put("n312", R.mipmap.card10);
        cards.put("n320", R.mipmap.card6);
        cards.put("n321", R.mipmap.card6);
        cards.put("n322", R.mipmap.card10);
        cards.put("n340", R.mipmap.card8);
        cards.put("n400", R.mipmap.card9);
        cards.put("n410", R.mipmap.card6);
        cards.put("n411", R.mipmap.card6);
        cards.put("n412", R.mipmap.card10);
        cards.put("n420", R.mipmap.card6);
        cards.put("n421", R.mipmap.card6);
        cards.put("n422", R.mipmap.card10);
        cards.put("n430", R.mipmap.card7);
        cards.put("n431", R.mipmap.card6);
        cards.put("n432", R.mipmap.card10);
        cards.put("n440", R.mipmap.card8);
        cards.put("n500", R.mipmap.card1);
        cards.put("n600", R.mipmap.card3);

        // card colors
        colors = new ArrayMap<>();
        // Colors run parallel to cards: each card image pairs with exactly one color here, so
        // codes that share an image share a color, for example card6 rows are 0xFF6795F8 and
        // card10 rows are 0xFF00529C.
        colors.put("d000", 0xFF009CF9);
        // The _26+ variants differ from their plain codes, 0xFFF97349 instead of 0xFF009CF9,
        // matching their separate card13 image.
        colors.put("d000_26+", 0xFFF97349);
        colors.put("d100", 0xFF009CF9);
        colors.put("d100_26+", 0xFFF97349);
        colors.put("d200", 0xFF395A7A);
        colors.put("d210", 0xFF6795F8);
        colors.put("d211", 0xFF6795F8);
        colors.put("d212", 0xFF00529C);
        colors.put("d220", 0xFF6795F8);
        colors.put("d221", 0xFF6795F8);
        colors.put("d222", 0xFF00529C);
        colors.put("d240", 0xFF152A51);
        colors.put("d300", 0xFF00C5B8);
        colors.put("d310", 0xFF6795F8);
        colors.put("d311", 0xFF6795F8);
        colors.put("d312", 0xFF00529C);
        colors.put("d320", 0xFF6795F8);
        colors.put("d321", 0xFF6795F8);
        colors.put("d322", 0xFF00529C);
        colors.put("d340", 0xFF152A51);
        colors.put("d400", 0xFF395A7A);
        colors.put("d410", 0xFF6795F8);
        colors.put("d411", 0xFF6795F8);
        colors.put("d412", 0xFF00529C);
        colors.put("d420", 0xFF6795F8);
        colors.put("d421", 0xFF6795F8);
        colors.put("d422", 0xFF00529C);
        colors.put("d430", 0xFF2C4C98);
        colors.put("d431", 0xFF6795F8);
        colors.put("d432", 0xFF00529C);
        colors.put("d440", 0xFF152A51);
        colors.put("d500", 0xFF00C5B8);
        colors.put("d600", 0xFFBBC3EF);
        // Night colors equal the day ones for the same digits except n000 and n100, which use
        // 0xFF026BB0.
        colors.put("n000", 0xFF026BB0);
        colors.put("n100", 0xFF026BB0);
        colors.put("n200", 0xFF395A7A);
        colors.put("n210", 0xFF6795F8);
        colors.put("n211", 0xFF6795F8);
        colors.put("n212", 0xFF00529C);
        colors.put("n220", 0xFF6795F8);
        colors.put("n221", 0xFF6795F8);
        colors.put("n222", 0xFF00529C);
        colors.put("n240", 0xFF152A51);
        colors.put("n300", 0xFF00C5B8);
        colors.put("n310", 0xFF6795F8);
        colors.put("n311", 0xFF6795F8);
        colors.put("n312", 0xFF00529C);
        colors.put("n320", 0xFF6795F8);
        colors.put("n321", 0xFF6795F8);
        colors.put("n322", 0xFF00529C);
        colors.put("n340", 0xFF152A51);
        colors.put("n400", 0xFF395A7A);
        colors.put("n410", 0xFF6795F8);
        colors.put("n411", 0xFF6795F8);
        colors.put("n412", 0xFF00529C);
        colors.put("n420", 0xFF6795F8);
        colors.put("n421", 0xFF6795F8);
        colors.put("n422", 0xFF00529C);
        colors.put("n430", 0xFF2C4C98);
        colors.put("n431", 0xFF6795F8);
        colors.put("n432", 0xFF00529C);
        colors.put("n440", 0xFF152A51);
        colors.put("n500", 0xFF00C5B8);
        colors.put("n600", 0xFFBBC3EF);

        // card colors
        altColors = new ArrayMap<>();
        // This table also gives one value per card image: card6 rows are 0xFF496FF4, card9 rows
        // 0xFF29425A, and card12 rows 0xFF009CF9 as in colors.
        altColors.put("d000", 0xFF009CF9);
        // The _26+ value here, 0xFFFA714B, differs from the 0xFFF97349 used in colors.
        altColors.put("d000_26+", 0xFFFA714B);
        altColors.put("d100", 0xFF009CF9);
        altColors.put("d100_26+", 0xFFFA714B);
        altColors.put("d200", 0xFF29425A);
        altColors.put("d210", 0xFF496FF4);
        altColors.put("d211", 0xFF496FF4);
        altColors.put("d212", 0xFF00529C);
        altColors.put("d220", 0xFF496FF4);
        altColors.put("d221", 0xFF496FF4);
        altColors.put("d222", 0xFF00529C);
        altColors.put("d240", 0xFF627AB1);
        altColors.put("d300", 0xFF00C5B8);
        altColors.put("d310", 0xFF496FF4);
        altColors.put("d311", 0xFF496FF4);
        altColors.put("d312", 0xFF00529C);
        altColors.put("d320", 0xFF496FF4);
        altColors.put("d321", 0xFF496FF4);
        altColors.put("d322", 0xFF00529C);
        altColors.put("d340", 0xFF627AB1);
        altColors.put("d400", 0xFF29425A);
        altColors.put("d410", 0xFF496FF4);
        altColors.put("d411", 0xFF496FF4);
        altColors.put("d412", 0xFF00529C);
        altColors.put("d420", 0xFF496FF4);
        altColors.put("d421", 0xFF496FF4);
        altColors.put("d422", 0xFF00529C);
        altColors.put("d430", 0xFF7C9DEB);
        altColors.put("d431", 0xFF496FF4);
        altColors.put("d432", 0xFF00529C);
        altColors.put("d440", 0xFF627AB1);
        altColors.put("d500", 0xFF00C5B8);
        altColors.put("d600", 0xFF90B6FE);
        // n000 and n100 take 0xFF000912 here; every other n row equals the d row with the same
        // digits.
        altColors.put("n000", 0xFF000912);
        altColors.put("n100", 0xFF000912);
        altColors.put("n200", 0xFF29425A);
        altColors.put("n210", 0xFF496FF4);
        altColors.put("n211", 0xFF496FF4);
        altColors.put("n212", 0xFF00529C);
        altColors.put("n220", 0xFF496FF4);
        altColors.put("n221", 0xFF496FF4);
        altColors.put("n222", 0xFF00529C);
        altColors.put("n240", 0xFF627AB1);
        altColors.put("n300", 0xFF00C5B8);
        altColors.put("n310", 0xFF496FF4);
        altColors.put("n311", 0xFF496FF4);
        altColors.put("n312", 0xFF00529C);
        altColors.put("n320", 0xFF496FF4);
        altColors.put("n321", 0xFF496FF4);
        altColors.put("n322", 0xFF00529C);
        altColors.put("n340", 0xFF627AB1);
        altColors.put("n400", 0xFF29425A);
        altColors.put("n410", 0xFF496FF4);
        altColors.put("n411", 0xFF496FF4);
        altColors.put("n412", 0xFF00529C);
        altColors.put("n420", 0xFF496FF4);
        altColors.put("n421", 0xFF496FF4);
        altColors.put("n422", 0xFF00529C);
        altColors.put("n430", 0xFF7C9DEB);
        altColors.put("n431", 0xFF496FF4);
        altColors.put("n432", 0xFF00529C);
        altColors.put("n440", 0xFF627AB1);
        altColors.put("n500", 0xFF00C5B8);
        altColors.put("n600", 0xFF90B6FE);
    }
}
