/*
 * Holds one anterior-segment examination record and lets Android components pass it between them
 * as a Parcelable. Its data is mostly plain Strings: ids, hospital data, times, media paths,
 * status text, and paired l/r findings such as lens, cornea, iris and pupil. It also holds a
 * nested CustomerBase and a list of ExamineReportStatus entries. Values come in through setters,
 * or through CREATOR, which calls the Parcel constructor; writeToParcel is that constructor's
 * mirror. The two must read and write the same fields in the same order. Nothing is validated or
 * converted, so a value such as a pupil diameter stays text, and null passes through unchanged.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 档案详情
 */
public class AnteriorSegmentDetail implements Parcelable {
    /**
     * Every String field starts as null and stays null unless a setter or the Parcel constructor
     * assigns it.
     */
    private String encounterId;
    private String hospitalId;
    private String hospitalName;
    private String id;
    private String leftImg;
    private String leftVideo;
    private String rightImg;
    private String rightVideo;
    private String createTime;
    private String visitDate;
    /**
     * userId and userName are reached only through getDoctorId/getDoctorName and
     * setDoctorId/setDoctorName, so a search for getUserId will find no accessor.
     */
    private String userId;
    private String userName;
    private String collectFile;
    private String cover;
    private String duration;
    private String encounterEncryptId;
    private String encryptId;
    private String eyeType;

    private String lastUpdateTime;

    private String note;
    private String remark;
    /**
     * Free-text status kept apart from reportStatusList; no code here keeps the two consistent,
     * and setting one leaves the other untouched.
     */
    private String reportStatus;
    private String symptom;

    /**
     * 晶状体
     */
    private String lLens;
    /**
     * 晶状体
     */
    private String rLens;
    /**
     * 巩膜
     */
    private String lConjunctiva;
    /**
     * 角膜
     */
    private String lCornea;
    /**
     * 巩膜
     */
    private String rConjunctiva;
    /**
     * 角膜
     */
    private String rCornea;

    /**
     * 前房深度
     */
    private String lAnteriorChamberDepth;
    /**
     * 前房深度
     */
    private String rAnteriorChamberDepth;

    /**
     * 前房状态
     */
    private String lAnteriorChamberStatus;
    /**
     * 前房状态
     */
    private String rAnteriorChamberStatus;

    /**
     * 虹膜
     */
    private String lIris;
    /**
     * 虹膜
     */
    private String rIris;

    /**
     * 人工晶体
     */
    private String lIntraocularLens;
    /**
     * 人工晶体
     */
    private String rIntraocularLens;

    /**
     * 散瞳情况
     */
    private String lMydriasis;

    /**
     * 散瞳情况
     */
    private String rMydriasis;

    /**
     * 核晶级别
     */
    private String lNucleusChaosLev;
    /**
     * 核晶级别
     */
    private String rNucleusChaosLev;

    /**
     * 瞳孔直径
     */
    private String lPupilDiameter;
    /**
     * 瞳孔直径
     */
    private String rPupilDiameter;

    /**
     * 瞳孔直接光反射
     */
    private String lPupilDirectLightReflection;

    /**
     * 瞳孔直接光反射
     */
    private String rPupilDirectLightReflection;

    /**
     * 瞳孔间接光反射
     */
    private String lPupilIndirectLightReflection;

    /**
     * 瞳孔间接光反射
     */
    private String rPupilIndirectLightReflection;

    /**
     * 瞳孔RAPD
     */
    private String lPupilRapd;

    /**
     * 瞳孔RAPD
     */
    private String rPupilRapd;

    /**
     * 瞳孔状态
     */
    private String lPupilStatus;
    /**
     * 瞳孔状态
     */
    private String rPupilStatus;

    /**
     * 玻璃体
     */
    private String lVitreum;
    /**
     * 玻璃体
     */
    private String rVitreum;
    /**
     * Nested object written with writeParcelable, so it has to be Parcelable itself; it may be
     * null, both before parcelling and after.
     */
    private CustomerBase customer;

    /**
     * 检查单输出状态集合
     */
    private ArrayList<ExamineReportStatus> reportStatusList;

    /**
     * This is the class's only constructor, and it is protected, so code outside the package and
     * its subclasses gets instances through CREATOR. Each read must take the same position as the
     * matching write in writeToParcel. For example, the fourth readString fills userId because
     * writeToParcel writes userId fourth. Swapping two lines silently puts each value in the other
     * field, and a missing read shifts every later field and leaves the typed-list read
     * misaligned.
     */
    protected AnteriorSegmentDetail(Parcel in) {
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
        lAnteriorChamberDepth = in.readString();
        lAnteriorChamberStatus = in.readString();
        lConjunctiva = in.readString();
        lCornea = in.readString();
        lIntraocularLens = in.readString();
        lIris = in.readString();
        lLens = in.readString();
        lMydriasis = in.readString();
        lNucleusChaosLev = in.readString();
        lPupilDiameter = in.readString();
        lPupilDirectLightReflection = in.readString();
        lPupilIndirectLightReflection = in.readString();
        lPupilRapd = in.readString();
        lPupilStatus = in.readString();
        lVitreum = in.readString();
        lastUpdateTime = in.readString();
        leftImg = in.readString();
        leftVideo = in.readString();
        note = in.readString();
        rAnteriorChamberDepth = in.readString();
        rAnteriorChamberStatus = in.readString();
        rConjunctiva = in.readString();
        rCornea = in.readString();
        rIntraocularLens = in.readString();
        rIris = in.readString();
        rLens = in.readString();
        rMydriasis = in.readString();
        rNucleusChaosLev = in.readString();
        rPupilDiameter = in.readString();
        rPupilDirectLightReflection = in.readString();
        rPupilIndirectLightReflection = in.readString();
        rPupilRapd = in.readString();
        rPupilStatus = in.readString();
        rVitreum = in.readString();
        remark = in.readString();
        reportStatus = in.readString();
        rightImg = in.readString();
        rightVideo = in.readString();
        symptom = in.readString();
        visitDate = in.readString();
        // readParcelable returns null when a null was written, so customer can come back null.
        // Passing CustomerBase's class loader lets the Parcel find that class's CREATOR.
        customer = in.readParcelable(CustomerBase.class.getClassLoader());
        // createTypedArrayList builds a new ArrayList through ExamineReportStatus.CREATOR. If
        // writeTypedList was given null, it returns null, so an unset list round-trips as null
        // rather than empty.
        reportStatusList = in.createTypedArrayList(ExamineReportStatus.CREATOR);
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
     * Returns the userId field; only the accessor uses the doctor wording, the field does not.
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

    /**
     * Android finds this public static field by name when it unparcels. createFromParcel hands off
     * to the protected constructor, and newArray only allocates an array of the requested size
     * filled with nulls.
     */
    public static final Creator<AnteriorSegmentDetail> CREATOR = new Creator<AnteriorSegmentDetail>() {
        @Override
        public AnteriorSegmentDetail createFromParcel(Parcel in) {
            return new AnteriorSegmentDetail(in);
        }

        @Override
        public AnteriorSegmentDetail[] newArray(int size) {
            return new AnteriorSegmentDetail[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getLeftImg() {
        return leftImg;
    }

    public String getLeftVideo() {
        return leftVideo;
    }

    public String getNote() {
        return note;
    }

    public String getRemark() {
        return remark;
    }

    public String getReportStatus() {
        return reportStatus;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * changes this record and what a later writeToParcel sends.
     */
    public ArrayList<ExamineReportStatus> getReportStatusList() {
        return reportStatusList;
    }

    public String getRightImg() {
        return rightImg;
    }

    public String getRightVideo() {
        return rightVideo;
    }

    public String getSymptom() {
        return symptom;
    }

    public String getVisitDate() {
        return visitDate;
    }

    /**
     * Accessor names keep the field's lowercase first letter right after get, as in
     * getlAnteriorChamberDepth for lAnteriorChamberDepth. Renaming a field or its accessor on its
     * own breaks callers that use this exact spelling.
     */
    public String getlAnteriorChamberDepth() {
        return lAnteriorChamberDepth;
    }

    public String getlAnteriorChamberStatus() {
        return lAnteriorChamberStatus;
    }

    public String getlConjunctiva() {
        return lConjunctiva;
    }

    public String getlCornea() {
        return lCornea;
    }

    public String getlIntraocularLens() {
        return lIntraocularLens;
    }

    public String getlIris() {
        return lIris;
    }

    public String getlLens() {
        return lLens;
    }

    public String getlMydriasis() {
        return lMydriasis;
    }

    public String getlNucleusChaosLev() {
        return lNucleusChaosLev;
    }

    public String getlPupilDiameter() {
        return lPupilDiameter;
    }

    public String getlPupilDirectLightReflection() {
        return lPupilDirectLightReflection;
    }

    public String getlPupilIndirectLightReflection() {
        return lPupilIndirectLightReflection;
    }

    public String getlPupilRapd() {
        return lPupilRapd;
    }

    public String getlPupilStatus() {
        return lPupilStatus;
    }

    public String getlVitreum() {
        return lVitreum;
    }

    /**
     * The r-prefixed getters follow the same pattern as the l group: each returns its field
     * unchanged, or null when it was never set or was parcelled as null.
     */
    public String getrAnteriorChamberDepth() {
        return rAnteriorChamberDepth;
    }

    public String getrAnteriorChamberStatus() {
        return rAnteriorChamberStatus;
    }

    public String getrConjunctiva() {
        return rConjunctiva;
    }

    public String getrCornea() {
        return rCornea;
    }

    public String getrIntraocularLens() {
        return rIntraocularLens;
    }

    public String getrIris() {
        return rIris;
    }

    public String getrLens() {
        return rLens;
    }

    public String getrMydriasis() {
        return rMydriasis;
    }

    public String getrNucleusChaosLev() {
        return rNucleusChaosLev;
    }

    public String getrPupilDiameter() {
        return rPupilDiameter;
    }

    public String getrPupilDirectLightReflection() {
        return rPupilDirectLightReflection;
    }

    public String getrPupilIndirectLightReflection() {
        return rPupilIndirectLightReflection;
    }

    public String getrPupilRapd() {
        return rPupilRapd;
    }

    public String getrPupilStatus() {
        return rPupilStatus;
    }

    public String getrVitreum() {
        return rVitreum;
    }

    /**
     * Setters assign without validation or trimming. Any String, including null or empty, is
     * stored as given and later written to the Parcel unchanged.
     */
    public void setCollectFile(String collectFile) {
        this.collectFile = collectFile;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Keeps the caller's object reference, so later changes to that CustomerBase show up in this
     * record.
     */
    public void setCustomer(CustomerBase customer) {
        this.customer = customer;
    }

    /**
     * Writes the userId field, the same one getDoctorId reads.
     */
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

    public void setLeftImg(String leftImg) {
        this.leftImg = leftImg;
    }

    public void setLeftVideo(String leftVideo) {
        this.leftVideo = leftVideo;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReportStatus(String reportStatus) {
        this.reportStatus = reportStatus;
    }

    /**
     * Stores the caller's list reference without copying, so the caller and this record share one
     * list from then on.
     */
    public void setReportStatusList(ArrayList<ExamineReportStatus> reportStatusList) {
        this.reportStatusList = reportStatusList;
    }

    public void setRightImg(String rightImg) {
        this.rightImg = rightImg;
    }

    public void setRightVideo(String rightVideo) {
        this.rightVideo = rightVideo;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    /**
     * The l-prefixed setters each overwrite one field with no cross-checks against the matching r
     * field or anything else.
     */
    public void setlAnteriorChamberDepth(String lAnteriorChamberDepth) {
        this.lAnteriorChamberDepth = lAnteriorChamberDepth;
    }

    public void setlAnteriorChamberStatus(String lAnteriorChamberStatus) {
        this.lAnteriorChamberStatus = lAnteriorChamberStatus;
    }

    public void setlConjunctiva(String lConjunctiva) {
        this.lConjunctiva = lConjunctiva;
    }

    public void setlCornea(String lCornea) {
        this.lCornea = lCornea;
    }

    public void setlIntraocularLens(String lIntraocularLens) {
        this.lIntraocularLens = lIntraocularLens;
    }

    public void setlIris(String lIris) {
        this.lIris = lIris;
    }

    public void setlLens(String lLens) {
        this.lLens = lLens;
    }

    public void setlMydriasis(String lMydriasis) {
        this.lMydriasis = lMydriasis;
    }

    public void setlNucleusChaosLev(String lNucleusChaosLev) {
        this.lNucleusChaosLev = lNucleusChaosLev;
    }

    public void setlPupilDiameter(String lPupilDiameter) {
        this.lPupilDiameter = lPupilDiameter;
    }

    public void setlPupilDirectLightReflection(String lPupilDirectLightReflection) {
        this.lPupilDirectLightReflection = lPupilDirectLightReflection;
    }

    public void setlPupilIndirectLightReflection(String lPupilIndirectLightReflection) {
        this.lPupilIndirectLightReflection = lPupilIndirectLightReflection;
    }

    public void setlPupilRapd(String lPupilRapd) {
        this.lPupilRapd = lPupilRapd;
    }

    public void setlPupilStatus(String lPupilStatus) {
        this.lPupilStatus = lPupilStatus;
    }

    public void setlVitreum(String lVitreum) {
        this.lVitreum = lVitreum;
    }

    /**
     * The r-prefixed setters mirror the l group and likewise accept null.
     */
    public void setrAnteriorChamberDepth(String rAnteriorChamberDepth) {
        this.rAnteriorChamberDepth = rAnteriorChamberDepth;
    }

    public void setrAnteriorChamberStatus(String rAnteriorChamberStatus) {
        this.rAnteriorChamberStatus = rAnteriorChamberStatus;
    }

    public void setrConjunctiva(String rConjunctiva) {
        this.rConjunctiva = rConjunctiva;
    }

    public void setrCornea(String rCornea) {
        this.rCornea = rCornea;
    }

    public void setrIntraocularLens(String rIntraocularLens) {
        this.rIntraocularLens = rIntraocularLens;
    }

    public void setrIris(String rIris) {
        this.rIris = rIris;
    }

    public void setrLens(String rLens) {
        this.rLens = rLens;
    }

    public void setrMydriasis(String rMydriasis) {
        this.rMydriasis = rMydriasis;
    }

    public void setrNucleusChaosLev(String rNucleusChaosLev) {
        this.rNucleusChaosLev = rNucleusChaosLev;
    }

    public void setrPupilDiameter(String rPupilDiameter) {
        this.rPupilDiameter = rPupilDiameter;
    }

    public void setrPupilDirectLightReflection(String rPupilDirectLightReflection) {
        this.rPupilDirectLightReflection = rPupilDirectLightReflection;
    }

    public void setrPupilIndirectLightReflection(String rPupilIndirectLightReflection) {
        this.rPupilIndirectLightReflection = rPupilIndirectLightReflection;
    }

    public void setrPupilRapd(String rPupilRapd) {
        this.rPupilRapd = rPupilRapd;
    }

    public void setrPupilStatus(String rPupilStatus) {
        this.rPupilStatus = rPupilStatus;
    }

    public void setrVitreum(String rVitreum) {
        this.rVitreum = rVitreum;
    }

    /**
     * Zero means this object's own fields carry no file descriptors; it writes only Strings and
     * nested objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the String fields in case-sensitive alphabetical order of their accessor names, then
     * customer, then reportStatusList. This is the order the Parcel constructor reads them. userId
     * goes fourth because its accessor is getDoctorId, after collectFile, cover and createTime.
     * lVitreum comes before lastUpdateTime because uppercase V sorts before lowercase a. A new
     * field has to go in at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(collectFile);
        parcel.writeString(cover);
        parcel.writeString(createTime);
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeString(duration);
        parcel.writeString(encounterEncryptId);
        parcel.writeString(encounterId);
        parcel.writeString(encryptId);
        parcel.writeString(eyeType);
        parcel.writeString(hospitalId);
        parcel.writeString(hospitalName);
        parcel.writeString(id);
        parcel.writeString(lAnteriorChamberDepth);
        parcel.writeString(lAnteriorChamberStatus);
        parcel.writeString(lConjunctiva);
        parcel.writeString(lCornea);
        parcel.writeString(lIntraocularLens);
        parcel.writeString(lIris);
        parcel.writeString(lLens);
        parcel.writeString(lMydriasis);
        parcel.writeString(lNucleusChaosLev);
        parcel.writeString(lPupilDiameter);
        parcel.writeString(lPupilDirectLightReflection);
        parcel.writeString(lPupilIndirectLightReflection);
        parcel.writeString(lPupilRapd);
        parcel.writeString(lPupilStatus);
        parcel.writeString(lVitreum);
        parcel.writeString(lastUpdateTime);
        parcel.writeString(leftImg);
        parcel.writeString(leftVideo);
        parcel.writeString(note);
        parcel.writeString(rAnteriorChamberDepth);
        parcel.writeString(rAnteriorChamberStatus);
        parcel.writeString(rConjunctiva);
        parcel.writeString(rCornea);
        parcel.writeString(rIntraocularLens);
        parcel.writeString(rIris);
        parcel.writeString(rLens);
        parcel.writeString(rMydriasis);
        parcel.writeString(rNucleusChaosLev);
        parcel.writeString(rPupilDiameter);
        parcel.writeString(rPupilDirectLightReflection);
        parcel.writeString(rPupilIndirectLightReflection);
        parcel.writeString(rPupilRapd);
        parcel.writeString(rPupilStatus);
        parcel.writeString(rVitreum);
        parcel.writeString(remark);
        parcel.writeString(reportStatus);
        parcel.writeString(rightImg);
        parcel.writeString(rightVideo);
        parcel.writeString(symptom);
        parcel.writeString(visitDate);
        // Passes the flags argument on to the nested object. A null customer is written as a null
        // marker, which readParcelable turns back into null.
        parcel.writeParcelable(customer, i);
        // writeTypedList writes the size and then each element through its own writeToParcel. A
        // null list is written as a length of -1.
        parcel.writeTypedList(reportStatusList);
    }
}
