/*
 * A selectable screening method with an id, a name and a checked flag, parcelled in that order.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 筛查方式
 */
public class ScreenSort implements Parcelable {

    private String id;
    private String name;
    /**
     * Tracks whether this option is selected; it is parcelled as one byte, not as a boolean.
     */
    private boolean isCheck;

    public static final Creator<ScreenSort> CREATOR = new Creator<ScreenSort>() {
        @Override
        public ScreenSort createFromParcel(Parcel source) {
            return new ScreenSort(source);
        }

        @Override
        public ScreenSort[] newArray(int size) {
            return new ScreenSort[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ScreenSort(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // Encodes true as 1 and false as 0; reading back compares the byte with 0, so a written 1
        // restores true.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read id, name and the flag byte in the order writeToParcel wrote them.
     */
    protected ScreenSort(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.isCheck = in.readByte() != 0;
    }

}
