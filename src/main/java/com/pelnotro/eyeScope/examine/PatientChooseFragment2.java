/*
 * Shows a paged, pull-to-refresh list of the doctor's customers fetched from the
 * getCustomersByDoctor endpoint, drawing student and non-student rows with different sub-layouts.
 * A pull-to-refresh, an auto-refresh from the host activity, and a 10002 result all go through
 * loadFirstPage; scrolling to the end goes through onLoadMoreRequested. Both paths call
 * loadCustomers. The shared isRefreshing flag tells the async callback whether to replace the
 * customers list or append to it. pageIndex, lastPageCount and the customers list carry the paging
 * state between requests. The host must be a PatientListActivity. initViews must have run before
 * any load, because the callbacks use adapter, refreshLayout and emptyView.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.controller.activity.PatientAddActivity;
import com.pelnotro.eyeScope.controller.activity.PatientDetailActivity;
import com.pelnotro.eyeScope.controller.activity.PatientListActivity;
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

/**
 * 选择就诊人搜索
 */
public class PatientChooseFragment2 extends BaseFragment implements View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, AutoRefreshListener {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private Button addButton;
    private PatientListAdapter adapter;
    private PatientListActivity patientActivity;
    /**
     * The same list instance is handed to the adapter and later to setNewData, so clearing and
     * refilling it here changes what the adapter holds.
     */
    private List<Customer> customers = new ArrayList<>();
    /**
     * True means the next response replaces the list, false means it is appended. Only
     * loadFirstPage and onLoadMoreRequested set it, and it is read when the response arrives, not
     * when the request is made.
     */
    private boolean isRefreshing = true;
    private String keyword = "";
    /**
     * Zero-based page last requested. It is raised before a load-more request and lowered again if
     * that request fails.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * When false, the next load-more attempt reports failure instead of sending a request, and the
     * flag is reset to true.
     */
    private boolean canLoadMore = true;
    /**
     * Row count of the last non-empty page. A value below pageSize means no further page exists;
     * for example, 13 rows with pageSize 20 ends load-more. Its starting value 0 ends any
     * load-more attempt made before the first page arrives.
     */
    private int lastPageCount = 0;
    private AnimatedProgressDialog loadingDialog;
    private String type;
    private int examineType;

    /**
     * Switches on resultCode only, since both child activities are started with request code 0.
     * Results 10001 and 10004 both hand 10001 to the host and close it, 10002 reloads page 0, and
     * any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 10001:
                getActivity().setResult(10001);
                getActivity().finish();
                return;            
            case 10004:
                getActivity().setResult(10001);
                getActivity().finish();
                return;
            case 10002:
                loadFirstPage();
                return;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a PatientListActivity. The reference is
        // needed in initViews to register this fragment for auto-refresh.
        patientActivity = (PatientListActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.patient_add_btn://添加就诊人
                gotoAddPatient();
                break;
        }
    }

    @Override
    public void onSingleClick(View v) {
    }

    @Override
    public void onLoadMoreRequested() {
        // Posted with zero delay, so the decision runs on a later pass of the UI message loop
        // rather than inside the adapter's own callback.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With pageSize 20, a last page of 20 rows asks for the next page, while a last
                // page of 19 or fewer ends load-more without any request.
                if(lastPageCount < pageSize) {
                    adapter.loadMoreEnd(false);
                } else if (canLoadMore) {
                    isRefreshing = false;

                    pageIndex++;
                    // Passing a null dialog means page loads show no progress dialog, unlike the
                    // first page.
                    loadCustomers(keyword, pageIndex, pageSize, null);
                } else {
                    canLoadMore = true;
                    adapter.loadMoreFail();
                }
            }
        }, 0);
    }

    /**
     * Always asks for page 0 with the loading dialog, and re-arms canLoadMore so a later load-more
     * can request again.
     */
    private void loadFirstPage() {
        canLoadMore = true;
        isRefreshing = true;
        loadCustomers(keyword, 0, pageSize, loadingDialog);
    }

    private void initRecyclerView() {
        adapter = new PatientListAdapter(customers);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Keeps the load-more footer from firing when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the adapter's current data, which after setNewData is the customers
                // list, so the position matches the visible row.
                String encryptId = ((Customer) adapter.getData().get(position)).getEncryptId();
                gotoPatientDetail(encryptId);
            }
        });
    }

    private void stopRefreshing() {
        refreshLayout.finishRefresh();
    }

    private void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadFirstPage();
            }
        });
    }

    private void gotoAddPatient() {
        Intent intent = new Intent(getActivity(), PatientAddActivity.class);
        Bundle bundle = new Bundle();
        // Started for result, so the child's result code comes back through onActivityResult to
        // close the host or reload.
        bundle.putBoolean("isReFresh", true);
        bundle.putInt("examineType", examineType);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_patient_choose_tab;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);

        recyclerView = (RecyclerView) findView(R.id.patient_list_rvw);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Inflated against the list's parent only to get layout params, not attached. It appears
        // only once a response is empty and setEmptyView is called.
        emptyView = getLayoutInflater().inflate(R.layout.rv_empty_patient,
                (ViewGroup) recyclerView.getParent(), false);
        addButton = (Button) emptyView.findViewById(R.id.patient_add_btn);
        addButton.setOnClickListener(this);

        // The host activity calls onAutoRefresh through this registration.
        patientActivity.setRefreshListener(this);

        loadingDialog = new AnimatedProgressDialog(getActivity(), R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the dialog but a touch outside cannot.
        loadingDialog.setCancelable(true);

        initRecyclerView();
        setupRefreshListener();
    }

    @Override
    protected void initData() {
        // Must come before loadFirstPage, because loadCustomers reads type to choose the sort
        // parameter.
        readArguments();
        loadFirstPage();
    }

    public void readArguments() {
        Bundle bundle = getArguments();
        // Without arguments, type stays null, so no sort is sent, and examineType stays 0.
        if (bundle != null) {
            type = bundle.getString("type");
            examineType = bundle.getInt("examineType");
        }
    }

    private void gotoPatientDetail(String encryptId) {
        Intent intent = new Intent(getActivity(), PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Stores type and examineType as arguments, which readArguments reads back in initData.
     */
    public static PatientChooseFragment2 newInstance(String type, int examineType) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("examineType", examineType);
        PatientChooseFragment2 fragment = new PatientChooseFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parameters shadow the fields of the same names, so inside the callback pageIndex is the
     * page that was requested, not the field.
     */
    private void loadCustomers(String keyword, int pageIndex, int pageSize, AnimatedProgressDialog loadingDialog) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("keyword", keyword);
        postData.put("pgIndex", String.valueOf(pageIndex));
        postData.put("pgCnt", String.valueOf(pageSize));
        // Only the two known type strings add sort "0" or "1". Any other non-empty type sends the
        // request without a sort.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "按就诊时间排序":
                    postData.put("sort", "0");
                    break;
                case "按添加时间排序":
                    postData.put("sort", "1");
                    break;
                default:
            }
        }

        String relativeUrl = AppConfig.getConfigItem("getCustomersByDoctor");
        // The dialog argument is null for page loads. The callback always runs one of onSuccess,
        // onError, onMessage or onEmpty for this request.
        new NovateHelper(getActivity()).request("get", relativeUrl, postData, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if(isRefreshing) {
                    customers.clear();
                    // A refresh always resets paging to page 0, whatever page the list had
                    // reached.
                    PatientChooseFragment2.this.pageIndex = 0;

                    ResponseParser parser = new ResponseParser();
                    ArrayList<Customer> newPatients = parser.parseCustomers(map.get("returnObject"));

                    // An empty first page still goes through setNewData with the now-cleared list,
                    // so old rows disappear before the empty view is set.
                    if(newPatients.isEmpty()) {
                        adapter.setNewData(customers);

                        stopRefreshing();
                        adapter.setEmptyView(emptyView);

                    } else {
                        customers.addAll(newPatients);
                        adapter.setNewData(customers);

                        stopRefreshing();

                        // For example, a first page of 20 rows with pageSize 20 leaves load-more
                        // on, while 7 rows turns it off.
                        lastPageCount = newPatients.size();
                        if (lastPageCount < PatientChooseFragment2.this.pageSize) {
                            adapter.setEnableLoadMore(false);
                        }
                    }
                } else {
                    // the page loaded, also after an onMessage roll-back and the re-login resend
                    PatientChooseFragment2.this.pageIndex = pageIndex;
                    ResponseParser parser = new ResponseParser();
                    ArrayList<Customer> newPatients = parser.parseCustomers(map.get("returnObject"));

                    // An empty later page ends load-more without the retry footer. The rows
                    // already shown stay in the list.
                    if (newPatients.isEmpty()) {
                        stopRefreshing();
                        adapter.setEmptyView(emptyView);
                        adapter.loadMoreEnd(false);

                    } else {
                        // Appends to the adapter's data; the rows are not copied into a separate
                        // list here.
                        adapter.addData(newPatients);
                        lastPageCount = newPatients.size();
                        if (lastPageCount < PatientChooseFragment2.this.pageSize) {
                            adapter.setEnableLoadMore(false);
                        }

                        // Clears the footer's loading state so the next scroll to the end can
                        // raise onLoadMoreRequested again.
                        adapter.loadMoreComplete();
                    }
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // A failed refresh only stops the pull animation and keeps the rows shown. A
                // failed page load also undoes the pageIndex increment, so a retry asks for the
                // same page.
                stopRefreshing();
                if (!isRefreshing) {
                    PatientChooseFragment2.this.pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onMessage(String msg) {
                // Handled the same way as onError: the refresh animation stops, and a page load
                // rolls back and shows the retry footer.
                stopRefreshing();
                if (!isRefreshing) {
                    PatientChooseFragment2.this.pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onEmpty() {
                // Resends the identical request with the same keyword, page, size and dialog that
                // were captured from this call.
                loadCustomers(keyword,pageIndex,pageSize,loadingDialog);
            }
        });
    }

    /**
     * Each row layout holds two alternative sub-layouts. Both visibilities are set on every bind
     * because row views are recycled.
     */
    private class PatientListAdapter extends BaseQuickAdapter<Customer, BaseViewHolder> {
        private PatientListAdapter(List<Customer> customers) {
            super(R.layout.activity_patient_list_item, customers);
        }

        @Override
        protected void convert(BaseViewHolder helper, Customer customer) {
            RelativeLayout patientChooseRlt = helper.getView(R.id.patient_choose_rlt);
            RelativeLayout patientChooseStudentRlt = helper.getView(R.id.patient_choose_is_student_rlt);
            String isStudent = customer.getIsStudent();
            boolean isTrue = isTrueFlag(isStudent);
            // Student rows show the student sub-layout with school, grade and class. Other rows
            // show phone and last-visit fields.
            if (isTrue == true) {
                patientChooseStudentRlt.setVisibility(View.VISIBLE);
                patientChooseRlt.setVisibility(View.GONE);

                CheckBox patientChooseStudentCbx = helper.getView(R.id.patient_choose_is_student_cbx);
                TextView patientNameTvw = helper.getView(R.id.patient_name_is_student_tvw);
                ImageView patientSexIvw = helper.getView(R.id.patient_sex_is_student_ivw);
                TextView patientSchoolTvw = helper.getView(R.id.patient_school_is_student_tvw);
                TextView patientGenderTvw = helper.getView(R.id.patient_gender_is_student_tvw);
                TextView patientGradeTvw = helper.getView(R.id.patient_grade_is_student_vaule_tvw);
                TextView patientCleseTvw = helper.getView(R.id.patient_clasee_is_student_vaule_tvw);

                String isStudentCheck = customer.getIsCheck();
                boolean isCheck = false;
                // Only the exact string "true" checks the box; null or any other value leaves it
                // unchecked.
                if (isStudentCheck != null) {
                    isCheck = "true".equals(isStudentCheck);
                }
                patientChooseStudentCbx.setChecked(isCheck);

                patientNameTvw.setText(customer.getName());
                patientGenderTvw.setText(customer.getAge());
                patientSchoolTvw.setText(customer.getSchoolName());

                // Looks up the grade value in the education_level dictionary through
                // EyeApplication.dbAdapter, then passes both values to defaultIfEmpty for the text
                // shown.
                String menuText = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(),"education_level");
                String grede = defaultIfEmpty(customer.getGrade(), menuText);
                patientGradeTvw.setText(grede);
                patientCleseTvw.setText(customer.getClasses());

                // Sex "0" shows the male icon and any other value shows the female icon.
                patientSexIvw.setImageResource(customer.getSex().equals("0")
                        ? R.mipmap.sex_male : R.mipmap.sex_female);

            } else {
                patientChooseRlt.setVisibility(View.VISIBLE);
                patientChooseStudentRlt.setVisibility(View.GONE);
                CheckBox patientChooseCbx = helper.getView(R.id.patient_choose_cbx);
                TextView patientNameTvw = helper.getView(R.id.patient_name_tvw);
                ImageView patientSexIvw = helper.getView(R.id.patient_sex_ivw);
                TextView patientGenderTvw = helper.getView(R.id.patient_gender_tvw);
                TextView patientTimeTvw = helper.getView(R.id.patient_time_tvw);
                TextView patientTimeVauleTvw = helper.getView(R.id.patient_time_vaule_tvw);

                String isCheckStr = customer.getIsCheck();
                boolean isCheck = false;
                if (isCheckStr != null) {
                    isCheck = "true".equals(isCheckStr);
                }
                patientChooseCbx.setChecked(isCheck);

                patientNameTvw.setText(customer.getName());
                patientGenderTvw.setText(customer.getAge());
                patientTimeVauleTvw.setText(customer.getTeleno());

                patientSexIvw.setImageResource(customer.getSex().equals("0")
                        ? R.mipmap.sex_male : R.mipmap.sex_female);

                String lastVisitTime = customer.getLastVisitTime();
                // With no visit time, the label view is hidden and the value view shows a fixed
                // placeholder text; otherwise the label is made visible again for recycled rows.
                if (TextUtils.isEmpty(lastVisitTime)) {
                    patientTimeTvw.setVisibility(View.GONE);
                    lastVisitTime = "无就诊记录";
                } else {
                    patientTimeTvw.setVisibility(View.VISIBLE);
                }
                patientTimeVauleTvw.setText(lastVisitTime);
            }
        }
    }

    @Override
    public void onAutoRefresh() {
        Logger.getInstance().error(ConsultationListFragment.class,"autoReFresh..............");
        loadFirstPage();
    }
}
