/*
 * A serializable hospital: an id, a name, the City it is in, a sort number and a selection flag.
 * Serializing a Hospital also writes its City. The constructor sets the selection flag to false.
 * orderNo defaults to 0, and the other fields default to null.
 */
package com.pelnotro.telecontroller.entity;

import java.io.Serializable;

public class Hospital implements Serializable {
    private static final long serialVersionUID = 1364262189531900460L;
    /**
     * 医院id
     */
    private String hospitalId;
    /**
     * 医院名称
     */
    private String hospitalName;
    /**
     * 医院所在城市
     */
    private City city;
    /**
     * 排序号
     */
    private int orderNo;

    /**
     * A selection flag, separate from the hospital data. It starts false and is changed only
     * through setSelect.
     */
    private boolean isSelect;

    public Hospital() {
        isSelect = false;
    }

    public City getCity() {
        return city;
    }

    public String getHospitalId() {
        return this.hospitalId;
    }

    public String getHospitalName() {
        return this.hospitalName;
    }

    public int getOrderNo() {
        return this.orderNo;
    }

    public boolean isSelect() {
        return this.isSelect;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }


    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
