/*
 * Holds the wallpaper response: a status string, the list of entries and a validity time, filled
 * by Gson through the SerializedName keys and also passed between components as a Parcelable.
 * LockWallpaperController treats only a status of "1" as success and reads the list of ids and
 * URLs from it.
 */
package com.qihoo.mm.camera.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class WallpaperResult implements Parcelable {
    @SerializedName("status")
    private String status;// 状态
    @SerializedName("list")
    private List<WallpaperBean> list;
    @SerializedName("vaild_time")
    private String vaild_time;// 有效时间

    public WallpaperResult() {
    }

    /**
     * Reads status, list and vaild_time in the same order that writeToParcel writes them, so the
     * two methods must change together.
     */
    protected WallpaperResult(Parcel in) {
        status = in.readString();
        list = in.createTypedArrayList(WallpaperBean.CREATOR);
        vaild_time = in.readString();
    }

    public static final Creator<WallpaperResult> CREATOR = new Creator<WallpaperResult>() {
        @Override
        public WallpaperResult createFromParcel(Parcel in) {
            return new WallpaperResult(in);
        }

        @Override
        public WallpaperResult[] newArray(int size) {
            return new WallpaperResult[size];
        }
    };

    public List<WallpaperBean> getList() {
        return list;
    }

    public String getStatus() {
        return status;
    }

    public String getVaild_time() {
        return vaild_time;
    }

    public void setList(List<WallpaperBean> list) {
        this.list = list;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVaild_time(String vaild_time) {
        this.vaild_time = vaild_time;
    }

    @Override
    public String toString() {
        return "WallpaperResult{" +
                "status='" + status + '\'' +
                ", list=" + list +
                ", vaild_time='" + vaild_time + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeTypedList(list);
        dest.writeString(vaild_time);
    }
}
