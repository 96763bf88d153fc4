/*
 * Carries one general examination record as 28 string fields and lets Android pass it between
 * components as a Parcelable. writeToParcel writes the fields in declaration order, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order, so the two lists must
 * be kept in step. Fields with l and r prefixes mirror each other. stereoscopicVision,
 * chromaticVision and the id, time and text fields hold one value per record. Accessors store and
 * return values unchanged, including null.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一般检查
 */

public class GeneralExamination implements Parcelable{
    /**
     * Every field is a raw String, including times, ids and the glasses fields, and this class
     * never parses or validates them.
     */
    private String collectFile;
    private String cover;

    private String createTime;
    private String encounterEncryptId;
    private String encounterId;
    private String encryptId;
    private String id;
    /**
     * The l block from lCva to lNv is mirrored by the r block from rCva to rNv, with the same
     * suffixes in the same order. Both blocks are parcelled in that order.
     */
    private String lCva;
    private String lEyeMovement;
    private String lEyePosition;
    private String lEyelids;
    private String lGlassesVision;
    private String lIntraocularPressure;
    private String lIsGlasses;
    private String lNv;
    private String lastUpdateTime;
    private String note;
    private String rCva;
    private String rEyeMovement;
    private String rEyePosition;
    private String rEyelids;
    private String rGlassesVision;
    private String rIntraocularPressure;
    private String rIsGlasses;
    private String rNv;
    private String remark;
    /**
     * stereoscopicVision and chromaticVision are the 27th and 28th strings in both the
     * declarations and the parcel layout.
     */
    private String stereoscopicVision;
    private String chromaticVision;


    /**
     * Reads 28 strings in the order writeToParcel writes them. The Parcel carries no names, so a
     * value's position alone picks its field. For example, stereoscopicVision is the 27th string
     * written and must be the 27th read; swapping the last two reads would put the chromaticVision
     * text into stereoscopicVision and the stereoscopicVision text into chromaticVision. A null
     * that was written reads back as null.
     */
    public GeneralExamination(Parcel in) {
        collectFile=in.readString();
        cover=in.readString();
        createTime=in.readString();
        encounterEncryptId=in.readString();
        encounterId=in.readString();
        encryptId=in.readString();
        id=in.readString();
        lCva=in.readString();
        lEyeMovement=in.readString();
        lEyePosition=in.readString();
        lEyelids=in.readString();
        lGlassesVision=in.readString();
        lIntraocularPressure=in.readString();
        lIsGlasses=in.readString();
        lNv=in.readString();
        // lastUpdateTime is read 16th, between lNv and note, matching its declaration slot.
        lastUpdateTime=in.readString();
        note=in.readString();
        rCva=in.readString();
        rEyeMovement=in.readString();
        rEyePosition=in.readString();
        rEyelids=in.readString();
        rGlassesVision=in.readString();
        rIntraocularPressure=in.readString();
        rIsGlasses=in.readString();
        rNv=in.readString();
        remark=in.readString();
        stereoscopicVision=in.readString();
        chromaticVision=in.readString();
    }

    /**
     * Android looks up this public static final field named CREATOR to unparcel GeneralExamination
     * objects, so its name and modifiers must stay as they are.
     */
    public static final Creator<GeneralExamination> CREATOR = new Creator<GeneralExamination>() {
        @Override
        public GeneralExamination createFromParcel(Parcel in) {
            return new GeneralExamination(in);
        }

        @Override
        public GeneralExamination[] newArray(int size) {
            return new GeneralExamination[size];
        }
    };

    /**
     * The accessors are not in parcel order: chromaticVision comes first here but is last in the
     * parcel. Use the field declarations, not the getters, as the guide when editing the read and
     * write lists.
     */
    public String getChromaticVision() {
        return chromaticVision;
    }

    public void setChromaticVision(String chromaticVision) {
        this.chromaticVision = chromaticVision;
    }

    public String getCollectFile() {
        return collectFile;
    }

    public void setCollectFile(String collectFile) {
        this.collectFile = collectFile;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEncounterEncryptId() {
        return encounterEncryptId;

    }

    public void setEncounterEncryptId(String encounterEncryptId) {
        this.encounterEncryptId = encounterEncryptId;
    }

    public String getEncounterId() {
        return encounterId;
    }

    public void setEncounterId(String encounterId) {
        this.encounterId = encounterId;
    }

    public String getEncryptId() {
        return encryptId;
    }

    public void setEncryptId(String encryptId) {
        this.encryptId = encryptId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getNote() {

        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRemark() {

        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStereoscopicVision() {
        return stereoscopicVision;
    }

    public void setStereoscopicVision(String stereoscopicVision) {
        this.stereoscopicVision = stereoscopicVision;
    }

    /**
     * Accessors for the l and r fields keep the lowercase prefix in their names, such as getlCva
     * and setrNv, matching the field names exactly.
     */
    public String getlCva() {
        return lCva;
    }

    public void setlCva(String lCva) {
        this.lCva = lCva;
    }

    public String getlEyeMovement() {
        return lEyeMovement;
    }

    public void setlEyeMovement(String lEyeMovement) {
        this.lEyeMovement = lEyeMovement;
    }

    public String getlEyePosition() {
        return lEyePosition;
    }

    public void setlEyePosition(String lEyePosition) {
        this.lEyePosition = lEyePosition;
    }

    public String getlEyelids() {
        return lEyelids;
    }

    public void setlEyelids(String lEyelids) {
        this.lEyelids = lEyelids;
    }

    public String getlGlassesVision() {
        return lGlassesVision;
    }

    public void setlGlassesVision(String lGlassesVision) {
        this.lGlassesVision = lGlassesVision;
    }

    public String getlIntraocularPressure() {
        return lIntraocularPressure;
    }

    public void setlIntraocularPressure(String lIntraocularPressure) {
        this.lIntraocularPressure = lIntraocularPressure;
    }

    public String getlIsGlasses() {
        return lIsGlasses;
    }

    public void setlIsGlasses(String lIsGlasses) {
        this.lIsGlasses = lIsGlasses;
    }

    public String getlNv() {
        return lNv;
    }

    public void setlNv(String lNv) {
        this.lNv = lNv;
    }

    public String getrCva() {
        return rCva;
    }

    public void setrCva(String rCva) {
        this.rCva = rCva;
    }

    public String getrEyeMovement() {
        return rEyeMovement;
    }

    public void setrEyeMovement(String rEyeMovement) {
        this.rEyeMovement = rEyeMovement;
    }

    public String getrEyePosition() {
        return rEyePosition;
    }

    public void setrEyePosition(String rEyePosition) {
        this.rEyePosition = rEyePosition;
    }

    public String getrEyelids() {
        return rEyelids;
    }

    public void setrEyelids(String rEyelids) {
        this.rEyelids = rEyelids;
    }

    public String getrGlassesVision() {
        return rGlassesVision;
    }

    public void setrGlassesVision(String rGlassesVision) {
        this.rGlassesVision = rGlassesVision;
    }

    public String getrIntraocularPressure() {
        return rIntraocularPressure;
    }

    public void setrIntraocularPressure(String rIntraocularPressure) {
        this.rIntraocularPressure = rIntraocularPressure;
    }

    public String getrIsGlasses() {
        return rIsGlasses;
    }

    public void setrIsGlasses(String rIsGlasses) {
        this.rIsGlasses = rIsGlasses;
    }

    public String getrNv() {
        return rNv;
    }

    public void setrNv(String rNv) {
        this.rNv = rNv;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(collectFile);
        dest.writeString(cover);
        dest.writeString(createTime);
        dest.writeString(encounterEncryptId);
        dest.writeString(encounterId);
        dest.writeString(encryptId);
        dest.writeString(id);
        dest.writeString(lCva);
        dest.writeString(lEyeMovement);
        dest.writeString(lEyePosition);
        dest.writeString(lEyelids);
        dest.writeString(lGlassesVision);
        dest.writeString(lIntraocularPressure);
        dest.writeString(lIsGlasses);
        dest.writeString(lNv);
        dest.writeString(lastUpdateTime);
        dest.writeString(note);
        dest.writeString(rCva);
        dest.writeString(rEyeMovement);
        dest.writeString(rEyePosition);
        dest.writeString(rEyelids);
        dest.writeString(rGlassesVision);
        dest.writeString(rIntraocularPressure);
        dest.writeString(rIsGlasses);
        dest.writeString(rNv);
        dest.writeString(remark);
        dest.writeString(stereoscopicVision);
        // chromaticVision is the last string written. A new field appended after it needs its read
        // appended after chromaticVision's read in the constructor.
        dest.writeString(chromaticVision);
    }
}
