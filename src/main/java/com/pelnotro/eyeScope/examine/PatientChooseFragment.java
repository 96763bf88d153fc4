/*
 * Shows a paged, searchable list of customers fetched from the getCustomersByDoctor endpoint
 * inside PatientChooseListActivity. When a row is tapped, it marks that row as the single checked
 * customer and opens the examination screen chosen by the examineType argument. Pull-to-refresh,
 * auto-refresh, the host's search box and the load-more footer all lead into loadCustomers, which
 * sends a GET with keyword, page index, page size and an optional sort flag. The shared
 * isRefreshing flag decides whether a response replaces the list from page 0 or is appended as the
 * next page. Result codes from the opened screens either reload the list or are passed up to the
 * host before it finishes.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.camera.CameraActivity;
import com.pelnotro.eyeScope.controller.activity.ComputerOptometryActivity;
import com.pelnotro.eyeScope.controller.activity.GeneralInspectionActivity;
import com.pelnotro.eyeScope.controller.activity.PatientAddActivity;
import com.pelnotro.eyeScope.controller.activity.PatientChooseListActivity;
import com.pelnotro.eyeScope.controller.activity.StrabismusActivity;
import com.pelnotro.eyeScope.controller.activity.VisualChartsMainActivity;
import com.pelnotro.eyeScope.ui.listener.AutoRefreshListener;
import com.pelnotro.eyeScope.ui.widget.LoadMoreFooterView;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 *选择患者-我的患者
 */
public class PatientChooseFragment extends BaseFragment implements View.OnClickListener, TextWatcher, BaseQuickAdapter.RequestLoadMoreListener, AutoRefreshListener {

    private RecyclerView recyclerView;
    private CustomerListAdapter adapter;
    /**
     * Backing list handed to the adapter; a refresh clears and refills this same instance rather
     * than replacing it, so the adapter and the click handler keep indexing the same objects.
     */
    private List<Customer> customers = new ArrayList<>();
    private RefreshLayout refreshLayout;
    /**
     * True when the next response should replace the list (refresh, search, reload) and false for
     * a load-more page; set just before each request and read inside the callbacks.
     */
    private boolean isRefreshing = true;
    private AnimatedProgressDialog loadingDialog;
    private View emptyView;
    private Button addButton;
    private PatientChooseListActivity chooseActivity;
    private String keyword = "";
    /**
     * Zero-based index of the last page requested; advanced on load-more, reset to 0 by a
     * successful refresh and decremented when a load-more request fails.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private boolean canLoadMore = true;
    /**
     * Size of the most recent non-empty page; a value below pageSize, for example 12 against 20,
     * tells onLoadMoreRequested that there is nothing further to fetch.
     */
    private int lastLoadCount = 0;
    /**
     * Sort label from the "type" argument; loadCustomers maps it to the sort request parameter.
     */
    private String listType;
    /**
     * Selects which examination screen a tapped row opens; 0 when no arguments were set, which
     * opens nothing.
     */
    private int examineType;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_patient_choose_tab;
    }

    /**
     * Branches on resultCode only, because every screen is started with requestCode 0: 10001 and
     * 10004 both hand 10001 to the host and close it, 10008 is passed up unchanged, and 10002
     * reloads the list in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 10001:
                getActivity().setResult(10001);
                getActivity().finish();
                break;
            case 10002:
                reloadData();
                break;
            case 10004:
                getActivity().setResult(10001);
                getActivity().finish();
                break;
            case 10008:
                getActivity().setResult(10008);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * The cast throws ClassCastException if the fragment is attached to any other activity;
     * initViews relies on chooseActivity being set here first.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        chooseActivity = (PatientChooseListActivity) context;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.patient_add_btn) {
            openPatientAdd();
        }
    }

    /**
     * Arguments must be read before the first load, because loadCustomers reads listType to build
     * the sort parameter.
     */
    @Override
    protected void initData() {
        loadArguments();
        reloadData();
    }

    /**
     * Posted with zero delay so the adapter's load-more callback returns before the request state
     * changes.
     */
    @Override
    public void onLoadMoreRequested() {
        refreshLayout.getLayout().postDelayed(new Runnable() {
            public void run() {
                // A short last page means the end was reached, so the footer switches to its
                // finished state instead of sending another request.
                if (lastLoadCount < pageSize) {
                    adapter.loadMoreEnd(false);
                } else {
                    if (canLoadMore) {
                        isRefreshing = false;
                        // pageIndex is advanced before the request is sent and is rolled back
                        // if the request fails.
                        pageIndex++;
                        loadCustomers(keyword, pageIndex, pageSize, null);
                    } else {
                        // When canLoadMore is false, no request is sent; the flag is re-armed and
                        // the footer shows a failure, so the next load-more attempt tries again.
                        canLoadMore = true;
                        adapter.loadMoreFail();
                    }
                }
            }
        }, 0);
    }

    /**
     * Without a bundle, listType stays null, so no sort is sent, and examineType stays 0, so taps
     * open nothing.
     */
    public void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            listType = bundle.getString("type");
            examineType = bundle.getInt("examineType");
        }
    }

    /**
     * Stores the two arguments under the keys loadArguments reads back.
     */
    public static PatientChooseFragment newInstance(String typeArg, int examineTypeArg) {
        PatientChooseFragment patientChooseFragment = new PatientChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", typeArg);
        bundle.putInt("examineType", examineTypeArg);
        patientChooseFragment.setArguments(bundle);
        return patientChooseFragment;
    }

    @Override
    protected void initViews(View rootView) {
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.patient_list_rvw);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Inflated against the list's parent only for layout params (attachToRoot false); the
        // adapter shows it later when a refresh returns no rows.
        emptyView = getLayoutInflater().inflate(R.layout.rv_empty_patient, (ViewGroup) recyclerView.getParent(), false);
        addButton = (Button) emptyView.findViewById(R.id.patient_add_btn);
        addButton.setOnClickListener(this);
        // Registers this fragment with the host, which uses the callback for auto-refresh, and
        // listens to the host's shared search field.
        this.chooseActivity.setCameraCallback(this);
        this.chooseActivity.searchEdit.addTextChangedListener(this);
        loadingDialog = new AnimatedProgressDialog(getActivity(), R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The dialog can be dismissed with back but not by touching outside it.
        loadingDialog.setCancelable(true);
        setupAdapter();
        setupRefreshLayout();
    }

    /**
     * Each edit sends a fresh first-page search with no dialog. A purely numeric keyword shorter
     * than 7 digits is skipped, so typing "12345" sends nothing while "1234567" searches. Clearing
     * the field hides the clear button and reloads everything with an empty keyword.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        keyword = chooseActivity.searchEdit.getText().toString().trim();
        if (keyword.length() > 0) {
            chooseActivity.clearButton.setVisibility(View.VISIBLE);
            if (Pattern.matches("^[0-9]*$", keyword) && keyword.length() < 7) {
                return;
            }
        } else {
            chooseActivity.clearButton.setVisibility(View.INVISIBLE);
        }
        // Marks the response as a replacement so the callback clears the old rows instead of
        // appending.
        this.isRefreshing = true;
        loadCustomers(keyword, 0, pageSize, null);
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onSingleClick(View view) {
    }

    @Override
    public void onAutoRefresh() {
        Logger.getInstance().error(ConsultationListFragment.class, "autoReFresh..............");
        reloadData();
    }

    /**
     * Full reload from page 0 with the blocking dialog; shared by first load, pull-to-refresh,
     * auto-refresh and result code 10002.
     */
    private void reloadData() {
        canLoadMore = true;
        this.isRefreshing = true;
        loadCustomers(keyword, 0, pageSize, loadingDialog);
    }

    private void setupAdapter() {
        adapter = new CustomerListAdapter(customers);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Keeps the footer from triggering load-more while the first page does not fill the
        // screen.
        adapter.disableLoadMoreIfNotFullPage();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // Marks the tapped customer checked and every other one unchecked, so at most one
                // row shows a ticked box. The list is then redrawn and the chosen screen opens.
                Customer customer = customers.get(position);
                String isCheckTag = customers.get(position).getIsCheck();
                customers.get(position).setIsCheck("true");
                uncheckOthers(customers, position);
                adapter.notifyDataSetChanged();
                dispatchOption(customer, examineType);
            }
        });
    }

    /**
     * Maps examineType to a screen: 1 visual charts, 2 general inspection, 3 computer optometry, 4
     * and 5 the camera with eyeScopeType 1 or 2, 6 strabismus; any other value only updates the
     * selection.
     */
    private void dispatchOption(Customer customer, int option) {
        switch (option) {
            case 1:
                openVisualCharts(customer);
                break;
            case 2:
                openGeneralInspection(customer);
                break;
            case 3:
                openComputerOptometry(customer);
                break;
            case 4:
                openCamera(customer, 1);
                break;
            case 5:
                openCamera(customer, 2);
                break;
            case 6:
                openStrabismus(customer);
                break;
            default:
                break;
        }
    }

    /**
     * Resets every row except position to "false"; the clicked row itself is set to "true" by the
     * caller.
     */
    private void uncheckOthers(List<Customer> customers, int position) {
        int i = 0;
        for (i = 0; i < customers.size(); i++) {
            if (i != position) {
                customers.get(i).setIsCheck("false");
            }
        }
    }

    private void openVisualCharts(Customer customer) {
        Intent intent = new Intent(getActivity(), VisualChartsMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void openGeneralInspection(Customer customer) {
        Intent intent = new Intent(getActivity(), GeneralInspectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void openComputerOptometry(Customer customer) {
        Intent intent = new Intent(getActivity(), ComputerOptometryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Also passes deleteFile as true, along with the customer and scope type.
     */
    private void openCamera(Customer customer, int eyeScopeType) {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putInt("eyeScopeType", eyeScopeType);
        bundle.putBoolean("deleteFile", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the add screen in choose mode and forwards examineType. A returned 10002 reloads this
     * list, and 10001 or 10004 close the host.
     */
    private void openPatientAdd() {
        Intent intent = new Intent(getActivity(), PatientAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("chooseFlag", true);
        bundle.putBoolean("isReFresh", true);
        bundle.putInt("examineType", examineType);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void openStrabismus(Customer customer) {
        Intent intent = new Intent(getActivity(), StrabismusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void setupRefreshLayout() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh(RefreshLayout refreshlayout) {
                reloadData();
            }
        });
    }

    /**
     * Called on every success and error path so the pull-to-refresh indicator never stays
     * spinning.
     */
    private void finishRefreshing() {
        refreshLayout.finishRefresh();
    }

    /**
     * The parameters shadow the fields of the same names; callbacks that must change the field
     * write through PatientChooseFragment.this, while onEmpty resends with the captured
     * parameters. Page index and size are sent as strings.
     */
    private void loadCustomers(final String keyword, final int pageIndex, final int pageSize, final AnimatedProgressDialog dialog) {
        Map<String, Object> params = new HashMap();
        params.put("keyword", keyword);
        params.put("pgIndex", String.valueOf(pageIndex));
        params.put("pgCnt", String.valueOf(pageSize));
        // Only the two known labels, sort by visit time and sort by date added, produce a sort
        // value, 0 and 1 respectively; any other or empty type sends no sort field.
        if (!TextUtils.isEmpty(listType)) {
            switch (listType) {
                case "按就诊时间排序":
                    params.put("sort", "0");
                    break;
                case "按添加时间排序":
                    params.put("sort", "1");
                    break;
                default:
                    break;
            }
        }

        String url = AppConfig.getConfigItem("getCustomersByDoctor");
        Logger.getInstance().error(ConsultationListFragment.class, "getCustomersByDoctor data:" + params.toString());
        NovateHelper helper = new NovateHelper(getActivity());
        // Only reloadData passes the loading dialog; searches and load-more pass null.
        helper.request("get", url, params, dialog, new NovateHelper.NovateCallback() {
            public void onSuccess(Map<String, String> stringMap) {
                ArrayList<Customer> loadedCustomers;
                // Refresh branch: the page index returns to 0 and the shared list is emptied
                // before the parsed rows are added. An empty result hides the host's add button
                // and shows emptyView.
                if (isRefreshing) {
                    customers.clear();
                    PatientChooseFragment.this.pageIndex = 0;
                    loadedCustomers = new ResponseParser().parseCustomers(stringMap.get("returnObject"));
                    if (loadedCustomers.isEmpty()) {
                        chooseActivity.addFab.setVisibility(View.GONE);
                        adapter.setNewData(customers);
                        finishRefreshing();
                        adapter.setEmptyView(emptyView);
                        return;
                    }
                    chooseActivity.addFab.setVisibility(View.VISIBLE);
                    customers.addAll(loadedCustomers);
                    adapter.setNewData(customers);
                    finishRefreshing();
                    lastLoadCount = loadedCustomers.size();
                    // With 20 per page, a first page of 12 rows turns load-more off.
                    if (lastLoadCount < PatientChooseFragment.this.pageSize) {
                        adapter.setEnableLoadMore(false);
                    }
                } else {
                    // the page loaded, also after an onMessage roll-back and the re-login resend
                    PatientChooseFragment.this.pageIndex = pageIndex;
                    loadedCustomers = new ResponseParser().parseCustomers(stringMap.get("returnObject"));
                    // An empty later page keeps the add button visible, sets the empty view and
                    // ends load-more before returning.
                    if (loadedCustomers.isEmpty()) {
                        chooseActivity.addFab.setVisibility(View.VISIBLE);
                        finishRefreshing();
                        adapter.setEmptyView(emptyView);
                        adapter.loadMoreEnd(false);
                        return;
                    }
                    chooseActivity.addFab.setVisibility(View.VISIBLE);
                    // Appends the new page after the existing rows; a short page again disables
                    // further load-more before the footer is marked complete.
                    adapter.addData(loadedCustomers);
                    lastLoadCount = loadedCustomers.size();
                    if (lastLoadCount < PatientChooseFragment.this.pageSize) {
                        adapter.setEnableLoadMore(false);
                    }
                    adapter.loadMoreComplete();
                }
            }

            // For a failed load-more, the page index goes back to the last page that loaded and
            // the footer offers a retry; a failed refresh only stops the indicator.
            public void onError(com.tamic.novate.Throwable e) {
                finishRefreshing();
                if (!isRefreshing) {
                    PatientChooseFragment.this.pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            // Server-reported messages are treated the same way as transport errors.
            public void onMessage(String message) {
                finishRefreshing();
                if (!isRefreshing) {
                    PatientChooseFragment.this.pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            // Sends the same request again with the original keyword, page and dialog.
            public void onEmpty() {
                loadCustomers(keyword, pageIndex, pageSize, dialog);
            }
        });
    }

    /**
     * Binds each customer to one of two row layouts in the same item view, showing one and hiding
     * the other.
     */
    private class CustomerListAdapter extends BaseQuickAdapter<Customer, BaseViewHolder> {

        private CustomerListAdapter(List<Customer> data) {
            super(R.layout.activity_patient_list_item, data);
        }

        protected void convert(BaseViewHolder baseViewHolder, Customer customer) {
            RelativeLayout layout = (RelativeLayout) baseViewHolder.getView(R.id.patient_choose_rlt);
            RelativeLayout isStudentLayout = (RelativeLayout) baseViewHolder.getView(R.id.patient_choose_is_student_rlt);
            String isStudent = customer.getIsStudent();
            // Student rows show school, grade and class; other rows show the phone number in place
            // of the time value.
            if (isTrueFlag(isStudent)) {
                isStudentLayout.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
                CheckBox isStudentCheckBox = (CheckBox) baseViewHolder.getView(R.id.patient_choose_is_student_cbx);
                TextView isStudentNameTextView = (TextView) baseViewHolder.getView(R.id.patient_name_is_student_tvw);
                ImageView isStudentSexImageView = (ImageView) baseViewHolder.getView(R.id.patient_sex_is_student_ivw);
                TextView isStudentSchoolNameTextView = (TextView) baseViewHolder.getView(R.id.patient_school_is_student_tvw);
                TextView isStudentAgeTextView = (TextView) baseViewHolder.getView(R.id.patient_gender_is_student_tvw);

                //年级
                TextView patient_grade_is_student_vaule_tvw = (TextView) baseViewHolder.getView(R.id.patient_grade_is_student_vaule_tvw);
                //班级
                TextView patient_clasee_is_student_vaule_tvw = (TextView) baseViewHolder.getView(R.id.patient_clasee_is_student_vaule_tvw);

                // A null or non-"true" flag leaves the box unchecked.
                isStudentCheckBox.setChecked(customer.getIsCheck() != null ? "true".equals(customer.getIsCheck()) : false);
                isStudentNameTextView.setText(customer.getName());
                isStudentAgeTextView.setText(customer.getAge());
                isStudentSchoolNameTextView.setText(customer.getSchoolName());

                // Looks up the grade id in the education_level dictionary, then passes the raw
                // grade and the looked-up label to defaultIfEmpty to get the text shown.
                String educationLevel = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(), "education_level");
                String gradeStringValue = defaultIfEmpty(customer.getGrade(), educationLevel);

                patient_grade_is_student_vaule_tvw.setText(gradeStringValue);
                patient_clasee_is_student_vaule_tvw.setText(customer.getClasses());
                // Sex "0" shows the male icon, and any other value shows the female icon; a null
                // sex throws NullPointerException here.
                isStudentSexImageView.setImageResource(customer.getSex().equals("0") ? R.mipmap.sex_male : R.mipmap.sex_female);

            } else {
                layout.setVisibility(View.VISIBLE);
                isStudentLayout.setVisibility(View.GONE);
                CheckBox checkBox = (CheckBox) baseViewHolder.getView(R.id.patient_choose_cbx);
                TextView nameTextView = (TextView) baseViewHolder.getView(R.id.patient_name_tvw);
                ImageView sexImageView = (ImageView) baseViewHolder.getView(R.id.patient_sex_ivw);
                TextView genderTextView = (TextView) baseViewHolder.getView(R.id.patient_gender_tvw);
                TextView timeTextView = (TextView) baseViewHolder.getView(R.id.patient_time_tvw);
                TextView timeVauleText = (TextView) baseViewHolder.getView(R.id.patient_time_vaule_tvw);

                checkBox.setChecked(customer.getIsCheck() != null ? "true".equals(customer.getIsCheck()) : false);
                nameTextView.setText(customer.getName());
                // This view shows the age, despite its name.
                genderTextView.setText(customer.getAge());
                // The time label is hidden and its value field is reused for the phone number.
                timeTextView.setVisibility(View.GONE);
                timeVauleText.setText(customer.getTeleno());
                sexImageView.setImageResource(customer.getSex().equals("0") ? R.mipmap.sex_male : R.mipmap.sex_female);
            }
        }
    }

}
