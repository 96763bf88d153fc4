package com.pelnotro.eyeScope.camera;

/**
 * Hands focus requests to the registered camera container, which focuses on the centre of its
 * preview.
 */
public class FocusToggle {

    private static FocusToggle instance;
    private ToggleListener listener;

    public interface ToggleListener {
        void autoFocusCenter();
    }

    private FocusToggle() {
    }

    public static synchronized FocusToggle getInstance() {
        if (instance == null) {
            instance = new FocusToggle();
        }
        return instance;
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    public void toggle() {
        if (listener != null) {
            listener.autoFocusCenter();
        }
    }
}
