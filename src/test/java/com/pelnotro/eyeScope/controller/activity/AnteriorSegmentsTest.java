/*
 * Robolectric tests for the anterior segment screens, run against the test server from AppDriver.
 * setUp logs in, grants camera and storage, and adds a patient with a visit of today whose symptom
 * the screens must show. Each test starts from either the camera screen with photo files or a
 * record saved straight into the server. It then taps through choices, dialogs and grids and
 * checks the stored fields and uploaded bytes. Several waits of 1100 ms are there because the
 * screens ignore a second tap within a second.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.controller.activity.GeneralInspectionTest.viewWithText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnteriorSegmentsTest {
    private StandInServer server;
    private Application app;
    private Customer customer;

    @Before
    public void setUp() throws Exception {
        server = server();
        app = RuntimeEnvironment.getApplication();
        // A static field, so clearing it keeps a client set in an earlier test from carrying over.
        EyeApplication.obsClient = null;
        logIn();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "李华");
        fields.put("sex", "1");
        fields.put("age", "60");
        fields.put("isStudent", "0");
        fields.put("teleno", "13900000002");
        String id = server.add("Customers", StandInServer.DEMO_PHONE, fields);
        customer = new Customer();
        customer.setEncryptId(id);
        customer.setName("李华");
        customer.setSex("1");
        customer.setAge("60");
        customer.setIsStudent("0");
        customer.setTeleno("13900000002");
        Map<String, Object> encounter = new HashMap<>();
        encounter.put("customerEncryptId", id);
        encounter.put("visitDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        encounter.put("eyeType", "3");
        encounter.put("symptom", "眼红");
        encounter.put("duration", "2天");
        // The visit of today that the new record's form shows ("眼红").
        server.add("Encounters", StandInServer.DEMO_PHONE, encounter);
    }

    /**
     * Writes a known text as the picture, so an upload can be compared byte for byte through
     * server.object.
     */
    private File photo(String name, String content) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The screen as the camera screen opens it with the photos taken of each eye. */
    private AnteriorSegmentsActivity openFromCamera(File left, File right) throws Exception {
        Intent intent = new Intent(app, AnteriorSegmentsActivity.class);
        intent.putStringArrayListExtra("selectPathsLeft", new ArrayList<>(Arrays.asList(left.getPath())));
        intent.putStringArrayListExtra("selectPathsRight", new ArrayList<>(Arrays.asList(right.getPath())));
        // Extras as the camera screen sends them; the numbers are passed through unread by the
        // test.
        intent.putExtra("int", 1001);
        intent.putExtra("eyeScopeType", 1);
        intent.putExtra("customer", customer);
        AnteriorSegmentsActivity screen = open(AnteriorSegmentsActivity.class, intent);
        idle(400);
        return screen;
    }

    /**
     * Reads a private field by name, so renaming it in the activity makes this throw
     * NoSuchFieldException.
     */
    private static GridView grid(AnteriorSegmentsActivity screen, String name) throws Exception {
        Field field = AnteriorSegmentsActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (GridView) field.get(screen);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void cameraPhotosBecomeARecordWithItsPicturesStoredAndShown() throws Exception {
        AnteriorSegmentsActivity screen = openFromCamera(photo("left.jpg", "left eye"), photo("right.jpg", "right eye"));
        assertEquals("眼红", text(screen, R.id.encounters_symptom_value_tvw));
        screen.findViewById(R.id.anterior_segments_lConjunctiva).performClick();
        // Tapping the field opens an option dialog, and choosing the row "充血" writes it back into
        // the field.
        PatientTest.tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_rvw), "充血");
        assertEquals("充血", text(screen, R.id.anterior_segments_lConjunctiva));
        ((EditText) screen.findViewById(R.id.anterior_segments_lPupilDiameter)).setText("3.5");
        idle(1100); // the screen drops a second tap within a second

        screen.findViewById(R.id.anterior_segments_finish_btn).performClick();
        Intent detailIntent = awaitStarted();
        assertEquals(AnteriorSegmentsDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The detail intent carries the id of the record just saved, which is the key in the
        // server's store.
        String id = detailIntent.getStringExtra("encryptId");
        Map<String, Object> saved = server.store("AnteriorSegments").get(id);
        assertEquals("充血", saved.get("lConjunctiva"));
        assertEquals("3.5", saved.get("lPupilDiameter"));
        String leftImg = String.valueOf(saved.get("leftImg"));
        String rightImg = String.valueOf(saved.get("rightImg"));
        // Pictures are uploaded under "exam/as/", and the record keeps their object keys.
        assertTrue(leftImg, leftImg.startsWith("exam/as/"));
        assertArrayEquals("left eye".getBytes(StandardCharsets.UTF_8), server.object(leftImg));
        assertArrayEquals("right eye".getBytes(StandardCharsets.UTF_8), server.object(rightImg));

        AnteriorSegmentsDetailActivity detail = open(AnteriorSegmentsDetailActivity.class, detailIntent);
        idle(400);
        assertEquals("李华", text(detail, R.id.mw_no_student_user_name_tvw));
        assertEquals("充血", text(detail, R.id.anterior_segments_lConjunctiva));
        // The eye type value must sit to the right of its label, not over it.
        assertTrue(detail.findViewById(R.id.encounters_eye_type_value_tvw).getLeft() >= detail.findViewById(R.id.encounters_eye_type_tvw).getRight());
        // The read-only detail has no add tile, so one photo per eye gives a count of 1.
        assertEquals(1, ((GridView) detail.findViewById(R.id.anterior_segments_left_gridview)).getAdapter().getCount());
        assertEquals(1, ((GridView) detail.findViewById(R.id.anterior_segments_right_gridview)).getAdapter().getCount());
    }

    @Test
    public void aPupilDiameterThatIsNoNumberIsRefusedAndNothingIsSaved() throws Exception {
        AnteriorSegmentsActivity screen = openFromCamera(photo("left.jpg", "left eye"), photo("right.jpg", "right eye"));
        int records = server.store("AnteriorSegments").size();
        ((EditText) screen.findViewById(R.id.anterior_segments_lPupilDiameter)).setText(".");
        PatientTest.tap(screen, R.id.anterior_segments_finish_btn);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertNotNull(viewWithText(refused.getWindow().getDecorView(), "请填写正确的瞳孔直径（0到10，最多两位小数）"));
        viewWithText(refused.getWindow().getDecorView(), "确定").performClick();
        idle(300);
        assertEquals("", text(screen, R.id.anterior_segments_lPupilDiameter));
        assertEquals(records, server.store("AnteriorSegments").size());
    }

    @Test
    public void deletingAPictureAsksFirstAndCancelKeepsIt() throws Exception {
        AnteriorSegmentsActivity screen = openFromCamera(photo("l.jpg", "l"), photo("r.jpg", "r"));
        GridView left = grid(screen, "leftEyeGrid");
        // While editing, a grid shows its pictures plus an add tile: one photo gives 2.
        assertEquals(2, left.getAdapter().getCount());
        // The pictures waiting to be uploaded; deleting one must remove exactly one entry.
        int pending = screen.mediaItems.size();

        // Position 1 is the photo, since deleting it leaves the count at 1.
        left.getAdapter().getView(1, null, left).findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(viewWithText(ask.getWindow().getDecorView(), "确定要删除这张图片?"));
        viewWithText(ask.getWindow().getDecorView(), "取消").performClick();
        assertEquals(2, left.getAdapter().getCount());
        assertEquals(pending, screen.mediaItems.size());

        left.getAdapter().getView(1, null, left).findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt).performClick();
        viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals(1, left.getAdapter().getCount());
        assertEquals(pending - 1, screen.mediaItems.size());
    }

    /**
     * A record saved straight to the server: the lens field holds the dictionary id "2", and the
     * cornea holds plain text.
     */
    private String savedRecord() {
        Map<String, Object> record = new HashMap<>();
        record.put("customerEncryptId", customer.getEncryptId());
        record.put("lConjunctiva", "正常");
        record.put("rCornea", "透明");
        record.put("lLens", "2");
        record.put("leftImg", "exam/as/l.jpg");
        return server.add("AnteriorSegments", StandInServer.DEMO_PHONE, record);
    }

    private AnteriorSegmentsDetailActivity openDetail(String id) throws Exception {
        Intent intent = new Intent(app, AnteriorSegmentsDetailActivity.class);
        intent.putExtra("encryptId", id);
        AnteriorSegmentsDetailActivity detail = open(AnteriorSegmentsDetailActivity.class, intent);
        idle(400);
        return detail;
    }

    @Test
    public void editingAFindingIsKeptAndShown() throws Exception {
        String id = savedRecord();
        AnteriorSegmentsDetailActivity detail = openDetail(id);
        // The edit and delete bar is shown for a record of the logged-in doctor.
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.anterior_segments_bottom_llt).getVisibility());
        detail.findViewById(R.id.anterior_segments_edit_btn).performClick();
        idle(1100);
        detail.findViewById(R.id.anterior_segments_lConjunctiva).performClick();
        Dialog finding = ShadowDialog.getLatestDialog();
        ((EditText) finding.findViewById(R.id.dialog_option_ett)).setText("滤泡");
        finding.findViewById(R.id.dialog_option_ok_btn).performClick();
        idle(1100); // the screen drops a second tap within a second
        assertEquals("混浊", text(detail, R.id.anterior_segments_lLens)); // kept as dictionary id 2
        detail.findViewById(R.id.anterior_segments_lLens).performClick();
        PatientTest.tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_rvw), "透明");
        idle(1100);
        detail.findViewById(R.id.anterior_segments_finish_btn).performClick();
        Intent reopened = awaitStarted();

        assertEquals("滤泡", server.store("AnteriorSegments").get(id).get("lConjunctiva"));
        assertEquals("透明", server.store("AnteriorSegments").get(id).get("rCornea"));
        // Picking "透明" for the lens stores its dictionary id "1", just as "2" showed as "混浊".
        assertEquals("1", server.store("AnteriorSegments").get(id).get("lLens"));
        AnteriorSegmentsDetailActivity shown = open(AnteriorSegmentsDetailActivity.class, reopened);
        idle(400);
        assertEquals("滤泡", text(shown, R.id.anterior_segments_lConjunctiva));
    }

    @Test
    public void deletingTheRecordAsksFirst() throws Exception {
        String id = savedRecord();
        AnteriorSegmentsDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.anterior_segments_delete_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        viewWithText(ask.getWindow().getDecorView(), "取消").performClick();
        idle(200);
        assertNotNull(server.store("AnteriorSegments").get(id));

        idle(1100);
        detail.findViewById(R.id.anterior_segments_delete_btn).performClick();
        viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // Polls up to 100 × 50 ms = 5 s for the deletion to finish and close the screen.
        for (int i = 0; i < 100 && !detail.isFinishing(); i++) {
            idle(50);
        }
        assertTrue(detail.isFinishing());
        assertEquals(null, server.store("AnteriorSegments").get(id));
        // The detail reports the deletion to its caller with 10002.
        assertEquals(10002, shadowOf(detail).getResultCode());
    }

    @Test
    public void picturesChangedWhileEditingAreWrittenToTheServer() throws Exception {
        String id = savedRecord();
        // The right eye starts with one picture, so deleting it must leave the field empty.
        server.store("AnteriorSegments").get(id).put("rightImg", "exam/as/r.jpg");
        AnteriorSegmentsDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.anterior_segments_edit_btn).performClick();
        idle(100);
        GridView right = detail.findViewById(R.id.anterior_segments_right_gridview);
        right.getAdapter().getView(1, null, right).findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt).performClick();
        viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals(1, right.getAdapter().getCount()); // the add tile only
        GridView left = detail.findViewById(R.id.anterior_segments_left_gridview);
        GeneralInspectionTest.pickFromGallery(detail, left, photo("added.jpg", "added"));
        // Two left pictures plus the add tile.
        assertEquals(3, left.getAdapter().getCount());
        idle(1100); // the screen drops a second tap within a second
        detail.findViewById(R.id.anterior_segments_finish_btn).performClick();
        awaitStarted();

        Map<String, Object> saved = server.store("AnteriorSegments").get(id);
        // Picture keys are kept comma-joined: the kept key first, then the new upload.
        String[] lefts = String.valueOf(saved.get("leftImg")).split(",");
        assertEquals(2, lefts.length);
        assertEquals("exam/as/l.jpg", lefts[0]);
        assertTrue(lefts[1], lefts[1].startsWith("exam/as/"));
        assertArrayEquals("added".getBytes(StandardCharsets.UTF_8), server.object(lefts[1]));
        // With no right picture left, the field is saved as the empty string, not dropped.
        assertEquals("", saved.get("rightImg"));
    }

    @Test
    public void theReportLinkWritesTheDiagnosisReportThenOpensIt() throws Exception {
        String id = savedRecord();
        TextView link = openDetail(id).findViewById(R.id.details_report_btn);
        // Without a report the link reads "出报告" and opens the editor; after one is written it
        // reads "诊断报告" and opens the report by its share id.
        assertEquals("出报告", link.getText().toString());
        link.performClick();
        Intent editor = awaitStarted();
        assertEquals(ReportActivity.class.getName(), editor.getComponent().getClassName());
        ReportActivity report = open(ReportActivity.class, editor);
        idle(300);
        ((EditText) report.findViewById(R.id.activity_report_departmentName_ett)).setText("眼科");
        ((EditText) report.findViewById(R.id.activity_report_doctorName_ett)).setText("吴医生");
        ((EditText) report.findViewById(R.id.activity_report_clinical_diagnosis_ett)).setText("结膜炎");
        GridView leftEye = ((ViewGroup) report.findViewById(R.id.activity_report_otherinfo)).getChildAt(0)
                .findViewById(R.id.activity_medical_new_chilren_image_gridview);
        // Tapping the first picture tile opens the photo picker, and its first checkbox selects a
        // photo for the report.
        leftEye.getChildAt(0).findViewById(R.id.activity_medical_gridview_item_imageview).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        idle(100);
        ((GridView) picker.findViewById(R.id.dialog_photo_picker_gvw)).getChildAt(0).findViewById(R.id.dialog_photo_picker_item_cbx).performClick();
        picker.findViewById(R.id.dialog_photo_picker_confirm_btn).performClick();
        report.findViewById(R.id.activity_report_finish_bt).performClick();
        // Polls up to 5 s for the report to be saved and the editor to close.
        for (int i = 0; i < 100 && !report.isFinishing(); i++) {
            idle(50);
        }
        String shareId = null;
        // The report is found by the examination id it was written for, and its share id is what
        // the link must open later.
        for (Map<String, Object> kept : server.store("Report").values()) {
            if (id.equals(kept.get("examineEncryptId"))) {
                assertEquals("结膜炎", kept.get("clinicalDiagnosis"));
                shareId = String.valueOf(kept.get("shareId"));
            }
        }
        assertNotNull(shareId);

        link = openDetail(id).findViewById(R.id.details_report_btn);
        assertEquals("诊断报告", link.getText().toString());
        link.performClick();
        Intent read = awaitStarted();
        assertEquals(shareId, read.getStringExtra("reportShareId"));
        ReportDetailActivity shown = open(ReportDetailActivity.class, read);
        idle(500);
        assertEquals("结膜炎", text(shown, R.id.activity_report_clinical_diagnosis_ett));
        shown.findViewById(R.id.activity_report_finish_bt).performClick(); // back to the examination (type "2")
        Intent back = awaitStarted();
        assertEquals(AnteriorSegmentsDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(id, back.getStringExtra("encryptId"));
    }
}
