/*
 * Holds one doctor entry for selection lists: id, name, avatar, a numeric status and a group id.
 * It is Parcelable, so it can be passed between Android components. State comes from setters, or
 * from CREATOR and the Parcel constructor, which reads the six values in the order writeToParcel
 * writes them. Two selection flags exist side by side: isCheck, a String defaulting to "false"
 * that is parcelled, and isSeleted, a boolean that is not.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会诊端的医生
 */
public class ChoosedDoctor implements Parcelable{
    private String doctorId;
    private String doctorName;
    private String doctorAvatar;
    private int doctorStatus;
    private int groupId;
    /**
     * A text flag, not a boolean. Both constructors first apply "false", but the Parcel
     * constructor then overwrites it with whatever string was written, which may be null.
     */
    private String isCheck = "false";

    /**
     * Left out of writeToParcel, so a parcelled copy always comes back with isSeleted false,
     * whatever the original held.
     */
    private boolean isSeleted;

    public String getDoctorAvatar() {
        return doctorAvatar;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public int getDoctorStatus() {
        return doctorStatus;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctorStatus(int doctorStatus) {
        this.doctorStatus = doctorStatus;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two Strings, the avatar String, two ints and isCheck, in exactly the sequence the
     * Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.doctorId);
        parcel.writeString(this.doctorName);
        parcel.writeString(this.doctorAvatar);
        parcel.writeInt(this.doctorStatus);
        parcel.writeInt(this.groupId);
        parcel.writeString(this.isCheck);
    }

    public static final Parcelable.Creator<ChoosedDoctor>CREATOR = new Creator<ChoosedDoctor>() {
        @Override
        public ChoosedDoctor createFromParcel(Parcel parcel) {
            return new ChoosedDoctor(parcel);
        }

        @Override
        public ChoosedDoctor[] newArray(int i) {
            return new ChoosedDoctor[i];
        }
    };

    /**
     * The reads must follow writeToParcel's order. Swapping the two readInt calls, for example,
     * would silently exchange doctorStatus and groupId.
     */
    public ChoosedDoctor(Parcel parcel){
        this.doctorId = parcel.readString();
        this.doctorName = parcel.readString();
        this.doctorAvatar = parcel.readString();
        this.doctorStatus = parcel.readInt();
        this.groupId = parcel.readInt();
        this.isCheck = parcel.readString();
    }

    /**
     * Leaves every field at its default: null strings, zero ints, isCheck "false" and isSeleted
     * false.
     */
    public ChoosedDoctor(){
    }
}
