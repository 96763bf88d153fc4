/*
 * Holds the chart state the remote control receives: a status code, which eye is under test, the
 * current optotype, the results and the patient. It moves between components as a Parcelable, and
 * writeToParcel and the Parcel constructor must keep the same field order, because a Parcel is
 * read back by position.
 */
package com.pelnotro.telecontroller.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视力表状态（遥控器收到的数据）
 */
public class VisualChart implements Parcelable {
    //状态 1:未开始 2:开始测试 3:测试中 4:测试完成
    private int s;
    //测试的眼别 1:右眼 2:左眼
    private int eet;
    //当前视标
    private String cec;
    //测试结果
    private VisulChartExamine er;
    //患者信息
    private VisualChartPatient p;

    public VisualChart() {
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public int getEet() {
        return eet;
    }

    public void setEet(int eet) {
        this.eet = eet;
    }

    public String getCec() {
        return cec;
    }

    public void setCec(String cec) {
        this.cec = cec;
    }

    public VisulChartExamine getEr() {
        return er;
    }

    public void setEr(VisulChartExamine er) {
        this.er = er;
    }

    public VisualChartPatient getP() {
        return p;
    }

    public void setP(VisualChartPatient p) {
        this.p = p;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.s);
        dest.writeInt(this.eet);
        dest.writeString(this.cec);
        // The nested objects are written with writeParcelable, so either one can be null and comes
        // back as null.
        dest.writeParcelable(this.er, flags);
        dest.writeParcelable(this.p, flags);
    }

    protected VisualChart(Parcel in) {
        this.s = in.readInt();
        this.eet = in.readInt();
        this.cec = in.readString();
        // Each nested object is read with its own class's loader, in the order it was written:
        // results first, then the patient.
        this.er = in.readParcelable(VisulChartExamine.class.getClassLoader());
        this.p = in.readParcelable(VisualChartPatient.class.getClassLoader());
    }

    /**
     * Android looks this field up by name to rebuild instances; it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<VisualChart> CREATOR = new Creator<VisualChart>() {
        @Override
        public VisualChart createFromParcel(Parcel source) {
            return new VisualChart(source);
        }

        @Override
        public VisualChart[] newArray(int size) {
            return new VisualChart[size];
        }
    };
}
