/*
 * A ProgressDialog whose content is replaced by a custom layout that shows one text: the message
 * given to the constructor.
 */
package com.pelnotro.eyeScope.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;

/**
 * 上传进度对话框; 提示文字由构造方法传入, 在 onCreate 中显示
 */
public class UploadProgressDialog extends ProgressDialog {

    private String message;
    private TextView progressText;

    public UploadProgressDialog(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_upload_dialog);
        progressText = (TextView) findViewById(R.id.activity_progress_upload_dialog_tv);
        // The text can only be set here, after setContentView, because the TextView does not exist
        // before onCreate.
        progressText.setText(message);
    }
}
