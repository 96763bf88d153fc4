/*
 * Exercises the visual acuity screens under Robolectric against an in-process StandInServer, whose
 * named stores map a record key to its field map and are read back to check what the app saved.
 * Each test gets a fresh instance: setUp logs in and stores a customer, and helpers may add a
 * same-day visit or a chart directly on the server before a screen opens. Tests then tap views,
 * answer option dialogs with pick, and compare both the screen text and the stored fields. After
 * each tap or open the tests idle so posted work and server replies can finish, and some waits are
 * long enough to get past the screens' tap-debounce windows.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitDialog;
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.util.PrefsManager;

import java.text.SimpleDateFormat;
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

/** Visual acuity entered by hand: the chart screen's manual tab, the record's detail, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class VisualChartsTest {
    /**
     * Obtained fresh in setUp; tests read it back through store(name), where each store is keyed
     * by the id that add returned.
     */
    private StandInServer server;
    /**
     * Built from the same fields that were written to the server, so the Customer passed as an
     * Intent extra describes the stored record.
     */
    private Customer customer;
    /**
     * Computed once per test instance in the same yyyy-MM-dd form that the assertions compare
     * against the visit dates the screens show and store.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        server = server();
        logIn();
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "李雷");
        fields.put("sex", "0");
        fields.put("age", "12");
        fields.put("birthday", "2014-05-01");
        // add returns the new record's key, and this key is used both as the id and as the encrypt
        // id below.
        String id = server.add("Customers", StandInServer.DEMO_PHONE, fields);
        customer = new Customer();
        // Records the screens create are asserted to carry this value as customerEncryptId, so it
        // must equal the server key.
        customer.setEncryptId(id);
        customer.setId(id);
        customer.setName("李雷");
        customer.setSex("0");
        customer.setAge("12");
        customer.setBirthday("2014-05-01");
    }

    /**
     * Seeds a visit dated today for the customer; when one exists, the manual-entry test shows
     * that saving reuses it, because the Encounters count stays the same.
     */
    private String addEncounter() {
        Map<String, Object> encounter = new HashMap<>();
        encounter.put("customerEncryptId", customer.getEncryptId());
        encounter.put("visitDate", today);
        encounter.put("eyeType", "3");
        encounter.put("symptom", "视物模糊");
        encounter.put("duration", "3天");
        return server.add("Encounters", StandInServer.DEMO_PHONE, encounter);
    }

    private VisualChartsMainActivity openChart() throws Exception {
        // The stored tab index picks the pager's first page: "1" opens the manual tab, as asserted
        // through getCurrentItem, while the device-tab test writes "0" instead.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putString("visual_charts_tab_index", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisualChartsMainActivity.class);
        intent.putExtra("customer", customer);
        VisualChartsMainActivity main = open(VisualChartsMainActivity.class, intent);
        // The wait lets the screen's first requests answer, so visit fields and same-day warnings
        // are in place before any assertion.
        idle(500);
        return main;
    }

    /** Taps the item of the showing option dialog that reads value. */
    private static void pick(String value) throws Exception {
        // Works only on the newest dialog, so it must run after the tap that opened it; chained
        // picks succeed because each click opens the next dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.dialog_option_rvw);
        // The RecyclerView has no child rows until it is measured and laid out, so a 1080-wide, at
        // most 1920-high pass is forced first; only rows laid out in that area are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first row holding a TextView whose text equals value exactly is clicked.
            if (containsText(row, value)) {
                row.performClick();
                idle(100);
                return;
            }
        }
        // Reached when no laid-out row matches, so an option text that is wrong or off-screen
        // fails the test here, naming the value.
        throw new AssertionError("no item " + value);
    }

    /**
     * Walks the view tree depth-first; a TextView matches only by exact equality, and a view that
     * is neither a TextView nor a group never matches.
     */
    private static boolean containsText(View view, String value) {
        if (view instanceof TextView) {
            return value.equals(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Throws if the id is missing or is not a TextView, which surfaces layout changes as test
     * errors.
     */
    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The idle lets the click's posted work and any dialog it opens settle before the next step.
     */
    private static void tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void manualEntryKeepsBothEyesInTheEncounterAndShowsTheDetail() throws Exception {
        String encounterId = addEncounter();
        // Counted before the screen opens, so the later equality proves the existing visit was
        // reused rather than a new one created.
        int encounters = server.store("Encounters").size();
        // With this flag false, finishing opens the detail screen; the no-visit test leaves it
        // alone, and its screen finishes instead.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("checked_next_visual", false);
        VisualChartsMainActivity main = openChart();
        assertEquals("李雷", shown(main, R.id.mw_no_student_user_name_tvw));
        assertEquals("视物模糊", shown(main, R.id.encounters_symptom_value_tvw));
        // With a same-day visit present the duration field is disabled; the no-visit test asserts
        // it enabled.
        assertFalse(main.findViewById(R.id.encounters_duration_value_tvw).isEnabled());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.visual_charts_main_vp)).getCurrentItem());

        tap(main, R.id.general_inspection_rnv);
        pick("4.8");   // right eye, then the left eye's dialog follows
        pick("5.0");
        tap(main, R.id.general_inspection_rIsGlasses);
        pick("框架眼镜");  // fills the left eye too
        tap(main, R.id.general_inspection_rGlassesVision);
        pick("5.0");
        pick("5.1");
        ((TextView) main.findViewById(R.id.general_inspection_remark_ett)).setText("配合良好");
        idle(600); // the tab drops taps closer than half a second
        tap(main, R.id.fragment_finish_btn);

        // awaitStarted hands back the Intent the screen started next, and its encryptId extra is
        // the server key of the chart just saved.
        Intent detail = awaitStarted();
        assertEquals(VisualChartsDetailActivity.class.getName(), detail.getComponent().getClassName());
        Map<String, Object> kept = server.store("VisualCharts").get(detail.getStringExtra("encryptId"));
        assertEquals(encounterId, kept.get("encounterEncryptId"));
        assertEquals("4.8", kept.get("rNv"));
        assertEquals("5.0", kept.get("lNv"));
        // The picked option 框架眼镜 is stored as the code "2" for both eyes, while the detail screen
        // maps it back to the label.
        assertEquals("2", kept.get("rIsGlasses"));
        assertEquals("2", kept.get("lIsGlasses"));
        assertEquals("5.1", kept.get("lGlassesVision"));
        assertEquals(encounters, server.store("Encounters").size());

        // The captured Intent is replayed as is, so the detail loads the chart through the same
        // extras the app produced.
        VisualChartsDetailActivity screen = open(VisualChartsDetailActivity.class, detail);
        idle(500);
        assertEquals("4.8", shown(screen, R.id.general_inspection_rnv));
        assertEquals("5.0", shown(screen, R.id.general_inspection_lnv));
        assertEquals("框架眼镜", shown(screen, R.id.general_inspection_rIsGlasses));
        assertEquals("5.1", shown(screen, R.id.general_inspection_lGlassesVision));
        assertEquals("配合良好", shown(screen, R.id.general_inspection_remark_ett));
        assertEquals(today, shown(screen, R.id.include_new_time_vaule_tv));
        assertEquals("李雷", shown(screen, R.id.mw_no_student_user_name_tvw));
        assertEquals("体验医生", shown(screen, R.id.create_doctor_name_tvw));
    }

    /**
     * Seeds a chart on the given visit with both glasses fields "1", which the detail shows as
     * 未佩戴.
     */
    private String addChart(String encounterId) {
        Map<String, Object> chart = new HashMap<>();
        chart.put("customerEncryptId", customer.getEncryptId());
        chart.put("encounterEncryptId", encounterId);
        chart.put("rNv", "4.8");
        chart.put("lNv", "5.0");
        chart.put("rIsGlasses", "1");
        chart.put("lIsGlasses", "1");
        return server.add("VisualCharts", StandInServer.DEMO_PHONE, chart);
    }

    private VisualChartsDetailActivity openDetail(String chartId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisualChartsDetailActivity.class);
        intent.putExtra("encryptId", chartId);
        VisualChartsDetailActivity screen = open(VisualChartsDetailActivity.class, intent);
        // The wait lets the detail's load request answer before its fields are read.
        idle(400);
        return screen;
    }

    @Test
    public void theDetailEditsOneValueAndReopensItself() throws Exception {
        String chartId = addChart(addEncounter());
        VisualChartsDetailActivity screen = openDetail(chartId);
        assertEquals("未佩戴", shown(screen, R.id.general_inspection_lIsGlasses));
        // The edit button makes the fields tappable; the following one-second wait gets past the
        // screen's tap debounce.
        tap(screen, R.id.general_inspection_edit_btn);
        idle(1000); // the screen drops taps closer than a second
        tap(screen, R.id.general_inspection_rnv);
        pick("4.5");
        // A second full wait, since finishing right after the pick would fall inside the same
        // debounce window.
        idle(1000);
        tap(screen, R.id.general_inspection_finish_btn);

        // Saving restarts the detail screen for the chart instead of leaving it in edit mode.
        Intent again = awaitStarted();
        assertEquals(VisualChartsDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("4.5", server.store("VisualCharts").get(chartId).get("rNv"));
        // lNv is unchanged, so only the edited value was written over.
        assertEquals("5.0", server.store("VisualCharts").get(chartId).get("lNv"));
        // Opening the restarted Intent's chart shows the saved value, not the one seeded earlier.
        assertEquals("4.5", shown(openDetail(again.getStringExtra("encryptId")), R.id.general_inspection_rnv));
    }

    @Test
    public void theDetailDeletesTheRecordOnceConfirmed() throws Exception {
        String chartId = addChart(addEncounter());
        VisualChartsDetailActivity screen = openDetail(chartId);
        tap(screen, R.id.general_inspection_delete_btn);
        // The delete tap raises a confirmation, and nothing is removed until its positive button
        // is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除吗", text(confirm, R.id.txt_msg));
        confirm.findViewById(R.id.btn_pos).performClick();
        idle(500);
        assertTrue(screen.isFinishing());
        // The finishing screen hands result code 10002 to its caller.
        assertEquals(10002, shadowOf(screen).getResultCode());
        assertNull(server.store("VisualCharts").get(chartId));
    }

    @Test
    public void aDetailThatFailedToLoadStaysOpenWhenItsVisitDateIsTapped() throws Exception {
        String chartId = addChart(addEncounter());
        // The server property points requests at a port where nothing listens, and it is set
        // before the screen opens so its load fails.
        System.setProperty("eyeScope.server", "http://127.0.0.1:1"); // the network is down: nothing answers
        VisualChartsDetailActivity screen = openDetail(chartId);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("请求失败", text(failed, R.id.txt_msg));
        failed.findViewById(R.id.btn_pos).performClick();
        // After the failure is dismissed, tapping the visit-date row must not close the screen,
        // and the date stays empty because nothing loaded.
        tap(screen, R.id.include_new_time_rlt);
        idle(300);
        assertFalse(screen.isFinishing());
        assertEquals("", shown(screen, R.id.include_new_time_vaule_tv));
    }

    @Test
    public void aChartOfTheSameDayIsOfferedForEditing() throws Exception {
        // A chart already exists on today's visit, so opening the chart screen raises the same-day
        // warning instead of offering a blank entry.
        String chartId = addChart(addEncounter());
        openChart();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("该人员当日已创建过检查", text(warning, R.id.txt_msg));
        warning.findViewById(R.id.btn_pos).performClick();
        // Confirming opens the existing chart's detail in edit mode, with its key and isEdit set
        // to true.
        Intent detail = awaitStarted();
        assertEquals(chartId, detail.getStringExtra("encryptId"));
        assertTrue(detail.getBooleanExtra("isEdit", false));
    }

    @Test
    public void withoutAVisitTheHostFieldsAreCheckedAndAVisitIsOpened() throws Exception {
        // No visit is seeded here, so the chart screen must collect the visit fields itself and
        // create the visit when saving.
        int charts = server.store("VisualCharts").size();
        VisualChartsMainActivity main = openChart();
        assertTrue(main.findViewById(R.id.encounters_duration_value_tvw).isEnabled());
        ((TextView) main.findViewById(R.id.encounters_duration_value_tvw)).setText("");
        tap(main, R.id.general_inspection_lnv);
        // The second pick answers the dialog that follows the first, as in the manual-entry test.
        pick("4.9");
        pick("4.9");
        idle(600); // the tab drops taps closer than half a second
        tap(main, R.id.fragment_finish_btn);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("持续时间不能为空", text(refused, R.id.txt_msg));
        // The refused save wrote no chart.
        assertEquals(charts, server.store("VisualCharts").size());
        refused.findViewById(R.id.btn_pos).performClick();

        ((TextView) main.findViewById(R.id.encounters_duration_value_tvw)).setText("2");
        idle(600);
        tap(main, R.id.fragment_finish_btn);
        idle(500);
        assertTrue(main.isFinishing());                  // "next" is checked: back to the list
        assertEquals(10009, shadowOf(main).getResultCode());
        assertEquals(charts + 1, server.store("VisualCharts").size());
        Map<String, Object> kept = null;
        for (Map<String, Object> chart : server.store("VisualCharts").values()) {
            kept = chart;   // the newest
        }
        // The field is read as Object, hence String.valueOf; the created visit carries today's
        // date, the customer and the eye type "3", matching what addEncounter seeds.
        Map<String, Object> visit = server.store("Encounters").get(String.valueOf(kept.get("encounterEncryptId")));
        assertEquals(today, visit.get("visitDate"));
        assertEquals(customer.getEncryptId(), visit.get("customerEncryptId"));
        assertEquals("3", visit.get("eyeType"));
        assertEquals("4.9", kept.get("lNv"));
    }

    @Test
    public void theDeviceTabKeepsTheGlassesAndOpensTheChartTest() throws Exception {
        String encounterId = addEncounter();
        // Index "0" opens the pager on the device tab instead of the manual one.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putString("visual_charts_tab_index", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisualChartsMainActivity.class);
        intent.putExtra("customer", customer);
        VisualChartsMainActivity main = open(VisualChartsMainActivity.class, intent);
        idle(500);
        tap(main, R.id.instructions_tvw);
        assertEquals(View.VISIBLE, main.findViewById(R.id.include_instructions).getVisibility());
        // Back first hides the instructions overlay instead of leaving the screen.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.include_instructions).getVisibility());

        tap(main, R.id.visual_pelnotro_left_value_tvw);
        // Only the left eye is picked, yet both eyes are stored and passed on as "1".
        pick("未佩戴");
        idle(600);
        tap(main, R.id.visual_pelnotro_btn);
        Intent testing = awaitStarted();
        assertEquals(VisualChartsPelnotroTestingActivity.class.getName(), testing.getComponent().getClassName());
        // The chart is saved, linked to the existing visit, before the testing screen starts, and
        // its key travels in the encryptId extra.
        Map<String, Object> kept = server.store("VisualCharts").get(testing.getStringExtra("encryptId"));
        assertEquals(encounterId, kept.get("encounterEncryptId"));
        assertEquals("1", kept.get("lIsGlasses"));
        assertEquals("1", kept.get("rIsGlasses"));
        assertEquals("1", testing.getStringExtra("rIsGlassesId"));
        // The customer is forwarded as a parcelable extra, so the testing screen gets the same
        // person.
        assertEquals("李雷", ((Customer) testing.getParcelableExtra("customer")).getName());
    }
}
