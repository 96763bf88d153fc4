package com.pelnotro.eyeScope.camera;

import android.hardware.Camera;

/**
 * Camera operations shared by the camera containers and camera views.
 */
public interface CameraControl {

    /**
     * Takes a picture; the JPEG data goes to pictureCallback.
     */
    void takePicture(Camera.PictureCallback pictureCallback, CameraContainer.PhotoCallback photoCallback);

    /**
     * Sets the exposure compensation: negative asks for 0 EV, otherwise about +1 EV.
     */
    default void setExposure(int level, boolean negative) {
    }

    /**
     * Changes the level of the camera, optionally while a zoom gesture is going on.
     */
    default void setZoomSmooth(int level, boolean zooming) {
    }
}
