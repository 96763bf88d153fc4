/*
 * Drives the device-linked eye test screens end to end under Robolectric, against the server that
 * server() returns. setUp points the app at that server's port, logs the app in and seeds one
 * device account. Each test then types into or taps real views, and waits for dialogs and started
 * intents with the AppDriver helpers. The first two tests cover the device login screen and its
 * input checks. The third walks the validation, validating and validated screens, then reads the
 * server's stores to check what each step wrote.
 */
package com.pelnotro.eyeScope.controller.activity.mw;

import static com.pelnotro.eyeScope.AppDriver.awaitDialog;
import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotro.eyeScope.bean.Customer;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.PrefsManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MwEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MwDeviceTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        // the device answers on the stand-in server's port; the user types the loopback address
        System.setProperty("eyeScope.mwServerPort", server.url().substring(server.url().lastIndexOf(':')));
        logIn();
        // One device account keyed by user name: the tests treat "admin" with "mw-secret" as the
        // accepted login and "wrong" as a refused one.
        Map<String, Object> account = new HashMap<>();
        account.put("password", "mw-secret");
        account.put("_id", "u1");
        server.store("MwUsers").put("admin", account);
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Opens the login screen and fills its three fields but does not press login, so a test can
     * still change one field before clicking.
     */
    private MwIpActivity fillIpScreen(String ip, String user, String password) {
        MwIpActivity screen = open(MwIpActivity.class, new Intent(RuntimeEnvironment.getApplication(), MwIpActivity.class));
        type(screen, R.id.mw_ip_value_ett, ip);
        type(screen, R.id.mw_user_name_value_ett, user);
        type(screen, R.id.mw_password_value_ett, password);
        return screen;
    }

    @Test
    public void connectIsRefusedWithAWrongPasswordThenKeepsTheToken() throws Exception {
        MwIpActivity screen = fillIpScreen("127.0.0.1", "admin", "wrong");
        screen.findViewById(R.id.mw_login_btn).performClick();
        // The refused login shows a message dialog; its positive button closes it before the token
        // is checked.
        Dialog refusal = awaitDialog();
        assertEquals("用户名或密码错误", text(refusal, R.id.txt_msg));
        refusal.findViewById(R.id.btn_pos).performClick();
        // A refused login must leave no token stored.
        assertTrue(TextUtils.isEmpty(PrefsManager.getInstance(screen).getStringByKey("mw_token")));

        // Only the password is retyped; the address and user name typed by fillIpScreen stay, so
        // the second attempt differs from the first only in the password.
        type(screen, R.id.mw_password_value_ett, "mw-secret");
        screen.findViewById(R.id.mw_login_btn).performClick();
        Intent next = awaitStarted();
        assertEquals(MwIpSucceedActivity.class.getName(), next.getComponent().getClassName());
        PrefsManager prefs = PrefsManager.getInstance(screen);
        assertFalse(TextUtils.isEmpty(prefs.getStringByKey("mw_token")));
        assertEquals("127.0.0.1", prefs.getStringByKey("mw_ip"));
        assertEquals("admin", prefs.getStringByKey("mw_user_name"));
    }

    @Test
    public void ipAndUserNameAreChecked() throws Exception {
        // 256 is above 255, the largest value an address part can hold, so the address check
        // fails; the dialog is read at once from ShadowDialog instead of being awaited.
        MwIpActivity screen = fillIpScreen("256.1.1.1", "admin", "mw-secret");
        screen.findViewById(R.id.mw_login_btn).performClick();
        assertEquals("请输入正确的IP地址", text(ShadowDialog.getLatestDialog(), R.id.txt_msg));
        type(screen, R.id.mw_ip_value_ett, "127.0.0.1");
        // With a valid address typed back in, the empty user name is now the check that fails.
        type(screen, R.id.mw_user_name_value_ett, "");
        screen.findViewById(R.id.mw_login_btn).performClick();
        assertEquals("请输入账号", text(ShadowDialog.getLatestDialog(), R.id.txt_msg));
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the given text exactly; a
     * TextView is not a ViewGroup, so it returns at the first check, and any other kind of view
     * yields false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Picks a row of the dictionary dialog on screen, as the user taps it. */
    private static void pick(String value) {
        // The dialog list is measured and laid out at a fixed 480 by 800 so that RecyclerView
        // creates its row views; only rows laid out inside that area are searched, and a missing
        // row fails the test.
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_rvw);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), value)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail("no row " + value);
    }

    @Test
    public void chartTestEndsWithTheDeviceReadingInTheAppServersRecord() throws Exception {
        // The stored device address and account let the validation screen log in to the device on
        // its own.
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("mw_ip", "127.0.0.1");
        prefs.putString("mw_user_name", "admin");
        prefs.putString("mw_password", "mw-secret");
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "王芳");
        fields.put("sex", "1");
        // server.add returns the new customer's id, which is used as both the id and the encryptId
        // of the Customer sent in the intent.
        String customerId = server.add("Customers", StandInServer.DEMO_PHONE, fields);
        Customer customer = new Customer();
        customer.setId(customerId);
        customer.setEncryptId(customerId);
        customer.setName("王芳");
        customer.setSex("1");
        customer.setBirthday("2012-05-01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MwValidationActivity.class);
        intent.putExtra("customer", customer);
        // setup() runs the screen through create, start and resume, so it starts its own work at
        // once.
        ActivityController<MwValidationActivity> validationScreen = Robolectric.buildActivity(MwValidationActivity.class, intent).setup();
        MwValidationActivity validation = validationScreen.get();

        // Waits at most 60 rounds of 100 ms, about 6 s, for the start button to be enabled; the
        // loop itself asserts nothing.
        for (int i = 0; i < 60 && !validation.findViewById(R.id.mw_validaion_btn).isEnabled(); i++) {
            idle(100); // the screen logs in to the device by itself
        }
        // Right eye first, then left, each tap opening the option dialog that pick reads.
        validation.findViewById(R.id.mw_validaion_right_value_tvw).performClick();
        pick("框架眼镜");
        validation.findViewById(R.id.mw_validaion_left_value_tvw).performClick();
        pick("框架眼镜");
        validation.findViewById(R.id.mw_validaion_btn).performClick();
        Intent validatingIntent = awaitStarted();
        assertEquals(MwValidatingActivity.class.getName(), validatingIntent.getComponent().getClassName());

        // Takes the first stored device patient, so the check presumes this test created the only
        // one.
        Map<String, Object> patient = server.store("MwPatients").values().iterator().next();
        assertEquals(customerId, patient.get("pid"));
        // The customer's sex "1" is expected on the device as "Female".
        assertEquals("Female", patient.get("sex"));
        // Keeps the last record whose patientid matches; if none matches, record stays null and
        // the next assertion throws.
        Map<String, Object> record = null;
        for (Map<String, Object> r : server.store("MwRecords").values()) {
            if (patient.get("_id").equals(r.get("patientid"))) {
                record = r;
            }
        }
        assertEquals("C901", record.get("checktype"));
        // The chart is looked up by the encryptId extra of the intent that started the validating
        // screen.
        Map<String, Object> chart = server.store("VisualCharts").get(validatingIntent.getStringExtra("encryptId"));
        assertEquals(record.get("_id"), chart.get("mediworksExamineId"));
        assertEquals("2", chart.get("rIsGlasses")); // 框架眼镜 in the shipped dictionary

        ActivityController<MwValidatingActivity> validatingScreen = Robolectric.buildActivity(MwValidatingActivity.class, validatingIntent).setup();
        // The reading for that record id is set to 4.8 and 5.0, which the later asserts expect as
        // the right and left glasses vision.
        MwEndpoints.setReading(server, String.valueOf(record.get("_id")), "4.8", "5.0"); // the device measures
        Dialog more = null;
        // Polls up to 150 rounds of 100 ms, about 15 s, for a showing dialog that has the option
        // no button; if none appears, more stays null and the title check throws.
        for (int i = 0; i < 150 && more == null; i++) {
            idle(100);
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(R.id.dialog_option_no_btn) != null) {
                more = latest;
            }
        }
        assertEquals("是否继续测试", text(more, R.id.dialog_option_title));
        more.findViewById(R.id.dialog_option_no_btn).performClick(); // only the glasses vision
        Intent validated = awaitStarted();
        assertEquals(MwValidatedActivity.class.getName(), validated.getComponent().getClassName());
        // chart is the map fetched before the validating screen ran, so these checks pass only
        // when the server writes the readings into that same map.
        assertEquals("4.8", chart.get("rGlassesVision"));
        assertEquals("5.0", chart.get("lGlassesVision"));
        open(MwValidatedActivity.class, validated);
        // leaving the screens stops their polling of the device
        validatingScreen.pause().stop().destroy();
        validationScreen.pause().stop().destroy();
    }
}
