/*
 * Caches raw weather JSON on disk, one directory per city under ContextProvider.getRootDir() and
 * one file per kind of data, and turns it back into model objects through the matching parser.
 * Save methods store the string unchanged and create the city directory on demand. Load methods
 * never create it and return null when it is absent. loadAll runs all four loads into a new
 * WeatherBundle, and fillMissing loads only the parts a given bundle lacks. Since text is parsed
 * only on load, what is saved must be the JSON the parsers expect.
 */
package com.weather.sdk.forecaweather.cache;

import android.text.TextUtils;

import com.weather.sdk.forecaweather.ContextProvider;
import com.weather.sdk.forecaweather.WeatherBundle;
import com.weather.sdk.forecaweather.model.CityInfo;
import com.weather.sdk.forecaweather.model.CurrentWeather;
import com.weather.sdk.forecaweather.model.DayWeather;
import com.weather.sdk.forecaweather.model.HourWeather;
import com.weather.sdk.forecaweather.parser.CityParser;
import com.weather.sdk.forecaweather.parser.CurrentWeatherParser;
import com.weather.sdk.forecaweather.parser.DayWeatherParser;
import com.weather.sdk.forecaweather.parser.HourWeatherParser;
import com.weather.sdk.forecaweather.util.FileUtils;

import java.io.File;
import java.util.List;

public class WeatherCache {
    /**
     * Fixed file names inside each city directory; a save and its load must use the same one, e.g.
     * saveDaily and loadDaily both use day_data.
     */
    public static final String FILENAME_FOR_CITY = "city_data";
    public static final String FILENAME_FOR_CURRENT = "current_data";
    public static final String FILENAME_FOR_HOUR = "hour_data";
    public static final String FILENAME_FOR_DAY = "day_data";

    /**
     * Returns the cache directory of a city; an empty string if it does not exist and is not to be created.
     */
    private static String resolveDir(String cityId, boolean createIfNeeded) {
        // For cityId "101" the path is the root directory, a separator, then "101"; cityId is not
        // checked here, so every caller rejects empty ids first.
        String dir = ContextProvider.getRootDir() + File.separator + cityId;
        File f = new File(dir);
        if (!f.exists()) {
            if (createIfNeeded) {
                // mkdir creates only this last level, so the root directory has to exist already.
                f.mkdir();
            } else {
                // The empty string is the not-found signal that the load methods test with
                // TextUtils.isEmpty.
                dir = "";
            }
        }
        return dir;
    }

    /**
     * Null or empty data returns false and writes nothing; otherwise the string's bytes in the
     * default charset go to FileUtils.writeBytes, whose result is returned.
     */
    public static boolean writeFile(String data, String filePath) {
        if (TextUtils.isEmpty(data))
            return false;
        File file = new File(filePath);
        return FileUtils.writeBytes(data.getBytes(), file);
    }


    /**
     * Never returns null: a null or zero-length read gives "", which the parsers treat as no input
     * and answer with null.
     */
    public static String readFile(String filePath) {
        File file = new File(filePath);
        byte[] data = FileUtils.readBytes(file);
        if (data != null && data.length > 0)
            return new String(data);
        return "";
    }

    /**
     * Returns false for an empty id or data; otherwise the city directory is created if needed and
     * the data is written to city_data.
     */
    public static boolean saveCity(String cityId, String cityData) {
        if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(cityData))
            return false;
        String dir = resolveDir(cityId, true);
        String filePath = dir + File.separator + FILENAME_FOR_CITY;
        return writeFile(cityData, filePath);
    }

    /**
     * Null for an empty id or a city with no directory; a directory without city_data reads as "",
     * and CityParser then returns null too.
     */
    public static CityInfo loadCity(String cityId) {
        if (TextUtils.isEmpty(cityId))
            return null;
        CityInfo city = null;
        String dir = resolveDir(cityId, false);
        if (!TextUtils.isEmpty(dir)) {
            String filePath = dir + File.separator + FILENAME_FOR_CITY;
            String cityData = readFile(filePath);
            CityParser cityParser = new CityParser(cityData);
            city = cityParser.parse();
        }
        return city;
    }

    public static boolean saveCurrent(String cityId, String curData) {
        if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(curData))
            return false;
        String dir = resolveDir(cityId, true);
        String filePath = dir + File.separator + FILENAME_FOR_CURRENT;
        return writeFile(curData, filePath);
    }

    /**
     * Same null cases as loadCity; CurrentWeatherParser also returns null when the stored JSON
     * lacks a weather object.
     */
    public static CurrentWeather loadCurrent(String cityId) {
        if (TextUtils.isEmpty(cityId))
            return null;
        CurrentWeather cur = null;
        String dir = resolveDir(cityId, false);
        if (!TextUtils.isEmpty(dir)) {
            String filePath = dir + File.separator + FILENAME_FOR_CURRENT;
            String curData = readFile(filePath);
            CurrentWeatherParser curParser = new CurrentWeatherParser(curData);
            cur = curParser.parse();
        }
        return cur;
    }

    public static boolean saveHourly(String cityId, String hourData) {
        if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(hourData))
            return false;
        String dir = resolveDir(cityId, true);
        String filePath = dir + File.separator + FILENAME_FOR_HOUR;
        return writeFile(hourData, filePath);
    }

    /**
     * Null when the id, directory or file is missing; a stored document whose weather array holds
     * no objects gives an empty list instead.
     */
    public static List<HourWeather> loadHourly(String cityId) {
        if (TextUtils.isEmpty(cityId))
            return null;
        List<HourWeather> hourList = null;
        String dir = resolveDir(cityId, false);
        if (!TextUtils.isEmpty(dir)) {
            String filePath = dir + File.separator + FILENAME_FOR_HOUR;
            String hourData = readFile(filePath);
            HourWeatherParser hourParser = new HourWeatherParser(hourData);
            hourList = hourParser.parse();
        }
        return hourList;
    }

    public static boolean saveDaily(String cityId, String dayData) {
        if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(dayData))
            return false;
        String dir = resolveDir(cityId, true);
        String filePath = dir + File.separator + FILENAME_FOR_DAY;
        return writeFile(dayData, filePath);
    }

    public static List<DayWeather> loadDaily(String cityId) {
        if (TextUtils.isEmpty(cityId))
            return null;
        List<DayWeather> dayList = null;
        String dir = resolveDir(cityId, false);
        if (!TextUtils.isEmpty(dir)) {
            String filePath = dir + File.separator + FILENAME_FOR_DAY;
            String dayData = readFile(filePath);
            DayWeatherParser dayParser = new DayWeatherParser(dayData);
            dayList = dayParser.parse();
        }
        return dayList;
    }

    /**
     * Always returns a new bundle, even when every part is null; each of the four loads resolves
     * the directory on its own.
     */
    public static WeatherBundle loadAll(String cityId) {
        CityInfo city = loadCity(cityId);
        CurrentWeather current = loadCurrent(cityId);
        List<HourWeather> hours = loadHourly(cityId);
        List<DayWeather> days = loadDaily(cityId);
        WeatherBundle wrapper = new WeatherBundle();
        wrapper.setCity(city);
        wrapper.setCurrent(current);
        wrapper.setHourly(hours);
        wrapper.setDaily(days);
        return wrapper;
    }

    /**
     * Mutates and returns the bundle it is given, or a fresh loadAll result when that is null.
     * City and current are reloaded only when null, lists also when empty. A part already held is
     * never overwritten, but a reload may store null, e.g. an empty hourly list with no hour_data
     * file ends as null.
     */
    public static WeatherBundle fillMissing(WeatherBundle wrapper, String cityId) {
        if (wrapper == null) {
            wrapper = loadAll(cityId);
        } else {
            if (wrapper.getCity() == null) {
                CityInfo city = loadCity(cityId);
                wrapper.setCity(city);
            }

            if (wrapper.getCurrent() == null) {
                CurrentWeather current = loadCurrent(cityId);
                wrapper.setCurrent(current);
            }

            List<HourWeather> hours = wrapper.getHourly();
            if (hours == null || hours.isEmpty()) {
                hours = loadHourly(cityId);
                wrapper.setHourly(hours);
            }

            List<DayWeather> days = wrapper.getDaily();
            if (days == null || days.isEmpty()) {
                days = loadDaily(cityId);
                wrapper.setDaily(days);
            }
        }
        return wrapper;
    }
}
