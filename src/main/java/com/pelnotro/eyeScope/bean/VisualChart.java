/*
 * Holds one chart-based vision record as eighteen nullable strings, with l-prefixed and r-prefixed
 * fields kept in parallel, and flattens it to and from an Android Parcel. writeToParcel and the
 * public constructor walk the same fixed field sequence. That shared sequence is the only link
 * between a parcel slot and its field, so both must be edited together. The getters and setters
 * access the fields directly.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VisualChart implements Parcelable {

    private String collectFile;
    private String cover;
    private String createTime;
    private String encounterEncryptId;
    private String encounterId;
    private String encryptId;
    private String id;
    /**
     * The l and r fields are declared and parcelled as parallel groups. lIsGlasses and rIsGlasses
     * are strings rather than booleans, so they hold whatever text was set, and nothing here
     * interprets them.
     */
    private String lCva;
    private String lGlassesVision;
    private String lIsGlasses;
    private String lNv;
    private String lastUpdateTime;
    private String note;
    private String rCva;
    private String rGlassesVision;
    private String rIsGlasses;
    private String rNv;
    private String remark;

    /**
     * The constructor is public, so any code holding a Parcel positioned at this object's data can
     * build one directly, besides CREATOR. It must still read in write order. For example,
     * lastUpdateTime sits between lNv and note, making it the twelfth read and the twelfth write.
     */
    public VisualChart(Parcel in) {
        collectFile = in.readString();
        cover = in.readString();
        createTime = in.readString();
        encounterEncryptId = in.readString();
        encounterId = in.readString();
        encryptId = in.readString();
        id = in.readString();
        lCva = in.readString();
        lGlassesVision = in.readString();
        lIsGlasses = in.readString();
        lNv = in.readString();
        lastUpdateTime = in.readString();
        note = in.readString();
        rCva = in.readString();
        rGlassesVision = in.readString();
        rIsGlasses = in.readString();
        rNv = in.readString();
        remark = in.readString();
    }

    /**
     * The Parcelable contract requires a public static field named exactly CREATOR, which the
     * framework uses to rebuild objects and arrays.
     */
    public static final Creator<VisualChart> CREATOR = new Creator<VisualChart>() {
        @Override
        public VisualChart createFromParcel(Parcel in) {
            return new VisualChart(in);
        }

        @Override
        public VisualChart[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new VisualChart[size];
        }
    };

    public String getCollectFile() {
        return collectFile;
    }

    public String getCover() {
        return cover;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEncounterEncryptId() {
        return encounterEncryptId;
    }

    public String getEncounterId() {
        return encounterId;
    }

    public String getEncryptId() {
        return encryptId;
    }

    public String getId() {
        return id;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getNote() {
        return note;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * The accessor names keep the field's lowercase prefix letter, as in getlCva. Renaming them
     * changes the method names callers use.
     */
    public String getlCva() {
        return lCva;
    }

    public String getlGlassesVision() {
        return lGlassesVision;
    }

    public String getlIsGlasses() {
        return lIsGlasses;
    }

    public String getlNv() {
        return lNv;
    }

    public String getrCva() {
        return rCva;
    }

    public String getrGlassesVision() {
        return rGlassesVision;
    }

    public String getrIsGlasses() {
        return rIsGlasses;
    }

    public String getrNv() {
        return rNv;
    }

    public void setCollectFile(String collectFile) {
        this.collectFile = collectFile;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEncounterEncryptId(String encounterEncryptId) {
        this.encounterEncryptId = encounterEncryptId;
    }

    public void setEncounterId(String encounterId) {
        this.encounterId = encounterId;
    }

    public void setEncryptId(String encryptId) {
        this.encryptId = encryptId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setlCva(String lCva) {
        this.lCva = lCva;
    }

    public void setlGlassesVision(String lGlassesVision) {
        this.lGlassesVision = lGlassesVision;
    }

    public void setlIsGlasses(String lIsGlasses) {
        this.lIsGlasses = lIsGlasses;
    }

    public void setlNv(String lNv) {
        this.lNv = lNv;
    }

    public void setrCva(String rCva) {
        this.rCva = rCva;
    }

    public void setrGlassesVision(String rGlassesVision) {
        this.rGlassesVision = rGlassesVision;
    }

    public void setrIsGlasses(String rIsGlasses) {
        this.rIsGlasses = rIsGlasses;
    }

    public void setrNv(String rNv) {
        this.rNv = rNv;
    }

    /**
     * Returns 0 because only strings are written, so there is no file descriptor to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eighteen strings in the same sequence the constructor reads. A null field is
     * written as a null string and comes back null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(collectFile);
        out.writeString(cover);
        out.writeString(createTime);
        out.writeString(encounterEncryptId);
        out.writeString(encounterId);
        out.writeString(encryptId);
        out.writeString(id);
        out.writeString(lCva);
        out.writeString(lGlassesVision);
        out.writeString(lIsGlasses);
        out.writeString(lNv);
        out.writeString(lastUpdateTime);
        out.writeString(note);
        out.writeString(rCva);
        out.writeString(rGlassesVision);
        out.writeString(rIsGlasses);
        out.writeString(rNv);
        out.writeString(remark);
    }
}
