/*
 * Carries five string values and round-trips them through an Android Parcel: writeToParcel writes
 * OS, OD, BINO, opt_unit and ishiara in that order, and the protected constructor, called by
 * CREATOR, reads them back in the same order. The accessors store and return values without
 * checks, so any of them may be null.
 */
package com.pelnotro.eyeScope.bean.mw;

import android.os.Parcel;
import android.os.Parcelable;

public class MwContent implements Parcelable {
    private String OS;
    private String OD;
    private String BINO;
    private String opt_unit;
    private String ishiara;

    /**
     * Each readString takes the next value in sequence, so this order must match writeToParcel;
     * moving one line shifts values between fields, for example OS would receive what was written
     * for OD.
     */
    protected MwContent(Parcel in) {
        OS = in.readString();
        OD = in.readString();
        BINO = in.readString();
        opt_unit = in.readString();
        ishiara = in.readString();
    }

    public static final Creator<MwContent> CREATOR = new Creator<MwContent>() {
        @Override
        public MwContent createFromParcel(Parcel in) {
            return new MwContent(in);
        }

        @Override
        public MwContent[] newArray(int size) {
            return new MwContent[size];
        }
    };

    public String getBINO() {
        return BINO;
    }

    public String getIshiara() {
        return ishiara;
    }

    public String getOD() {
        return OD;
    }

    public String getOS() {
        return OS;
    }

    public String getOpt_unit() {
        return opt_unit;
    }

    public void setBINO(String BINO) {
        this.BINO = BINO;
    }

    public void setIshiara(String ishiara) {
        this.ishiara = ishiara;
    }

    public void setOD(String OD) {
        this.OD = OD;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public void setOpt_unit(String opt_unit) {
        this.opt_unit = opt_unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(OS);
        dest.writeString(OD);
        dest.writeString(BINO);
        dest.writeString(opt_unit);
        dest.writeString(ishiara);
    }
}
