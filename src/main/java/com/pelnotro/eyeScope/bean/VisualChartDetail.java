/*
 * Holds one visual chart record as thirty string fields plus a nested CustomerBase, and lets
 * Android pass it between components by flattening it into a Parcel. writeToParcel emits the
 * strings in a fixed sequence and then the customer, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same sequence. The getters and setters only read and replace
 * fields with no validation or conversion, so any field may be null. The doctor accessors map onto
 * the userId and userName fields, so the public names differ from the stored state.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VisualChartDetail implements Parcelable{
    private String collectFile; /*集合文件*/
    private String cover; /*封面*/
    private String createTime; /*创建时间*/
    private String userId; /*医生id*/
    private String userName; /*姓名*/
    private String duration; /*时长*/
    private String encounterEncryptId; /*encounterEncryptId*/
    private String encounterId; /*encounterId*/
    private String encryptId; /*encryptId*/
    private String eyeType; /*eyeType*/
    private String hospitalId; /*hospitalId*/
    private String hospitalName; /*hospitalName*/
    private String id; /*id*/
    private String lCva; /*lCva*/
    private String lGlassesVision; /*lGlassesVision*/
    private String lIsGlasses; /*lIsGlasses*/
    private String lNv; /*lNv*/
    private String lastUpdateTime; /*lastUpdateTime*/
    private String note; /*note*/
    private String rCva; /*rCva*/
    private String rGlassesVision; /*rGlassesVision*/
    private String rIsGlasses; /*rIsGlasses*/
    private String rNv; /*rNv*/
    private String remark; /*remark*/
    private String symptom; /*symptom*/
    private String visitDate; /*visitDate*/
    private String examineOrder; /*examineOrder*/
    private String mediworksExamineId; /*mediworksExamineId*/
    private String mediworksPatientId; /*mediworksPatientId*/
    private String status; /* status*/
    /**
     * Nested object that is written and read last in the Parcel; it may be null, since
     * writeParcelable and readParcelable carry a null through unchanged.
     */
    private CustomerBase customer; /* customer*/

    /**
     * Rebuilds an instance field by field. A Parcel stores no field names, so each readString must
     * sit at the same position as its writeString in writeToParcel. A new field has to be inserted
     * at the same place in both methods, or every later value shifts into the wrong field; for
     * example, reading cover before collectFile would put the written file value into cover. A
     * null written with writeString reads back as null.
     */
    protected VisualChartDetail(Parcel in) {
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
        hospitalId = in.readString();
        hospitalName = in.readString();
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
        symptom = in.readString();
        visitDate = in.readString();
        examineOrder = in.readString();
        mediworksExamineId = in.readString();
        mediworksPatientId = in.readString();
        status = in.readString();
        // The customer comes last because it is written last. The CustomerBase class loader is
        // passed so the Parcel can load the class whose name writeParcelable stored ahead of the
        // data, and a null written there returns null.
        customer = in.readParcelable(CustomerBase.class.getClassLoader());
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel the class; without it,
     * reading an instance from a Parcel or Bundle fails at runtime.
     */
    public static final Creator<VisualChartDetail> CREATOR = new Creator<VisualChartDetail>() {
        @Override
        public VisualChartDetail createFromParcel(Parcel in) {
            return new VisualChartDetail(in);
        }

        @Override
        public VisualChartDetail[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill; a size of
            // zero gives an empty array.
            return new VisualChartDetail[size];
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

    public CustomerBase getCustomer() {
        return customer;
    }

    /**
     * Exposes the userId field: the getter and setter pair uses the doctor name, while the field
     * and its slot in the Parcel are named userId.
     */
    public String getDoctorId() {
        return userId;
    }

    /**
     * Same mapping as getDoctorId, here for the userName field.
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

    public String getExamineOrder() {
        return examineOrder;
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

    public String getMediworksExamineId() {
        return mediworksExamineId;
    }

    public String getMediworksPatientId() {
        return mediworksPatientId;
    }

    public String getNote() {
        return note;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public String getSymptom() {
        return symptom;
    }

    public String getVisitDate() {
        return visitDate;
    }

    /**
     * The lower-case l and r prefixes of the field names carry straight into the accessor names,
     * so this is getlCva rather than getLCva; renaming it changes the method name every caller
     * uses.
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

    public void setCustomer(CustomerBase customer) {
        this.customer = customer;
    }

    /**
     * Writes into userId; setDoctorId and getDoctorId are the only accessors for that field.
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

    public void setExamineOrder(String examineOrder) {
        this.examineOrder = examineOrder;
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

    public void setMediworksExamineId(String mediworksExamineId) {
        this.mediworksExamineId = mediworksExamineId;
    }

    public void setMediworksPatientId(String mediworksPatientId) {
        this.mediworksPatientId = mediworksPatientId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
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
     * Returns 0 because no field holds a file descriptor, the only special content this bit mask
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirty strings from collectFile to status and then the customer, in exactly the
     * order the Parcel constructor reads them. The flags are handed on to the nested object
     * unchanged, so it sees the same write context.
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
        dest.writeString(lGlassesVision);
        dest.writeString(lIsGlasses);
        dest.writeString(lNv);
        dest.writeString(lastUpdateTime);
        dest.writeString(note);
        dest.writeString(rCva);
        dest.writeString(rGlassesVision);
        dest.writeString(rIsGlasses);
        dest.writeString(rNv);
        dest.writeString(remark);
        dest.writeString(symptom);
        dest.writeString(visitDate);
        dest.writeString(examineOrder);
        dest.writeString(mediworksExamineId);
        dest.writeString(mediworksPatientId);
        dest.writeString(status);
        // writeParcelable records the customer's class name before its data, or a null marker when
        // customer is null, which is what readParcelable in the constructor expects at this
        // position.
        dest.writeParcelable(customer, flags);
    }
}
