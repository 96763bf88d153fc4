/*
 * Holds one list entry as nine String fields and one int processStatus, each with a plain getter
 * and setter and no checks. Beside the record, cover, date, type and share fields it has in common
 * with MedicalResultList, it adds medicalIsRead and medicalIsUsed and has no patient fields. Every
 * field is kept by Java serialization.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

/**
 * 被他人分享的病历记录
 *
 */

public class MedicalSecondResultList implements Serializable{
	/**
	 * 病历列表解析类
	 */
	private static final long serialVersionUID = -3146202977798172536L;
	private String recordId;//图片ID
	private String medicalCover;//图片地址
	private String medicalDate;//图片生成时间
	private String medicalTypeName;//图片描述
	private String reportStatus;//报告状态 1:待提交；0：已提交；2：生成中
	/**
	 * Both flags are kept as text, so comparisons have to use the exact string the data carries;
	 * no method here checks the value.
	 */
	private String medicalIsRead;//报告状态   0:未读取   已读 1：未读取
	private String medicalIsUsed;//报告状态   0:未使用   已使用 1：未使用
	private String shareId;//分享的ID
	private int processStatus;//报告状态 1:待提交；0：已提交；2：生成中
	/**
	 * The field is named Type with a capital letter. getType and setType read and write it, and
	 * setType needs no "this." because its parameter, type, differs in case.
	 */
	private String Type;//虚拟眼 还是临床眼 1 临床眼 2 虚拟眼 3 多图

	public String getMedicalCover() {
		return medicalCover;
	}

	public String getMedicalDate() {
		return medicalDate;
	}

	public String getMedicalIsRead() {
		return medicalIsRead;
	}

	public String getMedicalIsUsed() {
		return medicalIsUsed;
	}

	public String getMedicalTypeName() {
		return medicalTypeName;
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
		return Type;
	}

	public void setMedicalCover(String medicalCover) {
		this.medicalCover = medicalCover;
	}

	public void setMedicalDate(String medicalDate) {
		this.medicalDate = medicalDate;
	}

	public void setMedicalIsRead(String medicalIsRead) {
		this.medicalIsRead = medicalIsRead;
	}

	public void setMedicalIsUsed(String medicalIsUsed) {
		this.medicalIsUsed = medicalIsUsed;
	}

	public void setMedicalTypeName(String medicalTypeName) {
		this.medicalTypeName = medicalTypeName;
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
		Type = type;
	}

	public MedicalSecondResultList() {}

	/**
	 * Here reportStatus comes before medicalTypeName, the reverse of MedicalResultList's
	 * constructor. Both are Strings, so a call copied from the other class still compiles but
	 * swaps the two values; processStatus is not set and stays 0.
	 */
	public MedicalSecondResultList(String recordId, String medicalCover,
			String medicalDate, String reportStatus, String medicalTypeName,
			String medicalIsRead, String medicalIsUsed, String shareId,
			String type) {
		super();
		this.recordId = recordId;
		this.medicalCover = medicalCover;
		this.medicalDate = medicalDate;
		this.reportStatus = reportStatus;
		this.medicalTypeName = medicalTypeName;
		this.medicalIsRead = medicalIsRead;
		this.medicalIsUsed = medicalIsUsed;
		this.shareId = shareId;
		Type = type;
	}

	/**
	 * A static accessor that only returns the serialVersionUID constant; it reads no instance
	 * state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
