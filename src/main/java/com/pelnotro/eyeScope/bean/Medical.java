/*
 * Serializable summary of one medical record, with its consultation, reporting, patient, doctor
 * and hospital details. The numeric codes are boxed Integers and can be null, while ages, dates
 * and phone numbers stay Strings. The class only stores and returns what it is given, with no
 * parsing or checks.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

public class Medical implements Serializable {
	/**
	 * Deserialization accepts a stream only if its serialVersionUID equals this value. Changing it
	 * makes earlier serialized Medical objects fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -3146202977798172536L;
	private String consultationDate;
	private String consultationDoctorName;
	private String consultationHospitalName;
	private Integer consultationStatus; // 会诊状态
	private Integer consultationType;  // 会诊类型
	private String doctorName;
	private String hospitalName;
	private String medicalConclusion;
	private String medicalCover;
	private String medicalDate;
	private String medicalName;
	/**
	 * Age is a String rather than a number, so no arithmetic or range check happens here.
	 */
	private String patientAge;
	private String patientName;
	private Integer patientSex;
	private String patientTeleno;
	/**
	 * An Integer here, while ImageUpload holds its recordId as a String, so matching the two needs
	 * a conversion.
	 */
	private Integer recordId;
	private Integer reportStatus; //网报状态
	private String shareId; //分享id
	private Integer type;

	
	public String getConsultationDate() {
		return consultationDate;
	}

	public String getConsultationDoctorName() {
		return consultationDoctorName;
	}

	public String getConsultationHospitalName() {
		return consultationHospitalName;
	}

	/**
	 * Returns the boxed value. Unboxing a null into an int throws NullPointerException. Comparing
	 * two results with == is reliable only within the cached range -128 to 127, so use equals.
	 */
	public Integer getConsultationStatus() {
		return consultationStatus;
	}

	public Integer getConsultationType() {
		return consultationType;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getMedicalConclusion() {
		return medicalConclusion;
	}

	public String getMedicalCover() {
		return medicalCover;
	}

	public String getMedicalDate() {
		return medicalDate;
	}

	public String getMedicalName() {
		return medicalName;
	}

	public String getPatientAge() {
		return patientAge;
	}

	public String getPatientName() {
		return patientName;
	}

	public Integer getPatientSex() {
		return patientSex;
	}

	public String getPatientTeleno() {
		return patientTeleno;
	}

	public Integer getRecordId() {
		return recordId;
	}

	/**
	 * The same null and == caveats apply to this and every other Integer getter in this class.
	 */
	public Integer getReportStatus() {
		return reportStatus;
	}

	public String getShareId() {
		return shareId;
	}

	public Integer getType() {
		return type;
	}

	public void setConsultationDate(String consultationDate) {
		this.consultationDate = consultationDate;
	}

	public void setConsultationDoctorName(String consultationDoctorName) {
		this.consultationDoctorName = consultationDoctorName;
	}

	public void setConsultationHospitalName(String consultationHospitalName) {
		this.consultationHospitalName = consultationHospitalName;
	}

	public void setConsultationStatus(Integer consultationStatus) {
		this.consultationStatus = consultationStatus;
	}

	public void setConsultationType(Integer consultationType) {
		this.consultationType = consultationType;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public void setMedicalConclusion(String medicalConclusion) {
		this.medicalConclusion = medicalConclusion;
	}

	public void setMedicalCover(String medicalCover) {
		this.medicalCover = medicalCover;
	}

	public void setMedicalDate(String medicalDate) {
		this.medicalDate = medicalDate;
	}

	public void setMedicalName(String medicalName) {
		this.medicalName = medicalName;
	}

	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setPatientSex(Integer patientSex) {
		this.patientSex = patientSex;
	}

	public void setPatientTeleno(String patientTeleno) {
		this.patientTeleno = patientTeleno;
	}

	public void setRecordId(Integer recordId) {
		this.recordId = recordId;
	}

	public void setReportStatus(Integer reportStatus) {
		this.reportStatus = reportStatus;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
