/*
 * Holds one screening record's values, two ints and six strings, and moves them through a Parcel.
 * Instances are built with the no-argument constructor and filled through setters, or restored by
 * the Parcel constructor. writeToParcel and that constructor must agree on the order id, dmType,
 * dxDate, ghb, sp, screenInterval, screenDate, recordIId.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenInterval implements Parcelable {

    private int id;
    /**
     * An int, so an unset value reads as 0 rather than null, unlike the string fields.
     */
    private int dmType;
    private String dxDate;
    private String ghb;
    private String sp;
    private String screenInterval;
    private String  screenDate;

    public static final Creator<ScreenInterval> CREATOR = new Creator<ScreenInterval>() {
        @Override
        public ScreenInterval createFromParcel(Parcel source) {
            return new ScreenInterval(source);
        }

        @Override
        public ScreenInterval[] newArray(int size) {
            return new ScreenInterval[size];
        }
    };

    public int getDmType() {
        return dmType;
    }

    public String getDxDate() {
        return dxDate;
    }

    public String getGhb() {
        return ghb;
    }

    public int getId() {
        return id;
    }

    public String getRecordIId() {
        return recordIId;
    }

    public String getScreenDate() {
        return screenDate;
    }

    public String getScreenInterval() {
        return screenInterval;
    }

    public String getSp() {
        return sp;
    }

    public void setDmType(int dmType) {
        this.dmType = dmType;
    }

    public void setDxDate(String dxDate) {
        this.dxDate = dxDate;
    }

    public void setGhb(String ghb) {
        this.ghb = ghb;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRecordIId(String recordIId) {
        this.recordIId = recordIId;
    }

    public void setScreenDate(String screenDate) {
        this.screenDate = screenDate;
    }

    public void setScreenInterval(String screenInterval) {
        this.screenInterval = screenInterval;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    /**
     * Declared after the accessors but parcelled last, after screenDate; getRecordIId and
     * setRecordIId above use this same spelling.
     */
    private String recordIId;


    public ScreenInterval(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ints go first with writeInt and come back with readInt. Reading a position with a
        // different type than was written would misalign every later field.
        dest.writeInt(this.id);
        dest.writeInt(this.dmType);
        dest.writeString(this.dxDate);
        dest.writeString(this.ghb);
        dest.writeString(this.sp);
        dest.writeString(this.screenInterval);
        dest.writeString(this.screenDate);
        dest.writeString(this.recordIId);
    }

    /**
     * Reads the eight values in exactly the order writeToParcel wrote them.
     */
    public ScreenInterval(Parcel in) {
        this.id = in.readInt();
        this.dmType = in.readInt();
        this.dxDate = in.readString();
        this.ghb = in.readString();
        this.sp = in.readString();
        this.screenInterval = in.readString();
        this.screenDate = in.readString();
        this.recordIId = in.readString();
    }

}
