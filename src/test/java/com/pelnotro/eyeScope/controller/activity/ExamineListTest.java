/*
 * Checks the examination record list reached from the home screen's inspection record tile: one
 * ViewPager tab per examination type, with some tabs holding a second pager that splits records by
 * result or report status. Records are seeded straight into the server's per-kind stores, all
 * emptied in setUp, and openList logs in and opens the list. Pages are fetched through the
 * fragment managers by pager tag, and their rows are read from the BaseQuickAdapter behind each
 * examine_rvw. Tapped rows are checked for the detail screen and encryptId they start.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Examine4List;
import com.pelnotro.eyeScope.util.ScreeningConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExamineListTest {
    private StandInServer server;
    /**
     * Set by openList; every helper that reads tabs assumes openList ran first.
     */
    private ExamineListActivity list;

    @Before
    public void setUp() throws Exception {
        server = server();
        // These static indexes live beyond a single activity, so they are set back to 0 here to
        // make each test start on the first type and the first filter options.
        ScreeningConstants.examItemTypeIndex = 0;
        ScreeningConstants.examResultFilterIndex = 0;
        ScreeningConstants.reportStatusOptionIndex = 0;
        ScreeningConstants.examResultOptionIndex = 0;
        for (String kind : new String[]{"GeneralExaminations", "VisualCharts", "Optometrys", "Diopters",
                "Strabismuss", "VisionScreeners", "Fundi"}) {
            server.store(kind).clear();
        }
    }

    /** A patient of the demo doctor; returns its id. */
    private String addPatient(String name) {
        Map<String, Object> customer = new HashMap<>();
        customer.put("name", name);
        customer.put("sex", "1");
        customer.put("age", "12");
        customer.put("isStudent", "0");
        customer.put("teleno", "13911112222");
        // server.add returns the new patient's id, which addRecord uses to look the patient up and
        // to fill customerEncryptId.
        return server.add("Customers", StandInServer.DEMO_PHONE, customer);
    }

    /** A record of a kind for a patient, with the patient nested as a device sends it. */
    private String addRecord(String kind, String patient, String field, String value) {
        Map<String, Object> record = new HashMap<>();
        record.put("customerEncryptId", patient);
        // The patient map is copied, so the nested customer is a separate map from the stored
        // patient; the id must exist, as a null map makes the HashMap copy constructor throw.
        Map<String, Object> customer = new HashMap<>(server.store("Customers").get(patient));
        record.put("customer", customer);
        record.put("note", kind + "记录");
        // All records share one visit date, which the vision screener detail shows back.
        record.put("visitDate", "2026-12-01");
        // field and value add the single property a test splits records on, and nothing is added
        // when field is null.
        if (field != null) {
            record.put(field, value);
        }
        return server.add(kind, StandInServer.DEMO_PHONE, record);
    }

    private void openList() throws Exception {
        MainTabbarActivity main = open(MainTabbarActivity.class, logIn());
        idle(300);
        Thread.sleep(600); // clicks within half a second of the last are dropped
        main.findViewById(R.id.home_inspection_record_tlt).performClick();
        list = open(ExamineListActivity.class, awaitStarted());
        idle(300);
    }

    /** Selects the tab of an examination type and returns its page. */
    private Fragment tab(String type) throws Exception {
        // indexOf returns -1 for a type missing from examItemTypes, and the page lookup then fails
        // its assertNotNull.
        int index = ScreeningConstants.examItemTypes.indexOf(type);
        ((ViewPager) list.findViewById(R.id.examine_vp)).setCurrentItem(index);
        idle(400);
        // The page is looked up only after idle, so the pager has attached the selected fragment.
        return page(list.getSupportFragmentManager(), R.id.examine_vp, index);
    }

    private static Fragment page(FragmentManager manager, int pagerId, int index) {
        // The pager adapter tags each page "android:switcher:<pager id>:<position>", which lets
        // the test reach a page without a handle on the adapter.
        Fragment page = manager.findFragmentByTag("android:switcher:" + pagerId + ":" + index);
        assertNotNull(page);
        return page;
    }

    /** Moves a tab fragment's inner pager to a page and returns that page. */
    private Fragment inner(Fragment tabs, int pagerId, int index) throws Exception {
        ((ViewPager) tabs.getView().findViewById(pagerId)).setCurrentItem(index);
        idle(400);
        // Inner pages live in the tab fragment's child fragment manager, not the activity's, so
        // the same tag lookup runs there.
        return page(tabs.getChildFragmentManager(), pagerId, index);
    }

    @SuppressWarnings("unchecked")
    private static List<Examine4List> rows(Fragment page) {
        RecyclerView view = page.getView().findViewById(R.id.examine_rvw);
        // The unchecked cast assumes every examine_rvw adapter is a BaseQuickAdapter of
        // Examine4List.
        return ((BaseQuickAdapter<Examine4List, ?>) view.getAdapter()).getData();
    }

    private static List<String> names(Fragment page) {
        List<String> names = new java.util.ArrayList<>();
        for (Examine4List row : rows(page)) {
            // Joining name and encryptId lets one assertion check both which patient and which
            // record landed on a page, for example "赵六/" followed by the normal record's id.
            names.add(row.getName() + "/" + row.getEncryptId());
        }
        return names;
    }

    /** Taps a row of a list page and returns the screen it starts. */
    private static Intent tapRow(Fragment page, int position) throws Exception {
        RecyclerView view = page.getView().findViewById(R.id.examine_rvw);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a row already on screen.
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        return awaitStarted();
    }

    @Test
    public void eachTypeListsItsRecordsAndOpensTheirDetail() throws Exception {
        String patient = addPatient("张三");
        String general = addRecord("GeneralExaminations", patient, null, null);
        String chart = addRecord("VisualCharts", patient, null, null);
        String optometry = addRecord("Optometrys", patient, null, null);
        // A strabismus record for a second patient shows each tab lists only its own kind: the
        // first three tabs hold 张三's records, while the strabismus tab holds one row for 李四.
        addRecord("Strabismuss", addPatient("李四"), null, null);
        openList();

        Intent detail = tapRow(tab("一般检查"), 0);
        assertEquals(GeneralInspectionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(general, detail.getStringExtra("encryptId"));
        detail = tapRow(tab("数字视力表"), 0);
        assertEquals(VisualChartsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(chart, detail.getStringExtra("encryptId"));
        detail = tapRow(tab("验光"), 0);
        assertEquals(ComputerOptometryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(optometry, detail.getStringExtra("encryptId"));
        Fragment strabismus = tab("斜视检查");
        assertEquals(1, rows(strabismus).size());
        assertEquals("李四", rows(strabismus).get(0).getName());
        detail = tapRow(strabismus, 0);
        assertEquals(StrabismusDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The strabismus detail is started with an int extra "type" of 1.
        assertEquals(1, detail.getIntExtra("type", 0));
    }

    @Test
    public void aDiopterRecordFromADeviceShowsItsRemarkIsEditedAndDeleted() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        String patient = addPatient("王五");
        fields.put("customerEncryptId", patient);
        // Unlike addRecord, the stored patient map is nested as it is, not copied.
        fields.put("customer", server.store("Customers").get(patient));
        fields.put("status", "1");
        fields.put("lDiopter", "-125"); // in degrees: -1.25 D
        fields.put("rDiopter", "-75");
        fields.put("visitDate", "2026-12-01");
        fields.put("remark", "复查");
        // This id is what the list row must pass to DiopterDetailActivity.
        String id = server.add("Diopters", StandInServer.DEMO_PHONE, fields);
        openList();
        Intent detail = tapRow(tab("屈光度检查"), 0);
        assertEquals(DiopterDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("encryptId"));
        DiopterDetailActivity screen = open(DiopterDetailActivity.class, detail);
        idle(600);
        EditText remark = screen.findViewById(R.id.vision_exam_remark_ett);
        assertEquals("复查", remark.getText().toString());

        // Edit comes before the new text so that finish saves the changed remark and sets result
        // code 10002.
        screen.findViewById(R.id.computer_optometry_edit_btn).performClick();
        remark.setText("三个月后复查");
        Thread.sleep(1100); // clicks within a second of the last are dropped
        screen.findViewById(R.id.computer_optometry_finish_btn).performClick();
        idle(600);
        assertEquals("三个月后复查", server.store("Diopters").get(id).get("remark"));
        assertEquals(10002, shadowOf(screen).getResultCode());

        // A fresh screen from the same intent is used for the delete, which is confirmed through
        // the dialog's positive button.
        screen = open(DiopterDetailActivity.class, detail);
        idle(600);
        screen.findViewById(R.id.computer_optometry_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        idle(600);
        assertNull(server.store("Diopters").get(id));
    }

    @Test
    public void visionScreenerRecordsSplitByResultAndOpenTheirDetail() throws Exception {
        String patient = addPatient("赵六");
        // Status "1" and "2" are expected to land on inner pages 0 and 1 of the vision screener
        // tab respectively.
        String normal = addRecord("VisionScreeners", patient, "status", "1");
        String abnormal = addRecord("VisionScreeners", patient, "status", "2");
        openList();
        Fragment tabs = tab("视力筛查");
        Fragment normalPage = inner(tabs, R.id.exemine_vision_vpr, 0);
        assertEquals(java.util.Collections.singletonList("赵六/" + normal), names(normalPage));
        Fragment abnormalPage = inner(tabs, R.id.exemine_vision_vpr, 1);
        assertEquals(java.util.Collections.singletonList("赵六/" + abnormal), names(abnormalPage));

        Intent detail = tapRow(abnormalPage, 0);
        VisionScreenerDetailActivity screen = open(VisionScreenerDetailActivity.class, detail);
        idle(600);
        // The detail shows the nested customer's name and the record's visitDate.
        assertEquals("赵六", ((TextView) screen.findViewById(R.id.mw_no_student_user_name_tvw)).getText().toString());
        assertEquals("2026-12-01", ((TextView) screen.findViewById(R.id.include_new_time_vaule_tv)).getText().toString());

        // the doctor who holds it deletes it
        screen.findViewById(R.id.vision_screener_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        idle(600);
        assertNull(server.store("VisionScreeners").get(abnormal));
    }

    @Test
    public void reportStatusTabsSplitTheFundusList() throws Exception {
        String patient = addPatient("钱七");
        // isReport "0" records go to the first fundus page and "1" records to the second, and each
        // page must hold only its own record.
        String pending = addRecord("Fundi", patient, "isReport", "0");
        String reported = addRecord("Fundi", patient, "isReport", "1");
        openList();
        Fragment tabs = tab("眼底");
        assertEquals(java.util.Collections.singletonList("钱七/" + pending), names(inner(tabs, R.id.medical_vp, 0)));
        Fragment done = inner(tabs, R.id.medical_vp, 1);
        assertEquals(java.util.Collections.singletonList("钱七/" + reported), names(done));
        Intent detail = tapRow(done, 0);
        assertEquals(FundiDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void aListWithNoRecordsShowsTheEmptyView() throws Exception {
        openList();
        Fragment page = tab("斜视检查");
        RecyclerView view = page.getView().findViewById(R.id.examine_rvw);
        // The adapter has no data yet the RecyclerView holds one child, the adapter's empty view,
        // whose text sits three layers down as the first child of each layer.
        assertEquals(0, rows(page).size());
        assertEquals(1, view.getChildCount());
        TextView empty = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) view.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("暂无检查记录", empty.getText().toString());
    }
}
