/*
 * Contact-us screen whose email and phone buttons use their own visible text as the address and
 * the number. Email opens a chooser for a mailto SENDTO intent. Calling checks CALL_PHONE at
 * runtime and either places the call at once or asks for the permission;
 * onRequestPermissionsResult then places the call or shows a toast on denial. Views are found in
 * initListeners before initViews attaches the click handlers.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;

public class SettingsContactUsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout headerLeft;
    private LinearLayout headerRight;
    private TextView titleTv;
    private RelativeLayout serviceLayout;
    private Button emailButton;
    private Button telephoneButton;

    /**
     * Links the CALL_PHONE prompt to its result; onRequestPermissionsResult passes results with
     * any other code to the superclass.
     */
    private int phoneRequestCode = 100;

    private void goBack() {
        finish();
    }

    private void sendEmail() {
        // The address is whatever the button shows, trimmed. The same address is used both as the
        // mailto recipient and as the CC extra.
        String email = emailButton.getText().toString().trim();
        //收件人
        Uri uri=Uri.parse("mailto:" + email);
        String[] email1={email};
        Intent intent=new Intent(Intent.ACTION_SENDTO,uri);
        intent.putExtra(Intent.EXTRA_CC,email1);//抄送人
        // A chooser wraps the SENDTO intent, so the user picks which mail app handles it.
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    private void callPhone() {
        // ACTION_CALL places the call without a dialer confirmation and needs CALL_PHONE granted.
        // The onClick and onRequestPermissionsResult paths only call this after the permission is
        // confirmed.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + telephoneButton.getText().toString().trim());
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_contact_us;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // These fields are null until initListeners assigns them, so it must run before this
        // method.
        headerLeft.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        telephoneButton.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Registers the header bar with the immersion bar that the base class set up.
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    @Override
    protected void initListeners() {
        titleTv = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        titleTv.setText(getString(R.string.activity_settings_contact_us_tv));

        headerLeft = (LinearLayout) findViewById(R.id.include_settings_header_left);
        headerRight = (LinearLayout) findViewById(R.id.include_settings_header_right);
        // INVISIBLE rather than GONE, so the hidden right slot still takes its space and the title
        // stays where it is.
        headerRight.setVisibility(View.INVISIBLE);

        serviceLayout = (RelativeLayout) findViewById(R.id.activity_settings_contact_us_service_rl);
        emailButton = (Button) findViewById(R.id.activity_settings_contact_us_email_bt);
        telephoneButton = (Button) findViewById(R.id.activity_settings_contact_us_telephone_bt);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.include_settings_header_left:
                goBack();
                break;
            case R.id.activity_settings_contact_us_email_bt:                        // 发邮件
                sendEmail();
                break;
            case R.id.activity_settings_contact_us_telephone_bt:                    // 打电话
                // The permission is checked on every tap. If granted, callPhone runs at once;
                // otherwise the system prompt appears and the call waits for
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(SettingsContactUsActivity.this, Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SettingsContactUsActivity.this, new String[]{Manifest.permission.CALL_PHONE},
                            phoneRequestCode);
                } else {
                    callPhone();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Only the CALL_PHONE request is handled here; a denial shows a toast and no call is made.
        if(requestCode == phoneRequestCode) {
            // 请求被中断时结果为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            } else {
                Toast.makeText(SettingsContactUsActivity.this, "无法获取拨打电话权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
