/*
 * Carries one medical record, with patient, doctor, per-eye media and report-status data, so it
 * can be written into and rebuilt from an Android Parcel. writeToParcel flattens the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The Parcel holds no field names, so those two sequences are the only contract between
 * writer and reader. Strings go through writeString and readString, and otherInfo travels as a
 * generic list. reportStatusList travels as a typed list of MedicalReportStatus that is decoded by
 * that class's CREATOR. The only constructor takes a Parcel, so the class has no no-argument
 * constructor.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The class holds nested MedicalValue1 and MedicalReportStatus lists, so parceling an instance
 * also parcels every element of both.
 */
public class MedicalDetailNew implements Parcelable {
    private String admissionNo;
    private String bedNo;
    /**
     * Numeric fields are boxed Integer rather than int so that an absent value stays null instead
     * of becoming 0, and the Parcel methods keep that null.
     */
    private Integer clientType;
    private Integer createBy;
    private Integer departmentId;
    private String departmentName;
    private String doctorAvatar;
    private Integer doctorId;
    private String doctorName;
    private String doctorTeleno;
    private String eyeLeftImg;
    private String eyeLeftVideo;
    private String eyeLeftVision;
    private String eyeRightImg;
    private String eyeRightVideo;
    private String eyeRightVision;
    private Integer hospitalId;
    private String hospitalName;
    private Integer isBase;
    private Integer isDeleted;
    private Integer isEnterprise;
    private Integer isRemote;
    private String medicalCode;
    private String medicalConclusion;
    private String medicalCover;
    /**
     * medicalDate is text here, unlike the long in MedicalDetail, and it passes through the Parcel
     * unchanged without parsing.
     */
    private String medicalDate;
    private String medicalName;
    private String medicalPictures;
    private String medicalVideo;
    private String patientAge;
    /**
     * patientId is a String here but an int in MedicalDetail.
     */
    private String patientId;
    private String patientName;
    private String patientNo;
    /**
     * patientSex is an Integer here, while MedicalDetailDr keeps it as a String.
     */
    private Integer patientSex;
    private String patientTeleno;
    private Integer recordId;
    private String recordNo;
    private String remarks;
    private Integer reportStatus;
    /**
     * ArrayList matches what readArrayList returns when the object is rebuilt from a Parcel.
     */
    private ArrayList<MedicalValue1> otherInfo;
    /**
     * ArrayList matches what createTypedArrayList returns; each element is a MedicalReportStatus,
     * written and read through that class's own Parcel methods.
     */
    private ArrayList<MedicalReportStatus> reportStatusList;
    private String shareId;
    private Integer siId;
    private String taskId;
    private String taskResult;
    private Integer taskStatus;
    private Integer type;

    public String getAdmissionNo() {
        return admissionNo;
    }

    public String getBedNo() {
        return bedNo;
    }

    public Integer getClientType() {
        return clientType;
    }

    public Integer getCreateBy() {
        return createBy;
    }

    public Integer getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDoctorAvatar() {
        return doctorAvatar;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorTeleno() {
        return doctorTeleno;
    }

    public String getEyeLeftImg() {
        return eyeLeftImg;
    }

    public String getEyeLeftVideo() {
        return eyeLeftVideo;
    }

    public String getEyeLeftVision() {
        return eyeLeftVision;
    }

    public String getEyeRightImg() {
        return eyeRightImg;
    }

    public String getEyeRightVideo() {
        return eyeRightVideo;
    }

    public String getEyeRightVision() {
        return eyeRightVision;
    }

    public Integer getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public Integer getIsBase() {
        return isBase;
    }

    public Integer getIsDeleted() {
        return isDeleted;
    }

    public Integer getIsEnterprise() {
        return isEnterprise;
    }

    public Integer getIsRemote() {
        return isRemote;
    }

    public String getMedicalCode() {
        return medicalCode;
    }

    public String getMedicalConclusion() {
        return medicalConclusion;
    }

    public String getMedicalCover() {
        return medicalCover;
    }

    /**
     * Returns the date text exactly as it was set or unparceled; nothing here parses or formats
     * it.
     */
    public String getMedicalDate() {
        return medicalDate;
    }

    public String getMedicalName() {
        return medicalName;
    }

    public String getMedicalPictures() {
        return medicalPictures;
    }

    public String getMedicalVideo() {
        return medicalVideo;
    }

    /**
     * Returns the stored list, not a copy. After unparceling it is the list built by
     * readArrayList, or null if a null list was written.
     */
    public ArrayList<MedicalValue1> getOtherInfo() {
        return otherInfo;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientNo() {
        return patientNo;
    }

    public Integer getPatientSex() {
        return patientSex;
    }

    public String getPatientTeleno() {
        return patientTeleno;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public String getRecordNo() {
        return recordNo;
    }

    public String getRemarks() {
        return remarks;
    }

    public Integer getReportStatus() {
        return reportStatus;
    }

    /**
     * Returns the stored list itself; it is null when never set or when a null list was parceled.
     */
    public ArrayList<MedicalReportStatus> getReportStatusList() {
        return reportStatusList;
    }

    public String getShareId() {
        return shareId;
    }

    public Integer getSiId() {
        return siId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskResult() {
        return taskResult;
    }

    /**
     * Unlike MedicalDetail, taskStatus is an Integer here, so the value can be absent (null).
     */
    public Integer getTaskStatus() {
        return taskStatus;
    }

    public Integer getType() {
        return type;
    }

    public void setAdmissionNo(String admissionNo) {
        this.admissionNo = admissionNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public void setClientType(Integer clientType) {
        this.clientType = clientType;
    }

    public void setCreateBy(Integer createBy) {
        this.createBy = createBy;
    }

    public void setDepartmentId(Integer departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctorTeleno(String doctorTeleno) {
        this.doctorTeleno = doctorTeleno;
    }

    public void setEyeLeftImg(String eyeLeftImg) {
        this.eyeLeftImg = eyeLeftImg;
    }

    public void setEyeLeftVideo(String eyeLeftVideo) {
        this.eyeLeftVideo = eyeLeftVideo;
    }

    public void setEyeLeftVision(String eyeLeftVision) {
        this.eyeLeftVision = eyeLeftVision;
    }

    public void setEyeRightImg(String eyeRightImg) {
        this.eyeRightImg = eyeRightImg;
    }

    public void setEyeRightVideo(String eyeRightVideo) {
        this.eyeRightVideo = eyeRightVideo;
    }

    public void setEyeRightVision(String eyeRightVision) {
        this.eyeRightVision = eyeRightVision;
    }

    public void setHospitalId(Integer hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setIsBase(Integer isBase) {
        this.isBase = isBase;
    }

    public void setIsDeleted(Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setIsEnterprise(Integer isEnterprise) {
        this.isEnterprise = isEnterprise;
    }

    public void setIsRemote(Integer isRemote) {
        this.isRemote = isRemote;
    }

    public void setMedicalCode(String medicalCode) {
        this.medicalCode = medicalCode;
    }

    public void setMedicalConclusion(String medicalConclusion) {
        this.medicalConclusion = medicalConclusion;
    }

    public void setMedicalCover(String medicalCover) {
        this.medicalCover = medicalCover;
    }

    public void setMedicalDate(String medicalDate) {
        this.medicalDate = medicalDate;
    }

    public void setMedicalName(String medicalName) {
        this.medicalName = medicalName;
    }

    public void setMedicalPictures(String medicalPictures) {
        this.medicalPictures = medicalPictures;
    }

    public void setMedicalVideo(String medicalVideo) {
        this.medicalVideo = medicalVideo;
    }

    public void setOtherInfo(ArrayList<MedicalValue1> otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientNo(String patientNo) {
        this.patientNo = patientNo;
    }

    public void setPatientSex(Integer patientSex) {
        this.patientSex = patientSex;
    }

    public void setPatientTeleno(String patientTeleno) {
        this.patientTeleno = patientTeleno;
    }

    public void setRecordId(Integer recordId) {
        this.recordId = recordId;
    }

    public void setRecordNo(String recordNo) {
        this.recordNo = recordNo;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setReportStatus(Integer reportStatus) {
        this.reportStatus = reportStatus;
    }

    public void setReportStatusList(ArrayList<MedicalReportStatus> reportStatusList) {
        this.reportStatusList = reportStatusList;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setSiId(Integer siId) {
        this.siId = siId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskResult(String taskResult) {
        this.taskResult = taskResult;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads field by field in this
        // exact sequence, so adding, removing or moving a line here needs the same change there.
        dest.writeString(admissionNo);
        dest.writeString(bedNo);
        // Every Integer goes through writeValue, so a null field is written too.
        dest.writeValue(clientType);
        // Example of what the order protects: if clientType were written after createBy but still
        // read first, the reader would give the createBy value to clientType and the clientType
        // value to createBy. No error would be raised, since both are Integers.
        dest.writeValue(createBy);
        dest.writeValue(departmentId);
        dest.writeString(departmentName);
        dest.writeString(doctorAvatar);
        dest.writeValue(doctorId);
        dest.writeString(doctorName);
        dest.writeString(doctorTeleno);
        // All three left-eye strings are written before the three right-eye strings, and the
        // constructor reads them in that same order.
        dest.writeString(eyeLeftImg);
        dest.writeString(eyeLeftVideo);
        dest.writeString(eyeLeftVision);
        dest.writeString(eyeRightImg);
        dest.writeString(eyeRightVideo);
        dest.writeString(eyeRightVision);
        dest.writeValue(hospitalId);
        dest.writeString(hospitalName);
        dest.writeValue(isBase);
        dest.writeValue(isDeleted);
        dest.writeValue(isEnterprise);
        dest.writeValue(isRemote);
        dest.writeString(medicalCode);
        dest.writeString(medicalConclusion);
        dest.writeString(medicalCover);
        // medicalDate goes out as a String, so whatever text was set arrives unchanged, and a null
        // arrives as null because writeString handles null.
        dest.writeString(medicalDate);
        dest.writeString(medicalName);
        dest.writeString(medicalPictures);
        dest.writeString(medicalVideo);
        dest.writeString(patientAge);
        dest.writeString(patientId);
        dest.writeString(patientName);
        dest.writeString(patientNo);
        dest.writeValue(patientSex);
        dest.writeString(patientTeleno);
        dest.writeValue(recordId);
        dest.writeString(recordNo);
        dest.writeString(remarks);
        dest.writeValue(reportStatus);
        // writeList writes the element count and then each element through writeValue, so every
        // MedicalValue1 must be a type writeValue can handle, such as a Parcelable or
        // Serializable. A null list is written as a count of -1.
        dest.writeList(otherInfo);
        // writeTypedList writes the count and then each MedicalReportStatus through its own
        // writeToParcel without a class name, which is why the reader must pass
        // MedicalReportStatus.CREATOR. A null list is written as -1.
        dest.writeTypedList(reportStatusList);
        // shareId follows the two lists, so any change in how the lists are written must be
        // matched on read; otherwise shareId and every later field would be read from the wrong
        // position.
        dest.writeString(shareId);
        dest.writeValue(siId);
        dest.writeString(taskId);
        dest.writeString(taskResult);
        dest.writeValue(taskStatus);
        dest.writeValue(type);
    }

    /**
     * Android rebuilds a Parcelable through a public static field named CREATOR; createFromParcel
     * hands the Parcel to the constructor below, which does the actual reading.
     */
    public static final Creator<MedicalDetailNew> CREATOR = new Creator<MedicalDetailNew>() {
        @Override
        public MedicalDetailNew createFromParcel(Parcel source) {
            return new MedicalDetailNew(source);
        }

        @Override
        public MedicalDetailNew[] newArray(int size) {
            // Returns an array of the requested size whose slots all start as null.
            return new MedicalDetailNew[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Every read call
     * here lines up with the matching write call by position alone.
     */
    public MedicalDetailNew(Parcel dest) {
        // Reads start at the Parcel's current position, which must be where writeToParcel began
        // writing this object; reading from any other position misaligns every field.
        admissionNo = dest.readString();
        bedNo = dest.readString();
        // readValue returns the boxed Integer exactly as written, so a null field stays null after
        // unparceling.
        clientType = (Integer) dest.readValue(Integer.class.getClassLoader());
        createBy = (Integer) dest.readValue(Integer.class.getClassLoader());
        departmentId = (Integer) dest.readValue(Integer.class.getClassLoader());
        departmentName = dest.readString();
        doctorAvatar = dest.readString();
        doctorId = (Integer) dest.readValue(Integer.class.getClassLoader());
        doctorName = dest.readString();
        doctorTeleno = dest.readString();
        eyeLeftImg = dest.readString();
        eyeLeftVideo = dest.readString();
        eyeLeftVision = dest.readString();
        eyeRightImg = dest.readString();
        eyeRightVideo = dest.readString();
        eyeRightVision = dest.readString();
        hospitalId = (Integer) dest.readValue(Integer.class.getClassLoader());
        hospitalName = dest.readString();
        isBase = (Integer) dest.readValue(Integer.class.getClassLoader());
        // written with writeValue, so read back the same way
        isDeleted = (Integer) dest.readValue(Integer.class.getClassLoader());
        isEnterprise = (Integer) dest.readValue(Integer.class.getClassLoader());
        isRemote = (Integer) dest.readValue(Integer.class.getClassLoader());
        medicalCode = dest.readString();
        medicalConclusion = dest.readString();
        medicalCover = dest.readString();
        medicalDate = dest.readString();
        medicalName = dest.readString();
        medicalPictures = dest.readString();
        medicalVideo = dest.readString();
        patientAge = dest.readString();
        patientId = dest.readString();
        patientName = dest.readString();
        patientNo = dest.readString();
        patientSex = (Integer) dest.readValue(Integer.class.getClassLoader());
        patientTeleno = dest.readString();
        recordId = (Integer) dest.readValue(Integer.class.getClassLoader());
        recordNo = dest.readString();
        remarks = dest.readString();
        reportStatus = (Integer) dest.readValue(Integer.class.getClassLoader());
        // readArrayList uses MedicalValue1's class loader to resolve the classes of the elements
        // written by writeValue; a count of -1 yields null instead of an empty list.
        otherInfo = dest.readArrayList(MedicalValue1.class.getClassLoader());
        // createTypedArrayList calls MedicalReportStatus.CREATOR once per element and returns null
        // for a written null list, so an empty list and a null list stay distinct across the
        // Parcel.
        reportStatusList = dest.createTypedArrayList(MedicalReportStatus.CREATOR);
        shareId = dest.readString();
        siId = (Integer) dest.readValue(Integer.class.getClassLoader());
        taskId = dest.readString();
        taskResult = dest.readString();
        taskStatus = (Integer) dest.readValue(Integer.class.getClassLoader());
        // type is the last value written and read. Any field added to the class has to sit at the
        // same position in both methods, with matching calls: writeValue and readValue for an
        // Integer, writeString and readString for a String.
        type = (Integer) dest.readValue(Integer.class.getClassLoader());

    }

}
