/*
 * Holds one report-status entry as five nullable strings and passes it through a Parcel.
 * FundiDetail carries a list of these entries and rebuilds them through this CREATOR. Because of
 * that, the write order and read order here are also part of FundiDetail's Parcel format.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamineReportStatus implements Parcelable {

    /**
     * userId and userName are reached only through getDoctorId/setDoctorId and
     * getDoctorName/setDoctorName.
     */
    private String userId;
    private String userName;
    private String reportType;
    private String shareId;
    private String status;

    public ExamineReportStatus() {
    }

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

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is userId, userName, reportType, shareId, status. The Parcel constructor must
        // read in the same order.
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.reportType);
        dest.writeString(this.shareId);
        dest.writeString(this.status);
    }

    public ExamineReportStatus(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.reportType = in.readString();
        this.shareId = in.readString();
        this.status = in.readString();
    }

    /**
     * Used directly by FundiDetail when it reads its typed list, besides the usual lookup by name.
     */
    public static final Creator<ExamineReportStatus> CREATOR = new Creator<ExamineReportStatus>() {
        @Override
        public ExamineReportStatus createFromParcel(Parcel source) {
            return new ExamineReportStatus(source);
        }

        @Override
        public ExamineReportStatus[] newArray(int size) {
            return new ExamineReportStatus[size];
        }
    };
}
