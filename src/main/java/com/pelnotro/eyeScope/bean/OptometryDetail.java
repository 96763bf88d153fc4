/*
 * Carries a flat set of String values plus one nested CustomerBase, and moves them between Android
 * components through a Parcel. writeToParcel writes the 39 String fields in a fixed sequence and
 * then the customer. The protected Parcel constructor, reached through CREATOR.createFromParcel,
 * reads them back in that same sequence, so the writer and the reader together form a single
 * contract. The doctor accessors read and write the userId and userName fields. No value is parsed
 * or validated: each setter stores whatever it receives, including null.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OptometryDetail implements Parcelable{
    //取值波动文件
    private String collectFile;
    // 封面小图
    private String cover;
    // 创建时间
    private String createTime;
    // 用户id
    private String userId;
    //用户名称
    private String userName;
    //时长
    private String duration;

    private String encounterEncryptId;
    // 就诊id
    private String encounterId;
    // 验光id
    private String encryptId;

    private String eyeType;
    // 机构id
    private String hospitalId;
    // 机构名称
    private String hospitalName;

    private String id;

    /**
     * The l-prefixed fields here and the r-prefixed fields further down form matching sets with
     * identical suffixes. Each is held as a raw String, so no numeric checks or conversions happen
     * in this class.
     */
    private String lArAxial;

    private String lArCcvHorizontal;

    private String lArCcvVerticality;

    private String lArCyl;

    private String lArSph;

    private String lIoCyl;

    private String lIoSph;

    private String lMydriasis;

    private String lastUpdateTime;
    // 摘要
    private String note;

    private String rArAxial;

    private String rArCcvHorizontal;

    private String rArCcvVerticality;

    private String rArCyl;

    private String rArSph;

    private String rIoCyl;

    private String rIoSph;

    private String rMydriasis;

    private String remark;

    private String symptom;

    private String visitDate;

    /**
     * This is the only field that is not a String. It is parcelled as a nested Parcelable and is
     * always written and read last.
     */
    private CustomerBase customer;

    /**
     * lAxisOcuil is declared before rAxisOcuil, but both methods parcel rAxisOcuil first. The
     * reader and the writer must agree with each other, not with the declaration order.
     */
    private String lAxisOcuil;
    private String rAxisOcuil;

    /**
     * These two are declared here but parcelled right after visitDate and before pupilDistance.
     */
    private String odSe;
    private String osSe;

    private String pupilDistance;

    /**
     * A Parcel carries no field names, so position is the only key. Each readString must match the
     * writeString at the same position in writeToParcel. If a field is added or moved in only one
     * of the two methods, every later value lands in the wrong field. For example, reading odSe
     * before visitDate would put the odSe string into visitDate. This is the only constructor, so
     * the class has no no-arg constructor.
     */
    protected OptometryDetail(Parcel in) {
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
        lArAxial = in.readString();
        lArCcvHorizontal = in.readString();
        lArCcvVerticality = in.readString();
        lArCyl = in.readString();
        lArSph = in.readString();
        lIoCyl = in.readString();
        lIoSph = in.readString();
        lMydriasis = in.readString();
        lastUpdateTime = in.readString();
        note = in.readString();
        rArAxial = in.readString();
        rArCcvHorizontal = in.readString();
        rArCcvVerticality = in.readString();
        rArCyl = in.readString();
        rArSph = in.readString();
        rIoCyl = in.readString();
        rIoSph = in.readString();
        rMydriasis = in.readString();
        remark = in.readString();
        symptom = in.readString();
        visitDate = in.readString();
        odSe = in.readString();
        osSe = in.readString();
        pupilDistance = in.readString();
        rAxisOcuil = in.readString();
        lAxisOcuil = in.readString();
        // The CustomerBase class loader lets Parcel resolve the class name that writeParcelable
        // stored. A null customer written comes back as null.
        customer = in.readParcelable(CustomerBase.class.getClassLoader());
    }

    /**
     * Android finds this public static field by name when it rebuilds objects. createFromParcel
     * delegates to the protected constructor. newArray only allocates an array whose slots are
     * null.
     */
    public static final Creator<OptometryDetail> CREATOR = new Creator<OptometryDetail>() {
        @Override
        public OptometryDetail createFromParcel(Parcel in) {
            return new OptometryDetail(in);
        }

        @Override
        public OptometryDetail[] newArray(int size) {
            return new OptometryDetail[size];
        }
    };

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
     * The doctor getters and setters all use userId and userName, so getDoctorId and setDoctorId
     * read and write the same single value as that field.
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

    public String getOdSe() {
        return odSe;
    }

    public String getOsSe() {
        return osSe;
    }

    public String getPupilDistance() {
        return pupilDistance;
    }

    public String getRemark() {
        return remark;
    }

    public String getSymptom() {
        return symptom;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public String getlArAxial() {
        return lArAxial;
    }

    public String getlArCcvHorizontal() {
        return lArCcvHorizontal;
    }

    public String getlArCcvVerticality() {
        return lArCcvVerticality;
    }

    public String getlArCyl() {
        return lArCyl;
    }

    public String getlArSph() {
        return lArSph;
    }

    public String getlAxisOcuil() {
        return lAxisOcuil;
    }

    public String getlIoCyl() {
        return lIoCyl;
    }

    public String getlIoSph() {
        return lIoSph;
    }

    public String getlMydriasis() {
        return lMydriasis;
    }

    public String getrArAxial() {
        return rArAxial;
    }

    public String getrArCcvHorizontal() {
        return rArCcvHorizontal;
    }

    public String getrArCcvVerticality() {
        return rArCcvVerticality;
    }

    public String getrArCyl() {
        return rArCyl;
    }

    public String getrArSph() {
        return rArSph;
    }

    public String getrAxisOcuil() {
        return rAxisOcuil;
    }

    public String getrIoCyl() {
        return rIoCyl;
    }

    public String getrIoSph() {
        return rIoSph;
    }

    public String getrMydriasis() {
        return rMydriasis;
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

    public void setDoctorId(String doctorId) {
        this.userId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.userName = doctorName;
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

    public void setOdSe(String odSe) {
        this.odSe = odSe;
    }

    public void setOsSe(String osSe) {
        this.osSe = osSe;
    }

    public void setPupilDistance(String pupilDistance) {
        this.pupilDistance = pupilDistance;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public void setlArAxial(String lArAxial) {
        this.lArAxial = lArAxial;
    }

    public void setlArCcvHorizontal(String lArCcvHorizontal) {
        this.lArCcvHorizontal = lArCcvHorizontal;
    }

    public void setlArCcvVerticality(String lArCcvVerticality) {
        this.lArCcvVerticality = lArCcvVerticality;
    }

    public void setlArCyl(String lArCyl) {
        this.lArCyl = lArCyl;
    }

    public void setlArSph(String lArSph) {
        this.lArSph = lArSph;
    }

    public void setlAxisOcuil(String lAxisOcuil) {
        this.lAxisOcuil = lAxisOcuil;
    }

    public void setlIoCyl(String lIoCyl) {
        this.lIoCyl = lIoCyl;
    }

    public void setlIoSph(String lIoSph) {
        this.lIoSph = lIoSph;
    }

    public void setlMydriasis(String lMydriasis) {
        this.lMydriasis = lMydriasis;
    }

    public void setrArAxial(String rArAxial) {
        this.rArAxial = rArAxial;
    }

    public void setrArCcvHorizontal(String rArCcvHorizontal) {
        this.rArCcvHorizontal = rArCcvHorizontal;
    }

    public void setrArCcvVerticality(String rArCcvVerticality) {
        this.rArCcvVerticality = rArCcvVerticality;
    }

    public void setrArCyl(String rArCyl) {
        this.rArCyl = rArCyl;
    }

    public void setrArSph(String rArSph) {
        this.rArSph = rArSph;
    }

    public void setrAxisOcuil(String rAxisOcuil) {
        this.rAxisOcuil = rAxisOcuil;
    }

    public void setrIoCyl(String rIoCyl) {
        this.rIoCyl = rIoCyl;
    }

    public void setrIoSph(String rIoSph) {
        this.rIoSph = rIoSph;
    }

    public void setrMydriasis(String rMydriasis) {
        this.rMydriasis = rMydriasis;
    }

    /**
     * Returns 0 because no file descriptors are among the parcelled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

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
        dest.writeString(lArAxial);
        dest.writeString(lArCcvHorizontal);
        dest.writeString(lArCcvVerticality);
        dest.writeString(lArCyl);
        dest.writeString(lArSph);
        dest.writeString(lIoCyl);
        dest.writeString(lIoSph);
        dest.writeString(lMydriasis);
        dest.writeString(lastUpdateTime);
        dest.writeString(note);
        dest.writeString(rArAxial);
        dest.writeString(rArCcvHorizontal);
        dest.writeString(rArCcvVerticality);
        dest.writeString(rArCyl);
        dest.writeString(rArSph);
        dest.writeString(rIoCyl);
        dest.writeString(rIoSph);
        dest.writeString(rMydriasis);
        dest.writeString(remark);
        dest.writeString(symptom);
        dest.writeString(visitDate);
        dest.writeString(odSe);
        dest.writeString(osSe);
        dest.writeString(pupilDistance);
        dest.writeString(rAxisOcuil);
        dest.writeString(lAxisOcuil);
        // writeParcelable stores the class name along with the contents. That is why the reader
        // must supply a class loader that can locate CustomerBase.
        dest.writeParcelable(customer, flags);
    }
}
