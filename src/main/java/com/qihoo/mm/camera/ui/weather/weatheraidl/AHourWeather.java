/*
 * Carries one hour of forecast as plain fields for AIDL transfer. fromHourWeather copies an SDK
 * HourWeather field by field, and fromHourWeathers maps a list through it. The Parcel constructor
 * rebuilds an instance through readFromParcel, which must read the thirteen values in the order
 * writeToParcel writes them. Four fields start at -1 as invalid markers until assigned.
 * AWeatherData keeps these in its hourly list and reads the version of the first entry in
 * dumpVersions.
 */
package com.qihoo.mm.camera.ui.weather.weatheraidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.weather.sdk.forecaweather.model.HourWeather;

import java.util.ArrayList;
import java.util.List;

/**
 * 由于AIDL需要使用简单类型，所以将HourWeather转换为简单类型
 * 
 */
public class AHourWeather implements Parcelable {

	/**
	 * AWeatherData.dumpVersions returns the version of the first hourly entry as is, even when it
	 * is null or empty.
	 */
	public String version ;
	public int    cityId;
	public long   dt;         //毫秒
	public int    t;          //温度
	public String s;          //天气描述
	public int    tf;         //体感温度
	public float    pr=PR_INVALID_VALUE;         //降雨量
	public float    ws=WS_INVALID_VALUE;         //风速
    public String wn;         //风向
	public int    rh=RH_INVALID_VALUE;         //湿度
	public int    p;          //气压
	public int    tp=TP_INVALID_VALUE;
	public int    c;
	
	/**
	 * These are the -1 markers held by pr, ws, rh and tp on a fresh object. The SDK copy and the
	 * parcel read both overwrite them.
	 */
	public final static float PR_INVALID_VALUE = -1;
	public final static float WS_INVALID_VALUE = -1;
	public final static int   RH_INVALID_VALUE = -1;

	public final static int   TP_INVALID_VALUE = -1;

    public AHourWeather() {
        
    }

    protected AHourWeather(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * A null input list returns null, not an empty list. An empty list returns an empty list, and
     * each null element becomes a null entry in the result.
     */
    public static List<AHourWeather> fromHourWeathers(List<HourWeather> weathers) {
        List<AHourWeather> aHourWeathers=null;
        if(weathers==null){
            return aHourWeathers;
        }else{
            aHourWeathers=new ArrayList<AHourWeather>();
        }
        
        for(HourWeather weather:weathers){
            aHourWeathers.add(fromHourWeather(weather));
        }
        return aHourWeathers;
    }
    
    /**
     * Returns null for a null HourWeather. Otherwise all thirteen fields are copied, replacing the
     * -1 defaults.
     */
    public static AHourWeather fromHourWeather(HourWeather weather) {
        AHourWeather aHourWeather=null;
        if(weather!=null){
            aHourWeather=new AHourWeather();
            aHourWeather.version=weather.version;
            aHourWeather.cityId=weather.cityId;
            // The 1000L operand forces long arithmetic, so a value such as 1500000000 becomes
            // 1500000000000 without int overflow.
            aHourWeather.dt=weather.timestamp*1000L;
            aHourWeather.t=weather.temperature;
            aHourWeather.s=weather.summary;
            aHourWeather.tf=weather.temperatureFeel;
            aHourWeather.pr=weather.precipitation;
            aHourWeather.ws=weather.windSpeed;
            aHourWeather.wn=weather.windDirection;
            aHourWeather.rh=weather.humidity;
            aHourWeather.p=weather.pressure;
            aHourWeather.tp=weather.tempProfile;
            aHourWeather.c=weather.cloud;
        }
        return aHourWeather;
    }

    @Override
    public String toString() {
        return "AHourWeather{" +
               "version=" + version +
               ", cityId=" + cityId +
               ", dt='" + dt + '\'' +
               ", t=" + t +
               ", s='" + s + '\'' +
               ", tf=" + tf + 
               ", pr=" + pr + 
               ", ws=" + ws + 
               ", wn='" + wn + '\'' + 
               ", rh=" + rh + 
               ", p=" + p + 
               ", tp=" + tp + 
               ", c=" + c +
               '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: version, cityId, dt, t, s, tf, pr, ws, wn, rh, p, tp, c.
        // readFromParcel must follow it exactly.
        dest.writeString(version);
        dest.writeInt(cityId);
        dest.writeLong(dt);
        dest.writeInt(t);
        dest.writeString(s);
        dest.writeInt(tf);
        dest.writeFloat(pr);
        dest.writeFloat(ws);
        dest.writeString(wn);
        dest.writeInt(rh);
        dest.writeInt(p);
        dest.writeInt(tp);
        dest.writeInt(c);
    }

    /**
     * Reached only through the Parcel constructor. Reads must keep the sequence and types of
     * writeToParcel, otherwise later fields pick up the wrong values.
     */
    private void readFromParcel(Parcel source) {
        version=source.readString();
        cityId = source.readInt();
        dt = source.readLong();
        t = source.readInt();
        s = source.readString();
        tf = source.readInt();
        pr = source.readFloat();
        ws = source.readFloat();
        wn = source.readString();
        rh = source.readInt();
        p = source.readInt();
        tp = source.readInt();
        c = source.readInt();
    }

    public static final Creator<AHourWeather> CREATOR = new Creator<AHourWeather>() {

        // Both Creator methods delegate to the helper methods below; readHourWeather goes through
        // the protected Parcel constructor.
        @Override
        public AHourWeather createFromParcel(Parcel source) {

            return readHourWeather(source);
        }

        @Override
        public AHourWeather[] newArray(int size) {

            return newHourWeatherArray(size);
        }

        public AHourWeather readHourWeather(Parcel source) {
            return new AHourWeather(source);
        }

        public AHourWeather[] newHourWeatherArray(int size) {
            return new AHourWeather[size];
        }

    };
}
