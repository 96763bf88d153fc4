/*
 * A dropdown popup with a partial shadow lets the user filter screening records by plan, school
 * and grade, and choose a sort order. The popup saves the result in PrefsManager. onCreate
 * connects four RecyclerViews to their adapters and a vertical tab layout, then fetches the plans.
 * Picking a tab shows that tab's list and loads it from the server: schools are keyed by the
 * chosen plan id, and grades by the plan and school ids. While the popup is open, the picks live
 * in the public selected*Id and selected*Name fields; onShow reloads them from preferences, "完成"
 * writes them back, "重置" writes defaults, and both buttons then dismiss and notify the
 * FilterListener.
 */
package com.pelnotro.eyeScope.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.GradesDTO;
import com.pelnotro.eyeScope.bean.SchoolDTO;
import com.pelnotro.eyeScope.bean.ScreenJobBase;
import com.pelnotro.eyeScope.bean.ScreenSort;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ScreeningConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import q.rorbin.verticaltablayout.VerticalTabLayout;
import q.rorbin.verticaltablayout.widget.ITabView;
import q.rorbin.verticaltablayout.widget.QTabView;
import q.rorbin.verticaltablayout.widget.TabView;

/**
 * 筛查计划弹窗
 */
public class FiltrateDialog extends com.lxj.xpopup.impl.PartShadowPopupView implements View.OnClickListener {
    /**
     * Chooses which tab layout onShow rebuilds and selects: 0 is plan, 1 school, 2 grade, 3 sort.
     * The tab listener sets it and the reset button sets it back to 0, so reopening the popup
     * returns to the last tab visited.
     */
    private int tabIndex = 0; // 默认 筛查计划
    // 筛查计划
    private JobAdapter jobAdapter;
    /**
     * Only one of the four RecyclerViews is VISIBLE at a time; the tab listener and onShow set the
     * other three to GONE.
     */
    private RecyclerView jobRecycler;
    /**
     * Backing list of jobAdapter. loadJobs clears and refills it in place with a leading "无" entry
     * whose id is empty, so the adapter and the click handler index the same rows.
     */
    private List<ScreenJobBase> jobList = new ArrayList<>();
    /**
     * An empty value means the "无" plan. With no plan, the tabs show only plan and sort, and
     * loadSchools and loadGrades send no request. The field is public, so it can be read from
     * outside.
     */
    public String selectedJobId;
    public String selectedJobName;
    // 学校
    private SchoolAdapter schoolAdapter;
    private RecyclerView schoolRecycler;
    private List<SchoolDTO> schoolList = new ArrayList<>();
    /**
     * Set by a school row click; cleared to empty whenever a different plan row is tapped.
     */
    public String selectedSchoolId;
    public String selectedSchoolName;
    // 年级
    private GradesAdapter gradesAdapter;
    private RecyclerView gradesRecycler;
    private List<GradesDTO> gradesList = new ArrayList<>();
    /**
     * Cleared whenever a plan or school row is tapped, so a grade can only belong to the current
     * plan and school.
     */
    public String selectedGradesId;
    public String selectedGradesName;
    // 排序
    private SortAdapter sortAdapter;
    private RecyclerView sortRecycler;
    private List<ScreenSort> sortList = new ArrayList<>();
    /**
     * onShow gives it ZERO_ID when no sort is stored, so the sort rows usually have a non-empty id
     * to compare against.
     */
    public String selectedSortId;
    public String selectedSortName;

    /**
     * One loading dialog is created in onCreate and passed to every request of this popup.
     */
    private AnimatedProgressDialog loadingDialog;
    private VerticalTabLayout tabLayout;
    private TextView resetView;
    private TextView confirmView;
    private Context context;
    /**
     * ZERO_ID and ONE_ID are the ids of the two sort rows built in the sort tab. ZERO_ID is also
     * the default sort id in onShow and resetFilter.
     */
    private static final String ZERO_ID = "0";
    private static final String ONE_ID = "1";

    /**
     * May be null. It is called after either button has written preferences and dismissed the
     * popup.
     */
    private FilterListener listener;

    /**
     * Carries no arguments; the new filter is available only from PrefsManager or from the public
     * selected fields.
     */
    public interface FilterListener {
        void onFilterChanged();
    }

    // 适配器 筛查计划
    private class JobAdapter extends BaseQuickAdapter<ScreenJobBase, BaseViewHolder> {
        /**
         * All four adapters use the same row layout, with a check icon and a name, and take the
         * dialog's list as their data.
         */
        private JobAdapter(List<ScreenJobBase> list) {
            super(R.layout.layout_pop_filtrate_list_item, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ScreenJobBase item) {
            // The icon is hidden with INVISIBLE rather than GONE, so rows keep their width whether
            // or not they are checked.
            ImageView checkedView = helper.getView(R.id.checked_ivw);
            TextView nameView = helper.getView(R.id.name_tvw);
            if (item.isCheck()) {
                checkedView.setVisibility(View.VISIBLE);
            } else {
                checkedView.setVisibility(View.INVISIBLE);
            }
            // A non-empty stored id overrides the item's check flag. For example, after loadJobs
            // sets check only on "无", a selectedJobId of "12" still puts the mark on the row whose
            // id is "12". With an empty id, the check flag alone decides.
            if (!TextUtils.isEmpty(selectedJobId)) {
                if (item.getId().equals(selectedJobId)) {
                    checkedView.setVisibility(View.VISIBLE);
                } else {
                    checkedView.setVisibility(View.INVISIBLE);
                }
            }
            nameView.setText(item.getName());
        }
    }

    // 适配器 学校
    private class SchoolAdapter extends BaseQuickAdapter<SchoolDTO, BaseViewHolder> {
        private SchoolAdapter(List<SchoolDTO> list) {
            super(R.layout.layout_pop_filtrate_list_item, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, SchoolDTO item) {
            ImageView checkedView = helper.getView(R.id.checked_ivw);
            TextView nameView = helper.getView(R.id.name_tvw);
            if (item.isCheck()) {
                checkedView.setVisibility(View.VISIBLE);
            } else {
                checkedView.setVisibility(View.INVISIBLE);
            }
            // Same rule as the plan rows: a non-empty selectedSchoolId decides the mark by id
            // comparison, and otherwise the item's check flag decides.
            if (!TextUtils.isEmpty(selectedSchoolId)) {
                if (item.getId().equals(selectedSchoolId)) {
                    checkedView.setVisibility(View.VISIBLE);
                } else {
                    checkedView.setVisibility(View.INVISIBLE);
                }
            }
            nameView.setText(item.getName());
        }
    }

    // 适配器 年级
    private class GradesAdapter extends BaseQuickAdapter<GradesDTO, BaseViewHolder> {
        private GradesAdapter(List<GradesDTO> list) {
            super(R.layout.layout_pop_filtrate_list_item, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, GradesDTO item) {
            ImageView checkedView = helper.getView(R.id.checked_ivw);
            TextView nameView = helper.getView(R.id.name_tvw);
            if (item.isCheck()) {
                checkedView.setVisibility(View.VISIBLE);
            } else {
                checkedView.setVisibility(View.INVISIBLE);
            }
            // Same id-override rule for grades, using selectedGradesId.
            if (!TextUtils.isEmpty(selectedGradesId)) {
                if (item.getId().equals(selectedGradesId)) {
                    checkedView.setVisibility(View.VISIBLE);
                } else {
                    checkedView.setVisibility(View.INVISIBLE);
                }
            }
            nameView.setText(item.getName());
        }
    }

    // 适配器 排序
    private class SortAdapter extends BaseQuickAdapter<ScreenSort, BaseViewHolder> {
        private SortAdapter(List<ScreenSort> list) {
            super(R.layout.layout_pop_filtrate_list_item, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ScreenSort item) {
            ImageView checkedView = helper.getView(R.id.checked_ivw);
            TextView nameView = helper.getView(R.id.name_tvw);
            if (item.isCheck()) {
                checkedView.setVisibility(View.VISIBLE);
            } else {
                checkedView.setVisibility(View.INVISIBLE);
            }
            // The sort tab rebuilds its rows with check set on the ZERO_ID entry. Because
            // selectedSortId is normally non-empty, this comparison decides instead; for example,
            // a stored ONE_ID marks the second row.
            if (!TextUtils.isEmpty(selectedSortId)) {
                if (item.getId().equals(selectedSortId)) {
                    checkedView.setVisibility(View.VISIBLE);
                } else {
                    checkedView.setVisibility(View.INVISIBLE);
                }
            }
            nameView.setText(item.getName());
        }
    }

    /**
     * Keeps the context for preferences, tab views and network requests; views are only looked up
     * later in onCreate.
     */
    public FiltrateDialog(@NonNull Context context, FilterListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Runs each time the popup appears and reads the committed filter from preferences, so picks
     * from an earlier opening that were never confirmed are replaced. It then rebuilds the tabs
     * for tabIndex and uses tabLayout, the recyclers and the adapters created in onCreate.
     */
    @Override
    protected void onShow() {
        super.onShow();
        // 当前选中条件
        selectedJobId = PrefsManager.getInstance(context).getStringByKey("screenJobId");
        selectedSchoolId = PrefsManager.getInstance(context).getStringByKey("screenSchoolId");
        selectedGradesId = PrefsManager.getInstance(context).getStringByKey("screenGradesId");
        // Sort id and sort name fall back to ZERO_ID and the visit-time label, the same values
        // resetFilter writes. The other keys use whatever getStringByKey returns for a missing
        // key.
        selectedSortId = PrefsManager.getInstance(context).getStringWithDefault("screenSortId", ZERO_ID);
        selectedJobName = PrefsManager.getInstance(context).getStringByKey("screenJobName");
        selectedSchoolName = PrefsManager.getInstance(context).getStringByKey("screenSchoolName");
        selectedGradesName = PrefsManager.getInstance(context).getStringByKey("screenGradesName");
        selectedSortName = PrefsManager.getInstance(context).getStringWithDefault("screenSortName", "按就诊时间排序");

        // Every case removes all tabs and adds them again, so the tab count matches the current
        // selection rather than piling up across openings.
        switch (tabIndex) {
            // The plan tab's second tab is sort when no plan is stored and school once one is.
            case 0: // 筛查计划
                // tabLayout
                if (TextUtils.isEmpty(selectedJobId)) {
                    tabLayout.removeAllTabs();
                    // 计划
                    tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                            .setContent(ScreeningConstants.screeningDimensions.get(0))
                            .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                            .build()));
                    // 排序
                    tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                            .setContent(ScreeningConstants.screeningDimensions.get(3))
                            .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                            .build()));
                } else {
                    tabLayout.removeAllTabs();
                    // 计划
                    tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                            .setContent(ScreeningConstants.screeningDimensions.get(0))
                            .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                            .build()));
                    // 学校
                    tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                            .setContent(ScreeningConstants.screeningDimensions.get(1))
                            .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                            .build()));
                }
                // The plan tab is first in both layouts, so index 0 is correct in either branch.
                tabLayout.setTabSelected(0);
                // RecyclerView
                jobRecycler.setVisibility(View.VISIBLE);
                schoolRecycler.setVisibility(View.GONE);
                gradesRecycler.setVisibility(View.GONE);
                sortRecycler.setVisibility(View.GONE);
                // Redraws rows so the check mark follows the freshly loaded selectedJobId.
                jobAdapter.notifyDataSetChanged();
                break;
            // The school tab exists only with a plan, so the layout is plan plus school, and
            // school sits at index 1.
            case 1: // 学校
                // tabLayout
                tabLayout.removeAllTabs();
                // 计划
                tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                        .setContent(ScreeningConstants.screeningDimensions.get(0))
                        .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                        .build()));
                // 学校
                tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                        .setContent(ScreeningConstants.screeningDimensions.get(1))
                        .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                        .build()));
                tabLayout.setTabSelected(1);
                // RecyclerView
                jobRecycler.setVisibility(View.GONE);
                schoolRecycler.setVisibility(View.VISIBLE);
                gradesRecycler.setVisibility(View.GONE);
                sortRecycler.setVisibility(View.GONE);
                schoolAdapter.notifyDataSetChanged();
                break;
            // The grade tab needs both plan and school, so all three tabs are rebuilt and grade,
            // at index 2, is selected.
            case 2: // 年级
                // tabLayout
                tabLayout.removeAllTabs();
                // 计划
                tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                        .setContent(ScreeningConstants.screeningDimensions.get(0))
                        .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                        .build()));
                // 学校
                tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                        .setContent(ScreeningConstants.screeningDimensions.get(1))
                        .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                        .build()));
                // 年级
                tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                        .setContent(ScreeningConstants.screeningDimensions.get(2))
                        .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                        .build()));
                tabLayout.setTabSelected(2);
                // RecyclerView
                gradesRecycler.setVisibility(View.VISIBLE);
                schoolRecycler.setVisibility(View.GONE);
                jobRecycler.setVisibility(View.GONE);
                sortRecycler.setVisibility(View.GONE);
                gradesAdapter.notifyDataSetChanged();
                break;
            // Sort appears only in the no-plan layout, where it is the second tab; that is why
            // index 1 is selected here.
            case 3: // 排序
                // tabLayout
                tabLayout.removeAllTabs();
                // 计划
                tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                        .setContent(ScreeningConstants.screeningDimensions.get(0))
                        .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                        .build()));
                // 排序
                tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                        .setContent(ScreeningConstants.screeningDimensions.get(3))
                        .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                        .build()));
                tabLayout.setTabSelected(1);
                sortAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Runs when the popup content is created. Views must be found before the init*List calls
     * attach adapters and click handlers, and jobAdapter must exist before loadJobs can deliver
     * its data.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        // 加载进度条
        loadingDialog = new AnimatedProgressDialog(context, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        // 重置、完成 按钮
        resetView = findViewById(R.id.filtrate_reset);
        confirmView = findViewById(R.id.filtrate_confirm);
        resetView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // tab 布局
        tabLayout = findViewById(R.id.tablayout);
        // RecyclerView 筛查计划
        jobRecycler = findViewById(R.id.screenjob_rvw);
        // Each list is a plain vertical list that does not join nested scrolling with the popup.
        jobRecycler.setHasFixedSize(true);
        jobRecycler.setNestedScrollingEnabled(false);
        jobRecycler.setLayoutManager(new LinearLayoutManager(context));
        // RecyclerView 学校
        schoolRecycler = findViewById(R.id.school_rvw);
        schoolRecycler.setHasFixedSize(true);
        schoolRecycler.setNestedScrollingEnabled(false);
        schoolRecycler.setLayoutManager(new LinearLayoutManager(context));
        // RecyclerView 年级
        gradesRecycler = findViewById(R.id.grades_rvw);
        gradesRecycler.setHasFixedSize(true);
        gradesRecycler.setNestedScrollingEnabled(false);
        gradesRecycler.setLayoutManager(new LinearLayoutManager(context));
        // RecyclerView 排序
        sortRecycler = findViewById(R.id.screen_sort_rvw);
        sortRecycler.setHasFixedSize(true);
        sortRecycler.setNestedScrollingEnabled(false);
        sortRecycler.setLayoutManager(new LinearLayoutManager(context));

        // 初始化
        initJobList();
        initSchoolList();
        initGradesList();
        initSortList();

        // First fetch of plans: page 0, up to 100 items. No later code requests further pages.
        loadJobs(0, 100, loadingDialog);

        // Tabs are matched by title text, so the entries in ScreeningConstants.screeningDimensions
        // must equal these case labels exactly; a title that matches no label changes nothing.
        tabLayout.addOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabView tab, int position) {
                switch (tab.getTitle().getContent()) {
                    case "筛查计划":    // 筛查计划
                        tabIndex = 0;
                        jobRecycler.setVisibility(View.VISIBLE);
                        schoolRecycler.setVisibility(View.GONE);
                        gradesRecycler.setVisibility(View.GONE);
                        sortRecycler.setVisibility(View.GONE);
                        // Plans are fetched again on every visit. loadJobs resets the check flags
                        // to "无", but convert still marks the row matching selectedJobId.
                        loadJobs(0, 100, loadingDialog);
                        break;
                    case "学校":    // 学校
                        tabIndex = 1;
                        schoolRecycler.setVisibility(View.VISIBLE);
                        jobRecycler.setVisibility(View.GONE);
                        gradesRecycler.setVisibility(View.GONE);
                        sortRecycler.setVisibility(View.GONE);
                        // Loads schools for the plan chosen in this popup, not the stored one.
                        // With an empty plan id, no request is made and the old rows stay.
                        loadSchools(selectedJobId, 0, 100, loadingDialog);
                        break;
                    case "年级":    // 年级
                        tabIndex = 2;
                        gradesRecycler.setVisibility(View.VISIBLE);
                        schoolRecycler.setVisibility(View.GONE);
                        jobRecycler.setVisibility(View.GONE);
                        sortRecycler.setVisibility(View.GONE);
                        // Needs both a plan and a school id; if either is empty, loadGrades
                        // returns without a request.
                        loadGrades(selectedJobId, selectedSchoolId, 0, 100, loadingDialog);
                        break;
                    case "排序":    // 排序
                        tabIndex = 3;
                        sortRecycler.setVisibility(View.VISIBLE);
                        gradesRecycler.setVisibility(View.GONE);
                        schoolRecycler.setVisibility(View.GONE);
                        jobRecycler.setVisibility(View.GONE);
                        // Sort rows are not fetched. Two fixed rows are rebuilt on each visit:
                        // ZERO_ID for visit time and ONE_ID for added time.
                        sortList.clear();
                        ScreenSort screenSort0 = new ScreenSort();
                        screenSort0.setId(ZERO_ID);
                        screenSort0.setName("按就诊时间排序");
                        screenSort0.setCheck(true);
                        sortList.add(screenSort0);
                        ScreenSort screenSort1 = new ScreenSort();
                        screenSort1.setId(ONE_ID);
                        screenSort1.setName("按添加时间排序");
                        sortList.add(screenSort1);
                        sortAdapter.setNewData(sortList);
                        break;
                }
            }

            @Override
            public void onTabReselected(TabView tab, int position) {

            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    /**
     * Both buttons close the popup and notify the listener. Only "完成" saves the in-memory picks;
     * "重置" saves the defaults from resetFilter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filtrate_reset:	// 重置
                // Makes the next opening start on the plan tab.
                tabIndex = 0; // 默认 筛查计划

                // Only preferences are reset here. The selected fields keep their values, and
                // onShow replaces them from the reset preferences on the next opening.
                resetFilter();
                // 筛查计划默认选中“无”
                for (ScreenJobBase jobBase : jobList) {
                    if (TextUtils.isEmpty(jobBase.getId())) {
                        jobBase.setCheck(true);
                    } else {
                        jobBase.setCheck(false);
                    }
                }
                // 没有选中学校
                for (SchoolDTO schoolDTO : schoolList) {
                    schoolDTO.setCheck(false);
                }
                // 没有选中年级
                for (GradesDTO gradesDTO : gradesList) {
                    gradesDTO.setCheck(false);
                }

                dismiss();
                if (listener != null) {
                    listener.onFilterChanged();
                }
                break;
            case R.id.filtrate_confirm:	// 完成
                // Saves the current picks. Tapping a plan or school row has already cleared its
                // dependent fields, so no stale child ids are written. For example, picking plan
                // "12" after school "5" stores an empty school id.
                PrefsManager.getInstance(context).putString("screenJobId", selectedJobId);
                PrefsManager.getInstance(context).putString("screenSchoolId", selectedSchoolId);
                PrefsManager.getInstance(context).putString("screenGradesId", selectedGradesId);
                PrefsManager.getInstance(context).putString("screenSortId", selectedSortId);
                // 保存名称
                PrefsManager.getInstance(context).putString("screenJobName", selectedJobName);
                PrefsManager.getInstance(context).putString("screenSchoolName", selectedSchoolName);
                PrefsManager.getInstance(context).putString("screenGradesName", selectedGradesName);
                PrefsManager.getInstance(context).putString("screenSortName", selectedSortName);

                dismiss();
                if (listener != null) {
                    listener.onFilterChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Defaults written on reset: empty plan, school and grade ids, sort ZERO_ID, plan name "无",
     * and the visit-time sort name. These match the fallbacks onShow uses for sort.
     */
    protected void resetFilter(){
        PrefsManager.getInstance(context).putString("screenJobId", "");
        PrefsManager.getInstance(context).putString("screenSchoolId", "");
        PrefsManager.getInstance(context).putString("screenGradesId", "");
        PrefsManager.getInstance(context).putString("screenSortId", ZERO_ID);
        // 保存名称
        PrefsManager.getInstance(context).putString("screenJobName", "无");
        PrefsManager.getInstance(context).putString("screenSchoolName", "");
        PrefsManager.getInstance(context).putString("screenGradesName", "");
        PrefsManager.getInstance(context).putString("screenSortName", "按就诊时间排序");
    }

    @Override
    protected int getImplLayoutId() {
        // Supplies the content layout that onCreate searches for the buttons, the tabs and the
        // four lists.
        return R.layout.layout_pop_filtrate;
    }

    private void initSortList() {
        sortAdapter = new SortAdapter(sortList);
        sortRecycler.setAdapter(sortAdapter);
        // Records the sort choice in the fields only; nothing is saved until "完成".
        sortAdapter.setOnItemClickListener((adapter, view, position) -> {
            ScreenSort data = sortList.get(position);
            // Checking the tapped row and unchecking the others keeps exactly one sort row marked.
            sortList.get(position).setCheck(true);
            uncheckOtherSorts(sortList, position);
            sortAdapter.notifyDataSetChanged();
            selectedSortId = data.getId();
            selectedSortName = data.getName();
        });
    }

    private void initJobList() {
        jobAdapter = new JobAdapter(jobList);
        jobRecycler.setAdapter(jobAdapter);
        // A plan tap records the selection, then rebuilds the tabs for it and clears the fields
        // that depend on the old plan.
        jobAdapter.setOnItemClickListener((adapter, view, position) -> {
            ScreenJobBase data = jobList.get(position);
            jobList.get(position).setCheck(true);
            uncheckOtherJobs(jobList, position);
            jobAdapter.notifyDataSetChanged();
            selectedJobId = data.getId();
            selectedJobName = data.getName();
            // An empty id marks the "无" row. The tabs become plan plus sort, and every plan,
            // school and grade field is emptied, so a confirm stores no filter.
            if (TextUtils.isEmpty(selectedJobId)) { // “无”
                // tabLayout
                tabLayout.removeAllTabs();
                // 计划
                tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                        .setContent(ScreeningConstants.screeningDimensions.get(0))
                        .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                        .build()));
                // 排序
                tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                        .setContent(ScreeningConstants.screeningDimensions.get(3))
                        .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                        .build()));

                // 清空筛查计划
                selectedJobId = "";
                selectedJobName = "";
                selectedSchoolId = "";
                selectedSchoolName = "";
                selectedGradesId = "";
                selectedGradesName = "";
            } else {
                // tabLayout
                tabLayout.removeAllTabs();
                // 计划
                tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                        .setContent(ScreeningConstants.screeningDimensions.get(0))
                        .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                        .build()));
                // 学校
                tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                        .setContent(ScreeningConstants.screeningDimensions.get(1))
                        .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                        .build()));
                // 清空学校 年级
                selectedSchoolId = "";
                selectedSchoolName = "";
                selectedGradesId = "";
                selectedGradesName = "";
            }
            // Index 1 is the sort tab after "无" and the school tab after a real plan, so the popup
            // moves on to the next step either way.
            tabLayout.setTabSelected(1);
        });
    }

    private void initSchoolList() {
        schoolAdapter = new SchoolAdapter(schoolList);
        schoolRecycler.setAdapter(schoolAdapter);
        // A school tap records the school, adds the grade tab and moves to it, so the user
        // continues down the plan-school-grade chain.
        schoolAdapter.setOnItemClickListener((adapter, view, position) -> {
            SchoolDTO data = schoolList.get(position);
            schoolList.get(position).setCheck(true);
            uncheckOtherSchools(schoolList, position);
            schoolAdapter.notifyDataSetChanged();
            selectedSchoolId = data.getId();
            selectedSchoolName = data.getName();

            // tabLayout
            tabLayout.removeAllTabs();
            // 计划
            tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                    .setContent(ScreeningConstants.screeningDimensions.get(0))
                    .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                    .build()));
            // 学校
            tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                    .setContent(ScreeningConstants.screeningDimensions.get(1))
                    .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                    .build()));
            // 年级
            tabLayout.addTab(new QTabView(context).setTitle(new ITabView.TabTitle.Builder()
                    .setContent(ScreeningConstants.screeningDimensions.get(2))
                    .setTextColor(0xFF0487EF, 0xFF1A1A1A)
                    .build()));

            // Grade is the third tab, at index 2, in the layout just built.
            tabLayout.setTabSelected(2); // 选中年级

            // Clears the grade, because the new school's grades are loaded separately.
            selectedGradesId = "";
            selectedGradesName = "";
        });
    }

    private void initGradesList() {
        gradesAdapter = new GradesAdapter(gradesList);
        gradesRecycler.setAdapter(gradesAdapter);
        // Grade is the last level: a tap only records the choice and moves the check mark, and it
        // changes no tabs.
        gradesAdapter.setOnItemClickListener((adapter, view, position) -> {
            GradesDTO data = gradesList.get(position);
            gradesList.get(position).setCheck(true);
            uncheckOtherGrades(gradesList, position);
            gradesAdapter.notifyDataSetChanged();
            selectedGradesId = data.getId();
            selectedGradesName = data.getName();
        });
    }

    /**
     * Unchecks every row except the one at position, which gives single selection. A position
     * outside the list leaves every row unchecked. The next three methods do the same for plans,
     * schools and grades.
     */
    private void uncheckOtherSorts(List<ScreenSort> mDataList, int position) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (i != position) {
                mDataList.get(i).setCheck(false);
            }
        }
    }

    private void uncheckOtherJobs(List<ScreenJobBase> mDataList, int position) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (i != position) {
                mDataList.get(i).setCheck(false);
            }
        }
    }

    private void uncheckOtherSchools(List<SchoolDTO> mDataList, int position) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (i != position) {
                mDataList.get(i).setCheck(false);
            }
        }
    }

    private void uncheckOtherGrades(List<GradesDTO> mDataList, int position) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (i != position) {
                mDataList.get(i).setCheck(false);
            }
        }
    }

    /**
     * Requests plans with the page index and count sent as strings. On success, it rebuilds
     * jobList with "无" first and then the plans parsed from the "returnObject" entry.
     */
    private void loadJobs(int pageIndex, int pageCount, final AnimatedProgressDialog dialog) {
        Map<String, Object> params = new HashMap<>();
        params.put("pgIndex", String.valueOf(pageIndex));
        params.put("pgCnt", String.valueOf(pageCount));
        String url = AppConfig.getConfigItem("getScreenJobsNoFinished");
        Logger.getInstance().error(FiltrateDialog.class, "getScreenJobsNoFinished data:" + params);
        new NovateHelper(context).request("get", url, params, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> returnMap) {
                jobList.clear();
                // 头部增加一个“无”选项
                ScreenJobBase jobBase = new ScreenJobBase();
                jobBase.setId("");
                jobBase.setName("无");
                jobBase.setCheck(true);
                jobList.add(jobBase);

                ArrayList<ScreenJobBase> dataList = new ResponseParser().parseScreenJobBases(returnMap.get("returnObject"));
                // Both branches pass the same list to the adapter; an empty result still leaves
                // the "无" row.
                if (dataList.isEmpty()) {
                    jobAdapter.setNewData(jobList);
                } else {
                    jobList.addAll(dataList);
                    jobAdapter.setNewData(jobList);
                }
            }

            @Override
            public void onEmpty() {
                // An empty response sends the same request again with unchanged page arguments.
                loadJobs(pageIndex, pageCount, dialog);
            }

            // A message or error callback leaves jobList and the adapter as they were.
            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }
        });
    }

    /**
     * Loads the schools of one plan. The plan id is appended directly to the configured base
     * address, and the paging values go in the parameters.
     */
    private void loadSchools(String selectedJobId, int pageIndex, int pageCount, final AnimatedProgressDialog dialog) {
        Map<String, Object> params = new HashMap<>();
        params.put("pgIndex", String.valueOf(pageIndex));
        params.put("pgCnt", String.valueOf(pageCount));
        // Without a plan, no request is made and schoolList keeps its earlier rows.
        if (TextUtils.isEmpty(selectedJobId)) {
            return;
        }
        String url = AppConfig.getConfigItem("getScreenJobsSchools") + selectedJobId;
        Logger.getInstance().error(FiltrateDialog.class, "getScreenJobsSchools data:" + params);
        new NovateHelper(context).request("get", url, params, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> returnMap) {
                // Unlike the plan list, schools get no "无" row; an empty result shows an empty
                // list.
                schoolList.clear();
                ArrayList<SchoolDTO> dataList = new ResponseParser().parseSchoolDTOs(returnMap.get("returnObject"));
                if (dataList.isEmpty()) {
                    schoolAdapter.setNewData(schoolList);
                } else {
                    schoolList.addAll(dataList);
                    schoolAdapter.setNewData(schoolList);
                }
            }

            @Override
            public void onEmpty() {
                // An empty response repeats the request for the same plan and page.
                loadSchools(selectedJobId, pageIndex, pageCount, dialog);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }
        });
    }

    /**
     * Loads grades for one plan and school. The address is the base followed by the plan id, "/"
     * and the school id; for example, plan "12" and school "5" add "12/5".
     */
    private void loadGrades(String selectedJobId, String selectedSchoolsId, int pageIndex, int pageCount, final AnimatedProgressDialog dialog) {
        Map<String, Object> params = new HashMap<>();
        params.put("pgIndex", String.valueOf(pageIndex));
        params.put("pgCnt", String.valueOf(pageCount));
        // Both ids are required; if either is empty, the method returns before any request and
        // gradesList is left as it was.
        if (TextUtils.isEmpty(selectedJobId)) {
            return;
        }
        if (TextUtils.isEmpty(selectedSchoolsId)) {
            return;
        }
        String url = AppConfig.getConfigItem("getScreenJobsGrades") + selectedJobId + "/" + selectedSchoolsId;
        Logger.getInstance().error(FiltrateDialog.class, "getScreenJobsGrades data:" + params);
        new NovateHelper(context).request("get", url, params, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> returnMap) {
                // The list is replaced, not appended to, so grades from an earlier school do not
                // remain.
                gradesList.clear();
                ArrayList<GradesDTO> dataList = new ResponseParser().parseGradesDTOs(returnMap.get("returnObject"));
                if (dataList.isEmpty()) {
                    gradesAdapter.setNewData(gradesList);
                } else {
                    gradesList.addAll(dataList);
                    gradesAdapter.setNewData(gradesList);
                }
            }

            @Override
            public void onEmpty() {
                // An empty response repeats the request with the same ids and page.
                loadGrades(selectedJobId, selectedSchoolsId, pageIndex, pageCount, dialog);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }
        });
    }

}
