/*
 * Builds an iOS-style alert dialog in three steps. builder() inflates the layout, hides every part
 * and clears the flags. The setters fill one part each and set its flag. show() calls setLayout,
 * which reveals the flagged parts and picks the button backgrounds from which buttons were set,
 * then shows the dialog. getInstance shares one builder per context while its dialog is showing,
 * and every setter needs the views builder() creates.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;

import app.text.SpanClickMovement;

/**
 * 仿iOS提示对话框; builder() 须在其他方法之前调用
 */
public class AlertDialogBuilder {

    /**
     * The builder getInstance hands out; it is replaced when the context differs or its dialog is
     * not showing.
     */
    private static AlertDialogBuilder instance;

    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private ImageView dividerView;
    /**
     * Used only for its width when builder() sizes the dialog.
     */
    private Display display;
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositiveButton = false;
    private boolean hasNegativeButton = false;

    /**
     * Creates no views; builder() must follow before any setter or show.
     */
    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 同一页面共用一个对话框, 防止异步请求弹出多层
     */
    public static AlertDialogBuilder getInstance(Context context) {
        // While a page's dialog is up, a second call from that page returns the same builder, so a
        // second request rewrites the visible dialog instead of stacking another. Once it is
        // dismissed, the next call builds a fresh one, already through builder(), so callers
        // should not call builder() again.
        if (instance == null || instance.context != context || !instance.isShowing()) {
            instance = new AlertDialogBuilder(context).builder();
        }
        return instance;
    }

    public AlertDialogBuilder builder() {
        // Inflating with no parent drops the root's XML layout params, which is why the width is
        // set by hand below.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_dialog, null);
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);
        // The edit field has no setter here, so it always stays hidden.
        view.findViewById(R.id.edittext_msg).setVisibility(View.GONE);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        dividerView = (ImageView) view.findViewById(R.id.img_line);
        dividerView.setVisibility(View.GONE);
        // Reset because builder() on an existing builder must not carry over flags from the
        // earlier dialog.
        hasTitle = hasMessage = hasPositiveButton = hasNegativeButton = false;

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // The content is 85% of the screen width, for example (int)(1080 × 0.85) = 918 px, with
        // the height following the content.
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        hasTitle = true;
        // Only the empty string gets the default title; null is not equal to "" and goes straight
        // to setText.
        titleView.setText("".equals(title) ? "标题" : title);
        return this;
    }

    public AlertDialogBuilder setMsg(CharSequence msg) {
        hasMessage = true;
        // String.equals matches only a String, so an empty Spannable is shown empty rather than
        // replaced by "内容".
        messageView.setText("".equals(msg) ? "内容" : msg);
        // 使消息中的可点击文字响应点击
        messageView.setMovementMethod(SpanClickMovement.getInstance());
        return this;
    }

    public AlertDialogBuilder setMessage(String msg) {
        return setMsg(msg);
    }

    public AlertDialogBuilder setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositiveButton = true;
        positiveButton.setText("".equals(text) ? "确定" : text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. The listener is called without
                // a check, so it must not be null.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegativeButton = true;
        negativeButton.setText("".equals(text) ? "取消" : text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        return this;
    }

    /**
     * Visibility and backgrounds are decided here from the flags, so the setters may be called in
     * any order. With no button set, a single "确定" appears that only dismisses. With both set, the
     * negative goes left, the positive goes right, and the divider shows between them. With one
     * set, that button gets the single background.
     */
    private void setLayout() {
        titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        messageView.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
        if (!hasPositiveButton && !hasNegativeButton) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (hasPositiveButton && hasNegativeButton) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.ios_alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.ios_alertdialog_left_selector);
            dividerView.setVisibility(View.VISIBLE);
        }
        if (hasPositiveButton && !hasNegativeButton) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
        }
        if (!hasPositiveButton && hasNegativeButton) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
        }
    }

    public boolean isShowing() {
        // False before builder() has made the dialog.
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // setLayout must come first, or the parts the setters flagged would still be hidden.
        setLayout();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
