/*
 * Tests the computer optometry record screens against the server: typed values, validation,
 * editing and deleting, added pictures, and reading a refractometer printout through the camera.
 * Each test opens a new-record screen for a student patient added in setUp, and the record screen
 * fills a field once it has looked up the day's visit. saveTyped types one fixed set of values and
 * opens the detail screen that follows, and onlyRecord reads back the one stored record. The
 * printout tests build their camera input in code, either as preview frames or as a JPEG from a
 * replaced shutter, from the dot rows that OcrEndpoints.print gives, and hand the camera screen's
 * result back to the record screen by hand.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.camera.optometry.CameraManager;
import com.pelnotro.eyeScope.camera.optometry.CameraOptometryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.OcrEndpoints;
import standin.StandInServer;

/**
 * NATIVE graphics mode makes the Bitmap drawing and JPEG compressing in the shutter test produce
 * real image bytes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the printout's frame is made a JPEG for real
public class ComputerOptometryTest {
    private StandInServer server;
    private Customer customer;

    @Before
    public void setUp() throws Exception {
        server = server();
        logIn();
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "李明");
        fields.put("sex", "0");
        fields.put("age", "12");
        fields.put("isStudent", "1");
        fields.put("schoolName", "实验小学");
        // The patient is stored under the demo phone, and the Customer mirrors its fields with the
        // returned id so saved records can be matched to it.
        String id = server.add("Customers", StandInServer.DEMO_PHONE, fields);
        customer = new Customer();
        customer.setEncryptId(id);
        customer.setName("李明");
        customer.setSex("0");
        customer.setAge("12");
        customer.setIsStudent("1");
    }

    private ComputerOptometryActivity openNew() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComputerOptometryActivity.class);
        intent.putExtra("customer", customer);
        ComputerOptometryActivity screen = open(ComputerOptometryActivity.class, intent);
        // Waits for the visit lookup to fill the duration field, so the typed values do not race
        // with the screen's own filling.
        awaitFilled(screen, R.id.encounters_duration_value_tvw); // the visit of the day is looked up
        return screen;
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Waits until the server's answer has filled a field. */
    private static void awaitFilled(Activity screen, int id) throws InterruptedException {
        // Waits at most 100 rounds of 50 ms, about five seconds, and returns quietly even if the
        // field stays empty; the callers' later asserts then report it.
        for (int i = 0; i < 100 && field(screen, id).isEmpty(); i++) {
            idle(50);
        }
    }

    private static String field(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private ComputerOptometryDetailActivity saveTyped(ComputerOptometryActivity screen) throws Exception {
        // Right eye -2.00 sphere with -1.00 cylinder gives SE -2.00 + (-1.00 / 2) = -2.50; left
        // eye -1.50 with -0.50 gives -1.75.
        type(screen, R.id.optometry_rArSph, "-2.00");
        type(screen, R.id.optometry_rArCyl, "-1.00");
        type(screen, R.id.optometry_rArAxial, "90");
        type(screen, R.id.optometry_lArSph, "-1.50");
        type(screen, R.id.optometry_lArCyl, "-0.50");
        type(screen, R.id.optometry_lArAxial, "180");
        type(screen, R.id.optometry_pupilDistance, "60");
        screen.findViewById(R.id.computer_optometry_finish_btn).performClick();
        // The finish button saves and starts the detail screen, which is opened here and waited
        // for until it has loaded the record.
        ComputerOptometryDetailActivity detail = open(ComputerOptometryDetailActivity.class, awaitStarted());
        awaitFilled(detail, R.id.optometry_rArSph);
        return detail;
    }

    private Map<String, Object> onlyRecord() {
        // Asserts exactly one record is stored, so picking the first value is the record just
        // saved.
        assertEquals(1, server.store("Optometrys").size());
        return server.store("Optometrys").values().iterator().next();
    }

    @Test
    public void typedRecordComputesSeIsSavedAndShownInTheDetail() throws Exception {
        ComputerOptometryActivity screen = openNew();
        type(screen, R.id.optometry_rArSph, "-2.00");
        type(screen, R.id.optometry_rArCyl, "-1.00");
        // The SE field is worked out as soon as sphere and cylinder are typed: -2.00 + (-1.00 / 2)
        // = -2.50.
        assertEquals("-2.50", field(screen, R.id.optometry_odSe));

        ComputerOptometryDetailActivity detail = saveTyped(screen);

        Map<String, Object> record = onlyRecord();
        assertEquals("-2.00", record.get("rArSph"));
        assertEquals("-0.50", record.get("lArCyl"));
        assertEquals("-2.50", record.get("odSe"));
        assertEquals("-1.75", record.get("osSe"));
        assertEquals(customer.getEncryptId(), record.get("customerEncryptId"));
        // The record points to the visit it was saved under, and that visit's eye type is "3".
        Map<String, Object> encounter = server.store("Encounters").get(String.valueOf(record.get("encounterEncryptId")));
        assertEquals("3", encounter.get("eyeType"));

        assertEquals("-2.00", field(detail, R.id.optometry_rArSph));
        assertEquals("180", field(detail, R.id.optometry_lArAxial));
        assertEquals("-1.75", field(detail, R.id.optometry_osSe));
        TextView rMydriasis = detail.findViewById(R.id.optometry_rMydriasis_tvw);
        assertEquals("否", rMydriasis.getText().toString());
        // The right-eye mydriasis value shows "否" and shares its parent with the label "右眼散瞳",
        // which ties the value to its label.
        assertEquals(rMydriasis.getParent(), GeneralInspectionTest.viewWithText(detail.getWindow().getDecorView(), "右眼散瞳").getParent());
    }

    @Test
    public void valuesOutsideTheRegexesAreRefused() throws Exception {
        ComputerOptometryActivity screen = openNew();
        // -25 is outside the sphere range of -22 to 22, so the finish click brings up a dialog
        // instead of saving.
        type(screen, R.id.optometry_rArSph, "-25");
        screen.findViewById(R.id.computer_optometry_finish_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.txt_msg).contains("球镜必须是-22至22"));
        dialog.findViewById(R.id.btn_pos).performClick();
        // The sphere is cleared so only the pupil distance is wrong: 90 is above the range of 20
        // to 85.
        type(screen, R.id.optometry_rArSph, "");
        type(screen, R.id.optometry_pupilDistance, "90");
        // Waiting past one second lets the second finish click through the screen's double-tap
        // guard.
        idle(1100);
        screen.findViewById(R.id.computer_optometry_finish_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.txt_msg).contains("瞳孔间距必须是20至85"));
        // Neither try reached the server.
        assertEquals(0, server.store("Optometrys").size());
    }

    @Test
    public void detailIsEditedAndDeleted() throws Exception {
        ComputerOptometryDetailActivity detail = saveTyped(openNew());
        // The encrypted id is taken from the stored record so the same record can be looked up
        // after edit and delete.
        String id = String.valueOf(onlyRecord().get("encryptId"));

        idle(1100);
        detail.findViewById(R.id.computer_optometry_edit_btn).performClick();
        // Raising the right sphere to -3.00 with its -1.00 cylinder makes the recomputed SE -3.00
        // + (-0.50) = -3.50, which is checked in storage after saving.
        type(detail, R.id.optometry_rArSph, "-3.00");
        idle(1100);
        detail.findViewById(R.id.computer_optometry_finish_btn).performClick();
        ComputerOptometryDetailActivity reopened = open(ComputerOptometryDetailActivity.class, awaitStarted());
        awaitFilled(reopened, R.id.optometry_rArSph);
        assertEquals("-3.00", server.store("Optometrys").get(id).get("rArSph"));
        assertEquals("-3.50", server.store("Optometrys").get(id).get("odSe"));
        assertEquals("-3.00", field(reopened, R.id.optometry_rArSph));

        idle(1100);
        reopened.findViewById(R.id.computer_optometry_delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();
        // Deleting finishes the detail screen once the server answers; the loop waits up to about
        // five seconds for that before checking the record is gone and the result code is 10002.
        for (int i = 0; i < 100 && !reopened.isFinishing(); i++) {
            idle(50);
        }
        assertNull(server.store("Optometrys").get(id));
        assertTrue(reopened.isFinishing());
        assertEquals(10002, shadowOf(reopened).getResultCode());
    }

    @Test
    public void aCameraPictureAddedInEditIsTakenAndCroppedInTheAppsPictureFolder() throws Exception {
        ComputerOptometryDetailActivity detail = saveTyped(openNew());
        GeneralInspectionTest.installMediaScanner();
        shadowOf(detail.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        idle(1100);
        detail.findViewById(R.id.computer_optometry_edit_btn).performClick();
        idle(100);
        GridView grid = detail.findViewById(R.id.computer_optometry_gridview);
        // The first grid cell is tapped in edit mode, and "相机" is chosen in the sheet.
        grid.getChildAt(0).findViewById(R.id.activity_medical_details_gridview_item_imageview).performClick();
        GeneralInspectionTest.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相机").performClick();

        File folder = new File(detail.getExternalFilesDir(null), "medicalPictures");
        // Both the camera output and the crop output must land in the app's own "medicalPictures"
        // folder under its external files.
        Intent camera = GeneralInspectionTest.answerWithFile(detail, "raw photo");
        assertEquals(folder, new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).getParentFile());
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(folder, new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).getParentFile());
    }

    // ---------------------------------------------------------------- the printout photo

    private Intent cameraIntent;

    /** From the new record, "拍照识别验光单" opens the printout camera, whose preview starts. */
    private CameraOptometryActivity openCamera(ComputerOptometryActivity screen) throws Exception {
        screen.findViewById(R.id.computer_optometry_recognise_btn).performClick();
        // The intent is kept in cameraIntent so returnRecognition can hand the result back as the
        // answer to this same request.
        Intent intent = cameraIntent = awaitStarted();
        assertEquals(CameraOptometryActivity.class.getName(), intent.getComponent().getClassName());
        CameraOptometryActivity camera = open(CameraOptometryActivity.class, intent);
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.surfaceView);
        // The preview starts when its surface is created, and Robolectric does not create one, so
        // every registered callback is called by hand.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return camera;
    }

    /** The printout screen finishes with its recognition (10006), which the new record takes. */
    private void returnRecognition(ComputerOptometryActivity screen, CameraOptometryActivity camera) throws Exception {
        // Waits up to about five seconds for the camera screen to finish, then requires result
        // code 10006 and delivers that code and intent to the record screen; openCamera must have
        // run first so cameraIntent is set.
        for (int i = 0; i < 100 && !camera.isFinishing(); i++) {
            idle(50);
        }
        assertEquals(10006, shadowOf(camera).getResultCode());
        shadowOf(screen).receiveResult(cameraIntent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
    }

    /** Clicks a row of the list in the pop-up last shown. */
    private static void clickPopupRow(int listId, int row) {
        // Takes the newest pop-up window, which must still be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(listId);
        View content = popup.getContentView();
        // The content is measured at 600 px wide and up to 900 px tall and laid out so the
        // RecyclerView creates its row views; without this getChildAt returns null.
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        list.getChildAt(row).performClick();
    }

    /** The camera the printout screen opened. */
    private static Camera device(CameraOptometryActivity camera) throws Exception {
        // Reads CameraManager's private "camera" field through reflection, from the same singleton
        // the camera screen uses.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.getInstance(camera.getApplication()));
    }

    /**
     * The camera is held over a printout for as long as the reader needs (eleven frames): the
     * paper, light on a dark desk, with its lines in the refractometer's dot type (4 px a dot).
     */
    private static void showPrintout(CameraOptometryActivity camera, String... lines) throws Exception {
        Camera device = device(camera);
        // The frame is sized as a YUV 4:2:0 preview: width × height luma bytes then half as many
        // chroma bytes, for example 640 × 480 gives 460800 bytes.
        Camera.Size size = device.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral chroma value, so after the luma plane is drawn the frame is grey with
        // no colour.
        Arrays.fill(frame, (byte) 128);
        boolean[][] dots = OcrEndpoints.print(lines);
        // Text starts 10 px below the middle and a tenth of the width from the left, inside the
        // paper, which covers 5% to 95% of each side.
        int textTop = size.height / 2 + 10;
        int textLeft = size.width / 10;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean paper = x >= size.width / 20 && x < size.width * 19 / 20 && y >= size.height / 20 && y < size.height * 19 / 20;
                // Each dot is 4 × 4 px: with textLeft 64, pixel x = 71 gives column (71 - 64) / 4
                // = 1; the y and x checks before the dot lookup keep negative rows and columns
                // out.
                int row = (y - textTop) / 4;
                int column = (x - textLeft) / 4;
                boolean ink = y >= textTop && x >= textLeft && row < dots.length && column < dots[0].length && dots[row][column];
                // Luma is 30 off the paper for the dark desk, 10 for ink and 235 for bare paper.
                frame[y * size.width + x] = (byte) (!paper ? 30 : ink ? 10 : 235);
            }
        }
        // The same frame is sent to the preview callback eleven times in a row.
        for (int i = 0; i < 11; i++) {
            shadowOf(device).invokePreviewCallback(frame);
        }
    }

    @Test
    public void printoutPhotoIsRecognisedIntoTheFields() throws Exception {
        ComputerOptometryActivity screen = openNew();
        CameraOptometryActivity camera = openCamera(screen);
        // The camera screen starts on the first template; the header menu then picks the first row
        // of the top list and the second row of the model list, which changes the template shown.
        assertEquals("Topcon-KR-800-拍摄中", ((TextView) camera.findViewById(R.id.template_name_tvw)).getText().toString());
        camera.findViewById(R.id.include_header_right_llt).performClick();
        clickPopupRow(R.id.layout_top_pop_rvw, 0);
        clickPopupRow(R.id.layout_model_pop_rvw, 1);
        assertEquals("Topcon-RM-800-拍摄中", ((TextView) camera.findViewById(R.id.template_name_tvw)).getText().toString());

        // The three printout lines carry the same values saveTyped types, so recognition should
        // give the same fields and the SE values -2.50 and -1.75.
        showPrintout(camera, "R -2.00 -1.00 90", "L -1.50 -0.50 180", "PD 60");
        returnRecognition(screen, camera);

        assertEquals("-2.00", field(screen, R.id.optometry_rArSph));
        assertEquals("-1.00", field(screen, R.id.optometry_rArCyl));
        assertEquals("90", field(screen, R.id.optometry_rArAxial));
        assertEquals("-1.50", field(screen, R.id.optometry_lArSph));
        assertEquals("-0.50", field(screen, R.id.optometry_lArCyl));
        assertEquals("180", field(screen, R.id.optometry_lArAxial));
        assertEquals("60", field(screen, R.id.optometry_pupilDistance));
        assertEquals("-2.50", field(screen, R.id.optometry_odSe));
        assertEquals("-1.75", field(screen, R.id.optometry_osSe));
    }

    /** A camera whose shutter photographs a printout (Robolectric's gives an empty picture). */
    @Implements(Camera.class)
    public static class PrintoutCamera extends ShadowCamera {
        /**
         * Static, so the test sets it before the shutter is pressed and takePicture returns it
         * through the JPEG callback.
         */
        static byte[] photo;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, with the set bytes and a null camera; the shutter
            // and raw callbacks are not called.
            jpeg.onPictureTaken(photo, null);
        }
    }

    @Test
    @Config(shadows = PrintoutCamera.class)
    public void theShutterSendsItsPhotoOfThePrintout() throws Exception {
        ComputerOptometryActivity screen = openNew();
        CameraOptometryActivity camera = openCamera(screen);
        boolean[][] dots = OcrEndpoints.print("R -0.75 -0.25 15", "L -1.00 -0.50 165", "PD 58");
        // The picture is the dot text at 4 px a dot plus 160 px: a 40 px dark border, then 40 px
        // of white paper before the text starts at 80 px.
        Bitmap photo = Bitmap.createBitmap(dots[0].length * 4 + 160, dots.length * 4 + 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 30, 30));
        for (int y = 40; y < photo.getHeight() - 40; y++) {
            for (int x = 40; x < photo.getWidth() - 40; x++) {
                // Pixels are ink where the offset from 80 px falls on a set dot, for example x =
                // 85 gives column (85 - 80) / 4 = 1.
                boolean ink = y >= 80 && x >= 80 && (y - 80) / 4 < dots.length && (x - 80) / 4 < dots[0].length
                        && dots[(y - 80) / 4][(x - 80) / 4];
                photo.setPixel(x, y, ink ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Compressed as a JPEG at quality 95, the bytes are what the replaced shutter hands back.
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        PrintoutCamera.photo = jpeg.toByteArray();

        // The shutter button takes the picture, and its recognition goes back to the record screen
        // as with preview frames.
        camera.findViewById(R.id.photos_iv).performClick();
        returnRecognition(screen, camera);
        assertEquals("-0.75", field(screen, R.id.optometry_rArSph));
        assertEquals("165", field(screen, R.id.optometry_lArAxial));
        assertEquals("58", field(screen, R.id.optometry_pupilDistance));
    }

    @Test
    public void printoutTheServiceCannotReadIsRefusedAndScanningGoesOn() throws Exception {
        CameraOptometryActivity camera = openCamera(openNew());
        // With no lines the printout is blank paper, which the recognition service cannot read.
        showPrintout(camera); // a blank slip
        // Waits up to about five seconds for a toast; after the failure the screen stays open and
        // the preview keeps running so scanning goes on.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle(50);
        }
        assertEquals("识别失败，请重新拍照", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
        assertTrue(shadowOf(device(camera)).isPreviewing());
    }
}
