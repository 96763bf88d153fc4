/*
 * Holds one screening record as thirty-nine nullable strings plus a nested CustomerBase, and
 * flattens it to and from an Android Parcel. writeToParcel writes the strings in a fixed sequence
 * and then the customer. CREATOR.createFromParcel calls the protected constructor, which reads
 * them back in that same sequence. Parcel stores no field names, so the write list and the read
 * list form a positional contract: adding, removing or reordering a field in one method but not
 * the other shifts every later value into the wrong field. The getters and setters read and write
 * the fields directly, with no checks or conversions.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementing Parcelable lets an instance be written with writeToParcel and rebuilt through
 * CREATOR. Every field is mutable through a setter, so a parcelled copy captures the values
 * present at the moment writeToParcel runs.
 */
public class VisionScreenerDetail implements Parcelable {

    /**
     * Field declaration order has no effect on the parcel layout; only the read sequence in the
     * constructor and the write sequence in writeToParcel matter. Every value, measurements
     * included, is a String, so an absent value is null rather than zero, and nothing in this
     * class parses or validates them.
     */
    private String anisometropiaLev;
    private String createTime;
    private String odGazeX;
    private String encounterEncryptId;
    private String odPupilSize;
    private String result;
    private String anisocoriaLev;
    private String encounterId;
    private String odDs;
    private String duration;
    private String filePath;
    private String visitDate;
    /**
     * This is the only non-string field and it is parcelled last as a nested Parcelable.
     * CustomerBase must therefore implement Parcelable for writeParcelable to compile, and a null
     * customer is written and read back as null.
     */
    private CustomerBase customer;
    private String osGazeY;
    private String note;
    private String osPupilSize;
    private String id;
    private String recordId;
    private String remark;
    private String lastUpdateTime;
    private String odSe;
    private String osGazeX;
    private String cover;
    /**
     * userId and userName are exposed only through getDoctorId/setDoctorId and
     * getDoctorName/setDoctorName. There is no accessor carrying the field names, so code that
     * needs these values goes through the doctor methods.
     */
    private String userId;
    private String hospitalName;
    private String userName;
    private String eyeType;
    private String gazeLev;
    private String hospitalId;
    private String symptom;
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

    /**
     * Each readString consumes the next string slot, so the reads must follow writeToParcel
     * exactly. A read out of order raises no error; it silently assigns wrong values to that field
     * and every field after it. For example, swapping the userId and userName reads would put the
     * doctor name into userId. The constructor is protected, so outside this package and its
     * subclasses, instances come from a Parcel only through CREATOR.
     */
    protected VisionScreenerDetail(Parcel in) {
        anisocoriaLev = in.readString();
        anisometropiaLev = in.readString();
        collectFile = in.readString();
        cover = in.readString();
        createTime = in.readString();
        userId = in.readString();
        userName = in.readString();
        duration = in.readString();
        encounterEncryptId = in.readString();
        encounterId = in.readString();
        encryptId = in.readString();
        eyeType = in.readString();
        filePath = in.readString();
        gazeLev = in.readString();
        hospitalId = in.readString();
        hospitalName = in.readString();
        id = in.readString();
        lastUpdateTime = in.readString();
        note = in.readString();
        odAxis = in.readString();
        odDc = in.readString();
        odDs = in.readString();
        odGazeX = in.readString();
        odGazeY = in.readString();
        odPupilSize = in.readString();
        odSe = in.readString();
        osAxis = in.readString();
        osDc = in.readString();
        osDs = in.readString();
        osGazeX = in.readString();
        osGazeY = in.readString();
        osPupilSize = in.readString();
        osSe = in.readString();
        pupilDistance = in.readString();
        recordId = in.readString();
        remark = in.readString();
        result = in.readString();
        symptom = in.readString();
        visitDate = in.readString();
        // The customer is read last because it is written last. The CustomerBase class loader is
        // what Parcel uses to resolve the class name stored in front of the nested object.
        customer = in.readParcelable(CustomerBase.class.getClassLoader());
    }

    /**
     * The Parcelable contract requires a public static field named exactly CREATOR. The framework
     * looks it up by that name to rebuild single objects and arrays.
     */
    public static final Creator<VisionScreenerDetail> CREATOR = new Creator<VisionScreenerDetail>() {
        @Override
        public VisionScreenerDetail createFromParcel(Parcel in) {
            return new VisionScreenerDetail(in);
        }

        @Override
        public VisionScreenerDetail[] newArray(int size) {
            // Returns an array of the requested length with every slot null; the slots are filled
            // elsewhere as objects are created.
            return new VisionScreenerDetail[size];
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

    public CustomerBase getCustomer() {
        return customer;
    }

    /**
     * Returns the userId field. There is no getUserId, so this is the only read path for that
     * value.
     */
    public String getDoctorId() {
        return userId;
    }

    /**
     * Returns the userName field under the doctor name; setDoctorName is the matching writer.
     */
    public String getDoctorName() {
        return userName;
    }

    public String getDuration() {
        return duration;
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

    public String getEyeType() {
        return eyeType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getGazeLev() {
        return gazeLev;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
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

    public String getSymptom() {
        return symptom;
    }

    public String getVisitDate() {
        return visitDate;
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

    public void setCustomer(CustomerBase customer) {
        this.customer = customer;
    }

    /**
     * Writes into userId, pairing with getDoctorId. The parameter keeps the field's name, not the
     * method's.
     */
    public void setDoctorId(String userId) {
        this.userId = userId;
    }

    public void setDoctorName(String userName) {
        this.userName = userName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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

    public void setEyeType(String eyeType) {
        this.eyeType = eyeType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGazeLev(String gazeLev) {
        this.gazeLev = gazeLev;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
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

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    /**
     * Returns 0, reporting no special contents such as file descriptors for this object. The
     * nested customer's own describeContents is not consulted here.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirty-nine strings and then the customer, in the sequence the constructor reads.
     * writeString accepts null and readString returns null for that slot, so unset fields survive
     * the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(anisocoriaLev);
        out.writeString(anisometropiaLev);
        out.writeString(collectFile);
        out.writeString(cover);
        out.writeString(createTime);
        out.writeString(userId);
        out.writeString(userName);
        out.writeString(duration);
        out.writeString(encounterEncryptId);
        out.writeString(encounterId);
        out.writeString(encryptId);
        out.writeString(eyeType);
        out.writeString(filePath);
        out.writeString(gazeLev);
        out.writeString(hospitalId);
        out.writeString(hospitalName);
        out.writeString(id);
        out.writeString(lastUpdateTime);
        out.writeString(note);
        out.writeString(odAxis);
        out.writeString(odDc);
        out.writeString(odDs);
        out.writeString(odGazeX);
        out.writeString(odGazeY);
        out.writeString(odPupilSize);
        out.writeString(odSe);
        out.writeString(osAxis);
        out.writeString(osDc);
        out.writeString(osDs);
        out.writeString(osGazeX);
        out.writeString(osGazeY);
        out.writeString(osPupilSize);
        out.writeString(osSe);
        out.writeString(pupilDistance);
        out.writeString(recordId);
        out.writeString(remark);
        out.writeString(result);
        out.writeString(symptom);
        out.writeString(visitDate);
        // Passes flags on unchanged, so the nested customer is written under the same write
        // context as this object.
        out.writeParcelable(customer,flags);
    }
}
