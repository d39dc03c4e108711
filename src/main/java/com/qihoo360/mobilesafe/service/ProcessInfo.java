package com.qihoo360.mobilesafe.service;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A running app as the booster sees it: its package and process, the pids and services it runs, how
 * important the system finds it, its memory use (KB) and the booster's flag for it (0 = none).
 */
public class ProcessInfo implements Parcelable {
    public String packageName;
    public String processName;
    public int[] pids;
    public String[] services;
    public int importance;
    public long useMemory;
    public int flag;
    public boolean isSystem;

    public ProcessInfo() {
    }

    /** A user app without a flag that is not in the foreground or visible. */
    public boolean isRecommentToKill() {
        return !isSystem && flag == 0 && importance > RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    protected ProcessInfo(Parcel in) {
        packageName = in.readString();
        processName = in.readString();
        pids = in.createIntArray();
        services = in.createStringArray();
        importance = in.readInt();
        useMemory = in.readLong();
        flag = in.readInt();
        isSystem = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(processName);
        dest.writeIntArray(pids);
        dest.writeStringArray(services);
        dest.writeInt(importance);
        dest.writeLong(useMemory);
        dest.writeInt(flag);
        dest.writeInt(isSystem ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProcessInfo> CREATOR = new Creator<ProcessInfo>() {
        @Override
        public ProcessInfo createFromParcel(Parcel in) {
            return new ProcessInfo(in);
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };
}
