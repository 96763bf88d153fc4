package com.pelnotro.eyeScope.camera;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.controller.activity.StrabismusDetailActivity;
import com.pelnotro.eyeScope.controller.activity.StrabismusWaitActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The strabismus examination: the photo, the wait for the analysis, the result. */
@RunWith(RobolectricTestRunner.class)
public class StrabismusTest {
    private StandInServer server;
    private String customerId;

    @Before
    public void setUp() throws Exception {
        server = server();
        logIn();
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", "Li Lei");
        patient.put("sex", "0");
        patient.put("age", "9");
        patient.put("teleno", "13900000001");
        customerId = server.add("Customers", StandInServer.DEMO_PHONE, patient);
    }

    private Customer customer() {
        Customer customer = new Customer();
        customer.setEncryptId(customerId);
        customer.setName("Li Lei");
        customer.setSex("0");
        customer.setAge("9");
        customer.setTeleno("13900000001");
        return customer;
    }

    private Map<String, Object> onlyRecord() {
        Map<String, Map<String, Object>> store = server.store("Strabismuss");
        assertEquals(1, store.size());
        return store.values().iterator().next();
    }

    @Test
    public void aPhotoBecomesARecordWhoseAnalysisIsShown() throws Exception {
        // the camera as the encounter form opens it (StrabismusActivity.startCameraCapture)
        Intent toCamera = new Intent(RuntimeEnvironment.getApplication(), CameraStrabismusActivity.class);
        toCamera.putExtra("encounter.encryptId", "");
        toCamera.putExtra("encounter.customerEncryptId", customerId);
        toCamera.putExtra("encounter.eyeType", "3");
        toCamera.putExtra("encounter.symptom", "斜视检查");
        toCamera.putExtra("encounter.duration", "3天");
        toCamera.putExtra("encounter.visitDate", "2026-12-14");
        toCamera.putExtra("screenJobId", "");

        // the hint shows once; the photo is taken, uploaded and sent
        CameraStrabismusActivity camera = open(CameraStrabismusActivity.class, toCamera);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.strabismus_hit_llt).getVisibility());
        camera.findViewById(R.id.strabismus_cancel_llt).performClick();
        assertEquals(View.GONE, camera.findViewById(R.id.strabismus_hit_llt).getVisibility());
        CameraActivityTest.surfaceCreated(camera.cameraContainer.cameraView);
        camera.findViewById(R.id.photos_iv).performClick();
        Intent toWait = awaitStarted();
        assertEquals(StrabismusWaitActivity.class.getName(), toWait.getComponent().getClassName());
        Map<String, Object> record = onlyRecord();
        assertEquals(record.get("encryptId"), toWait.getStringExtra("encryptId"));
        assertEquals(customerId, record.get("customerEncryptId"));
        assertEquals("3天", record.get("duration"));
        assertEquals("2026-12-14", record.get("visitDate"));
        assertTrue(String.valueOf(record.get("collectFile")).startsWith("exam/strabismus"));
        assertEquals("1", record.get("status"));

        // the waiting screen moves on when the analysis is done
        open(StrabismusWaitActivity.class, toWait);
        Intent toDetail = awaitStarted();
        assertEquals(StrabismusDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("2", record.get("status"));

        StrabismusDetailActivity detail = open(StrabismusDetailActivity.class, toDetail);
        idle(500);
        assertEquals(record.get("vStrabismus"),
                ((TextView) detail.findViewById(R.id.vision_exam_scaleplate_vertical_value_tvw)).getText().toString());
        assertEquals(record.get("hStrabismus"),
                ((TextView) detail.findViewById(R.id.vision_exam_arrows_vertical_value_tvw)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.vision_exam_failure_rlt).getVisibility());
    }
}
