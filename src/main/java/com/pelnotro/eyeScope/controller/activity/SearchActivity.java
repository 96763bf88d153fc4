/*
 * Runs a keyword search over patients and their eye-examination records, and keeps a search
 * history that is shown as tappable tags. A keyword comes from the keyboard's search key or from a
 * history tag and goes to searchAll. searchAll sends one GET request, saves the keyword in the
 * local history database on success, and parses the reply into a Search object. Ten show methods
 * then each fill one result section from that object, showing at most three items and keeping the
 * full list for that section's "more" button in onClick. Tapping any row opens the matching detail
 * activity, passing the row's id in the intent extras.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.AnteriorSegment;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.Diopter;
import com.pelnotro.eyeScope.bean.Encounter;
import com.pelnotro.eyeScope.bean.Fundus;
import com.pelnotro.eyeScope.bean.GeneralExamination;
import com.pelnotro.eyeScope.bean.Optometry;
import com.pelnotro.eyeScope.bean.Report4List;
import com.pelnotro.eyeScope.bean.Search;
import com.pelnotro.eyeScope.bean.Strabismus;
import com.pelnotro.eyeScope.bean.VisualChart;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.androidtagview.TagContainerLayout;
import com.pelnotro.eyeScope.view.androidtagview.listener.TagClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * @Description 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Bound in initListeners. onResume, both listeners and the text watcher all read it, so it
     * must be bound before any of them run.
     */
    private EditText searchEdit;
    /**
     * Clear icon for the search box. onTextChanged keeps it visible only while the trimmed text is
     * non-empty, and clicking it empties the box.
     */
    private ImageView cancelImage;
    private LinearLayout backButtonLayout;
    /**
     * Holds the history tags and the delete button. It is visible at start, for a blank keyboard
     * search, and when every result list of a search is empty. Any show method that finds results
     * hides it.
     */
    private RelativeLayout historyLayout;
    /**
     * Contains all ten result sections. It is made visible by any show method that finds results,
     * and hidden again only by a blank keyboard search.
     */
    private ScrollView resultScrollView;
    private TagContainerLayout tagContainer;
    private LinearLayout  deleteHistoryLayout;
    /**
     * Shown beside the history when a search returns nothing of any type. A blank keyboard search
     * hides it.
     */
    private TextView noDataText;
    /**
     * Trimmed text of the search box, rewritten by onTextChanged on each edit. The searches
     * themselves take their keyword from the box or from the tapped tag.
     */
    private String keyword;
    private RelativeLayout patientLayout;
    private LinearLayout patientMoreLayout;
    private RecyclerView patientList;
    private PatientListAdapter patientAdapter;
    private RelativeLayout encounterLayout;
    private LinearLayout encounterMoreLayout;
    private RecyclerView encounterList;
    private EncounterListAdapter encounterAdapter;
    /**
     * Each result type has a pair of lists. The first list feeds that section's adapter and holds
     * at most PREVIEW_COUNT items after a search. The second is filled only when a search returns
     * more than PREVIEW_COUNT items, and the "more" click copies it into the first.
     */
    private ArrayList<Customer> patients = new ArrayList<>();
    private ArrayList<Customer> allPatients = new ArrayList<>();
    private ArrayList<Encounter> encounters = new ArrayList<>();
    private ArrayList<Encounter> allEncounters = new ArrayList<>();
    private ArrayList<GeneralExamination> generalExaminations = new ArrayList<>();
    private ArrayList<GeneralExamination> allGeneralExaminations = new ArrayList<>();
    private ArrayList<VisualChart> visualCharts = new ArrayList<>();
    private ArrayList<VisualChart> allVisualCharts = new ArrayList<>();
    private ArrayList<Optometry> optometries = new ArrayList<>();
    private ArrayList<Optometry> allOptometries = new ArrayList<>();
    private ArrayList<AnteriorSegment> anteriorSegments = new ArrayList<>();
    private ArrayList<AnteriorSegment> allAnteriorSegments = new ArrayList<>();
    private ArrayList<Fundus> fundi = new ArrayList<>();
    private ArrayList<Fundus> allFundi = new ArrayList<>();
    private ArrayList<Strabismus> strabismuses = new ArrayList<>();
    private ArrayList<Strabismus> allStrabismuses = new ArrayList<>();
    private ArrayList<Diopter> diopters = new ArrayList<>();
    private ArrayList<Diopter> allDiopters = new ArrayList<>();
    private ArrayList<Report4List> reports = new ArrayList<>();
    private ArrayList<Report4List> allReports = new ArrayList<>();
    /**
     * Built in initListeners so that it can't be dismissed by the user. searchAll shows it and
     * passes it to the network helper with each request.
     */
    private AnimatedProgressDialog progressDialog;
    /**
     * Formats the time stored with each history entry as 17 digits, from year down to
     * milliseconds. Because the width is fixed, a later time also compares later as text.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    /**
     * Most items a section shows before its "more" button is pressed. A section with 4 results
     * shows 3 plus the button, and one with exactly 3 shows all 3 and no button.
     */
    private static final int PREVIEW_COUNT = 3;
    /**
     * Each result type has a group of four fields: its section container, its "more" button, its
     * list and its adapter. The same group repeats for every type below.
     */
    private RelativeLayout diopterLayout;
    private LinearLayout diopterMoreLayout;
    private RecyclerView diopterList;
    private DiopterListAdapter diopterAdapter;
    private RelativeLayout generalExaminationLayout;
    private LinearLayout generalExaminationMoreLayout;
    private RecyclerView generalExaminationList;
    private GeneralExaminationListAdapter generalExaminationAdapter;
    private RelativeLayout visualChartLayout;
    private LinearLayout visualChartMoreLayout;
    private RecyclerView visualChartList;
    private VisualChartListAdapter visualChartAdapter;
    private RelativeLayout optometryLayout;
    private LinearLayout optometryMoreLayout;
    private RecyclerView optometryList;
    private OptometryListAdapter optometryAdapter;
    private RelativeLayout anteriorSegmentLayout;
    private LinearLayout anteriorSegmentMoreLayout;
    private RecyclerView anteriorSegmentList;
    private AnteriorSegmentListAdapter anteriorSegmentAdapter;
    private RelativeLayout fundusLayout;
    private LinearLayout fundusMoreLayout;
    private RecyclerView fundusList;
    private FundusListAdapter fundusAdapter;
    private RelativeLayout strabismusLayout;
    private LinearLayout strabismusMoreLayout;
    private RecyclerView strabismusList;
    private StrabismusListAdapter strabismusAdapter;
    private RelativeLayout reportLayout;
    private LinearLayout reportMoreLayout;
    private RecyclerView reportList;
    private ReportListAdapter reportAdapter;

    /**
     * Puts focus back in the search box every time the screen resumes, for example after returning
     * from a detail screen opened here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        searchEdit.requestFocus();
    }

    /**
     * Layout whose views are looked up by id in initListeners.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * Binds every view used by this screen and builds the progress dialog; the listeners
     * themselves are attached in initViews. initData and initViews read the fields set here, so
     * this must run before either of them.
     */
    @Override
    protected void initListeners() {
        searchEdit = (EditText) findViewById(R.id.include_search_middle_ett);
        cancelImage = (ImageView) findViewById(R.id.include_search_cancel_ivw);
        backButtonLayout = (LinearLayout) findViewById(R.id.include_search_right_llt);
        historyLayout = (RelativeLayout) findViewById(R.id.search_history_rlt);
        resultScrollView = (ScrollView) findViewById(R.id.search_result_svw);
        tagContainer = (TagContainerLayout) findViewById(R.id.search_tcl);
        deleteHistoryLayout = (LinearLayout) findViewById(R.id.search_history_delete_llt);
        noDataText = (TextView) findViewById(R.id.search_history_no_data);
        patientLayout = (RelativeLayout) findViewById(R.id.search_patient_rlt);
        patientMoreLayout = (LinearLayout) findViewById(R.id.search_patient_more_llt);
        patientList = (RecyclerView) findViewById(R.id.search_patient_list_rvw);
        encounterLayout = (RelativeLayout) findViewById(R.id.search_encounter_rlt);
        encounterMoreLayout = (LinearLayout) findViewById(R.id.search_encounter_more_llt);
        encounterList = (RecyclerView) findViewById(R.id.search_encounter_list_rvw);
        generalExaminationLayout = (RelativeLayout) findViewById(R.id.search_generalExamination_rlt);
        generalExaminationMoreLayout = (LinearLayout) findViewById(R.id.search_generalExamination_more_llt);
        generalExaminationList = (RecyclerView) findViewById(R.id.search_generalExamination_list_rvw);
        visualChartLayout = (RelativeLayout) findViewById(R.id.search_visualCharts_rlt);
        visualChartMoreLayout = (LinearLayout) findViewById(R.id.search_visualCharts_more_llt);
        visualChartList = (RecyclerView) findViewById(R.id.search_visualCharts_list_rvw);
        optometryLayout = (RelativeLayout) findViewById(R.id.search_optometry_rlt);
        optometryMoreLayout = (LinearLayout) findViewById(R.id.search_optometry_more_llt);
        optometryList = (RecyclerView) findViewById(R.id.search_optometry_list_rvw);
        anteriorSegmentLayout = (RelativeLayout) findViewById(R.id.search_as_rlt);
        anteriorSegmentMoreLayout = (LinearLayout) findViewById(R.id.search_as_more_llt);
        anteriorSegmentList = (RecyclerView) findViewById(R.id.search_as_list_rvw);
        fundusLayout = (RelativeLayout) findViewById(R.id.search_fundus_rlt);
        fundusMoreLayout = (LinearLayout) findViewById(R.id.search_fundus_more_llt);
        fundusList = (RecyclerView) findViewById(R.id.search_fundus_list_rvw);
        strabismusLayout = (RelativeLayout) findViewById(R.id.search_strabismus_rlt);
        strabismusMoreLayout = (LinearLayout) findViewById(R.id.search_strabismus_more_llt);
        strabismusList = (RecyclerView) findViewById(R.id.search_strabismus_list_rvw);
        diopterLayout = (RelativeLayout) findViewById(R.id.search_diopter_rlt);
        diopterMoreLayout = (LinearLayout) findViewById(R.id.search_diopter_more_llt);
        diopterList = (RecyclerView) findViewById(R.id.search_diopter_list_rvw);
        reportLayout = (RelativeLayout) findViewById(R.id.search_report_rlt);
        reportMoreLayout = (LinearLayout) findViewById(R.id.search_report_more_llt);
        reportList = (RecyclerView) findViewById(R.id.search_report_list_rvw);

        // With both cancel options off, neither a back press nor a tap outside closes the dialog,
        // so it stays up until code dismisses it.
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Prepares the ten result lists, then loads the stored history into the tag view so that the
     * first screen shows past keywords.
     */
    @Override
    protected void initData() {
        // Every list sits inside the result ScrollView. Fixed size lets RecyclerView skip resizing
        // itself when its items change. Turning nested scrolling off leaves scrolling to the outer
        // ScrollView. A LinearLayoutManager stacks the rows vertically. The same three calls
        // repeat for each list.
        patientList.setHasFixedSize(true);
        patientList.setNestedScrollingEnabled(false);
        patientList.setLayoutManager(new LinearLayoutManager(this));
        encounterList.setHasFixedSize(true);
        encounterList.setNestedScrollingEnabled(false);
        encounterList.setLayoutManager(new LinearLayoutManager(this));
        generalExaminationList.setHasFixedSize(true);
        generalExaminationList.setNestedScrollingEnabled(false);
        generalExaminationList.setLayoutManager(new LinearLayoutManager(this));
        visualChartList.setHasFixedSize(true);
        visualChartList.setNestedScrollingEnabled(false);
        visualChartList.setLayoutManager(new LinearLayoutManager(this));
        optometryList.setHasFixedSize(true);
        optometryList.setNestedScrollingEnabled(false);
        optometryList.setLayoutManager(new LinearLayoutManager(this));
        reportList.setHasFixedSize(true);
        reportList.setNestedScrollingEnabled(false);
        reportList.setLayoutManager(new LinearLayoutManager(this));
        anteriorSegmentList.setHasFixedSize(true);
        anteriorSegmentList.setNestedScrollingEnabled(false);
        anteriorSegmentList.setLayoutManager(new LinearLayoutManager(this));
        fundusList.setHasFixedSize(true);
        fundusList.setNestedScrollingEnabled(false);
        fundusList.setLayoutManager(new LinearLayoutManager(this));
        strabismusList.setHasFixedSize(true);
        strabismusList.setNestedScrollingEnabled(false);
        strabismusList.setLayoutManager(new LinearLayoutManager(this));
        diopterList.setHasFixedSize(true);
        diopterList.setNestedScrollingEnabled(false);
        diopterList.setLayoutManager(new LinearLayoutManager(this));

        // 初始化搜索历史
        refreshSearchHistory();
    }

    @Override
    protected void setupViews() {

    }

    /**
     * Attaches every listener. Back, cancel, delete and each "more" button route to onClick. Text
     * edits go to the TextWatcher methods. Tags and the keyboard search key get their own handlers
     * below.
     */
    @Override
    protected void initViews() {
        backButtonLayout.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        patientMoreLayout.setOnClickListener(this);
        encounterMoreLayout.setOnClickListener(this);
        generalExaminationMoreLayout.setOnClickListener(this);
        visualChartMoreLayout.setOnClickListener(this);
        optometryMoreLayout.setOnClickListener(this);
        anteriorSegmentMoreLayout.setOnClickListener(this);
        fundusMoreLayout.setOnClickListener(this);
        strabismusMoreLayout.setOnClickListener(this);
        diopterMoreLayout.setOnClickListener(this);
        reportMoreLayout.setOnClickListener(this);
        noDataText.setOnClickListener(this);
        deleteHistoryLayout.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);

        // Only a plain tap on a history tag does anything. Long clicks, cross clicks and selection
        // are ignored.
        tagContainer.setOnTagClickListener(new TagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Setting the text also fires onTextChanged, so the cancel icon appears for the
                // tag text.
                searchEdit.setText(text);
                if (!TextUtils.isEmpty(text)) {
                    // Puts the cursor after the inserted text. The guard skips this for an empty
                    // tag text.
                    searchEdit.setSelection(text.length());
                }
                // Searches the tag's own text directly, without the blank check that the keyboard
                // path applies.
                searchAll(text);
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position, String text) {
            }

            @Override
            public void onTagSelected(int position) {
            }

        });

        // Handles only the keyboard's search action. Any other action returns false, so the
        // default editor handling still applies.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = searchEdit.getText().toString().trim();
                    // A blank or whitespace-only keyword sends no request. Instead it returns the
                    // screen to the history view and hides both the results and the no-data text.
                    if (TextUtils.isEmpty(key)) {
                        noDataText.setVisibility(View.GONE);
                        resultScrollView.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.VISIBLE);
                        // Returning true consumes the search action.
                        return true;
                    }
                    // Hides the keyboard before the request starts. searchAll hides it again once
                    // a reply parses, which also covers the tag path.
                    hideKeyboard();
                    searchAll(key);
                    return true;
                }
                return false;
            }

        });
    }

    @Override
    public void widgetClick(View view) {

    }

    /**
     * Dispatches clicks by view id. Back closes the screen, cancel empties the box, each "more"
     * button expands its section, and delete asks before wiping the history.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_search_cancel_ivw:
                // Clearing the text fires onTextChanged, which hides the cancel icon again.
                searchEdit.setText("");
                break;
            case R.id.include_search_right_llt:
                finish();
                break;
            // Expands the patient section. The button is visible only when a search returned more
            // than PREVIEW_COUNT patients, which is also the only case in which allPatients was
            // filled.
            case R.id.search_patient_more_llt:
                // Clears first so that the three preview items are not listed twice after addAll.
                patients.clear();
                patients.addAll(allPatients);
                patientMoreLayout.setVisibility(View.GONE);
                // A new adapter over the full list replaces the preview adapter, so the row click
                // listener has to be attached again.
                patientAdapter = new PatientListAdapter(patients);
                patientList.setAdapter(patientAdapter);
                patientAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Reads the tapped item from the adapter's own data, so the id matches the
                        // row that was tapped.
                        String encryptId = ((Customer) adapter.getData().get(position)).getEncryptId();
                        openPatientDetail(encryptId);
                    }
                });
                break;
            // Same expansion for encounters. Every other "more" case below follows the same steps
            // with its own list pair, adapter and detail screen.
            case R.id.search_encounter_more_llt:
                encounters.clear();
                encounters.addAll(allEncounters);
                encounterMoreLayout.setVisibility(View.GONE);
                encounterAdapter = new EncounterListAdapter(encounters);
                encounterList.setAdapter(encounterAdapter);
                encounterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        String encryptId = ((Encounter) adapter.getData().get(position)).getEncryptId();
                        openEncounterDetail(encryptId);
                    }
                });
                break;
            // Expands the visual chart section to every stored result.
            case R.id.search_visualCharts_more_llt:
                visualCharts.clear();
                visualCharts.addAll(allVisualCharts);
                visualChartMoreLayout.setVisibility(View.GONE);
                visualChartAdapter = new VisualChartListAdapter(visualCharts);
                visualChartList.setAdapter(visualChartAdapter);
                visualChartAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        String encryptId = ((VisualChart) adapter.getData().get(position)).getEncryptId();
                        openVisualChartDetail(encryptId);
                    }
                });
                break;
            // Expands the general examination section to every stored result.
            case R.id.search_generalExamination_more_llt:
                generalExaminations.clear();
                generalExaminations.addAll(allGeneralExaminations);
                generalExaminationMoreLayout.setVisibility(View.GONE);
                generalExaminationAdapter = new GeneralExaminationListAdapter(generalExaminations);
                generalExaminationList.setAdapter(generalExaminationAdapter);
                generalExaminationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        String encryptId = ((GeneralExamination) adapter.getData().get(position)).getEncryptId();
                        openGeneralExaminationDetail(encryptId);
                    }
                });
                break;
            // Expands the optometry section to every stored result.
            case R.id.search_optometry_more_llt:
                optometries.clear();
                optometries.addAll(allOptometries);
                optometryMoreLayout.setVisibility(View.GONE);
                optometryAdapter = new OptometryListAdapter(optometries);
                optometryList.setAdapter(optometryAdapter);
                optometryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        String encryptId = ((Optometry) adapter.getData().get(position)).getEncryptId();
                        openOptometryDetail(encryptId);
                    }
                });
                break;
            // Expands the anterior segment section to every stored result.
            case R.id.search_as_more_llt:
                anteriorSegments.clear();
                anteriorSegments.addAll(allAnteriorSegments);
                anteriorSegmentMoreLayout.setVisibility(View.GONE);
                anteriorSegmentAdapter = new AnteriorSegmentListAdapter(anteriorSegments);
                anteriorSegmentList.setAdapter(anteriorSegmentAdapter);
                anteriorSegmentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        String encryptId = ((AnteriorSegment) adapter.getData().get(position)).getEncryptId();
                        openAnteriorSegmentDetail(encryptId);
                    }
                });
                break;
            // Expands the fundus section to every stored result.
            case R.id.search_fundus_more_llt:
                fundi.clear();
                fundi.addAll(allFundi);
                fundusMoreLayout.setVisibility(View.GONE);
                fundusAdapter = new FundusListAdapter(fundi);
                fundusList.setAdapter(fundusAdapter);
                fundusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        String encryptId = ((Fundus) adapter.getData().get(position)).getEncryptId();
                        openFundusDetail(encryptId);
                    }
                });
                break;
            // Expands the strabismus section to every stored result.
            case R.id.search_strabismus_more_llt:
                strabismuses.clear();
                strabismuses.addAll(allStrabismuses);
                strabismusMoreLayout.setVisibility(View.GONE);
                strabismusAdapter = new StrabismusListAdapter(strabismuses);
                strabismusList.setAdapter(strabismusAdapter);
                strabismusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        String encryptId = ((Strabismus) adapter.getData().get(position)).getEncryptId();
                        openStrabismusDetail(encryptId);
                    }
                });
                break;
            // Expands the diopter section to every stored result.
            case R.id.search_diopter_more_llt:
                diopters.clear();
                diopters.addAll(allDiopters);
                diopterMoreLayout.setVisibility(View.GONE);
                diopterAdapter = new DiopterListAdapter(diopters);
                diopterList.setAdapter(diopterAdapter);
                diopterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        String encryptId = ((Diopter) adapter.getData().get(position)).getEncryptId();
                        openDiopterDetail(encryptId);
                    }
                });
                break;
            // Expands the report section. Report rows are opened by their share id rather than an
            // encrypted id.
            case R.id.search_report_more_llt:
                reports.clear();
                reports.addAll(allReports);
                reportMoreLayout.setVisibility(View.GONE);
                reportAdapter = new ReportListAdapter(reports);
                reportList.setAdapter(reportAdapter);
                reportAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        String reportShareId = ((Report4List) adapter.getData().get(position)).getShareId();
                        openReportDetail(reportShareId);
                    }
                });
                break;
            // Asks for confirmation in a dialog that can't be closed by a back press or an outside
            // tap. Only the positive button deletes anything; the negative button just closes the
            // dialog.
            case R.id.search_history_delete_llt:
                new AlertDialogBuilder(this).builder().setMessage("确定要删除吗")
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes all saved keywords. The refresh right after clears the tag view
                        // without leaving the screen.
                        EyeApplication.dbAdapter.deleteSearchHistory();
                        refreshSearchHistory();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Keeps the cancel icon in step with the box: visible while the trimmed text is non-empty,
     * invisible otherwise. Input made only of spaces therefore hides it as well.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        keyword = searchEdit.getText().toString().trim();
        if (keyword.length() > 0) {
            cancelImage.setVisibility(View.VISIBLE);
            // A keyword of digits only that is shorter than seven characters, such as 12345,
            // returns here. Inputs like 1234567 or 12a4 continue. In both cases the icon has
            // already been made visible, so the return leaves that state as it is.
            if (Pattern.matches("^[0-9]*$", keyword) && keyword.length() < 7) {
                return;
            }

        } else {
            cancelImage.setVisibility(View.INVISIBLE);
        }
        // Matches only the empty keyword that the else branch above already handled. For a
        // non-empty keyword it does nothing.
        if (TextUtils.isEmpty(keyword)) {
            cancelImage.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Runs the base immersion-bar setup, then marks the search bar view as the title bar before
     * applying it.
     */
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.search_rlt).init();
    }

    /**
     * Binds one patient per row. Each row layout holds two alternative blocks, and exactly one is
     * shown, chosen by the patient's student flag.
     */
    private class PatientListAdapter extends BaseQuickAdapter<Customer, BaseViewHolder> {

        private PatientListAdapter(List<Customer> datas) {
            super(R.layout.activity_patient_list_item, datas);
        }


        @Override
        protected void convert(BaseViewHolder helper, Customer item) {
            // Both blocks get their visibility set on every bind because rows are recycled.
            // Without the swap, a reused row could keep the block from its previous patient.
            RelativeLayout patientChooseLayout = helper.getView(R.id.patient_choose_rlt);
            RelativeLayout patientIsStudentLayout = helper.getView(R.id.patient_choose_is_student_rlt);

            String isStudent = item.getIsStudent();
            // The student flag string goes through parseBoolean. The student branch shows school,
            // grade and class, and the other branch shows the phone number.
            if (parseBoolean(isStudent)) {
                patientIsStudentLayout.setVisibility(View.VISIBLE);
                patientChooseLayout.setVisibility(View.GONE);
                CheckBox patientChooseIsStudentCheckBox = helper.getView(R.id.patient_choose_is_student_cbx);
                TextView patientNameIsStudentTextView = helper.getView(R.id.patient_name_is_student_tvw);
                ImageView patientSexIsStudentImageView = helper.getView(R.id.patient_sex_is_student_ivw);
                TextView patientSchoolIsStudentTextView = helper.getView(R.id.patient_school_is_student_tvw);
                TextView patientGenderIsStudentTextView = helper.getView(R.id.patient_gender_is_student_tvw);
                TextView patientGradeIsStudentTextView = helper.getView(R.id.patient_grade_is_student_vaule_tvw);
                TextView patientClasseIsStudentTextView = helper.getView(R.id.patient_clasee_is_student_vaule_tvw);

                // The selection checkbox is hidden in both branches. Tapping a search row opens
                // the patient's detail screen instead.
                patientChooseIsStudentCheckBox.setVisibility(View.GONE);
                patientNameIsStudentTextView.setText(item.getName());
                // The age is written into the view whose id says gender; sex is shown by the icon
                // instead.
                patientGenderIsStudentTextView.setText(item.getAge());
                patientSchoolIsStudentTextView.setText(item.getSchoolName());
                //数据库查询
                String values = EyeApplication.dbAdapter.getDictByDictId(item.getGrade(), "education_level");
                patientGradeIsStudentTextView.setText(defaultIfEmpty(item.getGrade(), values));
                patientClasseIsStudentTextView.setText(item.getClasses());
                // A sex value of "0" selects the male icon, and any other value selects the female
                // icon.
                patientSexIsStudentImageView.setImageResource(item.getSex().equals("0") ? R.mipmap.sex_male : R.mipmap.sex_female);
            } else {
                patientChooseLayout.setVisibility(View.VISIBLE);
                patientIsStudentLayout.setVisibility(View.GONE);
                CheckBox patientChooseCheckBox = helper.getView(R.id.patient_choose_cbx);
                TextView patientNameTextView = helper.getView(R.id.patient_name_tvw);
                ImageView patientSexImageView = helper.getView(R.id.patient_sex_ivw);
                TextView patientGenderTextView = helper.getView(R.id.patient_gender_tvw);
                TextView patientTimeTextView = helper.getView(R.id.patient_time_tvw);
                TextView patientTimeValueTextView = helper.getView(R.id.patient_time_vaule_tvw);
                patientChooseCheckBox.setVisibility(View.GONE);
                patientNameTextView.setText(item.getName());
                patientGenderTextView.setText(item.getAge());
                // The time label is hidden, and its value view shows the phone number.
                patientTimeTextView.setVisibility(View.GONE);
                patientTimeValueTextView.setText(item.getTeleno());
                patientSexImageView.setImageResource(item.getSex().equals("0") ? R.mipmap.sex_male : R.mipmap.sex_female);
            }
        }
    }

    /**
     * Each encounter row shows its symptom text. TextUtils.isEmpty treats null and "" alike, so
     * both show the placeholder 未填写.
     */
    private class EncounterListAdapter extends BaseQuickAdapter<Encounter, BaseViewHolder> {

        private EncounterListAdapter(List<Encounter> datas) {
            super(R.layout.activity_search_list_item_encounter, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, Encounter item) {
            TextView encounterContentTextView = helper.getView(R.id.encounter_content_tvw);
            String value = item.getSymptom();
            encounterContentTextView.setText(TextUtils.isEmpty(value) ? "未填写" : value);

        }
    }

    /**
     * Reuses the encounter row layout and text view for general examinations, showing the note or
     * the placeholder.
     */
    private class GeneralExaminationListAdapter extends BaseQuickAdapter<GeneralExamination, BaseViewHolder> {
        private GeneralExaminationListAdapter(List<GeneralExamination> datas) {
            super(R.layout.activity_search_list_item_encounter, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, GeneralExamination item) {
            TextView encounterContentTextView = helper.getView(R.id.encounter_content_tvw);
            String value = item.getNote();
            encounterContentTextView.setText(TextUtils.isEmpty(value) ? "未填写" : value);
        }
    }

    /**
     * Visual chart rows use the same shared row layout and show the note or the placeholder.
     */
    private class VisualChartListAdapter extends BaseQuickAdapter<VisualChart, BaseViewHolder> {
        private VisualChartListAdapter(List<VisualChart> datas) {
            super(R.layout.activity_search_list_item_encounter, datas);
        }
        @Override
        protected void convert(BaseViewHolder helper, VisualChart item) {
            TextView encounterContentTextView = helper.getView(R.id.encounter_content_tvw);
            String value = item.getNote();
            encounterContentTextView.setText(TextUtils.isEmpty(value) ? "未填写" : value);
        }
    }

    /**
     * Optometry rows use the same shared row layout and show the note or the placeholder.
     */
    private class OptometryListAdapter extends BaseQuickAdapter<Optometry, BaseViewHolder> {
        private OptometryListAdapter(List<Optometry> datas) {
            super(R.layout.activity_search_list_item_encounter, datas);
        }
        @Override
        protected void convert(BaseViewHolder helper, Optometry item) {
            TextView encounterContentTextView = helper.getView(R.id.encounter_content_tvw);
            String value = item.getNote();
            encounterContentTextView.setText(TextUtils.isEmpty(value) ? "未填写" : value);
        }
    }

    /**
     * Anterior segment rows use the same shared row layout and show the note or the placeholder.
     */
    private class AnteriorSegmentListAdapter extends BaseQuickAdapter<AnteriorSegment, BaseViewHolder> {
        private AnteriorSegmentListAdapter(List<AnteriorSegment> datas) {
            super(R.layout.activity_search_list_item_encounter, datas);
        }
        @Override
        protected void convert(BaseViewHolder helper, AnteriorSegment item) {
            TextView encounterContentTextView = helper.getView(R.id.encounter_content_tvw);
            String value = item.getNote();
            encounterContentTextView.setText(TextUtils.isEmpty(value) ? "未填写" : value);
        }
    }

    /**
     * Fundus rows use the same shared row layout and show the note or the placeholder.
     */
    private class FundusListAdapter extends BaseQuickAdapter<Fundus, BaseViewHolder> {
        private FundusListAdapter(List<Fundus> datas) {
            super(R.layout.activity_search_list_item_encounter, datas);
        }
        @Override
        protected void convert(BaseViewHolder helper, Fundus item) {
            TextView encounterContentTextView = helper.getView(R.id.encounter_content_tvw);
            String value = item.getNote();
            encounterContentTextView.setText(TextUtils.isEmpty(value) ? "未填写" : value);
        }
    }

    /**
     * Strabismus rows show the remark field rather than a note, with the same placeholder when it
     * is missing.
     */
    private class StrabismusListAdapter extends BaseQuickAdapter<Strabismus, BaseViewHolder> {
        private StrabismusListAdapter(List<Strabismus> datas) {
            super(R.layout.activity_search_list_item_encounter, datas);
        }
        @Override
        protected void convert(BaseViewHolder helper, Strabismus item) {
            TextView encounterContentTextView = helper.getView(R.id.encounter_content_tvw);
            String value = item.getRemark();
            encounterContentTextView.setText(TextUtils.isEmpty(value) ? "未填写" : value);
        }
    }

    /**
     * Diopter rows also show the remark field, with the same placeholder when it is missing.
     */
    private class DiopterListAdapter extends BaseQuickAdapter<Diopter, BaseViewHolder> {
        private DiopterListAdapter(List<Diopter> datas) {
            super(R.layout.activity_search_list_item_encounter, datas);
        }
        @Override
        protected void convert(BaseViewHolder helper, Diopter item) {
            TextView encounterContentTextView = helper.getView(R.id.encounter_content_tvw);
            String value = item.getRemark();
            encounterContentTextView.setText(TextUtils.isEmpty(value) ? "未填写" : value);
        }
    }

    /**
     * Report rows show the clinical diagnosis, with the same placeholder when it is missing.
     */
    private class ReportListAdapter extends BaseQuickAdapter<Report4List, BaseViewHolder> {
        private ReportListAdapter(List<Report4List> datas) {
            super(R.layout.activity_search_list_item_encounter, datas);
        }
        @Override
        protected void convert(BaseViewHolder helper, Report4List item) {
            TextView encounterContentTextView = helper.getView(R.id.encounter_content_tvw);
            String value = item.getClinicalDiagnosis();
            encounterContentTextView.setText(TextUtils.isEmpty(value) ? "未填写" : value);
        }
    }

    /**
     * 刷新搜索历史
     */
    private void refreshSearchHistory() {
        // Reloads every stored keyword and replaces all tags. It is called at start, after each
        // successful search, and after deletion.
        ArrayList<String> search = EyeApplication.dbAdapter.getSearchHistory();
        tagContainer.setTags(search);
    }

    /**
     * 查询所有
     */
    private void searchAll(final String key) {
        // Shows the dialog only if it is not already up, then the same dialog travels with the
        // request to the helper.
        showProgressDialog(progressDialog);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("keyword", key);
        // The endpoint URL comes from app configuration under the key "searchAll". The keyword is
        // sent as a GET parameter named "keyword".
        String url = AppConfig.getConfigItem("searchAll");
        Logger.getInstance().error(SearchActivity.class, "searchAll data:" + String.valueOf(parameters));
        NovateHelper helper = new NovateHelper(this);
        helper.request("get", url, parameters, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // 缓存搜索历史
                String time = dateFormat.format(new Date());
                // Saves the keyword with the current time before the reply is parsed, so it enters
                // the history even when the reply holds no results or fails to parse.
                EyeApplication.dbAdapter.insertSearchHistory(key, time);
                refreshSearchHistory();
                ResponseParser responseParser = new ResponseParser();
                // The payload sits under "returnObject" in the response map. If parsing yields
                // null, every view update is skipped and the previous results stay on screen.
                final String result = map.get("returnObject");
                Search search = responseParser.parseSearch(result);
                if (search != null) {
                    // Hides the keyboard here as well because the tag-click path does not hide it
                    // before searching.
                    hideKeyboard();
                    // Each show method handles one section on its own. An empty type hides its
                    // section; otherwise the method fills the section and switches the screen from
                    // history to results.
                    showPatientResults(search);
                    showEncounterResults(search);
                    showGeneralExaminationResults(search);
                    showVisualChartResults(search);
                    showOptometryResults(search);
                    showAnteriorSegmentResults(search);
                    showFundusResults(search);
                    showStrabismusResults(search);
                    showDiopterResults(search);
                    showReportResults(search);
                    // Checked after the show methods have trimmed the lists. A trimmed list still
                    // holds three items, so a list is empty here only if the server sent none of
                    // that type. Only when all ten are empty do the history and the no-data text
                    // appear.
                    if (search.getAsList().isEmpty() && search.getEncounterList().isEmpty() &&
                            search.getGeneralExaminationList().isEmpty() && search.getVisualChartList().isEmpty() &&
                            search.getOptometryList().isEmpty() && search.getCustomerList().isEmpty() &&
                            search.getFundusList().isEmpty() && search.getStrabismusList().isEmpty() &&
                            search.getDiopterList().isEmpty() && search.getReportList().isEmpty()) {
                        historyLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }
                // Logs the raw reply after the views are updated.
                Logger.getInstance().error(SearchActivity.class, "searchAll result:" + result);
            }

            @Override
            public void onMessage(String errorMessage) {

            }

            @Override
            public void onEmpty() {
                // An empty response sends the same search again with the same keyword. This shows
                // the dialog if it is hidden and writes no history until some reply succeeds.
                searchAll(key);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }
        });
    }

    /**
     * 显示患者结果
     */
    private void showPatientResults(Search search) {
        // Clearing here empties the list object left in patients by the previous search. The field
        // is then pointed at the new Search's customer list, so the trimming below changes that
        // list inside search itself.
        patients.clear();
        allPatients.clear();
        patients = search.getCustomerList();
        // With no patients, the section is hidden and allPatients stays empty. The old adapter
        // stays attached to the hidden list.
        if (patients.isEmpty()) {
            patientLayout.setVisibility(View.GONE);
            return;
        }
        // Example with 5 patients: all 5 are copied into allPatients, patients is cleared and
        // refilled with items 0 to 2, and the "more" button appears. With 2 patients, allPatients
        // stays empty and the button is hidden.
        if (patients.size() > PREVIEW_COUNT) {
            allPatients.addAll(patients);
            patients.clear();
            for (int i = 0; i < PREVIEW_COUNT; i++) {
                patients.add(allPatients.get(i));
            }
            patientMoreLayout.setVisibility(View.VISIBLE);
        } else {
            patientMoreLayout.setVisibility(View.GONE);
        }

        // History is hidden only when this section has results. As a result, the history stays
        // visible when every section of a search comes back empty.
        patientLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultScrollView.setVisibility(View.VISIBLE);
        // A new adapter for each search drops rows from earlier searches. Its listener reads the
        // tapped item from the adapter's data.
        patientAdapter = new PatientListAdapter(patients);
        patientList.setAdapter(patientAdapter);
        patientAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((Customer) adapter.getData().get(position)).getEncryptId();
                openPatientDetail(encryptId);
            }
        });
    }

    /**
     * 显示问诊结果
     */
    private void showEncounterResults(Search search) {
        // Same flow as showPatientResults for encounters: a preview of up to PREVIEW_COUNT items,
        // with the full list kept only when it had to be trimmed.
        encounters.clear();
        allEncounters.clear();
        encounters = search.getEncounterList();
        if (encounters.isEmpty()) {
            encounterLayout.setVisibility(View.GONE);
            return;
        }

        if (encounters.size() > PREVIEW_COUNT) {
            allEncounters.addAll(encounters);
            encounters.clear();
            for (int i = 0; i < PREVIEW_COUNT; i++) {
                encounters.add(allEncounters.get(i));
            }
            encounterMoreLayout.setVisibility(View.VISIBLE);
        } else {
            encounterMoreLayout.setVisibility(View.GONE);
        }

        encounterLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultScrollView.setVisibility(View.VISIBLE);
        encounterAdapter = new EncounterListAdapter(encounters);
        encounterList.setAdapter(encounterAdapter);
        encounterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((Encounter) adapter.getData().get(position)).getEncryptId();
                openEncounterDetail(encryptId);
            }
        });
    }

    /**
     * 显示一般检查结果
     */
    private void showGeneralExaminationResults(Search search) {
        // Same preview and "more" flow for general examinations. The field ends up referring to
        // the list inside search.
        generalExaminations.clear();
        allGeneralExaminations.clear();
        generalExaminations = search.getGeneralExaminationList();
        if (generalExaminations.isEmpty()) {
            generalExaminationLayout.setVisibility(View.GONE);
            return;
        }

        if (generalExaminations.size() > PREVIEW_COUNT) {
            allGeneralExaminations.addAll(generalExaminations);
            generalExaminations.clear();
            for (int i = 0; i < PREVIEW_COUNT; i++) {
                generalExaminations.add(allGeneralExaminations.get(i));
            }
            generalExaminationMoreLayout.setVisibility(View.VISIBLE);
        } else {
            generalExaminationMoreLayout.setVisibility(View.GONE);
        }

        generalExaminationLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultScrollView.setVisibility(View.VISIBLE);
        generalExaminationAdapter = new GeneralExaminationListAdapter(generalExaminations);
        generalExaminationList.setAdapter(generalExaminationAdapter);
        generalExaminationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((GeneralExamination) adapter.getData().get(position)).getEncryptId();
                openGeneralExaminationDetail(encryptId);
            }
        });
    }

    /**
     * 显示视力表结果
     */
    private void showVisualChartResults(Search search) {
        // Same preview and "more" flow for visual charts.
        visualCharts.clear();
        allVisualCharts.clear();
        visualCharts = search.getVisualChartList();
        if (visualCharts.isEmpty()) {
            visualChartLayout.setVisibility(View.GONE);
            return;
        }

        if (visualCharts.size() > PREVIEW_COUNT) {
            allVisualCharts.addAll(visualCharts);
            visualCharts.clear();
            for (int i = 0; i < PREVIEW_COUNT; i++) {
                visualCharts.add(allVisualCharts.get(i));
            }
            visualChartMoreLayout.setVisibility(View.VISIBLE);
        } else {
            visualChartMoreLayout.setVisibility(View.GONE);
        }

        visualChartLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultScrollView.setVisibility(View.VISIBLE);
        visualChartAdapter = new VisualChartListAdapter(visualCharts);
        visualChartList.setAdapter(visualChartAdapter);
        visualChartAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((VisualChart) adapter.getData().get(position)).getEncryptId();
                openVisualChartDetail(encryptId);
            }
        });
    }

    /**
     * 显示电脑验光结果
     */
    private void showOptometryResults(Search search) {
        // Same preview and "more" flow for optometry results.
        optometries.clear();
        allOptometries.clear();
        optometries = search.getOptometryList();
        if (optometries.isEmpty()) {
            optometryLayout.setVisibility(View.GONE);
            return;
        }

        if (optometries.size() > PREVIEW_COUNT) {
            allOptometries.addAll(optometries);
            optometries.clear();
            for (int i = 0; i < PREVIEW_COUNT; i++) {
                optometries.add(allOptometries.get(i));
            }
            optometryMoreLayout.setVisibility(View.VISIBLE);
        } else {
            optometryMoreLayout.setVisibility(View.GONE);
        }

        optometryLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultScrollView.setVisibility(View.VISIBLE);
        optometryAdapter = new OptometryListAdapter(optometries);
        optometryList.setAdapter(optometryAdapter);
        optometryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((Optometry) adapter.getData().get(position)).getEncryptId();
                openOptometryDetail(encryptId);
            }
        });
    }

    /**
     * 显示眼前段结果
     */
    private void showAnteriorSegmentResults(Search search) {
        // Same flow for anterior segments, whose list comes from getAsList.
        anteriorSegments.clear();
        allAnteriorSegments.clear();
        anteriorSegments = search.getAsList();
        if (anteriorSegments.isEmpty()) {
            anteriorSegmentLayout.setVisibility(View.GONE);
            return;
        }

        if (anteriorSegments.size() > PREVIEW_COUNT) {
            allAnteriorSegments.addAll(anteriorSegments);
            anteriorSegments.clear();
            for (int i = 0; i < PREVIEW_COUNT; i++) {
                anteriorSegments.add(allAnteriorSegments.get(i));
            }
            anteriorSegmentMoreLayout.setVisibility(View.VISIBLE);
        } else {
            anteriorSegmentMoreLayout.setVisibility(View.GONE);
        }

        anteriorSegmentLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultScrollView.setVisibility(View.VISIBLE);
        anteriorSegmentAdapter = new AnteriorSegmentListAdapter(anteriorSegments);
        anteriorSegmentList.setAdapter(anteriorSegmentAdapter);
        anteriorSegmentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((AnteriorSegment) adapter.getData().get(position)).getEncryptId();
                openAnteriorSegmentDetail(encryptId);
            }
        });
    }

    /**
     * 显示眼底结果
     */
    private void showFundusResults(Search search) {
        // Same preview and "more" flow for fundus results.
        fundi.clear();
        allFundi.clear();
        fundi = search.getFundusList();
        if (fundi.isEmpty()) {
            fundusLayout.setVisibility(View.GONE);
            return;
        }

        if (fundi.size() > PREVIEW_COUNT) {
            allFundi.addAll(fundi);
            fundi.clear();
            for (int i = 0; i < PREVIEW_COUNT; i++) {
                fundi.add(allFundi.get(i));
            }
            fundusMoreLayout.setVisibility(View.VISIBLE);
        } else {
            fundusMoreLayout.setVisibility(View.GONE);
        }

        fundusLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultScrollView.setVisibility(View.VISIBLE);
        fundusAdapter = new FundusListAdapter(fundi);
        fundusList.setAdapter(fundusAdapter);
        fundusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((Fundus) adapter.getData().get(position)).getEncryptId();
                openFundusDetail(encryptId);
            }
        });
    }

    /**
     * 显示斜视结果
     */
    private void showStrabismusResults(Search search) {
        // Same preview and "more" flow for strabismus results.
        strabismuses.clear();
        allStrabismuses.clear();
        strabismuses = search.getStrabismusList();
        if (strabismuses.isEmpty()) {
            strabismusLayout.setVisibility(View.GONE);
            return;
        }

        if (strabismuses.size() > PREVIEW_COUNT) {
            allStrabismuses.addAll(strabismuses);
            strabismuses.clear();
            for (int i = 0; i < PREVIEW_COUNT; i++) {
                strabismuses.add(allStrabismuses.get(i));
            }
            strabismusMoreLayout.setVisibility(View.VISIBLE);
        } else {
            strabismusMoreLayout.setVisibility(View.GONE);
        }

        strabismusLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultScrollView.setVisibility(View.VISIBLE);
        strabismusAdapter = new StrabismusListAdapter(strabismuses);
        strabismusList.setAdapter(strabismusAdapter);
        strabismusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((Strabismus) adapter.getData().get(position)).getEncryptId();
                openStrabismusDetail(encryptId);
            }
        });
    }

    /**
     * 显示屈光介质结果
     */
    private void showDiopterResults(Search search) {
        // Same preview and "more" flow for diopter results.
        diopters.clear();
        allDiopters.clear();
        diopters = search.getDiopterList();
        if (diopters.isEmpty()) {
            diopterLayout.setVisibility(View.GONE);
            return;
        }

        if (diopters.size() > PREVIEW_COUNT) {
            allDiopters.addAll(diopters);
            diopters.clear();
            for (int i = 0; i < PREVIEW_COUNT; i++) {
                diopters.add(allDiopters.get(i));
            }
            diopterMoreLayout.setVisibility(View.VISIBLE);
        } else {
            diopterMoreLayout.setVisibility(View.GONE);
        }

        diopterLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultScrollView.setVisibility(View.VISIBLE);
        diopterAdapter = new DiopterListAdapter(diopters);
        diopterList.setAdapter(diopterAdapter);
        diopterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((Diopter) adapter.getData().get(position)).getEncryptId();
                openDiopterDetail(encryptId);
            }
        });
    }

    /**
     * 显示报告单结果
     */
    private void showReportResults(Search search) {
        // Same preview and "more" flow for reports. Their rows open by share id instead of
        // encrypted id.
        reports.clear();
        allReports.clear();
        reports = search.getReportList();
        if (reports.isEmpty()) {
            reportLayout.setVisibility(View.GONE);
            return;
        }

        if (reports.size() > PREVIEW_COUNT) {
            allReports.addAll(reports);
            reports.clear();
            for (int i = 0; i < PREVIEW_COUNT; i++) {
                reports.add(allReports.get(i));
            }
            reportMoreLayout.setVisibility(View.VISIBLE);
        } else {
            reportMoreLayout.setVisibility(View.GONE);
        }

        reportLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultScrollView.setVisibility(View.VISIBLE);
        reportAdapter = new ReportListAdapter(reports);
        reportList.setAdapter(reportAdapter);
        reportAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String reportShareId = ((Report4List) adapter.getData().get(position)).getShareId();
                openReportDetail(reportShareId);
            }
        });
    }

    /**
     * 显示对话框
     */
    private void showProgressDialog(AnimatedProgressDialog dialog) {
        // A null dialog is skipped, and one already showing is left alone. A second search while
        // one is pending therefore still shows a single dialog.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 打开患者详情
     */
    private void openPatientDetail(String encryptId) {
        // Opens the patient detail screen with the encrypted id under "encryptId". Every open
        // method here starts its screen with request code 0, and all but the report one use this
        // key.
        Intent intent = new Intent(SearchActivity.this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开问诊详情
     */
    private void openEncounterDetail(String encryptId) {
        // Opens the encounter detail screen for the tapped encounter row.
        Intent intent = new Intent(SearchActivity.this, EncountersDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开一般检查detail页面
     */
    private void openGeneralExaminationDetail(String encryptId) {
        // Opens the general examination detail screen for the tapped row.
        Intent intent = new Intent(SearchActivity.this, GeneralInspectionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开视力表
     */
    private void openVisualChartDetail(String encryptId) {
        // Opens the visual chart detail screen for the tapped row.
        Intent intent = new Intent(SearchActivity.this, VisualChartsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开电脑验光
     */
    private void openOptometryDetail(String encryptId) {
        // Opens the optometry detail screen for the tapped row.
        Intent intent = new Intent(SearchActivity.this, ComputerOptometryDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开眼前段
     */
    private void openAnteriorSegmentDetail(String encryptId) {
        // Opens the anterior segment detail screen for the tapped row.
        Intent intent = new Intent(SearchActivity.this, AnteriorSegmentsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开眼底
     */
    private void openFundusDetail(String encryptId) {
        // Opens the fundus detail screen for the tapped row.
        Intent intent = new Intent(SearchActivity.this, FundiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开斜视
     */
    private void openStrabismusDetail(String encryptId) {
        // Opens the strabismus detail screen for the tapped row.
        Intent intent = new Intent(SearchActivity.this, StrabismusDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开屈光介质
     */
    private void openDiopterDetail(String encryptId) {
        // Opens the diopter detail screen for the tapped row.
        Intent intent = new Intent(SearchActivity.this, DiopterDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开报告单
     */
    private void openReportDetail(String reportShareId) {
        // The report screen receives the row's share id under the key "reportShareId" instead of
        // an encrypted id.
        Intent intent = new Intent(SearchActivity.this, ReportDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("reportShareId", reportShareId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

}
