package com.pelnotro.eyeScope.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks a camera size for a view. Camera sizes are landscape (width is the long side) while the
 * view is portrait, so a size's width/height ratio is compared with the view's height/width ratio.
 */
public class PreviewSizeSelector {

    /**
     * With a view ratio of 1.778, 16:9 (1.778) matches but 5:3 (1.667) does not.
     */
    private static final float RATIO_TOLERANCE = 0.05f;
    private static PreviewSizeSelector instance;

    private PreviewSizeSelector() {
    }

    public static synchronized PreviewSizeSelector getInstance() {
        if (instance == null) {
            instance = new PreviewSizeSelector();
        }
        return instance;
    }

    /**
     * The smallest size whose short side is at least minWidth and whose ratio matches ratio (or,
     * failing that, viewRatio); without such a size, the size whose ratio is closest to ratio.
     */
    public Camera.Size select(List<Camera.Size> sizes, float ratio, int minWidth, float viewRatio) {
        Camera.Size picked = pickMatching(sizes, ratio, minWidth);
        if (picked == null) {
            picked = pickMatching(sizes, viewRatio, minWidth);
        }
        if (picked == null) {
            // Integer.MAX_VALUE turns off the width limit.
            picked = pickClosest(sizes, ratio, Integer.MAX_VALUE);
        }
        return picked;
    }

    /**
     * The largest size not wider than maxWidth whose ratio is closest to ratio.
     */
    public Camera.Size select(List<Camera.Size> sizes, int maxWidth, float ratio) {
        Camera.Size picked = pickClosest(sizes, ratio, maxWidth);
        if (picked == null && sizes != null && !sizes.isEmpty()) {
            // If every size is wider than maxWidth, the first listed size is used; null only for a
            // null or empty list.
            picked = sizes.get(0);
        }
        return picked;
    }

    private Camera.Size pickMatching(List<Camera.Size> sizes, float ratio, int minWidth) {
        Camera.Size picked = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            float sizeRatio = (float) size.width / (float) size.height;
            // height is the short side, matched against minWidth because the view's width is its
            // short side.
            if (Math.abs(sizeRatio - ratio) > RATIO_TOLERANCE || size.height < minWidth) {
                continue;
            }
            // Among matches, the smallest short side wins.
            if (picked == null || size.height < picked.height) {
                picked = size;
            }
        }
        return picked;
    }

    private Camera.Size pickClosest(List<Camera.Size> sizes, float ratio, int maxWidth) {
        Camera.Size picked = null;
        float pickedDiff = Float.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (size.width > maxWidth) {
                continue;
            }
            float diff = Math.abs((float) size.width / (float) size.height - ratio);
            // Ratios within 0.001 count as equal and the wider size wins; a new pick needs to be
            // closer by more than 0.001.
            if (picked == null || diff < pickedDiff - 0.001f
                    || (Math.abs(diff - pickedDiff) <= 0.001f && size.width > picked.width)) {
                picked = size;
                pickedDiff = diff;
            }
        }
        return picked;
    }
}
