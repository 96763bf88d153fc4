/*
 * Pairs a name with its value as two Strings and parcels them name first, value second.
 * OptometryRecognise uses its CREATOR to rebuild each list entry.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OptometryRecogniseRet implements Parcelable {
    // 识别结果所属项名称
    private String word_name;
    // 识别结果
    private String word;

    /**
     * The read order must mirror writeToParcel. Swapping these two lines would silently exchange
     * the name and the value.
     */
    protected OptometryRecogniseRet(Parcel in) {
        word_name = in.readString();
        word = in.readString();
    }

    public static final Creator<OptometryRecogniseRet> CREATOR = new Creator<OptometryRecogniseRet>() {
        @Override
        public OptometryRecogniseRet createFromParcel(Parcel in) {
            return new OptometryRecogniseRet(in);
        }

        @Override
        public OptometryRecogniseRet[] newArray(int size) {
            return new OptometryRecogniseRet[size];
        }
    };

    public String getWord() {
        return word;
    }

    public String getWord_name() {
        return word_name;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWord_name(String word_name) {
        this.word_name = word_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word_name);
        dest.writeString(word);
    }
}
