/*
 * Drives the fundus report flow end to end. A fundus record with pictures of both eyes is seeded
 * through the server's Customers, Encounters and Fundi stores. The report editor is reached from
 * the fundus detail screen, filled in and saved. The saved Report record is then read back through
 * the report list tab and the report detail screen. A second test walks through the editor's input
 * checks, each shown as a message dialog, in the order the editor applies them.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;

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
public class ReportTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = server();
        app = RuntimeEnvironment.getApplication();
        // obsClient is a static field on EyeApplication, so it is set to null before each test
        // rather than carried over from an earlier one.
        EyeApplication.obsClient = null;
        logIn();
    }

    /** A fundus record of a new patient with a picture of each eye. */
    private String addFundus(String name) {
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", name);
        patient.put("sex", "1");
        patient.put("age", "61");
        patient.put("isStudent", "0");
        // The patient is stored first because its id links both the encounter and the fundus
        // record; the encounter's id is then put into the fundus record in turn.
        String customerId = server.add("Customers", StandInServer.DEMO_PHONE, patient);
        Map<String, Object> visit = new HashMap<>();
        visit.put("customerEncryptId", customerId);
        visit.put("eyeType", "1");
        visit.put("symptom", "视力下降");
        visit.put("duration", "1月");
        visit.put("visitDate", "2026-12-02");
        Map<String, Object> fundus = new HashMap<>();
        fundus.put("customerEncryptId", customerId);
        fundus.put("encounterEncryptId", server.add("Encounters", StandInServer.DEMO_PHONE, visit));
        // The left eye gets two picture paths joined by a comma and the right eye gets one, so
        // each eye's picker has pictures to choose from.
        fundus.put("leftImg", "exam/fundus/a1.jpg,exam/fundus/a2.jpg");
        fundus.put("rightImg", "exam/fundus/b1.jpg");
        // The fundus is seeded with reportStatus "0", and the detail screen is then expected to
        // show its 出报告 button.
        fundus.put("reportStatus", "0");
        return server.add("Fundi", StandInServer.DEMO_PHONE, fundus);
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Opens the picker of the eye grid (the add tile), checks its first picture and confirms. */
    private static void pickFirst(GridView grid) throws Exception {
        // Child 0 of the eye grid is the tile whose image opens the picture picker dialog.
        grid.getChildAt(0).findViewById(R.id.activity_medical_gridview_item_imageview).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView pictures = picker.findViewById(R.id.dialog_photo_picker_gvw);
        idle(100);
        // Only the first picture's checkbox is ticked, so one picture per eye is chosen.
        pictures.getChildAt(0).findViewById(R.id.dialog_photo_picker_item_cbx).performClick();
        picker.findViewById(R.id.dialog_photo_picker_confirm_btn).performClick();
        idle(100);
    }

    private ReportActivity openReportEditor(String fundusId) throws Exception {
        Intent intent = new Intent(app, FundiDetailActivity.class);
        intent.putExtra("encryptId", fundusId);
        FundiDetailActivity detail = open(FundiDetailActivity.class, intent);
        idle(600);
        TextView report = detail.findViewById(R.id.details_report_btn);
        // The button label confirms the record has no report yet, before the button is tapped to
        // start the editor.
        assertEquals("出报告", report.getText().toString());
        report.performClick();
        Intent editor = awaitStarted();
        assertEquals(ReportActivity.class.getName(), editor.getComponent().getClassName());
        ReportActivity screen = open(ReportActivity.class, editor);
        idle(300);
        return screen;
    }

    /**
     * Returns the picture grid of the section at the given index in activity_report_otherinfo.
     * Index 0 is the grid saved as the left eye and 1 the right, as the first test's store checks
     * show.
     */
    private static GridView eyeGrid(ReportActivity screen, int index) {
        ViewGroup sections = screen.findViewById(R.id.activity_report_otherinfo);
        return sections.getChildAt(index).findViewById(R.id.activity_medical_new_chilren_image_gridview);
    }

    @Test
    public void reportForAFundusRecordIsListedAndReadBack() throws Exception {
        String fundusId = addFundus("王报告");
        ReportActivity screen = openReportEditor(fundusId);
        type(screen, R.id.activity_report_departmentName_ett, "内分泌科");
        type(screen, R.id.activity_report_doctorName_ett, "陈医生");
        type(screen, R.id.activity_report_clinical_diagnosis_ett, "轻度非增殖期糖网");
        type(screen, R.id.activity_report_eyeLeftVision_ett, "0.8");
        pickFirst(eyeGrid(screen, 0));
        pickFirst(eyeGrid(screen, 1));
        screen.findViewById(R.id.activity_report_finish_bt).performClick();
        // Waits for the screen to finish, idling 50 at a time for up to 100 rounds and stopping as
        // soon as it finishes.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            idle(50);
        }
        assertTrue(screen.isFinishing());

        Map<String, Object> kept = null;
        // The saved report is found by an examineEncryptId equal to the fundus id; if several
        // match, the last one seen is kept.
        for (Map<String, Object> report : server.store("Report").values()) {
            if (fundusId.equals(report.get("examineEncryptId"))) {
                kept = report;
            }
        }
        assertEquals("轻度非增殖期糖网", kept.get("clinicalDiagnosis"));
        // Which left picture comes first is not fixed, so only the prefix shared by both left
        // paths is checked; the right eye had just one path.
        assertTrue(String.valueOf(kept.get("eyeLeftImg")).startsWith("exam/fundus/a"));
        assertEquals("exam/fundus/b1.jpg", kept.get("eyeRightImg"));

        // The report list is on page 3 of the main screen's pager, which is selected before the
        // list's adapter is read.
        MainTabbarActivity main = open(MainTabbarActivity.class, new Intent(app, MainTabbarActivity.class));
        idle(300);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_tabbar_vpr)).setCurrentItem(3);
        idle(500);
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> reports = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>)
                ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.report_rvw)).getAdapter();
        assertEquals("王报告", ((com.pelnotro.eyeScope.bean.Report4List) reports.getData().get(0)).getCustomerName());

        Intent read = new Intent(app, ReportDetailActivity.class);
        // The detail screen is opened by the shareId read from the stored report.
        read.putExtra("reportShareId", String.valueOf(kept.get("shareId")));
        read.putExtra("reportText", "诊断报告");
        ReportDetailActivity detail = open(ReportDetailActivity.class, read);
        idle(500);
        assertEquals("轻度非增殖期糖网", ((TextView) detail.findViewById(R.id.activity_report_clinical_diagnosis_ett)).getText().toString());
        assertEquals("陈医生", ((TextView) detail.findViewById(R.id.activity_report_doctorName_ett)).getText().toString());
        GridView leftPictures = ((ViewGroup) detail.findViewById(R.id.activity_report_otherinfo)).getChildAt(0)
                .findViewById(R.id.activity_medical_details_chilren_image_gridview);
        // One picture was picked for the left eye, so its grid holds one item.
        assertEquals(1, leftPictures.getAdapter().getCount());
    }

    @Test
    public void diagnosisReportNeedsDepartmentDoctorDiagnosisAndAPicture() throws Exception {
        ReportActivity screen = openReportEditor(addFundus("孙校验"));
        // The department field is cleared first, so the department check is the first one to fail.
        type(screen, R.id.activity_report_departmentName_ett, "");
        screen.findViewById(R.id.activity_report_finish_bt).performClick();
        assertEquals("请输入送检科室", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        type(screen, R.id.activity_report_departmentName_ett, "眼科");
        type(screen, R.id.activity_report_doctorName_ett, "周医生");
        // idle(1100) makes the next tap on the finish button come more than a second after the
        // last one.
        idle(1100);
        screen.findViewById(R.id.activity_report_finish_bt).performClick();
        assertEquals("请输入临床诊断", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        type(screen, R.id.activity_report_clinical_diagnosis_ett, "正常");
        idle(1100);
        screen.findViewById(R.id.activity_report_finish_bt).performClick();
        // With all text fields filled, the remaining check is that at least one eye has a picture.
        assertEquals("左右眼至少选择一张图片", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        // A failed check leaves the finish button enabled.
        assertTrue(screen.findViewById(R.id.activity_report_finish_bt).isEnabled());
    }
}
