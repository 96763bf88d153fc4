/*
 * Extends MedicalDetail with patient and admission details. All of them are kept as strings,
 * including age and sex, which MedicalDetailNew holds partly as Integer. Because the superclass is
 * Serializable, serializing an instance writes the inherited fields first and then these seven.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

public class MedicalDetailDr extends MedicalDetail implements Serializable {
    private String admissionNo;
    private String patientAge;
    private String patientAvatar;
    private String patientName;
    private String patientNo;
    private String patientSex;
    private String recordNo;

    /**
     * This class has its own fixed serialVersionUID, separate from the superclass's, and each
     * class's value must stay unchanged for previously serialized data to keep loading.
     */
    private static final long serialVersionUID = 7361605955966411487L;

    public String getAdmissionNo() {
        return admissionNo;
    }

    /**
     * Returned as stored text; nothing here parses it into a number.
     */
    public String getPatientAge() {
        return patientAge;
    }

    public String getPatientAvatar() {
        return patientAvatar;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientNo() {
        return patientNo;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public String getRecordNo() {
        return recordNo;
    }

    public void setAdmissionNo(String admissionNo) {
        this.admissionNo = admissionNo;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public void setPatientAvatar(String patientAvatar) {
        this.patientAvatar = patientAvatar;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientNo(String patientNo) {
        this.patientNo = patientNo;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public void setRecordNo(String recordNo) {
        this.recordNo = recordNo;
    }
}
