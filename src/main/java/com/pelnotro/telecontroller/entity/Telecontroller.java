/*
 * A Parcelable remote-control event made of the time the action happened and its command code. The
 * time is written first as a long and the code second as a string. The Parcel constructor reads
 * them in that same order. The default constructor leaves time at 0 and code null.
 */
package com.pelnotro.telecontroller.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 遥控器
 */
public class Telecontroller implements Parcelable {
    //遥控器动作产生的时间
    private long time;
    //遥控器动作的指令
    private String code;

    public Telecontroller() {
    }

    public String getCode() {
        return code;
    }

    public long getTime() {
        return time;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a plain long. Any unit or epoch is up to the caller that sets it.
        dest.writeLong(this.time);
        dest.writeString(this.code);
    }

    protected Telecontroller(Parcel in) {
        this.time = in.readLong();
        // A null code written with writeString comes back as null from readString, so a missing
        // command survives the round trip.
        this.code = in.readString();
    }

    public static final Creator<Telecontroller> CREATOR = new Creator<Telecontroller>() {
        @Override
        public Telecontroller createFromParcel(Parcel source) {
            return new Telecontroller(source);
        }

        @Override
        public Telecontroller[] newArray(int size) {
            return new Telecontroller[size];
        }
    };
}
