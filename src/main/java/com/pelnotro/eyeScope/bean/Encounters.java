/*
 * Holds one encounter record as thirteen nullable strings and passes it between Android components
 * through a Parcel. Values come in through the setters or through the Parcel constructor, which
 * CREATOR calls when a Parcel is unpacked. A Parcel stores bare values with no field names, so
 * writeToParcel and that constructor must handle the fields in the same order.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 患者详情
 *
 */
public class Encounters implements Parcelable {

    /**
     * Every field is a string, including age and the dates, so no parsing or range check happens
     * here, and any field may be null.
     */
    private String age;
    private String birthday;
    private String cover;
    private String createTime;
    private String duration;
    private String encryptId;
    private String eyeType;
    private String name;
    private String sex;
    private String symptom;
    private String teleno;
    private String visitDate;
    private String isStudent;

    /**
     * Leaves every field null, ready to be filled through the setters.
     */
    public Encounters() {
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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEncryptId() {
        return encryptId;
    }

    public void setEncryptId(String encryptId) {
        this.encryptId = encryptId;
    }

    public String getEyeType() {
        return eyeType;
    }

    public void setEyeType(String eyeType) {
        this.eyeType = eyeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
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
     * Zero declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. Adding, removing or moving a write needs the same
        // change in the Parcel constructor; otherwise every later field reads its neighbour's
        // value. writeString accepts null, and readString returns it as null.
        dest.writeString(this.age);
        dest.writeString(this.birthday);
        dest.writeString(this.cover);
        dest.writeString(this.createTime);
        dest.writeString(this.duration);
        dest.writeString(this.encryptId);
        dest.writeString(this.eyeType);
        dest.writeString(this.name);
        dest.writeString(this.sex);
        dest.writeString(this.symptom);
        dest.writeString(this.teleno);
        dest.writeString(this.visitDate);
        dest.writeString(this.isStudent);
    }

    /**
     * Reads the thirteen strings in the order writeToParcel wrote them. For example, the sixth
     * read lands in encryptId because encryptId is the sixth write.
     */
    public Encounters(Parcel in) {
        this.age = in.readString();
        this.birthday = in.readString();
        this.cover = in.readString();
        this.createTime = in.readString();
        this.duration = in.readString();
        this.encryptId = in.readString();
        this.eyeType = in.readString();
        this.name = in.readString();
        this.sex = in.readString();
        this.symptom = in.readString();
        this.teleno = in.readString();
        this.visitDate = in.readString();
        this.isStudent = in.readString();
    }

    /**
     * Parcel finds this field by name when it rebuilds an Encounters, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<Encounters> CREATOR = new Creator<Encounters>() {
        @Override
        public Encounters createFromParcel(Parcel source) {
            return new Encounters(source);
        }

        @Override
        public Encounters[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new Encounters[size];
        }
    };
}
