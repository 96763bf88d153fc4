/*
 * A flat doctor record in which hospital, department and city are held as plain string ids and
 * names. Doctor uses nested Hospital, Department and City objects instead. DoctorNew implements
 * neither Serializable nor Parcelable, so it cannot be put into an Intent extra or a Bundle as an
 * object. It has no explicit constructor, so every field starts null, including both fees.
 * Doctor's constructor, by contrast, sets its fees to empty strings. Every member is a plain
 * getter or setter.
 */
package com.pelnotro.telecontroller.entity;

public class DoctorNew {
    private String id;
    private String name;
    private String avatar;
    private String sex;
    private String pictures;
    private String birthday;
    private String teleNo;
    private String honor;
    private String specialty;
    /**
     * The hospital id and name are stored side by side with nothing linking them. Setting one
     * leaves the other unchanged, so callers must keep the pair consistent.
     */
    private String hospId;
    private String hospName;
    /**
     * Like the hospital pair, the department id and name are set separately and can drift apart.
     */
    private String depId;
    private String depName;
    /**
     * Only the city id is stored here. Doctor holds the city inside its Hospital.
     */
    private String cityId;
    /**
     * A single String status. Doctor splits this into an int doctorStatus and a String
     * doctorIsactive.
     */
    private String status;
    /**
     * Both fees are null until set. Callers that display them should expect null here, unlike with
     * Doctor.
     */
    private String consultationFee;
    private String fee;
    /**
     * The role code and enterprise flag use the same names as the matching Doctor fields. That
     * lets values be copied across field by field.
     */
    private String roleCode;
    private String isEnterprise;
    /**
     * Stored as plain text, like every other field. Whatever a caller passes to setAccessToken is
     * returned unchanged by getAccessToken.
     */
    private String accessToken;
    /**
     * The e and p hospitals are each flattened into an id and a name, matching Doctor's eHospital
     * and pHospital objects.
     */
    private String eHospitalId;
    private String eHospitalName;
    private String pHospitalId;
    private String pHospitalName;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCityId() {
        return cityId;
    }

    public String getConsultationFee() {
        return consultationFee;
    }

    public String getDepId() {
        return depId;
    }

    public String getDepName() {
        return depName;
    }

    public String getFee() {
        return fee;
    }

    public String getHonor() {
        return honor;
    }

    public String getHospId() {
        return hospId;
    }

    public String getHospName() {
        return hospName;
    }

    public String getId() {
        return id;
    }

    public String getIsEnterprise() {
        return isEnterprise;
    }

    public String getName() {
        return name;
    }

    public String getPictures() {
        return pictures;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public String getSex() {
        return sex;
    }

    public String getSpecialty() {
        return specialty;
    }

    public String getStatus() {
        return status;
    }

    public String getTeleNo() {
        return teleNo;
    }

    /**
     * With JavaBeans naming, geteHospitalId maps to the property eHospitalId. The same holds for
     * the other three e and p accessors.
     */
    public String geteHospitalId() {
        return eHospitalId;
    }

    public String geteHospitalName() {
        return eHospitalName;
    }

    public String getpHospitalId() {
        return pHospitalId;
    }

    public String getpHospitalName() {
        return pHospitalName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setConsultationFee(String consultationFee) {
        this.consultationFee = consultationFee;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public void setHospId(String hospId) {
        this.hospId = hospId;
    }

    public void setHospName(String hospName) {
        this.hospName = hospName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsEnterprise(String isEnterprise) {
        this.isEnterprise = isEnterprise;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeleNo(String teleNo) {
        this.teleNo = teleNo;
    }

    public void seteHospitalId(String eHospitalId) {
        this.eHospitalId = eHospitalId;
    }

    public void seteHospitalName(String eHospitalName) {
        this.eHospitalName = eHospitalName;
    }

    public void setpHospitalId(String pHospitalId) {
        this.pHospitalId = pHospitalId;
    }

    public void setpHospitalName(String pHospitalName) {
        this.pHospitalName = pHospitalName;
    }
}
