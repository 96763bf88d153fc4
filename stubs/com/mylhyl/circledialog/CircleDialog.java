/*
 * Stand-in for CircleDialog (com.mylhyl.circledialog), which Maven Central does not serve: a
 * progress dialog with a title, a text and a bar. It may be driven from any thread; the views are
 * touched on the main thread.
 */
package com.mylhyl.circledialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CircleDialog {

    public static class Builder {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());
        private final Activity activity;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private String title;
        private String progressText;
        private int max = 100;
        private int progress;
        private AlertDialog dialog;
        private TextView textView;
        private ProgressBar bar;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setProgressText(String text) {
            this.progressText = text;
            return this;
        }

        public Builder setProgress(int max, int progress) {
            this.max = max;
            this.progress = progress;
            return this;
        }

        public Builder show() {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(48, 24, 48, 24);
                    textView = new TextView(activity);
                    bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                    layout.addView(textView);
                    layout.addView(bar);
                    // A plain AlertDialog here, while the library's dialog is a DialogFragment
                    // with its own style.
                    dialog = new AlertDialog.Builder(activity).setTitle(title).setView(layout).create();
                    dialog.setCancelable(cancelable);
                    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                    dialog.show();
                    update();
                }
            });
            return this;
        }

        public void refresh() {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }

        private void update() {
            if (dialog == null) {
                return;
            }
            textView.setText(progressText);
            bar.setMax(max);
            bar.setProgress(progress);
        }
    }
}
