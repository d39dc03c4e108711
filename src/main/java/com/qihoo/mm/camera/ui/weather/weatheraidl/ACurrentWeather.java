/*
 * Carries one current-conditions reading as plain fields for AIDL transfer. fromCurrentWeather
 * copies an SDK CurrentWeather field by field, and fromCurrentWeathers maps a list through it. The
 * Parcel constructor rebuilds an instance through readFromParcel, which must read exactly what
 * writeToParcel writes, in the same order. Wind speed and humidity start at -1 as an invalid
 * marker until a copy or a parcel read assigns them.
 */
package com.qihoo.mm.camera.ui.weather.weatheraidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.weather.sdk.forecaweather.model.CurrentWeather;

import java.util.ArrayList;
import java.util.List;

public class ACurrentWeather implements Parcelable {

	/**
	 * AWeatherData.dumpVersions reports this as its first version entry and replaces a null or
	 * empty value with "-1".
	 */
	public String current_version;
	public int cityId;
	public long   dt;
	public int    t;          //温度
	public String s;          //天气描述
	public int    tf;         //体感温度
	public float    ws=WS_INVALID_VALUE;         //风速
    public String wn;         //风向
	public int    rh=RH_INVALID_VALUE;         //湿度
	public int    p;          //气压
	public int    v;          //能见度
    /**
     * These are the -1 markers that ws and rh hold on a freshly constructed object.
     * fromCurrentWeather and readFromParcel both overwrite them with whatever value they carry.
     */
    public final static int   RH_INVALID_VALUE = -1;
    public final static float WS_INVALID_VALUE = -1;

    public ACurrentWeather() {
        
    }

    protected ACurrentWeather(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Unlike ACity.fromCities, a null input list returns null rather than an empty list. An empty
     * list gives an empty list, and each null element becomes a null entry.
     */
    public static List<ACurrentWeather> fromCurrentWeathers(List<CurrentWeather> weathers) {
        List<ACurrentWeather> aCurrentWeathers=null;
        if(weathers==null){
            return aCurrentWeathers;
        }else{
            aCurrentWeathers=new ArrayList<ACurrentWeather>();
        }
        
        for(CurrentWeather currentWeather:weathers){
           aCurrentWeathers.add(fromCurrentWeather(currentWeather));
        }
        
        return aCurrentWeathers;
    }

    public static ACurrentWeather fromCurrentWeather(CurrentWeather weather) {
        ACurrentWeather aCurrentWeather = null;
        if (weather != null) {
            aCurrentWeather = new ACurrentWeather();
            aCurrentWeather.current_version=weather.currentVersion;
            aCurrentWeather.cityId = weather.cityId;
            // The 1000L operand makes the multiplication long, so a timestamp of 1500000000
            // becomes 1500000000000 without overflowing int.
            aCurrentWeather.dt = weather.timestamp*1000L;
            aCurrentWeather.t = weather.temperature;
            aCurrentWeather.s = weather.summary;
            aCurrentWeather.tf = weather.temperatureFeel;
            aCurrentWeather.ws = weather.windSpeed;
            aCurrentWeather.wn = weather.windDirection;
            aCurrentWeather.rh = weather.humidity;
            aCurrentWeather.p = weather.pressure;
            aCurrentWeather.v = weather.visibility;
        }

        return aCurrentWeather;
    }

    @Override
    public String toString() {
        return "ACurrentWeather{" +
               "current_version=" + current_version +
               ", cityId=" + cityId +
               ", dt='" + dt + '\'' +
               ", t=" + t +
               ", s='" + s + '\'' +
               ", tf=" + tf +
               ", ws=" + ws +
               ", wn='" + wn + '\'' +
               ", rh=" + rh +
               ", p=" + p +
               ", v=" + v +
               '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These eleven writes are the wire format. readFromParcel reads the same values in the
        // same sequence and with the same types, so adding or moving a field means changing both.
        dest.writeString(current_version);
        dest.writeInt(cityId);
        dest.writeLong(dt);
        dest.writeInt(t);
        dest.writeString(s);
        dest.writeInt(tf);
        dest.writeFloat(ws);
        dest.writeString(wn);
        dest.writeInt(rh);
        dest.writeInt(p);
        dest.writeInt(v);
    }

    private void readFromParcel(Parcel source) {
        current_version=source.readString();
        cityId = source.readInt();
        dt = source.readLong();
        t = source.readInt();
        s = source.readString();
        tf = source.readInt();
        ws = source.readFloat();
        wn = source.readString();
        rh = source.readInt();
        p = source.readInt();
        v = source.readInt();
    }

    public static final Creator<ACurrentWeather> CREATOR = new Creator<ACurrentWeather>() {

        // Both Creator methods delegate to the helper methods below; readCurrentWeather goes
        // through the protected Parcel constructor.
        @Override
        public ACurrentWeather createFromParcel(Parcel source) {

            return readCurrentWeather(source);
        }

        @Override
        public ACurrentWeather[] newArray(int size) {

            return newCurrentWeatherArray(size);
        }

        public ACurrentWeather readCurrentWeather(Parcel source) {
            return new ACurrentWeather(source);
        }

        public ACurrentWeather[] newCurrentWeatherArray(int size) {
            return new ACurrentWeather[size];
        }

    };
}
