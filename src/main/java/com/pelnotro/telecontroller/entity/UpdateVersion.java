/*
 * A serializable description of one released app version. It holds ids for the version, operating
 * system, client type, status and partner, plus a version string, a download URL, a release time,
 * a forced-upgrade value and a description. The numeric fields are boxed Integers, so any of them
 * can be null, and unboxing a null one throws NullPointerException. The only constructor takes all
 * ten values. Every getter returns its field unchanged and every setter overwrites one field.
 */
package com.pelnotro.telecontroller.entity;

import java.io.Serializable;

public class UpdateVersion implements Serializable{
    /**
     * Stream version id. It must stay fixed for previously serialized UpdateVersion objects to
     * load.
     */
    private static final long serialVersionUID = -7859378815539759835L;
    /**
     * 版本的ID
     */
    private Integer veriosnId;
    /**
     * 操作系统
     */
    private Integer os;
    /**
     * 客户端类型
     */
    private Integer type;
    /**
     * 版本号
     */
    private String version;
    /**
     * 下载路径
     */
    private String downloadUrl;
    /**
     * 发布时间
     */
    private String releasetime;
    /**
     * 是否强制更新
     */
    private Integer forceupgrade;

    /**
     * 状态
     */
    private Integer status;
    /**
     * 合作方
     */
    private Integer partner;
    /**
     * 版本描述
     */
    private String description;
    /**
     * Takes the values in field order. Several neighbouring parameters share a type: os and type
     * are both Integer, and version, downloadUrl and releasetime are all String. A swapped
     * argument therefore still compiles, so keep the order exactly as declared.
     */
    public UpdateVersion(Integer veriosnId, Integer os, Integer type, String version, String downloadUrl, String releasetime, Integer forceupgrade, Integer status, Integer partner, String description) {
        this.veriosnId = veriosnId;
        this.os = os;
        this.type = type;
        this.version = version;
        this.downloadUrl = downloadUrl;
        // The release time is stored as text. No date parsing or checking happens here.
        this.releasetime = releasetime;
        this.forceupgrade = forceupgrade;
        this.status = status;
        this.partner = partner;
        this.description = description;
    }
    public String getDescription() {
        return this.description;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    /**
     * The forced-upgrade value is an Integer rather than a boolean. Callers must compare it
     * against the values they expect and handle null.
     */
    public Integer getForceupgrade() {
        return this.forceupgrade;
    }

    public Integer getOs() {
        return this.os;
    }

    public Integer getPartner() {
        return this.partner;
    }

    public String getReleasetime() {
        return this.releasetime;
    }

    public Integer getStatus() {
        return this.status;
    }

    public Integer getType() {
        return this.type;
    }

    /**
     * Returns the numeric version id. This is separate from the version string returned by
     * getVersion.
     */
    public Integer getVeriosnId() {
        return this.veriosnId;
    }

    public String getVersion() {
        return this.version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpgrade(Integer forceUpgrade) {
        this.forceupgrade = forceUpgrade;
    }

    public void setOs(Integer os) {
        this.os = os;
    }

    public void setPartner(Integer partner) {
        this.partner = partner;
    }

    public void setReleasetime(String releasetime) {
        this.releasetime = releasetime;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setVeriosnId(Integer veriosnId) {
        this.veriosnId = veriosnId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
