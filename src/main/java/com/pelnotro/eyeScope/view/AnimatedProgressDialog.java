/*
 * Replaces the stock progress dialog's content with a layout holding an image and starts that
 * image's frame animation once the dialog is created.
 */
package com.pelnotro.eyeScope.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.pelnotro.eyeScope.R;

public class AnimatedProgressDialog extends ProgressDialog {

    private ImageView progressImage;
    private AnimationDrawable animationDrawable;

    public AnimatedProgressDialog(Context context) {
        super(context);
    }

    public AnimatedProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_dialog);

        progressImage = (ImageView) this.findViewById(R.id.activity_progress_dialog_pb);
        // The cast requires the layout's image drawable to be an AnimationDrawable; a null
        // drawable passes the cast and is then skipped by the check below.
        animationDrawable = (AnimationDrawable) progressImage.getDrawable();

        // Starting only when not already running avoids restarting the frames if onCreate runs
        // again on the same drawable.
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

}
