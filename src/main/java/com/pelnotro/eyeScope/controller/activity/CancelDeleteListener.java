package com.pelnotro.eyeScope.controller.activity;

import android.view.View;

/**
 * Negative button of the delete dialog: does nothing and leaves the picture list untouched.
 */
class CancelDeleteListener implements View.OnClickListener {

    final DeletePictureListener listener;

    CancelDeleteListener(DeletePictureListener deleteListener) {
        this.listener = deleteListener;
    }

    @Override
    public void onClick(View v) {
    }
}
