/*
 * Describes a department by id and name, and also carries tree fields: a selection flag, a type
 * and a list of child departments. It supports Java serialization, which keeps every field, and
 * Parcelable, where writeToParcel and the Parcel constructor move only the id and the name.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Department implements Serializable, Parcelable {
    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to load.
     */
    private static final long serialVersionUID = -5741111496822651250L;

    // 科室model
    private Integer departmentId;
    private String departmentName;

    // 科室树model
    private boolean isSelect;
    private int type;
    /**
     * Children of this node; each child is itself a Department and may hold its own children.
     */
    private ArrayList<Department> subDepartments;

    public Department() {
        super();
    }

    public Integer getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public ArrayList<Department> getSubDepartments() {
        return subDepartments;
    }

    public int getType() {
        return type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setDepartmentId(Integer departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setSubDepartments(ArrayList<Department> subDepartments) {
        this.subDepartments = subDepartments;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id crosses as text: 12 becomes "12", and a null id becomes "null".
        dest.writeString(String.valueOf(this.departmentId));
        dest.writeString(this.departmentName);
    }

    /**
     * Only two strings are read, so a Department rebuilt here has isSelect false, type 0 and
     * subDepartments null. Text that is neither null, "null" nor a number makes Integer.valueOf
     * throw NumberFormatException.
     */
    public Department(Parcel in) {
        String departmentIdText = in.readString();
        // a null id is written as the text "null"
        this.departmentId = departmentIdText == null || "null".equals(departmentIdText) ? null : Integer.valueOf(departmentIdText);
        this.departmentName = in.readString();
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return new Department(source);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
