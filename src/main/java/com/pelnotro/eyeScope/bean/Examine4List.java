/*
 * Holds one list entry as fourteen nullable strings, including a consultation status and a
 * consultation user name, and passes it through an Android Parcel. Instances are filled through
 * the setters or rebuilt by CREATOR through the Parcel constructor. The Parcel carries values by
 * position only, so writeToParcel and the constructor must list the fields in the same order.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会诊结论列表
 */
public class Examine4List implements Parcelable {

    private String age;
    private String birthday;
    /**
     * Its only accessors are getConsultationDoctorName and setConsultationDoctorName. A search for
     * the field name finds the storage but not those callers, and a search for the accessor name
     * misses the Parcel code.
     */
    private String consultationUserName;
    private String consultationStatus;
    private String cover;
    private String createTime;
    private String encryptId;
    private String name;
    private String note;
    private String remark;
    private String sex;
    private String teleno;
    private String visitDate;
    private String isStudent;

    /**
     * Leaves every field null until the setters are called.
     */
    public Examine4List() {
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Returns consultationUserName, even though the method name says doctor.
     */
    public String getConsultationDoctorName() {
        return consultationUserName;
    }

    public void setConsultationDoctorName(String consultationDoctorName) {
        this.consultationUserName = consultationDoctorName;
    }

    public String getConsultationStatus() {
        return consultationStatus;
    }

    public void setConsultationStatus(String consultationStatus) {
        this.consultationStatus = consultationStatus;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEncryptId() {
        return encryptId;
    }

    public void setEncryptId(String encryptId) {
        this.encryptId = encryptId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTeleno() {
        return teleno;
    }

    public void setTeleno(String teleno) {
        this.teleno = teleno;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getIsStudent() {
        return isStudent;
    }

    public void setIsStudent(String isStudent) {
        this.isStudent = isStudent;
    }

    /**
     * Zero declares that no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // consultationUserName is the third write and consultationStatus the fourth. If the two
        // were swapped here but not in the constructor, each value would come back in the other
        // field. Null strings are written and read back as null.
        dest.writeString(this.age);
        dest.writeString(this.birthday);
        dest.writeString(this.consultationUserName);
        dest.writeString(this.consultationStatus);
        dest.writeString(this.cover);
        dest.writeString(this.createTime);
        dest.writeString(this.encryptId);
        dest.writeString(this.name);
        dest.writeString(this.note);
        dest.writeString(this.remark);
        dest.writeString(this.sex);
        dest.writeString(this.teleno);
        dest.writeString(this.visitDate);
        dest.writeString(this.isStudent);
    }

    /**
     * Reads fourteen strings in the same order as writeToParcel, for example the ninth into note
     * and the tenth into remark.
     */
    public Examine4List(Parcel in) {
        this.age = in.readString();
        this.birthday = in.readString();
        this.consultationUserName = in.readString();
        this.consultationStatus = in.readString();
        this.cover = in.readString();
        this.createTime = in.readString();
        this.encryptId = in.readString();
        this.name = in.readString();
        this.note = in.readString();
        this.remark = in.readString();
        this.sex = in.readString();
        this.teleno = in.readString();
        this.visitDate = in.readString();
        this.isStudent = in.readString();
    }

    /**
     * Parcel finds this field by name when it rebuilds an Examine4List, so its name and public
     * static modifiers must stay as they are.
     */
    public static final Creator<Examine4List> CREATOR = new Creator<Examine4List>() {
        @Override
        public Examine4List createFromParcel(Parcel source) {
            return new Examine4List(source);
        }

        @Override
        public Examine4List[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new Examine4List[size];
        }
    };
}
