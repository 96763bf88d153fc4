/*
 * Carries one general-examination record as string fields plus a nested CustomerBase, and moves it
 * between Android components as a Parcelable. The only constructor takes a Parcel. CREATOR calls
 * it, and it reads the values back in exactly the sequence writeToParcel writes them. The two
 * methods therefore define a fixed parcel layout that does not follow the order the fields are
 * declared in. The l- and r-prefixed fields form two mirrored blocks in that layout, with
 * lastUpdateTime and note between them. The accessors are plain getters and setters with no
 * checks, so any field may be null.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一般检查
 */
public class GeneralExaminationDetail implements Parcelable {

    /**
     * Every value here is held as an unparsed String, including times, durations and the readings.
     * This class never converts or validates them.
     */
    private String collectFile;
    private String cover;
    private String createTime;
    private String userId;
    private String duration;
    private String encounterEncryptId;
    private String encounterId;
    private String encryptId;
    private String eyeType;
    private String hospitalId;
    private String hospitalName;
    private String id;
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
    private String symptom;
    private String visitDate;
    private String stereoscopicVision;
    private String chromaticVision;
    /**
     * This is the one non-string member. It is the last item in the parcel layout, and
     * writeParcelable/readParcelable carry a null customer through a round trip as null.
     */
    private CustomerBase customer;
    /**
     * Declared last, but its accessors are getDoctorName/setDoctorName, just as userId's accessors
     * are getDoctorId/setDoctorId.
     */
    private String userName;

    /**
     * Reads 37 values in the order writeToParcel wrote them: 36 strings, then the customer. Parcel
     * cannot tell one string slot from another, so a read out of position silently takes its
     * neighbour's value. For example, swapping the userId and userName reads would make
     * getDoctorId return the doctor's name.
     */
    protected GeneralExaminationDetail(Parcel in) {
        collectFile = in.readString();
        cover = in.readString();
        createTime = in.readString();
        userId = in.readString();
        // userName is the fifth slot, right after userId, here and in writeToParcel, even though
        // it is declared at the end of the field list.
        userName = in.readString();
        duration = in.readString();
        encounterEncryptId = in.readString();
        encounterId = in.readString();
        encryptId = in.readString();
        eyeType = in.readString();
        hospitalId = in.readString();
        hospitalName = in.readString();
        id = in.readString();
        lCva = in.readString();
        lEyeMovement = in.readString();
        lEyePosition = in.readString();
        lEyelids = in.readString();
        lGlassesVision = in.readString();
        lIntraocularPressure = in.readString();
        lIsGlasses = in.readString();
        lNv = in.readString();
        // lastUpdateTime and note sit between the two prefixed blocks, and they must stay there in
        // both methods.
        lastUpdateTime = in.readString();
        note = in.readString();
        rCva = in.readString();
        rEyeMovement = in.readString();
        rEyePosition = in.readString();
        rEyelids = in.readString();
        rGlassesVision = in.readString();
        rIntraocularPressure = in.readString();
        rIsGlasses = in.readString();
        rNv = in.readString();
        remark = in.readString();
        symptom = in.readString();
        visitDate = in.readString();
        stereoscopicVision = in.readString();
        chromaticVision = in.readString();
        // The class loader lets readParcelable find CustomerBase's CREATOR. This must stay the
        // final read to match the final write.
        customer = in.readParcelable(CustomerBase.class.getClassLoader());
    }

    /**
     * Android looks up this field by name when unparceling, so it must stay public, static, final
     * and named CREATOR.
     */
    public static final Creator<GeneralExaminationDetail> CREATOR = new Creator<GeneralExaminationDetail>() {
        @Override
        public GeneralExaminationDetail createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which is reachable because CREATOR is nested
            // in the class.
            return new GeneralExaminationDetail(in);
        }

        @Override
        public GeneralExaminationDetail[] newArray(int size) {
            // The framework uses this to allocate typed arrays, and their elements start out null.
            return new GeneralExaminationDetail[size];
        }
    };

    public String getChromaticVision() {
        return chromaticVision;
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
     * Returns the userId field. The doctor-named accessor and the user-named field hold the same
     * value.
     */
    public String getDoctorId() {
        return userId;
    }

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

    public String getRemark() {
        return remark;
    }

    public String getStereoscopicVision() {
        return stereoscopicVision;
    }

    public String getSymptom() {
        return symptom;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public String getlCva() {
        return lCva;
    }

    public String getlEyeMovement() {
        return lEyeMovement;
    }

    public String getlEyePosition() {
        return lEyePosition;
    }

    public String getlEyelids() {
        return lEyelids;
    }

    public String getlGlassesVision() {
        return lGlassesVision;
    }

    public String getlIntraocularPressure() {
        return lIntraocularPressure;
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

    public String getrEyeMovement() {
        return rEyeMovement;
    }

    public String getrEyePosition() {
        return rEyePosition;
    }

    public String getrEyelids() {
        return rEyelids;
    }

    public String getrGlassesVision() {
        return rGlassesVision;
    }

    public String getrIntraocularPressure() {
        return rIntraocularPressure;
    }

    public String getrIsGlasses() {
        return rIsGlasses;
    }

    public String getrNv() {
        return rNv;
    }

    public void setChromaticVision(String chromaticVision) {
        this.chromaticVision = chromaticVision;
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
     * Stores into userId, the same field that getDoctorId reads and that is parceled fourth.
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

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStereoscopicVision(String stereoscopicVision) {
        this.stereoscopicVision = stereoscopicVision;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public void setlCva(String lCva) {
        this.lCva = lCva;
    }

    public void setlEyeMovement(String lEyeMovement) {
        this.lEyeMovement = lEyeMovement;
    }

    public void setlEyePosition(String lEyePosition) {
        this.lEyePosition = lEyePosition;
    }

    public void setlEyelids(String lEyelids) {
        this.lEyelids = lEyelids;
    }

    public void setlGlassesVision(String lGlassesVision) {
        this.lGlassesVision = lGlassesVision;
    }

    public void setlIntraocularPressure(String lIntraocularPressure) {
        this.lIntraocularPressure = lIntraocularPressure;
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

    public void setrEyeMovement(String rEyeMovement) {
        this.rEyeMovement = rEyeMovement;
    }

    public void setrEyePosition(String rEyePosition) {
        this.rEyePosition = rEyePosition;
    }

    public void setrEyelids(String rEyelids) {
        this.rEyelids = rEyelids;
    }

    public void setrGlassesVision(String rGlassesVision) {
        this.rGlassesVision = rGlassesVision;
    }

    public void setrIntraocularPressure(String rIntraocularPressure) {
        this.rIntraocularPressure = rIntraocularPressure;
    }

    public void setrIsGlasses(String rIsGlasses) {
        this.rIsGlasses = rIsGlasses;
    }

    public void setrNv(String rNv) {
        this.rNv = rNv;
    }

    @Override
    public int describeContents() {
        // Zero means none of the parceled contents are file descriptors.
        return 0;
    }

    /**
     * Writes the 36 strings and then the customer, in the same order the Parcel constructor reads
     * them. To add a field, insert its write and its read at the same position in both methods;
     * otherwise every later value shifts by one slot. writeString accepts null, so unset fields
     * need no guard.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(collectFile);
        dest.writeString(cover);
        dest.writeString(createTime);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(duration);
        dest.writeString(encounterEncryptId);
        dest.writeString(encounterId);
        dest.writeString(encryptId);
        dest.writeString(eyeType);
        dest.writeString(hospitalId);
        dest.writeString(hospitalName);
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
        dest.writeString(symptom);
        dest.writeString(visitDate);
        dest.writeString(stereoscopicVision);
        dest.writeString(chromaticVision);
        // flags are passed through, so CustomerBase is written with the same flags as this object.
        dest.writeParcelable(customer, flags);
    }
}
