/*
 * Holds one row of a record list as thirteen String fields and one int processStatus, each with a
 * plain getter and setter, and no method checks or converts a value. An instance is either built
 * empty and filled through the setters, or built in one step with the 13-argument constructor. It
 * implements Serializable and has no transient fields, so Java serialization keeps every field.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

/**
 * 创建的病历
 *
 */

public class MedicalResultList implements Serializable{
	/**
	 * 病历列表解析类
	 */
	private static final long serialVersionUID = -3146202977798172536L;
	private String recordId;//图片ID
	private String medicalCover;//图片地址
	private String medicalDate;//图片生成时间
	private String medicalTypeName;//图片描述
	/**
	 * reportStatus and processStatus (below) carry the same status comment but are separate
	 * fields, one String and one int. Setting one leaves the other unchanged, so code reading a
	 * status has to use whichever field the data actually filled.
	 */
	private String reportStatus;//报告状态 1:待提交；0：已提交；2：生成中
	private String patientId;//病人ID
	private String patientName;//病人姓名
	private String patientAvatar;//病人头像地址
	/**
	 * Age is kept as text, so no numeric range is checked here; code that computes with it must
	 * parse it and handle null or non-numeric text.
	 */
	private String patientAge;//病人年龄
	private String patientSex;//病人性别
	private String shareId;//分享的ID
	private String type;//虚拟眼 还是临床眼 1 临床眼 2 虚拟眼 3 多图 4 投屏
	/**
	 * Defaults to 0 when never set, which reads the same as a status that was explicitly set to 0.
	 */
	private int processStatus;//报告状态 1:待提交；0：已提交；2：生成中
	private String medicalConclusion;//报告建议

	public String getMedicalConclusion() {
		return medicalConclusion;
	}

	public String getMedicalCover() {
		return medicalCover;
	}

	public String getMedicalDate() {
		return medicalDate;
	}

	public String getMedicalTypeName() {
		return medicalTypeName;
	}

	public String getPatientAge() {
		return patientAge;
	}

	public String getPatientAvatar() {
		return patientAvatar;
	}

	public String getPatientId() {
		return patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public int getProcessStatus() {
		return processStatus;
	}

	public String getRecordId() {
		return recordId;
	}

	public String getReportStatus() {
		return reportStatus;
	}

	public String getShareId() {
		return shareId;
	}

	public String getType() {
		return type;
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
	public void setMedicalTypeName(String medicalTypeName) {
		this.medicalTypeName = medicalTypeName;
	}
	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}
	public void setPatientAvatar(String patientAvatar) {
		this.patientAvatar = patientAvatar;
	}
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}
	public void setProcessStatus(int processStatus) {
		this.processStatus = processStatus;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public void setReportStatus(String reportStatus) {
		this.reportStatus = reportStatus;
	}
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Leaves every String field null and processStatus at 0 until the setters are called.
	 */
	public MedicalResultList() {}
	/**
	 * Takes the fields in their declared order but skips processStatus, which stays 0 until
	 * setProcessStatus is called.
	 */
	public MedicalResultList(String recordId, String medicalCover,
			String medicalDate, String medicalTypeName, String reportStatus,
			String patientId, String patientName, String patientAvatar,
			String patientAge, String patientSex, String shareId, String type,
			String medicalConclusion) {
		super();
		this.recordId = recordId;
		this.medicalCover = medicalCover;
		this.medicalDate = medicalDate;
		this.medicalTypeName = medicalTypeName;
		this.reportStatus = reportStatus;
		this.patientId = patientId;
		this.patientName = patientName;
		this.patientAvatar = patientAvatar;
		this.patientAge = patientAge;
		this.patientSex = patientSex;
		this.shareId = shareId;
		this.type = type;
		this.medicalConclusion = medicalConclusion;
	}


	
	
}
