/*
 * Drives the search screen. Patients and an encounter are seeded into the cleared stores, then a
 * keyword is typed and sent with the keyboard's search action. The tests check the result lists,
 * the history tags and the no-data view, reusing tap and tapRow from PatientTest.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.tap;
import static com.pelnotro.eyeScope.controller.activity.PatientTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotro.eyeScope.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        // Both stores are emptied before each test so the counts reflect only this test's seeds.
        server.store("Customers").clear();
        server.store("Encounters").clear();
        logIn();
    }

    private String seedPatient(String name) {
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", name);
        patient.put("sex", "1");
        patient.put("birthday", "1985-06-01");
        patient.put("isStudent", "0");
        return server.add("Customers", StandInServer.DEMO_PHONE, patient);
    }

    /**
     * Counts the adapter's data rather than the rows laid out, so the count holds without
     * measuring the list.
     */
    private static int rows(SearchActivity search, int listId) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) search.findViewById(listId)).getAdapter()).getData().size();
    }

    private SearchActivity openSearch() throws Exception {
        SearchActivity search = open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        idle(200);
        return search;
    }

    /** Types a keyword and presses the keyboard's search key. */
    private static void search(SearchActivity search, String keyword) throws Exception {
        EditText box = search.findViewById(R.id.include_search_middle_ett);
        box.setText(keyword);
        // Sending IME_ACTION_SEARCH runs the box's editor-action handling as the keyboard key
        // would, and idle(600) follows before any result is read.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(600);
    }

    @Test
    public void findsPatientsAndTheirEncountersByNameShowsMoreAndOpensOne() throws Exception {
        // Five names contain the keyword: the four seeded here and the patient given an encounter
        // below; the one seeded in between does not.
        for (int i = 1; i <= 4; i++) {
            seedPatient("陈" + i);
        }
        seedPatient("林五");
        Map<String, Object> encounter = new HashMap<>();
        encounter.put("customerEncryptId", seedPatient("陈五"));
        encounter.put("visitDate", "2026-10-01");
        encounter.put("symptom", "眼红");
        server.add("Encounters", StandInServer.DEMO_PHONE, encounter);
        SearchActivity search = openSearch();

        search(search, "陈");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_svw).getVisibility());
        // The first view shows 3 of the 5 matching patients and the single encounter; with no
        // fundus records, that section stays hidden.
        assertEquals(3, rows(search, R.id.search_patient_list_rvw));
        assertEquals(1, rows(search, R.id.search_encounter_list_rvw));
        assertEquals(View.GONE, search.findViewById(R.id.search_fundus_rlt).getVisibility());
        // The more button expands the list to all 5 matches.
        tap(search, R.id.search_patient_more_llt);
        assertEquals(5, rows(search, R.id.search_patient_list_rvw));

        tapRow((RecyclerView) search.findViewById(R.id.search_patient_list_rvw), "陈2");
        Intent detail = awaitStarted();
        assertEquals(PatientDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The started intent's encryptId is looked up in the store to check that it names the
        // patient whose row was tapped.
        assertEquals("陈2", server.store("Customers").get(detail.getStringExtra("encryptId")).get("name"));
    }

    @Test
    public void keepsTheKeywordAsAHistoryTagThatSearchesAgain() throws Exception {
        seedPatient("黄六");
        SearchActivity first = openSearch();
        search(first, "黄六");
        // The first screen is finished and a new one opened; the keyword searched on the first
        // screen shows up as the only history tag.
        first.finish();

        SearchActivity again = openSearch();
        assertEquals(View.VISIBLE, again.findViewById(R.id.search_history_rlt).getVisibility());
        ViewGroup tags = again.findViewById(R.id.search_tcl);
        assertEquals(1, tags.getChildCount());
        assertEquals("黄六", ((TextView) tags.getChildAt(0)).getText().toString());
        // Tapping the tag puts the keyword back in the box and runs the search again.
        tags.getChildAt(0).performClick();
        idle(600);
        assertEquals("黄六", ((EditText) again.findViewById(R.id.include_search_middle_ett)).getText().toString());
        assertEquals(1, rows(again, R.id.search_patient_list_rvw));
    }

    @Test
    public void aKeywordWithNoMatchShowsNoData() throws Exception {
        seedPatient("黄六");
        SearchActivity search = openSearch();
        // A keyword that matches no patient shows the no-data view and keeps the results view
        // hidden.
        search(search, "不存在");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_no_data).getVisibility());
        assertTrue(search.findViewById(R.id.search_result_svw).getVisibility() != View.VISIBLE);
    }
}
