/*
 * Tests the diabetes screening-interval flow that DiabetesReportActivity opens. openDiabetesReport
 * opens the report with fixed detection extras. openCalculator presses the report's button and
 * opens the ScreeningActivity it starts. fill writes the form fields directly. Expected intervals
 * come from NextScreenCalculator.computeDistance with the same inputs, so the tests follow that
 * model rather than fixed numbers. They check the value shown on screen, the record in
 * "Screenintervals" and the value handed back to the report.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.q.NextScreenCalculator;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreeningTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = server();
        app = RuntimeEnvironment.getApplication();
        // Logging in once here means every test, and every screen it opens, runs as the logged-in
        // user.
        logIn();
    }

    /** The diabetes report as the fundus detail opens it after a detection with no retinopathy. */
    private DiabetesReportActivity openDiabetesReport(String recordId) throws Exception {
        // The extras match a detection with classification 0; the record id links later saved
        // intervals to this report.
        Intent intent = new Intent(app, DiabetesReportActivity.class);
        intent.putExtra("sex", "男");
        intent.putExtra("left_eye", "exam/fundus/d1.jpg");
        intent.putExtra("left_val", "0");
        intent.putExtra("diaRecordId", recordId);
        intent.putExtra("classification", 0);
        DiabetesReportActivity report = open(DiabetesReportActivity.class, intent);
        idle(400);
        return report;
    }

    private ScreeningActivity openCalculator(DiabetesReportActivity report) throws Exception {
        report.findViewById(R.id.activity_diabetes_report_btn).performClick();
        // Robolectric only records the started intent, so the test checks its target and opens
        // ScreeningActivity itself.
        Intent next = awaitStarted();
        assertEquals(ScreeningActivity.class.getName(), next.getComponent().getClassName());
        return open(ScreeningActivity.class, next);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Type and date are set as plain text on their TextViews, skipping whatever pickers normally
     * fill them.
     */
    private static void fill(ScreeningActivity screen, String type, String date, String ghb, String sp) {
        ((TextView) screen.findViewById(R.id.activity_diabetes_screening_type_value_tvw)).setText(type);
        ((TextView) screen.findViewById(R.id.activity_diabetes_diagnosis_date_value_tvw)).setText(date);
        ((EditText) screen.findViewById(R.id.activity_diabetes_diagnosis_hemoglobin_value_ett)).setText(ghb);
        ((EditText) screen.findViewById(R.id.activity_diabetes_systolic_pressure_value_ett)).setText(sp);
    }

    /**
     * Rounds the month count up to whole years: 24 months gives 2, and 25 gives 25 / 12 = 2 plus 1
     * = 3.
     */
    private static int yearsSince(String date) throws Exception {
        int months = ScreeningActivity.monthsBetween(new java.util.Date(), new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date));
        return months % 12 == 0 ? months / 12 : months / 12 + 1;
    }

    @Test
    public void calculatorGivesTheModelsIntervalSavesItAndTheReportShowsIt() throws Exception {
        // nanoTime makes the id unique, so intervals saved by other tests cannot match it in the
        // store scan.
        String recordId = "fundus-" + System.nanoTime();
        ScreeningActivity screen = openCalculator(openDiabetesReport(recordId));

        fill(screen, "2型", "2019-05-10", "7", "130");
        screen.findViewById(R.id.activity_diabetes_calculate_btn).performClick();
        idle(400);
        // The expected value uses type 2 for "2型", the rounded-up years, HbA1c 7 and systolic 130,
        // as typed into the form.
        int first = NextScreenCalculator.computeDistance(2, yearsSince("2019-05-10"), true, 7, 130, false);
        assertEquals(String.valueOf(first), text(screen, R.id.activity_diabetes_recommend_month_value_tvw));

        idle(1000);
        fill(screen, "1型", "2024-11-20", "11", "165");
        screen.findViewById(R.id.activity_diabetes_calculate_btn).performClick();
        idle(400);
        int second = NextScreenCalculator.computeDistance(1, yearsSince("2024-11-20"), true, 11, 165, false);
        assertEquals(String.valueOf(second), text(screen, R.id.activity_diabetes_recommend_month_value_tvw));
        // Different inputs must give a different interval, otherwise the second result would prove
        // nothing.
        assertNotEquals(first, second);

        Map<String, Object> kept = null;
        int count = 0;
        // Scans every saved interval for this record id; exactly one match shows the second
        // calculation overwrote the first record.
        for (Map<String, Object> interval : server.store("Screenintervals").values()) {
            if (recordId.equals(interval.get("examineEncryptId"))) {
                kept = interval;
                count++;
            }
        }
        assertEquals(1, count); // the second calculation updates the saved interval
        assertEquals(String.valueOf(second), kept.get("screenInterval"));
        assertEquals("1", kept.get("dmType"));

        // A fresh report for the same record must read the saved interval and screenDate back from
        // the server.
        DiabetesReportActivity again = openDiabetesReport(recordId);
        assertEquals(String.valueOf(second), text(again, R.id.activity_diabetes_recommend_month_value_tvw));
        assertEquals(String.valueOf(kept.get("screenDate")), text(again, R.id.activity_diabetes_recommend_date_value_tvw));
    }

    @Test
    public void backBeforeTheSaveRepliesStillGivesTheIntervalToTheReport() throws Exception {
        DiabetesReportActivity report = openDiabetesReport("fundus-" + System.nanoTime());
        ScreeningActivity screen = openCalculator(report);
        fill(screen, "2型", "2019-05-10", "7", "130");
        screen.findViewById(R.id.activity_diabetes_calculate_btn).performClick();
        ShadowDialog.getLatestDialog().onBackPressed(); // the first back closes the loading dialog
        screen.onBackPressed();                          // the second leaves before the reply

        // Leaving early still ends the screen with result code 1005; receiveResult hands that
        // result to the report, because Robolectric does not deliver it on its own.
        assertTrue(screen.isFinishing());
        assertEquals(1005, shadowOf(screen).getResultCode());
        shadowOf(report).receiveResult(screen.getIntent(), 1005, shadowOf(screen).getResultIntent());
        String interval = String.valueOf(NextScreenCalculator.computeDistance(2, yearsSince("2019-05-10"), true, 7, 130, false));
        assertEquals(interval, text(report, R.id.activity_diabetes_recommend_month_value_tvw));
    }

    @Test
    public void missingValuesAreRefused() throws Exception {
        ScreeningActivity screen = openCalculator(openDiabetesReport("fundus-" + System.nanoTime()));
        // The HbA1c field is left empty; the calculation must stop at the prompt dialog and leave
        // the month field blank.
        fill(screen, "2型", "2020-01-01", "", "130");
        screen.findViewById(R.id.activity_diabetes_calculate_btn).performClick();
        assertEquals("请输入糖化血红蛋白", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        assertTrue(text(screen, R.id.activity_diabetes_recommend_month_value_tvw).isEmpty());
    }
}
