/*
 * Stand-in for the chip reader SDK (com.pelnotro.de.chipreader), which is not here: it locates a
 * printout in the camera's preview frames plainly, by the brightness of the paper.
 */
package com.pelnotro.de.chipreader;

/**
 * Finds a printed slip (a light sheet of paper) in an NV21 preview frame. The search region is
 * given as fractions of the frame; the slip counts as located when enough of the region's pixels
 * are brighter than the luminance threshold. A located slip is reported with its region; when the
 * caller asks for recognition in the same call, the frame is handed over as recognised.
 */
public class ChipReader {

    public interface FrameCallback {
        void onChipLocated(byte[] data, int width, int height, float left, float top, float right, float bottom);

        void onChipRecognised(byte[] data, int width, int height);
    }

    private static final int SAMPLE_STEP = 4;

    /**
     * @param data       NV21 frame
     * @param frontCamera true for a mirrored (front camera) frame
     * @param recognise  hand the frame over as recognised if the slip is located
     * @param left       region left, fraction of the width
     * @param right      region right, fraction of the width
     * @param top        region top, fraction of the height
     * @param bottom     region bottom, fraction of the height
     * @param threshold  luminance (0-255) above which a pixel counts as paper
     * @param coverage   fraction of bright pixels needed in the region
     * @param margin     fraction of the region left out at each edge
     * @return true when the slip was located
     */
    public static boolean detect(byte[] data, int width, int height, boolean frontCamera, boolean recognise,
                                 float left, float right, float top, float bottom,
                                 int threshold, float coverage, float margin, FrameCallback callback) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return false;
        }
        if (frontCamera) {
            float mirroredLeft = 1f - right;
            right = 1f - left;
            left = mirroredLeft;
        }
        float regionWidth = right - left;
        float regionHeight = bottom - top;
        int x0 = clamp((int) ((left + regionWidth * margin) * width), 0, width - 1);
        int x1 = clamp((int) ((right - regionWidth * margin) * width), x0 + 1, width);
        int y0 = clamp((int) ((top + regionHeight * margin) * height), 0, height - 1);
        int y1 = clamp((int) ((bottom - regionHeight * margin) * height), y0 + 1, height);

        int total = 0;
        int bright = 0;
        for (int y = y0; y < y1; y += SAMPLE_STEP) {
            int row = y * width;
            for (int x = x0; x < x1; x += SAMPLE_STEP) {
                total++;
                if ((data[row + x] & 0xFF) > threshold) {
                    bright++;
                }
            }
        }
        boolean located = total > 0 && (float) bright / total >= coverage;
        if (located && callback != null) {
            callback.onChipLocated(data, width, height, left, top, right, bottom);
            if (recognise) {
                callback.onChipRecognised(data, width, height);
            }
        }
        return located;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
