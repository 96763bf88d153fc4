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

    /**
     * FundiActivity's grid: the listener is not kept; cancelling only closes the dialog.
     */
    CancelDeleteListener(ImageDeleteClickListener imageListener) {
        this.listener = null;
    }

    @Override
    public void onClick(View v) {
    }
}
