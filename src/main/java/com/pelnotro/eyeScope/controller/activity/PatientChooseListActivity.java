/*
 * Shows the doctor's patients page by page from a server request, lets the user search, filter,
 * scan or add a patient, and on a row tap opens the examination screen picked by the examineType
 * extra. Filter choices are read from PrefsManager into fields and shown in a header strip.
 * loadCustomers sends them with the keyword and page numbers; its callback either replaces the
 * shared customers list (first page) or appends to the adapter (later pages). Child screens all
 * start with request code 0, and their result codes decide whether this screen finishes or asks
 * cameraCallback to refresh.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.melnykov.fab.FloatingActionButton;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.camera.CameraActivity;
import com.pelnotro.eyeScope.controller.activity.mw.MwScanActivity;
import com.pelnotro.eyeScope.examine.ConsultationListFragment;
import com.pelnotro.eyeScope.ui.listener.AutoRefreshListener;
import com.pelnotro.eyeScope.ui.widget.LoadMoreFooterView;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.FiltrateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The activity is its own TextWatcher, click listener and load-more listener, so onClick
 * dispatches by view id and the adapter calls onLoadMoreRequested directly.
 */
public class PatientChooseListActivity extends BaseActivity implements TextWatcher, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    // 患者集合
    private List<Customer> customers = new ArrayList<>();
    public EditText searchEdit;
    public ImageView clearButton;
    private RecyclerView recyclerView;
    /**
     * Built over the customers list itself; item clicks index customers by adapter position, which
     * relies on the adapter showing this same list.
     */
    private PatientListAdapter adapter;
    private View emptyView;
    private TextView filterLabel;
    private TextView planValueTvw;              // 任务（方案）
    private TextView schoolGradeLabelTvw;       // 学校年级标签
    private TextView schoolGradeValueTvw;       // 学校年级值

    private Button addButton;
    /**
     * Current search text sent with every page request; reload and load-more both read it, so it
     * must be updated before either runs.
     */
    private String keyword = "";
    private LinearLayout headerLeftButton;
    // 是否第一页
    private boolean isFirstPage = true;
    // 当前页
    private int pageIndex = 0;
    // 每页大小
    private int pageSize = 20;
    // 是否还有更多数据
    private boolean hasMore = true;
    /**
     * Size of the most recent page received; onLoadMoreRequested compares it with pageSize to
     * decide whether another page can exist.
     */
    private int lastPageCount = 0;
    private RefreshLayout refreshLayout;
    private LinearLayout filterButton;
    /**
     * Rotation animations for the filter arrow, loaded in initData and played by expandFilter and
     * collapseFilter.
     */
    private Animation expandAnim, collapseAnim;
    private RelativeLayout filterLayout;
    private ImageView filterArrow;
    /**
     * Built lazily on the first toggle and reused afterwards, so its listeners are attached only
     * once.
     */
    private FiltrateDialog filterPopup;
    /**
     * Mirrors the arrow state; expandFilter sets it, and collapseFilter and the popup's dismiss
     * callback clear it, keeping arrow and popup in step.
     */
    private boolean filterExpanded = false;

    private AnimatedProgressDialog progressDialog;
    /**
     * Comes from the launching intent's extras, or stays 0 when there are none; it picks the
     * target screen in openByType and is forwarded to the scan and add screens.
     */
    private int examineType;
    /**
     * Set from outside through setCameraCallback; it is only invoked when a child screen returns
     * result code 10002.
     */
    private AutoRefreshListener cameraCallback;// 刷新列表监听
    /**
     * Task id from the saved filter; empty or "-1" means no task is selected. It is passed as
     * screenJobId to every exam screen and as a request parameter.
     */
    public String jobId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_choose_list;
    }

    public FloatingActionButton addFab;

    @Override
    protected void initData() {
        // Both animations must exist before the first toggle, because expandFilter and
        // collapseFilter start them without null checks.
        expandAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_filtrate_in);
        collapseAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_filtrate_out);

        // With no extras, examineType keeps its default 0, which matches no case in openByType, so
        // a row tap then only marks the row as checked.
        Bundle examinType = getIntent().getExtras();
        if (examinType != null) {
            examineType = examinType.getInt("examineType");
        }
        // Runs after examineType is read; it writes into the header TextViews, so those views must
        // already be bound or setText throws.
        loadFilterState();
    }

    /**
     * Copies the eight saved filter keys into fields and fills the header, choosing between a
     * sort-order display and a task/school/grade display; the same fields then go into every
     * loadCustomers request.
     */
    private void loadFilterState() {
        jobId = PrefsManager.getInstance(this).getStringByKey("screenJobId");
        schoolId = PrefsManager.getInstance(this).getStringByKey("screenSchoolId");
        gradesId = PrefsManager.getInstance(this).getStringByKey("screenGradesId");
        sortId = PrefsManager.getInstance(this).getStringWithDefault("screenSortId", "0");

        jobName = PrefsManager.getInstance(this).getStringByKey("screenJobName");
        schoolName = PrefsManager.getInstance(this).getStringByKey("screenSchoolName");
        gradesName = PrefsManager.getInstance(this).getStringByKey("screenGradesName");
        sortName = PrefsManager.getInstance(this).getStringByKey("screenSortName");

        // With no task chosen the student filter is sent as "0", and the second header row shows
        // sort order. Example: jobId "-1" with sortId "1" shows the added-time sort text.
        if (TextUtils.isEmpty(jobId) || jobId.equals("-1")) {
            isStudentFilter = "0";
            planValueTvw.setText("无");

            schoolGradeLabelTvw.setText("时间排序：");
            schoolGradeValueTvw.setText(sortId.equals("0") ? "按就诊时间排序" : "按添加时间排序");
        } else {
            // With a task chosen the student filter becomes "1", and the header shows the task
            // name plus school and grade instead of the sort.
            isStudentFilter = "1";
            planValueTvw.setText(jobName);

            schoolGradeLabelTvw.setText(R.string.patient_choose_filtrate_school_grade_tvw);
            String schoolGrade = schoolName + "    " + gradesName;
            // School and grade are joined with four spaces; if both are empty the trimmed text is
            // empty and "无" is shown instead.
            schoolGradeValueTvw.setText(TextUtils.isEmpty(schoolGrade.trim()) ? "无" : schoolGrade);
        }
    }

    public String sortId;

    /**
     * Lets another component receive the refresh signal raised when a child screen returns 10002.
     */
    public void setCameraCallback(AutoRefreshListener cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    public String schoolId;
    public String gradesId;
    /**
     * Only the camera permission is requested, and only when the scan button is pressed.
     */
    static final String[] permissions = new String[]{
            Manifest.permission.CAMERA
    };
    public String jobName;
    public String schoolName;
    public String gradesName;
    public String sortName;

    /**
     * Only resultCode is examined, since every child screen here is started with request code 0
     * and requestCode cannot tell them apart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            // Codes 10000 and 10001 are passed on unchanged through finishWithStatus, which ends
            // this chooser along with its child.
            case 10000:
                finishWithStatus(10000);
                break;

            case 10001:
                finishWithStatus(10001);
                break;
            // 10002 keeps this screen open and only notifies cameraCallback, if one has been set.
            case 10002:
                if (cameraCallback != null) {
                    cameraCallback.onAutoRefresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Only updates keyword and the clear button while typing; no request is sent here, because
     * searching waits for the keyboard's search action.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        keyword = searchEdit.getText().toString().trim();
        if (keyword.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            if (Pattern.matches("^[0-9]*$", keyword) && keyword.length() < 7) {
                return;
            }
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(keyword)) {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * String flag sent as the isStudent request parameter; loadFilterState sets it to "0" or "1".
     */
    private String isStudentFilter = "0";

    /**
     * The back key and the header's back button both go through closeWithResult, so the caller
     * gets the same result either way.
     */
    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    private void closeWithResult() {
        finishWithResult(10001);
    }

    /**
     * Uses the application context for the request; scanning starts only in the granted callback,
     * and a denial only shows a toast.
     */
    private void requestCameraPermission() {
        PermissionsUtil.requestPermission(getApplication(), new PermissionListener() {
            @Override
            public void permissionDenied(@NonNull String[] permissionsDenied) {
                Toast.makeText(PatientChooseListActivity.this, "用户拒绝了访问摄像头", Toast.LENGTH_LONG).show();
            }

            @Override
            public void permissionGranted(@NonNull String[] permissionsGranted) {
                startScan();
            }
        }, permissions);
    }

    private ImageView scanButton;

    /**
     * Only examineType is forwarded to the scan screen; whatever it returns is handled by
     * onActivityResult like any other child.
     */
    private void startScan() {
        String jobName = planValueTvw.getText().toString().trim();

        Intent intent = new Intent(this, MwScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("examineType", examineType);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Shared by the floating add button and the empty-list button; it opens the add screen with
     * chooseFlag and isReFresh set to true.
     */
    private void openAddPatient() {
        Intent intent = new Intent(this, PatientAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("chooseFlag", true);
        bundle.putInt("examineType", examineType);
        bundle.putBoolean("isReFresh", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Flips the arrow first, then shows the popup. The popup is anchored to filterLayout and
     * created only when filterPopup is still null.
     */
    private void toggleFilterPopup() {
        if (!filterExpanded) {
            expandFilter();
        } else {
            collapseFilter();
        }

        if (filterPopup == null) {
            filterPopup = (FiltrateDialog) new com.lxj.xpopup.XPopup.Builder(this)
                    .atView(filterLayout)                                                   // 设置popupView依附的View
                    .setPopupCallback(new com.lxj.xpopup.interfaces.SimpleCallback() {
                        @Override
                        public void onCreated() {
                        }

                        // Dismissing the popup by any means folds the arrow back if it is still
                        // expanded, so the next toggle expands again.
                        @Override
                        public void onDismiss() {
                            if (filterExpanded) {
                                collapseFilter();
                            }
                            filterExpanded = false;
                        }
                    })
                    .asCustom(new FiltrateDialog(this, new FiltrateDialog.FilterListener() {

                        @Override
                        public void onFilterChanged() {
                            // Re-reads the saved filter into the fields and header, then posts
                            // reload 300 ms later on a Handler tied to the calling thread's
                            // looper.
                            loadFilterState();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reload();
                                }
                            }, 300);
                        }
                    }));
        }

        // Called on every toggle, including when the arrow has just been collapsed.
        filterPopup.show();
    }

    /**
     * Attaches listeners to views that initListeners binds, so initListeners has to run before
     * this method.
     */
    @Override
    protected void initViews() {
        headerLeftButton.setOnClickListener(this);
        addFab.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(this);
        // Pressing the keyboard's search key is the only path from typed text to a new request; it
        // returns true to consume the action and false for any other action.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchTxt = searchEdit.getText().toString().trim();
                    //隐藏软键盘
                    hideKeyboard();
                    keyword = searchTxt;
                    reload();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Issues the first request, page 0, with the progress dialog.
     */
    @Override
    protected void setupViews() {
        reload();
    }

    /**
     * The check is posted with zero delay to the refresh layout's view, so it runs on a later pass
     * of the UI thread instead of inside the adapter's callback.
     */
    @Override
    public void onLoadMoreRequested() {
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A short last page means the server has nothing further. Example: with pageSize
                // 20 and 13 rows last time, the footer is ended and no request is sent.
                if (lastPageCount < pageSize) {
                    adapter.loadMoreEnd(false);
                } else {
                    // A full last page moves to the next index and requests it with no dialog, so
                    // later pages load without the progress overlay.
                    if (hasMore) {
                        isFirstPage = false;
                        pageIndex++;
                        loadCustomers(keyword, pageIndex, pageSize, null);
                    } else {
                        hasMore = true;
                        adapter.loadMoreFail();
                    }
                }
            }
        }, 0);
    }

    /**
     * Binds every view field, builds the empty-list view, the progress dialog, the adapter and the
     * pull-to-refresh listener; other setup methods depend on the fields set here.
     */
    @Override
    protected void initListeners() {
        headerLeftButton = (LinearLayout) findViewById(R.id.include_header_left_llt);
        searchEdit = (EditText) findViewById(R.id.include_search_middle_ett);
        clearButton = (ImageView) findViewById(R.id.include_search_cancel_ivw);
        addFab = (FloatingActionButton) findViewById(R.id.patient_list_add_fab);
        scanButton = (ImageView) findViewById(R.id.patient_list_scan_ivw);
        filterLayout = (RelativeLayout) findViewById(R.id.patient_choose_filtrate_rlt);
        filterButton = (LinearLayout) findViewById(R.id.patient_choose_filtrate_llt);
        filterArrow = (ImageView) findViewById(R.id.patient_choose_filtrate_ivw);
        filterLabel = (TextView) findViewById(R.id.patient_choose_filtrate_tvw);
        planValueTvw = (TextView) findViewById(R.id.patient_choose_filtrate_plan_value_tvw);
        schoolGradeLabelTvw = (TextView) findViewById(R.id.patient_choose_filtrate_school_grade_tvw);
        schoolGradeValueTvw = (TextView) findViewById(R.id.patient_choose_filtrate_school_grade_value_tvw);


        refreshLayout = ((RefreshLayout) findViewById(R.id.refreshLayout));

        // 绑定Recycler View
        recyclerView = (RecyclerView) findViewById(R.id.patient_list_rvw);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // RecyclerView空数据页面
        emptyView = getLayoutInflater().inflate(R.layout.rv_empty_patient, (ViewGroup) (recyclerView.getParent()), false);
        addButton = (Button) emptyView.findViewById(R.id.patient_add_btn);
        addButton.setOnClickListener(this);

        // The dialog can be cancelled with back but not by touching outside; only first-page loads
        // pass it to the request.
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);

        initAdapter();
        initRefreshLayout();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();

        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view bound in initListeners, including the empty view's add button,
        // which is set up with this same listener.
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                closeWithResult();
                break;

            // Clearing empties both the field and keyword, then reloads from page 0 with no search
            // term.
            case R.id.include_search_cancel_ivw:
                searchEdit.setText("");
                keyword = "";
                reload();
                break;

            case R.id.patient_list_add_fab:
                openAddPatient();
                break;

            case R.id.patient_list_scan_ivw:
                requestCameraPermission();
                break;

            case R.id.patient_choose_filtrate_llt:
                toggleFilterPopup();
                break;

            case R.id.patient_add_btn:
                openAddPatient();
                break;

            default:
                break;
        }
    }

    /**
     * Ends the pull-to-refresh indicator; it is called on every first-page outcome and on
     * failures.
     */
    private void hideRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * Resets the flag, the arrow image and the label colour together; expandFilter is its exact
     * opposite.
     */
    private void collapseFilter() {
        filterExpanded = false;
        filterArrow.startAnimation(collapseAnim);
        filterArrow.setImageResource(R.mipmap.vesion_exam_pointer_g);
        filterLabel.setTextColor(ContextCompat.getColor(this, R.color.color_1a1a1a));
    }

    private void expandFilter() {
        filterExpanded = true;
        filterArrow.startAnimation(expandAnim);
        filterArrow.setImageResource(R.mipmap.vesion_exam_pointer_b);
        filterLabel.setTextColor(ContextCompat.getColor(this, R.color.color_0487EF));
    }

    /**
     * 从第一页重新加载
     */
    private void reload() {
        // Resets paging to the first page with the progress dialog; the pageIndex field itself is
        // set back to 0 only when the response succeeds.
        hasMore = true;
        isFirstPage = true;
        loadCustomers(keyword, 0, pageSize, progressDialog);
    }

    /**
     * 初始化下拉刷新
     */
    private void initRefreshLayout() {
        // A pull-down refresh behaves exactly like a search or a filter change: a full reload from
        // page 0.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload();
            }
        });
    }

    private void initAdapter() {
        adapter = new PatientListAdapter(customers);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Keeps the load-more footer from firing when the rows do not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped customer's check flag becomes the string "true" and every other row's
                // becomes "false", the whole list is redrawn, and then the exam screen for
                // examineType is opened with that customer.
                Customer customer = customers.get(position);
                customer.getIsCheck();
                customers.get(position).setIsCheck(new Boolean(true).toString());
                clearOtherChecks(customers, position);
                PatientChooseListActivity.this.adapter.notifyDataSetChanged();// 刷新
                openByType(customer, examineType);
            }
        });
    }

    /**
     * exceptId is a list position, not a customer id; every other entry is set to "false", so at
     * most one row stays checked.
     */
    private void clearOtherChecks(List<Customer> customers, int exceptId) {
        for (int i = 0; i < customers.size(); i++) {
            if (i != exceptId) {
                customers.get(i).setIsCheck(new Boolean(false).toString());
            }
        }
    }

    /**
     * Codes 4 and 5 both open the camera, with eyeScopeType 1 or 2; any other value, including the
     * default 0, opens nothing.
     */
    private void openByType(Customer customer, int examineType) {
        switch (examineType) {
            case 1:// 视力检查
                openVisualCharts(customer);
                break;
            case 2:// 一般检查
                openGeneralInspection(customer);
                break;
            case 3:// 电脑验光
                openComputerOptometry(customer);
                break;
            case 4:
                openCamera(customer, 1);
                break;
            case 5:
                openCamera(customer, 2);
                break;
            case 6:// 斜视
                openStrabismus(customer);
                break;
        }
    }

    /**
     * Each exam opener passes the customer as a Parcelable plus screenJobId and uses request code
     * 0, so results come back through onActivityResult.
     */
    private void openVisualCharts(Customer customer) {
        Intent intent = new Intent(this, VisualChartsMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", jobId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void openGeneralInspection(Customer customer) {
        Intent intent = new Intent(this, GeneralInspectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", jobId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void openComputerOptometry(Customer customer) {
        Intent intent = new Intent(this, ComputerOptometryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", jobId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Unlike the other openers, it also sends the eye-scope type and deleteFile set to true.
     */
    private void openCamera(Customer customer, int eyeScopeType) {
        Intent intent = new Intent(this, CameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", jobId);
        bundle.putInt("eyeScopeType", eyeScopeType);
        bundle.putBoolean("deleteFile", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void openStrabismus(Customer customer) {
        Intent intent = new Intent(this, StrabismusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", jobId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Sends one GET for a page of customers with the keyword and every filter field. The callback
     * branches on isFirstPage, which the caller sets beforehand, not on the pageIndex argument.
     */
    private void loadCustomers(String keyword, int pageIndex, int pageSize, AnimatedProgressDialog dialog) {
        HashMap<String, Object> params = new HashMap<>();
        putIfNotEmpty(params, "keyword", keyword);
        // Pages are zero-based: reload sends 0, and the first load-more sends 1.
        putIfNotEmpty(params, "pgIndex", String.valueOf(pageIndex));
        putIfNotEmpty(params, "pgCnt", String.valueOf(pageSize));
        putIfNotEmpty(params, "sort", sortId);
        putIfNotEmpty(params, "screenJobId", jobId);
        putIfNotEmpty(params, "schoolId", schoolId);
        putIfNotEmpty(params, "gradeId", gradesId);
        putIfNotEmpty(params, "isStudent", isStudentFilter);


        String url = AppConfig.getConfigItem("getCustomersByDoctor");
        Logger.getInstance().error(ConsultationListFragment.class, "getCustomersByDoctor data:" + params);
        new NovateHelper(this).request("get", url, params, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                ResponseParser answer = new ResponseParser();
                // Customers are parsed from the response's returnObject entry.
                ArrayList<Customer> customerList = answer.parseCustomers(response.get("returnObject"));
                // A first page replaces the list in place, so the adapter's data and the click
                // handler's customers stay the same object.
                if (isFirstPage) {
                    customers.clear();
                    PatientChooseListActivity.this.pageIndex = 0;
                    // An empty first page hides the floating add button and shows the empty view,
                    // whose own button then offers adding a patient.
                    if (customerList.isEmpty()) {
                        addFab.setVisibility(View.GONE);
                        adapter.setNewData(customers);
                        hideRefresh();
                        adapter.setEmptyView(emptyView);
                    } else {
                        addFab.setVisibility(View.VISIBLE);
                        customers.addAll(customerList);
                        adapter.setNewData(customers);
                        hideRefresh();

                        // Example: with pageSize 20, a 20-row page leaves load-more on, while an
                        // 8-row page turns it off.
                        lastPageCount = customerList.size();
                        if (lastPageCount < PatientChooseListActivity.this.pageSize) {
                            adapter.setEnableLoadMore(false);
                        }
                    }
                } else {
                    // the page loaded, also after an onMessage roll-back and the re-login resend
                    PatientChooseListActivity.this.pageIndex = pageIndex;
                    // Later pages are appended through the adapter rather than the customers list
                    // directly.
                    adapter.addData(customerList);

                    lastPageCount = customerList.size();
                    if (lastPageCount < PatientChooseListActivity.this.pageSize) {
                        adapter.setEnableLoadMore(false);
                    }
                    // Completes the footer's loading state after load-more may have been turned
                    // off for a short page.
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                hideRefresh();
                if (!isFirstPage) {
                    PatientChooseListActivity.this.pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onMessage(String errorMsg) {
                hideRefresh();
                if (!isFirstPage) {
                    PatientChooseListActivity.this.pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onEmpty() {
                loadCustomers(keyword, pageIndex, pageSize, dialog);
            }
        });
    }

    /**
     * Each item layout holds both a student row and a general patient row; convert shows one and
     * hides the other for every bind, since views are recycled.
     */
    private class PatientListAdapter extends BaseQuickAdapter<Customer, BaseViewHolder> {
        private PatientListAdapter(List<Customer> list) {
            super(R.layout.activity_patient_list_item, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, Customer item) {

            RelativeLayout patientRlt = helper.getView(R.id.patient_choose_rlt);
            RelativeLayout isStudentRlt = helper.getView(R.id.patient_choose_is_student_rlt);

            String isStudent = item.getIsStudent();
            boolean isStudentFlag = parseBoolean(isStudent);
            // Student rows show school, grade and class; other rows show the teleno value in the
            // time field, with its label hidden.
            if (isStudentFlag) {
                isStudentRlt.setVisibility(View.VISIBLE);
                patientRlt.setVisibility(View.GONE);

                CheckBox checkBox = helper.getView(R.id.patient_choose_is_student_cbx);
                TextView patientNameTvw = helper.getView(R.id.patient_name_is_student_tvw);
                ImageView sexIvw = helper.getView(R.id.patient_sex_is_student_ivw);
                TextView schoolName = helper.getView(R.id.patient_school_is_student_tvw);
                TextView patientAge = helper.getView(R.id.patient_gender_is_student_tvw);
                TextView grade = helper.getView(R.id.patient_grade_is_student_vaule_tvw);
                TextView classe = helper.getView(R.id.patient_clasee_is_student_vaule_tvw);

                // Only the exact string "true" checks the box; null or any other value leaves it
                // unchecked.
                boolean isCheck = (item.getIsCheck() != null) ? "true".equals(item.getIsCheck()) ? true : false : false;
                checkBox.setChecked(isCheck);
                patientNameTvw.setText(item.getName());
                patientAge.setText(item.getAge());
                schoolName.setText(item.getSchoolName());
                // The grade id is looked up in the local dictionary under "education_level", and
                // both values go through defaultIfEmpty for display.
                String educationName = EyeApplication.dbAdapter.getDictByDictId(item.getGrade(), "education_level");
                grade.setText(defaultIfEmpty(item.getGrade(), educationName));
                classe.setText(item.getClasses());
                // A sex value of "0" shows the male icon; any other value shows the female icon.
                sexIvw.setImageResource(item.getSex().equals("0") ? R.mipmap.sex_male : R.mipmap.sex_female);
            } else {
                patientRlt.setVisibility(View.VISIBLE);
                isStudentRlt.setVisibility(View.GONE);

                CheckBox checkBox = helper.getView(R.id.patient_choose_cbx);
                TextView patientNameTvw = helper.getView(R.id.patient_name_tvw);
                ImageView sexIvw = helper.getView(R.id.patient_sex_ivw);
                TextView patientAge = helper.getView(R.id.patient_gender_tvw);
                TextView timeTvw = helper.getView(R.id.patient_time_tvw);
                TextView timeVauleTvw = helper.getView(R.id.patient_time_vaule_tvw);
                boolean isCheck = (item.getIsCheck() != null) ? "true".equals(item.getIsCheck()) ? true : false : false;
                checkBox.setChecked(isCheck);
                patientNameTvw.setText(item.getName());
                patientAge.setText(item.getAge());
                // The time label is hidden, and the value field beside it shows the customer's
                // teleno.
                timeTvw.setVisibility(View.GONE);
                timeVauleTvw.setText(item.getTeleno());
                sexIvw.setImageResource(item.getSex().equals("0") ? R.mipmap.sex_male : R.mipmap.sex_female);
            }
        }
    }
}
