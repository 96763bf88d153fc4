/*
 * Holds the detail of one examination report and passes it through a Parcel. It has forty-six
 * nullable strings, one nested CustomerBase and a list of ExamineReportStatus entries. Ten
 * l-prefixed exam fields mirror ten r-prefixed ones, alongside separate left and right image and
 * video fields. writeToParcel emits the strings, then the customer, then the list, and the
 * protected constructor reads them back in exactly that order. Its only constructor takes a
 * Parcel, so code outside the package and outside subclasses gets instances through CREATOR.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 检查报告的详情数据的实体类
 */
public class FundiDetail implements Parcelable {

    private String collectFile;
    private String cover;
    private String createTime;
    /**
     * Stored as userId and userName, but reached only through getDoctorId/setDoctorId and
     * getDoctorName/setDoctorName.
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
    /**
     * These ten l-prefixed fields pair one to one with the r-prefixed fields declared further
     * down, and both groups are written and read in the same relative order.
     */
    private String lAv;
    private String lCd;
    private String lDiopterOpacification;
    private String lMacularArea;
    private String lMydriasis;
    private String lOpticDisc;
    private String lPeripheralRetina;
    private String lRetina;
    private String lRetinaVasa;
    private String lVitreousHemorrhage;
    /**
     * Declaration order does not matter to the Parcel. Only the order of the writeString and
     * readString calls does.
     */
    private String lastUpdateTime;
    private String leftImg;
    private String leftVideo;
    private String note;
    private String rAv;
    private String rCd;
    private String rDiopterOpacification;
    private String rMacularArea;
    private String rMydriasis;
    private String rOpticDisc;
    private String rPeripheralRetina;
    private String rRetina;
    private String rRetinaVasa;
    private String rVitreousHemorrhage;
    private String remark;
    private String reportStatus;
    private String rightImg;
    private String rightVideo;
    private String symptom;
    private String taskId;
    private String taskResult;
    private String taskStatus;
    private String visitDate;
    /**
     * Nested Parcelable. It may be null, and writeParcelable and readParcelable carry null
     * through.
     */
    private CustomerBase customer;
    /**
     * May be null or contain null entries; both survive the typed-list round trip.
     */
    private ArrayList<ExamineReportStatus> reportStatusList;


    public String getCollectFile() {
        return collectFile;
    }

    public void setCollectFile(String collectFile) {
        this.collectFile = collectFile;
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

    /**
     * Exposes userId under the doctor name; the Parcel code uses the field name.
     */
    public String getDoctorId() {
        return userId;
    }

    public void setDoctorId(String doctorId) {
        this.userId = doctorId;
    }

    public String getDoctorName() {
        return userName;
    }

    public void setDoctorName(String doctorName) {
        this.userName = doctorName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEncounterEncryptId() {
        return encounterEncryptId;
    }

    public void setEncounterEncryptId(String encounterEncryptId) {
        this.encounterEncryptId = encounterEncryptId;
    }

    public String getEncounterId() {
        return encounterId;
    }

    public void setEncounterId(String encounterId) {
        this.encounterId = encounterId;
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

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The accessors keep the field's lowercase prefix after get or set, as in getlAv and getrAv.
     */
    public String getlAv() {
        return lAv;
    }

    public void setlAv(String lAv) {
        this.lAv = lAv;
    }

    public String getlCd() {
        return lCd;
    }

    public void setlCd(String lCd) {
        this.lCd = lCd;
    }

    public String getlDiopterOpacification() {
        return lDiopterOpacification;
    }

    public void setlDiopterOpacification(String lDiopterOpacification) {
        this.lDiopterOpacification = lDiopterOpacification;
    }

    public String getlMacularArea() {
        return lMacularArea;
    }

    public void setlMacularArea(String lMacularArea) {
        this.lMacularArea = lMacularArea;
    }

    public String getlMydriasis() {
        return lMydriasis;
    }

    public void setlMydriasis(String lMydriasis) {
        this.lMydriasis = lMydriasis;
    }

    public String getlOpticDisc() {
        return lOpticDisc;
    }

    public void setlOpticDisc(String lOpticDisc) {
        this.lOpticDisc = lOpticDisc;
    }

    public String getlPeripheralRetina() {
        return lPeripheralRetina;
    }

    public void setlPeripheralRetina(String lPeripheralRetina) {
        this.lPeripheralRetina = lPeripheralRetina;
    }

    public String getlRetina() {
        return lRetina;
    }

    public void setlRetina(String lRetina) {
        this.lRetina = lRetina;
    }

    public String getlRetinaVasa() {
        return lRetinaVasa;
    }

    public void setlRetinaVasa(String lRetinaVasa) {
        this.lRetinaVasa = lRetinaVasa;
    }

    public String getlVitreousHemorrhage() {
        return lVitreousHemorrhage;
    }

    public void setlVitreousHemorrhage(String lVitreousHemorrhage) {
        this.lVitreousHemorrhage = lVitreousHemorrhage;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getLeftImg() {
        return leftImg;
    }

    public void setLeftImg(String leftImg) {
        this.leftImg = leftImg;
    }

    public String getLeftVideo() {
        return leftVideo;
    }

    public void setLeftVideo(String leftVideo) {
        this.leftVideo = leftVideo;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getrAv() {
        return rAv;
    }

    public void setrAv(String rAv) {
        this.rAv = rAv;
    }

    public String getrCd() {
        return rCd;
    }

    public void setrCd(String rCd) {
        this.rCd = rCd;
    }

    public String getrDiopterOpacification() {
        return rDiopterOpacification;
    }

    public void setrDiopterOpacification(String rDiopterOpacification) {
        this.rDiopterOpacification = rDiopterOpacification;
    }

    public String getrMacularArea() {
        return rMacularArea;
    }

    public void setrMacularArea(String rMacularArea) {
        this.rMacularArea = rMacularArea;
    }

    public String getrMydriasis() {
        return rMydriasis;
    }

    public void setrMydriasis(String rMydriasis) {
        this.rMydriasis = rMydriasis;
    }

    public String getrOpticDisc() {
        return rOpticDisc;
    }

    public void setrOpticDisc(String rOpticDisc) {
        this.rOpticDisc = rOpticDisc;
    }

    public String getrPeripheralRetina() {
        return rPeripheralRetina;
    }

    public void setrPeripheralRetina(String rPeripheralRetina) {
        this.rPeripheralRetina = rPeripheralRetina;
    }

    public String getrRetina() {
        return rRetina;
    }

    public void setrRetina(String rRetina) {
        this.rRetina = rRetina;
    }

    public String getrRetinaVasa() {
        return rRetinaVasa;
    }

    public void setrRetinaVasa(String rRetinaVasa) {
        this.rRetinaVasa = rRetinaVasa;
    }

    public String getrVitreousHemorrhage() {
        return rVitreousHemorrhage;
    }

    public void setrVitreousHemorrhage(String rVitreousHemorrhage) {
        this.rVitreousHemorrhage = rVitreousHemorrhage;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(String reportStatus) {
        this.reportStatus = reportStatus;
    }

    public String getRightImg() {
        return rightImg;
    }

    public void setRightImg(String rightImg) {
        this.rightImg = rightImg;
    }

    public String getRightVideo() {
        return rightVideo;
    }

    public void setRightVideo(String rightVideo) {
        this.rightVideo = rightVideo;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskResult() {
        return taskResult;
    }

    public void setTaskResult(String taskResult) {
        this.taskResult = taskResult;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public CustomerBase getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerBase customer) {
        this.customer = customer;
    }

    /**
     * Returns the stored list itself, so changes by the caller change this object.
     */
    public ArrayList<ExamineReportStatus> getReportStatusList() {
        return reportStatusList;
    }

    public void setReportStatusList(ArrayList<ExamineReportStatus> reportStatusList) {
        this.reportStatusList = reportStatusList;
    }

    /**
     * Zero declares no file descriptors in the flattened form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: forty-six strings, then customer, then reportStatusList.
        // For example, inserting a write after cover without a matching read would put the new
        // value into createTime and shift every later string by one. The read of customer would
        // then start on string data.
        dest.writeString(this.collectFile);
        dest.writeString(this.cover);
        dest.writeString(this.createTime);
        // userId is the fourth write, matching the fourth read in the constructor.
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.duration);
        dest.writeString(this.encounterEncryptId);
        dest.writeString(this.encounterId);
        dest.writeString(this.encryptId);
        dest.writeString(this.eyeType);
        dest.writeString(this.hospitalId);
        dest.writeString(this.hospitalName);
        dest.writeString(this.id);
        dest.writeString(this.lAv);
        dest.writeString(this.lCd);
        dest.writeString(this.lDiopterOpacification);
        dest.writeString(this.lMacularArea);
        dest.writeString(this.lMydriasis);
        dest.writeString(this.lOpticDisc);
        dest.writeString(this.lPeripheralRetina);
        dest.writeString(this.lRetina);
        dest.writeString(this.lRetinaVasa);
        dest.writeString(this.lVitreousHemorrhage);
        dest.writeString(this.lastUpdateTime);
        dest.writeString(this.leftImg);
        dest.writeString(this.leftVideo);
        dest.writeString(this.note);
        dest.writeString(this.rAv);
        dest.writeString(this.rCd);
        dest.writeString(this.rDiopterOpacification);
        dest.writeString(this.rMacularArea);
        dest.writeString(this.rMydriasis);
        dest.writeString(this.rOpticDisc);
        dest.writeString(this.rPeripheralRetina);
        dest.writeString(this.rRetina);
        dest.writeString(this.rRetinaVasa);
        dest.writeString(this.rVitreousHemorrhage);
        dest.writeString(this.remark);
        dest.writeString(this.reportStatus);
        dest.writeString(this.rightImg);
        dest.writeString(this.rightVideo);
        dest.writeString(this.symptom);
        dest.writeString(this.taskId);
        dest.writeString(this.taskResult);
        dest.writeString(this.taskStatus);
        dest.writeString(this.visitDate);
        // writeParcelable writes the object's class name and then its own writeToParcel output, or
        // a null marker when customer is null. The flags are passed on unchanged.
        dest.writeParcelable(this.customer, flags);
        // writeTypedList writes the count and then each element through its own writeToParcel,
        // with no class names. A null list is written as a negative count, and a null element as a
        // zero marker.
        dest.writeTypedList(this.reportStatusList);
    }

    /**
     * Called by CREATOR. It must read the same number of values, of the same types, in the same
     * order as writeToParcel wrote them.
     */
    protected FundiDetail(Parcel in) {
        this.collectFile = in.readString();
        this.cover = in.readString();
        this.createTime = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        this.duration = in.readString();
        this.encounterEncryptId = in.readString();
        this.encounterId = in.readString();
        this.encryptId = in.readString();
        this.eyeType = in.readString();
        this.hospitalId = in.readString();
        this.hospitalName = in.readString();
        this.id = in.readString();
        this.lAv = in.readString();
        this.lCd = in.readString();
        this.lDiopterOpacification = in.readString();
        this.lMacularArea = in.readString();
        this.lMydriasis = in.readString();
        this.lOpticDisc = in.readString();
        this.lPeripheralRetina = in.readString();
        this.lRetina = in.readString();
        this.lRetinaVasa = in.readString();
        this.lVitreousHemorrhage = in.readString();
        this.lastUpdateTime = in.readString();
        this.leftImg = in.readString();
        this.leftVideo = in.readString();
        this.note = in.readString();
        this.rAv = in.readString();
        this.rCd = in.readString();
        this.rDiopterOpacification = in.readString();
        this.rMacularArea = in.readString();
        this.rMydriasis = in.readString();
        this.rOpticDisc = in.readString();
        this.rPeripheralRetina = in.readString();
        this.rRetina = in.readString();
        this.rRetinaVasa = in.readString();
        this.rVitreousHemorrhage = in.readString();
        this.remark = in.readString();
        this.reportStatus = in.readString();
        this.rightImg = in.readString();
        this.rightVideo = in.readString();
        this.symptom = in.readString();
        this.taskId = in.readString();
        this.taskResult = in.readString();
        this.taskStatus = in.readString();
        this.visitDate = in.readString();
        // The class loader is used to load the class named in the stream, which writeParcelable
        // put there before the customer's fields.
        this.customer = in.readParcelable(CustomerBase.class.getClassLoader());
        // No class name was written for the elements, so ExamineReportStatus.CREATOR is given
        // explicitly. A negative count comes back as a null list.
        this.reportStatusList = in.createTypedArrayList(ExamineReportStatus.CREATOR);
    }

    /**
     * Parcel finds this field by name when it rebuilds a FundiDetail. It is also how callers
     * outside the package obtain instances, since the constructor is protected.
     */
    public static final Creator<FundiDetail> CREATOR = new Creator<FundiDetail>() {
        @Override
        public FundiDetail createFromParcel(Parcel source) {
            return new FundiDetail(source);
        }

        @Override
        public FundiDetail[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new FundiDetail[size];
        }
    };
}
