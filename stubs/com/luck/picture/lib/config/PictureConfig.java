/*
 * Stand-in for PictureSelector 2.x's PictureConfig (com.luck.picture.lib.config): the constants of
 * a picker request.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** Media type: pictures. */
    public static final int TYPE_IMAGE = 1;

    /** Selection mode: several items at once. */
    public static final int MULTIPLE = 2;

    /** Request code the library uses for a picker result. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
