/*
 * Builds a dialog with an optional title, a text input with a confirm control, and a list of Dicts
 * entries. builder() must run first, and the setters record flags that show() applies through
 * updateVisibility. In input mode, tapping a list item inserts its value into the text field at
 * the cursor and keeps the dialog open; confirming then reports the trimmed text. Without input
 * mode, a tap reports the entry to the select listener and dismisses. Each dismissal hides the
 * soft keyboard.
 */
package com.pelnotro.eyeScope.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

public class OptionInputDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private Display display;
    /**
     * The confirm control is a TextView that works as a button through its click listener.
     */
    private TextView titleView, confirmButton;
    private EditText inputEditText;
    private RecyclerView recyclerView;
    private OnDictSelectListener dictListener;
    private OnInputConfirmListener inputListener;
    private DictAdapter adapter;

    /**
     * The flags start false. inputVisible also changes how list taps behave and whether
     * setInputText has any effect.
     */
    private boolean titleVisible = false, inputVisible = false, listVisible = false;

    public interface OnDictSelectListener {
        void onSelect(Dicts data);
    }

    public interface OnInputConfirmListener {
        void onConfirm(String inputValue);
    }

    public OptionInputDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Creates the dialog and its views; every other method depends on this having run.
     */
    public OptionInputDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_option_input, null);

        // 获取自定义Dialog布局中的控件
        //提问语句内容部分
        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_option_input_llt);
        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_option_input_llt);
        titleView = (TextView) view.findViewById(R.id.dialog_option_title);//提问内容
        inputEditText = (EditText) view.findViewById(R.id.dialog_option_ett);
        recyclerView = (RecyclerView) view.findViewById(R.id.dialog_option_rvw);
        //确定按钮
        confirmButton = (TextView) view.findViewById(R.id.dialog_option_ok_btn);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the trimmed text, which is empty for a blank field, and calls the
                // listener only if one is set.
                String inputValue = inputEditText.getText().toString().trim();

                if (null != inputListener) {
                    inputListener.onConfirm(inputValue);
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
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT));

        // The width set just above is 95% of the screen width, so 720 px gives 684 px.
        return this;
    }

    public OptionInputDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public OptionInputDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);

        return this;
    }

    public OptionInputDialog setTitle(String title) {
        titleVisible = true;
        if (!TextUtils.isEmpty(title)) {
            this.titleView.setText(title);
        }

        return this;
    }

    /**
     * Call order matters: this only works if setInputVisible(true) ran earlier. Empty or null text
     * is ignored. The cursor goes to the end, so "abc" leaves the selection at 3.
     */
    public OptionInputDialog setInputText(String inputText) {
        if (inputVisible) {
            if (!TextUtils.isEmpty(inputText)) {
                this.inputEditText.setText(inputText);
                this.inputEditText.setSelection(inputText.length());
            }
        }

        return this;
    }

    public OptionInputDialog setInputVisible(boolean inputVisible) {
        this.inputVisible = inputVisible;

        return this;
    }

    protected void hideKeyboard() {
        View vw = ((Activity) context).getWindow().peekDecorView();
        if (vw != null) {
            //得到InputMethodManager
            InputMethodManager ipm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(vw.getWindowToken(), 0);
        }
    }

    /**
     * Inserts at the selection start rather than appending, so text after the cursor moves right.
     */
    private void insertText(EditText editText, String var) {
        int cursorPos = getCursorPosition(editText);
        editText.getText().insert(cursorPos, var);
    }

    private int getCursorPosition(EditText editText) {
        return editText.getSelectionStart();
    }

    private void setupList(ArrayList<Dicts> dictItems) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new DictAdapter(dictItems);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Dicts dict = (Dicts) adapter.getData().get(position);

                // In input mode the tap edits the field and the dialog stays open. A full-width
                // comma is added when the trimmed field is non-empty, so a field "a" with the
                // cursor at its end plus the value "b" becomes "a，b". A field of only spaces gets
                // no comma.
                if (inputVisible) {
                    String inputText = inputEditText.getText().toString().trim();

                    if (TextUtils.isEmpty(inputText)) {
                        insertText(inputEditText, dict.getDictValue());
                    } else {
                        insertText(inputEditText, "，" + dict.getDictValue());
                    }
                } else {
                    // Outside input mode, the tapped entry goes to the select listener if one is
                    // set, then the dialog closes.
                    if (null != dictListener) {
                        dictListener.onSelect(dict);
                    }

                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Enables the list for good; later calls replace the adapter and its data.
     */
    public OptionInputDialog setItems(ArrayList<Dicts> dictItems) {
        listVisible = true;
        setupList(dictItems);

        return this;
    }

    public void setOnDictSelectListener(OnDictSelectListener listener) {
        dictListener = listener;
    }

    public void setOnInputConfirmListener(OnInputConfirmListener listener) {
        inputListener = listener;
    }

    /**
     * The title is only ever shown, never hidden. The input field and the confirm control always
     * share one visibility state.
     */
    private void updateVisibility() {
        //是否显示标题
        if (titleVisible) {
            titleView.setVisibility(View.VISIBLE);
        }

        //是否显示输入框
        if (inputVisible) {
            inputEditText.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            inputEditText.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }

        //是否显示列表
        if (listVisible) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void show() {
        updateVisibility();
        dialog.show();
    }

    /**
     * Reapplies the flags before dismissing; the dismiss listener then hides the keyboard.
     */
    public void dismiss() {
        updateVisibility();
        dialog.dismiss();
    }

    /**
     * Renders each entry's dict value in the row's single text view; the same value is what gets
     * inserted or reported on a tap.
     */
    private class DictAdapter extends BaseQuickAdapter<Dicts, BaseViewHolder> {
        private DictAdapter(List<Dicts> data) {
            super(R.layout.dialog_option_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Dicts item) {
            TextView tvw = helper.getView(R.id.dialog_option_value_tvw);

            tvw.setText(item.getDictValue());
        }
    }
}
