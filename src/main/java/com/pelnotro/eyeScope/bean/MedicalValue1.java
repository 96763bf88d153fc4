/*
 * Extends MedicalValue2, so one object carries the inherited attribute fields plus its own id,
 * value, image data and a list of MedicalValue2 children. All members are plain getters and
 * setters with no checks.
 */
package com.pelnotro.eyeScope.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class MedicalValue1 extends MedicalValue2 implements Serializable {
    /**
     * 病历填写，第一级美容数据解析
     */
    private static final long serialVersionUID = -5792828524191058551L;
    private String id;
    private String value;
    /**
     * Bitmap does not implement Serializable, so this field is transient and is not kept when an
     * instance is serialized.
     */
    private transient Bitmap videoImageBitmap;
    /**
     * Defaults to 0 until setImageType is called.
     */
    private int imageType;
    /**
     * MedicalValue1 is itself a MedicalValue2, so this list may hold either type. Java
     * serialization succeeds only if the List implementation and every element are Serializable.
     */
    private List<MedicalValue2> subValues;
    private String imagePath;

    public String getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getImageType() {
        return imageType;
    }

	public List<MedicalValue2> getSubValues() {
		return subValues;
	}

	public String getValue() {
        return value;
    }

    /**
     * Returns null on an instance that was just deserialized, because the transient field is not
     * restored.
     */
    public Bitmap getVideoImageBitmap() {
        return videoImageBitmap;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

	public void setSubValues(List<MedicalValue2> subValues) {
		this.subValues = subValues;
	}

	public void setValue(String value) {
        this.value = value;
    }

    public void setVideoImageBitmap(Bitmap videoImageBitmap) {
        this.videoImageBitmap = videoImageBitmap;
    }
}
