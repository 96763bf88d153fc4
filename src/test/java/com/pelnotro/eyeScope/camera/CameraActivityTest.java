/*
 * Drives CameraActivity under Robolectric through an examination. openCamera builds the activity
 * with a patient and an exam type, skips the guide video and raises the preview surface by calling
 * the holder callbacks by hand. After that, the shutter view takes photos or starts and stops a
 * video. With type 1 the per-eye photo paths must reach AnteriorSegmentsActivity. With type 2 a
 * fundus video is recorded: it is refused with a toast when there is nothing to decode, and
 * otherwise its frames go to the album and, once one is chosen, on to FundiActivity.
 */
package com.pelnotro.eyeScope.camera;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.pelnotro.eyeScope.AppDriver;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.controller.activity.AnteriorSegmentsActivity;
import com.pelnotro.eyeScope.util.PrefsManager;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The examination camera as a doctor uses it: photos of each eye, the fundus video and its frames. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server and a logged-in user before any screen is built.
        server();
        logIn();
    }

    /** Opens the camera for a patient; the guide video is skipped as a user does, the preview surface comes up. */
    static CameraActivity openCamera(int eyeScopeType) {
        Customer customer = new Customer();
        // The customer travels as a parcelable extra; the anterior test finds this encrypt id
        // again on the intent of the next screen.
        customer.setEncryptId("c-1");
        customer.setName("Wang");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra("eyeScopeType", eyeScopeType);
        intent.putExtra("customer", customer);
        intent.putExtra("screenJobId", "");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        camera.findViewById(R.id.skip_btn).performClick();
        // Robolectric shows no real window, so the surface callbacks are fired here; the anterior
        // test then asserts that a camera is set on the camera view.
        surfaceCreated(camera.cameraContainer.cameraView);
        return camera;
    }

    /** The host brings the preview surface up, as the system does once the window shows. */
    static void surfaceCreated(android.view.SurfaceView view) {
        // Robolectric's fake holder keeps the callbacks the view registered; each one receives
        // surfaceCreated with that same holder, in the order the holder returns them.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static void shoot(CameraActivity camera, int shots) throws InterruptedException {
        View shutter = camera.findViewById(R.id.photos_iv);
        for (int i = 0; i < shots; i++) {
            // A disabled shutter fails the test at once instead of skipping a shot; idle(300)
            // separates consecutive clicks.
            assertTrue(shutter.isEnabled());
            shutter.performClick();
            idle(300);
        }
    }

    @Test
    public void anteriorPhotosOfEachEyeGoOnToTheAnteriorSegmentRecord() throws Exception {
        // Type 1 is the photo mode whose result goes to the anterior segment screen.
        CameraActivity camera = openCamera(1);
        assertTrue(camera.cameraContainer.cameraView.camera != null);

        // the camera starts on the right eye: one photo
        shoot(camera, 1);
        // to the left eye, and a burst there: the long press shoots until the finger lifts
        camera.findViewById(R.id.eyeleft_tv).performClick();
        // Gives the switch to the left eye time to take effect before isLeftEye is checked.
        idle(700);
        assertTrue(camera.isLeftEye);
        View shutter = camera.findViewById(R.id.photos_iv);
        // The long press starts the burst and the ACTION_UP built below ends it; the 400 ms
        // between the two must be long enough for the two or more left photos asserted later.
        shutter.performLongClick();
        idle(400);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at point (1,1) with no meta state, which is
        // enough for the view to see the finger lift.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(400);

        camera.findViewById(R.id.complete_bt).performClick();
        Intent next = awaitStarted();
        assertEquals(AnteriorSegmentsActivity.class.getName(), next.getComponent().getClassName());
        // The right eye got a single click, so exactly one path is expected. Every path must name
        // its eye and point at a file that exists.
        ArrayList<String> right = next.getStringArrayListExtra("selectPathsRight");
        ArrayList<String> left = next.getStringArrayListExtra("selectPathsLeft");
        assertEquals(1, right.size());
        assertTrue(left.size() >= 2);
        for (String path : right) {
            assertTrue(path, path.contains("right") && new File(path).exists());
        }
        for (String path : left) {
            assertTrue(path, path.contains("left") && new File(path).exists());
        }
        // Alongside the paths, the intent must carry the int extra, exam type 1 and the same
        // customer that openCamera put in.
        assertEquals(1001, next.getIntExtra("int", 0));
        assertEquals(1, next.getIntExtra("eyeScopeType", 0));
        assertEquals("c-1", ((Customer) next.getParcelableExtra("customer")).getEncryptId());
    }

    @Test
    public void aFundusVideoThatCannotBeDecodedGivesTheCodesMessage() throws Exception {
        // With type 2 the shutter starts a recording on the first click and stops it on the
        // second.
        CameraActivity camera = openCamera(2);
        View shutter = camera.findViewById(R.id.photos_iv);
        shutter.performClick();
        idle(300);
        // a recording shorter than 2 s is refused; Robolectric's recorder writes no file
        Thread.sleep(2100);
        // Stopping after more than 2 s gets past the length check, so the failure comes from the
        // missing video file.
        shutter.performClick();
        idle(1500);
        // The toast text is matched verbatim, and the shutter must be enabled again so that
        // another recording can start.
        assertEquals("您的手机不支持解码该视频", ShadowToast.getTextOfLatestToast());
        assertTrue(shutter.isEnabled());
    }

    @Test
    public void aFundusVideoEndsInItsFramesShownByTheAlbum() throws Exception {
        CameraActivity camera = openCamera(2);
        View shutter = camera.findViewById(R.id.photos_iv);
        shutter.performClick();
        idle(300);
        // the device records: three frames of a small video where the recorder was pointed
        java.lang.reflect.Field field = CameraActivity.class.getDeclaredField("inputVideoPath");
        field.setAccessible(true);
        String videoPath = (String) field.get(camera);
        // A 16×16 frame at 1.5 bytes per pixel: 16 * 16 * 3 / 2 = 384 bytes, so three frames make
        // 1152 bytes.
        int frameSize = 16 * 16 * 3 / 2;
        byte[] samples = new byte[3 * frameSize];
        for (int i = 0; i < samples.length; i++) {
            // Each frame is filled with its own value, i / 384 + 1, giving 1, 2 and 3, so no two
            // frames have the same content.
            samples[i] = (byte) (i / frameSize + 1);
        }
        new File(videoPath).getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(videoPath)) {
            out.write(samples);
        }
        // For this path the shadow extractor reports a single AVC track of 16×16, 3 s long at 1
        // frame per second, whose samples are the bytes just written.
        android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat("video/avc", 16, 16);
        format.setLong(android.media.MediaFormat.KEY_DURATION, 3_000_000L);
        format.setInteger(android.media.MediaFormat.KEY_FRAME_RATE, 1);
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(
                org.robolectric.shadows.util.DataSource.toDataSource(videoPath), format, samples);
        // The shadow decoder copies each input buffer to its output unchanged, with input and
        // output one frame long, so every extracted frame file should be exactly 384 bytes.
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("video/avc",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));

        // Sleeps past 2 s so that the stop is not refused as too short.
        Thread.sleep(2100);
        shutter.performClick();
        Intent album = awaitStarted();
        assertEquals(AlbumVideoImageAty.class.getName(), album.getComponent().getClassName());
        ArrayList<String> frames = album.getStringArrayListExtra("selectPaths");
        // Three frames in must give three distinct frame paths out, each file holding one whole
        // frame.
        assertEquals(3, frames.size());
        assertEquals(3, new java.util.HashSet<>(frames).size());
        for (String frame : frames) {
            assertTrue(frame, new File(frame).length() == frameSize);
        }

        // in the album: select a frame, confirm, finish
        AlbumVideoImageAty albumScreen = AppDriver.open(AlbumVideoImageAty.class, album);
        idle(300);
        albumScreen.findViewById(R.id.header_bar_photo_commit_bt).performClick();
        idle(300);
        android.support.v4.view.ViewPager pager = albumScreen.findViewById(R.id.es_video_image_vpr);
        android.widget.GridView grid = (android.widget.GridView) pager.getChildAt(0);
        // Robolectric does no layout on its own, so the grid is measured and laid out at 480×800
        // to create its item views; child 1 is then the second frame, the one checked at the end.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(1).findViewById(R.id.es_album_video_image_gridview_item_image_ivw).performClick();
        albumScreen.findViewById(R.id.es_video_image_confirm_btn).performClick();
        // The confirm button opens a dialog, and its positive button sends the choice on to the
        // fundus screen.
        android.app.Dialog next = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        next.findViewById(R.id.btn_pos).performClick();
        Intent fundi = awaitStarted();
        assertEquals(com.pelnotro.eyeScope.controller.activity.FundiActivity.class.getName(), fundi.getComponent().getClassName());
        // The chosen frame is read under the extra for the eye the camera was on.
        ArrayList<String> chosen = fundi.getStringArrayListExtra(camera.isLeftEye ? "selectPathsLeft" : "selectPathsRight");
        assertEquals(1, chosen.size());
        // Only the second frame was picked, so it must be the single path passed on.
        assertEquals(frames.get(1), chosen.get(0));
        assertEquals(1001, fundi.getIntExtra("int", 0));
    }
}
