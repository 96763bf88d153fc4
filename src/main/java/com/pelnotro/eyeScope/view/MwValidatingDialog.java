/*
 * Builds a confirmation dialog with an optional title, two value texts, and yes and no buttons.
 * builder() must run before any setter or show(). Either button calls its listener if one is set
 * and then dismisses, and each dismissal hides the soft keyboard. setTitle only records a flag;
 * show() and dismiss() make the title visible through showTitleIfNeeded.
 */
package com.pelnotro.eyeScope.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;

public class MwValidatingDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private Display display;
    private TextView titleView, oneValueView, twoValueView;
    private Button noButton, yesButton;

    private OnNoClickListener noListener;
    private OnYesClickListener yesListener;

    private boolean titleVisible = false, cancelable = false;

    public interface OnNoClickListener {
        void onNoClick();
    }

    public interface OnYesClickListener {
        void onYesClick();
    }

    public MwValidatingDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Creates the dialog and every view; calling anything else before this throws
     * NullPointerException.
     */
    public MwValidatingDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mw_validating, null);

        // 获取自定义Dialog布局中的控件
        //提问语句内容部分
        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_option_input_llt);
        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_option_input_llt);
        titleView = (TextView) view.findViewById(R.id.dialog_option_title);//提问内容
        oneValueView = (TextView) view.findViewById(R.id.mw_one_value_tvw);
        twoValueView = (TextView) view.findViewById(R.id.mw_two_value_tvw);
        noButton = (Button) view.findViewById(R.id.dialog_option_no_btn);//取消按钮
        yesButton = (Button) view.findViewById(R.id.dialog_option_yes_btn);//确定按钮

        // Dismisses even when no listener is set; the dismiss listener then hides the keyboard.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != noListener) {
                    noListener.onNoClick();
                }

                dialog.dismiss();
            }
        });

        // Same flow as the no button: optional callback, then dismiss.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != yesListener) {
                    yesListener.onYesClick();
                }

                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        //关闭时收起软键盘
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboard();
            }
        });

        //调整dialog背景大小
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));

        // The width set just above is 80% of the screen width, truncated to int, so 1080 px gives
        // 864 px.
        return this;
    }

    public MwValidatingDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public MwValidatingDialog setCancelableFlag(boolean cancel) {
        cancelable = cancel;
        return this;
    }

    public MwValidatingDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);

        return this;
    }

    /**
     * Flags the title for showing even when the text is null or empty, in which case the layout's
     * text stays.
     */
    public MwValidatingDialog setTitle(String title) {
        titleVisible = true;
        if (!TextUtils.isEmpty(title)) {
            this.titleView.setText(title);
        }

        return this;
    }

    /**
     * Each value is applied on its own; a null or empty value leaves that view's current text
     * unchanged.
     */
    public MwValidatingDialog setValues(String oneValue, String twoValue) {
        if (!TextUtils.isEmpty(oneValue)) {
            this.oneValueView.setText(oneValue);
        }
        if (!TextUtils.isEmpty(twoValue)) {
            this.twoValueView.setText(twoValue);
        }

        return this;
    }

    public void setOnYesClickListener(OnYesClickListener listener) {
        yesListener = listener;
    }

    public void setOnNoClickListener(OnNoClickListener listener) {
        noListener = listener;
    }

    /**
     * Only ever makes the title visible and never hides it.
     */
    private void showTitleIfNeeded() {
        //是否显示标题
        if (titleVisible) {
            this.titleView.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        showTitleIfNeeded();
        dialog.show();
    }

    /**
     * Requires an Activity context because of the cast; does nothing when the window has no decor
     * view yet.
     */
    protected void hideKeyboard() {
        View vw = ((Activity) context).getWindow().peekDecorView();
        if (vw != null) {
            //得到InputMethodManager
            InputMethodManager ipm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(vw.getWindowToken(), 0);
        }
    }

    /**
     * Applies the title flag and then dismisses, which triggers the keyboard hiding.
     */
    public void dismiss() {
        showTitleIfNeeded();
        dialog.dismiss();
    }
}
