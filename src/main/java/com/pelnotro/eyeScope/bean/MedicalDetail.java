/*
 * Holds one medical record as a flat set of values that callers fill through the setters and read
 * back through the getters. No method does more than store or return its field, so nothing is
 * checked or converted, and the calls need no set order. The class is Serializable, and
 * MedicalDetailDr extends it, so a serialized MedicalDetailDr carries these fields as well as its
 * own. Fields that are never set keep Java defaults: null for the strings and the list, and 0 for
 * the int and long values.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;
import java.util.List;

public class MedicalDetail implements Serializable {

    private String assignee;
    private String medicalConclusion;
    private String doctorAvatar;
    private String hospitalName;
    /**
     * The is-prefixed values are plain ints, not booleans, so any int is accepted and stored as
     * given; an unset one reads as 0.
     */
    private int isEnterprise;
    private String procInstId;
    private String medicalCover;
    /**
     * Dates are held as long values here, while MedicalDetailNew keeps its medicalDate as a
     * String, so moving a value between the two classes needs an explicit conversion.
     */
    private long medicalDate;
    private int recordId;
    private int isCandidate;
    private String shareId;
    private int isUsed;
    /**
     * processStatus and reportStatus are ints while taskStatus below is a String, so code compares
     * the first two by value and taskStatus with equals.
     */
    private int processStatus;
    private int isRemote;
    /**
     * patientId is an int here but a String in MedicalDetailNew.
     */
    private int patientId;
    private String medicalName;
    private long medicalAskDate;
    private String departmentName;
    private int isBase;
    private String medicalVideo;
    private int medicalType;
    private int hospitalId;
    private int reportStatus;
    private int departmentId;
    private String taskId;
    private String medicalPictures;
    private String medicalCode;
    private String doctorName;
    /**
     * Serializing this object writes the list too. That succeeds only if the list object and every
     * MedicalValue1 in it are themselves serializable; otherwise writeObject throws
     * NotSerializableException.
     */
    private List<MedicalValue1> otherInfo;
    private int doctorId;
    private String taskDefKey;
    private String medicalKey;
    private String taskResult;
    private String taskStatus;
    /**
     * A fixed serialVersionUID lets Java serialization keep treating stored or transmitted
     * instances as compatible after fields or methods are edited. Changing it makes previously
     * serialized data fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -2917992166821060117L;

    public String getAssignee() {
        return assignee;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDoctorAvatar() {
        return doctorAvatar;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public int getIsBase() {
        return isBase;
    }

    public int getIsCandidate() {
        return isCandidate;
    }

    public int getIsEnterprise() {
        return isEnterprise;
    }

    public int getIsRemote() {
        return isRemote;
    }

    public int getIsUsed() {
        return isUsed;
    }

    /**
     * Returns the raw long as stored, with no unit or time zone applied; it is 0 when never set.
     */
    public long getMedicalAskDate() {
        return medicalAskDate;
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

    public long getMedicalDate() {
        return medicalDate;
    }

    public String getMedicalKey() {
        return medicalKey;
    }

    public String getMedicalName() {
        return medicalName;
    }

    public String getMedicalPictures() {
        return medicalPictures;
    }

    public int getMedicalType() {
        return medicalType;
    }

    public String getMedicalVideo() {
        return medicalVideo;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this object; it may be null when never set.
     */
    public List<MedicalValue1> getOtherInfo() {
        return otherInfo;
    }

    public int getPatientId() {
        return patientId;
    }

    public String getProcInstId() {
        return procInstId;
    }

    public int getProcessStatus() {
        return processStatus;
    }

    public int getRecordId() {
        return recordId;
    }

    public int getReportStatus() {
        return reportStatus;
    }

    public String getShareId() {
        return shareId;
    }

    public String getTaskDefKey() {
        return taskDefKey;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskResult() {
        return taskResult;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setIsBase(int isBase) {
        this.isBase = isBase;
    }

    public void setIsCandidate(int isCandidate) {
        this.isCandidate = isCandidate;
    }

    public void setIsEnterprise(int isEnterprise) {
        this.isEnterprise = isEnterprise;
    }

    public void setIsRemote(int isRemote) {
        this.isRemote = isRemote;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public void setMedicalAskDate(long medicalAskDate) {
        this.medicalAskDate = medicalAskDate;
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

    public void setMedicalDate(long medicalDate) {
        this.medicalDate = medicalDate;
    }

    public void setMedicalKey(String medicalKey) {
        this.medicalKey = medicalKey;
    }

    public void setMedicalName(String medicalName) {
        this.medicalName = medicalName;
    }

    public void setMedicalPictures(String medicalPictures) {
        this.medicalPictures = medicalPictures;
    }

    public void setMedicalType(int medicalType) {
        this.medicalType = medicalType;
    }

    public void setMedicalVideo(String medicalVideo) {
        this.medicalVideo = medicalVideo;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list are visible
     * through getOtherInfo.
     */
    public void setOtherInfo(List<MedicalValue1> otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    public void setProcessStatus(int processStatus) {
        this.processStatus = processStatus;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setReportStatus(int reportStatus) {
        this.reportStatus = reportStatus;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setTaskDefKey(String taskDefKey) {
        this.taskDefKey = taskDefKey;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskResult(String taskResult) {
        this.taskResult = taskResult;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }
}
