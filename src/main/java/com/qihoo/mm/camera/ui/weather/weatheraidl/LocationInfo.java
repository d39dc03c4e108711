/*
 * Carries a position (latitude and longitude), an optional name and a Wi-Fi BSSID across AIDL as a
 * Parcelable. obtain builds one from an Android Location plus the BSSID read through NetUtils.
 * writeToParcel and readFromParcel move the four fields in the same order.
 */
package com.qihoo.mm.camera.ui.weather.weatheraidl;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo360.mobilesafe.util.NetUtils;

/**
 * Description:定位信息实体类
 */

public class LocationInfo implements Parcelable{

    /**
     * 定位名称
     */
    public String             name;

    /**
     * 经纬度
     */
    public double             latitude;
    public double             longitude;

    public String             bssId;

    /**
     * Returns null for a null location. name is left null here; only the coordinates and the BSSID
     * from NetUtils.getWifiBssId are filled.
     */
    public static LocationInfo obtain(Context context, Location location) {
        LocationInfo info = null;
        if (location != null) {
            info = new LocationInfo();
            info.latitude = location.getLatitude();
            info.longitude = location.getLongitude();
            info.bssId = NetUtils.getWifiBssId(context);
        }

        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is name, latitude, longitude, bssId, and readFromParcel reads in the same
        // order; changing one requires changing the other.
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(bssId);
    }

    public LocationInfo() {

    }

    protected LocationInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    private void readFromParcel(Parcel source) {
        name = source.readString();
        latitude = source.readDouble();
        longitude = source.readDouble();
        bssId = source.readString();
    }

    /**
     * Both Creator methods delegate to the helper methods below; readLocationInfo builds the
     * instance through the protected Parcel constructor.
     */
    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {

        @Override
        public LocationInfo createFromParcel(Parcel source) {

            return readLocationInfo(source);
        }

        @Override
        public LocationInfo[] newArray(int size) {

            return newLocationInfoArray(size);
        }

        public LocationInfo readLocationInfo(Parcel source) {
            return new LocationInfo(source);
        }

        public LocationInfo[] newLocationInfoArray(int size) {
            return new LocationInfo[size];
        }

    };
}
