/*
 * Carries one fundus examination record as flat strings and lets Android pass it between
 * components as a Parcelable. writeToParcel writes all 35 fields in declaration order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. Nothing else
 * links the two lists, so they must stay in step. Most fields come in mirrored pairs: the l and r
 * prefixed blocks, plus leftImg/rightImg and leftVideo/rightVideo. The rest are record metadata
 * and free text. Getters and setters do no checking or conversion, so any field may be null or
 * hold any text.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fundus检查
 */

public class Fundus implements Parcelable{
    /**
     * Every field, including the time, id and status values, is held as a raw String, and nothing
     * in this class parses or validates them.
     */
    private String collectFile;
    private String cover;
    private String createTime;
    private String encounterEncryptId;
    private String encounterId;
    private String encryptId;
    private String id;
    /**
     * The l-prefixed block from here to lVitreousHemorrhage has a matching r-prefixed block
     * starting at rAv, with the same suffixes in the same order. Both blocks are parcelled in that
     * order.
     */
    private String lAv;
    private String lCd;
    private String lDiopterOpacification;
    private String lMacularArea;
    private String lMydriasis;
    private String lOpticDisc;
    private String lPeripheralRetina;
    private String lRetina;
    private String lRetinaVasa;
    private String lVitreousHemorrhage;
    private String lastUpdateTime;
    /**
     * leftImg and leftVideo pair with rightImg and rightVideo further down, but they sit apart
     * from the l block because the declarations, and so the parcel, follow this sorted order.
     */
    private String leftImg;
    private String leftVideo;
    private String note;
    private String rAv;
    private String rCd;
    private String rDiopterOpacification;
    private String rMacularArea;
    private String rMydriasis;
    private String rOpticDisc;
    private String rPeripheralRetina;
    private String rRetina;
    private String rRetinaVasa;
    private String rVitreousHemorrhage;
    private String remark;
    private String reportStatus;
    private String rightImg;
    private String rightVideo;

    /**
     * Rebuilds an instance by reading 35 strings in exactly the order writeToParcel writes them.
     * The Parcel has no field names, so position alone decides where each value lands. If one read
     * were dropped or moved, every later field would take its neighbour's value; for example,
     * skipping the lCd read would put the lCd string into lDiopterOpacification and shift all
     * later fields by one. A null written by writeString comes back as null here.
     */
    public Fundus(Parcel in) {
        collectFile=in.readString();
        cover=in.readString();
        createTime=in.readString();
        encounterEncryptId=in.readString();
        encounterId=in.readString();
        encryptId=in.readString();
        id=in.readString();
        lAv=in.readString();
        lCd=in.readString();
        lDiopterOpacification=in.readString();
        lMacularArea=in.readString();
        lMydriasis=in.readString();
        lOpticDisc=in.readString();
        lPeripheralRetina=in.readString();
        lRetina=in.readString();
        lRetinaVasa=in.readString();
        lVitreousHemorrhage=in.readString();
        // lastUpdateTime is the 18th string, between the l block and leftImg, matching its
        // declaration position rather than where its accessors appear.
        lastUpdateTime=in.readString();
        leftImg=in.readString();
        leftVideo=in.readString();
        note=in.readString();
        rAv=in.readString();
        rCd=in.readString();
        rDiopterOpacification=in.readString();
        rMacularArea=in.readString();
        rMydriasis=in.readString();
        rOpticDisc=in.readString();
        rPeripheralRetina=in.readString();
        rRetina=in.readString();
        rRetinaVasa=in.readString();
        rVitreousHemorrhage=in.readString();
        remark=in.readString();
        reportStatus=in.readString();
        rightImg=in.readString();
        rightVideo=in.readString();
    }

    /**
     * Android locates this public static final field named CREATOR to unparcel Fundus objects, so
     * its name and modifiers must not change.
     */
    public static final Creator<Fundus> CREATOR = new Creator<Fundus>() {
        @Override
        public Fundus createFromParcel(Parcel in) {
            return new Fundus(in);
        }

        @Override
        public Fundus[] newArray(int size) {
            return new Fundus[size];
        }
    };

    /**
     * These accessors store and return values unchanged, with no copying or trimming. A setter
     * given null leaves the field null, and writeToParcel then writes it as a null string.
     */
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

    public String getLeftImg() {
        return leftImg;
    }

    public void setLeftImg(String leftImg) {
        this.leftImg = leftImg;
    }

    public String getLeftVideo() {
        return leftVideo;
    }

    public void setLeftVideo(String leftVideo) {
        this.leftVideo = leftVideo;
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

    public String getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(String reportStatus) {
        this.reportStatus = reportStatus;
    }

    public String getRightImg() {
        return rightImg;
    }

    public void setRightImg(String rightImg) {
        this.rightImg = rightImg;
    }

    public String getRightVideo() {
        return rightVideo;
    }

    public void setRightVideo(String rightVideo) {
        this.rightVideo = rightVideo;
    }

    /**
     * Accessors for the l and r fields keep the lowercase prefix in their names, for example
     * getlAv and setrCd, matching the field names exactly.
     */
    public String getlAv() {
        return lAv;
    }

    public void setlAv(String lAv) {
        this.lAv = lAv;
    }

    public String getlCd() {
        return lCd;
    }

    public void setlCd(String lCd) {
        this.lCd = lCd;
    }

    public String getlDiopterOpacification() {
        return lDiopterOpacification;
    }

    public void setlDiopterOpacification(String lDiopterOpacification) {
        this.lDiopterOpacification = lDiopterOpacification;
    }

    public String getlMacularArea() {
        return lMacularArea;
    }

    public void setlMacularArea(String lMacularArea) {
        this.lMacularArea = lMacularArea;
    }

    public String getlMydriasis() {
        return lMydriasis;
    }

    public void setlMydriasis(String lMydriasis) {
        this.lMydriasis = lMydriasis;
    }

    public String getlOpticDisc() {
        return lOpticDisc;
    }

    public void setlOpticDisc(String lOpticDisc) {
        this.lOpticDisc = lOpticDisc;
    }

    public String getlPeripheralRetina() {
        return lPeripheralRetina;
    }

    public void setlPeripheralRetina(String lPeripheralRetina) {
        this.lPeripheralRetina = lPeripheralRetina;
    }

    public String getlRetina() {
        return lRetina;
    }

    public void setlRetina(String lRetina) {
        this.lRetina = lRetina;
    }

    public String getlRetinaVasa() {
        return lRetinaVasa;
    }

    public void setlRetinaVasa(String lRetinaVasa) {
        this.lRetinaVasa = lRetinaVasa;
    }

    public String getlVitreousHemorrhage() {
        return lVitreousHemorrhage;
    }

    public void setlVitreousHemorrhage(String lVitreousHemorrhage) {
        this.lVitreousHemorrhage = lVitreousHemorrhage;
    }

    public String getrAv() {
        return rAv;
    }

    public void setrAv(String rAv) {
        this.rAv = rAv;
    }

    public String getrCd() {
        return rCd;
    }

    public void setrCd(String rCd) {
        this.rCd = rCd;
    }

    public String getrDiopterOpacification() {
        return rDiopterOpacification;
    }

    public void setrDiopterOpacification(String rDiopterOpacification) {
        this.rDiopterOpacification = rDiopterOpacification;
    }

    public String getrMacularArea() {
        return rMacularArea;
    }

    public void setrMacularArea(String rMacularArea) {
        this.rMacularArea = rMacularArea;
    }

    public String getrMydriasis() {
        return rMydriasis;
    }

    public void setrMydriasis(String rMydriasis) {
        this.rMydriasis = rMydriasis;
    }

    public String getrOpticDisc() {
        return rOpticDisc;
    }

    public void setrOpticDisc(String rOpticDisc) {
        this.rOpticDisc = rOpticDisc;
    }

    public String getrPeripheralRetina() {
        return rPeripheralRetina;
    }

    public void setrPeripheralRetina(String rPeripheralRetina) {
        this.rPeripheralRetina = rPeripheralRetina;
    }

    public String getrRetina() {
        return rRetina;
    }

    public void setrRetina(String rRetina) {
        this.rRetina = rRetina;
    }

    public String getrRetinaVasa() {
        return rRetinaVasa;
    }

    public void setrRetinaVasa(String rRetinaVasa) {
        this.rRetinaVasa = rRetinaVasa;
    }

    public String getrVitreousHemorrhage() {
        return rVitreousHemorrhage;
    }

    public void setrVitreousHemorrhage(String rVitreousHemorrhage) {
        this.rVitreousHemorrhage = rVitreousHemorrhage;
    }

    /**
     * Returns 0 because only strings are written; no file descriptors are placed in the parcel.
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
        dest.writeString(lAv);
        dest.writeString(lCd);
        dest.writeString(lDiopterOpacification);
        dest.writeString(lMacularArea);
        dest.writeString(lMydriasis);
        dest.writeString(lOpticDisc);
        dest.writeString(lPeripheralRetina);
        dest.writeString(lRetina);
        dest.writeString(lRetinaVasa);
        dest.writeString(lVitreousHemorrhage);
        // Written 18th, after lVitreousHemorrhage and before leftImg. This position must match the
        // constructor's read of lastUpdateTime.
        dest.writeString(lastUpdateTime);
        dest.writeString(leftImg);
        dest.writeString(leftVideo);
        dest.writeString(note);
        dest.writeString(rAv);
        dest.writeString(rCd);
        dest.writeString(rDiopterOpacification);
        dest.writeString(rMacularArea);
        dest.writeString(rMydriasis);
        dest.writeString(rOpticDisc);
        dest.writeString(rPeripheralRetina);
        dest.writeString(rRetina);
        dest.writeString(rRetinaVasa);
        dest.writeString(rVitreousHemorrhage);
        dest.writeString(remark);
        dest.writeString(reportStatus);
        dest.writeString(rightImg);
        // rightVideo is the 35th and last string. A new field appended after it needs its read
        // appended after rightVideo's read in the constructor.
        dest.writeString(rightVideo);

    }
}
