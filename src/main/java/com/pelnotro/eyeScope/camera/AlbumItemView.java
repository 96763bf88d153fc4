package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Cell of AlbumGridView: a square thumbnail with a check box in its top-right corner. The image
 * sits two levels inside the cell (cell, frame, image), and clicks on the cell are taken by the
 * image.
 */
public class AlbumItemView extends FrameLayout {

    public CheckBox checkBox;
    private final ImageView imageView;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private int position;

    public AlbumItemView(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
        super(context);
        this.imageLoader = imageLoader;
        this.options = options;
        // The cell is a square a third of the screen width, so three fit across. For example, 1080
        // px wide gives 360 × 360.
        int size = context.getResources().getDisplayMetrics().widthPixels / 3;
        setLayoutParams(new AbsListView.LayoutParams(size, size));

        FrameLayout frame = new FrameLayout(context);
        // The 2 px padding leaves a border around each thumbnail inside the cell.
        frame.setPadding(2, 2, 2, 2);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.parseColor("#DBDBDB"));
        frame.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        checkBox = new CheckBox(context);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    /**
     * Shows the image at path; the check box shows only in edit mode, ticked as given.
     */
    public void bind(String path, int position, boolean editable, boolean checked) {
        this.position = position;
        // setChecked calls the listener given to setOnCheckedChangeListener whenever the state
        // changes, so rebinding a reused cell can report a change the user didn't make.
        checkBox.setChecked(checked);
        checkBox.setVisibility(editable ? View.VISIBLE : View.GONE);
        imageLoader.displayImage(path.startsWith("/") ? "file://" + path : path, imageView, options);
    }

    public int getPosition() {
        return position;
    }
}
