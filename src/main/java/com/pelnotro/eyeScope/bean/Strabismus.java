/*
 * Carries one strabismus and amblyopia check record between Android components as a Parcelable.
 * Every field is a String, including the status and the horizontal and vertical strabismus codes,
 * so values pass through as set with no parsing or validation. The Parcel constructor and
 * writeToParcel handle the same fourteen fields in the same order. CREATOR rebuilds instances
 * through that constructor.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 斜视弱视
 */
public class Strabismus implements Parcelable {

	private String collectFile;//采集文件存储路径相对路径
	private String cover;//封面(检查图片)
	private String createTime;//创建时间
	private String encounterEncryptId;//	问诊单加密ID
	private String encounterId;//	问诊单ID
	private String encryptId;//	斜视检查单加密ID
	/**
	 * Kept as a raw string, and nothing in this class maps it to or checks it against the listed
	 * codes.
	 */
	private String hStrabismus;//水平斜视属性（枚举） 1:STRABISMUS_NONE:无水平斜视
									//2:STRABISMUS_IN:内斜
									//3:STRABISMUS_OUT:外斜
									//4:STRABISMUS_IN_AND_OUT:内外斜
	private String hirschbergImg;// 分析报告(分析结果描述)
	private String id;// id
	private String	lastUpdateTime; // 更新时间
	private String note; // 备注
	private String  remark; // 描述
	private String status;// 状态  1:COLLECTED:已采集
									//2:ANALYZING:分析中
									//3:ANALYZED:已分析
									//4:ANALYZE_FAILED:分析失败
									//5:CASE_NOT_FOUND:问诊单未找到, -1: CHECK_IS_DISABLED：检查已禁用
	private String vStrabismus;//垂直斜视属性（枚举） 1:STRABISMUS_NONE:无垂直斜视
									//2:STRABISMUS_UP:上斜
									//3:STRABISMUS_DOWN:下斜
									//4:STRABISMUS_UP_AND_DOWN:上下斜

	public Strabismus(Parcel in) {
		// Fields are read strictly in the order writeToParcel writes them. Adding, removing or
		// reordering a field in one method but not the other shifts every later value into the
		// wrong field.
		collectFile=in.readString();
		cover=in.readString();
		createTime=in.readString();
		encounterEncryptId=in.readString();
		encounterId=in.readString();
		encryptId=in.readString();
		hStrabismus=in.readString();
		hirschbergImg=in.readString();
		id=in.readString();
		lastUpdateTime=in.readString();
		note=in.readString();
		remark=in.readString();
		status=in.readString();
		vStrabismus=in.readString();
	}

	public String getCollectFile() {
		return collectFile;
	}

	public String getCover() {
		return cover;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getEncounterEncryptId() {
		return encounterEncryptId;
	}

	public String getEncounterId() {
		return encounterId;
	}

	public String getEncryptId() {
		return encryptId;
	}

	public String getHirschbergImg() {
		return hirschbergImg;
	}

	public String getId() {
		return id;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getNote() {
		return note;
	}

	public String getRemark() {
		return remark;
	}

	public String getStatus() {
		return status;
	}

	public String gethStrabismus() {
		return hStrabismus;
	}

	public String getvStrabismus() {
		return vStrabismus;
	}

	public void setCollectFile(String collectFile) {
		this.collectFile = collectFile;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEncounterEncryptId(String encounterEncryptId) {
		this.encounterEncryptId = encounterEncryptId;
	}

	public void setEncounterId(String encounterId) {
		this.encounterId = encounterId;
	}

	public void setEncryptId(String encryptId) {
		this.encryptId = encryptId;
	}

	public void setHirschbergImg(String hirschbergImg) {
		this.hirschbergImg = hirschbergImg;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void sethStrabismus(String hStrabismus) {
		this.hStrabismus = hStrabismus;
	}

	public void setvStrabismus(String vStrabismus) {
		this.vStrabismus = vStrabismus;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the format that the Parcel constructor reads back. Null strings
		// are written and read back as null.
		dest.writeString(collectFile);
		dest.writeString(cover);
		dest.writeString(createTime);
		dest.writeString(encounterEncryptId);
		dest.writeString(encounterId);
		dest.writeString(encryptId);
		dest.writeString(hStrabismus);
		dest.writeString(hirschbergImg);
		dest.writeString(id);
		dest.writeString(lastUpdateTime);
		dest.writeString(note);
		dest.writeString(remark);
		dest.writeString(status);
		dest.writeString(vStrabismus);
	}

	/**
	 * Static creator that the Android Parcelable mechanism looks up to rebuild objects.
	 * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
	 * of the given size.
	 */
	public static final Parcelable.Creator<Strabismus> CREATOR=new Creator<Strabismus>() {
		@Override
		public Strabismus createFromParcel(Parcel in) {
			return new Strabismus(in);
		}

		@Override
		public Strabismus[] newArray(int size) {
			return new Strabismus[size];
		}
	};

}
