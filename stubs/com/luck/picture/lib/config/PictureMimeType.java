/*
 * Stand-in for PictureSelector 2.x's PictureMimeType (com.luck.picture.lib.config): the media type
 * passed to openGallery.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    private PictureMimeType() {
    }
}
