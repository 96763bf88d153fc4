/*
 * Checks the patient QR scanner by reaching it through the real screens and feeding its camera a
 * generated code. setUp stores one customer under a fixed 32-hex key that also becomes its
 * encryptId. It also adds a screening job and registers a back camera and the scan-complete sound
 * with Robolectric. openScanner opens the scanner, picks the job and hands the result back by
 * hand, then fires the preview surface callbacks. showCode draws a QR image into one preview
 * frame. One test expects a matching code to open that patient's examination; the other expects a
 * URL to be refused with a toast.
 */
package com.pelnotro.eyeScope.controller.activity.mw;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.chooseExam;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.CaptureActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.controller.activity.ComputerOptometryActivity;
import com.pelnotro.eyeScope.controller.activity.PatientChooseListActivity;
import com.pelnotro.eyeScope.controller.activity.ScreenJobListViewActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MwScanTest {
    /**
     * Exactly 32 lowercase hex digits, the form the scanner accepts as a patient id.
     */
    private static final String CODE = "0f3a9c2e7b4d4e1f8a6b5c3d2e1f0a9b";
    private StandInServer server;
    private String jobId;

    @Before
    public void setUp() throws Exception {
        server = server();
        // the patient's QR code holds the patient's 32-hex id
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "赵磊");
        fields.put("sex", "0");
        fields.put("isStudent", "1");
        String id = server.add("Customers", StandInServer.DEMO_PHONE, fields);
        Map<String, Object> job = new HashMap<>();
        job.put("name", "春季视力筛查");
        jobId = server.add("ScreenJobs", StandInServer.DEMO_PHONE, job);
        // The customer is moved from the id that add returned to CODE, and encryptId is set to
        // CODE, so the scanned text finds this record.
        Map<String, Object> customer = server.store("Customers").remove(id);
        customer.put("encryptId", CODE);
        server.store("Customers").put(CODE, customer);
        // Registers a back-facing camera at index 0 so the capture code has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Registers the scan-complete sound with a 300 ms duration and no preparation delay, so
        // playing it after a scan does not fail under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app + "/" + R.raw.qrcode_completed),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** From the main screen: the optometry choose list's scan button, then the day's screening job picked. */
    private MwScanActivity openScanner() throws Exception {
        PatientChooseListActivity choose = chooseExam(3);
        // Camera permission is granted before the scan button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose.findViewById(R.id.patient_list_scan_ivw).performClick();
        MwScanActivity scan = open(MwScanActivity.class, awaitStarted());
        // The scanner starts the job list as its next activity; that intent is kept so the job
        // list's result can be returned against it.
        Intent toJobs = awaitStarted();
        ScreenJobListViewActivity jobs = open(ScreenJobListViewActivity.class, toJobs);
        idle(500);
        tapRow((RecyclerView) jobs.findViewById(R.id.org_list_rvw), "春季视力筛查");
        // Robolectric does not pass results between separately built activities, so the job list's
        // result is delivered to the scanner by hand.
        shadowOf(scan).receiveResult(toJobs, shadowOf(jobs).getResultCode(), shadowOf(jobs).getResultIntent());
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.surfaceView);
        // Robolectric's fake holder creates no surface, so each registered callback is told the
        // surface exists, as a real preview would do.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return scan;
    }

    /** The camera shows a QR code holding text: one preview frame (NV21) of it. */
    private static void showCode(MwScanActivity scan, String text) throws Exception {
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is the shorter frame side minus 20, leaving a 10 px margin; a 640 by 480
        // preview gives a 460 px code at x and y from 10 to 469.
        int side = Math.min(size.width, size.height) - 20;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luminance plane followed by interleaved chroma at half size, so
        // 640 by 480 needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the loop below overwrites only the luminance plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= 10 && y >= 10 && x < 10 + side && y < 10 + side && code.get(x - 10, y - 10);
                // Luminance 0 for a dark module and 255 for everything else, margin included.
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Gives the decode and the code that handles its result time to run before the test
        // checks.
        idle(300);
    }

    @Test
    public void scannedPatientCodeOpensThatPatientsExamination() throws Exception {
        MwScanActivity scan = openScanner();
        showCode(scan, CODE);
        Intent next = awaitStarted();
        assertEquals(ComputerOptometryActivity.class.getName(), next.getComponent().getClassName());
        Customer customer = next.getParcelableExtra("customer");
        assertEquals(CODE, customer.getEncryptId());
        assertEquals("赵磊", customer.getName());
        // The screening job picked in openScanner travels on to the examination screen.
        assertEquals(jobId, next.getStringExtra("screenJobId"));
    }

    @Test
    public void aCodeThatIsNot32HexIsRefused() throws Exception {
        MwScanActivity scan = openScanner();
        showCode(scan, "https://example.org/patient/42");
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
        // The intents started while opening the scanner were consumed by awaitStarted, so nothing
        // is left only when the refusal started no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
