/*
 * A serializable record for one city: a numeric id, a string id, its code, its parent city's code,
 * its name, its level and a selection flag. Every field is a nullable reference type. Both the
 * no-argument constructor and City(Long) leave the rest of the fields null. The class has no logic
 * beyond getters, setters and the three constructors.
 */
package com.pelnotro.telecontroller.entity;

import java.io.Serializable;

public class City implements Serializable {

    /**
     * Fixed stream version id. If it changes, City objects serialized before the change fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 9112707134940549475L;
    private Long id;
    private String cityId;
    /**
     * 城市代码
     */
    private String cityCode;
    /**
     * 父城市代码
     */
    private String cityParentCode;
    /**
     * 城市名称
     */
    private String cityName;
    /**
     * 城市级别
     */
    private String cityLevel;
    /**
     * This is a boxed Boolean, so getIsSelect returns null until it is set. Unboxing it straight
     * into a boolean would then throw NullPointerException.
     */
    private Boolean isSelect;

    public City() {
    }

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

    public Long getId() {
        return this.id;
    }

    public Boolean getIsSelect() {
        return this.isSelect;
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

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Sets only the numeric id. Every other field stays null.
     */
    public City(Long id) {
        this.id = id;
    }

    /**
     * Takes all seven values in field order. Five of them are Strings, so swapping two string
     * arguments still compiles.
     */
    public City(Long id, String cityId, String cityCode, String cityParentCode, String cityName, String cityLevel, Boolean isSelect) {
        this.id = id;
        this.cityId = cityId;
        this.cityCode = cityCode;
        this.cityParentCode = cityParentCode;
        this.cityName = cityName;
        this.cityLevel = cityLevel;
        this.isSelect = isSelect;
    }
}
