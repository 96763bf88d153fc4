package com.pelnotro.eyeScope.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera size lists.
 */
public class CameraSizeUtil {

    /**
     * The preview sizes the camera supports, as a new list the caller may sort.
     */
    public static List<Camera.Size> getSizes(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // A null list becomes an empty one, so callers can sort and iterate without a null check.
        if (sizes == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(sizes);
    }
}
