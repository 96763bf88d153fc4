/*
 * Holds one record of six strings plus an MwContent. A public no-argument constructor builds an
 * empty record to fill through setters, while the protected Parcel constructor, used by CREATOR,
 * rebuilds one. writeToParcel and the Parcel constructor handle patientid, checktype, diagnosed,
 * recorddate, doctor and _id in that order and the content last, so the two methods must change
 * together.
 */
package com.pelnotro.eyeScope.bean.mw;

import android.os.Parcel;
import android.os.Parcelable;

public class MwRecord implements Parcelable {
    private String patientid;
    private String checktype;
    private String diagnosed;
    private String recorddate;
    private String doctor;
    private String _id;
    private MwContent content;

    protected MwRecord(Parcel in) {
        patientid = in.readString();
        checktype = in.readString();
        diagnosed = in.readString();
        recorddate = in.readString();
        doctor = in.readString();
        _id = in.readString();
        // Reading content last matches its position in writeToParcel. The MwContent class loader
        // resolves the class name stored by writeParcelable, and a null content comes back as
        // null.
        content = in.readParcelable(MwContent.class.getClassLoader());
    }

    public static final Creator<MwRecord> CREATOR = new Creator<MwRecord>() {
        @Override
        public MwRecord createFromParcel(Parcel in) {
            return new MwRecord(in);
        }

        @Override
        public MwRecord[] newArray(int size) {
            return new MwRecord[size];
        }
    };

    public String getChecktype() {
        return checktype;
    }

    public MwContent getContent() {
        return content;
    }

    public String getDiagnosed() {
        return diagnosed;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getPatientid() {
        return patientid;
    }

    public String getRecorddate() {
        return recorddate;
    }

    public String get_id() {
        return _id;
    }

    public void setChecktype(String checktype) {
        this.checktype = checktype;
    }

    public void setContent(MwContent content) {
        this.content = content;
    }

    public void setDiagnosed(String diagnosed) {
        this.diagnosed = diagnosed;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public void setRecorddate(String recorddate) {
        this.recorddate = recorddate;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Leaves every field null, including content, so a call such as getContent().getOS() throws a
     * NullPointerException until setContent has been called.
     */
    public MwRecord() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientid);
        dest.writeString(checktype);
        dest.writeString(diagnosed);
        dest.writeString(recorddate);
        dest.writeString(doctor);
        dest.writeString(_id);
        dest.writeParcelable(content,flags);
    }
}
