/*
 * Holds one report-status entry (doctor, report type, share id and status), which MedicalDetailNew
 * carries in its reportStatusList. writeToParcel writes the three Integers with writeValue, so
 * null survives, and writes shareId with writeString. The Parcel constructor reads them back in
 * the same order, and CREATOR lets createTypedArrayList rebuild each list element.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MedicalReportStatus implements Parcelable {
    private Integer doctorId;
    private Integer reportType;
    private String shareId;
    private Integer status;

    /**
     * The explicit no-argument constructor is needed because declaring the Parcel constructor
     * removes Java's implicit default one.
     */
    public MedicalReportStatus() {}

    public Integer getDoctorId() {
        return doctorId;
    }

    public Integer getReportType() {
        return reportType;
    }

    public String getShareId() {
        return shareId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public void setReportType(Integer reportType) {
        this.reportType = reportType;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(doctorId);
        dest.writeValue(reportType);
        dest.writeString(shareId);
        dest.writeValue(status);
    }

    public static final Creator<MedicalReportStatus> CREATOR = new Creator<MedicalReportStatus>() {
        @Override
        public MedicalReportStatus createFromParcel(Parcel source) {
            return new MedicalReportStatus(source);
        }

        @Override
        public MedicalReportStatus[] newArray(int size) {
            return new MedicalReportStatus[size];
        }
    };

    /**
     * Reads in the exact write order: doctorId, reportType, shareId, status. Swapping two reads
     * would silently exchange values between fields of the same type.
     */
    public MedicalReportStatus(Parcel dest){
        doctorId = (Integer) dest.readValue(Integer.class.getClassLoader());
        reportType = (Integer) dest.readValue(Integer.class.getClassLoader());
        shareId = dest.readString();
        status = (Integer) dest.readValue(Integer.class.getClassLoader());
    }

}
