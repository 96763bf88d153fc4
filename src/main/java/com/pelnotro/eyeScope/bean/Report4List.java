/*
 * Holds sixteen String values describing a report list entry and passes them between components
 * through a Parcel. writeToParcel writes the fields in declaration order, and the public Parcel
 * constructor reads them back in that same order, with CREATOR connecting the two. The doctor
 * accessors read and write userId and userName. No value is derived from another: customerAge and
 * customerBirthday are stored independently, and isStudent is a String rather than a boolean.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 诊间报告列表
 */

public class Report4List implements Parcelable {
    // 临床诊断
    private String clinicalDiagnosis;
    // 年龄
    private String customerAge;
    // 生日
    private String customerBirthday;
    // 客户名称
    private String customerName;
    // 客户性别
    private String customerSex;

    /**
     * Sixth in the parcel order, between customerSex and userId.
     */
    private String customerTeleno;

    // 用户id
    private String userId;

    /**
     * Reached only through getDoctorName and setDoctorName, which use this field despite their
     * different name.
     */
    private String userName;
    // 检查部位
    private String examineType;

    private String examineTypeName;

    private String hospitalName;

    private String reportCover;

    private String reportDate;

    private String reportType;

    private String shareId;
    // 是否是学生
    private String isStudent;

    /**
     * Unlike the other parcelled classes in this package, this constructor is public, so any
     * caller holding a Parcel can build an instance directly. It consumes sixteen Strings in the
     * order writeToParcel produces them. Reading from a Parcel positioned elsewhere would fill the
     * fields with unrelated values rather than fail.
     */
    public Report4List(Parcel in) {
        clinicalDiagnosis = in.readString();
        customerAge = in.readString();
        customerBirthday = in.readString();
        customerName = in.readString();
        customerSex = in.readString();
        customerTeleno = in.readString();
        userId = in.readString();
        userName = in.readString();
        examineType = in.readString();
        examineTypeName = in.readString();
        hospitalName = in.readString();
        reportCover = in.readString();
        reportDate = in.readString();
        reportType = in.readString();
        shareId = in.readString();
        isStudent = in.readString();
    }

    public String getClinicalDiagnosis() {
        return clinicalDiagnosis;
    }

    public String getCustomerAge() {
        return customerAge;
    }

    public String getCustomerBirthday() {
        return customerBirthday;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerSex() {
        return customerSex;
    }

    public String getCustomerTeleno() {
        return customerTeleno;
    }

    /**
     * Returns the userId field. getDoctorId and setDoctorId share that one value.
     */
    public String getDoctorId() {
        return userId;
    }

    public String getDoctorName() {
        return userName;
    }

    public String getExamineType() {
        return examineType;
    }

    public String getExamineTypeName() {
        return examineTypeName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getIsStudent() {
        return isStudent;
    }

    public String getReportCover() {
        return reportCover;
    }

    public String getReportDate() {
        return reportDate;
    }

    public String getReportType() {
        return reportType;
    }

    public String getShareId() {
        return shareId;
    }

    public void setClinicalDiagnosis(String clinicalDiagnosis) {
        this.clinicalDiagnosis = clinicalDiagnosis;
    }

    public void setCustomerAge(String customerAge) {
        this.customerAge = customerAge;
    }

    public void setCustomerBirthday(String customerBirthday) {
        this.customerBirthday = customerBirthday;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerSex(String customerSex) {
        this.customerSex = customerSex;
    }

    public void setCustomerTeleno(String customerTeleno) {
        this.customerTeleno = customerTeleno;
    }

    public void setDoctorId(String doctorId) {
        this.userId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.userName = doctorName;
    }

    public void setExamineType(String examineType) {
        this.examineType = examineType;
    }

    public void setExamineTypeName(String examineTypeName) {
        this.examineTypeName = examineTypeName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setIsStudent(String isStudent) {
        this.isStudent = isStudent;
    }

    public void setReportCover(String reportCover) {
        this.reportCover = reportCover;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    /**
     * Its position after the setters has no effect, because Android finds CREATOR by name. It must
     * stay public, static and final.
     */
    public static final Creator<Report4List> CREATOR = new Creator<Report4List>() {
        @Override
        public Report4List createFromParcel(Parcel in) {
            return new Report4List(in);
        }

        @Override
        public Report4List[] newArray(int size) {
            return new Report4List[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are among the parcelled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clinicalDiagnosis);
        dest.writeString(customerAge);
        dest.writeString(customerBirthday);
        dest.writeString(customerName);
        dest.writeString(customerSex);
        dest.writeString(customerTeleno);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(examineType);
        dest.writeString(examineTypeName);
        dest.writeString(hospitalName);
        dest.writeString(reportCover);
        dest.writeString(reportDate);
        dest.writeString(reportType);
        dest.writeString(shareId);
        dest.writeString(isStudent);
    }
}
