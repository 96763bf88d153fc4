/*
 * Holds one result string per eye and travels as a Parcelable; the right eye's result is written
 * first, then the left, and read back in that same order.
 */
package com.pelnotro.telecontroller.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视力表测试结果
 */
public class VisulChartExamine implements Parcelable {
    //右眼结果
    private String r;
    //左眼结果
    private String l;

    public VisulChartExamine() {
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.r);
        dest.writeString(this.l);
    }

    protected VisulChartExamine(Parcel in) {
        // The order is the one writeToParcel uses: right, then left. A null string comes back as
        // null.
        this.r = in.readString();
        this.l = in.readString();
    }

    /**
     * Called through VisualChart, which reads this type with readParcelable.
     */
    public static final Creator<VisulChartExamine> CREATOR = new Creator<VisulChartExamine>() {
        @Override
        public VisulChartExamine createFromParcel(Parcel source) {
            return new VisulChartExamine(source);
        }

        @Override
        public VisulChartExamine[] newArray(int size) {
            return new VisulChartExamine[size];
        }
    };
}
