/*
 * Holds a school's id and name behind getters only, and nothing in the class sets them.
 */
package com.pelnotro.eyeScope.bean;

/**
 * 学校
 */
public class School {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
