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
        server.add("Encounters", StandInServer.DEMO_PHONE, encounter);
    }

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
        intent.putExtra("int", 1001);
        intent.putExtra("eyeScopeType", 1);
        intent.putExtra("customer", customer);
        AnteriorSegmentsActivity screen = open(AnteriorSegmentsActivity.class, intent);
        idle(400);
        return screen;
    }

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
        Dialog finding = ShadowDialog.getLatestDialog();
        ((EditText) finding.findViewById(R.id.dialog_option_ett)).setText("充血");
        finding.findViewById(R.id.dialog_option_ok_btn).performClick();
        assertEquals("充血", text(screen, R.id.anterior_segments_lConjunctiva));
        idle(1100); // the screen drops a second tap within a second

        screen.findViewById(R.id.anterior_segments_finish_btn).performClick();
        Intent detailIntent = awaitStarted();
        assertEquals(AnteriorSegmentsDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        String id = detailIntent.getStringExtra("encryptId");
        Map<String, Object> saved = server.store("AnteriorSegments").get(id);
        assertEquals("充血", saved.get("lConjunctiva"));
        String leftImg = String.valueOf(saved.get("leftImg"));
        String rightImg = String.valueOf(saved.get("rightImg"));
        assertTrue(leftImg, leftImg.startsWith("exam/as/"));
        assertArrayEquals("left eye".getBytes(StandardCharsets.UTF_8), server.object(leftImg));
        assertArrayEquals("right eye".getBytes(StandardCharsets.UTF_8), server.object(rightImg));

        AnteriorSegmentsDetailActivity detail = open(AnteriorSegmentsDetailActivity.class, detailIntent);
        idle(400);
        assertEquals("李华", text(detail, R.id.mw_no_student_user_name_tvw));
        assertEquals("充血", text(detail, R.id.anterior_segments_lConjunctiva));
        assertEquals(1, ((GridView) detail.findViewById(R.id.anterior_segments_left_gridview)).getAdapter().getCount());
        assertEquals(1, ((GridView) detail.findViewById(R.id.anterior_segments_right_gridview)).getAdapter().getCount());
    }

    @Test
    public void deletingAPictureAsksFirstAndCancelKeepsIt() throws Exception {
        AnteriorSegmentsActivity screen = openFromCamera(photo("l.jpg", "l"), photo("r.jpg", "r"));
        GridView left = grid(screen, "leftEyeGrid");
        assertEquals(2, left.getAdapter().getCount());
        int pending = screen.mediaItems.size();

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

    private String savedRecord() {
        Map<String, Object> record = new HashMap<>();
        record.put("customerEncryptId", customer.getEncryptId());
        record.put("lConjunctiva", "正常");
        record.put("rCornea", "透明");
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
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.anterior_segments_bottom_llt).getVisibility());
        detail.findViewById(R.id.anterior_segments_edit_btn).performClick();
        idle(1100);
        detail.findViewById(R.id.anterior_segments_lConjunctiva).performClick();
        Dialog finding = ShadowDialog.getLatestDialog();
        ((EditText) finding.findViewById(R.id.dialog_option_ett)).setText("滤泡");
        finding.findViewById(R.id.dialog_option_ok_btn).performClick();
        idle(1100); // the screen drops a second tap within a second
        detail.findViewById(R.id.anterior_segments_finish_btn).performClick();
        Intent reopened = awaitStarted();

        assertEquals("滤泡", server.store("AnteriorSegments").get(id).get("lConjunctiva"));
        assertEquals("透明", server.store("AnteriorSegments").get(id).get("rCornea"));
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
        for (int i = 0; i < 100 && !detail.isFinishing(); i++) {
            idle(50);
        }
        assertTrue(detail.isFinishing());
        assertEquals(null, server.store("AnteriorSegments").get(id));
        assertEquals(10002, shadowOf(detail).getResultCode());
    }
}
