/*
 * Walks a doctor account through the real screens against the server. It covers registration over
 * two screens with an SMS code, login that ends on the main tab screen, and a password reset
 * followed by login with the new password. requestCode clicks a screen's code button and polls the
 * server for the code it recorded for that phone. register and assertLogsIn are shared, so the
 * reset test starts from a freshly registered account. setUp sets the userAgreementPrivacyPpolicy
 * preference to true before any screen is built.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitDialog;
import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("userAgreementPrivacyPpolicy", true);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for the SMS code on a screen and returns the code the stand-in "sent". */
    private String requestCode(Activity activity, int button, String phone) throws Exception {
        activity.findViewById(button).performClick();
        // Polls up to 100 rounds of idle(50), about 5 s, until the server holds a code for this
        // phone; the assert then fails if none arrived.
        for (int i = 0; i < 100 && server.codeFor(phone) == null; i++) {
            idle(50);
        }
        assertNotNull(server.codeFor(phone));
        return server.codeFor(phone);
    }

    /** Registers a doctor through the two register screens. */
    private void register(String phone, String password) throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.activity_register_org_et, "眼科诊所");
        type(register, R.id.activity_register_phoneNumber_et, phone);
        String code = requestCode(register, R.id.activity_register_getVerification_tv, phone);
        // the 60 s countdown runs on the button
        TextView countdown = register.findViewById(R.id.activity_register_getVerification_tv);
        // Waits up to 40 rounds of idle(50) for the button text to contain a digit, which is how
        // the running countdown shows.
        for (int i = 0; i < 40 && !countdown.getText().toString().matches(".*\\d+.*"); i++) {
            idle(50);
        }
        assertTrue(countdown.getText().toString().matches(".*\\d+.*"));
        type(register, R.id.activity_register_verification_et, code);
        type(register, R.id.activity_register_password_et, password);
        Thread.sleep(1100); // clicks within a second of the last are dropped
        register.findViewById(R.id.activity_register_confirm_bt).performClick();

        Intent next = awaitStarted();
        RegisterDetailsActivity details = open(RegisterDetailsActivity.class, next);
        // The field with this id takes the doctor's name, which assertLogsIn later expects from
        // the stored doctor.
        type(details, R.id.activity_register_details_info_phoneNumber_et, "李医生");
        details.findViewById(R.id.activity_register_details_info_sex_woman_rb).performClick();
        // The same one-second gap before the next click, as on the register screen.
        Thread.sleep(1100);
        details.findViewById(R.id.activity_register_details_info_birthday_et).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(1985, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals("1985-06-01", ((TextView) details.findViewById(R.id.activity_register_details_info_birthday_et)).getText().toString());
        Thread.sleep(1100);
        details.findViewById(R.id.activity_register_details_info_confirm_bt).performClick();

        Dialog done = awaitDialog();
        // The success dialog's text is matched verbatim, and its positive button must end the
        // screen with result code 1000.
        assertEquals("注册成功", text(done, R.id.txt_msg));
        done.findViewById(R.id.btn_pos).performClick();
        assertEquals(1000, shadowOf(details).getResultCode());
    }

    /** Logs in on the login screen and tells whether the main screen opened. */
    private void assertLogsIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_username_et, phone);
        type(login, R.id.activity_login_password_et, password);
        login.findViewById(R.id.activity_login_bt).performClick();
        // The next started activity must be the main tab screen, and the doctor stored in
        // preferences must carry the name typed at registration.
        assertEquals(MainTabbarActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("李医生", PrefsManager.getInstance(login).getDoctor().getName());
    }

    @Test
    public void registerNewDoctorThenLogIn() throws Exception {
        register("13900000001", "abc123");
        assertLogsIn("13900000001", "abc123");
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        register("13900000002", "abc123");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.activity_forget_password_phoneNumber_et, "13900000002");
        // The reset screen has its own code button, and the code is again read from the server for
        // this phone.
        String code = requestCode(forget, R.id.activity_forget_password_getVerification_et, "13900000002");
        type(forget, R.id.activity_forget_password_verification_et, code);
        type(forget, R.id.activity_forget_password_password_et, "new456");
        forget.findViewById(R.id.activity_forget_password_confirm_bt).performClick();
        Dialog done = awaitDialog();
        assertEquals("重置密码成功", text(done, R.id.txt_msg));
        done.findViewById(R.id.btn_pos).performClick();
        assertTrue(forget.isFinishing());

        // Logging in with the new password shows that the reset changed it on the server.
        assertLogsIn("13900000002", "new456");
    }

    @Test
    public void userAgreementPageShowsTheBundledText() {
        RegisterUserAgreementActivity page = Robolectric.buildActivity(RegisterUserAgreementActivity.class).setup().get();
        // The page loads the bundled asset HTML; Robolectric's WebView shadow records the last URL
        // instead of rendering it.
        assertEquals("file:///android_asset/user.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.activity_register_user_agreement_webview)).getLastLoadedUrl());
    }
}
