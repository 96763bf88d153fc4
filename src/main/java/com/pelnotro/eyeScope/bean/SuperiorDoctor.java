/*
 * Groups an organization id and name with a list of doctors and a string selection flag. It is
 * parcelled as three strings followed by the list. The accessors expose the org fields under
 * hospital names and userList as the doctor list.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SuperiorDoctor implements Parcelable {
	private String orgName;
	private String orgId;
	/**
	 * A String, not a boolean, that starts as "false" for objects built with the no-argument
	 * constructor. The Parcel constructor replaces it with whatever was written.
	 */
	private String isCheck = "false";//是否点击
	private ArrayList<DoctorExpert>  userList;
	public SuperiorDoctor() {
	}

	public ArrayList<DoctorExpert> getDoctorList() {
		return userList;
	}

	public String getHospitalId() {
		return orgId;
	}

	public String getHospitalName() {
		return orgName;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setDoctorList(ArrayList<DoctorExpert> userList) {
		this.userList = userList;
	}

	public void setHospitalId(String orgId) {
		this.orgId = orgId;
	}

	public void setHospitalName(String orgName) {
		this.orgName = orgName;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orgName);
		dest.writeString(orgId);
		dest.writeString(isCheck);
		// The list is written after the three strings, and the Parcel constructor reads it back in
		// that position. A null list comes back as null.
		dest.writeList(userList);
	}
	public SuperiorDoctor(Parcel in) {
		orgName = in.readString();
		orgId = in.readString();
		isCheck = in.readString();
		userList = in.readArrayList(ChoosedDoctor.class.getClassLoader());
	}

	public static final Parcelable.Creator<SuperiorDoctor> CREATOR = new Creator<SuperiorDoctor>() {
		@Override
		public SuperiorDoctor createFromParcel(Parcel in) {
			return new SuperiorDoctor(in);
		}

		@Override
		public SuperiorDoctor[] newArray(int size) {
			return new SuperiorDoctor[size];
		}
	};

}
