/*
 * Holds a school's id and name, which have no setters, plus an isCheck flag that alone can be
 * changed.
 */
package com.pelnotro.eyeScope.bean;

/**
 * 筛查任务的学校
 */
public class SchoolDTO {

    private String id;
    private String name;
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
