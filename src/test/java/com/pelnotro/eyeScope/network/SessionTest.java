/*
 * Checks how NovateHelper handles an expired session, a login from another device and a logout,
 * under Robolectric against the server from server(). The @Before method logs in through the demo
 * button and keeps the login screen and its preferences for the tests. getUser sends the same
 * request the screens send and appends each callback to a shared event list. On onEmpty it also
 * repeats the request. Each test changes the server's session state, calls getUser, then checks
 * the event order, the dialog or the stored token.
 */
package com.pelnotro.eyeScope.network;

import static com.pelnotro.eyeScope.AppDriver.awaitDialog;
import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.controller.activity.LoginActivity;
import com.pelnotro.eyeScope.controller.activity.MainTabbarActivity;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.PrefsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private StandInServer server;
    private LoginActivity screen;
    private PrefsManager prefs;
    /**
     * Callback names in arrival order; the tests compare its whole string form, so any extra or
     * reordered event fails them.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        server = server();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        prefs = PrefsManager.getInstance(screen);
        // The agreement flag is set before the demo button is tapped.
        prefs.putBoolean("userAgreementPrivacyPpolicy", true);
        screen.findViewById(R.id.activity_login_demo_bt).performClick();
        assertEquals(MainTabbarActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    /** Asks for the user as the screens do: repeated when the helper re-logged in (onEmpty). */
    private void getUser() {
        // The request uses the login screen as context and an empty parameter map.
        new NovateHelper(screen).request(HttpMethod.GET, AppConfig.getConfigItem("getUser"),
                new HashMap<String, Object>(), null, new NovateHelper.NovateCallback() {
                    @Override
                    public void onSuccess(Map<String, String> body) {
                        events.add("success");
                    }

                    @Override
                    public void onMessage(String message) {
                        events.add("message");
                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        events.add("error");
                    }

                    @Override
                    public void onEmpty() {
                        events.add("relogin");
                        // A repeated onEmpty would call getUser again each time; the tests expect
                        // it only once.
                        getUser();
                    }
                });
    }

    private void awaitEvent(String event) throws Exception {
        // Waits up to 100 rounds of 50 ms, about 5 s; the failure message is the event list seen
        // so far.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            idle(50);
        }
        assertTrue(events.toString(), events.contains(event));
    }

    @Test
    public void staleTokenLogsInAgainSilentlyAndRepeatsTheCall() throws Exception {
        String token = prefs.getToken();
        server.expireSessions();
        getUser();
        awaitEvent("success");
        // The request made with the expired token reports onEmpty once, then the repeated call
        // succeeds, and a new token replaces the old one.
        assertEquals("[relogin, success]", events.toString());
        assertNotEquals(token, prefs.getToken());
    }

    @Test
    public void loginOnAnotherDeviceAsksToLogInAgain() throws Exception {
        server.loginElsewhere(StandInServer.DEMO_PHONE);
        getUser();
        Dialog dialog = awaitDialog();
        assertEquals("您的账号已在其它设备登录，请重新登录", text(dialog, R.id.txt_msg));
        dialog.findViewById(R.id.btn_neg).performClick();
        // The dialog's negative button returns the app to LoginActivity and clears the logged-in
        // flag.
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertFalse(prefs.isLoginSuccess());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        String token = prefs.getToken();
        // A DELETE on deleteSessions ends the session on the server; only onSuccess records
        // anything.
        new NovateHelper(screen).request(HttpMethod.DELETE, AppConfig.getConfigItem("deleteSessions"),
                new HashMap<String, Object>(), null, new NovateHelper.NovateCallback() {
                    public void onSuccess(Map<String, String> body) { events.add("logged out"); }
                    public void onMessage(String message) { }
                    public void onError(com.tamic.novate.Throwable e) { }
                    public void onEmpty() { }
                });
        awaitEvent("logged out");
        getUser();
        awaitEvent("success");
        // After the logout, the next call gets onEmpty, logs in again and then succeeds, as with
        // an expired token.
        assertEquals("[logged out, relogin, success]", events.toString());
        assertNotEquals(token, prefs.getToken());
    }
}
