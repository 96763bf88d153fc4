/*
 * Robolectric tests that walk the strabismus examination screen by screen against the test server
 * from AppDriver. setUp logs in, keeps the main intent for the home-list step, and adds one
 * patient whose id the tests then look for in intents and stored records. Each test clicks, takes
 * the next started intent with awaitStarted, and launches it with open, so the steps follow the
 * app's own navigation. The result codes 10001 to 10004 are checked as the values the screens
 * return to their callers.
 */
package com.pelnotro.eyeScope.camera;

import static com.pelnotro.eyeScope.AppDriver.adapter;
import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.chooseExam;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.openVisitFromHome;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.Strabismus;
import com.pelnotro.eyeScope.controller.activity.EncountersDetailActivity;
import com.pelnotro.eyeScope.controller.activity.PatientChooseListActivity;
import com.pelnotro.eyeScope.controller.activity.StrabismusActivity;
import com.pelnotro.eyeScope.controller.activity.StrabismusDetailActivity;
import com.pelnotro.eyeScope.controller.activity.StrabismusWaitActivity;
import com.pelnotro.eyeScope.util.PrefsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The strabismus examination: the photo, the wait for the analysis, the result. */
@RunWith(RobolectricTestRunner.class)
public class StrabismusTest {
    private StandInServer server;
    /**
     * The id the server gave the added patient; intents and records are compared against it.
     */
    private String customerId;
    /**
     * The intent logIn returns, used later to reach the home list.
     */
    private Intent main;

    @Before
    public void setUp() throws Exception {
        server = server();
        main = logIn();
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", "Li Lei");
        patient.put("sex", "0");
        patient.put("age", "9");
        patient.put("teleno", "13900000001");
        // The only patient added, so the chooser's first row is this patient.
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


    @Test
    public void aPatientChosenForStrabismusGetsTheVisitFormThenTheCamera() throws Exception {
        PatientChooseListActivity choose = chooseExam(6);
        RecyclerView patients = choose.findViewById(R.id.patient_list_rvw);
        // Measuring and laying out the list creates its rows, so child 0 exists to click.
        patients.measure(0, 0);
        patients.layout(0, 0, 1080, 1920);
        patients.getChildAt(0).performClick();
        Intent toForm = awaitStarted();
        assertEquals(StrabismusActivity.class.getName(), toForm.getComponent().getClassName());

        // the patient card, and a new visit of today with the strabismus defaults
        StrabismusActivity form = open(StrabismusActivity.class, toForm);
        // Gives the form's asynchronous loads time to fill the views before they are read.
        idle(500);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("Li Lei", shown(form, R.id.mw_no_student_user_name_tvw));
        assertEquals("13900000001", shown(form, R.id.mw_no_student_user_phone_number_tvw));
        assertEquals(today, shown(form, R.id.include_new_time_vaule_tv));
        assertEquals("双眼", shown(form, R.id.encounters_eye_type_value_tvw));
        assertEquals("斜视检查", shown(form, R.id.encounters_symptom_value_tvw));
        ((TextView) form.findViewById(R.id.encounters_duration_value_tvw)).setText("2");
        form.findViewById(R.id.general_inspection_finish_btn).performClick();
        Intent toCamera = awaitStarted();
        assertEquals(CameraStrabismusActivity.class.getName(), toCamera.getComponent().getClassName());
        // An empty visit id means no visit was kept for today, and the form's "双眼" goes out as
        // eyeType "3".
        assertEquals("", toCamera.getStringExtra("encounter.encryptId"));
        assertEquals(customerId, toCamera.getStringExtra("encounter.customerEncryptId"));
        assertEquals("3", toCamera.getStringExtra("encounter.eyeType"));
        assertEquals("2天", toCamera.getStringExtra("encounter.duration"));
        assertEquals(today, toCamera.getStringExtra("encounter.visitDate"));
    }

    @Test
    public void aVisitOfTodayGoesToTheCameraAsItWasKept() throws Exception {
        Map<String, Object> visit = new HashMap<>();
        visit.put("customerEncryptId", customerId);
        visit.put("visitDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        visit.put("eyeType", "1");
        visit.put("symptom", "眼位偏斜");
        visit.put("duration", "3天");
        // A visit of today already exists, so the camera must get its id rather than an empty one.
        String visitId = server.add("Encounters", StandInServer.DEMO_PHONE, visit);
        PatientChooseListActivity choose = chooseExam(6);
        RecyclerView patients = choose.findViewById(R.id.patient_list_rvw);
        patients.measure(0, 0);
        patients.layout(0, 0, 1080, 1920);
        patients.getChildAt(0).performClick();

        // the form shows the kept visit, its duration locked; the camera gets it unchanged
        StrabismusActivity form = open(StrabismusActivity.class, awaitStarted());
        idle(500);
        assertEquals("3天", shown(form, R.id.encounters_duration_value_tvw));
        form.findViewById(R.id.general_inspection_finish_btn).performClick();
        Intent toCamera = awaitStarted();
        assertEquals(visitId, toCamera.getStringExtra("encounter.encryptId"));
        assertEquals("眼位偏斜", toCamera.getStringExtra("encounter.symptom"));
        assertEquals("3天", toCamera.getStringExtra("encounter.duration"));
    }

    private static String shown(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aPhotoBecomesARecordWhoseAnalysisIsShown() throws Exception {
        // the camera as the encounter form opens it (StrabismusActivity.startCameraCapture)
        Intent toCamera = new Intent(RuntimeEnvironment.getApplication(), CameraStrabismusActivity.class);
        // An empty visit id makes the upload create a new visit from the other extras.
        toCamera.putExtra("encounter.encryptId", "");
        toCamera.putExtra("encounter.customerEncryptId", customerId);
        toCamera.putExtra("encounter.eyeType", "3");
        toCamera.putExtra("encounter.symptom", "斜视检查");
        toCamera.putExtra("encounter.duration", "3天");
        toCamera.putExtra("encounter.visitDate", "2026-12-14");
        toCamera.putExtra("screenJobId", "");

        // the hint shows once; the photo is taken, uploaded and sent
        CameraStrabismusActivity camera = open(CameraStrabismusActivity.class, toCamera);
        // The hint overlay shows first, and its cancel hides it before the photo.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.strabismus_hit_llt).getVisibility());
        camera.findViewById(R.id.strabismus_cancel_llt).performClick();
        assertEquals(View.GONE, camera.findViewById(R.id.strabismus_hit_llt).getVisibility());
        // Reports the preview surface as created so the shutter can take the picture.
        CameraActivityTest.surfaceCreated(camera.cameraContainer.cameraView);
        camera.findViewById(R.id.photos_iv).performClick();
        Intent toWait = awaitStarted();
        assertEquals(StrabismusWaitActivity.class.getName(), toWait.getComponent().getClassName());
        // The wait intent carries the new record's id, so the stored record can be read directly.
        Map<String, Object> record = server.store("Strabismuss").get(toWait.getStringExtra("encryptId"));
        assertEquals(customerId, record.get("customerEncryptId"));
        // The record points at the visit made from the camera extras, so the duration and date
        // passed in must reappear there.
        Map<String, Object> visit = server.store("Encounters").get(String.valueOf(record.get("encounterEncryptId")));
        assertEquals("3天", visit.get("duration"));
        assertEquals("2026-12-14", visit.get("visitDate"));
        assertTrue(String.valueOf(record.get("collectFile")).startsWith("exam/strabismus"));
        // "1" after sending; the same map read again after the wait screen shows the analysis's
        // "2".
        assertEquals("1", record.get("status"));

        // the waiting screen moves on when the analysis is done
        open(StrabismusWaitActivity.class, toWait);
        Intent toDetail = awaitStarted();
        assertEquals(StrabismusDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("2", record.get("status"));

        StrabismusDetailActivity detail = open(StrabismusDetailActivity.class, toDetail);
        idle(500);
        // The detail shows the stored strings unchanged, so they are compared as they are kept.
        assertEquals(record.get("vStrabismus"),
                ((TextView) detail.findViewById(R.id.vision_exam_scaleplate_vertical_value_tvw)).getText().toString());
        assertEquals(record.get("hStrabismus"),
                ((TextView) detail.findViewById(R.id.vision_exam_arrows_vertical_value_tvw)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.vision_exam_failure_rlt).getVisibility());
        assertEquals("2026-12-14", shown(detail, R.id.include_new_time_vaule_tv));

        // the photo made the patient's visit, on the home list, whose detail lists the record
        EncountersDetailActivity encounter = openVisitFromHome(main, "Li Lei");
        assertEquals("斜视检查", shown(encounter, R.id.encounters_symptom_value_tvw));
        // The visit detail lists the record first, which ties the photo to the visit the home list
        // shows.
        List<?> strabismus = adapter(encounter, R.id.strabismus_list_rvw).getData();
        assertEquals(record.get("encryptId"), ((Strabismus) strabismus.get(0)).getEncryptId());
    }

    /** A record of the demo doctor whose photo was sent without pictures: its analysis fails. */
    private String recordWithoutPictures() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("customerEncryptId", customerId);
        // The logged-in doctor's id, so the record belongs to the demo account the screens load
        // for.
        fields.put("userId", PrefsManager.getInstance(RuntimeEnvironment.getApplication()).getDoctor().getId());
        fields.put("encounterEncryptId", "e-1");
        fields.put("visitDate", "2026-12-14");
        fields.put("status", "1");
        String id = server.add("Strabismuss", StandInServer.DEMO_PHONE, fields);
        // sent a while ago: the stand-in's analysis has had its time
        server.store("Strabismuss").get(id).put("createTime", "0");
        return id;
    }

    private StrabismusDetailActivity openDetail(String id, int type) throws InterruptedException {
        // The type extra is passed as given; the records path in these tests uses 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrabismusDetailActivity.class);
        intent.putExtra("encryptId", id);
        intent.putExtra("type", type);
        StrabismusDetailActivity detail = open(StrabismusDetailActivity.class, intent);
        idle(500);
        return detail;
    }

    @Test
    public void aFailedAnalysisOffersTheRetakeWhichReturnsToTheCamera() throws Exception {
        String id = recordWithoutPictures();
        Intent toWait = new Intent(RuntimeEnvironment.getApplication(), StrabismusWaitActivity.class);
        toWait.putExtra("encryptId", id);
        StrabismusWaitActivity wait = open(StrabismusWaitActivity.class, toWait);
        Intent toDetail = awaitStarted();
        assertEquals("3", server.store("Strabismuss").get(id).get("status"));

        // the result shows the failure and its retake; the retake goes back through the waiting
        // screen to the camera that took the photo
        StrabismusDetailActivity detail = open(StrabismusDetailActivity.class, toDetail);
        idle(500);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.vision_exam_failure_rlt).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.vision_exam_failure_tautology_btn).getVisibility());
        detail.findViewById(R.id.vision_exam_failure_tautology_btn).performClick();
        assertTrue(detail.isFinishing());
        // receiveResult below hands this code to the wait screen as if the detail had returned it.
        assertEquals(10003, shadowOf(detail).getResultCode());
        shadowOf(wait).receiveResult(toDetail, 10003, null);
        assertTrue(wait.isFinishing());
        assertEquals(10003, shadowOf(wait).getResultCode());
    }

    @Test
    public void aRetakeFromTheRecordsOpensTheCameraAndBackReturnsItsCode() throws Exception {
        String id = recordWithoutPictures();
        // Granted so the detail may start the camera straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        StrabismusDetailActivity detail = openDetail(id, 1);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.vision_exam_failure_rlt).getVisibility());
        detail.findViewById(R.id.vision_exam_failure_tautology_btn).performClick();
        Intent toCamera = awaitStarted();
        assertEquals(CameraStrabismusActivity.class.getName(), toCamera.getComponent().getClassName());
        assertEquals("e-1", toCamera.getStringExtra("encounter.encryptId"));

        CameraStrabismusActivity camera = open(CameraStrabismusActivity.class, toCamera);
        camera.findViewById(R.id.strabismus_cancel_llt).performClick();
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        assertEquals(10001, shadowOf(camera).getResultCode());
        shadowOf(detail).receiveResult(toCamera, 10001, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theRemarkIsSavedAndTheRecordDeleted() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("customerEncryptId", customerId);
        fields.put("userId", PrefsManager.getInstance(RuntimeEnvironment.getApplication()).getDoctor().getId());
        fields.put("encounterEncryptId", "e-2");
        fields.put("visitDate", "2026-12-14");
        fields.put("status", "2");
        fields.put("hStrabismus", "4");
        fields.put("vStrabismus", "2");
        String id = server.add("Strabismuss", StandInServer.DEMO_PHONE, fields);

        StrabismusDetailActivity detail = openDetail(id, 1);
        detail.findViewById(R.id.computer_optometry_edit_btn).performClick();
        // Waits out the screen's one-second guard against repeated taps before the next tap.
        idle(1100);
        ((TextView) detail.findViewById(R.id.vision_exam_remark_ett)).setText("正位视");
        detail.findViewById(R.id.computer_optometry_finish_btn).performClick();
        idle(1000);
        assertEquals("正位视", server.store("Strabismuss").get(id).get("remark"));
        assertEquals(10002, shadowOf(detail).getResultCode());

        // Opened anew so the remark is read back from the server, not from the edited view.
        detail = openDetail(id, 1);
        assertEquals("正位视", ((TextView) detail.findViewById(R.id.vision_exam_remark_ett)).getText().toString());
        detail.findViewById(R.id.computer_optometry_delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // These ids are the message and positive button of the layout AlertDialogBuilder inflates.
        assertEquals("确定删除吗", text(confirm, R.id.txt_msg));
        confirm.findViewById(R.id.btn_pos).performClick();
        idle(1000);
        assertFalse(server.store("Strabismuss").containsKey(id));
        assertEquals(10004, shadowOf(detail).getResultCode());
    }
}
