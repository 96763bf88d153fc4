/*
 * Covers PatientChooseListActivity, the patient list chooseExam opens for an examination type:
 * which form a tapped patient leads to, filtering students by screening plan, school and grade,
 * keyword search, and adding a patient. The Customers, ScreenJobs, Schools and Grades stores are
 * emptied before each test and refilled with seed. Rows are read as Customer names from the
 * BaseQuickAdapter behind patient_list_rvw. The filter popup is reached by reflection on a private
 * field, so that field's name ties the test to the activity.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.chooseExam;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.tap;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.tapRow;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.textOf;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.camera.CameraActivity;
import com.pelnotro.eyeScope.util.PrefsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PatientChooseTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        for (String kind : new String[]{"Customers", "ScreenJobs", "Schools", "Grades"}) {
            server.store(kind).clear();
        }
    }

    /**
     * fields alternates key and value, so it needs an even length and String keys: an odd length
     * throws ArrayIndexOutOfBoundsException at fields[i + 1], a non-String key a
     * ClassCastException. It returns the id server.add gives the record, which links schools,
     * grades and students.
     */
    private String seed(String kind, Object... fields) {
        Map<String, Object> record = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            record.put((String) fields[i], fields[i + 1]);
        }
        return server.add(kind, StandInServer.DEMO_PHONE, record);
    }

    private static List<String> names(PatientChooseListActivity choose) {
        List<String> names = new ArrayList<>();
        for (Object c : ((BaseQuickAdapter<?, ?>) ((RecyclerView) choose.findViewById(R.id.patient_list_rvw)).getAdapter()).getData()) {
            names.add(((Customer) c).getName());
        }
        return names;
    }

    private static View popup(PatientChooseListActivity choose) throws Exception {
        // Renaming or retyping filterPopup in the activity breaks this lookup with
        // NoSuchFieldException or ClassCastException.
        Field field = PatientChooseListActivity.class.getDeclaredField("filterPopup");
        field.setAccessible(true);
        return (View) field.get(choose);
    }

    @Test
    public void eachExaminationOfTheMainScreenOpensTheChooseListAndThenItsForm() throws Exception {
        seed("Customers", "name", "成人丁", "sex", "0", "isStudent", "0");
        // Indexed by type - 1: types 1 to 6 open these forms in order, with types 4 and 5 both
        // going to CameraActivity.
        Class<?>[] forms = {VisualChartsMainActivity.class, GeneralInspectionActivity.class, ComputerOptometryActivity.class,
                CameraActivity.class, CameraActivity.class, StrabismusActivity.class};
        for (int type = 1; type <= 6; type++) {
            PatientChooseListActivity choose = chooseExam(type);
            assertEquals(PatientChooseListActivity.class.getName(), choose.getIntent().getComponent().getClassName());
            assertEquals(type, choose.getIntent().getIntExtra("examineType", 0));
            tapRow((RecyclerView) choose.findViewById(R.id.patient_list_rvw), "成人丁");
            Intent form = awaitStarted();
            assertEquals(forms[type - 1].getName(), form.getComponent().getClassName());
            assertEquals("成人丁", ((Customer) form.getParcelableExtra("customer")).getName());
            // Where eyeScopeType is sent it equals type - 3, so type 4 gives 1 and type 5 gives 2.
            if (form.hasExtra("eyeScopeType")) {
                assertEquals(type - 3, form.getIntExtra("eyeScopeType", 0));
            }
        }
    }

    @Test
    public void filtersByTheSchoolOfAScreeningPlanAndKeepsTheFilter() throws Exception {
        String job = seed("ScreenJobs", "name", "春季筛查");
        String school = seed("Schools", "name", "实验小学", "screenJobId", job);
        String other = seed("Schools", "name", "育才中学", "screenJobId", job);
        seed("Grades", "screenJobId", job, "schoolId", school, "grade", "3", "name", "三年级");
        // All three students share the plan and grade 3, but 学生丙 is in the other school, so only
        // the school choice leaves it out; 成人丁 is the only non-student.
        seed("Customers", "name", "学生甲", "sex", "0", "isStudent", "1", "screenJobId", job, "schoolId", school, "grade", "3");
        seed("Customers", "name", "学生乙", "sex", "1", "isStudent", "1", "screenJobId", job, "schoolId", school, "grade", "3");
        seed("Customers", "name", "学生丙", "sex", "1", "isStudent", "1", "screenJobId", job, "schoolId", other, "grade", "3");
        seed("Customers", "name", "成人丁", "sex", "0", "isStudent", "0");

        PatientChooseListActivity choose = chooseExam(2);
        // Before any plan is chosen the plan reads "无" and only the non-student is listed.
        assertEquals("无", textOf(choose, R.id.patient_choose_filtrate_plan_value_tvw));
        assertEquals(java.util.Arrays.asList("成人丁"), names(choose));

        tap(choose, R.id.patient_choose_filtrate_llt);
        idle(500);
        View filter = popup(choose);
        // Plan, school and grade are tapped in that order, each after idle has let its list fill.
        tapRow((RecyclerView) filter.findViewById(R.id.screenjob_rvw), "春季筛查");
        idle(500);
        tapRow((RecyclerView) filter.findViewById(R.id.school_rvw), "实验小学");
        idle(500);
        tapRow((RecyclerView) filter.findViewById(R.id.grades_rvw), "三年级");
        filter.findViewById(R.id.filtrate_confirm).performClick();
        idle(1000);

        assertEquals("春季筛查", textOf(choose, R.id.patient_choose_filtrate_plan_value_tvw));
        // The filtered list holds the two students of that school and grade, with 学生乙 before 学生甲.
        assertEquals(java.util.Arrays.asList("学生乙", "学生甲"), names(choose));
        // The chosen school is saved in prefs, and a newly opened choose list shows the same
        // students without filtering again.
        assertEquals(school, PrefsManager.getInstance(choose).getStringByKey("screenSchoolId"));

        PatientChooseListActivity again = chooseExam(2);
        assertEquals(java.util.Arrays.asList("学生乙", "学生甲"), names(again));
    }

    @Test
    public void searchesByTheKeywordAndOpensTheExaminationForTheTappedPatient() throws Exception {
        seed("Customers", "name", "成人丁", "sex", "0", "isStudent", "0");
        seed("Customers", "name", "成人戊", "sex", "1", "isStudent", "0");
        PatientChooseListActivity choose = chooseExam(2);
        assertEquals(2, names(choose).size());

        EditText box = choose.findViewById(R.id.include_search_middle_ett);
        box.setText("戊");
        // Search runs on the IME search action; the keyword "戊" leaves only 成人戊.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(800);
        assertEquals(java.util.Arrays.asList("成人戊"), names(choose));
        tapRow((RecyclerView) choose.findViewById(R.id.patient_list_rvw), "成人戊");
        Intent exam = awaitStarted();
        assertEquals(GeneralInspectionActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("成人戊", ((Customer) exam.getParcelableExtra("customer")).getName());
    }

    @Test
    public void addsAPatientAndGoesOnIntoTheChosenExamination() throws Exception {
        PatientChooseListActivity choose = chooseExam(6);
        tap(choose, R.id.patient_list_add_fab);
        Intent add = awaitStarted();
        assertEquals(PatientAddActivity.class.getName(), add.getComponent().getClassName());
        // The add screen receives chooseFlag true together with the chosen examination type 6.
        assertEquals(true, add.getBooleanExtra("chooseFlag", false));
        assertEquals(6, add.getIntExtra("examineType", 0));
    }
}
