/*
 * Holds one optometry reading as 22 string fields, each with a plain getter and setter, and
 * implements Parcelable so it can be put into an Intent or Bundle. The Parcel constructor and
 * writeToParcel must handle the fields in exactly the same order, because a parcel has no field
 * names and is read back purely by position. No value is parsed or checked anywhere, so any field
 * may be null or hold any text.
 */
package com.pelnotro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One optometry reading as the serial parsers (app.parser) fill it in and hand it on in a Bundle.
 */
public class Optometry implements Parcelable {
    /**
     * Every value stays text exactly as it was set, so a sphere such as "-1.25" or an axis such as
     * "180" keeps its sign and formatting, and an empty or missing reading is simply null.
     */
    private String recordId;
    private String examDate;
    private String clinicName;
    private String patientName;
    private String doctorName;
    private String remark;
    private String leftSphere;
    private String leftAxis;
    private String rightCylinder;
    private String leftPd;
    private String rightSphere;
    private String rightAxis;
    private String rightPd;
    private String rightIop;
    private String rightVision;
    private String rightEye;
    private String leftVision;
    private String leftEye;
    private String leftIop;
    private String diagnosis;
    private String followUp;
    private String notes;

    /**
     * Leaves every field null so that a parser can fill in only the values it finds through the
     * setters.
     */
    public Optometry() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them. The order is not grouped by eye:
     * leftSphere, leftAxis, rightCylinder and then leftPd come in sequence. Reordering, inserting
     * or dropping a read without the matching change in writeToParcel would shift every later
     * value into the wrong field. For example, swapping leftAxis and rightCylinder here alone
     * would place each one's value in the other.
     */
    protected Optometry(Parcel in) {
        recordId = in.readString();
        examDate = in.readString();
        clinicName = in.readString();
        patientName = in.readString();
        doctorName = in.readString();
        remark = in.readString();
        leftSphere = in.readString();
        leftAxis = in.readString();
        rightCylinder = in.readString();
        leftPd = in.readString();
        rightSphere = in.readString();
        rightAxis = in.readString();
        rightPd = in.readString();
        rightIop = in.readString();
        rightVision = in.readString();
        rightEye = in.readString();
        leftVision = in.readString();
        leftEye = in.readString();
        leftIop = in.readString();
        diagnosis = in.readString();
        followUp = in.readString();
        notes = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a parcel, and it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<Optometry> CREATOR = new Creator<Optometry>() {
        @Override
        public Optometry createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads all 22 strings.
            return new Optometry(in);
        }

        @Override
        public Optometry[] newArray(int size) {
            // Supplies a typed array of the requested size with null elements, which Android uses
            // when it unparcels arrays of this type.
            return new Optometry[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object carries only strings and no file descriptors.
        return 0;
    }

    /**
     * writeString accepts null and readString gives null back, so unset fields survive the round
     * trip as null. The flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor one to one. A new
        // field has to be added in the same position in both places.
        dest.writeString(recordId);
        dest.writeString(examDate);
        dest.writeString(clinicName);
        dest.writeString(patientName);
        dest.writeString(doctorName);
        dest.writeString(remark);
        dest.writeString(leftSphere);
        dest.writeString(leftAxis);
        dest.writeString(rightCylinder);
        dest.writeString(leftPd);
        dest.writeString(rightSphere);
        dest.writeString(rightAxis);
        dest.writeString(rightPd);
        dest.writeString(rightIop);
        dest.writeString(rightVision);
        dest.writeString(rightEye);
        dest.writeString(leftVision);
        dest.writeString(leftEye);
        dest.writeString(leftIop);
        dest.writeString(diagnosis);
        dest.writeString(followUp);
        dest.writeString(notes);
    }

    /**
     * Each getter returns the stored string unchanged. This is null if the value was never set or
     * arrived as null in a parcel.
     */
    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getExamDate() {
        return examDate;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLeftSphere() {
        return leftSphere;
    }

    public void setLeftSphere(String leftSphere) {
        this.leftSphere = leftSphere;
    }

    public String getLeftAxis() {
        return leftAxis;
    }

    public void setLeftAxis(String leftAxis) {
        this.leftAxis = leftAxis;
    }

    public String getRightCylinder() {
        return rightCylinder;
    }

    public void setRightCylinder(String rightCylinder) {
        this.rightCylinder = rightCylinder;
    }

    public String getLeftPd() {
        return leftPd;
    }

    public void setLeftPd(String leftPd) {
        this.leftPd = leftPd;
    }

    public String getRightSphere() {
        return rightSphere;
    }

    public void setRightSphere(String rightSphere) {
        this.rightSphere = rightSphere;
    }

    public String getRightAxis() {
        return rightAxis;
    }

    public void setRightAxis(String rightAxis) {
        this.rightAxis = rightAxis;
    }

    public String getRightPd() {
        return rightPd;
    }

    public void setRightPd(String rightPd) {
        this.rightPd = rightPd;
    }

    public String getRightIop() {
        return rightIop;
    }

    public void setRightIop(String rightIop) {
        this.rightIop = rightIop;
    }

    public String getRightVision() {
        return rightVision;
    }

    public void setRightVision(String rightVision) {
        this.rightVision = rightVision;
    }

    public String getRightEye() {
        return rightEye;
    }

    public void setRightEye(String rightEye) {
        this.rightEye = rightEye;
    }

    public String getLeftVision() {
        return leftVision;
    }

    public void setLeftVision(String leftVision) {
        this.leftVision = leftVision;
    }

    public String getLeftEye() {
        return leftEye;
    }

    public void setLeftEye(String leftEye) {
        this.leftEye = leftEye;
    }

    public String getLeftIop() {
        return leftIop;
    }

    public void setLeftIop(String leftIop) {
        this.leftIop = leftIop;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getFollowUp() {
        return followUp;
    }

    public void setFollowUp(String followUp) {
        this.followUp = followUp;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
