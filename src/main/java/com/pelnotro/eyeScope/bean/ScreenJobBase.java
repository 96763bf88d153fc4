/*
 * A selectable screening post with an id, a name and a checked flag, parcelled in that order.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 筛查岗位
 */
public class ScreenJobBase implements Parcelable {

    private String id;
    private String name;
    /**
     * Selection flag; it travels through the parcel as a single byte because the write here has no
     * boolean form.
     */
    private boolean isCheck;

    public static final Creator<ScreenJobBase> CREATOR = new Creator<ScreenJobBase>() {
        @Override
        public ScreenJobBase createFromParcel(Parcel source) {
            return new ScreenJobBase(source);
        }

        @Override
        public ScreenJobBase[] newArray(int size) {
            return new ScreenJobBase[size];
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

    public ScreenJobBase(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // true is written as 1 and false as 0. The constructor treats any non-zero byte as true,
        // so 1 becomes true again and 0 becomes false.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
    }

    /**
     * Protected, so code outside this package and its subclasses builds instances through the
     * public no-argument constructor or CREATOR.
     */
    protected ScreenJobBase(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.isCheck = in.readByte() != 0;
    }

}
