/*
 * Holds one refraction record as plain strings, with left and right values in lDiopter and
 * rDiopter, and carries it across Android component boundaries as a Parcelable. The only
 * constructor builds an instance from a Parcel. That constructor and writeToParcel move the
 * fourteen fields in the same fixed order, and CREATOR ties them together so the framework can
 * rebuild single instances and arrays. Setters then change single fields in place.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 屈光
 */
public class Diopter implements Parcelable {
    /**
     * Every field is a nullable String; Parcel.writeString and readString carry null through, so a
     * missing value stays null after a round trip instead of becoming empty.
     */
    private String collectFile;
    private String cover;
    private String createTime;
    private String encounterEncryptId;
    private String encounterId;
    private String encryptId;
    private String id;
    private String lDiopter;
    private String lastUpdateTime;
    private String note;
    private String rDiopter;
    private String redFlexImg;
    private String remark;
    private String status;

    /**
     * Reads fields by position, not by name, so the sequence here must match writeToParcel exactly
     * or each later field receives its neighbour's value. Adding a field means inserting it at the
     * same spot in both methods.
     */
    public Diopter(Parcel in) {
        collectFile = in.readString();
        cover = in.readString();
        createTime = in.readString();
        encounterEncryptId = in.readString();
        encounterId = in.readString();
        encryptId = in.readString();
        id = in.readString();
        lDiopter = in.readString();
        lastUpdateTime = in.readString();
        note = in.readString();
        rDiopter = in.readString();
        redFlexImg = in.readString();
        remark = in.readString();
        status = in.readString();
    }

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

    public String getRedFlexImg() {
        return redFlexImg;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The lowercase l after get comes from the field name lDiopter; the same holds for getrDiopter
     * and the two matching setters.
     */
    public String getlDiopter() {
        return lDiopter;
    }

    public String getrDiopter() {
        return rDiopter;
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

    public void setRedFlexImg(String redFlexImg) {
        this.redFlexImg = redFlexImg;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setlDiopter(String lDiopter) {
        this.lDiopter = lDiopter;
    }

    public void setrDiopter(String rDiopter) {
        this.rDiopter = rDiopter;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; flags is not used because
     * every field is a String.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(collectFile);
        dest.writeString(cover);
        dest.writeString(createTime);
        dest.writeString(encounterEncryptId);
        dest.writeString(encounterId);
        dest.writeString(encryptId);
        dest.writeString(id);
        dest.writeString(lDiopter);
        dest.writeString(lastUpdateTime);
        dest.writeString(note);
        dest.writeString(rDiopter);
        dest.writeString(redFlexImg);
        dest.writeString(remark);
        dest.writeString(status);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Framework entry point for unparcelling: createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of nulls for the framework to fill.
     */
    public static final Creator<Diopter> CREATOR = new Creator<Diopter>() {

        @Override
        public Diopter createFromParcel(Parcel source) {
            return new Diopter(source);
        }

        @Override
        public Diopter[] newArray(int size) {
            return new Diopter[size];
        }

    };
}
