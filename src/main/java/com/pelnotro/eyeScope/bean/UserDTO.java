/*
 * Holds a user's profile and session data, such as access token, name, phone number, organization
 * id, name, role and status. It is a Parcelable so it can be passed between Android components.
 * All seventeen fields are strings, including coded values such as sex, status and isSendMsg, and
 * none is parsed or checked here. writeToParcel and the protected Parcel constructor move the
 * fields in declaration order, and CREATOR rebuilds instances through that constructor.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 */
public class UserDTO implements Parcelable {

    /**
     * The token travels with the rest of the object whenever it is parcelled, because
     * writeToParcel includes it.
     */
    private String accessToken;//token
    private String avatar; // 头像地址
    private String  birthday; //生日
    private String  clientType;//登陆客户端:Doctor医生、Subject用户
    private String electronicSignature;//电子签名
    private String id;//用户ID
    private String introduction;//简介
    /**
     * A String code rather than a boolean or int, so compare it against the text values "0" and
     * "1".
     */
    private String  isSendMsg;//是否接收短信 0 不接收 1 接收
    private  String name;//姓名
    /**
     * orgId, orgName, orgRoleType and orgStatus are documented as doctor-only, but nothing here
     * clears or checks them for other client types.
     */
    private String  orgId;//所属机构ID（只针对医生）
    private String  orgName;//所属机构名称（只针对医生）
    private String  orgRoleType; //所属机构的角色 REGIST_ADMIN:注册管理员 ADMIN:普通管理员 DOCTOR:医生
    private String  orgStatus;//用户所属机构状态1待创建,2待加入,3正常,4关闭,5已删除
    private String  registTime;//用户注册时间
    private String  sex;//性別 0男 1 女
    private  String status;//用户状态 0关闭（未认证）1 正常
    private String teleno;//手机号

    /**
     * The no-argument constructor leaves every field null until it is set.
     */
    public UserDTO(){

    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getClientType() {
        return clientType;
    }

    public String getElectronicSignature() {
        return electronicSignature;
    }

    public String getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getIsSendMsg() {
        return isSendMsg;
    }

    public String getName() {
        return name;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgRoleType() {
        return orgRoleType;
    }

    public String getOrgStatus() {
        return orgStatus;
    }

    public String getRegistTime() {
        return registTime;
    }

    public String getSex() {
        return sex;
    }

    public String getStatus() {
        return status;
    }

    public String getTeleno() {
        return teleno;
    }
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setElectronicSignature(String electronicSignature) {
        this.electronicSignature = electronicSignature;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIsSendMsg(String isSendMsg) {
        this.isSendMsg = isSendMsg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgRoleType(String orgRoleType) {
        this.orgRoleType = orgRoleType;
    }

    public void setOrgStatus(String orgStatus) {
        this.orgStatus = orgStatus;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeleno(String teleno) {
        this.teleno = teleno;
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
        // The write order follows field declaration order and is the format the Parcel constructor
        // reads. Null strings round-trip as null.
        dest.writeString(this.accessToken);
        dest.writeString(this.avatar);
        dest.writeString(this.birthday);
        dest.writeString(this.clientType);
        dest.writeString(this.electronicSignature);
        dest.writeString(this.id);
        dest.writeString(this.introduction);
        dest.writeString(this.isSendMsg);
        dest.writeString(this.name);
        dest.writeString(this.orgId);
        dest.writeString(this.orgName);
        dest.writeString(this.orgRoleType);
        dest.writeString(this.orgStatus);
        dest.writeString(this.registTime);
        dest.writeString(this.sex);
        dest.writeString(this.status);
        dest.writeString(this.teleno);
    }

    /**
     * Protected, so code outside the package and outside subclasses creates objects from a Parcel
     * through CREATOR.
     */
    protected UserDTO(Parcel in) {
        // Each read must mirror writeToParcel position for position. For example, dropping the
        // avatar read here would load avatar's value into birthday and shift every later field by
        // one.
        this.accessToken = in.readString();
        this.avatar = in.readString();
        this.birthday = in.readString();
        this.clientType = in.readString();
        this.electronicSignature = in.readString();
        this.id = in.readString();
        this.introduction = in.readString();
        this.isSendMsg = in.readString();
        this.name = in.readString();
        this.orgId = in.readString();
        this.orgName = in.readString();
        this.orgRoleType = in.readString();
        this.orgStatus = in.readString();
        this.registTime = in.readString();
        this.sex = in.readString();
        this.status = in.readString();
        this.teleno = in.readString();
    }

    /**
     * Static creator that the Android Parcelable mechanism looks up. createFromParcel calls the
     * protected constructor, and newArray returns an array of nulls.
     */
    public static final Creator<UserDTO> CREATOR = new Creator<UserDTO>() {
        @Override
        public UserDTO createFromParcel(Parcel source) {
            return new UserDTO(source);
        }

        @Override
        public UserDTO[] newArray(int size) {
            return new UserDTO[size];
        }
    };
}
