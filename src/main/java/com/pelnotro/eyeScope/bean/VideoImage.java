/*
 * Pairs a video screenshot's image path with a selection status and parcels both strings in that
 * order.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频截图
 */
public class VideoImage implements Parcelable{

    private String imagePath;//路径
    /**
     * The selection status is a String, not a boolean, so it holds whatever text callers set. It
     * starts null with the no-argument constructor.
     */
    private String selectStatus; // 是否被选中

    public VideoImage() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSelectStatus() {
        return selectStatus;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelectStatus(String selectStatus) {
        this.selectStatus = selectStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The path goes first, then the status, matching the read order in the Parcel constructor.
        // Swapping either side would exchange the two values.
        dest.writeString(this.imagePath);
        dest.writeString(this.selectStatus);
    }

    public VideoImage(Parcel in) {
        this.imagePath = in.readString();
        this.selectStatus = in.readString();
    }

    public static final Parcelable.Creator<VideoImage> CREATOR = new Parcelable.Creator<VideoImage>() {
        @Override
        public VideoImage createFromParcel(Parcel source) {
            return new VideoImage(source);
        }

        @Override
        public VideoImage[] newArray(int size) {
            return new VideoImage[size];
        }
    };
}
