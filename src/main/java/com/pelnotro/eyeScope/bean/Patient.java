package com.pelnotro.eyeScope.bean;

/**
 * 患者 (ResponseParser.parsePatient 的解析目标)
 */
public class Patient {
}
