/*
 * Stand-in for PictureSelector 2.x's LocalMedia (com.luck.picture.lib.entity): one picked item with
 * its file path. The stand-in picker neither crops nor compresses, so the cut and compressed paths
 * stay empty and isCut/isCompressed are false.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String path;
    /**
     * These stay null here, as this LocalMedia has no setters for them, unlike the library's.
     */
    private String compressPath;
    private String cutPath;
    private boolean isCut;
    private boolean compressed;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public String getCutPath() {
        return cutPath;
    }

    public boolean isCut() {
        return isCut;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
