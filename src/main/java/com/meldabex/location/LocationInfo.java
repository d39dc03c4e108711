/*
 * Mutable holder for one coordinate, its source type and the hash code of the location instance
 * that produced it; the three-argument constructor leaves identityHashCode at -1.
 */
package com.meldabex.location;

public class LocationInfo {

    /**
     * 纬度
     */
    public double latitude = -1;
    /**
     * 经度
     */
    public double longitude = -1;

    /**
     * 坐标类型
     */
    @LocationConfig.LocationType
    public int locationType = -1;

    /**
     * 产生该坐标的定位实例的 hashCode，用于区分坐标来源
     */
    public int identityHashCode = -1;

    public LocationInfo(double latitude, double longitude, int locationType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationType = locationType;
    }

    /**
     * BaseListenerLocation passes its own hashCode() here, so LocationDelayedSet can match a
     * result to its delayed assist entry.
     */
    public LocationInfo(double latitude, double longitude, int locationType, int identityHashCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationType = locationType;

        this.identityHashCode = identityHashCode;
    }

    @Override
    public String toString() {
        // Any type other than IP or GPS, including the unset -1, prints as GOOGLE_PLAY.
        return "LocationInfo{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", locationType=" + (locationType == LocationConfig.LocationType.IP ? "IP" :

                (locationType == LocationConfig.LocationType.GPS ? "GPS" : "GOOGLE_PLAY"))+
                '}';
    }
}
