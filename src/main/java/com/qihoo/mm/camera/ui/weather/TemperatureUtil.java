/*
 * Converts and formats whole-degree temperatures and decides whether to show Fahrenheit.
 * isFahrenheit follows the stored user choice of "F" or "C". While that choice is still "NONE", it
 * checks the device country against a short list built on first use.
 */
package com.qihoo.mm.camera.ui.weather;

import android.text.TextUtils;

import com.qihoo.mm.camera.app.info.LocaleUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class TemperatureUtil {
  private static List<String> cachedCountries =  null;

  /**
   * A null unit or matching units return the input unchanged.
   */
  public static int convertTemperature(DegreeType from, DegreeType to, int degree) {
    if (from == null || to == null) {
      return degree;
    }
    if (from == to) {
      return degree;
    }
    int result = degree;
    // C -> F: F = 32 + 9*C/5
    // F -> C: C = 5*(F-32)/9
    if (from == DegreeType.Centigrade) { // C -> F
      // Rounds to the nearest degree: 20 C gives round(68.0) = 68, and -3 C gives round(26.6) =
      // 27.
      result = Math.round(degree * 1.8F + 32.0F);
    } else {
      // degree - 32 is an int subtraction done before the float division; 100 F gives round(37.78)
      // = 38.
      result =  Math.round((degree - 32) / 1.8F);
    }
    return result;
  }

  /**
   * Values are printed as given, in Celsius: (3, 12, "～") gives "3～12°C".
   */
  public static String formatTemperature(int lowValue, int highValue, String spliter) {
    return lowValue + spliter + highValue + "°C";
  }

  public static String formatFahrenheitRange(int lowValue, int highValue, String spliter) {
    StringBuilder builder = new StringBuilder();
    builder.append(TemperatureUtil.convertTemperature(DegreeType.Centigrade, DegreeType.Fahrenheit, lowValue))
        .append(spliter)
        .append(TemperatureUtil.convertTemperature(DegreeType.Centigrade, DegreeType.Fahrenheit, highValue))
        .append("°F");
    return builder.toString();
  }

  public static boolean isFahrenheit() {
    boolean result = false;
    // A stored value other than NONE, F or C leaves the result false.
    String temperatureType = SharedPrefs.getString(
        AppContextHolder.getContext(), "key_weather_temperature_type", "NONE");
    if (TextUtils.equals(temperatureType, "NONE")) {
      String countryCode = LocaleUtils.getCountry(AppContextHolder.getContext());
      if (!TextUtils.isEmpty(countryCode)) {
        countryCode = countryCode.toUpperCase();
        initCountries();
        if (cachedCountries != null) {
          result = cachedCountries.contains(countryCode);
        }
      }
    } else if (TextUtils.equals(temperatureType, "F")) {
      result = true;
    } else if (TextUtils.equals(temperatureType, "C")){
      result = false;
    }
    return result;
  }

  private static void initCountries() {
    // The list is built once, and later calls reuse it.
    if (cachedCountries != null) {
      return;
    }
    cachedCountries = new ArrayList<>();
    cachedCountries.add("BS"); // Bahamas
    cachedCountries.add("BZ"); // Belize
    cachedCountries.add("KY"); // Cayman Islands
    cachedCountries.add("PLW"); // Palau
    cachedCountries.add("PW"); // Palau
    cachedCountries.add("US"); // United States of America
    cachedCountries.add("USA"); // United States of America
  }

  public static void setTemperatureType(String type) {
    SharedPrefs.putString(AppContextHolder.getContext(), "key_weather_temperature_type", type);
  }

}
