/*
 * Finds a city's time zone and caches it by city id. A city without an id maps to the device
 * default. Otherwise the city's named zone is used when the runtime knows it. Failing that, a zone
 * is built from the numeric offset, and the device default is used as a last resort.
 */
package com.qihoo.mm.camera.ui.weather;

import android.text.TextUtils;

import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class TimeZoneResolver {
  private static HashSet<String> availableZoneIds = new HashSet<>();
  private static ConcurrentHashMap<String, TimeZone> zoneCache = new ConcurrentHashMap<>();

  public synchronized static TimeZone getTimeZone(ACity city) {
    TimeZone timeZone = null;
    if (city == null || TextUtils.isEmpty(city.id)) {
      timeZone = TimeZone.getDefault();
      return timeZone;
    }
    if (zoneCache.containsKey(city.id)) {
      timeZone = zoneCache.get(city.id);
    } else {
      System.currentTimeMillis();
      if (city != null) {
        // The set of known zone ids is filled once, under the class lock that getTimeZone holds.
        if (availableZoneIds.isEmpty()) {
          String[] zoneIDs = TimeZone.getAvailableIDs();
          if (zoneIDs != null && zoneIDs.length > 0) {
            availableZoneIds.addAll(Arrays.asList(zoneIDs));
          }
        }
        boolean isExists = availableZoneIds.contains(city.timeZoneName);
        if (isExists) {
          timeZone = SimpleTimeZone.getTimeZone(city.timeZoneName);
        } else {
          float cityTZOffset = city.timeZoneOffset;
          String zoneName = formatGmtOffset(cityTZOffset);
          timeZone = SimpleTimeZone.getTimeZone(zoneName);
          // An unparsable id falls back to GMT; only accept it for a zero offset.
          if (timeZone.getRawOffset() == 0 && cityTZOffset != 0) {
            timeZone = null;
          }
        }
      }
      if (timeZone == null) {
        timeZone = TimeZone.getDefault();
      }
      // Fallback zones are cached too, and this class never clears the cache, so a city keeps its
      // first resolved zone.
      zoneCache.put(city.id, timeZone);
    }
    return timeZone;
  }

  /**
   * Turns fractional hours into hours and minutes: 5.5 gives "GMT+05:30" and -3.75 gives
   * "GMT-03:45".
   */
  private static String formatGmtOffset(float offset) {
    StringBuilder builder = new StringBuilder();
    builder.append("GMT").append(offset >= 0 ? '+' : '-');
    float absOffset = Math.abs(offset);
    int h = (int) absOffset;
    int m = (int) (60 * (absOffset - h));
    builder.append(String.format(Locale.US, "%02d:%02d", h, m));
    return builder.toString();
  }
}
