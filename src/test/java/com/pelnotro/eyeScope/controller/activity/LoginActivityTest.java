/*
 * Drives LoginActivity directly with Robolectric: the privacy agreement prompt and its stored
 * acceptance, demo login, a password the server rejects, and input refused before any request is
 * sent. Acceptance is kept in PrefsManager under userAgreementPrivacyPpolicy, and open() sets it
 * beforehand so the other tests start without the agreement dialog.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitDialog;
import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private PrefsManager prefs;

    @Before
    public void setUp() throws Exception {
        server();
        prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The login screen with the privacy agreement already accepted. */
    private LoginActivity open() {
        prefs.putBoolean("userAgreementPrivacyPpolicy", true);
        // setup() takes the activity through create, start and resume, so any dialog it shows on
        // startup is already open.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.activity_login_username_et)).setText(phone);
        ((EditText) activity.findViewById(R.id.activity_login_password_et)).setText(password);
    }

    @Test
    public void privacyAgreementIsAskedOnceAndDeclineQuits() {
        // No flag is set here, so the agreement dialog appears; declining finishes the screen and
        // leaves the flag false.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(text(agreement, R.id.txt_msg).contains("《用户协议与隐私政策》"));
        agreement.findViewById(R.id.btn_neg).performClick();
        assertTrue(first.isFinishing());
        assertFalse(prefs.getBooleanWithDefault("userAgreementPrivacyPpolicy", false));

        // A second screen asks again because the flag is still false, and accepting stores true.
        Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(prefs.getBooleanWithDefault("userAgreementPrivacyPpolicy", false));
    }

    @Test
    public void demoButtonLogsInAndOpensMainScreen() throws Exception {
        LoginActivity activity = open();
        activity.findViewById(R.id.activity_login_demo_bt).performClick();
        assertEquals(MainTabbarActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Demo login stores the session: the login flag, the demo doctor's phone and a non-empty
        // token.
        assertTrue(prefs.isLoginSuccess());
        assertEquals("13800000000", prefs.getDoctor().getTeleno());
        assertFalse(prefs.getToken().isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity activity = open();
        type(activity, "13800000000", "111111");
        activity.findViewById(R.id.activity_login_bt).performClick();
        // awaitDialog waits for the dialog because the server's reply comes after the click; the
        // message is the server's own text and the login flag stays false.
        assertEquals("密码错误", text(awaitDialog(), R.id.txt_msg));
        assertFalse(prefs.isLoginSuccess());
    }

    @Test
    public void badPhoneOrPasswordIsRefusedBeforeSending() throws Exception {
        LoginActivity activity = open();
        type(activity, "", "000000");
        activity.findViewById(R.id.activity_login_bt).performClick();
        // An empty phone is refused on the device with a dialog, before the password is looked at.
        assertEquals("手机号格式不对", text(ShadowDialog.getLatestDialog(), R.id.txt_msg));

        // A two-character password breaks the 6 to 16 character rule named in the expected
        // message.
        type(activity, "13800000000", "12");
        Thread.sleep(1100); // clicks within a second of the last are dropped
        activity.findViewById(R.id.activity_login_bt).performClick();
        assertEquals("请输入正确的密码(6至16位字母或数字)", text(ShadowDialog.getLatestDialog(), R.id.txt_msg));
    }
}
