/*
 * Runs the app from its launcher activity under Robolectric against a local test server and saves
 * an image of the screen it ends on. The test follows each activity the app starts for 20 seconds
 * of real time, keeping only the most recent one. It then draws that activity's window, with any
 * dialog still showing drawn centred on top, into a bitmap and writes it out as PNG. The server is
 * stopped at the end.
 */
package com.pelnotro.eyeScope;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelnotro.eyeScope.util.PrefsManager;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Starts the stand-in server and the app as the launcher does, under Robolectric (the host): grants
 * what a user grants,
 * lets the app run its course on the main looper, then saves a picture of the screen it shows.
 * Run: mvn -q test -Dtest=StartApp (add -DguideSeen=true for a start after the guide was seen)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The same version string is written into the preferences below when the guide is marked
        // as seen.
        StandInServer server = StandInServer.start("4.0.0");
        // Set before any activity is built, so the launcher activity can already see it.
        System.setProperty("eyeScope.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // if it is unset, the app starts as on a first run.
        if (Boolean.getBoolean("guideSeen")) {
            PrefsManager.getInstance(app).setIsFirst(false);
            PrefsManager.getInstance(app).setVersion("4.0.0");
        }
        // The launch intent comes from the manifest's launcher entry, so the test starts wherever
        // the app's own entry point is.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // follow the app: each screen it starts is started in turn, for up to 20 s
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowApp.getNextStartedActivity();
            // Intents without a component, such as implicit ones, are skipped, and the previously
            // built activity stays the one that is pictured.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
            // Real time passes between idles so that work on other threads, such as server
            // replies, can post back to the main looper.
            Thread.sleep(50);
        }
        // One last idle runs whatever was posted after the final loop turn, before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360×640 dp screen at xhdpi, so the decor view is about 720×1280
        // px; the view must already be laid out, since a zero size cannot make a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen: a 600×400 dialog on a 720×1280 root is shifted
            // by (60, 440).
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The path comes from the screenshot system property, with target/screen.png as the
        // default; a relative path resolves against the working directory.
        String out = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream file = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Showing " + activity.getClass().getName() + ", screen saved to " + out);
        server.stop();
    }
}
