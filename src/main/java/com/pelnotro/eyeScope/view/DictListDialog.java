/*
 * Shows a titled, vertically scrolling list of dictionary values in a dialog sized to 95% of the
 * screen width. setupWithTitle does all the setup in one pass: it inflates the layout, fills the
 * list and creates the Dialog. It must therefore be called before setCanceledOnTouchOutside,
 * setCancelable, show or dismiss. Unlike the grid variant, it offers no selection callback.
 */
package com.pelnotro.eyeScope.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Dicts;

import java.util.ArrayList;
import java.util.List;

public class DictListDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private Display display;

    private TextView titleView;
    private EditText searchEdit;
    private RecyclerView listView;
    private Button confirmButton;

    private DictAdapter adapter;

    public DictListDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Each call builds a new view tree and Dialog, so settings applied earlier are lost. The width
     * is scaled from the display, for example 0.95 × 1080 px gives 1026 px after truncation to
     * int, and the height wraps the content.
     */
    public DictListDialog setupWithTitle(String title, ArrayList<Dicts> dicts) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_option_list, null);

        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_option_input_llt);

        // 获取自定义Dialog布局中的控件
        titleView = (TextView) view.findViewById(R.id.dialog_option_title);
        titleView.setText(title);

        listView = (RecyclerView) view.findViewById(R.id.dialog_option_rvw);

        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(context));

        // Runs before the Dialog exists because it only needs the RecyclerView found above.
        setupList(dicts);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);

        dialog.setContentView(view);

        // 调整dialog背景大小
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.95),
                FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public DictListDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        reset();
        dialog.show();
    }

    private void reset() {
    }

    /**
     * listView must already be looked up, which setupWithTitle ensures by calling this only after
     * findViewById.
     */
    private void setupList(ArrayList<Dicts> dicts) {
        adapter = new DictAdapter(dicts);

        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                adapter.getData();
            }
        });
    }

    public DictListDialog setCancelable(boolean cancelable) {

        dialog.setCancelable(cancelable);

        return this;
    }

    public void dismiss() {
        reset();
        dialog.dismiss();
    }

    /**
     * Produces one row per Dicts, showing its dict value in the list item layout.
     */
    private class DictAdapter extends BaseQuickAdapter<Dicts, BaseViewHolder> {

        private DictAdapter(List<Dicts> data) {
            super(R.layout.dialog_option_list_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder holder, Dicts dicts) {
            TextView dictText = holder.getView(R.id.dialog_option_value_tvw);
            dictText.setText(dicts.getDictValue());
        }
    }

}
