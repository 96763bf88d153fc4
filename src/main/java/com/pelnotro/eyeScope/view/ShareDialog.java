/*
 * Wraps a Dialog that shows the dialog_share layout as a full-width sheet anchored at the
 * bottom-left of the screen. builder() inflates the layout, looks up the title, the four share
 * items and the cancel text, and creates the dialog, so every other method depends on it having
 * run first. The setters return this for chaining. Each item listener is wrapped so that a tap
 * closes the dialog before the caller's listener runs.
 */
package com.pelnotro.eyeScope.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;

/**
 * 底部分享对话框(微信好友/朋友圈/QQ好友/QQ空间); builder() 须在其他方法之前调用
 */
public class ShareDialog {

    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private LinearLayout weixinLayout;
    private LinearLayout weixinMomentsLayout;
    private LinearLayout qqLayout;
    private LinearLayout qzoneLayout;
    private TextView cancelView;
    /**
     * Read once in the constructor; builder() uses its width as the minimum width of the content.
     */
    private Display display;

    public ShareDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ShareDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        // The minimum width of the display width makes the sheet span the screen instead of
        // wrapping its content.
        view.setMinimumWidth(display.getWidth());
        titleView = (TextView) view.findViewById(R.id.dialog_share_title_tvw);
        weixinLayout = (LinearLayout) view.findViewById(R.id.dialog_share_weixin_llt);
        weixinMomentsLayout = (LinearLayout) view.findViewById(R.id.dialog_share_weixin_moments_llt);
        qqLayout = (LinearLayout) view.findViewById(R.id.dialog_share_qq_llt);
        qzoneLayout = (LinearLayout) view.findViewById(R.id.dialog_share_qzone_llt);
        cancelView = (TextView) view.findViewById(R.id.dialog_share_cancel_tvw);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned further down in builder(); the click can only arrive after
                // that, so the field is set by then.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom-left gravity with zero x and y offsets pins the sheet to the bottom edge, flush
        // with the left side.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);
        return this;
    }

    public ShareDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ShareDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ShareDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ShareDialog setWeixinListener(View.OnClickListener listener) {
        setItemListener(weixinLayout, listener);
        return this;
    }

    public ShareDialog setWeixinMomentsListener(View.OnClickListener listener) {
        setItemListener(weixinMomentsLayout, listener);
        return this;
    }

    public ShareDialog setQqListener(View.OnClickListener listener) {
        setItemListener(qqLayout, listener);
        return this;
    }

    public ShareDialog setQzoneListener(View.OnClickListener listener) {
        setItemListener(qzoneLayout, listener);
        return this;
    }

    /**
     * 点击分享项先关闭对话框，再交给调用方处理
     */
    private void setItemListener(View item, final View.OnClickListener listener) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
