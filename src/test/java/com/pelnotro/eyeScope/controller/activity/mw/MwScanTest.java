package com.pelnotro.eyeScope.controller.activity.mw;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.CaptureActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.controller.activity.ComputerOptometryActivity;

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
    private static final String CODE = "0f3a9c2e7b4d4e1f8a6b5c3d2e1f0a9b";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        logIn();
        // the patient's QR code holds the patient's 32-hex id
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "赵磊");
        fields.put("sex", "0");
        fields.put("isStudent", "1");
        String id = server.add("Customers", StandInServer.DEMO_PHONE, fields);
        Map<String, Object> customer = server.store("Customers").remove(id);
        customer.put("encryptId", CODE);
        server.store("Customers").put(CODE, customer);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        String app = RuntimeEnvironment.getApplication().getPackageName();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app + "/" + R.raw.qrcode_completed),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private MwScanActivity openScanner() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MwScanActivity.class);
        intent.putExtra("examineType", 3);
        intent.putExtra("screenJobId", "J1");
        intent.putExtra("screenJobValue", "春季视力筛查");
        MwScanActivity scan = open(MwScanActivity.class, intent);
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.surfaceView);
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
        int side = Math.min(size.width, size.height) - 20;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= 10 && y >= 10 && x < 10 + side && y < 10 + side && code.get(x - 10, y - 10);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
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
        assertEquals("J1", next.getStringExtra("screenJobId"));
    }

    @Test
    public void aCodeThatIsNot32HexIsRefused() throws Exception {
        MwScanActivity scan = openScanner();
        showCode(scan, "https://example.org/patient/42");
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
