/*
 * Shows a dictionary picker as a dialog whose entries sit in a four-column grid, and reports
 * either the tapped entry or a clear action to listeners. Callers must call build() first, because
 * it inflates the layout and creates the Dialog that the setters, show() and dismiss() all use.
 * setList then attaches the grid, and setSelectedValue should come before items are bound so the
 * matching value is highlighted. The flags recorded by setTitle and setList only reach the views
 * in updateVisibility, which runs on show() and dismiss(). Tapping an item or the clear text calls
 * the matching listener, if one is set, and then dismisses the dialog.
 */
package com.pelnotro.eyeScope.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Dicts;

import java.util.ArrayList;
import java.util.List;

public class DictGridDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private Display display;

    private TextView titleView;
    private RecyclerView listView;
    private TextView clearView;

    private DictGridAdapter adapter;

    private OnClearListener clearListener;
    private OnDictSelectListener dictListener;

    /**
     * Set by setTitle and setList and read only in updateVisibility. They stay false until those
     * setters run, so the list is GONE unless setList was called.
     */
    private boolean titleVisible = false;
    private boolean listVisible = false;

    /**
     * Compared with equals against each item's dict value while binding; a null or empty value
     * turns highlighting off entirely.
     */
    private String selectedValue;

    public DictGridDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Needs listView, so it can only run after build(). Items are laid out four per row in a
     * vertical grid, so ten entries fill rows of 4, 4 and 2. Each call replaces the adapter and
     * click handler with new ones over the given list.
     */
    private void setupList(ArrayList<Dicts> dicts) {
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));

        adapter = new DictGridAdapter(dicts);

        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's data, which is the list that was passed to
                // setList.
                Dicts dicts = (Dicts) adapter.getData().get(position);
                if (dictListener != null) {
                    dictListener.onDictSelected(dicts);
                }
                // Dismissal runs after the listener, so the dialog closes even when no listener is
                // set; it also fires the dismiss listener that hides the keyboard.
                dialog.dismiss();
            }
        });
    }

    /**
     * The title is only ever made visible here and never hidden, so once setTitle has run it stays
     * shown; before that its state is whatever the layout declares. The list, by contrast, is set
     * to VISIBLE or GONE on every call.
     */
    private void updateVisibility() {
        if (titleVisible) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (listVisible) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before every setter except setSelectedValue and the listener setters, since those
     * touch the views and Dialog created here. Calling it again builds a fresh view tree and
     * Dialog, which drops what earlier setters applied. The content is sized to 80% of the display
     * width, for example 864 px on a 1080 px screen, and its height wraps the content.
     */
    public DictGridDialog build() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_option_visual, null);

        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_option_input_llt);

        // 获取自定义Dialog布局中的控件
        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_option_input_llt);
        titleView = (TextView) view.findViewById(R.id.dialog_option_title);
        clearView = (TextView) view.findViewById(R.id.dialog_option_clear);
        listView = (RecyclerView) view.findViewById(R.id.dialog_option_rvw);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);

        dialog.setContentView(view);

        // Hides the soft keyboard however the dialog goes away. hideKeyboard casts the
        // constructor's context to Activity, so that context must be an Activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboard();
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clearListener) {
                    clearListener.onClear();
                }
                dialog.dismiss();
            }
        });

        // 调整dialog背景大小
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.80),
                FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public void dismiss() {
        updateVisibility();
        dialog.dismiss();
    }

    public void show() {
        updateVisibility();
        dialog.show();
    }

    /**
     * Takes effect only for cells bound after the call, because convert reads it at bind time; set
     * it before show() so the first layout is highlighted correctly.
     */
    public DictGridDialog setSelectedValue(String value) {
        selectedValue = value;
        return this;
    }

    public DictGridDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    protected void hideKeyboard() {
        View v = ((Activity) context).getWindow().peekDecorView();
        if (null != v ) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * A null or empty title still makes the title view visible but keeps the layout's own text.
     */
    public DictGridDialog setTitle(String title) {
        titleVisible = true;
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        return this;
    }

    public DictGridDialog setList(ArrayList<Dicts> dicts) {
        listVisible = true;
        setupList(dicts);

        return this;
    }

    public DictGridDialog setCancelable(boolean cancelable) {

        dialog.setCancelable(cancelable);

        return this;
    }

    public void setOnDictSelectListener(OnDictSelectListener listener) {
        this.dictListener = listener;
    }

    public void setOnClearListener(OnClearListener listener) {
        this.clearListener = listener;
    }

    /**
     * Binds each Dicts to one grid cell that shows its dict value.
     */
    private class DictGridAdapter extends BaseQuickAdapter<Dicts, BaseViewHolder> {

        private DictGridAdapter(List<Dicts> data) {
            super(R.layout.dialog_option_grid_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder holder, Dicts dicts) {

            String dictValue = dicts.getDictValue();
            RelativeLayout layout = holder.getView(R.id.dialog_option_grid_item_rlt);
            TextView dictText = holder.getView(R.id.dialog_option_value_tvw);
            dictText.setText(dictValue);

            // With no selected value, cells keep the layout's default background and text color,
            // and nothing is highlighted.
            if (TextUtils.isEmpty(selectedValue)) {
                return;
            }

            // Highlight the currently selected value
            if (selectedValue.equals(dictValue)) {
                layout.setBackgroundResource(R.drawable.all_bg_f9f3fd_corners_3);
                dictText.setTextColor(ContextCompat.getColor(context,R.color.color_0487EF));
            } else {
                // Non-matching cells are explicitly given the plain style because a recycled cell
                // may have been highlighted for another item. Example: with selectedValue "B" and
                // items A, B and C, only B gets the highlight.
                layout.setBackgroundResource(R.drawable.all_bg_f7f4f8_corners_3);
                dictText.setTextColor(ContextCompat.getColor(context,R.color.color_999999));
            }

        }
    }

    /**
     * Receives the tapped entry just before the dialog dismisses itself.
     */
    public interface OnDictSelectListener {

        public void onDictSelected(Dicts dicts);

    }

    /**
     * Called when the clear text is tapped, before the dialog dismisses.
     */
    public interface OnClearListener {

        public void onClear();

    }

}
