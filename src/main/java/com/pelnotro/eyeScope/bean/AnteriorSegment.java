/*
 * Carries one anterior segment examination record of 45 string fields and moves it between Android
 * components by parceling. writeToParcel writes every field in one fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. Both lists follow
 * the field declaration order and must stay identical to each other whenever a field is added,
 * removed or moved. Getters and setters only store and return values; nothing is parsed, validated
 * or derived, so times, diameters and ids all remain raw text.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AnteriorSegment implements Parcelable {
    
    /**
     * Every field is a String. The l-prefixed and r-prefixed groups each hold the same fifteen
     * measurements in the same order, and the parcel uses that order too.
     */
    private String collectFile;
    private String cover;
    private String createTime;
    private String encounterEncryptId;
    private String encounterId;
    private String encryptId;
    private String id;
    private String lAnteriorChamberDepth;
    private String lAnteriorChamberStatus;
    private String lConjunctiva;
    private String lCornea;
    private String lIntraocularLens;
    private String lIris;
    private String lLens;
    private String lMydriasis;
    private String lNucleusChaosLev;
    private String lPupilDiameter;
    private String lPupilDirectLightReflection;
    private String lPupilIndirectLightReflection;
    private String lPupilRapd;
    private String lPupilStatus;
    private String lVitreum;
    private String lastUpdateTime;
    private String leftImg;
    private String leftVideo;
    private String note;
    private String rAnteriorChamberDepth;
    private String rAnteriorChamberStatus;
    private String rConjunctiva;
    private String rCornea;
    private String rIntraocularLens;
    private String rIris;
    private String rLens;
    private String rMydriasis;
    private String rNucleusChaosLev;
    private String rPupilDiameter;
    private String rPupilDirectLightReflection;
    private String rPupilIndirectLightReflection;
    private String rPupilRapd;
    private String rPupilStatus;
    private String rVitreum;
    private String remark;
    private String reportStatus;
    private String rightImg;
    private String rightVideo;
    
    /**
     * This is the only declared constructor, so Java supplies no no-argument one and every
     * instance is built from a Parcel. Each readString takes the next value in the parcel, so
     * reading must begin where writeToParcel began and follow it line for line. One missing or
     * swapped read shifts every later field. A null written for a field reads back as null.
     */
    public AnteriorSegment(Parcel in){
    	collectFile = in.readString();
    	cover = in.readString();
    	createTime = in.readString();
    	encounterEncryptId = in.readString();
    	encounterId = in.readString();
    	encryptId = in.readString();
    	id = in.readString();
    	lAnteriorChamberDepth = in.readString();
    	lAnteriorChamberStatus = in.readString();
    	lConjunctiva = in.readString();
    	lCornea = in.readString();
    	lIntraocularLens= in.readString();
    	lIris= in.readString();
    	lLens= in.readString();
    	lMydriasis= in.readString();
    	lNucleusChaosLev= in.readString();
    	lPupilDiameter= in.readString();
    	lPupilDirectLightReflection= in.readString();
    	lPupilIndirectLightReflection= in.readString();
    	lPupilRapd= in.readString();
    	lPupilStatus= in.readString();
    	// lVitreum ends the l group; the next three reads are lastUpdateTime, leftImg and
    	// leftVideo, not r fields.
    	lVitreum = in.readString();
    	lastUpdateTime = in.readString();
    	leftImg = in.readString();
    	leftVideo = in.readString();
    	note = in.readString();
    	// The r group starts right after note, at exactly the position where writeToParcel writes
    	// rAnteriorChamberDepth.
    	rAnteriorChamberDepth = in.readString();
    	rAnteriorChamberStatus = in.readString();
    	rConjunctiva = in.readString();
    	rCornea = in.readString();
    	rIntraocularLens = in.readString();
    	rIris = in.readString();
    	rLens = in.readString();
    	rMydriasis = in.readString();
    	rNucleusChaosLev = in.readString();
    	rPupilDiameter = in.readString();
    	rPupilDirectLightReflection = in.readString();
    	rPupilIndirectLightReflection = in.readString();
    	rPupilRapd = in.readString() ;
    	rPupilStatus = in.readString();
    	rVitreum = in.readString();
    	remark = in.readString();
    	reportStatus = in.readString();
    	rightImg = in.readString();
    	rightVideo = in.readString();
    }


	/**
	 * Getters return the stored reference as is, which is null when the parcel carried null for
	 * that field or a setter stored null.
	 */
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


	public String getLeftImg() {
		return leftImg;
	}


	public String getLeftVideo() {
		return leftVideo;
	}


	public String getNote() {
		return note;
	}


	public String getRemark() {
		return remark;
	}


	public String getReportStatus() {
		return reportStatus;
	}


	public String getRightImg() {
		return rightImg;
	}


	public String getRightVideo() {
		return rightVideo;
	}


	/**
	 * Accessor names keep the field's lowercase l or r prefix and only add "get", so getlCornea
	 * pairs with lCornea.
	 */
	public String getlAnteriorChamberDepth() {
		return lAnteriorChamberDepth;
	}


	public String getlAnteriorChamberStatus() {
		return lAnteriorChamberStatus;
	}


	public String getlConjunctiva() {
		return lConjunctiva;
	}


	public String getlCornea() {
		return lCornea;
	}


	public String getlIntraocularLens() {
		return lIntraocularLens;
	}


	public String getlIris() {
		return lIris;
	}


	public String getlLens() {
		return lLens;
	}


	public String getlMydriasis() {
		return lMydriasis;
	}


	public String getlNucleusChaosLev() {
		return lNucleusChaosLev;
	}


	public String getlPupilDiameter() {
		return lPupilDiameter;
	}


	public String getlPupilDirectLightReflection() {
		return lPupilDirectLightReflection;
	}


	public String getlPupilIndirectLightReflection() {
		return lPupilIndirectLightReflection;
	}


	public String getlPupilRapd() {
		return lPupilRapd;
	}


	public String getlPupilStatus() {
		return lPupilStatus;
	}


	public String getlVitreum() {
		return lVitreum;
	}


	/**
	 * These are the same fifteen accessors as the l group, in the same order.
	 */
	public String getrAnteriorChamberDepth() {
		return rAnteriorChamberDepth;
	}


	public String getrAnteriorChamberStatus() {
		return rAnteriorChamberStatus;
	}


	public String getrConjunctiva() {
		return rConjunctiva;
	}


	public String getrCornea() {
		return rCornea;
	}


	public String getrIntraocularLens() {
		return rIntraocularLens;
	}


	public String getrIris() {
		return rIris;
	}


	public String getrLens() {
		return rLens;
	}


	public String getrMydriasis() {
		return rMydriasis;
	}


	public String getrNucleusChaosLev() {
		return rNucleusChaosLev;
	}


	public String getrPupilDiameter() {
		return rPupilDiameter;
	}


	public String getrPupilDirectLightReflection() {
		return rPupilDirectLightReflection;
	}


	public String getrPupilIndirectLightReflection() {
		return rPupilIndirectLightReflection;
	}


	public String getrPupilRapd() {
		return rPupilRapd;
	}


	public String getrPupilStatus() {
		return rPupilStatus;
	}


	public String getrVitreum() {
		return rVitreum;
	}


	/**
	 * Setters replace the field with any value, null included, without checks. A value changed
	 * after writeToParcel has already run does not appear in that earlier parcel.
	 */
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


	public void setLeftImg(String leftImg) {
		this.leftImg = leftImg;
	}


	public void setLeftVideo(String leftVideo) {
		this.leftVideo = leftVideo;
	}


	public void setNote(String note) {
		this.note = note;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}


	public void setReportStatus(String reportStatus) {
		this.reportStatus = reportStatus;
	}


	public void setRightImg(String rightImg) {
		this.rightImg = rightImg;
	}


	public void setRightVideo(String rightVideo) {
		this.rightVideo = rightVideo;
	}


	/**
	 * The l-group setters match the l-group getters name for name.
	 */
	public void setlAnteriorChamberDepth(String lAnteriorChamberDepth) {
		this.lAnteriorChamberDepth = lAnteriorChamberDepth;
	}


	public void setlAnteriorChamberStatus(String lAnteriorChamberStatus) {
		this.lAnteriorChamberStatus = lAnteriorChamberStatus;
	}


	public void setlConjunctiva(String lConjunctiva) {
		this.lConjunctiva = lConjunctiva;
	}


	public void setlCornea(String lCornea) {
		this.lCornea = lCornea;
	}


	public void setlIntraocularLens(String lIntraocularLens) {
		this.lIntraocularLens = lIntraocularLens;
	}


	public void setlIris(String lIris) {
		this.lIris = lIris;
	}


	public void setlLens(String lLens) {
		this.lLens = lLens;
	}


	public void setlMydriasis(String lMydriasis) {
		this.lMydriasis = lMydriasis;
	}


	public void setlNucleusChaosLev(String lNucleusChaosLev) {
		this.lNucleusChaosLev = lNucleusChaosLev;
	}


	public void setlPupilDiameter(String lPupilDiameter) {
		this.lPupilDiameter = lPupilDiameter;
	}


	public void setlPupilDirectLightReflection(String lPupilDirectLightReflection) {
		this.lPupilDirectLightReflection = lPupilDirectLightReflection;
	}


	public void setlPupilIndirectLightReflection(
			String lPupilIndirectLightReflection) {
		this.lPupilIndirectLightReflection = lPupilIndirectLightReflection;
	}


	public void setlPupilRapd(String lPupilRapd) {
		this.lPupilRapd = lPupilRapd;
	}


	public void setlPupilStatus(String lPupilStatus) {
		this.lPupilStatus = lPupilStatus;
	}


	public void setlVitreum(String lVitreum) {
		this.lVitreum = lVitreum;
	}


	/**
	 * The r-group setters, fifteen again, mirror the l group.
	 */
	public void setrAnteriorChamberDepth(String rAnteriorChamberDepth) {
		this.rAnteriorChamberDepth = rAnteriorChamberDepth;
	}


	public void setrAnteriorChamberStatus(String rAnteriorChamberStatus) {
		this.rAnteriorChamberStatus = rAnteriorChamberStatus;
	}


	public void setrConjunctiva(String rConjunctiva) {
		this.rConjunctiva = rConjunctiva;
	}


	public void setrCornea(String rCornea) {
		this.rCornea = rCornea;
	}


	public void setrIntraocularLens(String rIntraocularLens) {
		this.rIntraocularLens = rIntraocularLens;
	}


	public void setrIris(String rIris) {
		this.rIris = rIris;
	}


	public void setrLens(String rLens) {
		this.rLens = rLens;
	}


	public void setrMydriasis(String rMydriasis) {
		this.rMydriasis = rMydriasis;
	}


	public void setrNucleusChaosLev(String rNucleusChaosLev) {
		this.rNucleusChaosLev = rNucleusChaosLev;
	}


	public void setrPupilDiameter(String rPupilDiameter) {
		this.rPupilDiameter = rPupilDiameter;
	}


	public void setrPupilDirectLightReflection(
			String rPupilDirectLightReflection) {
		this.rPupilDirectLightReflection = rPupilDirectLightReflection;
	}


	public void setrPupilIndirectLightReflection(
			String rPupilIndirectLightReflection) {
		this.rPupilIndirectLightReflection = rPupilIndirectLightReflection;
	}


	public void setrPupilRapd(String rPupilRapd) {
		this.rPupilRapd = rPupilRapd;
	}


	public void setrPupilStatus(String rPupilStatus) {
		this.rPupilStatus = rPupilStatus;
	}


	public void setrVitreum(String rVitreum) {
		this.rVitreum = rVitreum;
	}


	/**
	 * Returns 0 because the parcel holds only strings and no file descriptor, so the
	 * CONTENTS_FILE_DESCRIPTOR flag does not apply.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Writes the 45 fields in the same sequence the constructor reads them. The parcel stores
	 * values by position rather than by name, so this list and the constructor must change
	 * together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This is position 1 of 45; the constructor's first readString fills collectFile from this
		// value.
		dest.writeString(collectFile);
		dest.writeString(cover);
		dest.writeString(createTime);
		dest.writeString(encounterEncryptId);
		dest.writeString(encounterId);
		dest.writeString(encryptId);
		dest.writeString(id);
		dest.writeString(lAnteriorChamberDepth);
		dest.writeString(lAnteriorChamberStatus);
		dest.writeString(lConjunctiva);
		dest.writeString(lCornea);
		dest.writeString(lIntraocularLens);
		dest.writeString(lIris);
		dest.writeString(lLens);
		dest.writeString(lMydriasis);
		dest.writeString(lNucleusChaosLev);
		dest.writeString(lPupilDiameter);
		dest.writeString(lPupilDirectLightReflection);
		dest.writeString(lPupilIndirectLightReflection);
		dest.writeString(lPupilRapd);
		dest.writeString(lPupilStatus);
		dest.writeString(lVitreum);
		dest.writeString(lastUpdateTime);
		dest.writeString(leftImg);
		dest.writeString(leftVideo);
		// For example, if leftVideo and note were swapped here but not in the constructor, a
		// record with leftVideo "a" and note "b" would come back with leftVideo "b" and note "a",
		// and no error would be raised.
		dest.writeString(note);
		dest.writeString(rAnteriorChamberDepth);
		dest.writeString(rAnteriorChamberStatus);
		dest.writeString(rConjunctiva);
		dest.writeString(rCornea);
		dest.writeString(rIntraocularLens);
		dest.writeString(rIris);
		dest.writeString(rLens);
		dest.writeString(rMydriasis);
		dest.writeString(rNucleusChaosLev);
		dest.writeString(rPupilDiameter);
		dest.writeString(rPupilDirectLightReflection);
		dest.writeString(rPupilIndirectLightReflection);
		dest.writeString(rPupilRapd);
		dest.writeString(rPupilStatus);
		dest.writeString(rVitreum);
		dest.writeString(remark);
		dest.writeString(reportStatus);
		dest.writeString(rightImg);
		// This is position 45 and the last write; it matches the constructor's final read into
		// rightVideo.
		dest.writeString(rightVideo);
	}
	
	/**
	 * Android looks up this public static field named CREATOR when rebuilding the object from a
	 * parcel, so its name and modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<AnteriorSegment> CREATOR = new Creator<AnteriorSegment>() {

		// Delegates to the Parcel constructor, which reads from the parcel's current position
		// onward.
		@Override
		public AnteriorSegment createFromParcel(Parcel source) {
			
			return new AnteriorSegment(source);
		}

		// Returns an array of the requested size with every slot null. It is used when a whole
		// array of these records is read back.
		@Override
		public AnteriorSegment[] newArray(int size) {
			return new AnteriorSegment[size];
		}
	};
}
