/*
 * Builds a dialog that offers either a free-text input with a confirm button or a list of Dicts
 * entries, and reports the result through one of two listeners. builder() must run first, because
 * it inflates the views and creates the Dialog that every other method uses. The setters then only
 * record flags, and show() applies them through updateVisibility before displaying. Confirming the
 * input or tapping a list item calls the matching listener if one is set and then dismisses. Each
 * dismissal hides the soft keyboard.
 */
package com.pelnotro.eyeScope.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

public class AnteriorOptionInputDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private Display display;
    private TextView titleView;
    private Button confirmButton;
    private EditText inputEditText;
    private RecyclerView recyclerView;
    private OnDictSelectListener dictListener;
    private OnInputConfirmListener inputListener;
    private DictAdapter adapter;

    /**
     * All three flags start false, so the input, the confirm button and the list stay hidden
     * unless a setter turns them on. They reach the views only when show() or dismiss() runs
     * updateVisibility.
     */
    private boolean titleVisible = false, inputVisible = false, listVisible = false;

    public interface OnDictSelectListener {
        void onSelect(Dicts data);
    }

    public interface OnInputConfirmListener {
        void onConfirm(String inputValue);
    }

    /**
     * Caches the default display so builder() can size the dialog from the screen width.
     */
    public AnteriorOptionInputDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Calling a setter, show() or dismiss() before this throws NullPointerException, because the
     * dialog and its views are created here.
     */
    public AnteriorOptionInputDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_option_input_anterior, null);

        // 获取自定义Dialog布局中的控件
        //提问语句内容部分
        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_option_input_llt);
        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_option_input_llt);
        titleView = (TextView) view.findViewById(R.id.dialog_option_title);//提问内容
        inputEditText = (EditText) view.findViewById(R.id.dialog_option_ett);
        recyclerView = (RecyclerView) view.findViewById(R.id.dialog_option_rvw);
        //确定按钮
        confirmButton = (Button) view.findViewById(R.id.dialog_option_ok_btn);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed before it is reported, so an input of only spaces arrives as
                // an empty string; empty values are still passed on.
                String inputValue = inputEditText.getText().toString().trim();

                if (null != inputListener) {
                    inputListener.onConfirm(inputValue);
                }

                // Dismisses whether or not a listener is set, which also triggers the dismiss
                // listener below that hides the keyboard.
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

        // The width set just above is 95% of the screen width, truncated to int, so a 1080 px
        // screen gives 1026 px; the height wraps the content.
        return this;
    }

    public AnteriorOptionInputDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AnteriorOptionInputDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);

        return this;
    }

    /**
     * Marks the title for showing even when the text is null or empty; in that case the layout's
     * own title text stays.
     */
    public AnteriorOptionInputDialog setTitle(String title) {
        titleVisible = true;
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        return this;
    }

    /**
     * Only records the flag; the input box and confirm button change visibility on the next show()
     * or dismiss().
     */
    public AnteriorOptionInputDialog setInputVisible(boolean inputVisible) {
        this.inputVisible = inputVisible;

        return this;
    }

    /**
     * Casts the context to Activity, so a dialog built from a non-Activity context throws
     * ClassCastException on every dismissal. When the window has no decor view yet, nothing is
     * hidden.
     */
    protected void hideKeyboard() {
        View vw = ((Activity) context).getWindow().peekDecorView();
        if (vw != null) {
            //得到InputMethodManager
            InputMethodManager ipm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(vw.getWindowToken(), 0);
        }
    }

    /**
     * Only "SIGNED_DECIMAL" gives a numeric keypad that allows a sign and a decimal point; any
     * other string falls back to plain text. A null mode throws NullPointerException in the string
     * switch.
     */
    public AnteriorOptionInputDialog setInputMode(String mode) {
        switch (mode) {
            case "SIGNED_DECIMAL":
                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                break;
            default:
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        return this;
    }

    /**
     * Each call builds a new adapter over the given list and replaces any earlier one. An item tap
     * reports the tapped entry and dismisses, whatever the input flag is.
     */
    private void setupList(ArrayList<Dicts> dictItems) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new DictAdapter(dictItems);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the entry from the adapter's own data at the clicked position.
                Dicts dict = (Dicts) adapter.getData().get(position);

                if (null != dictListener) {
                    dictListener.onSelect(dict);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Unlike hideKeyboard, this uses the given field's window token and needs no Activity cast.
     */
    public static void hideKeyboardFor(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * No setter turns the list back off once this is called; listVisible stays true.
     */
    public AnteriorOptionInputDialog setItems(ArrayList<Dicts> dictItems) {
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
     * The title is only ever made visible, never hidden, so without setTitle it keeps its
     * visibility from the layout. The input box and confirm button always share one state.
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
     * Binds each Dicts entry to one row, showing its dict value in the row's single text view.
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
