/*
 * Drives the encounter screens end to end against the server from AppDriver.server(), whose
 * Customers, Encounters and GeneralExaminations stores are emptied before each test so record
 * counts start at zero. Each test either creates data through the screens or seeds it straight
 * into the stores with seedPatient and seedEncounter. It then opens activities with open, lets
 * pending work run with idle, and reads the next started screen with awaitStarted. Assertions
 * check both what the screens show and the raw maps the server kept, so a change to stored field
 * names or to the screen flow shows up here.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.adapter;
import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.chooseExam;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.AppDriver.text;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.pick;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.pickDate;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.tap;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.tapRow;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.textOf;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.Encounters;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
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
public class EncounterTest {
    /**
     * store(kind) is read again after screen actions and reflects what the app saved, which is how
     * the tests check persisted fields.
     */
    private StandInServer server;
    /**
     * Intent for the main screen returned by logIn; the first test reuses it to open the home
     * screen after saving an encounter.
     */
    private Intent main;

    @Before
    public void setUp() throws Exception {
        server = server();
        server.store("Customers").clear();
        server.store("Encounters").clear();
        server.store("GeneralExaminations").clear();
        main = logIn();
    }

    private String seedPatient(String name) {
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", name);
        patient.put("sex", "0");
        patient.put("birthday", "1980-01-01");
        patient.put("isStudent", "0");
        // The id returned by server.add is the patient's encryptId, which seedEncounter needs as
        // customerEncryptId.
        return server.add("Customers", StandInServer.DEMO_PHONE, patient);
    }

    private String seedEncounter(String customerId, String visitDate, String symptom) {
        Map<String, Object> encounter = new HashMap<>();
        encounter.put("customerEncryptId", customerId);
        encounter.put("visitDate", visitDate);
        // eyeType "3" is the value the first test shows the both-eyes option ("双眼") being saved
        // as.
        encounter.put("eyeType", "3");
        encounter.put("symptom", symptom);
        encounter.put("duration", "3天");
        return server.add("Encounters", StandInServer.DEMO_PHONE, encounter);
    }

    private static String today() {
        // Same yyyy-MM-dd form the create screen shows and stores as visitDate; it reads the
        // device clock, so a test that runs across midnight can see two different days.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Types a symptom into the symptom dialog, taking one entry of the dictionary, and confirms. */
    private static void chooseSymptom(android.app.Activity screen, String entry, String typed) throws Exception {
        // Tapping the symptom row opens the option dialog; getLatestDialog finds it only because
        // no other dialog opens in between.
        tap(screen, R.id.encounters_symptom_rlt);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When entry is given the typed text is ignored; pass null for entry to type a free
        // symptom instead.
        if (entry != null) {
            tapRow((RecyclerView) dialog.findViewById(R.id.dialog_option_rvw), entry);
        } else {
            ((TextView) dialog.findViewById(R.id.dialog_option_ett)).setText(typed);
        }
        // The choice reaches the screen only through the OK button.
        dialog.findViewById(R.id.dialog_option_ok_btn).performClick();
    }

    @Test
    public void createsAnEncounterForANewPatientSeenOnHomeAndOnThePatient() throws Exception {
        Intent addIntent = new Intent(RuntimeEnvironment.getApplication(), PatientAddActivity.class);
        // With chooseFlag set, finishing the new patient is expected to start EncountersActivity
        // with the new Customer as the "customer" extra.
        addIntent.putExtra("chooseFlag", true);
        PatientAddActivity add = open(PatientAddActivity.class, addIntent);
        type(add, R.id.patient_basic_name_value_ett, "孙八");
        pick(add, R.id.patient_basic_sex_rlt, "男");
        pickDate(add, R.id.patient_basic_birthday_rlt, 1970, 7, 1);
        tap(add, R.id.patient_finish_btn);
        Intent next = awaitStarted();
        assertEquals(EncountersActivity.class.getName(), next.getComponent().getClassName());
        Customer customer = next.getParcelableExtra("customer");
        assertEquals("孙八", customer.getName());

        EncountersActivity create = open(EncountersActivity.class, next);
        // The form fills in today's visit date on its own once its startup work has run.
        idle(300);
        assertEquals(today(), textOf(create, R.id.include_new_time_vaule_tv));
        pick(create, R.id.encounters_eye_type_rlt, "双眼");
        chooseSymptom(create, "视物模糊", null);
        // Number and unit are joined when saved: "3" with "周" is kept as "3周", unlike the "3天"
        // that seedEncounter writes directly.
        type(create, R.id.encounters_duration_value_tvw, "3");
        pick(create, R.id.encounters_duration_rlt, "周");
        tap(create, R.id.encounters_finish_btn);
        idle(600);

        // Exactly one record proves the finish button saved once; the fields below all come from
        // that single map.
        assertEquals(1, server.store("Encounters").size());
        Map<String, Object> kept = server.store("Encounters").values().iterator().next();
        assertEquals(customer.getEncryptId(), kept.get("customerEncryptId"));
        assertEquals("3", kept.get("eyeType"));
        assertEquals("视物模糊", kept.get("symptom"));
        assertEquals("3周", kept.get("duration"));
        assertEquals(today(), kept.get("visitDate"));
        // The creating screen must set result code 10000 before it closes.
        assertEquals(10000, shadowOf(create).getResultCode());

        // Opening the home screen again with the saved main intent makes it load the new encounter
        // into its recent list.
        MainTabbarActivity home = open(MainTabbarActivity.class, main);
        idle(500);
        BaseQuickAdapter<?, ?> recent = adapter(home, R.id.home_encounters_rvw);
        assertEquals("孙八", ((Encounters) recent.getData().get(0)).getName());
        // Age is derived from the birthday picked above in whole years, as Period.getYears counts
        // them: the value goes up only once the birthday has passed in the current year.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1970, 7, 1), LocalDate.now()).getYears()),
                ((Encounters) recent.getData().get(0)).getAge());

        Intent patient = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class);
        patient.putExtra("encryptId", customer.getEncryptId());
        PatientDetailActivity detail = open(PatientDetailActivity.class, patient);
        idle(500);
        assertEquals(1, adapter(detail, R.id.encounter_list_rvw).getData().size());
        // The row is found by its symptom text; its tap must carry the encryptId the server gave
        // the stored encounter.
        tapRow((RecyclerView) detail.findViewById(R.id.encounter_list_rvw), "视物模糊");
        Intent encounter = awaitStarted();
        assertEquals(EncountersDetailActivity.class.getName(), encounter.getComponent().getClassName());
        assertEquals(kept.get("encryptId"), encounter.getStringExtra("encryptId"));
    }

    @Test
    public void warnsOfASecondEncounterOnTheSameDay() throws Exception {
        String patientId = seedPatient("周九");
        seedEncounter(patientId, today(), "眼痛");
        // Built by hand to skip the add-patient screen; its encryptId must match the seeded
        // patient for the same-day check to find the seeded encounter.
        Customer customer = new Customer();
        customer.setEncryptId(patientId);
        customer.setName("周九");
        customer.setSex("0");
        customer.setIsStudent("0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncountersActivity.class);
        intent.putExtra("customer", customer);
        EncountersActivity create = open(EncountersActivity.class, intent);
        idle(500);
        Dialog warning = ShadowDialog.getLatestDialog();
        // The expected message rebuilds today's date from its dash-separated parts, so month and
        // day keep their leading zeros.
        String[] day = today().split("-");
        assertEquals("此客户已创建" + day[0] + "年" + day[1] + "月" + day[2] + "日的就诊记录", text(warning, R.id.txt_msg));
        warning.findViewById(R.id.btn_pos).performClick();
        // Accepting the warning clears the visit date instead of keeping today's.
        assertEquals("", textOf(create, R.id.include_new_time_vaule_tv));

        // With the date empty, finishing is refused by a dialog and no second record reaches the
        // store.
        tap(create, R.id.encounters_finish_btn);
        assertEquals("就诊时间不能为空", text(ShadowDialog.getLatestDialog(), R.id.txt_msg));
        assertEquals(1, server.store("Encounters").size());
    }

    @Test
    public void showsAnEncounterWithItsExaminationsEditsAndDeletesIt() throws Exception {
        String patientId = seedPatient("吴十");
        String encounterId = seedEncounter(patientId, today(), "眼痛");
        // Records a general examination for the same patient through the choose list of type 2;
        // its id is read from the screen started after finishing, and that is the id the detail
        // list must open.
        PatientChooseListActivity choose = chooseExam(2);
        tapRow((RecyclerView) choose.findViewById(R.id.patient_list_rvw), "吴十");
        GeneralInspectionActivity exam = open(GeneralInspectionActivity.class, awaitStarted());
        idle(400);
        type(exam, R.id.general_inspection_lIntraocularPressure, "15");
        tap(exam, R.id.general_inspection_finish_btn);
        String examId = awaitStarted().getStringExtra("encryptId");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncountersDetailActivity.class);
        intent.putExtra("encryptId", encounterId);
        EncountersDetailActivity detail = open(EncountersDetailActivity.class, intent);
        idle(600);
        assertEquals("眼痛", textOf(detail, R.id.encounters_symptom_value_tvw));
        assertEquals("眼别", textOf(detail, R.id.encounters_eye_type_tvw));
        // Only the general examination list gains a row; the visual chart and fundus lists stay
        // empty because no such records were made.
        assertEquals(1, adapter(detail, R.id.general_examination_list_rvw).getData().size());
        assertEquals(0, adapter(detail, R.id.visual_charts_list_rvw).getData().size());
        assertEquals(0, adapter(detail, R.id.fundi_list_rvw).getData().size());
        RecyclerView general = detail.findViewById(R.id.general_examination_list_rvw);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these calls getChildAt(0) would return null; width is fixed at 1080 and height capped at
        // 4000.
        general.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.AT_MOST));
        general.layout(0, 0, 1080, general.getMeasuredHeight());
        general.getChildAt(0).performClick();
        Intent row = awaitStarted();
        assertEquals(GeneralInspectionDetailActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(examId, row.getStringExtra("encryptId"));

        // Editing then finishing starts a fresh detail screen instead of refreshing this one; its
        // intent is opened below to check the new symptom is shown.
        tap(detail, R.id.encounters_edit_btn);
        chooseSymptom(detail, null, "眼干");
        tap(detail, R.id.encounters_finish_btn);
        Intent reopened = awaitStarted();
        assertEquals("眼干", server.store("Encounters").get(encounterId).get("symptom"));
        detail = open(EncountersDetailActivity.class, reopened);
        idle(600);
        assertEquals("眼干", textOf(detail, R.id.encounters_symptom_value_tvw));

        // Delete asks for confirmation; after the positive button the record is gone, result code
        // 10002 is set and the screen finishes.
        tap(detail, R.id.encounters_delete_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除吗", text(confirm, R.id.txt_msg));
        confirm.findViewById(R.id.btn_pos).performClick();
        idle(500);
        assertNull(server.store("Encounters").get(encounterId));
        assertEquals(10002, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }
}
