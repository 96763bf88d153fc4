package com.pelnotro.eyeScope.camera;

/**
 * Shared focus switch of the camera containers; a ToggleListener focuses on the centre of its
 * preview.
 */
public class FocusToggle {

    private static FocusToggle instance;

    public interface ToggleListener {
        void autoFocusCenter();
    }

    private FocusToggle() {
    }

    /**
     * Created on first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized FocusToggle getInstance() {
        if (instance == null) {
            instance = new FocusToggle();
        }
        return instance;
    }
}
