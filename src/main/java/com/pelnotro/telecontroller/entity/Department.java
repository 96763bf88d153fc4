/*
 * A department record that can hold child departments, and that can travel both by Java
 * serialization and as an Android Parcel. Serialization keeps every field, including the child
 * list. The Parcel form carries only the id and the name. After a round trip through CREATOR, type
 * comes back as 0, isSelect as false and subDepartments as null.
 */
package com.pelnotro.telecontroller.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Department implements Serializable,Parcelable {

    private static final long serialVersionUID = -5741111496822651250L;
    private Integer departmentId;
    /**
     * 科室名称
     */
    private String departmentName;
    /**
     * 科室级别
     */
    private int type;
    /**
     * 是否选中
     */
    private boolean isSelect;

    /**
     * Child departments of the same type, forming a tree. It stays null unless setSubDepartments
     * is called.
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
        // The id is written as text so that a null Integer still gets through: String.valueOf
        // turns null into the text read back in Department(Parcel). The constructor must read the
        // id first and the name second, matching this write order.
        dest.writeString(String.valueOf(departmentId));
        dest.writeString(departmentName);
    }

    public Department(Parcel in) {
        // Any text other than the null marker is parsed by Integer.valueOf. For example, "12"
        // becomes 12.
        String id = in.readString();
        // a null id is written as the text "null"
        departmentId = "null".equals(id) ? null : Integer.valueOf(id);
        departmentName = in.readString();
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
