/*
 * Bundles one city's forecast (the city, current conditions, an hourly list and a daily list) into
 * a single Parcelable for AIDL transfer. fromWeatherData converts an SDK WeatherBundle by passing
 * each part to the matching converter. checkValidation decides whether the result is complete, and
 * dumpVersions collects the version strings of its parts. Parceling nests the child types: city
 * and current weather are written as tagged Parcelables, and the two lists as typed lists read
 * back through their CREATORs.
 */
package com.qihoo.mm.camera.ui.weather.weatheraidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.weather.sdk.forecaweather.WeatherBundle;

import java.util.ArrayList;
import java.util.List;

public class AWeatherData implements Parcelable {

    public ACity mACity;
    public ACurrentWeather mACurrentWeather;
    public List<AHourWeather> mAHourWeatherList;
    public List<ADayWeather> mADayWeatherList;

    public static final String TAG          = "AWeatherData";
    public static final boolean DEBUG        = false;

    /**
     * A null input returns null. Each bundle is converted with isLocation false, so no city in the
     * resulting list is marked LOCATING, and a null bundle becomes a null entry.
     */
    public static List<AWeatherData> fromWeatherDatas(List<WeatherBundle> weathers)
    {
        List<AWeatherData> aWeatherDataList=null;
        if(weathers==null){
            return aWeatherDataList;
        }else{
            aWeatherDataList=new ArrayList<AWeatherData>();
        }
        
        for(WeatherBundle weather:weathers){
            aWeatherDataList.add(fromWeatherData(weather));
        }
        
        return aWeatherDataList;
    }
    
    @Override
    public String toString() {
        return "AWeatherData{" +
               "mACity=" + mACity +
               ", mACurrentWeather=" + mACurrentWeather +
               ", mAHourWeatherList=" + mAHourWeatherList +
               ", mADayWeatherList=" + mADayWeatherList +
               '}';
    }

    public static AWeatherData fromWeatherData(WeatherBundle weather)
    {
        return fromWeatherData(weather,false);
    }
    
    /**
     * Returns null for a null bundle. Only the city receives the isLocation flag. A part missing
     * from the bundle stays null, because every converter called here returns null for null input.
     */
    public static AWeatherData fromWeatherData(WeatherBundle weather,boolean isLocation)
    {
        AWeatherData aWeatherData = null;
        if (weather != null) {
            aWeatherData=new AWeatherData();
            aWeatherData.mACity = ACity.fromeCity(weather.getCity(),isLocation);
            aWeatherData.mACurrentWeather = ACurrentWeather.fromCurrentWeather(weather.getCurrentWeather());
            aWeatherData.mADayWeatherList = ADayWeather.fromDayWeathers(weather.getDayWeathers());
            aWeatherData.mAHourWeatherList = AHourWeather.fromHourWeathers(weather.getHourWeathers());
        }
        return aWeatherData;
    }

    /**
     * True only when all four parts are present and both lists hold at least one entry. Null
     * entries inside the lists are not checked.
     */
    public static boolean checkValidation(AWeatherData weather)
    {
        return weather!=null && weather.mACity!=null
                && weather.mACurrentWeather != null
                && weather.mADayWeatherList != null
                && !weather.mADayWeatherList.isEmpty()
                && weather.mAHourWeatherList != null
                && !weather.mAHourWeatherList.isEmpty();
    }

    /**
     * Returns the versions in the order current, hourly, daily, with "-1" for any part that is
     * absent. Only the current version also falls back to "-1" when it is empty. The hourly and
     * daily versions come unchecked from the first list entry, so they can be null or empty.
     */
    public static String[] dumpVersions(AWeatherData result) {
        String dump[]={"-1","-1","-1"};
        if(result!=null){
            dump[0]= result.mACurrentWeather!=null
                    && !TextUtils.isEmpty(result.mACurrentWeather.current_version)
                    ?result.mACurrentWeather.current_version:
                    "-1";
            dump[2]=result.mADayWeatherList!=null
                    &&result.mADayWeatherList.size()>0
                    &&result.mADayWeatherList.get(0)!=null
                    ?result.mADayWeatherList.get(0).version
                    :"-1";
            dump[1]=result.mAHourWeatherList!=null
                    &&result.mAHourWeatherList.size()>0
                    &&result.mAHourWeatherList.get(0)!=null?
                    result.mAHourWeatherList.get(0).version
                    :"-1";
        }
        return dump;
    }

    public AWeatherData() {
        
    }

    protected AWeatherData(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel. writeParcelable stores each child together with its
        // class name, and writeTypedList writes a null list as -1, which createTypedArrayList
        // turns back into null.
        dest.writeParcelable(mACity, flags);
        dest.writeParcelable(mACurrentWeather,flags);
        dest.writeTypedList(mAHourWeatherList);
        dest.writeTypedList(mADayWeatherList);
    }

    public void readFromParcel(Parcel source) {
        // readParcelable resolves the class name written by writeParcelable, so it needs a class
        // loader that can load ACity and ACurrentWeather.
        mACity = source.readParcelable(ACity.class.getClassLoader());
        mACurrentWeather = source.readParcelable(ACurrentWeather.class.getClassLoader());

        mAHourWeatherList = source.createTypedArrayList(AHourWeather.CREATOR);
        mADayWeatherList = source.createTypedArrayList(ADayWeather.CREATOR);
    }

    public static final Creator<AWeatherData> CREATOR = new Creator<AWeatherData>() {

        @Override
        public AWeatherData createFromParcel(Parcel source) {

            return readWeatherData(source);
        }

        @Override
        public AWeatherData[] newArray(int size) {

            return newWeatherDataArray(size);
        }

        public AWeatherData readWeatherData(Parcel source) {
            return new AWeatherData(source);
        }

        public AWeatherData[] newWeatherDataArray(int size) {
            return new AWeatherData[size];
        }

    };
}
