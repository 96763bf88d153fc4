/*
 * Carries an image's local path, its check type and the related ids as a Parcelable. Identity is
 * the local _id alone, so equals and hashCode ignore the other four fields.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片处理参数传递
 */
public class ImageUpload implements Parcelable {

    private String _id;
    private String filePath; //图片路径
    private String type;   //检查类型
    private String attrId;   //检查类型Id
    private String recordId;  //记录ID
    public static final Parcelable.Creator<ImageUpload> CREATOR = new Creator<ImageUpload>() {

        @Override
        public ImageUpload[] newArray(int size) {
            return new ImageUpload[size];
        }

        @Override
        public ImageUpload createFromParcel(Parcel source) {
            return new ImageUpload(source);
        }
    };

    public ImageUpload() {
        super();
    }

    public String getAttrId() {
        return attrId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getType() {
        return type;
    }

    public String get_id() {
        return _id;
    }

    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * 同一条本地记录 (_id) 视为同一个上传
     */
    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two nulls as equal, so two uploads with no _id compare equal.
        // For example, uploads with _id "7" and paths a.jpg and b.jpg are equal, and a HashSet
        // keeps only the first one added.
        return o instanceof ImageUpload && android.text.TextUtils.equals(_id, ((ImageUpload) o)._id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal _id strings give equal hashes, and every null _id maps to
        // 0.
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five strings in the order the Parcel constructor reads them back, so the two
     * methods must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(filePath);
        dest.writeString(type);
        dest.writeString(attrId);
        dest.writeString(recordId);

    }

    public ImageUpload(Parcel source) {
        _id = source.readString();
        filePath = source.readString();
        type = source.readString();
        attrId = source.readString();
        recordId = source.readString();
    }

}
