/*
 * Pairs a parent name with an ArrayList of ChoosedDoctor entries and passes both through a Parcel.
 * The getter returns the same list instance that is stored, so a caller's changes to it show up in
 * this object.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExpandableList implements Parcelable {

    private String parentName;
    private ArrayList<ChoosedDoctor> doctorList;

    public ExpandableList() {
    }

    public ArrayList<ChoosedDoctor> getDoctorList() {
        return doctorList;
    }

    public String getParentName() {
        return parentName;
    }

    public void setDoctorList(ArrayList<ChoosedDoctor> doctorList) {
        this.doctorList = doctorList;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.parentName);
        // writeList writes the size and then each element with its type tag. A null list is
        // written as a marker that readArrayList turns back into null.
        dest.writeList(this.doctorList);
    }

    public ExpandableList(Parcel in) {
        this.parentName = in.readString();
        // The ChoosedDoctor class loader is passed so that elements written with their class can
        // be loaded again on read.
        this.doctorList = in.readArrayList(ChoosedDoctor.class.getClassLoader());
    }

    public static final Creator<ExpandableList> CREATOR = new Creator<ExpandableList>() {
        @Override
        public ExpandableList createFromParcel(Parcel source) {
            return new ExpandableList(source);
        }

        @Override
        public ExpandableList[] newArray(int size) {
            return new ExpandableList[size];
        }
    };
}
