/*
 * Links a user to one organization and passes that link between Android components as a
 * Parcelable. It holds the org id and name, the user's role there, the relation status, the
 * creator id and a boolean checked flag. writeToParcel and the protected Parcel constructor handle
 * the five strings and then the flag in one shared order.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 用户和机构的关系实体类
 */
public class User2OrgDTO implements Parcelable {

    private String  createUserId; //创建人ID
    private String orgId;//机构ID
    private String orgName;//机构名称
    private String roleType;//用户在该机构的角色。REGIST_ADMIN:注册管理员  ADMIN:普通管理员  DOCTOR:医生
    private String status; //关系状态
    /**
     * Defaults to false with the no-argument constructor and is carried through the parcel with
     * the other fields.
     */
    private  boolean  checked;


    public User2OrgDTO(){

    }

    public String getCreateUserId() {
        return createUserId;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getRoleType() {
        return roleType;
    }

    public String getStatus() {
        return status;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.createUserId);
        dest.writeString(this.orgId);
        dest.writeString(this.orgName);
        dest.writeString(this.roleType);
        dest.writeString(this.status);
        // The flag is written as a single byte: true becomes 1 and false becomes 0.
        dest.writeByte((byte) (this.checked ? 1 : 0));
    }

    protected User2OrgDTO(Parcel in) {
        this.createUserId = in.readString();
        this.orgId = in.readString();
        this.orgName = in.readString();
        this.roleType = in.readString();
        this.status = in.readString();
        // Any nonzero byte reads as true, so a 1 written for true comes back true and a 0 comes
        // back false. This read must stay last to match the write order.
        this.checked = in.readByte() != 0;
    }

    public static final Creator<User2OrgDTO> CREATOR = new Creator<User2OrgDTO>() {
        @Override
        public User2OrgDTO createFromParcel(Parcel source) {
            return new User2OrgDTO(source);
        }

        @Override
        public User2OrgDTO[] newArray(int size) {
            return new User2OrgDTO[size];
        }
    };
}
