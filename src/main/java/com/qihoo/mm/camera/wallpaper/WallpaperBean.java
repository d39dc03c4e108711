package com.qihoo.mm.camera.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One lock-screen wallpaper of the server's list: its id and image address.
 */
@Keep
public class WallpaperBean implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("url")
    private String url;

    public WallpaperBean() {
    }

    protected WallpaperBean(Parcel in) {
        id = in.readString();
        url = in.readString();
    }

    public static final Creator<WallpaperBean> CREATOR = new Creator<WallpaperBean>() {
        @Override
        public WallpaperBean createFromParcel(Parcel in) {
            return new WallpaperBean(in);
        }

        @Override
        public WallpaperBean[] newArray(int size) {
            return new WallpaperBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
    }
}
