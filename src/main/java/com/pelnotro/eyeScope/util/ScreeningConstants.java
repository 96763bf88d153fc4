/*
 * Holds integer mode and result codes, string type codes, a package file name and lists of UI
 * labels for filters, tabs and sort choices. Most lists have a matching public, non-final static
 * int index beside them, which any code can change and all code shares.
 */
package com.pelnotro.eyeScope.util;

import java.util.ArrayList;

public class ScreeningConstants {
    public static final int modeFirst = 1;

    public static final int modeSecond = 2;

    public static final int resultCode10000 = 10000;

    public static final int resultCode10001 = 10001;

    public static final int resultCode10002 = 10002;

    public static final int resultCode10003 = 10003;

    public static final int resultCode10004 = 10004;

    public static final int resultCode10005 = 10005;

    public static final int resultCode10006 = 10006;

    public static final int resultCode10007 = 10007;

    public static final int resultCode10008 = 10008;

    public static final int resultCode10009 = 10009;

    public static final int resultCode10010 = 10010;

    public static final int resultCode10011 = 10011;

    public static final int resultCode10012 = 10012;
    public static final int resultCode100013 = 100013;

    public static final int resultCode1002 = 1002;

    public static final String typeCode6 = "6";

    public static final String typeCode4 = "4";
    public static final String typeCode5 = "5";

    public static final String apkFileName = "eyeScope.apk";

    /**
     * Same value as modeSecond, so a comparison by value cannot tell the two apart.
     */
    public static final int modeSecondAlt = 2;

    /**
     * Built with an anonymous ArrayList subclass whose instance initializer adds the labels;
     * unlike the final lists below, this field itself can also be reassigned.
     */
    public static ArrayList<String> reportStatusFilters = new ArrayList<String>() {
        {
            add("未出报告");
            add("已出报告");
        }
    };
    public static int reportStatusFilterIndex = 0;

    public static ArrayList<String> taskTabs = new ArrayList<String>() {
        {
            add("我发起的");
            add("待处理");
            add("已处理");
        }
    };

    public static int taskTabIndex = 0;

    /**
     * final fixes only the reference; add or remove calls still change the shared list.
     */
    public static final ArrayList<String> sortOptions = new ArrayList<String>() {
        {
            add("按就诊时间排序");
            add("按添加时间排序");
        }
    };

    /**
     * Starts at 1, so the second of the two sort labels is the initial value, unlike the other
     * indexes, which start at 0.
     */
    public static int sortOptionIndex = 1;

    public static int screeningPlanIndex = 0;

    public static final ArrayList<String> examItemTypes = new ArrayList<String>() {
        {
            add("数字视力表");
            add("一般检查");
            add("验光");
            add("眼前节");
            add("眼底");
            add("斜视检查");
            add("屈光度检查");
            add("视力筛查");
        }
    };

    public static int examItemTypeIndex = 0;

    /**
     * Holds the same two labels as reportStatusFilters, but in a separate list behind a final
     * reference, so changes to one do not show in the other.
     */
    public static final ArrayList<String> reportStatusOptions = new ArrayList<String>() {
        {
            add("未出报告");
            add("已出报告");
        }
    };

    public static int reportStatusOptionIndex = 0;

    public static int examResultFilterIndex = 0;
    public static final ArrayList<String> examResultOptions = new ArrayList<String>() {
        {
            add("结果正常");
            add("结果异常");
        }
    };

    public static int examResultOptionIndex = 0;

    public static final ArrayList<String> examSourceOptions = new ArrayList<String>() {
        {
            add("云松视力表");
            add("手动录入");
        }
    };

    public static int examSourceOptionIndex = 0;

    public static final ArrayList<String> screeningDimensions = new ArrayList<String>() {
        {
            add("筛查计划");
            add("学校");
            add("年级");
            add("排序");
        }
    };
}
