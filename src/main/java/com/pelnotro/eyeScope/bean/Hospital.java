/*
 * Serializable record of one institution, with its city, a display order and a selection flag that
 * starts false.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

/**
 * 医疗机构
 */
public class Hospital implements Serializable {
	private static final long serialVersionUID = 1364262189531900460L;
	private String hospitalId;
	private String hospitalName;
	private boolean isSelect = false;
	/**
	 * Whenever city is non-null, serializing a Hospital also serializes this City. City must then
	 * itself be Serializable, or writeObject throws NotSerializableException.
	 */
	private City city;
	private int orderNo;

	public City getCity() {
		return city;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public boolean isSelect() {
		return isSelect;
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
