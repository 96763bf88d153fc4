/*
 * Shows the given ReportImage list as a grid of thumbnails with checkboxes, in a dialog built
 * fresh on each show(). Toggling a checkbox or tapping a thumbnail writes the check flag straight
 * onto the ReportImage objects. The caller therefore reads selections back through getImages(),
 * which returns the same list instance it supplied. Cancel only dismisses, leaving any flags
 * already set. Confirm dismisses and then calls the listener.
 */
package com.pelnotro.eyeScope.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.ReportImage;
import com.pelnotro.eyeScope.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告图片选择对话框: 以网格列出检查图片, 勾选后点确定, 由 getImages() 取回带勾选标记的列表
 */
public class PhotoPickerDialog {

    private Context context;
    private Dialog dialog;
    /**
     * Never null, because the constructor and setImages replace null with an empty list.
     */
    private List<ReportImage> images;
    private View.OnClickListener confirmListener;
    /**
     * Both flags are held until show() because no Dialog exists before then; both default to true.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public PhotoPickerDialog(Context context, List<ReportImage> images) {
        this.context = context;
        this.images = images != null ? images : new ArrayList<ReportImage>();
    }

    public PhotoPickerDialog setImages(List<ReportImage> images) {
        // Null becomes an empty list, so the grid shows no cells rather than failing.
        this.images = images != null ? images : new ArrayList<ReportImage>();
        return this;
    }

    public List<ReportImage> getImages() {
        return images;
    }

    public PhotoPickerDialog setCancelable(boolean cancel) {
        cancelable = cancel;
        return this;
    }

    public PhotoPickerDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public PhotoPickerDialog setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
        return this;
    }

    /**
     * Each call inflates a new view, attaches a new adapter and creates a new Dialog that replaces
     * the dialog field.
     */
    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_photo_picker, null);
        GridView gridView = (GridView) view.findViewById(R.id.dialog_photo_picker_gvw);
        gridView.setAdapter(new ImageAdapter());
        Button cancelButton = (Button) view.findViewById(R.id.dialog_photo_picker_cancel_btn);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_photo_picker_confirm_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        // The cancelable settings stored earlier are applied here, just before the dialog is
        // shown.
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public boolean isShowing() {
        // False before the first show().
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the outer images field on every call, and grid positions map directly to list indexes
     * and item ids.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their old views. The listeners are reassigned below for the
            // current position, so a reused cell updates only the image it now shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_photo_picker_item, parent, false);
            }
            final ReportImage image = images.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.dialog_photo_picker_item_ivw);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.dialog_photo_picker_item_cbx);
            // The thumbnail URL is the download endpoint with the image's file path and a
            // fixed-size resize style 300 pixels wide.
            String url = AppConfig.getUrl("download") + "?path=" + image.getFilePath()
                    + "&style=x-image-process=image/resize,m_fixed,w_300";
            ImageLoader.getInstance().displayImage(url, imageView, EyeApplication.imageOptions);
            // With the change listener cleared, setChecked only restores the saved flag; the model
            // is written back only from clicks.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(image.isCheck());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when onClick runs, so isChecked() gives the
                    // new state.
                    image.setCheck(checkBox.isChecked());
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image flips the model flag and mirrors it on the checkbox.
                    // setChecked does not fire the checkbox's click listener, so the flag is not
                    // flipped twice.
                    image.setCheck(!image.isCheck());
                    checkBox.setChecked(image.isCheck());
                }
            });
            return convertView;
        }
    }
}
