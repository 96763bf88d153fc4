/*
 * Holds one attribute entry as six Strings and two ints, with plain getters and setters and no
 * checks. MedicalValue1 extends this class, so each field here is inherited by it and is
 * serialized along with MedicalValue1's own fields.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

public class MedicalValue2 implements Serializable{
    /**
     * 病历填写，第二级美容数据解析
     */
    private static final long serialVersionUID = 221141798923769190L;
    private String valueId;
    private String attrNameE;
    private String attrNameC;
    /**
     * attrSort and attrType default to 0 when never set, which cannot be told apart from an
     * explicit 0.
     */
    private int attrSort;
    /**
     * The value is always text, whatever attrType holds; nothing here converts it or checks it
     * against attrType or attrUnit.
     */
    private String attrValue;
    private int attrType;
    private String attrUnit;
    private String note;

    public String getAttrNameC() {
        return attrNameC;
    }

    public String getAttrNameE() {
        return attrNameE;
    }

    public int getAttrSort() {
        return attrSort;
    }

    public int getAttrType() {
        return attrType;
    }

    public String getAttrUnit() {
        return attrUnit;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public String getNote() {
        return note;
    }

    public String getValueId() {
        return valueId;
    }

    public void setAttrNameC(String attrNameC) {
        this.attrNameC = attrNameC;
    }

    public void setAttrNameE(String attrNameE) {
        this.attrNameE = attrNameE;
    }

    public void setAttrSort(int attrSort) {
        this.attrSort = attrSort;
    }

    public void setAttrType(int attrType) {
        this.attrType = attrType;
    }

    public void setAttrUnit(String attrUnit) {
        this.attrUnit = attrUnit;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId;
    }
}
