/*
 * Describes one app version entry as a Serializable object: its id, OS, type, version string,
 * download URL, release time, force-upgrade flag, status, partner and description. Instances are
 * built through the all-fields constructor, since no no-argument constructor is declared, and the
 * setters can change any field afterwards.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

public class UpdateVersion implements Serializable {
    /**
     * A fixed serial id keeps previously serialized objects readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -7859378815539759835L;
    private Integer veriosnId;

    private Integer os;

    private Integer type;

    private String version;

    private String downloadUrl;

    private String releasetime;

    /**
     * Boxed Integer fields such as this one can be null. Unboxing a null into an int throws
     * NullPointerException, so check for null before comparing.
     */
    private Integer forceupgrade;

    private Integer status;
    private Integer  partner;
    private String description;

    /**
     * Assigns every argument directly, with no null or range checks.
     */
    public UpdateVersion(Integer veriosnId, Integer os, Integer type, String version, String downloadUrl, String releasetime, Integer forceupgrade, Integer status, Integer partner, String description) {
        this.veriosnId = veriosnId;
        this.os = os;
        this.type = type;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.releasetime = releasetime;
        this.forceupgrade = forceupgrade;
        this.status = status;
        this.partner = partner;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Returns the boxed value as stored, which may be null.
     */
    public Integer getForceupgrade() {
        return forceupgrade;
    }

    public Integer getOs() {
        return os;
    }

    public Integer getPartner() {
        return partner;
    }

    public String getReleasetime() {
        return releasetime;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getType() {
        return type;
    }

    public Integer getVeriosnId() {
        return veriosnId;
    }

    public String getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpgrade(Integer forceupgrade) {
        this.forceupgrade = forceupgrade;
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
