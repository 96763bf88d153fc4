/*
 * Displays one image, fetched by URL through Universal Image Loader, in a dialog with a close
 * icon. A separate loading dialog is created up front; it is shown when a load starts and
 * dismissed when the load completes, fails or is cancelled. build() must run before loadImage and
 * the setters, because it creates the ImageView and the Dialog they use.
 */
package com.pelnotro.eyeScope.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;

/**
 * Dialog to show report image
 */

public class ImageViewDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private Display display;

    private ImageView imageView;
    private ImageView closeView;

    /**
     * Created once in the constructor and reused for every load. The back action can cancel it,
     * but touching outside cannot.
     */
    private AnimatedProgressDialog loadingDialog;

    public ImageViewDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        this.loadingDialog = new AnimatedProgressDialog(context, R.style.CustomProgressDialogTheme);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.setCancelable(true);
    }

    public ImageViewDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        reset();
        dialog.show();
    }

    /**
     * The content is sized from the display; on a 1080 × 1920 screen it becomes 950 × 1728 px,
     * since 0.88 × 1080 = 950.4 and 0.90 × 1920 = 1728 are truncated to int.
     */
    public ImageViewDialog build() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_view_report, null);

        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_view_report_llt);

        // 获取自定义Dialog布局中的控件
        imageView = (ImageView) view.findViewById(R.id.dialog_view_report_ivw);
        closeView = (ImageView) view.findViewById(R.id.dialog_cancel_ivw);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through this class's dismiss rather than the Dialog's, so the close icon
                // and external callers take the same path.
                ImageViewDialog.this.dismiss();
            }
        });

        // 0 is a fully transparent color, so no background color shows behind the image.
        imageView.setBackgroundColor(0);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);

        dialog.setContentView(view);

        // 调整dialog背景大小
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.88),
                (int) (display.getHeight() * 0.90)));

        return this;
    }

    public void dismiss() {
        reset();
        dialog.dismiss();
    }


    /**
     * Uses the application's shared display options and draws into the ImageView created by
     * build(). Each callback checks isShowing first, so the loading dialog is neither shown twice
     * nor dismissed when it is already gone.
     */
    public void loadImage(String url) {

        ImageLoader.getInstance().displayImage(url, imageView, EyeApplication.displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Completion, cancellation and failure all end with the loading dialog dismissed,
                // so it never outlives the load it belongs to.
                if(ImageViewDialog.this.loadingDialog != null && ImageViewDialog.this.loadingDialog.isShowing()) {
                    ImageViewDialog.this.loadingDialog.dismiss();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if(ImageViewDialog.this.loadingDialog != null && ImageViewDialog.this.loadingDialog.isShowing()) {
                    ImageViewDialog.this.loadingDialog.dismiss();
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if(ImageViewDialog.this.loadingDialog != null && ImageViewDialog.this.loadingDialog.isShowing()) {
                    ImageViewDialog.this.loadingDialog.dismiss();
                }
            }

            @Override
            public void onLoadingStarted(String s, View view) {
                // Shows the loading dialog only if it is not already visible, so back-to-back
                // loads do not stack it.
                if(ImageViewDialog.this.loadingDialog != null && !ImageViewDialog.this.loadingDialog.isShowing()) {
                    ImageViewDialog.this.loadingDialog.show();
                }
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i, int i1) {

            }
        });
    }

    public ImageViewDialog setCancelable(boolean cancelable) {

        dialog.setCancelable(cancelable);

        return this;

    }

    private void reset() {
    }

}
