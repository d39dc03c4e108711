/*
 * Carries one optimization card's data through a Parcel: its type, result text and cleanable
 * count. writeToParcel and the Parcel constructor must handle the fields in the same order: type,
 * then result, then count.
 */
package com.qihoo.mm.camera.optimization;

import android.os.Parcel;
import android.os.Parcelable;

public class OptimizationBean implements Parcelable {
    public OptimizationType type;
    public String result;
    public int cleanableCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1, and any other type as its ordinal, so reordering
        // OptimizationType changes what already written parcels decode to.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.result);
        dest.writeInt(this.cleanableCount);
    }

    public OptimizationBean() {
    }

    protected OptimizationBean(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : OptimizationType.values()[tmpType];
        this.result = in.readString();
        this.cleanableCount = in.readInt();
    }

    public static final Parcelable.Creator<OptimizationBean> CREATOR = new Parcelable.Creator<OptimizationBean>() {
        @Override
        public OptimizationBean createFromParcel(Parcel source) {
            return new OptimizationBean(source);
        }

        @Override
        public OptimizationBean[] newArray(int size) {
            return new OptimizationBean[size];
        }
    };
}
