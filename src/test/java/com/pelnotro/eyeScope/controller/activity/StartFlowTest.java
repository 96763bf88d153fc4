/*
 * Covers the launch path from LoadingActivity: the first-run guide, each outcome of the version
 * check (failed request, skipped or accepted optional update, forced update), automatic login from
 * saved prefs, and leaving the guide with a fling on its last page. A test sets the server's
 * version reply with setVersion(version, flag, message) before launching, and tearDown puts it
 * back to "4.0.0", 0, empty message, the version the saved-login test stores in prefs. Each test
 * then waits through AppDriver for the dialog or the started intent that the launch produces.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitDialog;
import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.PrefsManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void setUp() throws Exception {
        server();
        // Granted for every test, since the forced update writes the APK to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // In these tests flag 1 goes with the forced update and 0 with the optional ones.
        server().setVersion("4.0.0", 0, "");
    }

    private static LoadingActivity launch() {
        // setup() runs the activity through create, start and resume, which starts the launch
        // logic.
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    @Test
    public void firstRunShowsGuide() throws Exception {
        launch();
        // With fresh prefs, the launch leads to the guide.
        assertEquals(GuideActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void failedVersionCheckGoesToLogin() throws Exception {
        // nothing listens on port 1: the version check fails at once
        System.setProperty("eyeScope.server", "http://127.0.0.1:1");
        launch();
        Dialog error = awaitDialog();
        assertEquals("请求失败", text(error, R.id.txt_msg));
        error.findViewById(R.id.btn_pos).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void optionalUpdateCanBeSkipped() throws Exception {
        server().setVersion("4.1.0", 0, "新功能");
        launch();
        Dialog update = awaitDialog();
        // The update dialog shows the server's message as its text.
        assertEquals("新功能", text(update, R.id.txt_msg));
        // Declining the optional update continues the normal flow to the guide.
        update.findViewById(R.id.btn_neg).performClick();
        assertEquals(GuideActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void optionalUpdateStartsTheDownload() throws Exception {
        server().setVersion("4.1.0", 0, "新功能");
        launch();
        awaitDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals(GuideActivity.class.getName(), awaitStarted().getComponent().getClassName());
        android.app.DownloadManager downloads = (android.app.DownloadManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Accepting queues exactly one download and still goes on to the guide.
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        server().setVersion("5.0.0", 1, "必须升级");
        launch();
        awaitDialog().findViewById(R.id.btn_pos).performClick();
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK must have been written with some content at Download/eyeScope.apk, and the
        // started intent must carry the package-archive type.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/eyeScope.apk").length() > 0);
    }

    @Test
    public void savedLoginLogsInAutomatically() throws Exception {
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        // Together these prefs make the launch look like a returning user on the current version
        // with stored credentials.
        prefs.setIsFirst(false);
        prefs.setVersion("4.0.0");
        prefs.setLoginSuccess(true);
        prefs.setPhone("13800000000");
        prefs.setPassword("000000");
        launch();
        assertEquals(MainTabbarActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // A non-empty token shows the automatic login reached the server and succeeded.
        assertFalse(prefs.getToken().isEmpty());
    }

    @Test
    public void flingOnLastGuidePageGoesToLogin() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.activity_guide_view);
        // Index 2 is the page this test treats as the guide's last; the looper idle lets the page
        // change settle.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        // The pointer moves 500 px to the left within 20 ms, a fast swipe beyond the last page.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 500, 0));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Leaving the guide must also mark the first run as done.
        assertFalse(PrefsManager.getInstance(activity).isFirst());
    }
}
