/*
 * Bundles a list of OptometryRecogniseRet entries with four String values and moves them through a
 * Parcel. The list goes first, and each entry is written and rebuilt by OptometryRecogniseRet's
 * own parcel methods.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OptometryRecognise implements Parcelable {
    // 识别数据
    private ArrayList<OptometryRecogniseRet> ret;
    // 模板名
    private String templateSign;
    // 识别率
    private String scores;
    // 是否结构化
    private String isStructured;
    // 图片识别唯一标识
    private String logId;

    /**
     * createTypedArrayList reads the element count that writeTypedList stored and builds each
     * element through the given CREATOR. A list written as null comes back as null, not as an
     * empty list.
     */
    protected OptometryRecognise(Parcel in) {
        ret = in.createTypedArrayList(OptometryRecogniseRet.CREATOR);
        templateSign = in.readString();
        scores = in.readString();
        isStructured = in.readString();
        logId = in.readString();
    }

    public static final Creator<OptometryRecognise> CREATOR = new Creator<OptometryRecognise>() {
        @Override
        public OptometryRecognise createFromParcel(Parcel in) {
            return new OptometryRecognise(in);
        }

        @Override
        public OptometryRecognise[] newArray(int size) {
            return new OptometryRecognise[size];
        }
    };

    public String getIsStructured() {
        return isStructured;
    }

    public String getLogId() {
        return logId;
    }

    public ArrayList<OptometryRecogniseRet> getRet() {
        return ret;
    }

    public String getScores() {
        return scores;
    }

    public String getTemplateSign() {
        return templateSign;
    }

    public void setIsStructured(String isStructured) {
        this.isStructured = isStructured;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setRet(ArrayList<OptometryRecogniseRet> ret) {
        this.ret = ret;
    }

    public void setScores(String scores) {
        this.scores = scores;
    }

    public void setTemplateSign(String templateSign) {
        this.templateSign = templateSign;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list must stay ahead of the four Strings, because the constructor reads it first.
        // Moving it would misalign every later value.
        dest.writeTypedList(ret);
        dest.writeString(templateSign);
        dest.writeString(scores);
        dest.writeString(isStructured);
        dest.writeString(logId);
    }
}
