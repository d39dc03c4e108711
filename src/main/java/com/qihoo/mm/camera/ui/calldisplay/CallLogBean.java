/*
 * Plain holder for one call-log entry. It is Parcelable so CallReminderUtil can pass it in an
 * Intent extra to CallReminderActivity. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.qihoo.mm.camera.ui.calldisplay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CallLogBean implements Parcelable {

    //missing call , call out and pick up call
    public String callName;
    public String callNum;
    public long callDuration;
    /**
     * The same instant as date, held as a Date for formatting; it may be null.
     */
    public Date callData;
    public int callType;
    /**
     * Raw call-log timestamp in milliseconds; CallDisplayHelper compares it to spot repeat
     * notifications.
     */
    public long date;


    public static final Parcelable.Creator<CallLogBean> CREATOR = new Parcelable.Creator<CallLogBean>() {
        @Override
        public CallLogBean createFromParcel(Parcel in) {
            return new CallLogBean(in);
        }

        @Override
        public CallLogBean[] newArray(int size) {
            return new CallLogBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.callName);
        dest.writeString(this.callNum);
        dest.writeLong(this.callDuration);
        // A null callData is written as -1 and the constructor turns -1 back into null, so a real
        // timestamp of -1 would also come back as null.
        dest.writeLong(this.callData != null ? this.callData.getTime() : -1);
        dest.writeInt(this.callType);
        dest.writeLong(this.date);
    }

    public CallLogBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * corrupts every field after the change.
     */
    protected CallLogBean(Parcel in) {
        this.callName = in.readString();
        this.callNum = in.readString();
        this.callDuration = in.readLong();
        long tmpCallData = in.readLong();
        this.callData = tmpCallData == -1 ? null : new Date(tmpCallData);
        this.callType = in.readInt();
        this.date = in.readLong();
    }

    @Override
    public String toString() {
        return "CallLogBean{" +
                "callName='" + callName + '\'' +
                ", callNum='" + callNum + '\'' +
                ", callDuration=" + callDuration +
                ", callData=" + callData +
                ", callType=" + callType +
                ", date=" + date +
                '}';
    }
}
