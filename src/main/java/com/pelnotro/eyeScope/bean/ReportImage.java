/*
 * Holds one report image's identifier and file path, plus a selection flag, and parcels the
 * identifier and path.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportImage implements Parcelable {

    private String _id;
    private String filePath;
    /**
     * Selection state, changed only through setCheck. writeToParcel does not include it, so an
     * instance rebuilt from a parcel starts with isCheck false.
     */
    private boolean isCheck;

    public static final Creator<ReportImage> CREATOR = new Creator<ReportImage>() {
        @Override
        public ReportImage createFromParcel(Parcel source) {
            return new ReportImage(source);
        }

        @Override
        public ReportImage[] newArray(int size) {
            return new ReportImage[size];
        }
    };

    public ReportImage() {}

    public String getFilePath() {
        return filePath;
    }

    public String get_id() {
        return _id;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * _id goes first and then filePath; the Parcel constructor below must read them in that same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(filePath);
    }

    public ReportImage(Parcel in) {
        this._id = in.readString();
        this.filePath = in.readString();
    }

}
