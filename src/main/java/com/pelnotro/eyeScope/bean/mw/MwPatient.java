/*
 * Holds only the patient's _id, which can be read through get_id.
 */
package com.pelnotro.eyeScope.bean.mw;

/**
 * 视力筛查设备上的患者
 */
public class MwPatient {

    private String _id;

    public String get_id() {
        return _id;
    }
}
