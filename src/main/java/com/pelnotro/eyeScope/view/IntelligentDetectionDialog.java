/*
 * Builds a dialog with three checkboxes, two text views and up to two buttons. The checkboxes and
 * text views are exposed as fields, so callers can read the checked states and fill the texts.
 * builder() must run first. setPositiveButton and setNegativeButton record which buttons exist and
 * wire their clicks. show() then runs setLayout, which picks each button's visibility and
 * background from that combination.
 */
package com.pelnotro.eyeScope.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;

public class IntelligentDetectionDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private Display display;
    private Button confirmButton, cancelButton;
    /**
     * These are null until builder() runs; callers read or fill them only after that.
     */
    public CheckBox imageLeftCheckBox;
    public CheckBox imageRightCheckBox;
    public CheckBox diabeticRetinopathyCheckBox;
    public TextView imageLeftTextView;
    public TextView imageRightTextView;
    /**
     * Both flags are set by the button setters and read by setLayout on each show().
     */
    private boolean hasPositiveButton = false;
    private boolean hasNegativeButton = false;

    public IntelligentDetectionDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public IntelligentDetectionDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_intelligent_detection, null);

        // 获取自定义Dialog布局中的控件
        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_intelligent_detection_llt);
        diabeticRetinopathyCheckBox = (CheckBox) view.findViewById(R.id.dialog_intelligent_detection_diabetic_retinopathy_cbx);
        imageLeftCheckBox = (CheckBox) view.findViewById(R.id.dialog_intelligent_detection_image_left_cbx);
        imageRightCheckBox = (CheckBox) view.findViewById(R.id.dialog_intelligent_detection_image_right_cbx);
        cancelButton = (Button) view.findViewById(R.id.dialog_intelligent_detection_cancel_btn);
        confirmButton = (Button) view.findViewById(R.id.dialog_intelligent_detection_detection_btn);
        imageLeftTextView = (TextView) view.findViewById(R.id.dialog_intelligent_detection_image_left_tvw);
        imageRightTextView = (TextView) view.findViewById(R.id.dialog_intelligent_detection_image_right_tvw);

        // 定义Dialog布局和参数
        dialog = new Dialog(context,R.style.AlertDialogStyle);
        dialog.setContentView(view);

        //调整dialog背景大小
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * The flag goes to Dialog.setCancelable, which controls cancelling with the back key, not
     * touches outside.
     */
    public IntelligentDetectionDialog setCancelable(boolean isCanceledOnTouchOutside) {
        dialog.setCancelable(isCanceledOnTouchOutside);
        return this;
    }

    public IntelligentDetectionDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * With neither button set, the confirm button is shown with a default label and a click
     * handler that only dismisses. With both set, they get the left and right backgrounds. With
     * only one set, that button gets the single-button background. No branch hides a button, so a
     * button that is not chosen keeps its visibility from the layout.
     */
    private void setLayout() {
        if (!hasPositiveButton && !hasNegativeButton) {
            confirmButton.setText("确定");
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (hasPositiveButton && hasNegativeButton) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setBackgroundResource(R.drawable.ios_alertdialog_right_selector);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setBackgroundResource(R.drawable.ios_alertdialog_left_selector);
        }

        if (hasPositiveButton && !hasNegativeButton) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
        }

        if (!hasPositiveButton && hasNegativeButton) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
        }
    }

    public IntelligentDetectionDialog setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositiveButton = true;
        // Only the exact empty string selects the default label; null falls to the else branch.
        if ("".equals(text)) {
            confirmButton.setText("确定");
        } else {
            confirmButton.setText(text);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be non-null; it runs
                // before the dialog is dismissed.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public IntelligentDetectionDialog setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegativeButton = true;
        // As with the positive button, only the exact empty string gets the default label.
        if ("".equals(text)) {
            cancelButton.setText("取消");
        } else {
            cancelButton.setText(text);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null here too; dismissal follows its call.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * setLayout runs on each show(), so button setters called between two shows take effect the
     * next time.
     */
    public void show() {
        setLayout();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
