/*
 * Describes a group within a hospital, together with its doctors and any subgroups, as a
 * Parcelable tree. Each Group parcels its scalar fields and then its two lists. Nested Group
 * entries are parceled the same way, recursively through CREATOR.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Group implements Parcelable {

	public Group() {
		super();
	}
	
	private int hospitalId;
	private String hospitalName;
	private int groupId;
	private String groupName;
	private ArrayList<ChoosedDoctor> doctorList;
	private ArrayList<Group> groupList;

	public ArrayList<ChoosedDoctor> getDoctorList() {
		return doctorList;
	}

	public int getGroupId() {
		return groupId;
	}

	public ArrayList<Group> getGroupList() {
		return groupList;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getHospitalId() {
		return hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setDoctorList(ArrayList<ChoosedDoctor> doctorList) {
		this.doctorList = doctorList;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setGroupList(ArrayList<Group> groupList) {
		this.groupList = groupList;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setHospitalId(int hospitalId) {
		this.hospitalId = hospitalId;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public static final Parcelable.Creator<Group> CREATOR = new Creator<Group>() {

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}

		@Override
		public Group createFromParcel(Parcel source) {
			return new Group(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(hospitalId);
		dest.writeString(hospitalName);
		dest.writeInt(groupId);
		dest.writeString(groupName);
		// writeList records each element's type along with its contents. A null list is written as
		// a marker that readArrayList turns back into null.
		dest.writeList(doctorList);
		dest.writeList(groupList);
	}

	public Group(Parcel source) {
		hospitalId = source.readInt();
		hospitalName = source.readString();
		groupId = source.readInt();
		groupName = source.readString();
		// Reads mirror the writes: int, string, int, string, then doctorList and groupList. The
		// class loaders let the elements be rebuilt as ChoosedDoctor and Group instances.
		doctorList = source.readArrayList(ChoosedDoctor.class.getClassLoader());
		groupList = source.readArrayList(Group.class.getClassLoader());
	}
}
