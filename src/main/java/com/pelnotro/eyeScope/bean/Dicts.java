/*
 * Holds one data-dictionary entry with seven string fields: its own id, dictId, a key and value
 * pair, a description, a memo and parentId. There is no logic, so every field is null until its
 * setter runs. The id and dictId fields are separate and nothing here makes them agree.
 */
package com.pelnotro.eyeScope.bean;

/**
 * 基础数据字典项 (本地表 dicts 与接口返回)
 */
public class Dicts {

    private String id;
    private String dictId;
    private String dictKey;
    private String dictValue;
    private String dictDesc;
    private String memo;
    private String parentId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String getDictKey() {
        return dictKey;
    }

    public void setDictKey(String dictKey) {
        this.dictKey = dictKey;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }

    public String getDictDesc() {
        return dictDesc;
    }

    public void setDictDesc(String dictDesc) {
        this.dictDesc = dictDesc;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
