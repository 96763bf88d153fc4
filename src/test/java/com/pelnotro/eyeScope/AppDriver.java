package com.pelnotro.eyeScope;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotro.eyeScope.controller.activity.EncountersDetailActivity;
import com.pelnotro.eyeScope.controller.activity.MainTabbarActivity;
import com.pelnotro.eyeScope.controller.activity.PatientChooseListActivity;
import com.pelnotro.eyeScope.controller.activity.PatientTest;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ScreeningConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Drives the app as a user does: the stand-in server on loopback, the main looper, the next screen. */
public final class AppDriver {
    private static StandInServer server;
    private static Object serverApp;

    private AppDriver() {
    }

    /**
     * The stand-in server of this test, fresh for each test (each has a fresh application), with
     * the app pointed at it. The app's preferences holder is dropped too, since it outlives
     * Robolectric's fresh application of each test.
     */
    public static StandInServer server() throws Exception {
        // The preferences singleton is cleared through reflection on every call, so it never holds
        // an earlier test's application.
        Field prefs = PrefsManager.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // The server is restarted only when the application has changed, so calls within one test
        // share one server.
        if (server == null || serverApp != RuntimeEnvironment.getApplication()) {
            if (server != null) {
                server.stop();
            }
            server = StandInServer.start("4.0.0");
            serverApp = RuntimeEnvironment.getApplication();
        }
        // The app reads its server address from this property. It is set on every call, even when
        // the server is reused.
        System.setProperty("eyeScope.server", server.url());
        return server;
    }

    /** Logs in with the demo button of the login screen, as a user does; returns the main screen's intent. */
    public static Intent logIn() throws Exception {
        // Set before the login screen is built, so the screen reads the flag as already true.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("userAgreementPrivacyPpolicy", true);
        Activity login = Robolectric.buildActivity(com.pelnotro.eyeScope.controller.activity.LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_demo_bt).performClick();
        return awaitStarted();
    }

    /**
     * Logs in, taps the main screen's 开始检查 and the examination type (1–6) by its name in the
     * sheet; returns the patient choose list it opens.
     */
    public static PatientChooseListActivity chooseExam(int examineType) throws Exception {
        MainTabbarActivity main = open(MainTabbarActivity.class, logIn());
        main.findViewById(R.id.main_tabbar_exam_btn).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        // examineType is 1-based and examItemTypes 0-based, so type 6 reads index 5. A type
        // outside the list throws.
        String name = ScreeningConstants.examItemTypes.get(examineType - 1);
        // Clicks every child whose text equals the name. With no match nothing is clicked, and
        // awaitStarted fails after its wait.
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && name.contentEquals(((TextView) item).getText())) {
                item.performClick();
            }
        }
        PatientChooseListActivity choose = open(PatientChooseListActivity.class, awaitStarted());
        // Gives the list's reply time to arrive before the caller reads the rows.
        idle(600);
        return choose;
    }

    /** Opens the main screen and, from the home list's recent visits, the first visit of the patient. */
    public static EncountersDetailActivity openVisitFromHome(Intent main, String patient) throws Exception {
        MainTabbarActivity home = open(MainTabbarActivity.class, main);
        idle(500);
        PatientTest.tapRow((RecyclerView) home.findViewById(R.id.home_encounters_rvw), patient);
        EncountersDetailActivity visit = open(EncountersDetailActivity.class, awaitStarted());
        idle(600);
        return visit;
    }

    public static BaseQuickAdapter<?, ?> adapter(Activity screen, int listId) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(listId)).getAdapter();
    }

    /** Runs the main looper for a while, letting replies from OkHttp's threads arrive. */
    public static void idle(long millis) throws InterruptedException {
        // This is a wall-clock wait. Because the loop is do-while, at least one 50 ms looper step
        // runs even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The sleep gives OkHttp's threads real time to post their replies to the main looper.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until a new dialog shows. */
    public static Dialog awaitDialog() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200; i++) {
            idle(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog other than the one showing at the start counts. The same instance
            // shown again is not detected.
            if (dialog != null && dialog != before && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog showed");
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits until the app starts another screen, and returns its intent. */
    public static Intent awaitStarted() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(50);
            // getNextStartedActivity consumes the intent, so each started screen is returned once
            // only.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("no screen started");
    }

    /** Opens the screen an intent names, as the system does. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull(intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
