/*
 * Bundles the results of one search as ten typed lists, covering customers, encounters, several
 * examination kinds and reports, and parcels them. Each list is written with writeTypedList and
 * read back with createTypedArrayList using its element type's CREATOR, in the same fixed order,
 * so the two methods must change together. A null list comes back as null, and an empty list comes
 * back as an empty list. The only constructor is the protected Parcel one.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 搜索
 */

public class Search implements Parcelable{

    /**
     * Lists are held by reference: the setters keep the list they are given and the getters return
     * that same list, so changes a caller makes to it show up here.
     */
    private ArrayList<Customer> customerList;
    private ArrayList<Encounter> encounterList;
    /**
     * Holds AnteriorSegment items; unlike the other fields, its name does not spell out the
     * element type.
     */
    private ArrayList<AnteriorSegment> asList;
    private ArrayList<Fundus> fundusList;
    private ArrayList<GeneralExamination> generalExaminationList;
    private ArrayList<Optometry> optometryList;
    private ArrayList<Strabismus> strabismusList;
    private ArrayList<Diopter> diopterList;
    private ArrayList<Report4List> reportList;
    private ArrayList<VisualChart> visualChartList;

    public ArrayList<AnteriorSegment> getAsList() {
        return asList;
    }

    public ArrayList<Customer> getCustomerList() {
        return customerList;
    }

    public ArrayList<Diopter> getDiopterList() {
        return diopterList;
    }

    public ArrayList<Encounter> getEncounterList() {
        return encounterList;
    }

    public ArrayList<Fundus> getFundusList() {
        return fundusList;
    }

    public ArrayList<GeneralExamination> getGeneralExaminationList() {
        return generalExaminationList;
    }

    public ArrayList<Optometry> getOptometryList() {
        return optometryList;
    }

    public ArrayList<Report4List> getReportList() {
        return reportList;
    }

    public ArrayList<Strabismus> getStrabismusList() {
        return strabismusList;
    }

    public ArrayList<VisualChart> getVisualChartList() {
        return visualChartList;
    }

    public void setAsList(ArrayList<AnteriorSegment> asList) {
        this.asList = asList;
    }

    public void setCustomerList(ArrayList<Customer> customerList) {
        this.customerList = customerList;
    }

    public void setDiopterList(ArrayList<Diopter> diopterList) {
        this.diopterList = diopterList;
    }

    public void setEncounterList(ArrayList<Encounter> encounterList) {
        this.encounterList = encounterList;
    }

    public void setFundusList(ArrayList<Fundus> fundusList) {
        this.fundusList = fundusList;
    }

    public void setGeneralExaminationList(ArrayList<GeneralExamination> generalExaminationList) {
        this.generalExaminationList = generalExaminationList;
    }

    public void setOptometryList(ArrayList<Optometry> optometryList) {
        this.optometryList = optometryList;
    }

    public void setReportList(ArrayList<Report4List> reportList) {
        this.reportList = reportList;
    }

    public void setStrabismusList(ArrayList<Strabismus> strabismusList) {
        this.strabismusList = strabismusList;
    }

    public void setVisualChartList(ArrayList<VisualChart> visualChartList) {
        this.visualChartList = visualChartList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each writeTypedList writes the list length, or -1 for null, followed by each element's own
     * writeToParcel output. Every element class's parcel format is therefore nested inside this
     * one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.customerList);
        dest.writeTypedList(this.encounterList);
        dest.writeTypedList(this.asList);
        dest.writeTypedList(this.fundusList);
        dest.writeTypedList(this.generalExaminationList);
        dest.writeTypedList(this.optometryList);
        dest.writeTypedList(this.strabismusList);
        dest.writeTypedList(this.diopterList);
        dest.writeTypedList(this.reportList);
        dest.writeTypedList(this.visualChartList);
    }

    /**
     * createTypedArrayList reads the length first and returns null for -1. The CREATOR at each
     * step must match the element type written at that position, or every list after it misaligns.
     */
    protected Search(Parcel in) {
        this.customerList = in.createTypedArrayList(Customer.CREATOR);
        this.encounterList = in.createTypedArrayList(Encounter.CREATOR);
        this.asList = in.createTypedArrayList(AnteriorSegment.CREATOR);
        this.fundusList = in.createTypedArrayList(Fundus.CREATOR);
        this.generalExaminationList = in.createTypedArrayList(GeneralExamination.CREATOR);
        this.optometryList = in.createTypedArrayList(Optometry.CREATOR);
        this.strabismusList = in.createTypedArrayList(Strabismus.CREATOR);
        this.diopterList = in.createTypedArrayList(Diopter.CREATOR);
        this.reportList = in.createTypedArrayList(Report4List.CREATOR);
        this.visualChartList = in.createTypedArrayList(VisualChart.CREATOR);
    }

    /**
     * Declared last, but Android locates it by name, so its position in the class makes no
     * difference.
     */
    public static final Creator<Search> CREATOR = new Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel source) {
            return new Search(source);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };
}
