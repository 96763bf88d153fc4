/*
 * Progress dialog with a custom layout that shows a fixed message and a progress bar, which
 * callers advance through updateProgress.
 */
package com.pelnotro.eyeScope.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;

public class DownloadProgressDialog extends ProgressDialog  {

    private String message;
    private TextView progressText;

    public ProgressBar progressBar;

    public DownloadProgressDialog(Context context) {
        super(context);
    }

    /**
     * progressBar is assigned only in onCreate, which runs when the dialog is first shown, so call
     * this after show().
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_download_dialog);

        progressText = (TextView) findViewById(R.id.activity_progress_upload_dialog_tv);
        progressText.setText(message);

        progressBar = (ProgressBar) findViewById(R.id.progressBar2);

    }

    /**
     * Only this constructor stores a message; the one-argument constructor leaves message null.
     */
    public DownloadProgressDialog(Context context, int theme,String message) {
        super(context, theme);

        this.message = message;
    }
}
