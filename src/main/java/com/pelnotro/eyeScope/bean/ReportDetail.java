/*
 * Carries one report's data as string fields plus a nested CustomerBase, and moves it between
 * Android components as a Parcelable. Values come in through the setters or the Parcel constructor
 * and go out through the getters or writeToParcel. The only logic is the parcel round trip.
 * writeToParcel and the protected constructor must handle the 39 strings in the same order and
 * then the customer, because Parcel reads are positional. The doctor accessors carry names that
 * differ from the user* fields behind them.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The only constructor takes a Parcel and is protected, so code outside this package and its
 * subclasses gets instances through CREATOR.
 */
public class ReportDetail implements Parcelable {
    private String admissionNo;// 病历号
    private String bedNo;// 床号
    private String clinicalDiagnosis;// 临床诊断
    private String clinicalSymptom;// 临床症状
    /**
     * Dates and times stay plain strings here, like examDate; this class does no parsing or format
     * check on them.
     */
    private String createTime;// 报告创建时间
    /**
     * The only field that is not a String, so it is parcelled apart from the rest, last in the
     * stream, through writeParcelable and readParcelable.
     */
    private CustomerBase customer;
    /**
     * The plain and encrypted ids are kept side by side and parcelled separately; nothing in this
     * class derives one from the other, and the same holds for the encounter and examine id pairs.
     */
    private String customerEncryptId;// 加密的客户ID
    private String customerId;// 客户ID
    private String userAvatar;// 医生头像
    private String userId;// 医生userId
    private String userName;// 医生userName
    private String userTeleno;// 医生teleno
    private String electronicSignature;// 电子签名
    private String encounterEncryptId;// 报告单对应 EncounterEncryptId
    private String encounterId;// 报告单对应 EncounterId
    private String examDate;// 检查时间
    private String examineDoctorId;// 检查医生工号
    private String examineDoctorName;// 检查医生
    private String examineEncryptId;// 加密的检查ID
    private String examineId;// 检查ID
    private String examineType;// 检查类型ID
    private String examineTypeName;// 检查类型名称
    private String eyeLeftImg;// 左眼图
    private String eyeLeftVision;// 左眼视力
    private String eyeRightImg;// 右眼图
    private String eyeRightVision;// 右眼视力
    private String hospitalId;// 机构ID
    private String hospitalName;// 机构名称
    /**
     * Stored as text; nothing here converts it to a number or boolean, and any value passes
     * through unchanged.
     */
    private String isEnterprise;// 是否医疗单位，0-个人，1-医院
    private String remarks;// 说明
    private String reportCover;// 报告图
    /**
     * Independent of hospitalId and hospitalName; no code here copies one pair into the other, so
     * the two can differ.
     */
    private String reportHospId;// 报告单中的机构ID
    private String reportHospName;// 机构名称
    private String reportId;// 报告ID
    private String reportImg;// 报告单ID
    private String reportType;// 报告单类型
    private String shareId;// 分享ID
    private String submitDepartment;// 送检科室
    private String submitDoctor;// 送检医生
    private String submitUnit;// 送检单位
    /**
     * Android finds this field by its exact name through reflection when unparcelling.
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * array of nulls of the given size.
     */
    public static final Creator<ReportDetail> CREATOR = new Creator<ReportDetail>() {

        @Override
        public ReportDetail createFromParcel(Parcel source) {
            return new ReportDetail(source);
        }

        @Override
        public ReportDetail[] newArray(int size) {
            return new ReportDetail[size];
        }
    };

    /**
     * Getters return fields as stored, with no defaults, so a field that was never set or was
     * written as null reads as null.
     */
    public String getAdmissionNo() {
        return admissionNo;
    }

    public String getBedNo() {
        return bedNo;
    }

    public String getClinicalDiagnosis() {
        return clinicalDiagnosis;
    }

    public String getClinicalSymptom() {
        return clinicalSymptom;
    }

    public String getCreateTime() {
        return createTime;
    }

    public CustomerBase getCustomer() {
        return customer;
    }

    public String getCustomerEncryptId() {
        return customerEncryptId;
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * There is no separate doctor field: getDoctorAvatar returns userAvatar, getDoctorId returns
     * userId, getDoctorName returns userName and getDoctorTeleno returns userTeleno.
     */
    public String getDoctorAvatar() {
        return userAvatar;
    }

    public String getDoctorId() {
        return userId;
    }

    public String getDoctorName() {
        return userName;
    }

    public String getDoctorTeleno() {
        return userTeleno;
    }

    public String getElectronicSignature() {
        return electronicSignature;
    }

    public String getEncounterEncryptId() {
        return encounterEncryptId;
    }

    public String getEncounterId() {
        return encounterId;
    }

    public String getExamDate() {
        return examDate;
    }

    public String getExamineDoctorId() {
        return examineDoctorId;
    }

    public String getExamineDoctorName() {
        return examineDoctorName;
    }

    public String getExamineEncryptId() {
        return examineEncryptId;
    }

    public String getExamineId() {
        return examineId;
    }

    public String getExamineType() {
        return examineType;
    }

    public String getExamineTypeName() {
        return examineTypeName;
    }

    public String getEyeLeftImg() {
        return eyeLeftImg;
    }

    public String getEyeLeftVision() {
        return eyeLeftVision;
    }

    public String getEyeRightImg() {
        return eyeRightImg;
    }

    public String getEyeRightVision() {
        return eyeRightVision;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getIsEnterprise() {
        return isEnterprise;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getReportCover() {
        return reportCover;
    }

    public String getReportHospId() {
        return reportHospId;
    }

    public String getReportHospName() {
        return reportHospName;
    }

    public String getReportId() {
        return reportId;
    }

    public String getReportImg() {
        return reportImg;
    }

    public String getReportType() {
        return reportType;
    }

    public String getShareId() {
        return shareId;
    }

    public String getSubmitDepartment() {
        return submitDepartment;
    }

    public String getSubmitDoctor() {
        return submitDoctor;
    }

    public String getSubmitUnit() {
        return submitUnit;
    }

    /**
     * Setters store values unchanged, with no trimming, validation or null check.
     */
    public void setAdmissionNo(String admissionNo) {
        this.admissionNo = admissionNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public void setClinicalDiagnosis(String clinicalDiagnosis) {
        this.clinicalDiagnosis = clinicalDiagnosis;
    }

    public void setClinicalSymptom(String clinicalSymptom) {
        this.clinicalSymptom = clinicalSymptom;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCustomer(CustomerBase customer) {
        this.customer = customer;
    }

    public void setCustomerEncryptId(String customerEncryptId) {
        this.customerEncryptId = customerEncryptId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Mirror of the doctor getters: these four setters write userAvatar, userId, userName and
     * userTeleno under doctor names.
     */
    public void setDoctorAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setDoctorId(String userId) {
        this.userId = userId;
    }

    public void setDoctorName(String userName) {
        this.userName = userName;
    }

    public void setDoctorTeleno(String userTeleno) {
        this.userTeleno = userTeleno;
    }

    public void setElectronicSignature(String electronicSignature) {
        this.electronicSignature = electronicSignature;
    }

    public void setEncounterEncryptId(String encounterEncryptId) {
        this.encounterEncryptId = encounterEncryptId;
    }

    public void setEncounterId(String encounterId) {
        this.encounterId = encounterId;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public void setExamineDoctorId(String examineDoctorId) {
        this.examineDoctorId = examineDoctorId;
    }

    public void setExamineDoctorName(String examineDoctorName) {
        this.examineDoctorName = examineDoctorName;
    }

    public void setExamineEncryptId(String examineEncryptId) {
        this.examineEncryptId = examineEncryptId;
    }

    public void setExamineId(String examineId) {
        this.examineId = examineId;
    }

    public void setExamineType(String examineType) {
        this.examineType = examineType;
    }

    public void setExamineTypeName(String examineTypeName) {
        this.examineTypeName = examineTypeName;
    }

    public void setEyeLeftImg(String eyeLeftImg) {
        this.eyeLeftImg = eyeLeftImg;
    }

    public void setEyeLeftVision(String eyeLeftVision) {
        this.eyeLeftVision = eyeLeftVision;
    }

    public void setEyeRightImg(String eyeRightImg) {
        this.eyeRightImg = eyeRightImg;
    }

    public void setEyeRightVision(String eyeRightVision) {
        this.eyeRightVision = eyeRightVision;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setIsEnterprise(String isEnterprise) {
        this.isEnterprise = isEnterprise;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setReportCover(String reportCover) {
        this.reportCover = reportCover;
    }

    public void setReportHospId(String reportHospId) {
        this.reportHospId = reportHospId;
    }

    public void setReportHospName(String reportHospName) {
        this.reportHospName = reportHospName;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setReportImg(String reportImg) {
        this.reportImg = reportImg;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setSubmitDepartment(String submitDepartment) {
        this.submitDepartment = submitDepartment;
    }

    public void setSubmitDoctor(String submitDoctor) {
        this.submitDoctor = submitDoctor;
    }

    public void setSubmitUnit(String submitUnit) {
        this.submitUnit = submitUnit;
    }

    /**
     * Returns 0 because no field held directly here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings are written in a fixed order that is not the field declaration order:
     * customerEncryptId follows createTime, and customer comes last. The constructor below reads
     * the same sequence, so adding, removing or moving a field needs the same change in both, or
     * later values land in the wrong fields. A null string is written as a null marker and read
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(admissionNo);
        dest.writeString(bedNo);
        dest.writeString(clinicalDiagnosis);
        dest.writeString(clinicalSymptom);
        dest.writeString(createTime);
        dest.writeString(customerEncryptId);
        dest.writeString(customerId);
        dest.writeString(userAvatar);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userTeleno);
        dest.writeString(electronicSignature);
        dest.writeString(encounterEncryptId);
        dest.writeString(encounterId);
        dest.writeString(examDate);
        dest.writeString(examineDoctorId);
        dest.writeString(examineDoctorName);
        dest.writeString(examineEncryptId);
        dest.writeString(examineId);
        dest.writeString(examineType);
        dest.writeString(examineTypeName);
        dest.writeString(eyeLeftImg);
        dest.writeString(eyeLeftVision);
        dest.writeString(eyeRightImg);
        dest.writeString(eyeRightVision);
        dest.writeString(hospitalId);
        dest.writeString(hospitalName);
        dest.writeString(isEnterprise);
        dest.writeString(remarks);
        dest.writeString(reportCover);
        dest.writeString(reportHospId);
        dest.writeString(reportHospName);
        dest.writeString(reportId);
        dest.writeString(reportImg);
        dest.writeString(reportType);
        dest.writeString(shareId);
        dest.writeString(submitDepartment);
        dest.writeString(submitDoctor);
        dest.writeString(submitUnit);
        // The flags are handed on to the nested object. writeParcelable also records its class
        // name, which readParcelable resolves later with the class loader supplied there.
        dest.writeParcelable(customer, flags);
    }

    /**
     * Reads strictly by position, mirroring writeToParcel step for step; it must be given a Parcel
     * produced by that method.
     */
    protected ReportDetail(Parcel in) {
        admissionNo = in.readString();
        bedNo = in.readString();
        clinicalDiagnosis = in.readString();
        clinicalSymptom = in.readString();
        createTime = in.readString();
        customerEncryptId = in.readString();
        customerId = in.readString();
        userAvatar = in.readString();
        userId = in.readString();
        userName = in.readString();
        userTeleno = in.readString();
        electronicSignature = in.readString();
        encounterEncryptId = in.readString();
        encounterId = in.readString();
        examDate = in.readString();
        examineDoctorId = in.readString();
        examineDoctorName = in.readString();
        examineEncryptId = in.readString();
        examineId = in.readString();
        examineType = in.readString();
        examineTypeName = in.readString();
        eyeLeftImg = in.readString();
        eyeLeftVision = in.readString();
        eyeRightImg = in.readString();
        eyeRightVision = in.readString();
        hospitalId = in.readString();
        hospitalName = in.readString();
        isEnterprise = in.readString();
        remarks = in.readString();
        reportCover = in.readString();
        reportHospId = in.readString();
        reportHospName = in.readString();
        reportId = in.readString();
        reportImg = in.readString();
        reportType = in.readString();
        shareId = in.readString();
        submitDepartment = in.readString();
        submitDoctor = in.readString();
        submitUnit = in.readString();
        // CustomerBase's class loader lets the recorded class name be resolved; a customer written
        // as null comes back as null.
        customer = in.readParcelable(CustomerBase.class.getClassLoader());
    }
}
