/*
 * Carries 31 String values, each with a getter and setter, and implements Android's Parcelable.
 * writeToParcel writes each field with writeString, and the Parcel constructor reads them back
 * with readString in exactly the same order. CREATOR is what Android calls to rebuild an instance
 * from a Parcel or to allocate an array. A null field is written and read back as null. The only
 * constructor takes a Parcel, so Java supplies no no-argument constructor for other code to call.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Optometry implements Parcelable {
    private String collectFile;
    private String cover;
    private String createTime;
    private String encounterEncryptId;
    private String encounterId;
    private String encryptId;
    private String id;
    private String lArAxial;
    private String lArCcvHorizontal;
    private String lArCcvVerticality;
    private String lArCyl;
    private String lArSph;
    private String lIoCyl;
    private String lIoSph;
    private String lMydriasis;
    private String lastUpdateTime;
    private String note;
    private String rArAxial;
    private String rArCcvHorizontal;
    private String rArCcvVerticality;
    private String rArCyl;
    private String rArSph;
    private String rIoCyl;
    private String rIoSph;
    private String rMydriasis;

    /**
     * These six fields are written and read after rMydriasis, at the end of the parcel. A new
     * field needs both a writeString in writeToParcel and a readString in the Parcel constructor,
     * at the same position in each.
     */
    private String odSe;
    private String osSe;
    private String pupilDistance;
    private String remark;
    private String rAxisOcuil;
    private String lAxisOcuil;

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

    public String getOdSe() {
        return odSe;
    }

    public String getOsSe() {
        return osSe;
    }

    public String getPupilDistance() {
        return pupilDistance;
    }

    public String getRemark() {
        return remark;
    }

    public String getlArAxial() {
        return lArAxial;
    }

    public String getlArCcvHorizontal() {
        return lArCcvHorizontal;
    }

    public String getlArCcvVerticality() {
        return lArCcvVerticality;
    }

    public String getlArCyl() {
        return lArCyl;
    }

    public String getlArSph() {
        return lArSph;
    }

    public String getlAxisOcuil() {
        return lAxisOcuil;
    }

    public String getlIoCyl() {
        return lIoCyl;
    }

    public String getlIoSph() {
        return lIoSph;
    }

    public String getlMydriasis() {
        return lMydriasis;
    }

    public String getrArAxial() {
        return rArAxial;
    }

    public String getrArCcvHorizontal() {
        return rArCcvHorizontal;
    }

    public String getrArCcvVerticality() {
        return rArCcvVerticality;
    }

    public String getrArCyl() {
        return rArCyl;
    }

    public String getrArSph() {
        return rArSph;
    }

    public String getrAxisOcuil() {
        return rAxisOcuil;
    }

    public String getrIoCyl() {
        return rIoCyl;
    }

    public String getrIoSph() {
        return rIoSph;
    }

    public String getrMydriasis() {
        return rMydriasis;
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

    public void setOdSe(String odSe) {
        this.odSe = odSe;
    }

    public void setOsSe(String osSe) {
        this.osSe = osSe;
    }

    public void setPupilDistance(String pupilDistance) {
        this.pupilDistance = pupilDistance;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setlArAxial(String lArAxial) {
        this.lArAxial = lArAxial;
    }

    public void setlArCcvHorizontal(String lArCcvHorizontal) {
        this.lArCcvHorizontal = lArCcvHorizontal;
    }

    public void setlArCcvVerticality(String lArCcvVerticality) {
        this.lArCcvVerticality = lArCcvVerticality;
    }

    public void setlArCyl(String lArCyl) {
        this.lArCyl = lArCyl;
    }

    public void setlArSph(String lArSph) {
        this.lArSph = lArSph;
    }

    public void setlAxisOcuil(String lAxisOcuil) {
        this.lAxisOcuil = lAxisOcuil;
    }

    public void setlIoCyl(String lIoCyl) {
        this.lIoCyl = lIoCyl;
    }

    public void setlIoSph(String lIoSph) {
        this.lIoSph = lIoSph;
    }

    public void setlMydriasis(String lMydriasis) {
        this.lMydriasis = lMydriasis;
    }

    public void setrArAxial(String rArAxial) {
        this.rArAxial = rArAxial;
    }

    public void setrArCcvHorizontal(String rArCcvHorizontal) {
        this.rArCcvHorizontal = rArCcvHorizontal;
    }

    public void setrArCcvVerticality(String rArCcvVerticality) {
        this.rArCcvVerticality = rArCcvVerticality;
    }

    public void setrArCyl(String rArCyl) {
        this.rArCyl = rArCyl;
    }

    public void setrArSph(String rArSph) {
        this.rArSph = rArSph;
    }

    public void setrAxisOcuil(String rAxisOcuil) {
        this.rAxisOcuil = rAxisOcuil;
    }

    public void setrIoCyl(String rIoCyl) {
        this.rIoCyl = rIoCyl;
    }

    public void setrIoSph(String rIoSph) {
        this.rIoSph = rIoSph;
    }

    public void setrMydriasis(String rMydriasis) {
        this.rMydriasis = rMydriasis;
    }

    /**
     * Reads must follow writeToParcel's order one for one. Because every value is a String, a
     * mismatch throws no error and only shifts values into the wrong fields. For example, if cover
     * were written before collectFile, the cover text would land in collectFile.
     */
    public Optometry(Parcel p) {
        collectFile = p.readString();
        cover = p.readString();
        createTime = p.readString();
        encounterEncryptId =p.readString();
        encounterId = p.readString();
        encryptId = p.readString();
        id = p.readString();
        lArAxial = p.readString();
        lArCcvHorizontal = p.readString();
        lArCcvVerticality = p.readString();
        lArCyl = p.readString();
        lArSph = p.readString();
        lIoCyl = p.readString();
        lIoSph = p.readString();
        lMydriasis = p.readString();
        lastUpdateTime = p.readString();
        note = p.readString();
        rArAxial = p.readString();
        rArCcvHorizontal = p.readString();
        rArCcvVerticality = p.readString();
        rArCyl = p.readString();
        rArSph = p.readString();
        rIoCyl = p.readString();
        rIoSph = p.readString();
        rMydriasis = p.readString();
        odSe = p.readString();
        osSe = p.readString();
        pupilDistance = p.readString();
        remark = p.readString();
        rAxisOcuil = p.readString();
        // lAxisOcuil is the last value written, so it must stay the last value read.
        lAxisOcuil = p.readString();
    }

    /**
     * Returns 0 because only Strings are written, with no file descriptors in the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used; every field is written the same way in every case.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(collectFile);
        dest.writeString(cover);
        dest.writeString(createTime);
        dest.writeString(encounterEncryptId);
        dest.writeString(encounterId);
        dest.writeString(encryptId);
        dest.writeString(id);
        dest.writeString(lArAxial);
        dest.writeString(lArCcvHorizontal);
        dest.writeString(lArCcvVerticality);
        dest.writeString(lArCyl);
        dest.writeString(lArSph);
        dest.writeString(lIoCyl);
        dest.writeString(lIoSph);
        dest.writeString(lMydriasis);
        dest.writeString(lastUpdateTime);
        dest.writeString(note);
        dest.writeString(rArAxial);
        dest.writeString(rArCcvHorizontal);
        dest.writeString(rArCcvVerticality);
        dest.writeString(rArCyl);
        dest.writeString(rArSph);
        dest.writeString(rIoCyl);
        dest.writeString(rIoSph);
        dest.writeString(rMydriasis);
        dest.writeString(odSe);
        dest.writeString(osSe);
        dest.writeString(pupilDistance);
        dest.writeString(remark);
        dest.writeString(rAxisOcuil);
        dest.writeString(lAxisOcuil);

    }

    /**
     * Android finds this public static field by the name CREATOR when it reads an Optometry from a
     * Parcel, so it must keep that name and stay static.
     */
    public static final Parcelable.Creator<Optometry> CREATOR = new Creator<Optometry>() {

        @Override
        public Optometry[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new Optometry[size];
        }

        @Override
        public Optometry createFromParcel(Parcel in) {
            // Reads from the parcel's current position, so it expects the 31 strings exactly as
            // writeToParcel laid them out.
            return new Optometry(in);
        }
    };

}
