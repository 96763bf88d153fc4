/*
 * Holds a screening result: the refraction fields of one record plus visit context such as eye
 * type, symptom, visit date and hospital, and a nested CustomerBase. As a Parcelable it moves
 * twenty-two strings and then the customer object in one fixed order, through the protected Parcel
 * constructor and writeToParcel. CREATOR is the only path to an instance from outside the class.
 * Several accessors are named differently from their fields: getDoctorId and getDoctorName read
 * userId and userName.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 筛查结果
 */
public class DiopterDetail implements Parcelable {
    private String collectFile;
    private String cover;
    private String createTime;
    /**
     * These two are stored under user names but are reached only through the doctor-named
     * accessors, so a search for getUserId finds nothing.
     */
    private String userId;
    private String userName;
    private String duration;
    private String encounterEncryptId;
    private String encounterId;
    private String encryptId;
    private String eyeType;
    private String hospitalId;
    private String hospitalName;
    private String id;
    private String lDiopter;
    private String lastUpdateTime;
    private String note;
    private String rDiopter;
    private String redFlexImg;
    private String remark;
    private String status;
    private String symptom;
    private String visitDate;

    /**
     * The nested object is parcelled as a whole and may be null; writeParcelable then writes a
     * null marker and readParcelable returns null.
     */
    private CustomerBase customer;

    /**
     * Protected, so outside code gets instances from CREATOR instead of calling this directly.
     * Reads by position in the exact order writeToParcel writes, strings first and customer last.
     * Moving or adding a line here without the matching change there shifts every later value into
     * the wrong field.
     */
    protected DiopterDetail(Parcel in) {
        collectFile = in.readString();
        cover = in.readString();
        createTime = in.readString();
        userId = in.readString();
        userName = in.readString();
        duration = in.readString();
        encounterEncryptId = in.readString();
        encounterId = in.readString();
        encryptId = in.readString();
        eyeType = in.readString();
        hospitalId = in.readString();
        hospitalName = in.readString();
        id = in.readString();
        lDiopter = in.readString();
        lastUpdateTime = in.readString();
        note = in.readString();
        rDiopter = in.readString();
        redFlexImg = in.readString();
        remark = in.readString();
        status = in.readString();
        symptom = in.readString();
        visitDate = in.readString();
        // The CustomerBase class loader is passed so the class name stored by writeParcelable can
        // be resolved; the framework's default loader may not find an app class.
        customer = in.readParcelable(CustomerBase.class.getClassLoader());
    }

    public String getCollectFile() {
        return collectFile;
    }

    public String getCover() {
        return cover;
    }

    public String getCreateTime() {
        return createTime;
    }

    public CustomerBase getCustomer() {
        return customer;
    }

    /**
     * Returns the userId field. In the same way getDoctorName returns userName, and the matching
     * setters write those two fields.
     */
    public String getDoctorId() {
        return userId;
    }

    public String getDoctorName() {
        return userName;
    }

    public String getDuration() {
        return duration;
    }

    public String getEncounterEncryptId() {
        return encounterEncryptId;
    }

    public String getEncounterId() {
        return encounterId;
    }

    public String getEncryptId() {
        return encryptId;
    }

    public String getEyeType() {
        return eyeType;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getId() {
        return id;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getNote() {
        return note;
    }

    public String getRedFlexImg() {
        return redFlexImg;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public String getSymptom() {
        return symptom;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public String getlDiopter() {
        return lDiopter;
    }

    public String getrDiopter() {
        return rDiopter;
    }

    public void setCollectFile(String collectFile) {
        this.collectFile = collectFile;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCustomer(CustomerBase customer) {
        this.customer = customer;
    }

    public void setDoctorId(String userId) {
        this.userId = userId;
    }

    public void setDoctorName(String userName) {
        this.userName = userName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEncounterEncryptId(String encounterEncryptId) {
        this.encounterEncryptId = encounterEncryptId;
    }

    public void setEncounterId(String encounterId) {
        this.encounterId = encounterId;
    }

    public void setEncryptId(String encryptId) {
        this.encryptId = encryptId;
    }

    public void setEyeType(String eyeType) {
        this.eyeType = eyeType;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRedFlexImg(String redFlexImg) {
        this.redFlexImg = redFlexImg;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public void setlDiopter(String lDiopter) {
        this.lDiopter = lDiopter;
    }

    public void setrDiopter(String rDiopter) {
        this.rDiopter = rDiopter;
    }

    /**
     * Writes the strings in declaration order and then the customer. flags is passed on to the
     * nested writeParcelable so that object sees the same write context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(collectFile);
        dest.writeString(cover);
        dest.writeString(createTime);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(duration);
        dest.writeString(encounterEncryptId);
        dest.writeString(encounterId);
        dest.writeString(encryptId);
        dest.writeString(eyeType);
        dest.writeString(hospitalId);
        dest.writeString(hospitalName);
        dest.writeString(id);
        dest.writeString(lDiopter);
        dest.writeString(lastUpdateTime);
        dest.writeString(note);
        dest.writeString(rDiopter);
        dest.writeString(redFlexImg);
        dest.writeString(remark);
        dest.writeString(status);
        dest.writeString(symptom);
        dest.writeString(visitDate);
        // This must stay last because the constructor reads the customer after visitDate.
        dest.writeParcelable(customer,flags);
    }

    /**
     * Returns 0; neither the strings nor the nested customer are flagged as file descriptors here.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the framework rebuild a single instance through the protected constructor, or allocate
     * an empty typed array of the requested size.
     */
    public static final Creator<DiopterDetail> CREATOR = new Creator<DiopterDetail>() {

        @Override
        public DiopterDetail createFromParcel(Parcel source) {
            return new DiopterDetail(source);
        }

        @Override
        public DiopterDetail[] newArray(int size) {
            return new DiopterDetail[size];
        }
    };
}
