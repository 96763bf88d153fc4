/*
 * Drives the file upload that examination screens start through their BaseActivity handler, and
 * checks both of its outcomes. The file's bytes must land in the server's object store under a key
 * inside the given folder. The screen must also receive a bundle that ties the record id to that
 * key. ExamScreen posts the upload message and keeps what its string and restore callbacks
 * receive, and uploadAndWait polls until that bundle arrives. Each test starts with a new server,
 * the static store client cleared and a user logged in.
 */
package com.pelnotro.eyeScope;

import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.pelnotro.eyeScope.util.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private StandInServer server;
    private Application app;

    /** A screen that uploads as the examination screens do, keeping what its handler hears. */
    public static class ExamScreen extends BaseActivity {
        /**
         * Set by onStringMessage; the tests read it as the object key the file was stored under.
         */
        String uploadedKey;
        /**
         * Set by onRestoreData. A non-null value is what uploadAndWait waits for, so it must be
         * reset to null before a second upload on the same screen.
         */
        Bundle savedPath;

        @Override protected int getLayoutId() { return R.layout.activity_main_tabbar; }
        @Override protected void initListeners() { }
        @Override protected void initViews() { }
        @Override protected void initData() { }
        @Override protected void setupViews() { }
        @Override public void widgetClick(View v) { }
        @Override protected void onStringMessage(String msg) { uploadedKey = msg; }
        @Override protected void onRestoreData(Bundle data) { savedPath = data; }

        void upload(String folder, String path, String id) {
            // Message what 1 carries the request as a bundle: target folder, local path, file type
            // "4", and the record id that the tests later find again in the restored bundle.
            Message message = handler.obtainMessage(1);
            Bundle bundle = new Bundle();
            bundle.putString("updloadFolder", folder);
            bundle.putString("filePath", path);
            bundle.putString("fileType", "4");
            bundle.putString("id", id);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = server();
        app = RuntimeEnvironment.getApplication();
        // Clears the static client so that no client built against an earlier test's server is
        // carried into this test.
        EyeApplication.obsClient = null;
        logIn();
    }

    private File picture(String name, String content) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private ExamScreen uploadAndWait(ExamScreen screen, File file, String id) throws Exception {
        // Cleared so that the key read after the wait comes from this upload alone.
        screen.uploadedKey = null;
        screen.upload("exam/general", file.getPath(), id);
        // Waits at most 200 rounds of idle(50), about 10 s, and stops as soon as onRestoreData has
        // delivered a bundle.
        for (int i = 0; i < 200 && screen.savedPath == null; i++) {
            idle(50);
        }
        assertNotNull("no MSG_SAVE_PATH", screen.savedPath);
        return screen;
    }

    @Test
    public void pictureGoesToTheStoreAndIsRegistered() throws Exception {
        File file = picture("eye.jpg", "left eye picture");
        ExamScreen screen = uploadAndWait(Robolectric.buildActivity(ExamScreen.class).setup().get(), file, "7");

        // The key must begin with the folder passed by uploadAndWait plus a slash and keep the
        // file's extension, as in exam/general/<name>.jpg; the key itself is the failure message.
        assertTrue(screen.uploadedKey, screen.uploadedKey.startsWith("exam/general/") && screen.uploadedKey.endsWith(".jpg"));
        assertArrayEquals("left eye picture".getBytes(StandardCharsets.UTF_8), server.object(screen.uploadedKey));
        assertEquals("7", screen.savedPath.getString("id"));
        assertEquals(screen.uploadedKey, screen.savedPath.getString("medicalUploadFilePath"));
    }

    @Test
    public void refusedKeysAreFetchedAgainOnce() throws Exception {
        ExamScreen screen = uploadAndWait(Robolectric.buildActivity(ExamScreen.class).setup().get(), picture("a.jpg", "a"), "1");
        // The access key kept in preferences after the first upload; the second upload must
        // replace it.
        String oldKey = PrefsManager.getInstance(app).getStringByKey("accessKeyID");
        // Makes the server refuse the keys the app now holds, so the next upload can only store
        // its file after fetching new ones.
        server.expireStoreKeys();
        // Reset so that uploadAndWait waits for the second upload's bundle instead of returning at
        // once on the first one.
        screen.savedPath = null;
        uploadAndWait(screen, picture("b.jpg", "b"), "2");

        assertNotEquals(oldKey, PrefsManager.getInstance(app).getStringByKey("accessKeyID"));
        assertArrayEquals("b".getBytes(StandardCharsets.UTF_8), server.object(screen.uploadedKey));
    }
}
