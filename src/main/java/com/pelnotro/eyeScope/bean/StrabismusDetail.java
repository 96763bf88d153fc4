/*
 * Carries the detailed view of one strabismus check as a Parcelable. It holds the check record
 * fields plus eye side, hospital, symptom, duration and visit date, a nested CustomerBase, and a
 * user id and name that are exposed as the doctor. Every scalar is kept as a String with no
 * validation. The Parcel constructor and writeToParcel move twenty-two strings and then the
 * customer object in one fixed order that differs from the declaration order, so the two methods
 * must be edited together. CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 斜视弱视详情
 */
public class StrabismusDetail implements Parcelable {
    private String collectFile;//采集文件存储路径相对路径
	private String cover;//封面(检查图片)
	private String createTime;//创建时间
	private String encounterEncryptId;//	问诊单加密ID
	private String encounterId;//	问诊单ID
	private String encryptId;//	斜视检查单加密ID
    private String eyeType;//眼别（枚举） 1:LEFT:左眼 2:RIGHT:右眼 3:BOTH:双眼
    private String hirschbergImg;// 分析报告
	private String id;
    private String lastUpdateTime; // 更新时间
    private String hospitalId;//	医院ID
    private String hospitalName;//	医院名称
	private String note; // 备注
	private String remark; // 描述
	private String status;// 状态  1:COLLECTED:已采集
									//2:ANALYZING:分析中
									//3:ANALYZED:已分析
									//4:ANALYZE_FAILED:分析失败
									//5:CASE_NOT_FOUND:问诊单未找到, -1: CHECK_IS_DISABLED：检查已禁用
	private String vStrabismus;//垂直斜视属性（枚举） 1:STRABISMUS_NONE:无垂直斜视
									//2:STRABISMUS_UP:上斜
									//3:STRABISMUS_DOWN:下斜
									//4:STRABISMUS_UP_AND_DOWN:上下斜
	private String hStrabismus;//水平斜视属性（枚举） 1:STRABISMUS_NONE:无水平斜视
									//2:STRABISMUS_IN:内斜
									//3:STRABISMUS_OUT:外斜
									//4:STRABISMUS_IN_AND_OUT:内外斜
	private CustomerBase customer;
	private String symptom;// 症状
	private String duration;//	病程
	private String visitDate;// 就诊时间
	/**
	 * userId and userName are reached only through getDoctorId, getDoctorName, setDoctorId and
	 * setDoctorName, so the doctor naming exists only at the accessor level.
	 */
	private String userId;
	private String userName;


	/**
	 * Protected, so code outside the package and outside subclasses gets instances from a Parcel
	 * through CREATOR. No other constructor is declared, so instances are only ever created from a
	 * Parcel.
	 */
	protected StrabismusDetail(Parcel in) {
		// The read order matches writeToParcel exactly: collectFile, cover and createTime, then
		// userId, userName and duration before the encounter fields, whatever the declaration
		// order. A mismatch would silently shift values between fields.
		collectFile=in.readString();
		cover=in.readString();
		createTime=in.readString();
		userId=in.readString();
		userName=in.readString();
		duration=in.readString();
		encounterEncryptId=in.readString();
		encounterId=in.readString();
		encryptId=in.readString();
		eyeType=in.readString();
		hStrabismus=in.readString();
		hirschbergImg=in.readString();
		hospitalId=in.readString();
		hospitalName=in.readString();
		id=in.readString();
		lastUpdateTime=in.readString();
		note=in.readString();
		remark=in.readString();
		status=in.readString();
		symptom=in.readString();
		vStrabismus=in.readString();
		visitDate=in.readString();
		// The customer is read last, using CustomerBase's class loader so the nested Parcelable
		// can be found. It must stay last because writeToParcel writes it after all the strings.
		customer=in.readParcelable(CustomerBase.class.getClassLoader());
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

    public CustomerBase getCustomer() {
        return customer;
    }

    /**
     * Returns userId. There is no separate doctor field.
     */
    public String getDoctorId() {
        return userId;
    }

    public String getDoctorName() {
        return userName;
    }

    public String getDuration() {
        return duration;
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

    public String getEyeType() {
        return eyeType;
    }

    public String getHirschbergImg() {
        return hirschbergImg;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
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

    public String getSymptom() {
        return symptom;
    }

    public String getVisitDate() {
        return visitDate;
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

    public void setCustomer(CustomerBase customer) {
        this.customer = customer;
    }

    /**
     * Stores into userId, the same field that getDoctorId reads.
     */
    public void setDoctorId(String userId) {
        this.userId = userId;
    }

    public void setDoctorName(String userName) {
        this.userName = userName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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

    public void setEyeType(String eyeType) {
        this.eyeType = eyeType;
    }

    public void setHirschbergImg(String hirschbergImg) {
        this.hirschbergImg = hirschbergImg;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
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

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public void sethStrabismus(String hStrabismus) {
        this.hStrabismus = hStrabismus;
    }

    public void setvStrabismus(String vStrabismus) {
        this.vStrabismus = vStrabismus;
    }

    /**
     * Returns 0 since nothing written is a file descriptor.
     */
    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings go first, in the exact order the Parcel constructor reads them. Null strings
		// round-trip as null.
		dest.writeString(collectFile);
		dest.writeString(cover);
		dest.writeString(createTime);
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(duration);
		dest.writeString(encounterEncryptId);
		dest.writeString(encounterId);
		dest.writeString(encryptId);
		dest.writeString(eyeType);
		dest.writeString(hStrabismus);
		dest.writeString(hirschbergImg);
		dest.writeString(hospitalId);
		dest.writeString(hospitalName);
		dest.writeString(id);
		dest.writeString(lastUpdateTime);
		dest.writeString(note);
		dest.writeString(remark);
		dest.writeString(status);
		dest.writeString(symptom);
		dest.writeString(vStrabismus);
		dest.writeString(visitDate);
		// Forwards flags so the nested customer is written in the same write context. A null
		// customer is written as null and read back as null, and CustomerBase must implement
		// Parcelable for this call to compile.
		dest.writeParcelable(customer, flags);
	}

    /**
     * Static creator that the Android Parcelable mechanism looks up. createFromParcel calls the
     * protected constructor, and newArray returns an array of nulls.
     */
    public static final Creator<StrabismusDetail> CREATOR = new Creator<StrabismusDetail>() {
        @Override
        public StrabismusDetail createFromParcel(Parcel in) {
            return new StrabismusDetail(in);
        }

        @Override
        public StrabismusDetail[] newArray(int size) {
            return new StrabismusDetail[size];
        }
    };
}
