/*
 * Carries one consultation list entry as twenty-one nullable String fields and moves it between
 * Android components through a Parcel. writeToParcel writes the fields in a fixed sequence, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same sequence, so the
 * two methods share one implicit layout. The getters and setters only read and assign fields. No
 * value is parsed, checked or converted, so dates, ages and status codes stay as whatever text was
 * set.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Consultation4List implements Parcelable {
    /**
     * 应答日期
     */
    private String consultationDate;
    /**
     * 应答医师姓名
     */
    private String consultationUserName;
    /**
     * 应答医院名称
     */
    private String consultationOrgName;
    /**
     * 应答状态
     */
    private String consultationStatus;
    /**
     * 应答分类
     */
    private String consultationType;
    /**
     * 患者头像
     */
    private String cover;
    /**
     * 患者年龄
     */
    private String customerAge;
    /**
     * 患者生日
     */
    private String customerBirthday;
    /**
     * 患者姓名
     */
    private String customerName;
    /**
     * 患者性别
     */
    private String customerSex;
    /**
     * 患者电话
     */
    private String customerTeleno;
    /**
     * 上报医生姓名
     */
    private String userName;
    /**
     * 过期时间
     */
    private String endDate;
    /**
     * 加密检查号
     */
    private String examineEncryptId;
    /**
     * 检查种类科目编号
     */
    private String examineType;
    /**
     * 检查种类
     */
    private String examineTypeName;
    /**
     * 上报医院
     */
    private String orgName;
    /**
     * 上报诊所
     */
    private String note;
    /**
     * 快捷回复
     */
    private String remark;

    /**
     * 上报状态
     */
    private String reportStatus;

    /**
     * 是否是学生
     */
    private String isStudent;

    /**
     * Each readString call consumes the next string in the Parcel, so this sequence must match
     * writeToParcel exactly. Suppose writeToParcel gained an extra string just before remark while
     * this constructor did not: remark would read that extra string, reportStatus would get
     * remark's text and isStudent would get reportStatus's. A null written by writeString reads
     * back as null. The class declares no no-argument constructor, so this is the only way to
     * build an instance.
     */
    public Consultation4List(Parcel in) {
        consultationDate = in.readString();
        consultationUserName = in.readString();
        consultationOrgName = in.readString();
        consultationStatus = in.readString();
        consultationType = in.readString();
        cover = in.readString();
        customerAge = in.readString();
        customerBirthday = in.readString();
        customerName = in.readString();
        customerSex = in.readString();
        customerTeleno = in.readString();
        userName = in.readString();
        endDate = in.readString();
        examineEncryptId = in.readString();
        examineType = in.readString();
        examineTypeName = in.readString();
        orgName = in.readString();
        note = in.readString();
        remark = in.readString();
        reportStatus = in.readString();
        isStudent = in.readString();
    }

    /**
     * Android looks up this public static final field by the exact name CREATOR when unparcelling,
     * so renaming it or changing its modifiers stops this type from being read back.
     */
    public static final Creator<Consultation4List> CREATOR = new Creator<Consultation4List>() {
        @Override
        public Consultation4List createFromParcel(Parcel in) {
            return new Consultation4List(in);
        }

        @Override
        public Consultation4List[] newArray(int size) {
            return new Consultation4List[size];
        }
    };

    public String getConsultationDate() {
        return consultationDate;
    }

    public void setConsultationDate(String consultationDate) {
        this.consultationDate = consultationDate;
    }

    /**
     * The accessor name differs from the field. It returns consultationUserName, the answering
     * doctor per that field's comment, not userName.
     */
    public String getConsultationDoctorName() {
        return consultationUserName;
    }

    public void setConsultationDoctorName(String consultationUserName) {
        this.consultationUserName = consultationUserName;
    }

    public String getConsultationHospitalName() {
        return consultationOrgName;
    }

    public void setConsultationHospitalName(String consultationOrgName) {
        this.consultationOrgName = consultationOrgName;
    }

    public String getConsultationStatus() {
        return consultationStatus;
    }

    public void setConsultationStatus(String consultationStatus) {
        this.consultationStatus = consultationStatus;
    }

    public String getConsultationType() {
        return consultationType;
    }

    public void setConsultationType(String consultationType) {
        this.consultationType = consultationType;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCustomerAge() {
        return customerAge;
    }

    public void setCustomerAge(String customerAge) {
        this.customerAge = customerAge;
    }

    public String getCustomerBirthday() {
        return customerBirthday;
    }

    public void setCustomerBirthday(String customerBirthday) {
        this.customerBirthday = customerBirthday;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerSex() {
        return customerSex;
    }

    public void setCustomerSex(String customerSex) {
        this.customerSex = customerSex;
    }

    public String getCustomerTeleno() {
        return customerTeleno;
    }

    public void setCustomerTeleno(String customerTeleno) {
        this.customerTeleno = customerTeleno;
    }

    /**
     * Backed by userName, the reporting doctor per its field comment. This is a separate field
     * from consultationUserName, which getConsultationDoctorName returns.
     */
    public String getDoctorName() {
        return userName;
    }

    public void setDoctorName(String userName) {
        this.userName = userName;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getExamineEncryptId() {
        return examineEncryptId;
    }

    public void setExamineEncryptId(String examineEncryptId) {
        this.examineEncryptId = examineEncryptId;
    }

    public String getExamineType() {
        return examineType;
    }

    public void setExamineType(String examineType) {
        this.examineType = examineType;
    }

    public String getExamineTypeName() {
        return examineTypeName;
    }

    public void setExamineTypeName(String examineTypeName) {
        this.examineTypeName = examineTypeName;
    }

    /**
     * Backed by orgName, the reporting hospital, not consultationOrgName, which
     * getConsultationHospitalName returns.
     */
    public String getHospitalName() {
        return orgName;
    }

    public void setHospitalName(String orgName) {
        this.orgName = orgName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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

    public String getIsStudent() {
        return isStudent;
    }

    public void setIsStudent(String isStudent) {
        this.isStudent = isStudent;
    }

    /**
     * Zero tells Parcelable that the written data holds no file descriptors, which matches
     * writeToParcel writing only strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. Every call writes the same twenty-one strings in field
     * declaration order, and a null field is written as a null string that the constructor reads
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(consultationDate);
        parcel.writeString(consultationUserName);
        parcel.writeString(consultationOrgName);
        parcel.writeString(consultationStatus);
        parcel.writeString(consultationType);
        parcel.writeString(cover);
        parcel.writeString(customerAge);
        parcel.writeString(customerBirthday);
        parcel.writeString(customerName);
        parcel.writeString(customerSex);
        parcel.writeString(customerTeleno);
        parcel.writeString(userName);
        parcel.writeString(endDate);
        parcel.writeString(examineEncryptId);
        parcel.writeString(examineType);
        parcel.writeString(examineTypeName);
        parcel.writeString(orgName);
        parcel.writeString(note);
        parcel.writeString(remark);
        // reportStatus and isStudent come last on both sides. New fields appended after them in
        // both methods keep every earlier position unchanged.
        parcel.writeString(reportStatus);
        parcel.writeString(isStudent);
    }

}
