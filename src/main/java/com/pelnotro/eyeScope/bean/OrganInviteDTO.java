/*
 * Holds eight String values, each with a plain getter and setter, and parcels them in declaration
 * order. The constructor reads from a Parcel in the same sequence that writeToParcel uses, and
 * CREATOR connects the two. No field is checked: status is a free String with no fixed set of
 * values enforced here.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 受邀机构
 */

public class OrganInviteDTO implements Parcelable {
    // 时间
    private String createTime;
    // 编号
    private String id;
    // 邀请机构编号
    private String inviteOrgId;
    // 邀请机构名称
    private String inviteOrgName;
    // 邀请医生编号
    private String inviteUserId;
    // 邀请医生名称
    private String inviteUserName;
    // 是否通过
    private String status;

    /**
     * Parcelled last, after status.
     */
    private String teleno;

    /**
     * Reads the eight Strings in exactly the writeToParcel order, and any of them may be null.
     * This protected constructor is the only one, so the class has no no-arg constructor.
     */
    protected OrganInviteDTO(Parcel in) {
        createTime = in.readString();
        id = in.readString();
        inviteOrgId = in.readString();
        inviteOrgName = in.readString();
        inviteUserId = in.readString();
        inviteUserName = in.readString();
        status = in.readString();
        teleno = in.readString();
    }

    /**
     * Android looks up this field by name to rebuild instances. createFromParcel delegates to the
     * constructor.
     */
    public static final Creator<OrganInviteDTO> CREATOR = new Creator<OrganInviteDTO>() {
        @Override
        public OrganInviteDTO createFromParcel(Parcel in) {
            return new OrganInviteDTO(in);
        }

        @Override
        public OrganInviteDTO[] newArray(int size) {
            return new OrganInviteDTO[size];
        }
    };

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getInviteOrgId() {
        return inviteOrgId;
    }

    public String getInviteOrgName() {
        return inviteOrgName;
    }

    public String getInviteUserId() {
        return inviteUserId;
    }

    public String getInviteUserName() {
        return inviteUserName;
    }

    public String getStatus() {
        return status;
    }

    public String getTeleno() {
        return teleno;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInviteOrgId(String inviteOrgId) {
        this.inviteOrgId = inviteOrgId;
    }

    public void setInviteOrgName(String inviteOrgName) {
        this.inviteOrgName = inviteOrgName;
    }

    public void setInviteUserId(String inviteUserId) {
        this.inviteUserId = inviteUserId;
    }

    public void setInviteUserName(String inviteUserName) {
        this.inviteUserName = inviteUserName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeleno(String teleno) {
        this.teleno = teleno;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createTime);
        dest.writeString(id);
        dest.writeString(inviteOrgId);
        dest.writeString(inviteOrgName);
        dest.writeString(inviteUserId);
        dest.writeString(inviteUserName);
        dest.writeString(status);
        dest.writeString(teleno);
    }
}
