/*
 * Describes a doctor, including hospital, title, specialty and introduction, and carries it across
 * components as a Parcelable. The accessors use doctor and hospital names, while the fields are
 * called id, name, orgId and orgName. Eight strings cross the parcel in a fixed order. isCheck is
 * not among them, so it exists only in the current object.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorExpert implements Parcelable {

    /**
     * A String flag rather than a boolean, with "false" as its default. The parcel methods neither
     * write nor read it, so an instance rebuilt by CREATOR always starts at "false", whatever the
     * sender held.
     */
    private String isCheck = "false";
    private String avatar;
    private String id;
    private String name;
    private String orgId;
    private String orgName;
    private String doctorTitle;
    private String doctorSpecialty;
    private String introduction;

    /**
     * Leaves every field null except isCheck, which keeps its "false" default; callers fill the
     * rest through the setters.
     */
    public DoctorExpert() {

    }

    /**
     * Reads the eight parcelled fields in the same order writeToParcel writes them; isCheck keeps
     * its initializer value.
     */
    public DoctorExpert(Parcel in) {
        this.avatar = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.orgId = in.readString();
        this.orgName = in.readString();
        this.doctorTitle = in.readString();
        this.doctorSpecialty = in.readString();
        this.introduction = in.readString();
    }

    public String getDoctorAvatar() {
        return avatar;
    }

    public String getDoctorId() {
        return id;
    }

    public String getDoctorName() {
        return name;
    }

    public String getDoctorSpecialty() {
        return doctorSpecialty;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public String getHospitalId() {
        return orgId;
    }

    public String getHospitalName() {
        return orgName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setDoctorAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDoctorId(String id) {
        this.id = id;
    }

    public void setDoctorName(String name) {
        this.name = name;
    }

    public void setDoctorSpecialty(String doctorSpecialty) {
        this.doctorSpecialty = doctorSpecialty;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public void setHospitalId(String orgId) {
        this.orgId = orgId;
    }

    public void setHospitalName(String orgName) {
        this.orgName = orgName;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is avatar, id, name, orgId, orgName, doctorTitle, doctorSpecialty,
     * introduction, and it must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatar);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(orgId);
        dest.writeString(orgName);
        dest.writeString(doctorTitle);
        dest.writeString(doctorSpecialty);
        dest.writeString(introduction);
    }

    public static final Parcelable.Creator<DoctorExpert> CREATOR = new Parcelable.Creator<DoctorExpert>() {
        @Override
        public DoctorExpert createFromParcel(Parcel in) {
            return new DoctorExpert(in);
        }

        @Override
        public DoctorExpert[] newArray(int size) {
            return new DoctorExpert[size];
        }
    };

}
