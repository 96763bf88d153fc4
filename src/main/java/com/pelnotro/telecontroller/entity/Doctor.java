/*
 * A serializable profile of one doctor. It is made of string fields plus nested Hospital,
 * Department and DoctorStatistic objects. Serializing a Doctor writes that whole object graph, so
 * each nested type must itself be Serializable, as Hospital, Department and DoctorStatistic are.
 * Values such as working age, fees, active state and the friend flag are kept as strings, while
 * doctorStatus is an int. The no-argument constructor makes both fees empty strings and clears the
 * selection flag. All other reference fields start null and doctorStatus starts at 0.
 */
package com.pelnotro.telecontroller.entity;

import java.io.Serializable;

public class Doctor implements Serializable {


    /**
     * Stream version id. Changing it makes Doctor objects serialized before the change unreadable.
     */
    private static final long serialVersionUID = -7692945364967496959L;

    /**
     * 医生ID
     */
    private String doctorId;
    /**
     * 医生姓名
     */
    private String doctorName;
    /**
     * 医生头像
     */
    private String doctorAvatar;
    /**
     * 密码
     */
    private String doctorPassword;
    /**
     * 医院
     */
    private Hospital hospital;
    /**
     * 性别
     */
    private String doctorSex;
    /**
     * 工作时间年份
     */
    private String doctorWorkingAge;
    /**
     * 生日
     */
    private String doctorBirthday;
    /**
     * 职位
     */
    private String doctorTitle;
    /**
     * 医生荣誉
     */
    private String doctorHonor;
    /**
     * 专长
     */
    private String doctorSpecialty;

    private String doctorBind;
    /**
     * 微信
     */
    private String doctorWechatId;
    /**
     * 微博
     */
    private String doctorWeibo;
    /**
     * QQ
     */
    private String doctorQQ;
    /**
     * 状态
     */
    private String doctorIsactive;
    /**
     * 状态
     */
    private int doctorStatus;
    /**
     * 联系电话
     */
    private String doctorTeleno;
    /**
     * 科室
     */
    private Department department;

    /**
     * 图片
     */
    private String doctorPictures;
    /**
     * A selection flag, separate from the profile values. It is false after the no-argument
     * constructor.
     */
    private boolean isSelect;
    /**
     * Both fees start as empty strings, not null. Callers can therefore show or join them before
     * any fee is set, with no null check.
     */
    private String doctorFee;
    private String consultationFee;
    /**
     * Held as a String, not a boolean. Only setIsFriend sets it, and it is null until then.
     */
    private String isFriend;
    /**
     * Held apart from the main hospital field. With JavaBeans naming, the accessors geteHospital
     * and seteHospital map to a property named eHospital. Capitalized forms such as getEHospital
     * would map to EHospital instead.
     */
    private Hospital eHospital;
    /**
     * Uses the same lower-case accessor pattern as eHospital: getpHospital and setpHospital map to
     * the property pHospital.
     */
    private Hospital pHospital;
    /**
     * 角色编码
     */
    private String roleCode;
    /**
     * 是否是企业员工
     */
    private String isEnterprise;

    /**
     * accesstoken
     */
    private String accessToken;

    /**
     * 医生数量统计
     */
    private DoctorStatistic doctorStatistic;

    /**
     * This is the only constructor. Setters fill every other field afterwards.
     */
    public Doctor() {
        doctorFee = "";
        consultationFee = "";
        isSelect = false;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getConsultationFee() {
        return this.consultationFee;
    }

    /**
     * Returns the stored Department reference itself. Changing that object also changes what this
     * doctor reports.
     */
    public Department getDepartment() {
        return this.department;
    }

    public String getDoctorAvatar() {
        return this.doctorAvatar;
    }


    public String getDoctorBind() {
        return this.doctorBind;
    }


    public String getDoctorBirthday() {
        return this.doctorBirthday;
    }


    public String getDoctorFee() {
        return this.doctorFee;
    }

    public String getDoctorHonor() {
        return this.doctorHonor;
    }

    public String getDoctorId() {
        return this.doctorId;
    }

    public String getDoctorIsactive() {
        return this.doctorIsactive;
    }

    public String getDoctorName() {
        return this.doctorName;
    }

    public String getDoctorPassword() {
        return this.doctorPassword;
    }


    public String getDoctorPictures() {
        return this.doctorPictures;
    }

    public String getDoctorQQ() {
        return this.doctorQQ;
    }

    public String getDoctorSex() {
        return this.doctorSex;
    }

    public String getDoctorSpecialty() {
        return this.doctorSpecialty;
    }

    public int getDoctorStatus() {
        return this.doctorStatus;
    }

    public String getDoctorTeleno() {
        return this.doctorTeleno;
    }

    public String getDoctorTitle() {
        return this.doctorTitle;
    }

    public String getDoctorWechatId() {
        return this.doctorWechatId;
    }


    public String getDoctorWeibo() {
        return this.doctorWeibo;
    }

    public String getDoctorWorkingAge() {
        return this.doctorWorkingAge;
    }

    /**
     * Returns the stored Hospital reference itself, together with its City. Changes made through
     * it are seen by this doctor.
     */
    public Hospital getHospital() {
        return this.hospital;
    }

    public String getIsEnterprise() {
        return isEnterprise;
    }

    public String getIsFriend() {
        return this.isFriend;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public Hospital geteHospital() {
        return eHospital;
    }

    public Hospital getpHospital() {
        return pHospital;
    }

    /**
     * With JavaBeans naming, isSelect and setSelect describe a boolean property named select, not
     * isSelect.
     */
    public boolean isSelect() {
        return this.isSelect;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setConsultationFee(String consultationFee) {
        this.consultationFee = consultationFee;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }

    public void setDoctorBind(String doctorBind) {
        this.doctorBind = doctorBind;
    }

    public void setDoctorBirthday(String doctorBirthday) {
        this.doctorBirthday = doctorBirthday;
    }

    public void setDoctorFee(String doctorFee) {
        this.doctorFee = doctorFee;
    }

    public void setDoctorHonor(String doctorHonor) {
        this.doctorHonor = doctorHonor;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorIsactive(String doctorIsactive) {
        this.doctorIsactive = doctorIsactive;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctorPassword(String doctorPassword) {
        this.doctorPassword = doctorPassword;
    }


    public void setDoctorPictures(String doctorPictures) {
        this.doctorPictures = doctorPictures;
    }

    public void setDoctorQQ(String doctorQQ) {
        this.doctorQQ = doctorQQ;
    }

    public void setDoctorSex(String doctorSex) {
        this.doctorSex = doctorSex;
    }

    public void setDoctorSpecialty(String doctorSpecialty) {
        this.doctorSpecialty = doctorSpecialty;
    }

    public void setDoctorStatus(int doctorStatus) {
        this.doctorStatus = doctorStatus;
    }

    public void setDoctorTeleno(String doctorTeleno) {
        this.doctorTeleno = doctorTeleno;
    }


    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public void setDoctorWechatId(String doctorWechatId) {
        this.doctorWechatId = doctorWechatId;
    }

    public void setDoctorWeibo(String doctorWeibo) {
        this.doctorWeibo = doctorWeibo;
    }

    public void setDoctorWorkingAge(String doctorWorkingAge) {
        this.doctorWorkingAge = doctorWorkingAge;
    }

    public void setHospital(Hospital hospital) {
        this.hospital = hospital;
    }

    public void setIsEnterprise(String isEnterprise) {
        this.isEnterprise = isEnterprise;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void seteHospital(Hospital eHospital) {
        this.eHospital = eHospital;
    }

    public void setpHospital(Hospital pHospital) {
        this.pHospital = pHospital;
    }

    /**
     * Returns the stored statistics object, which is null until setDoctorStatistic is called.
     */
    public DoctorStatistic getDoctorStatistic() {
        return doctorStatistic;
    }

    public void setDoctorStatistic(DoctorStatistic doctorStatistic) {
        this.doctorStatistic = doctorStatistic;
    }

    /**
     * A static accessor for the serialization id. The id is a class constant and is not written as
     * part of a Doctor's state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
