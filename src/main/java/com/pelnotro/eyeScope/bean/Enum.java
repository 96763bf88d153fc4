/*
 * Nests an enum of six process states; declaration order fixes each ordinal.
 */
package com.pelnotro.eyeScope.bean;

public class Enum {
    public enum ProcessStatusEnum {
        待出报告,
        处理中,
        待复核,
        待会诊,
        待会诊结论,
        已批复,
    }
}
