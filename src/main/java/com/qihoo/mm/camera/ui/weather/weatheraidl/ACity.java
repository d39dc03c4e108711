/*
 * Holds one city in plain fields so it can cross an AIDL boundary as a Parcelable, and can be
 * built from an SDK CityInfo, from a JSON string or from a Parcel. fromeCity copies the CityInfo
 * fields and can mark the city LOCATING, and fromCities maps a whole list through it.
 * writeToParcel and CREATOR move the same seven fields in the same order. toJsonObjectStr and the
 * String constructor move only six of them and leave type out, so a city rebuilt from JSON is
 * always DEFAULT. Equality and hashing use only id and type.
 */
package com.qihoo.mm.camera.ui.weather.weatheraidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.weather.sdk.forecaweather.model.CityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由于AIDL需要使用简单类型，所以将CityInfo转换为简单类型
 */
public class ACity implements Parcelable {

    /**
     * LOCATING is set only by fromeCity when isLocationCity is true; every other way of building
     * an ACity leaves the DEFAULT that the type field starts with.
     */
    public enum ACityType {
        LOCATING, DEFAULT
    }

    public String id;
    public ACityType type = ACityType.DEFAULT;
    public String area;
    public String province;
    public String name;
    public float timeZoneOffset;
    public String timeZoneName;


    public ACity() {

    }

    public ACity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public ACity(String id, String name, String area) {
        this.id = id;
        this.name = name;
        this.area = area;
    }

    public ACity(String id, String area, String province, String name, float timeZoneOffset, String timeZoneName) {
        this.id = id;
        this.area = area;
        this.province = province;
        this.name = name;
        this.timeZoneOffset = timeZoneOffset;
        this.timeZoneName = timeZoneName;
    }

    /**
     * Parses the text written by toJsonObjectStr. An empty string, or text that is not a JSON
     * object, returns early and leaves every field at its default: null strings, offset 0 and type
     * DEFAULT. A key missing from valid JSON comes back from optString as an empty string, not
     * null.
     */
    public ACity(String jsonObject) {
        if (TextUtils.isEmpty(jsonObject)) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonObject);
        } catch (JSONException e) {

        }
        if (json == null) {
            return;
        }
        id = json.optString("id");
        area = json.optString("area");
        province = json.optString("province");
        name = json.optString("name");
        // The offset is read as text and then parsed, so "5.5" gives 5.5f, while a missing key
        // ("") or a non-numeric value falls to 0 through the caught NumberFormatException.
        String offsetString = json.optString("timeZoneOffset");
        float offset = 0;
        try {
            offset = Float.parseFloat(offsetString);
        } catch (NumberFormatException e) {
        }
        this.timeZoneOffset = offset;
        timeZoneName = json.optString("timeZoneName");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // The enum goes through writeSerializable. createFromParcel reads these seven values back
        // in exactly this order, so any field added or moved here must be mirrored there.
        dest.writeSerializable(type);
        dest.writeString(area);
        dest.writeString(province);
        dest.writeString(name);
        dest.writeFloat(timeZoneOffset);
        dest.writeString(timeZoneName);
    }

    public static ACity fromeCity(CityInfo city) {
        return fromeCity(city, false);
    }

    /**
     * Returns null for a null CityInfo. isLocationCity only switches type to LOCATING; every other
     * field comes straight from the SDK object.
     */
    public static ACity fromeCity(CityInfo city, boolean isLocationCity) {
        ACity aCity = null;
        if (city != null) {
            aCity = new ACity(city.cityId, city.areaName, city.provinceName, city.cityName, city.timeZoneOffset, city.timeZoneName);
            if (isLocationCity) {
                aCity.type = ACityType.LOCATING;
            }
        }

        return aCity;
    }


    /**
     * Never returns null: a null or empty input gives an empty list. A null element in the input
     * becomes a null entry at the same position, because fromeCity returns null for it.
     */
    public static List<ACity> fromCities(List<CityInfo> citys) {
        List<ACity> aCities = new ArrayList<ACity>();
        if (citys == null || citys.isEmpty()) {
            return aCities;
        }

        for (CityInfo city : citys) {
            ACity aCity = fromeCity(city);
            aCities.add(aCity);
        }

        return aCities;
    }

    public static final Creator<ACity> CREATOR = new Creator<ACity>() {

        @Override
        public ACity createFromParcel(Parcel source) {
            ACity city = new ACity();
            city.id = source.readString();
            city.type = (ACityType) source.readSerializable();
            city.area = source.readString();
            city.province = source.readString();
            city.name = source.readString();
            city.timeZoneOffset = source.readFloat();
            city.timeZoneName = source.readString();

            return city;
        }

        @Override
        public ACity[] newArray(int size) {
            return new ACity[size];
        }

    };

    @Override
    public String toString() {
        return "ACity{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", area='" + area + '\'' +
                ", province='" + province + '\'' +
                ", name='" + name + '\'' +
                ", timeZoneOffset='" + timeZoneOffset + '\'' +
                ", timeZoneName='" + timeZoneName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ACity) {
            ACity other = (ACity) o;
            // Equal when the ids match and the types match; TextUtils.equals treats two null ids
            // as equal. The same id as LOCATING and as DEFAULT therefore counts as two different
            // cities, and names and time zone are ignored.
            return TextUtils.equals(id, other.id) && type == other.type;
        }

        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Type enters the hash only when id is non-null: a null id always hashes to 31, otherwise
        // the result is 31 + id.hashCode() + 31 * type.hashCode().
        result = prime * result + (id == null ? 0 : id.hashCode() + prime * type.hashCode());
        return result;
    }

    /**
     * Writes every field except type as a string. The offset goes through string concatenation
     * (5.5f becomes "5.5"), which is the text the String constructor parses back.
     */
    public String toJsonObjectStr() {
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("id", id);
        mapData.put("area", area);
        mapData.put("province", province);
        mapData.put("name", name);
        mapData.put("timeZoneOffset", timeZoneOffset + "");
        mapData.put("timeZoneName", timeZoneName);
        return new JSONObject(mapData).toString();
    }
}
