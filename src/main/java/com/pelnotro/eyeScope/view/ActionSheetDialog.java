/*
 * Builds a menu dialog anchored at the bottom of the screen. builder() inflates the sheet layout,
 * wires the cancel row and creates the Dialog. After that, setTitle, setCancelable and
 * setCanceledOnTouchOutside act on those objects, and addSheetItem queues rows. show() turns the
 * queued items into centred text rows separated by 1-pixel lines, then shows the dialog. Every row
 * click dismisses the dialog before calling that row's listener with the row's 1-based position.
 */
package com.pelnotro.eyeScope.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿iOS底部操作菜单; builder() 须在其他方法之前调用
 */
public class ActionSheetDialog {

    /**
     * Each constant holds a hex colour string, parsed with Color.parseColor when rows are built.
     */
    public enum SheetColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    public interface ActionSheetListener {
        void onClick(int which);
    }

    /**
     * Describes one queued row until show() turns it into a TextView.
     */
    private static class SheetItem {
        final String name;
        final SheetColor color;
        final ActionSheetListener listener;

        SheetItem(String name, SheetColor color, ActionSheetListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private LinearLayout contentLayout;
    private ScrollView contentScroll;
    private List<SheetItem> sheetItems = new ArrayList<>();
    /**
     * The default display is read once in the constructor. Its width sets the sheet's minimum
     * width, and its height caps a long list.
     */
    private Display display;

    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // A minimum width equal to the display width makes the sheet span the screen.
        view.setMinimumWidth(display.getWidth());
        contentScroll = (ScrollView) view.findViewById(R.id.sLayout_content);
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        TextView cancelView = (TextView) view.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned further down in builder(), before any click can happen.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Gravity bottom-left with zero offsets pins the window to the screen's bottom edge; lp.x
        // and lp.y are offsets from that corner.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    /**
     * These setters call the dialog directly, so builder() must run first or they throw
     * NullPointerException.
     */
    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * @param color 条目文字颜色, null 为蓝色
     * @param listener 点击回调, 参数为条目序号(从1开始)
     */
    public ActionSheetDialog addSheetItem(String name, SheetColor color, ActionSheetListener listener) {
        // Items are only recorded here; their views are created when show() runs.
        sheetItems.add(new SheetItem(name, color, listener));
        return this;
    }

    private void setSheetItems() {
        if (sheetItems.isEmpty()) {
            return;
        }
        // 条目过多时限制高度, 可滚动
        if (sheetItems.size() >= 7) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();
            params.height = display.getHeight() / 2;
            contentScroll.setLayoutParams(params);
        }
        float density = context.getResources().getDisplayMetrics().density;
        // The loop starts at 1 so the index handed to listeners is 1-based; get(i - 1) maps back
        // to the 0-based list.
        for (int i = 1; i <= sheetItems.size(); i++) {
            final int index = i;
            final SheetItem sheetItem = sheetItems.get(i - 1);
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            // A null colour falls back to Blue.
            SheetColor color = sheetItem.color == null ? SheetColor.Blue : sheetItem.color;
            textView.setTextColor(Color.parseColor(color.getColor()));
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (45 * density + 0.5f)));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed first, so it is already closing when the listener
                    // runs.
                    dialog.dismiss();
                    if (sheetItem.listener != null) {
                        sheetItem.listener.onClick(index);
                    }
                }
            });
            // A 1-pixel divider goes before every row except the first, so n items get n - 1
            // dividers.
            if (i > 1) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#DBDBDB"));
                contentLayout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            contentLayout.addView(textView);
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }
}
