/*
 * Holds one city record with Java serialization support. It has a Long id, its own code, its
 * parent's code, a name, a level and a nullable Boolean selection flag. It offers an empty
 * constructor, an id-only constructor and one that fills every field, plus getters and setters
 * that store and return values unchanged.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

public class City implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized City data readable after compatible edits;
     * changing it makes old streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 9112707134940549475L;

    private Long id;

    private String cityId;

    private String cityCode;

    private String cityParentCode;

    private String cityName;

    private String cityLevel;

    /**
     * A Boolean wrapper, so it can be null as well as true or false. Unboxing getIsSelect()
     * straight into a boolean throws NullPointerException while it is unset.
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
     * Sets only id; every other field stays null.
     */
    public City(Long id) {
        this.id = id;
    }

    /**
     * Assigns each argument to the field of the same name; nothing is checked, so nulls are kept
     * as given.
     */
    public City(Long id, String cityId, String cityCode, String cityParentCode,
            String cityName, String cityLevel, Boolean isSelect) {
        this.id = id;
        this.cityId = cityId;
        this.cityCode = cityCode;
        this.cityParentCode = cityParentCode;
        this.cityName = cityName;
        this.cityLevel = cityLevel;
        this.isSelect = isSelect;
    }

}
