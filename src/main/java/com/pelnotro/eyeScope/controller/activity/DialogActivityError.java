/*
 * Shows a dialog-styled activity that reports a failed request. show stores the callback and
 * context in static fields and starts the activity. onCreate binds the layout's views into static
 * fields, hides them, sets the message 请求失败 and calls updateButtons, which shows only the parts
 * whose has-flags are set. With no button configured, the default button closes the dialog and
 * calls the callback's onError with null. Every field is static, so all instances and all the
 * static setters share one set of views, flags and callback.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.network.ApiClient;
import com.pelnotro.eyeScope.util.PrefsManager;

public class DialogActivityError extends Activity {

    /**
     * Each onCreate binds these static view references again. They are null before the first
     * onCreate, so the static setters below need the activity to have been created.
     */
    public static Button positiveButton,negativeButton;
    public static LinearLayout contentLayout;
    public static ImageView dividerView;
    public static TextView titleView;
    public static TextView messageView;
    public static EditText inputView;
    /**
     * The setters set these flags, and updateButtons reads them to decide which parts of the
     * dialog appear.
     */
    public static boolean hasTitle = false;
    public static boolean hasMessage = false;
    public static boolean hasInput = false;
    public static boolean hasPositive = false;
    public static boolean hasNegative = false;
    static ApiClient.ResponseCallback callback;
    private static Context appContext;
    static Activity currentActivity;

    public static void show(Context context, ApiClient.ResponseCallback resultCallback){
        callback = resultCallback;
        appContext = context;
        Intent intent = new Intent(appContext, DialogActivityError.class);
        // NEW_TASK lets a context that is not an activity, such as the application, start this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    private void logoutAndRelogin() {
        // 清除数据
        PrefsManager.getInstance(appContext).clearLoginSuccess();
        PrefsManager.getInstance(appContext).clearDoctorId();
        // 跳转
        Intent intent = new Intent(appContext, LoginActivity.class);
        appContext.startActivity(intent);
        finish();
    }
    private static void updateButtons() {
        // A default title appears only when there is neither a title nor a message. onCreate sets
        // a message first, so on that path this branch is skipped.
        if(!hasTitle&&!hasMessage){
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }
        if(hasTitle){
            titleView.setVisibility(View.VISIBLE);
        }
        if(hasMessage){
            messageView.setVisibility(View.VISIBLE);
        }
        if(hasInput){
            inputView.setVisibility(View.VISIBLE);
        }
        // With no button configured, one default button closes the dialog and reports to the
        // stored callback's onError with null. The other branches choose only visibility and
        // backgrounds and leave the text and listener to the setters.
        if(!hasPositive&&!hasNegative){
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                    callback.onError(null);
                }
            });
        }
        // Two buttons get the left and right backgrounds with the divider between them, and a lone
        // button uses the single background.
        if(hasPositive&&hasNegative){
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.ios_alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.ios_alertdialog_left_selector);
            dividerView.setVisibility(View.VISIBLE);
        }
        if(hasPositive&&!hasNegative){
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
        }
        if(!hasPositive&&hasNegative){
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        contentLayout = (LinearLayout) findViewById(R.id.lLayout_bg);
        titleView = (TextView) findViewById(R.id.txt_title);
        // Every part starts hidden, so only the parts that updateButtons enables are shown.
        titleView.setVisibility(View.GONE);
        messageView = (TextView) findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);
        inputView = (EditText) findViewById(R.id.edittext_msg);
        inputView.setVisibility(View.GONE);
        negativeButton = (Button) findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        dividerView = (ImageView) findViewById(R.id.img_line);
        dividerView.setVisibility(View.GONE);
        // Kept so the static closeDialog can finish the latest instance.
        currentActivity = this;
        setMessage("请求失败");
        updateButtons();
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The card takes 85% of the display width, e.g. 918 px on a 1080 px display, and wraps its
        // height.
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Empty override: back does not close the dialog, so it can only be left through a button or
     * closeDialog.
     */
    @Override
    public void onBackPressed() {

    }
    public static void closeDialog(){
        currentActivity.finish();
    }
    public static void setPositiveButton(String text, final View.OnClickListener listener){
        hasPositive = true;
        // An empty label falls back to the default text. A null label is not replaced and goes to
        // setText as it is.
        if("".equals(text)){
            positiveButton.setText("确定");
        }
        else{
            positiveButton.setText(text);
        }
        // The caller's listener is wrapped and runs on click. The dialog does not close by itself
        // here, so the listener has to call closeDialog.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
    public static void setMessage(String text){
        hasMessage = true;
        if("".equals(text)){
            messageView.setText("内容");
        }
        else{
            messageView.setText(text);
        }
    }
    public static void setNegativeButton(String text, final View.OnClickListener listener){
        hasNegative = true;
        if("".equals(text)){
            negativeButton.setText("取消");
        }
        else{
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
