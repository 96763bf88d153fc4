/*
 * Holds one picture-grid item: its path, an id, a string value and a video cover bitmap. The
 * bitmap is kept by reference, so the item holds it in memory until the field is replaced.
 */
package com.pelnotro.eyeScope.bean;

import android.graphics.Bitmap;

/**
 * 新建检查页图片网格的一项: 图片路径, 上传 id, 状态值, 视频封面
 */
public class MedicalPicturesList {

    private String imagePath;
    private String id;
    private String value;
    private Bitmap videoImageBitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Bitmap getVideoImageBitmap() {
        return videoImageBitmap;
    }

    public void setVideoImageBitmap(Bitmap videoImageBitmap) {
        this.videoImageBitmap = videoImageBitmap;
    }
}
