/*
 * Holds a patient's name, age and sex code. It is a Parcelable whose fields are written and read
 * in the same order: name, age, then the int code.
 */
package com.pelnotro.telecontroller.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视力表测试的患者
 */
public class VisualChartPatient implements Parcelable {
    //姓名
    private String n;
    //年龄
    private String a;
    //性别 1:女
    private int s;

    public VisualChartPatient() {
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.n);
        dest.writeString(this.a);
        dest.writeInt(this.s);
    }

    /**
     * Must read in exactly the order writeToParcel wrote; swapping the two strings would exchange
     * name and age without any error.
     */
    protected VisualChartPatient(Parcel in) {
        this.n = in.readString();
        this.a = in.readString();
        this.s = in.readInt();
    }

    public static final Creator<VisualChartPatient> CREATOR = new Creator<VisualChartPatient>() {
        @Override
        public VisualChartPatient createFromParcel(Parcel source) {
            return new VisualChartPatient(source);
        }

        @Override
        public VisualChartPatient[] newArray(int size) {
            return new VisualChartPatient[size];
        }
    };
}
