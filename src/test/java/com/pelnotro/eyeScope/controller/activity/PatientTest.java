/*
 * Drives the patient screens end to end under Robolectric against the server object from
 * AppDriver. Its Customers and Encounters stores are emptied and the user is logged in before each
 * test. Tests seed records straight into those stores and open screens with open(). They push
 * input through the static helpers tap, pick, pickDate, type and tapRow, call idle(), then check
 * both the stores and the on-screen text. Screens that a screen starts are caught with
 * awaitStarted() and opened by hand from the returned intent, and result codes are read from the
 * shadow. SearchTest reuses tap and tapRow, so they are package-visible statics.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitDialog;
import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;

import java.lang.reflect.Field;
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
public class PatientTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        // Both stores are cleared before logIn so that list counts and name lookups in each test
        // see only the records that test seeds.
        server.store("Customers").clear();
        server.store("Encounters").clear();
        logIn();
    }

    /** Taps the row of a list showing the text, as a finger does. */
    public static void tapRow(RecyclerView list, String text) {
        // A RecyclerView creates row views only during layout, so it is first measured at a fixed
        // 1080-pixel width and up to 4000 pixels tall, then laid out. Rows that fall beyond that
        // height are not created and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Only direct children, the row views, are clicked; shows() looks into each row's nested
        // views for the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Throwing AssertionError makes a missing row fail the test the same way a failed assert
        // does.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Searches the view tree depth first for a TextView whose whole text equals the given text; a
     * partial match does not count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Views in a tree not attached to a window report isShown() as false, so a view marked
            // VISIBLE also counts as a match.
            return view.isShown() || view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Taps a view of a screen after a pause: the screens drop taps closer than a second apart
     * (BaseActivity), so the pause is taken by winding their last-tap time back.
     */
    static void tap(Activity screen, int id) throws Exception {
        // The field is looked up on BaseActivity, so setLong works only on screens that extend it.
        // Writing 0 makes the last tap look long past, so the throttle lets this click through.
        Field last = com.pelnotro.eyeScope.BaseActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(screen, 0L);
        screen.findViewById(id).performClick();
    }

    /** Picks an entry of the dictionary dialog that a tap on a form row opens. */
    static void pick(Activity screen, int rowId, String value) throws Exception {
        tap(screen, rowId);
        // The dialog opened by the row tap is taken as the newest dialog ShadowDialog has
        // recorded; its dialog_option_rvw list holds the entries to pick from.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow((RecyclerView) dialog.findViewById(R.id.dialog_option_rvw), value);
        idle(100);
    }

    /** Sets a date in the date picker that a tap on a form row opens, and confirms it. */
    static void pickDate(Activity screen, int rowId, int year, int month, int day) throws Exception {
        tap(screen, rowId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = findPicker(dialog.getWindow().getDecorView());
        // DatePicker months count from zero, so a month of 5 passed here reaches updateDate as 4.
        picker.updateDate(year, month - 1, day);
        // The positive button is pressed to confirm the chosen date, as a user would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /**
     * Walks the view tree depth first and returns the first DatePicker, or null when the tree has
     * none.
     */
    private static DatePicker findPicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String textOf(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opens the add screen from the given intent, either one caught by awaitStarted or one built
     * directly, and idles 200 before returning it.
     */
    private PatientAddActivity openAdd(Intent intent) throws Exception {
        PatientAddActivity add = open(PatientAddActivity.class, intent);
        idle(200);
        return add;
    }

    /**
     * Fills the fields both add tests need: the name by typing, the sex from the dictionary
     * dialog, and a fixed birth date through the date picker.
     */
    private static void fillBasics(PatientAddActivity add, String name, String sex) throws Exception {
        type(add, R.id.patient_basic_name_value_ett, name);
        pick(add, R.id.patient_basic_sex_rlt, sex);
        pickDate(add, R.id.patient_basic_birthday_rlt, 2012, 5, 20);
    }

    /**
     * Calls equals on the argument rather than on the record's field, so records with no name are
     * skipped instead of throwing; returns the first match or null.
     */
    private Map<String, Object> onlyCustomer(String name) {
        for (Map<String, Object> c : server.store("Customers").values()) {
            if (name.equals(c.get("name"))) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void addsAPatientFromThePatientList() throws Exception {
        // The test starts from the list screen so that it also checks that the add button launches
        // the add screen.
        PatientListActivity list = open(PatientListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PatientListActivity.class));
        idle(300);
        tap(list, R.id.patient_list_add_fab);
        // awaitStarted returns the intent the list screen fired, and the add screen is opened from
        // that intent.
        PatientAddActivity add = openAdd(awaitStarted());

        fillBasics(add, "张三", "男");
        type(add, R.id.patient_basic_phone_value_ett, "13912345678");
        type(add, R.id.patient_basic_identity_value_ett, "110101201205201234");
        pick(add, R.id.patient_basic_nation_rlt, "汉族");
        tap(add, R.id.patient_finish_btn);
        idle(800);

        // The saved record is read back from the Customers store, not from the screen.
        Map<String, Object> kept = onlyCustomer("张三");
        assertNotNull(kept);
        // The form saves coded values: the sex entry 男 is stored as "0", the birthday as a
        // zero-padded year-month-day string, and the picked nation as nationId "1".
        assertEquals("0", kept.get("sex"));
        assertEquals("2012-05-20", kept.get("birthday"));
        assertEquals("13912345678", kept.get("teleno"));
        assertEquals("1", kept.get("nationId"));
        assertTrue(add.isFinishing());
        // The add screen reports success with result code 10002, the same code the student test
        // later passes to the list screen's onActivityResult.
        assertEquals(10002, shadowOf(add).getResultCode());
    }
    /**
     * Adds a Customers record under DEMO_PHONE with a fixed birthday and isStudent "0", and
     * returns the id the server gave it. The sex is passed as a code such as "0" or "1".
     */
    private String seedPatient(String name, String sex) {
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", name);
        patient.put("sex", sex);
        patient.put("birthday", "1990-03-04");
        patient.put("isStudent", "0");
        return server.add("Customers", StandInServer.DEMO_PHONE, patient);
    }

    /**
     * Adds an Encounters record linked to a patient through customerEncryptId and returns its id.
     */
    private String seedEncounter(String customerId, String visitDate) {
        Map<String, Object> encounter = new HashMap<>();
        encounter.put("customerEncryptId", customerId);
        encounter.put("visitDate", visitDate);
        encounter.put("eyeType", "3");
        encounter.put("symptom", "眼痛");
        encounter.put("duration", "3天");
        return server.add("Encounters", StandInServer.DEMO_PHONE, encounter);
    }

    /** The list of the tab page at a position (0 by visit time, 1 by the time added). */
    private static RecyclerView pageList(PatientListActivity list, int position) {
        // Finds the page fragment by the tag format FragmentPagerAdapter gives its pages: the
        // pager's view id and the position, joined by colons.
        android.support.v4.app.Fragment page = list.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.patient_vp + ":" + position);
        return page.getView().findViewById(R.id.patient_list_rvw);
    }

    @Test
    public void listsPatientsPagesAndOpensOne() throws Exception {
        // Seeding 25 patients makes the list need two loads: 20 rows first, then the remaining 5.
        for (int i = 0; i < 25; i++) {
            seedPatient("患者" + i, i % 2 == 0 ? "0" : "1");
        }
        PatientListActivity list = open(PatientListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PatientListActivity.class));
        idle(800);
        RecyclerView rows = pageList(list, 0);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        assertEquals(20, adapter.getData().size());
        // The last patient seeded is the first item, so the newest records are listed on top.
        assertEquals("患者24", ((Customer) adapter.getData().get(0)).getName());
        // The expected age is the whole years from the seeded birthday to today. Only the first
        // two characters of getAge are compared, so any text after a two-digit number is ignored.
        String age = String.valueOf(java.time.Period.between(java.time.LocalDate.of(1990, 3, 4), java.time.LocalDate.now()).getYears());
        assertEquals(age, ((Customer) adapter.getData().get(0)).getAge().substring(0, 2));

        // Scrolling to the last row and laying the list out at full-screen size brings the end of
        // the list into view, which triggers the next load. idle(1000) then gives that load time
        // to finish.
        rows.scrollToPosition(adapter.getItemCount() - 1);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        idle(1000);
        // After the second load the adapter holds 20 plus 5 rows.
        assertEquals(25, adapter.getData().size());

        tapRow(rows, "患者24");
        Intent detail = awaitStarted();
        assertEquals(PatientDetailActivity.class.getName(), detail.getComponent().getClassName());
        PatientDetailActivity screen = open(PatientDetailActivity.class, detail);
        idle(500);
        assertEquals("患者24", textOf(screen, R.id.patient_basic_name_value_ett));
        // The label beside the name field is checked too, confirming the detail screen shows the
        // patient form.
        assertEquals("姓名", textOf(screen, R.id.patient_basic_name_tvw));
    }

    @Test
    public void editsAPatient() throws Exception {
        // The patient is seeded with sex "1", which the detail screen shows as 女.
        String id = seedPatient("李四", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class);
        intent.putExtra("encryptId", id);
        PatientDetailActivity detail = open(PatientDetailActivity.class, intent);
        idle(500);
        assertEquals("女", textOf(detail, R.id.patient_basic_sex_value_ett));

        // Tapping edit first makes the form editable for the typing and picking that follow.
        tap(detail, R.id.patient_edit_btn);
        type(detail, R.id.patient_basic_name_value_ett, "李四娘");
        pick(detail, R.id.patient_basic_marriage_rlt, "已婚");
        pick(detail, R.id.patient_basic_nation_rlt, "回族");
        tap(detail, R.id.patient_basic_census_register_rlt); // the city picker, at its first entries
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        tap(detail, R.id.patient_finish_btn);
        // Saving an edit starts a fresh detail screen with isReFresh set. The test catches that
        // intent and opens it to check the saved values on screen.
        Intent again = awaitStarted();
        assertEquals("李四娘", server.store("Customers").get(id).get("name"));
        // The marriage entry 已婚 is stored as maritalStatus "2".
        assertEquals("2", server.store("Customers").get(id).get("maritalStatus"));
        assertTrue(again.getBooleanExtra("isReFresh", false));
        PatientDetailActivity reopened = open(PatientDetailActivity.class, again);
        idle(500);
        assertEquals("李四娘", textOf(reopened, R.id.patient_basic_name_value_ett));
        assertEquals("已婚", textOf(reopened, R.id.patient_basic_marriage_value_ett));
        assertEquals("回族", textOf(reopened, R.id.patient_basic_nation_value_ett));
        // The city picker, confirmed at its first entries, yields province, city and district
        // joined with no separator.
        assertEquals("北京市北京市东城区", textOf(reopened, R.id.patient_basic_census_register_value_ett));
    }

    @Test
    public void deletesAPatientWithoutEncountersOnly() throws Exception {
        // The first patient gets an encounter and the second gets none; deleting is refused only
        // for the first.
        String kept = seedPatient("王五", "0");
        seedEncounter(kept, "2026-01-02");
        String gone = seedPatient("赵六", "0");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class);
        intent.putExtra("encryptId", kept);
        PatientDetailActivity detail = open(PatientDetailActivity.class, intent);
        idle(500);
        tap(detail, R.id.patient_delete_btn);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("有就诊记录不能删除", com.pelnotro.eyeScope.AppDriver.text(refused, R.id.txt_msg));
        refused.findViewById(R.id.btn_pos).performClick();
        // After the refusal dialog is dismissed, the record is still in the store.
        assertNotNull(server.store("Customers").get(kept));

        // The same intent is reused, with encryptId overwritten, to open the second patient.
        intent.putExtra("encryptId", gone);
        detail = open(PatientDetailActivity.class, intent);
        idle(500);
        tap(detail, R.id.patient_delete_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除吗", com.pelnotro.eyeScope.AppDriver.text(confirm, R.id.txt_msg));
        confirm.findViewById(R.id.btn_pos).performClick();
        idle(500);
        assertNull(server.store("Customers").get(gone));
        // A confirmed delete removes the record and finishes the screen with result code 10002, as
        // adding does.
        assertEquals(10002, shadowOf(detail).getResultCode());
    }

    @Test
    public void refusesAnEmptyNameAndABadIdCard() throws Exception {
        PatientAddActivity add = openAdd(new Intent(RuntimeEnvironment.getApplication(), PatientAddActivity.class));
        // Finishing with an empty name shows a message dialog instead of saving.
        tap(add, R.id.patient_finish_btn);
        Dialog empty = ShadowDialog.getLatestDialog();
        assertEquals("姓名不能为空", com.pelnotro.eyeScope.AppDriver.text(empty, R.id.txt_msg));
        empty.findViewById(R.id.btn_pos).performClick();
        // The finish button stays enabled after the dialog is dismissed, so the user can correct
        // the form and try again.
        assertTrue(add.findViewById(R.id.patient_finish_btn).isEnabled());

        fillBasics(add, "钱七", "女");
        // With the basic fields valid, the identity number is the only thing left to fail; the
        // test expects it to be rejected with the format message.
        type(add, R.id.patient_basic_identity_value_ett, "11010120121320123X");
        tap(add, R.id.patient_finish_btn);
        Dialog bad = ShadowDialog.getLatestDialog();
        assertEquals("身份证号格式不对", com.pelnotro.eyeScope.AppDriver.text(bad, R.id.txt_msg));
        idle(300);
        // Neither attempt saved anything, so Customers is still empty.
        assertTrue(server.store("Customers").isEmpty());
    }
    @Test
    public void addsAStudentWithSchoolAndGradeAndListsThem() throws Exception {
        // Two schools are seeded so the school dialog's filter has something to narrow: typing the
        // first school's prefix should leave one of the two.
        Map<String, Object> school = new HashMap<>();
        school.put("name", "实验小学");
        String schoolId = server.add("Schools", StandInServer.DEMO_PHONE, school);
        Map<String, Object> other = new HashMap<>();
        other.put("name", "育才中学");
        server.add("Schools", StandInServer.DEMO_PHONE, other);
        PatientListActivity list = open(PatientListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PatientListActivity.class));
        idle(300);
        tap(list, R.id.patient_list_add_fab);
        PatientAddActivity add = openAdd(awaitStarted());

        fillBasics(add, "小明", "男");
        // Choosing 是 for student reveals the school, grade and class rows; the visibility check
        // guards the taps that follow.
        pick(add, R.id.patient_basic_student_rlt, "是");
        assertEquals(View.VISIBLE, add.findViewById(R.id.patient_basic_student_llt).getVisibility());
        tap(add, R.id.patient_basic_school_rlt);
        Dialog schools = ShadowDialog.getLatestDialog();
        ((TextView) schools.findViewById(R.id.dialog_option_ett)).setText("实验");
        idle(500);
        RecyclerView found = (RecyclerView) schools.findViewById(R.id.dialog_option_rvw);
        assertEquals(1, ((BaseQuickAdapter<?, ?>) found.getAdapter()).getData().size());
        tapRow(found, "实验小学");
        pick(add, R.id.patient_basic_grade_rlt, "三年级");
        type(add, R.id.patient_basic_class_value_ett, "2班");
        tap(add, R.id.patient_finish_btn);
        idle(800);

        Map<String, Object> kept = onlyCustomer("小明");
        assertEquals("1", kept.get("isStudent"));
        assertEquals(schoolId, kept.get("schoolId"));
        assertEquals("实验小学", kept.get("schoolName"));
        // The grade entry 三年级 is stored as grade "3", and the school is stored both by its id and
        // by its name.
        assertEquals("3", kept.get("grade"));
        assertEquals("2班", kept.get("classes"));

        assertEquals(10002, shadowOf(add).getResultCode());
        // Robolectric does not hand the add screen's result back to the list screen, so the test
        // calls onActivityResult with 10002 itself.
        list.onActivityResult(0, 10002, null);
        idle(800);
        // Receiving that code switches the pager to page 1, the list ordered by time added.
        assertEquals(1, ((android.support.v4.view.ViewPager) list.findViewById(R.id.patient_vp)).getCurrentItem());
        RecyclerView rows = pageList(list, 1);
        // The row is found by its grade text, and the new student is the first item on that page.
        tapRow(rows, "三年级");
        assertEquals("小明", ((Customer) ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().get(0)).getName());
    }
    @Test
    public void warnsOfAPhoneNumberAnotherPatientHasAndClearsItOnCancel() throws Exception {
        // An existing patient already owns the phone number the test is about to type.
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", "郑十一");
        patient.put("sex", "0");
        patient.put("teleno", "13700001111");
        server.add("Customers", StandInServer.DEMO_PHONE, patient);
        PatientAddActivity add = openAdd(new Intent(RuntimeEnvironment.getApplication(), PatientAddActivity.class));

        TextView phone = add.findViewById(R.id.patient_basic_phone_value_ett);
        phone.setText("13700001111");
        // The duplicate-number check runs when the phone field loses focus, so the test calls the
        // field's focus listener directly instead of moving focus.
        phone.getOnFocusChangeListener().onFocusChange(phone, false);
        idle(500);
        Dialog duplicate = ShadowDialog.getLatestDialog();
        assertEquals("此手机号码（郑十一）已存在，是否继续创建？", com.pelnotro.eyeScope.AppDriver.text(duplicate, R.id.txt_msg));
        duplicate.findViewById(R.id.btn_neg).performClick();
        // Cancelling the warning empties the phone field.
        assertEquals("", phone.getText().toString());

        // A number that no patient has must not raise a new message dialog: the latest dialog is
        // either still the warning or one without a message view.
        phone.setText("13700002222");
        phone.getOnFocusChangeListener().onFocusChange(phone, false);
        idle(500);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == duplicate || latest.findViewById(R.id.txt_msg) == null);
    }
    @Test
    public void showsTheServersRefusalOfAnEditAndLetsTheUserTryAgain() throws Exception {
        String id = seedPatient("冯十二", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class);
        intent.putExtra("encryptId", id);
        PatientDetailActivity detail = open(PatientDetailActivity.class, intent);
        idle(500);
        // Removing the record after the screen has loaded it makes the later save refer to a
        // record the server no longer holds.
        server.store("Customers").remove(id);

        tap(detail, R.id.patient_edit_btn);
        type(detail, R.id.patient_basic_name_value_ett, "冯十三");
        tap(detail, R.id.patient_finish_btn);
        idle(500);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("记录不存在", com.pelnotro.eyeScope.AppDriver.text(refused, R.id.txt_msg));
        refused.findViewById(R.id.btn_pos).performClick();
        // After the refusal, the screen stays open with the finish button enabled for another try.
        assertTrue(detail.findViewById(R.id.patient_finish_btn).isEnabled());
        assertTrue(!detail.isFinishing());
    }
}
