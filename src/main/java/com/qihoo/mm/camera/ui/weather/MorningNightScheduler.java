/*
 * Checks on each call to checkAndNotify whether the morning or night weather notification is due,
 * and if so shows it on a worker thread. Times are read in the default city's zone. The hour picks
 * the morning (0–10) or night (12–22) branch, and a stored per-day date key stops a second
 * showing. The current time must also lie between the user's set time and the end of the window.
 * notifyWeather then looks up the cached daily forecast and posts through NotifyCenter. The date
 * key is written only on success, so a failed attempt is tried again on the next check.
 */
package com.qihoo.mm.camera.ui.weather;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ADayWeather;
import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo.mm.camera.utils.TimeFormatUtils;
import com.qihoo.mm.camera.utils.vip.VipNotifyPolicy;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.weather.sdk.forecaweather.model.CityInfo;
import com.weather.sdk.forecaweather.model.DayWeather;
import com.weather.sdk.forecaweather.cache.WeatherCache;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class MorningNightScheduler {
  /**
   * Set while a notification task is queued or running, and cleared by that task when it ends, so
   * overlapping checks submit only one task.
   */
  private static AtomicBoolean scheduled = new AtomicBoolean(false);
  /**
   * The screen state at the last check. Without a context the screen counts as on.
   */
  private static boolean screenOn;

  private static boolean readScreenOn() {
    return AppContextHolder.getContext() == null ? true :
        ((PowerManager) AppContextHolder.getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn();
  }

  public static boolean isMorningHour(int hour) {
    // Hours 0 through 10; hour 11 falls into neither window, and neither does hour 23.
    return hour >= 0 && hour < 11;
  }

  public static boolean isNightHour(int hour) {
    return hour >= 12 && hour < 23;
  }

  public static void checkAndNotify() {
    screenOn = readScreenOn();
    if (!screenOn) {
      return;
    }
    final Context context = AppContextHolder.getContext();
    // User-level switch, on by default.
    boolean todoNotify = SharedPrefs.getBoolean(context, "sp_key_notice", true);
    if (!todoNotify) {
      return;
    }
    final Calendar now = Calendar.getInstance();
    ACity acity = null;
    String cityJson = SharedPrefs.getString(context, "default_city_json", "");
    if (!TextUtils.isEmpty(cityJson)) {
      acity = new ACity(cityJson);
    } else {
      // Fall back to the stored city and remember it as the default one.
      final ACity cityFromCache = CityStorage.getLocatingOrFirstCity(context);
      if (null != cityFromCache) {
        CityInfo city = WeatherCache.loadCity(cityFromCache.id);
        if (city != null) {
          acity = ACity.fromeCity(city);
          if (acity != null && !TextUtils.isEmpty(acity.id)) {
            SharedPrefs.putString(AppContextHolder.getContext(), "default_city_json", acity.toJsonObjectStr());
          }
        }
      }
    }
    // A null city yields the device default zone, so the hour and date below are then
    // device-local.
    final TimeZone zone = TimeZoneResolver.getTimeZone(acity);
    now.setTimeZone(zone);
    int hour = now.get(Calendar.HOUR_OF_DAY);
    int minute = now.get(Calendar.MINUTE);
    if (isMorningHour(hour)) {
      String date = SharedPrefs.getString(context, "sp_key_morning_notify_show_time", "");
      // The city's current date; matching it against the stored key limits the morning
      // notification to once per day.
      final String dateKey = TimeFormatUtils.formatDotDate(zone, now.getTimeInMillis());
      if (TextUtils.equals(date, dateKey)) { // notified already
        return;
      }
      String morningTime = SharedPrefs.getString(context, "sp_key_morning_time", "08:00");
      String[] array = morningTime.split(":");
      // The stored time is expected as "HH:mm". The window runs from that time (default 08:00) to
      // 11:59 inclusive, so with 08:00 a check at 09:15 city time passes and one at 07:50 returns.
      if (!isInRange(zone, new int[] { Integer.valueOf(array[0]), Integer.valueOf(array[1]) },
          new int[] { 11, 59 })) {
        return;
      }

      // Now time to notify
      if (!scheduled.get()) {
        scheduled.set(true);
        ThreadPools.getExecutor().submit(new Runnable() {
          @Override
          public void run() {
            // The key is saved only when notifyWeather succeeds, so a missing forecast leaves the
            // day open for another try.
            if (notifyWeather(context, zone, true, dateKey)) {
              SharedPrefs.putString(context, "sp_key_morning_notify_show_time", dateKey);
            }
            scheduled.set(false);
          }
        });
      }
    } else if (isNightHour(hour)) {
      String date = SharedPrefs.getString(context, "sp_key_night_notify_show_time", "");
      final String dateKey = TimeFormatUtils.formatDotDate(zone, now.getTimeInMillis());
      if (TextUtils.equals(date, dateKey)) { // notified already
        return;
      }
      String nightTime = SharedPrefs.getString(context, "sp_key_night_time", "20:00");
      String[] array = nightTime.split(":");
      // The window runs from the set time (default 20:00) to 23:59. This branch is only entered
      // for hours 12–22, so checks during hour 23 never notify.
      if (!isInRange(zone, new int[] { Integer.valueOf(array[0]), Integer.valueOf(array[1]) },
          new int[] { 23, 59 })) {
        return;
      }

      // Now time to notify
      if (!scheduled.get()) {
        scheduled.set(true);
        // The night notification shows the weather of the next day.
        now.add(Calendar.DAY_OF_YEAR, 1);
        ThreadPools.getExecutor().submit(new Runnable() {
          @Override
          public void run() {
            if (notifyWeather(context, zone, false,
                TimeFormatUtils.formatDotDate(zone, now.getTimeInMillis()))) {
              // Today's key is stored even though tomorrow's forecast was shown, because the next
              // check compares against today's date.
              SharedPrefs.putString(context, "sp_key_night_notify_show_time", dateKey);
            }
            scheduled.set(false);
          }
        });
      }
    }
  }

  private static boolean isInRange(TimeZone zone, final int[] hourMinuteBegin,
                                   final int[] hourMinuteEnd) {
    GregorianCalendar nowCal = new GregorianCalendar(zone, Locale.getDefault());
    GregorianCalendar begin = new GregorianCalendar(
        nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH),
        nowCal.get(Calendar.DAY_OF_MONTH), hourMinuteBegin[0], hourMinuteBegin[1], 0);
    GregorianCalendar end = new GregorianCalendar(
        nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH),
        nowCal.get(Calendar.DAY_OF_MONTH), hourMinuteEnd[0], hourMinuteEnd[1], 0);
    // The fields are the city's wall clock, so the ends are read in its zone too.
    begin.setTimeZone(zone);
    end.setTimeZone(zone);
    return isBetween(zone, begin, end);
  }

  private static boolean isBetween(TimeZone zone, final GregorianCalendar begin,
                                   final GregorianCalendar end) {
    GregorianCalendar now = new GregorianCalendar(zone, Locale.getDefault());
    // Both ends are inclusive, and the calendars are compared as instants.
    return (now.compareTo(begin) >= 0 && now.compareTo(end) <= 0);
  }

  private static boolean notifyWeather(final Context context, final TimeZone zone,
                                       boolean isMorning, final String dateKey) {
    // Master cloud switch; turning it off stops both notifications.
    if (!isEnabled()) {
      return false;
    }
    if (isMorning) {
      boolean isVip = VipUtil.isVip();
      if (isVip) {
        boolean isAllowed = VipNotifyPolicy.isMorningAllowed(context);
        if (!isAllowed) {
          return false;
        }
      }
    } else {
      boolean isVip = VipUtil.isVip();
      if (isVip) {
        boolean isAllowed = VipNotifyPolicy.isNightAllowed(context);
        if (!isAllowed) {
          return false;
        }
      }
    }
    // Unlike checkAndNotify, a city taken from storage here is used as is and not written back as
    // the default.
    ACity acity = null;
    String cityJson = SharedPrefs.getString(context, "default_city_json", "");
    if (!TextUtils.isEmpty(cityJson)) {
      acity = new ACity(cityJson);
    } else {
      acity = CityStorage.getLocatingOrFirstCity(context);
    }
    // A city without an id cannot be looked up and one without a name cannot be shown, so either
    // case ends here.
    if (acity == null || TextUtils.isEmpty(acity.id) || TextUtils.isEmpty(acity.name)) {
      return false;
    }
    ADayWeather dayWeather = null;
    List<DayWeather> dayWeathers = WeatherCache.loadDaily(acity.id);
    if (dayWeathers != null && !dayWeathers.isEmpty()) {
      // Picks the forecast entry for dateKey in the city zone; when none is found, dayWeather
      // stays null and false is returned.
      dayWeather = TimeFormatUtils.findDayWeather(zone, ADayWeather.fromDayWeathers(dayWeathers), dateKey);
    }
    if (dayWeather != null) {
      int lowValue = dayWeather.tn;
      int highValue = dayWeather.tx;
      String skyText = dayWeather.s;
      // The values are treated as Celsius. For Fahrenheit users both ends are converted, so 10 and
      // 20 become "50～68°F".
      String glueTemperature = TemperatureUtil.isFahrenheit() ?
          TemperatureUtil.formatFahrenheitRange(lowValue, highValue, "～") :
          TemperatureUtil.formatTemperature(lowValue, highValue, "～");

      String title = LocaleManager.getInstance().getString(isMorning ? R.string.morning_notify_title :
          R.string.night_notify_title, glueTemperature);
      String skyLongText = WeatherDescriptions.getDescription(skyText);
      int logoResId = WeatherResources.getIcon56(skyText);
      // Uses ids 4130 and 4131, the same ones MorningNightNotifier and NotifyStatsReporter switch
      // on.
      NotifyCenter.getInstance().showWeatherNotify(
          isMorning ? 4130 : 4131,
          title, skyLongText, logoResId, acity, dayWeather);
      if (isMorning) {
        StatsReporter.report(24035, 1L);
        CloudConfigManager.setChannel("10615");
      } else {
        StatsReporter.report(24035, 2L);
        CloudConfigManager.setChannel("10617");
      }
      return true;
    }
    return false;
  }

  /**
   * Defaults to on when the cloud config lacks the key.
   */
  public static boolean isEnabled() {
    return CloudConfigManager.getIntConfig("tag_notify", "key_notify_morning_and_night", 1) != 0;
  }
}
