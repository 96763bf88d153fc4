/*
 * Holds a city entry with Java serialization support: a full name plus city id, code, parent code,
 * name and level, all Strings. Unlike City, it has no numeric id, no selection flag and no
 * declared serialVersionUID. The JVM therefore computes one from the class structure, and a change
 * to its fields can make earlier serialized instances unreadable.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

public class Citys implements Serializable {
    private String fullName;

    private String cityId;

    private String cityCode;

    private String cityParentCode;

    private String cityName;

    private String cityLevel;

    /**
     * Getters return fields as stored. Every field starts null, since the class relies on the
     * implicit no-argument constructor.
     */
    public String getCityCode() {
        return this.cityCode;
    }

    public String getCityId() {
        return this.cityId;
    }

    public String getCityLevel() {
        return this.cityLevel;
    }

    public String getCityName() {
        return this.cityName;
    }

    public String getCityParentCode() {
        return this.cityParentCode;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityLevel(String cityLevel) {
        this.cityLevel = cityLevel;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityParentCode(String cityParentCode) {
        this.cityParentCode = cityParentCode;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

}
