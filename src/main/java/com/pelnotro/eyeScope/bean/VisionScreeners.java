/*
 * Holds one screening result as thirty-one nullable strings and flattens them to and from an
 * Android Parcel, with no nested object. writeToParcel writes the fields in a fixed sequence.
 * CREATOR.createFromParcel calls the protected constructor, which reads them back in that same
 * sequence. Parcel carries no names, so the two lists must change together. The sequence puts
 * record and identifier fields first, then pairs each od value with its os counterpart, then the
 * level fields and result. The getters and setters access the fields directly, with no checks.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcelable implementation lets instances be written with writeToParcel and rebuilt through
 * CREATOR. Every field has a setter, so the parcel reflects the state at write time.
 */
public class VisionScreeners implements Parcelable {

    /**
     * Declaration order here differs from parcel order and does not matter; only the constructor
     * and writeToParcel sequences define the layout. All values are strings, so a missing
     * measurement is null rather than a number.
     */
    private String anisocoriaLev;
    private String createTime;
    private String odGazeX;
    private String encounterEncryptId;
    private String encounterId;
    private String odDs;
    private String result;
    private String filePath;
    private String osGazeY;
    private String note;
    private String id;
    private String odPupilSize;
    private String osPupilSize;
    private String recordId;
    private String remark;
    private String lastUpdateTime;
    private String odSe;
    private String osGazeX;
    private String cover;
    private String gazeLev;
    private String encryptId;
    private String osDs;
    private String pupilDistance;
    private String osSe;
    private String collectFile;
    private String osAxis;
    private String odDc;
    private String odGazeY;
    private String odAxis;
    private String osDc;
    private String anisometropiaLev;

    /**
     * Reads each string slot in the exact order writeToParcel wrote it. Because every slot is a
     * string, a mismatch is not detected. For example, if odSe and osSe were swapped here but not
     * in writeToParcel, each value would land in the other field with no error. The constructor is
     * protected, so code outside the package reaches it through CREATOR.
     */
    protected VisionScreeners(Parcel in) {
        collectFile = in.readString();
        cover = in.readString();
        createTime = in.readString();
        encounterEncryptId = in.readString();
        encounterId = in.readString();
        encryptId = in.readString();
        id = in.readString();
        lastUpdateTime = in.readString();
        note = in.readString();
        // remark is read before recordId, matching the write side. Both methods must keep these
        // two in this relative order.
        remark = in.readString();
        recordId = in.readString();
        filePath = in.readString();
        pupilDistance = in.readString();
        // From here, each measurement is read as an od value followed by its os value, mirroring
        // the pairs written from odSe onward.
        odSe = in.readString();
        osSe = in.readString();
        odDs = in.readString();
        osDs = in.readString();
        odDc = in.readString();
        osDc = in.readString();
        odAxis = in.readString();
        osAxis = in.readString();
        odPupilSize = in.readString();
        osPupilSize = in.readString();
        odGazeX = in.readString();
        osGazeX = in.readString();
        odGazeY = in.readString();
        osGazeY = in.readString();
        gazeLev = in.readString();
        anisometropiaLev = in.readString();
        anisocoriaLev = in.readString();
        // result is the last slot, and nothing follows it in the parcel. A new field can go at any
        // position as long as both methods place it at the same one.
        result = in.readString();
    }

    /**
     * The Parcelable contract requires a public static field named exactly CREATOR; the framework
     * finds it by that name.
     */
    public static final Creator<VisionScreeners> CREATOR = new Creator<VisionScreeners>() {
        @Override
        public VisionScreeners createFromParcel(Parcel in) {
            return new VisionScreeners(in);
        }

        @Override
        public VisionScreeners[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new VisionScreeners[size];
        }
    };

    public String getAnisocoriaLev() {
        return anisocoriaLev;
    }

    public String getAnisometropiaLev() {
        return anisometropiaLev;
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

    public String getFilePath() {
        return filePath;
    }

    public String getGazeLev() {
        return gazeLev;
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

    public String getOdAxis() {
        return odAxis;
    }

    public String getOdDc() {
        return odDc;
    }

    public String getOdDs() {
        return odDs;
    }

    public String getOdGazeX() {
        return odGazeX;
    }

    public String getOdGazeY() {
        return odGazeY;
    }

    public String getOdPupilSize() {
        return odPupilSize;
    }

    public String getOdSe() {
        return odSe;
    }

    public String getOsAxis() {
        return osAxis;
    }

    public String getOsDc() {
        return osDc;
    }

    public String getOsDs() {
        return osDs;
    }

    public String getOsGazeX() {
        return osGazeX;
    }

    public String getOsGazeY() {
        return osGazeY;
    }

    public String getOsPupilSize() {
        return osPupilSize;
    }

    public String getOsSe() {
        return osSe;
    }

    public String getPupilDistance() {
        return pupilDistance;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRemark() {
        return remark;
    }

    public String getResult() {
        return result;
    }

    public void setAnisocoriaLev(String anisocoriaLev) {
        this.anisocoriaLev = anisocoriaLev;
    }

    public void setAnisometropiaLev(String anisometropiaLev) {
        this.anisometropiaLev = anisometropiaLev;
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

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGazeLev(String gazeLev) {
        this.gazeLev = gazeLev;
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

    public void setOdAxis(String odAxis) {
        this.odAxis = odAxis;
    }

    public void setOdDc(String odDc) {
        this.odDc = odDc;
    }

    public void setOdDs(String odDs) {
        this.odDs = odDs;
    }

    public void setOdGazeX(String odGazeX) {
        this.odGazeX = odGazeX;
    }

    public void setOdGazeY(String odGazeY) {
        this.odGazeY = odGazeY;
    }

    public void setOdPupilSize(String odPupilSize) {
        this.odPupilSize = odPupilSize;
    }

    public void setOdSe(String odSe) {
        this.odSe = odSe;
    }

    public void setOsAxis(String osAxis) {
        this.osAxis = osAxis;
    }

    public void setOsDc(String osDc) {
        this.osDc = osDc;
    }

    public void setOsDs(String osDs) {
        this.osDs = osDs;
    }

    public void setOsGazeX(String osGazeX) {
        this.osGazeX = osGazeX;
    }

    public void setOsGazeY(String osGazeY) {
        this.osGazeY = osGazeY;
    }

    public void setOsPupilSize(String osPupilSize) {
        this.osPupilSize = osPupilSize;
    }

    public void setOsSe(String osSe) {
        this.osSe = osSe;
    }

    public void setPupilDistance(String pupilDistance) {
        this.pupilDistance = pupilDistance;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Returns 0 because the parcel holds only strings, so there are no file descriptors to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirty-one strings in the sequence the constructor reads, starting with
     * collectFile. A null field is written as a null string and read back as null.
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
        out.writeString(lastUpdateTime);
        out.writeString(note);
        out.writeString(remark);
        out.writeString(recordId);
        out.writeString(filePath);
        out.writeString(pupilDistance);
        out.writeString(odSe);
        out.writeString(osSe);
        out.writeString(odDs);
        out.writeString(osDs);
        out.writeString(odDc);
        out.writeString(osDc);
        out.writeString(odAxis);
        out.writeString(osAxis);
        out.writeString(odPupilSize);
        out.writeString(osPupilSize);
        out.writeString(odGazeX);
        out.writeString(osGazeX);
        out.writeString(odGazeY);
        out.writeString(osGazeY);
        out.writeString(gazeLev);
        out.writeString(anisometropiaLev);
        out.writeString(anisocoriaLev);
        out.writeString(result);
    }
}
