/*
 * Tests the fundus exam screens against StandInServer: a record made from the camera's frames,
 * shown and edited in the detail, deleted, sent for AI detection with the result coming back by
 * push, shared, and its links followed. Records come either through the app, with saveFundus
 * filling and saving FundiActivity, or straight into the server store with addFundus, and
 * openDetail opens FundiDetailActivity on an id either way. Assertions read the server's "Fundi"
 * store and its object store back, so they check what the app actually sent rather than what the
 * screen shows. Screens are followed through awaitStarted, and taps in a row are spaced by idling
 * past each screen's one-second guard against double taps.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotro.eyeScope.AppDriver;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.FundiDetail;
import com.pelnotro.eyeScope.controller.service.GeTuiIntentService;
import com.igexin.sdk.PushManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.FundusEndpoints;
import standin.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FundusTest {
    private StandInServer server;
    /**
     * The running application, used for files, intents, installed packages and started services.
     */
    private Application app;
    /**
     * The intent logIn returns, kept for opening a visit from the home list.
     */
    private Intent main;

    @Before
    public void setUp() throws Exception {
        server = server();
        app = RuntimeEnvironment.getApplication();
        // obsClient is static, so it carries over between tests in one JVM; nulling it before
        // logIn makes each test start without one.
        EyeApplication.obsClient = null;
        main = logIn();
    }

    /**
     * Sex "0" is what the app later shows as 男, as both the share description and the diabetes
     * report extras check.
     */
    private String addPatient(String name) {
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", name);
        patient.put("sex", "0");
        patient.put("birthday", "1970-03-02");
        patient.put("isStudent", "0");
        // Returns the new patient's id, which the tests use as the customer's encrypt id.
        return server.add("Customers", StandInServer.DEMO_PHONE, patient);
    }

    /** Taps a button of the detail, runs the screen it starts, and leaves it with back. */
    private static void openAndLeave(FundiDetailActivity detail, int buttonId, Class<? extends android.app.Activity> screen)
            throws Exception {
        // PatientTest.tap waits out the tap guard before clicking, so the link is not dropped as a
        // double tap.
        PatientTest.tap(detail, buttonId);
        Intent started = awaitStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Built straight from the started intent, so the screen gets exactly the extras the detail
        // sent.
        org.robolectric.android.controller.ActivityController<? extends android.app.Activity> controller =
                Robolectric.buildActivity(screen, started).setup();
        idle(300);
        // Back must finish the screen; it is then destroyed so it does not stay running beside the
        // detail.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * The content is plain text, not image data; the bytes alone identify each eye's file when the
     * test later compares what the server stored.
     */
    private File picture(String name, String content) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The fundus screen as the camera opens it with the frames it took of each eye. */
    private FundiActivity openNewFundus(String customerId, String name, File left, File right) {
        Customer customer = new Customer();
        customer.setEncryptId(customerId);
        customer.setName(name);
        customer.setSex("0");
        customer.setAge("56");
        customer.setIsStudent("0");
        ArrayList<String> lefts = new ArrayList<>();
        lefts.add(left.getPath());
        ArrayList<String> rights = new ArrayList<>();
        rights.add(right.getPath());
        // Each eye gets a single path list, under the extras the camera passes, with eyeScopeType
        // 2.
        Intent intent = new Intent(app, FundiActivity.class);
        intent.putExtra("customer", customer);
        intent.putStringArrayListExtra("selectPathsLeft", lefts);
        intent.putStringArrayListExtra("selectPathsRight", rights);
        intent.putExtra("eyeScopeType", 2);
        return open(FundiActivity.class, intent);
    }

    /** The patient's visit of today, as the encounter screen leaves it. */
    private String encounterToday(String customerId) {
        Map<String, Object> encounter = new HashMap<>();
        encounter.put("customerEncryptId", customerId);
        // Today's date as yyyy-MM-dd, so the fundus screen finds this as the patient's visit of
        // the day and fills its fields from it.
        encounter.put("visitDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        encounter.put("eyeType", "1");
        encounter.put("symptom", "视物模糊");
        encounter.put("duration", "3天");
        return server.add("Encounters", StandInServer.DEMO_PHONE, encounter);
    }

    /**
     * A fundus record the app made: a new patient's fundus screen saved with a picture of each eye
     * and the visit's fields, the patient having no visit that day.
     */
    private String saveFundus() throws Exception {
        // This patient has no visit that day, so the save itself has to make one, which the edit
        // test then finds on the home list.
        String customerId = addPatient("李视网");
        FundiActivity screen = openNewFundus(customerId, "李视网", picture("l.jpg", "left fundus"), picture("r.jpg", "right fundus"));
        idle(500);
        PatientTest.pick(screen, R.id.encounters_eye_type_rlt, "左眼");
        PatientTest.tap(screen, R.id.encounters_symptom_rlt);
        Dialog symptom = ShadowDialog.getLatestDialog();
        ((EditText) symptom.findViewById(R.id.dialog_option_ett)).setText("眼前黑影");
        symptom.findViewById(R.id.dialog_option_ok_btn).performClick();
        ((EditText) screen.findViewById(R.id.encounters_duration_value_tvw)).setText("2");
        // The number entered above and the unit picked here come back from the detail together as
        // "2周".
        PatientTest.pick(screen, R.id.encounters_duration_rlt, "周");
        ((EditText) screen.findViewById(R.id.fundi_lCd)).setText("0.4");
        ((EditText) screen.findViewById(R.id.fundi_remark_ett)).setText("初诊");
        PatientTest.tap(screen, R.id.fundi_finish_btn);
        // The saved record's id, read from the intent that opens its detail.
        return awaitStarted().getStringExtra("encryptId");
    }

    @Test
    public void fundusFramesBecomeARecordWithItsPictures() throws Exception {
        String customerId = addPatient("张眼底");
        String encounterId = encounterToday(customerId);
        // A visit exists today here, so the screen shows its symptom before anything is entered,
        // as the next assertion checks.
        FundiActivity screen = openNewFundus(customerId, "张眼底", picture("l.jpg", "left fundus"), picture("r.jpg", "right fundus"));
        idle(500);
        assertEquals("视物模糊", ((TextView) screen.findViewById(R.id.encounters_symptom_value_tvw)).getText().toString());

        // Reflection reaches the screen's private left-eye grid, since the test needs its adapter.
        java.lang.reflect.Field grid = FundiActivity.class.getDeclaredField("leftGridView");
        grid.setAccessible(true);
        GridView leftEye = (GridView) grid.get(screen);
        // Position 1 is the tile after the first; the grid has two tiles, and cancelling the
        // dialog with btn_neg must keep it at two.
        leftEye.getAdapter().getView(1, null, leftEye).findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt).performClick();
        Dialog ask = ShadowDialog.getLatestDialog(); // the picture grid asks before deleting
        assertEquals("确定要删除这张图片?", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
        ask.findViewById(R.id.btn_neg).performClick();
        assertEquals(2, leftEye.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.fundi_lCd)).setText("0.3");
        ((EditText) screen.findViewById(R.id.fundi_remark_ett)).setText("复查");
        screen.findViewById(R.id.fundi_lOpticDisc).performClick();
        PatientTest.tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_rvw), "水肿");
        idle(1100); // the screen drops a second tap within a second
        screen.findViewById(R.id.fundi_finish_btn).performClick();
        Intent detail = awaitStarted();

        assertEquals(FundiDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The "Fundi" store is keyed by the record's encrypt id, the same id handed to the detail
        // screen.
        Map<String, Object> kept = server.store("Fundi").get(detail.getStringExtra("encryptId"));
        // The new record is linked to the visit made earlier that day rather than to a new one.
        assertEquals(encounterId, kept.get("encounterEncryptId"));
        assertEquals("0.3", kept.get("lCd"));
        assertEquals("复查", kept.get("remark"));
        assertEquals("水肿", kept.get("lOpticDisc"));
        assertEquals("水肿", text(openDetail(detail.getStringExtra("encryptId")), R.id.fundi_lOpticDisc));
        // The uploaded objects hold exactly the bytes written by picture, so each eye's file
        // reached its own key.
        assertArrayEquals("left fundus".getBytes(StandardCharsets.UTF_8), server.object(String.valueOf(kept.get("leftImg"))));
        assertArrayEquals("right fundus".getBytes(StandardCharsets.UTF_8), server.object(String.valueOf(kept.get("rightImg"))));
    }

    /**
     * Image bytes stored under both picture keys of addFundus, for the detail to load.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");

    /** A fundus record of a new patient, as the server keeps what FundiActivity sends, with a picture of each eye. */
    String addFundus() {
        String customerId = addPatient("李视网");
        // Objects are stored first so the record's leftImg and rightImg keys point to objects that
        // exist.
        server.putObject("exam/fundus/l1.png", PNG);
        server.putObject("exam/fundus/r1.png", PNG);
        Map<String, Object> fundus = new HashMap<>();
        fundus.put("customerEncryptId", customerId);
        // The record is tied to a visit of today made for the same patient.
        fundus.put("encounterEncryptId", encounterToday(customerId));
        fundus.put("lCd", "0.4");
        fundus.put("rCd", "0.5");
        fundus.put("remark", "初诊");
        fundus.put("leftImg", "exam/fundus/l1.png");
        fundus.put("rightImg", "exam/fundus/r1.png");
        return server.add("Fundi", StandInServer.DEMO_PHONE, fundus);
    }

    FundiDetailActivity openDetail(String id) throws Exception {
        Intent intent = new Intent(app, FundiDetailActivity.class);
        intent.putExtra("encryptId", id);
        FundiDetailActivity detail = open(FundiDetailActivity.class, intent);
        // Gives the detail time to load the record from the server before the test reads its
        // fields.
        idle(600);
        return detail;
    }

    /**
     * Package-private and static so other tests can read a screen's text the same way.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheRecordAndEditsIt() throws Exception {
        String id = saveFundus();
        FundiDetailActivity detail = openDetail(id);
        // The values entered in saveFundus come back from the server into the detail: eye type,
        // symptom, and the duration number with its unit.
        assertEquals("0.4", text(detail, R.id.fundi_lCd));
        assertEquals("初诊", text(detail, R.id.anterior_segments_remark_ett));
        assertEquals("李视网", text(detail, R.id.mw_no_student_user_name_tvw));
        assertEquals("左眼", text(detail, R.id.encounters_eye_type_value_tvw));
        assertEquals("眼前黑影", text(detail, R.id.encounters_symptom_value_tvw));
        assertEquals("2周", text(detail, R.id.encounters_duration_value_tvw));

        // the save made the patient's visit of the day, on the home list, whose detail lists the record
        EncountersDetailActivity visit = AppDriver.openVisitFromHome(main, "李视网");
        assertEquals("眼前黑影", text(visit, R.id.encounters_symptom_value_tvw));
        List<?> fundi = AppDriver.adapter(visit, R.id.fundi_list_rvw).getData();
        // The visit's fundus list has this record first, by its encrypt id.
        assertEquals(id, ((com.pelnotro.eyeScope.bean.Fundus) fundi.get(0)).getEncryptId());

        // Switches the detail into editing; the idle after it keeps the next click from being
        // dropped by the guard.
        detail.findViewById(R.id.anterior_segments_edit_btn).performClick();
        idle(1100); // the screen drops a second tap within a second
        ((EditText) detail.findViewById(R.id.fundi_lCd)).setText("0.6");
        ((EditText) detail.findViewById(R.id.anterior_segments_remark_ett)).setText("复诊");
        // the eyes' picture grids (right, then left), each with the add tile first: the left picture goes
        GridView left = ((android.view.ViewGroup) detail.findViewById(R.id.activity_medical_new_otherinfo)).getChildAt(1)
                .findViewById(R.id.activity_medical_details_chilren_image_gridview);
        // Position 1 skips the add tile, so it is the left picture's delete button that is
        // clicked.
        left.getAdapter().getView(1, null, left).findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt).performClick();
        // Confirming with btn_pos removes the picture; the finish click then saves and starts the
        // detail again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        detail.findViewById(R.id.anterior_segments_finish_btn).performClick();
        Intent again = awaitStarted();

        assertEquals(FundiDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("0.6", server.store("Fundi").get(id).get("lCd"));
        assertEquals("复诊", server.store("Fundi").get(id).get("remark"));
        // After the save the left picture key is gone while the right one still points to a stored
        // object.
        assertNull(server.store("Fundi").get(id).get("leftImg"));
        assertNotNull(server.object(String.valueOf(server.store("Fundi").get(id).get("rightImg"))));
    }

    @Test
    public void deleteAsksThenRemovesTheRecord() throws Exception {
        String id = saveFundus();
        FundiDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.anterior_segments_delete_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除吗", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
        ask.findViewById(R.id.btn_pos).performClick();
        // Waits up to 100 × 50 ms of idling for the delete to finish the screen.
        for (int i = 0; i < 100 && !detail.isFinishing(); i++) {
            idle(50);
        }
        assertTrue(detail.isFinishing());
        // The record is gone from the server store, not just from the screen.
        assertNull(server.store("Fundi").get(id));
    }

    @Test
    public void aiDetectionOfTheLeftEyeComesBackByPush() throws Exception {
        String id = addFundus();
        // With a report on the record, the consult and report buttons lead to the report screens
        // opened below.
        Map<String, Object> consult = new HashMap<>(); // a consultant reported on the record
        consult.put("examineEncryptId", id);
        consult.put("reportType", "1");
        consult.put("shareId", "share-" + id);
        server.add("Report", StandInServer.DEMO_PHONE, consult);
        // Drains any pushes queued earlier, so the count below holds only this detection's push.
        FundusEndpoints.takePushes();
        FundiDetailActivity detail = openDetail(id);
        assertEquals("智能\n检测", text(detail, R.id.activity_medical_new_intelligent_detection_tvw));

        detail.findViewById(R.id.activity_medical_new_intelligent_detection_tvw).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Clicking the right eye's checkbox leaves only the left eye for detection.
        ask.findViewById(R.id.dialog_intelligent_detection_image_right_cbx).performClick(); // right eye out
        ask.findViewById(R.id.dialog_intelligent_detection_detection_btn).performClick();
        List<String> pushes = new ArrayList<>();
        // Waits up to 100 × 50 ms of idling for the push to be queued.
        for (int i = 0; i < 100 && pushes.isEmpty(); i++) {
            idle(50);
            pushes.addAll(FundusEndpoints.takePushes());
        }
        assertEquals(1, pushes.size());
        // while the result is on its way, the consult report is read and the report editor
        // opened, each left again
        openAndLeave(detail, R.id.details_remote_btn, ReportDetailActivity.class);
        openAndLeave(detail, R.id.details_report_btn, ReportActivity.class);
        // Delivers the queued push payload, which must be accepted; the service it starts is then
        // run by hand, since Robolectric only records started services.
        assertTrue(PushManager.getInstance().deliver(app, pushes.get(0).getBytes(StandardCharsets.UTF_8)));
        Intent push = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GeTuiIntentService.class, push).create().startCommand(0, 1);
        idle(200);

        // The label changes from "智能\n检测" to "查看\n报告" only once the pushed result is handled, and
        // the record then has a taskId.
        assertEquals("查看\n报告", text(detail, R.id.activity_medical_new_intelligent_detection_tvw));
        assertTrue(server.store("Fundi").get(id).get("taskId") != null);
    }

    @Test
    public void sharingToQQReachesTheShareServiceWithTheRecordsLink() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // The package is installed before the detail opens, so it is present when the share is
        // made.
        shadowOf(app.getPackageManager()).installPackage(qq);
        String id = addFundus();
        FundiDetailActivity detail = openDetail(id);
        // The shared list is read as a count before and after, so entries left by earlier shares
        // do not matter.
        int before = ShareAction.getShared().size();
        detail.findViewById(R.id.include_header_right_llt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_qq_llt).performClick();
        // the thumbnail (the record's cover) loads in the background, then the share is made
        for (int i = 0; i < 100 && ShareAction.getShared().size() == before; i++) {
            idle(50);
        }
        List<ShareAction.Shared> shared = ShareAction.getShared();
        assertEquals(before + 1, shared.size());
        assertEquals(SHARE_MEDIA.QQ, shared.get(before).platform);
        // The link carries the inspection type and ends with the record's id.
        assertEquals("https://portal.example/inspection/share?inspectionType=3&encryptId=" + id, shared.get(before).url);
        assertEquals("眼底检查", shared.get(before).title);
        // The age the description must show: full years from the patient's birthday in addPatient
        // to today.
        String age = String.valueOf(java.time.Period.between(java.time.LocalDate.of(1970, 3, 2), java.time.LocalDate.now()).getYears());
        assertTrue(shared.get(before).description, shared.get(before).description.startsWith("患者男, 年龄" + age + ","));
    }

    @Test
    public void theDetailsLinksStartTheirScreensWithTheExtrasTheyRead() throws Exception {
        String id = addFundus();
        // A finished task with a result for each eye makes the detection button read "查看报告" and
        // open the diabetes report.
        server.store("Fundi").get(id).put("taskStatus", "2");
        server.store("Fundi").get(id).put("taskResult",
                "{\"left_eye\":\"轻度非增殖期\",\"left_val\":\"1\",\"right_eye\":\"无明显糖网病变\",\"right_val\":\"0\"}");
        FundiDetailActivity detail = openDetail(id);

        // With no report on the record, this button opens the doctor choice for a consultation.
        detail.findViewById(R.id.details_remote_btn).performClick(); // 发起会诊
        Intent consultation = awaitStarted();
        assertEquals(ChooseDoctorActivity.class.getName(), consultation.getComponent().getClassName());
        assertEquals(id, consultation.getStringExtra("encryptId"));

        idle(1100); // the screen drops a second tap within a second
        detail.findViewById(R.id.activity_medical_new_intelligent_detection_tvw).performClick(); // 查看报告
        Intent diabetes = awaitStarted();
        assertEquals(DiabetesReportActivity.class.getName(), diabetes.getComponent().getClassName());
        assertEquals("男", diabetes.getStringExtra("sex"));
        assertEquals("轻度非增殖期", diabetes.getStringExtra("left_eye"));
        assertEquals("1", diabetes.getStringExtra("left_val"));
        assertEquals("无明显糖网病变", diabetes.getStringExtra("right_eye"));
        assertEquals("0", diabetes.getStringExtra("right_val"));
        assertEquals(id, diabetes.getStringExtra("diaRecordId"));
        // The classification extra is 1 here, with left_val "1" and right_val "0" in the stored
        // result.
        assertEquals(1, diabetes.getIntExtra("classification", -1));

        idle(1100);
        // With no report yet, this button opens the report editor with the record's detail
        // parcelled in.
        detail.findViewById(R.id.details_report_btn).performClick(); // 出报告
        Intent editor = awaitStarted();
        assertEquals(ReportActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("诊断报告", editor.getStringExtra("reportText1"));
        assertEquals(id, ((FundiDetail) editor.getParcelableExtra("fundiDetail1")).getEncryptId());

        Map<String, Object> report = new HashMap<>();
        report.put("examineEncryptId", id);
        report.put("shareId", "share-" + id);
        server.add("Report", StandInServer.DEMO_PHONE, report);
        // A fresh detail is opened because the first one loaded before the report existed; with a
        // report, the same button opens the report with its share id.
        openDetail(id).findViewById(R.id.details_report_btn).performClick(); // 诊断报告
        Intent read = awaitStarted();
        assertEquals(ReportDetailActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("share-" + id, read.getStringExtra("reportShareId"));
        assertEquals("诊断报告", read.getStringExtra("reportText"));
    }
}
