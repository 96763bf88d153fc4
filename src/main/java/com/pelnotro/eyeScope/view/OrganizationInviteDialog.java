/*
 * Asks the user to accept or decline an organization invitation, showing a user name and an
 * organization name along with a checkbox that starts checked. build() inflates the layout, wires
 * the two buttons and creates the Dialog, so it must run before setTitle, setNames, the cancel
 * setters, show and dismiss. Each button calls its listener, if one is set, and then dismisses the
 * dialog, and the dismiss listener hides the soft keyboard. The checkbox is public, so its state
 * can be read from outside, for example inside a yes listener.
 */
package com.pelnotro.eyeScope.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;

public class OrganizationInviteDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private Display display;

    private TextView titleView;
    private TextView nameView;
    private TextView orgView;
    private Button noButton;
    private Button yesButton;

    private OnYesClickListener yesListener;
    private OnNoClickListener noListener;

    /**
     * Applied in updateVisibility on show and dismiss, and it only ever turns the title on.
     */
    private boolean titleVisible = false;
    /**
     * Reset to checked by every call to build().
     */
    public CheckBox switchOrgCheckBox;

    public OrganizationInviteDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    private void updateVisibility() {
        if (titleVisible) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Width is 80% of the display, for example 864 px on a 1080 px screen, and the height wraps
     * the content. A second call replaces the views and the Dialog, dropping earlier settings.
     */
    public OrganizationInviteDialog build() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_organization_invite, null);

        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_organization_invite_llt);

        // 获取自定义Dialog布局中的控件
        titleView = (TextView) view.findViewById(R.id.dialog_organization_invite_title);
        nameView = (TextView) view.findViewById(R.id.dialog_organization_invite_name_tvw);
        orgView = (TextView) view.findViewById(R.id.dialog_organization_invite_org_tvw);
        switchOrgCheckBox = (CheckBox) view.findViewById(R.id.switch_org_cbx);
        switchOrgCheckBox.setChecked(true);
        noButton = (Button) view.findViewById(R.id.dialog_organization_invite_no_btn);
        yesButton = (Button) view.findViewById(R.id.dialog_organization_invite_yes_btn);

        noButton.setOnClickListener(v -> {
            if (null != noListener) {
                noListener.onClick();
            }
            // Runs after the listener, so a listener can still read switchOrgCheckBox before the
            // dialog closes, and the dialog closes whether or not a listener is set.
            dialog.dismiss();
        });

        yesButton.setOnClickListener(v -> {
            if (null != yesListener) {
                yesListener.onClick();
            }
            dialog.dismiss();
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);

        dialog.setContentView(view);

        // hideKeyboard casts the constructor's context to Activity, so that context must be an
        // Activity.
        dialog.setOnDismissListener(dialogInterface -> hideKeyboard());

        // 调整dialog背景大小
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8),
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

    public OrganizationInviteDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * peekDecorView returns null when the window has no decor view yet, and in that case nothing
     * is done.
     */
    protected void hideKeyboard() {
        View v = ((Activity) context).getWindow().peekDecorView();
        if (null != v ) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public OrganizationInviteDialog setTitle(String title) {
        titleVisible = true;
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * Each name is written only when it is non-empty, so null or "" leaves that view's existing
     * text in place.
     */
    public OrganizationInviteDialog setNames(String userName, String orgName) {
        if (!TextUtils.isEmpty(userName)) {
            nameView.setText(userName);
        }
        if (!TextUtils.isEmpty(orgName)) {
            orgView.setText(orgName);
        }
        return this;
    }

    public OrganizationInviteDialog setCancelable(boolean cancelable) {

        dialog.setCancelable(cancelable);

        return this;

    }
    /**
     * Can be set before or after build(), because the button handlers read the field at click
     * time.
     */
    public void setOnYesClickListener(OnYesClickListener listener) {
        this.yesListener = listener;
    }

    public void setOnNoClickListener(OnNoClickListener listener) {
        this.noListener = listener;
    }

    public interface OnYesClickListener {

        public void onClick();

    }

    public interface OnNoClickListener {

        public void onClick();

    }

}
