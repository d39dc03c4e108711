/*
 * Carries one day of forecast as plain fields for AIDL transfer. fromDayWeather copies an SDK
 * DayWeather field by field, and fromDayWeathers maps a list through it. The Parcel constructor
 * rebuilds an instance through readFromParcel, which mirrors writeToParcel value for value. Seven
 * numeric fields start at -1 as invalid markers until something assigns them; cloud amount has no
 * marker and starts at 0. AWeatherData keeps these in its daily list and reads the version of the
 * first entry in dumpVersions.
 */
package com.qihoo.mm.camera.ui.weather.weatheraidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.weather.sdk.forecaweather.model.DayWeather;

import java.util.ArrayList;
import java.util.List;

/**
 * 由于AIDL需要使用简单类型，所以将DayWeather转换为简单类型
 * 
 */
public class ADayWeather implements Parcelable {

    /**
     * AWeatherData.dumpVersions returns the version of the first daily entry as is, without
     * replacing a null or empty value.
     */
    public String version ;
    public int    cityId;
    public long   dt;
    public int    tn;         //最低气温
    public int    tx;         //最高气温
    public String s;          //天气描述
    public float    pr=PR_INVALID_VALUE;         //降雨量
    public float    wsx=WSX_INVALID_VALUE;   //最大风速
    public String wn;         //风向
    public int    pp=PP_INVALID_VALUE;         //降水概率
    public int    tp=TP_INVALID_VALUE;
    public String rise;       //日出时间
    public String set;        //日落时间
    public int    dl=DL_INVALID_VALUE;         //白昼时长
    public int    ca;         //云量
    public int    mp=MP_INVALID_VALUE;         //月相
    public String mrise;      //月出时间
    public String mset;       //月落时间
    public int    uv=UV_INVALID_VALUE;         //紫外线指数

    /**
     * These are the -1 markers held by pr, wsx, pp, tp, dl, mp and uv on a fresh object. ca has no
     * marker and starts at 0. Both the SDK copy and the parcel read overwrite all of them.
     */
    public final static float WSX_INVALID_VALUE = -1;
    public final static float PR_INVALID_VALUE = -1;
    public final static int   PP_INVALID_VALUE = -1;
    public final static int   TP_INVALID_VALUE = -1;
    public final static int   DL_INVALID_VALUE = -1;
    public final static int   MP_INVALID_VALUE = -1;
    public final static int   UV_INVALID_VALUE = -1;

    public ADayWeather() {
        
    }

    protected ADayWeather(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * A null input list returns null, not an empty list. An empty list returns an empty list, and
     * each null element becomes a null entry, because fromDayWeather returns null for it.
     */
    public static List<ADayWeather> fromDayWeathers(List<DayWeather> dayWeathers) {
        List<ADayWeather> aDayWeathers=null;
        if(dayWeathers==null){
            return aDayWeathers;
        }else{
            aDayWeathers=new ArrayList<ADayWeather>();
        }
        
        for(DayWeather dayWeather:dayWeathers){
            aDayWeathers.add(fromDayWeather(dayWeather));
        }
        
        return aDayWeathers;
    }

    /**
     * Returns null for a null DayWeather. Otherwise every field is overwritten from the SDK
     * object, so the -1 defaults survive only if the SDK itself supplies -1.
     */
    public static ADayWeather fromDayWeather(DayWeather weather) {
        ADayWeather aDayWeather = null;
        if (weather != null) {
            aDayWeather = new ADayWeather();
            aDayWeather.version = weather.version;
            aDayWeather.cityId = weather.cityId;
            // The 1000L operand keeps the multiplication in long arithmetic, so a value of
            // 1500000000 becomes 1500000000000 instead of wrapping around as an int would.
            aDayWeather.dt = weather.timestamp*1000L;
            aDayWeather.tn = weather.minTemperature;
            aDayWeather.tx = weather.maxTemperature;
            aDayWeather.s = weather.summary;
            aDayWeather.pr = weather.precipitation;
            aDayWeather.wsx = weather.maxWindSpeed;
            aDayWeather.wn = weather.windDirection;
            aDayWeather.pp = weather.precipitationProbability;
            aDayWeather.tp = weather.tempProfile;
            aDayWeather.rise = weather.sunrise;
            aDayWeather.set = weather.sunset;
            aDayWeather.dl = weather.dayLength;
            aDayWeather.ca = weather.cloudAmount;
            aDayWeather.mp = weather.moonPhase;
            aDayWeather.mrise = weather.moonrise;
            aDayWeather.mset = weather.moonset;
            aDayWeather.uv = weather.uvIndex;
        }

        return aDayWeather;
    }

    @Override
    public String toString() {
        return "ADayWeather{" +
               "version=" + version +
               ", cityId=" + cityId +
               ", dt='" + dt + '\'' +
               ", tn=" + tn +
               ", tx=" + tx +
               ", s='" + s + '\'' +
               ", pr=" + pr +
               ", wsx=" + wsx +
               ", wn='" + wn + '\'' +
               ", pp=" + pp +
               ", tp=" + tp +
               ", rise='" + rise + '\'' +
               ", set='" + set + '\'' +
               ", dl=" + dl +
               ", ca=" + ca +
               ", mp=" + mp +
               ", mrise='" + mrise + '\'' +
               ", mset='" + mset + '\'' +
               ", uv=" + uv +
               '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the wire format of nineteen values. readFromParcel must read them in exactly
        // this order and with the same types (string, int, long or float), so a change here must
        // be made there too.
        dest.writeString(version);
        dest.writeInt(cityId);
        dest.writeLong(dt);
        dest.writeInt(tn);
        dest.writeInt(tx);
        dest.writeString(s);
        dest.writeFloat(pr);
        dest.writeFloat(wsx);
        dest.writeString(wn);
        dest.writeInt(pp);
        dest.writeInt(tp);
        dest.writeString(rise);
        dest.writeString(set);
        dest.writeInt(dl);
        dest.writeInt(ca);
        dest.writeInt(mp);
        dest.writeString(mrise);
        dest.writeString(mset);
        dest.writeInt(uv);
    }

    /**
     * Called only from the Parcel constructor. Each read takes the next value written by
     * writeToParcel, so a read that is reordered or given another type corrupts that field and can
     * misalign every field read after it.
     */
    private void readFromParcel(Parcel source) {
        version=source.readString();
        cityId = source.readInt();
        dt = source.readLong();
        tn = source.readInt();
        tx = source.readInt();
        s = source.readString();
        pr = source.readFloat();
        wsx = source.readFloat();
        wn = source.readString();
        pp = source.readInt();
        tp = source.readInt();
        rise = source.readString();
        set = source.readString();
        dl = source.readInt();
        ca = source.readInt();
        mp = source.readInt();
        mrise = source.readString();
        mset = source.readString();
        uv = source.readInt();
    }

    public static final Creator<ADayWeather> CREATOR = new Creator<ADayWeather>() {

        // Both Creator methods delegate to the helper methods below; readDayWeather builds the
        // instance through the protected Parcel constructor.
        @Override
        public ADayWeather createFromParcel(Parcel source) {

            return readDayWeather(source);
        }

        @Override
        public ADayWeather[] newArray(int size) {

            return newDayWeatherArray(size);
        }

        public ADayWeather readDayWeather(Parcel source) {
            return new ADayWeather(source);
        }

        public ADayWeather[] newDayWeatherArray(int size) {
            return new ADayWeather[size];
        }

    };
}
