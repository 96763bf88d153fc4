/*
 * Tests the general examination screens against the server: creating one with pictures from the
 * gallery or camera, editing, deleting, input limits, and the refusals on a missing visit, a
 * missing patient or an examination already made that day. setUp stores a patient and grants the
 * camera and storage permissions; encounterToday and savedExamination put the visit or examination
 * the screens look for into the server first. Pictures go through the system pickers, which the
 * tests answer in place of the user: pickFromGallery answers the album picker, answerWithFile
 * answers the camera and crop apps, and MediaScanner answers the scan Android asks for before the
 * camera. viewWithText and awaitDialogWith find views by their text and are also used by the other
 * tests in this package.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitDialog;
import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GeneralInspectionTest {
    private StandInServer server;
    private Application app;
    private Customer customer;

    @Before
    public void setUp() throws Exception {
        server = server();
        app = RuntimeEnvironment.getApplication();
        // obsClient is a static field of the application class and so lasts across tests in one
        // run; it is cleared before each test here.
        EyeApplication.obsClient = null;
        logIn();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "王小明");
        fields.put("sex", "0");
        fields.put("age", "35");
        fields.put("isStudent", "0");
        fields.put("teleno", "13900000001");
        // The record's own id is also written into the stored record as its "encryptId" field.
        String id = server.add("Customers", StandInServer.DEMO_PHONE, fields);
        fields.put("encryptId", id);
        server.store("Customers").get(id).put("encryptId", id);
        // The Customer mirrors the stored fields with the same id, so the screens and savedFor can
        // match records to it.
        customer = new Customer();
        customer.setEncryptId(id);
        customer.setName("王小明");
        customer.setSex("0");
        customer.setAge("35");
        customer.setIsStudent("0");
        customer.setTeleno("13900000001");
    }

    /** A visit of today for the patient, as the encounter screen leaves it. */
    private String encounterToday() {
        Map<String, Object> encounter = new HashMap<>();
        encounter.put("customerEncryptId", customer.getEncryptId());
        // The visit date is today in yyyy-MM-dd, which makes it the day's visit the screens find;
        // eye type "3" and the symptom are what the new screen shows.
        encounter.put("visitDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        encounter.put("eyeType", "3");
        encounter.put("symptom", "视物模糊");
        encounter.put("duration", "3天");
        return server.add("Encounters", StandInServer.DEMO_PHONE, encounter);
    }

    private GeneralInspectionActivity openNew() throws Exception {
        Intent intent = new Intent(app, GeneralInspectionActivity.class);
        intent.putExtra("customer", customer);
        GeneralInspectionActivity screen = open(GeneralInspectionActivity.class, intent);
        // The 400 ms idle lets the screen load the patient's day visit before the test looks at
        // it.
        idle(400);
        return screen;
    }

    private File picture(String name, String content) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Waits until a shown dialog holds the text; returns that view. */
    static View awaitDialogWith(String text) throws InterruptedException {
        // Looks up to 100 times, 50 ms apart, through every dialog shown so far and only those
        // still showing; returns the first view whose text matches, or null after about five
        // seconds.
        for (int i = 0; i < 100; i++) {
            idle(50);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View found = dialog.isShowing() ? viewWithText(dialog.getWindow().getDecorView(), text) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View viewWithText(View root, String text) {
        // Depth-first search in child order for a TextView whose whole text equals the given one;
        // returns the first match, or null if none.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the add tile, picks the album in the sheet and answers the system picker with the files. */
    static void pickFromGallery(Activity screen, GridView grid, File... files) throws Exception {
        // Position 0 is the add tile, and clicking it brings up the source sheet whose "相册" entry
        // starts the system picker.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        viewWithText(sheet.getWindow().getDecorView(), "相册").performClick();
        idle(100);
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The screen must ask with ACTION_GET_CONTENT; the answer carries every file in one
        // ClipData, with the first file starting the clip, so at least one file must be given.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("pictures", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        result.setClipData(clip);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        // Draining all started activities here means that only the screens started after this
        // point are seen next.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the picker's start, already answered
        }
        idle(100);
    }

    private Intent saveAndAwaitDetail(GeneralInspectionActivity screen) throws Exception {
        screen.findViewById(R.id.general_inspection_finish_btn).performClick();
        // The finish button saves and the next started intent, the detail screen, is returned.
        return awaitStarted();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void newExaminationWithTwoGalleryPicturesIsSavedAndShown() throws Exception {
        String encounterId = encounterToday();
        GeneralInspectionActivity screen = openNew();
        assertEquals("视物模糊", text(screen, R.id.encounters_symptom_value_tvw));
        GridView grid = screen.findViewById(R.id.general_inspection_gridview);
        pickFromGallery(screen, grid, picture("g1.jpg", "first picture"), picture("g2.jpg", "second picture"));
        // Two picked pictures plus the add tile make three grid cells.
        assertEquals(3, grid.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.general_inspection_lIntraocularPressure)).setText("15");
        ((EditText) screen.findViewById(R.id.general_inspection_rIntraocularPressure)).setText("16");
        screen.findViewById(R.id.general_inspection_lEyePosition).performClick();
        // Tapping the left eye position opens an option list, and the "内斜" row is chosen.
        PatientTest.tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_rvw), "内斜");
        idle(1100); // the screen drops a second tap within a second

        Intent detailIntent = saveAndAwaitDetail(screen);
        assertEquals(GeneralInspectionDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        String id = detailIntent.getStringExtra("encryptId");
        Map<String, Object> saved = server.store("GeneralExaminations").get(id);
        assertEquals("15", saved.get("lIntraocularPressure"));
        assertEquals("内斜", saved.get("lEyePosition"));
        assertEquals(encounterId, saved.get("encounterEncryptId"));
        // The saved "collectFile" is a comma-separated list of uploaded paths, each under
        // "exam/general/" with its bytes stored on the server.
        String[] paths = String.valueOf(saved.get("collectFile")).split(",");
        assertEquals(2, paths.length);
        for (String path : paths) {
            assertTrue(path, path.startsWith("exam/general/"));
            assertNotNull(server.object(path));
        }

        GeneralInspectionDetailActivity detail = open(GeneralInspectionDetailActivity.class, detailIntent);
        idle(400);
        assertEquals("王小明", text(detail, R.id.mw_no_student_user_name_tvw));
        assertEquals("15", text(detail, R.id.general_inspection_lIntraocularPressure));
        assertEquals("内斜", text(detail, R.id.general_inspection_lEyePosition));
        GridView pictures = detail.findViewById(R.id.general_inspection_gridview);
        // The detail screen lists only the two pictures, without the add tile.
        assertEquals(2, pictures.getAdapter().getCount());
    }

    /** A general examination kept by the server, as the new-examination screen leaves one. */
    private String savedExamination(String leftPressure) {
        Map<String, Object> record = new HashMap<>();
        record.put("customerEncryptId", customer.getEncryptId());
        // Each saved examination brings its own day visit, so the new screen later finds both the
        // visit and an examination for today.
        record.put("encounterEncryptId", encounterToday());
        record.put("lIntraocularPressure", leftPressure);
        record.put("rIntraocularPressure", "16");
        record.put("lIsGlasses", "0");
        record.put("rIsGlasses", "0");
        record.put("remark", "复查");
        return server.add("GeneralExaminations", StandInServer.DEMO_PHONE, record);
    }

    private GeneralInspectionDetailActivity openDetail(String id) throws Exception {
        Intent intent = new Intent(app, GeneralInspectionDetailActivity.class);
        intent.putExtra("encryptId", id);
        // The detail is opened by the record's encrypted id alone, and the 400 ms idle lets it
        // load the record.
        GeneralInspectionDetailActivity detail = open(GeneralInspectionDetailActivity.class, intent);
        idle(400);
        return detail;
    }

    @Test
    public void editingTheIntraocularPressureIsKeptAndShown() throws Exception {
        String id = savedExamination("15");
        GeneralInspectionDetailActivity detail = openDetail(id);
        EditText left = detail.findViewById(R.id.general_inspection_lIntraocularPressure);
        assertEquals("15", left.getText().toString());
        // The field starts read-only and becomes editable only after the edit button.
        assertFalse(left.isEnabled());

        detail.findViewById(R.id.general_inspection_edit_btn).performClick();
        assertTrue(left.isEnabled());
        left.setText("21.5");
        idle(1100); // the screen drops a second tap within a second
        detail.findViewById(R.id.general_inspection_finish_btn).performClick();
        Intent reopened = awaitStarted();

        // Only the left pressure changed; the right one keeps its stored value, and the reopened
        // detail gets the same id.
        assertEquals("21.5", server.store("GeneralExaminations").get(id).get("lIntraocularPressure"));
        assertEquals("16", server.store("GeneralExaminations").get(id).get("rIntraocularPressure"));
        assertEquals(id, reopened.getStringExtra("encryptId"));
        GeneralInspectionDetailActivity shown = open(GeneralInspectionDetailActivity.class, reopened);
        idle(400);
        assertEquals("21.5", text(shown, R.id.general_inspection_lIntraocularPressure));
    }

    @Test
    public void deletingAsksFirstThenRemovesTheExamination() throws Exception {
        String id = savedExamination("15");
        GeneralInspectionDetailActivity detail = openDetail(id);

        detail.findViewById(R.id.general_inspection_delete_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The first delete is cancelled and the record must remain; the second is confirmed.
        assertNotNull(viewWithText(ask.getWindow().getDecorView(), "确定删除吗"));
        viewWithText(ask.getWindow().getDecorView(), "取消").performClick();
        idle(200);
        assertNotNull(server.store("GeneralExaminations").get(id));

        detail.findViewById(R.id.general_inspection_delete_btn).performClick();
        viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // Waits up to about five seconds for the screen to finish after the server deletes, then
        // expects result code 10002.
        for (int i = 0; i < 100 && !detail.isFinishing(); i++) {
            idle(50);
        }
        assertNull(server.store("GeneralExaminations").get(id));
        assertTrue(detail.isFinishing());
        assertEquals(10002, shadowOf(detail).getResultCode());
    }

    @Test
    public void thePressureFieldTakesOnlyAnUnsignedDecimal() throws Exception {
        GeneralInspectionActivity screen = openNew();
        EditText left = screen.findViewById(R.id.general_inspection_lIntraocularPressure);
        left.requestFocus();
        // Keys typed: minus, 1, a, 8, period, 5, period; the minus, the letter and the second
        // period are dropped, which leaves "18.5".
        for (int key : new int[]{KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_8,
                KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_PERIOD}) {
            left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("18.5", left.getText().toString());
    }

    /**
     * The device's media scanner, which Android asks to scan a file:// camera output of an app
     * targeting an older SDK before starting the camera; it answers with the same file.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    static void installMediaScanner() {
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        // Registered under the "media" authority so requests to the media provider reach this
        // class.
        info.authority = "media";
        org.robolectric.Robolectric.buildContentProvider(MediaScanner.class).create(info);
    }

    /** Answers a started intent as the user's camera or crop app does: writes the output file, returns OK. */
    static Intent answerWithFile(Activity screen, String content) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        // Takes the oldest pending start-for-result; its EXTRA_OUTPUT file is written with the
        // given content, as the camera or crop app would, then RESULT_OK is returned with an empty
        // intent.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        idle(100);
        // Returning the request intent lets the caller check the action and output location it was
        // started with.
        return request.intent;
    }

    @Test
    public void aPictureFromTheCameraAppIsCroppedThenUploadedWithTheExamination() throws Exception {
        encounterToday();
        installMediaScanner();
        GeneralInspectionActivity screen = openNew();
        GridView grid = screen.findViewById(R.id.general_inspection_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle(100);
        viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相机").performClick();
        // The camera answer is written first and the crop is started next; the crop's "cropped
        // photo" is the picture the screen keeps.
        Intent camera = answerWithFile(screen, "raw photo");
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent crop = answerWithFile(screen, "cropped photo");
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The one cropped picture plus the add tile make two cells.
        assertEquals(2, grid.getAdapter().getCount());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the camera and crop starts, already answered
        }

        String id = saveAndAwaitDetail(screen).getStringExtra("encryptId");
        String path = String.valueOf(server.store("GeneralExaminations").get(id).get("collectFile"));
        // The uploaded object holds the cropped bytes, not the raw camera bytes.
        assertArrayEquals("cropped photo".getBytes(StandardCharsets.UTF_8), server.object(path));
    }

    @Test
    public void withoutAVisitTheEyeTypeIsAskedForFirst() throws Exception {
        // No visit is stored for today, so saving stops at the eye-type dialog and the finish
        // button stays usable.
        GeneralInspectionActivity screen = openNew();
        screen.findViewById(R.id.general_inspection_finish_btn).performClick();
        Dialog missing = ShadowDialog.getLatestDialog();
        assertNotNull(viewWithText(missing.getWindow().getDecorView(), "眼别不能为空"));
        viewWithText(missing.getWindow().getDecorView(), "确定").performClick();
        assertTrue(screen.findViewById(R.id.general_inspection_finish_btn).isEnabled());
        assertFalse(savedFor(customer));
    }

    @Test
    public void aSaveTheServerRefusesShowsItsMessageAndLetsTheUserTryAgain() throws Exception {
        encounterToday();
        GeneralInspectionActivity screen = openNew();
        // The patient is removed from the server after the screen has loaded, so the save reaches
        // the server and is refused with "患者不存在".
        server.store("Customers").remove(customer.getEncryptId());
        screen.findViewById(R.id.general_inspection_finish_btn).performClick();
        assertNotNull(awaitDialogWith("患者不存在"));
        // The message is searched for again to reach its dialog and confirm it; the button is
        // still enabled afterwards and nothing is stored.
        awaitDialogWith("患者不存在").getRootView().findViewById(R.id.btn_pos).performClick();
        assertTrue(screen.findViewById(R.id.general_inspection_finish_btn).isEnabled());
        assertFalse(savedFor(customer));
    }

    @Test
    public void aPictureAddedWhileEditingIsUploadedNextToTheKeptOnes() throws Exception {
        String id = savedExamination("15");
        // The stored examination starts with one picture path, which editing must keep.
        server.store("GeneralExaminations").get(id).put("collectFile", "exam/general/old.jpg");
        GeneralInspectionDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.general_inspection_edit_btn).performClick();
        idle(100);
        GridView grid = detail.findViewById(R.id.general_inspection_gridview);
        // In edit mode the grid holds the kept picture and the add tile; the view at position 0 is
        // built directly and its image tapped to add one.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.activity_medical_details_gridview_item_imageview).performClick();
        idle(100);
        viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        idle(100);
        ShadowActivity shadow = shadowOf(detail);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // This picker answer carries a single file as the intent's data rather than as ClipData.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("new.jpg", "added"))));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the picker's start, already answered
        }
        idle(1100); // the screen drops a second tap within a second
        detail.findViewById(R.id.general_inspection_finish_btn).performClick();
        awaitStarted();

        // The kept path comes first and the new upload is appended after a comma.
        String[] files = String.valueOf(server.store("GeneralExaminations").get(id).get("collectFile")).split(",");
        assertEquals(2, files.length);
        assertEquals("exam/general/old.jpg", files[0]);
        assertArrayEquals("added".getBytes(StandardCharsets.UTF_8), server.object(files[1]));
    }

    @Test
    public void anExaminationAlreadyMadeThatDayIsOfferedForEditing() throws Exception {
        String id = savedExamination("15");
        GeneralInspectionActivity screen = openNew();
        // With an examination already saved today, the new screen warns at once and offers "修改检查".
        View warning = awaitDialogWith("该人员当日已创建过检查");
        assertNotNull(warning);
        viewWithText(warning.getRootView(), "修改检查").performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(GeneralInspectionDetailActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getStringExtra("encryptId"));
        // The offer opens the detail screen for that examination in edit mode.
        assertTrue(edit.getBooleanExtra("isEdit", false));
    }

    /** Whether the server keeps a general examination of the patient */
    private boolean savedFor(Customer patient) {
        // Scans every stored examination and returns true on the first whose customer id matches
        // the patient's.
        for (Map<String, Object> record : server.store("GeneralExaminations").values()) {
            if (patient.getEncryptId().equals(record.get("customerEncryptId"))) {
                return true;
            }
        }
        return false;
    }
}
