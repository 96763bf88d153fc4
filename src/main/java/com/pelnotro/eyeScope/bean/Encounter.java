/*
 * Holds the full detail of one consultation: doctor, department, hospital and visit fields as
 * strings, the CustomerBase, and eight typed lists of examination records such as Diopter. As a
 * Parcelable it writes nineteen strings, then the customer, then the lists in a fixed order, and
 * the protected constructor reads them back in exactly that order. CREATOR is the entry point from
 * outside. Getters hand out the stored list objects themselves, so changes made through them
 * change this encounter. Doctor-named accessors read and write the user-prefixed fields.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 问诊单详情
 */
public class Encounter implements Parcelable {
    private String cover;
    private String createTime;
    private String customerEncryptId;
    private String customerId;
    private String departmentId;
    private String departmentName;
    private String userAvatar;
    /**
     * userAvatar, userId, userName and userTeleno are reached only through getDoctorAvatar,
     * getDoctorId, getDoctorName, getDoctorTeleno and their setters.
     */
    private String userId;
    private String userName;
    private String userTeleno;
    private String duration;
    private String encryptId;
    private String eyeType;
    private String hospitalId;
    private String hospitalName;
    private String id;
    private String lastUpdateTime;
    private String symptom;
    private String visitDate;

    private CustomerBase customer;
    /**
     * Each list may be null or empty, and the parcel round trip keeps the two apart:
     * writeTypedList writes a -1 length for null, and createTypedArrayList then returns null.
     */
    private ArrayList<AnteriorSegment> anteriorSegmentList;
    private ArrayList<Fundus> fundusList;
    private ArrayList<GeneralExamination> generalExaminationList;
    private ArrayList<Optometry> optometryList;
    private ArrayList<VisionScreeners> visionScreenerList;
    private ArrayList<Strabismus> strabismusList;
    private ArrayList<Diopter> diopterList;
    private ArrayList<VisualChart> visualChartList;

    /**
     * Reads by position: the strings, the customer and the eight lists must come off the parcel in
     * the order writeToParcel put them on. Swapping two list lines here makes each list be parsed
     * with the wrong CREATOR and corrupts everything after it.
     */
    protected Encounter(Parcel in) {
        cover = in.readString();
        createTime = in.readString();
        customerEncryptId = in.readString();
        customerId = in.readString();
        departmentId = in.readString();
        departmentName = in.readString();
        userAvatar = in.readString();
        userId = in.readString();
        userName = in.readString();
        userTeleno = in.readString();
        duration = in.readString();
        encryptId = in.readString();
        eyeType = in.readString();
        hospitalId = in.readString();
        hospitalName = in.readString();
        id = in.readString();
        lastUpdateTime = in.readString();
        symptom = in.readString();
        visitDate = in.readString();
        // The class loader lets readParcelable resolve the CustomerBase class name that
        // writeParcelable stored; a null customer comes back as null.
        customer = in.readParcelable(CustomerBase.class.getClassLoader());
        // Typed lists store no class name for each element, so every list is rebuilt through the
        // CREATOR named here; an element whose runtime class is a subclass comes back as the base
        // type only.
        anteriorSegmentList = in.createTypedArrayList(AnteriorSegment.CREATOR);
        fundusList = in.createTypedArrayList(Fundus.CREATOR);
        generalExaminationList = in.createTypedArrayList(GeneralExamination.CREATOR);
        optometryList = in.createTypedArrayList(Optometry.CREATOR);
        // visionScreenerList comes before strabismusList in the parcel even though the getters are
        // sorted alphabetically; the read order follows writeToParcel, not the order of the
        // accessors.
        visionScreenerList = in.createTypedArrayList(VisionScreeners.CREATOR);
        strabismusList = in.createTypedArrayList(Strabismus.CREATOR);
        diopterList = in.createTypedArrayList(Diopter.CREATOR);
        visualChartList = in.createTypedArrayList(VisualChart.CREATOR);


    }

    /**
     * Returns the live list, not a copy; the same holds for every list getter below.
     */
    public ArrayList<AnteriorSegment> getAnteriorSegmentList() {
        return anteriorSegmentList;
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

    public String getCustomerEncryptId() {
        return customerEncryptId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public ArrayList<Diopter> getDiopterList() {
        return diopterList;
    }

    public String getDoctorAvatar() {
        return userAvatar;
    }

    public String getDoctorId() {
        return userId;
    }

    public String getDoctorName() {
        return userName;
    }

    public String getDoctorTeleno() {
        return userTeleno;
    }

    public String getDuration() {
        return duration;
    }

    public String getEncryptId() {
        return encryptId;
    }

    public String getEyeType() {
        return eyeType;
    }

    public ArrayList<Fundus> getFundusList() {
        return fundusList;
    }

    public ArrayList<GeneralExamination> getGeneralExaminationList() {
        return generalExaminationList;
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

    public ArrayList<Optometry> getOptometryList() {
        return optometryList;
    }

    public ArrayList<Strabismus> getStrabismusList() {
        return strabismusList;
    }

    public String getSymptom() {
        return symptom;
    }

    public ArrayList<VisionScreeners> getVisionScreenerList() {
        return visionScreenerList;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public ArrayList<VisualChart> getVisualChartList() {
        return visualChartList;
    }


    /**
     * Stores the given list reference directly, so later changes by the caller show up in this
     * encounter and in what writeToParcel sends.
     */
    public void setAnteriorSegmentList(ArrayList<AnteriorSegment> anteriorSegmentList) {
        this.anteriorSegmentList = anteriorSegmentList;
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

    public void setCustomerEncryptId(String customerEncryptId) {
        this.customerEncryptId = customerEncryptId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDiopterList(ArrayList<Diopter> diopterList) {
        this.diopterList = diopterList;
    }

    public void setDoctorAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setDoctorId(String userId) {
        this.userId = userId;
    }

    public void setDoctorName(String userName) {
        this.userName = userName;
    }

    public void setDoctorTeleno(String userTeleno) {
        this.userTeleno = userTeleno;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEncryptId(String encryptId) {
        this.encryptId = encryptId;
    }

    public void setEyeType(String eyeType) {
        this.eyeType = eyeType;
    }

    public void setFundusList(ArrayList<Fundus> fundusList) {
        this.fundusList = fundusList;
    }

    public void setGeneralExaminationList(ArrayList<GeneralExamination> generalExaminationList) {
        this.generalExaminationList = generalExaminationList;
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

    public void setOptometryList(ArrayList<Optometry> optometryList) {
        this.optometryList = optometryList;
    }

    public void setStrabismusList(ArrayList<Strabismus> strabismusList) {
        this.strabismusList = strabismusList;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public void setVisionScreenerList(ArrayList<VisionScreeners> visionScreenerList) {
        this.visionScreenerList = visionScreenerList;
    }

    /**
     * A second setter for visionScreenerList that behaves exactly like setVisionScreenerList.
     */
    public void setVisionScreenerListList(ArrayList<VisionScreeners> visionScreenerList) {
        this.visionScreenerList = visionScreenerList;
    }


    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public void setVisualChartList(ArrayList<VisualChart> visualChartList) {
        this.visualChartList = visualChartList;
    }

    /**
     * Writes the scalars, then the customer with the caller's flags, then the lists; the order of
     * the eight writeTypedList calls fixes the order in which the constructor must read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeString(createTime);
        dest.writeString(customerEncryptId);
        dest.writeString(customerId);
        dest.writeString(departmentId);
        dest.writeString(departmentName);
        dest.writeString(userAvatar);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userTeleno);
        dest.writeString(duration);
        dest.writeString(encryptId);
        dest.writeString(eyeType);
        dest.writeString(hospitalId);
        dest.writeString(hospitalName);
        dest.writeString(id);
        dest.writeString(lastUpdateTime);
        dest.writeString(symptom);
        dest.writeString(visitDate);
        dest.writeParcelable(customer, flags);
        // writeTypedList calls each element's own writeToParcel, so each element class must also
        // keep its own read and write orders in step. A null entry inside a list is recorded as a
        // marker and comes back as null.
        dest.writeTypedList(anteriorSegmentList);
        dest.writeTypedList(fundusList);
        dest.writeTypedList(generalExaminationList);
        dest.writeTypedList(optometryList);
        dest.writeTypedList(visionScreenerList);
        dest.writeTypedList(strabismusList);
        dest.writeTypedList(diopterList);
        // visualChartList is written last and read last, so a new field added after it must be
        // appended to both methods at the same position.
        dest.writeTypedList(visualChartList);


    }

    /**
     * Returns 0 without consulting the nested customer or the list elements.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Used by the framework, and by any Parcelable that contains an Encounter, to rebuild one
     * through the protected constructor; newArray only allocates.
     */
    public static final Creator<Encounter> CREATOR = new Creator<Encounter>() {

        @Override
        public Encounter createFromParcel(Parcel source) {
            return new Encounter(source);
        }

        @Override
        public Encounter[] newArray(int size) {
            return new Encounter[size];
        }

    };

}
