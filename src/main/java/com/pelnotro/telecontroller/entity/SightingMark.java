/*
 * A pair of string marks with a checked flag that travels as a Parcel. writeToParcel writes
 * sightingMark5, then sightingMark1, then checked as one byte. The Parcel constructor reads them
 * back in that same order. Reordering one side without the other swaps the two marks, or misreads
 * the flag.
 */
package com.pelnotro.telecontroller.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SightingMark implements Parcelable {

    private String sightingMark5;
    private String sightingMark1;

    /**
     * The no-argument constructor leaves both marks null. Its false assignment only restates the
     * field default.
     */
    public SightingMark() {
        this.checked=false;
    }

    private boolean checked;

    public String getSightingMark1() {
        return sightingMark1;
    }

    public String getSightingMark5() {
        return sightingMark5;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSightingMark1(String sightingMark1) {
        this.sightingMark1 = sightingMark1;
    }

    public void setSightingMark5(String sightingMark5) {
        this.sightingMark5 = sightingMark5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sightingMark5);
        dest.writeString(this.sightingMark1);
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    protected SightingMark(Parcel in) {
        this.sightingMark5 = in.readString();
        this.sightingMark1 = in.readString();
        // Any nonzero byte reads back as true.
        this.checked = in.readByte() != 0;
    }

    public static final Creator<SightingMark> CREATOR = new Creator<SightingMark>() {
        @Override
        public SightingMark createFromParcel(Parcel source) {
            return new SightingMark(source);
        }

        @Override
        public SightingMark[] newArray(int size) {
            return new SightingMark[size];
        }
    };
}
