/*
 * Holds one encounter entry as six text fields and makes it Parcelable, so CustomerDetail can
 * carry a list of them through a Parcel. writeToParcel writes the fields in declaration order and
 * the Parcel constructor reads them back in that same order; changing one side alone would shift
 * every later value.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerEncounterInfo implements Parcelable {
	private String cover;
	private String duration;
	private String encryptId;
	private String eyeType;
	private String symptom;
	private String visitDate;

	/**
	 * All six fields stay null until setters fill them.
	 */
	public CustomerEncounterInfo() {
		super();
	}

	public String getCover() {
		return cover;
	}

	public String getDuration() {
		return duration;
	}

	public String getEncryptId() {
		return encryptId;
	}

	public String getEyeType() {
		return eyeType;
	}

	public String getSymptom() {
		return symptom;
	}

	public String getVisitDate() {
		return visitDate;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setEncryptId(String encryptId) {
		this.encryptId = encryptId;
	}

	public void setEyeType(String eyeType) {
		this.eyeType = eyeType;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cover);
		dest.writeString(this.duration);
		dest.writeString(this.encryptId);
		dest.writeString(this.eyeType);
		dest.writeString(this.symptom);
		dest.writeString(this.visitDate);
	}

	/**
	 * A null written for any field is read back as null.
	 */
	public CustomerEncounterInfo(Parcel in) {
		this.cover = in.readString();
		this.duration = in.readString();
		this.encryptId = in.readString();
		this.eyeType = in.readString();
		this.symptom = in.readString();
		this.visitDate = in.readString();
	}

	/**
	 * Resolved from the class name CustomerDetail's list writes before each element, and then used
	 * to rebuild that element.
	 */
	public static final Creator<CustomerEncounterInfo> CREATOR = new Creator<CustomerEncounterInfo>() {
		@Override
		public CustomerEncounterInfo createFromParcel(Parcel source) {
			return new CustomerEncounterInfo(source);
		}

		@Override
		public CustomerEncounterInfo[] newArray(int size) {
			return new CustomerEncounterInfo[size];
		}
	};
}
