/*
 * Shows a paged, pull-to-refresh list of consultation records for one tab. The tab's label arrives
 * in the "type" argument and picks both the server path and whether rows show a consultation-type
 * badge. initData reads that argument and calls reload, which asks for page 0 with the loading
 * dialog; pulling down repeats this, and reaching the list end calls onLoadMoreRequested, which
 * requests the next page with no dialog. Both go through requestRecords, whose callbacks read the
 * shared isRefresh field to either replace dataList or append to the adapter. lastPageCount, set
 * from each response's size, decides whether more pages are offered, and a failed load-more rolls
 * pageIndex back.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Consultation4List;
import com.pelnotro.eyeScope.controller.activity.AnteriorSegmentsDetailActivity;
import com.pelnotro.eyeScope.controller.activity.FundiDetailActivity;
import com.pelnotro.eyeScope.ui.widget.LoadMoreFooterView;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.DateUtils;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own load-more listener for the adapter; all paging state lives in the fields below
 * and is shared by the scroll, pull-to-refresh and network callbacks.
 */
public class ConsultationListFragment extends BaseFragment implements
        BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private AnimatedProgressDialog loadingDialog;
    private View emptyView;
    /**
     * Backing list handed to the adapter in initRecyclerView; on refresh it is cleared, refilled
     * and handed again through setNewData.
     */
    private List<Consultation4List> dataList = new ArrayList<>();
    // 是否刷新（否则为加载更多）
    private boolean isRefresh = true;
    // 关键字
    private String keyword = "";
    // 页码：默认第一页
    private int pageIndex = 0;
    // 每页记录数：默认10条
    private int pageSize = 10;
    // 是否有下一页
    private boolean hasMore = true;
    // 上一页条数
    private int lastPageCount = 0;
    private ConsultationAdapter adapter;
    private RefreshLayout refreshLayout;

    /**
     * Tab label from the arguments; it chooses the request path in requestRecords and, in convert,
     * whether the type badge is shown.
     */
    private String consultType;

    /**
     * Kept public and empty because the framework recreates fragments through it; the tab label
     * travels in the arguments Bundle set by newInstance rather than in a constructor parameter.
     */
    public ConsultationListFragment() {

    }

    public static ConsultationListFragment newInstance(String type){
        Bundle args = new Bundle();
        args.putString("type", type);
        ConsultationListFragment fragment = new ConsultationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        // The label must be read before reload, since requestRecords picks its path from
        // consultType; the response callbacks use adapter and refreshLayout, so initViews must
        // have created them before a response arrives.
        readArguments();
        reload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medical_tab;
    }

    public void initListeners(View view) {

    }

    @Override
    public void onLoadMoreRequested() {
        // Posted with zero delay, so the paging decision runs on a later pass of the main thread's
        // queue rather than inside the callback that requested it.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A short last page means no more data: with pageSize 10, a previous response of 7
                // rows ends load-more here (false keeps the end footer shown), while a full 10
                // rows goes on to request the next page.
                if (lastPageCount < pageSize) {
                    adapter.loadMoreEnd(false);
                } else {
                    if (hasMore) {
                        isRefresh = false;
                        // pageIndex is advanced before the request and rolled back when that
                        // load-more fails, so the next attempt asks for the same page.
                        pageIndex++;
                        // Null for the dialog means paging shows no loading dialog; only reload
                        // passes one.
                        requestRecords(keyword, pageIndex, pageSize, null);
                    } else {
                        hasMore = true;
                        adapter.loadMoreFail();
                    }
                }
            }
        }, 0);
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.medical_rvw);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        loadingDialog = new AnimatedProgressDialog(getActivity(),
                R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);

        // Inflated against the RecyclerView's parent only for its layout params and not attached;
        // the adapter shows it once a response comes back empty.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty_medical,
                (ViewGroup) recyclerView.getParent(), false);

        initRecyclerView();
        initRefresh();
        initListeners(view);
    }


    /**
     * Passes the row's examineEncryptId under the key "encryptId"; request code 0 is shared with
     * openFundiDetail, so a result alone cannot tell the two screens apart.
     */
    private void openAnteriorSegmentsDetail(String encryptId) {
        Intent intent = new Intent(getActivity(), AnteriorSegmentsDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("encryptId", encryptId);
        intent.putExtras(mBundle);
        startActivityForResult(intent, 0);
    }

    private void openFundiDetail(String encryptId) {
        Intent intent = new Intent(getActivity(), FundiDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("encryptId", encryptId);
        intent.putExtras(mBundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Starts a fresh first page: isRefresh set to true makes onSuccess replace the list and reset
     * pageIndex to 0.
     */
    private void reload() {
        hasMore = true;
        isRefresh = true;
        requestRecords(keyword, 0, pageSize, loadingDialog);
    }

    private void initRecyclerView() {
        adapter = new ConsultationAdapter(dataList);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Keeps the load-more trigger off while the loaded rows do not fill the screen, so a short
        // first page does not at once ask for page 1.
        adapter.disableLoadMoreIfNotFullPage();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<Consultation4List> data = adapter.getData();
                String examineType = data.get(position).getExamineType();
                String examineEncryptId = data.get(position).getExamineEncryptId();
                // The string type is first mapped to 0 to 3, with -1 for any other value; only 2
                // opens AnteriorSegmentsDetailActivity and 3 opens FundiDetailActivity, so taps on
                // types "0", "1" or unknown values do nothing.
                int examineTypeInt = -1;
                switch (examineType) {
                    case "0":
                        examineTypeInt = 0;
                        break;
                    case "1":
                        examineTypeInt = 1;
                        break;
                    case "2":
                        examineTypeInt = 2;
                        break;
                    case "3":
                        examineTypeInt = 3;
                        break;
                }
                switch (examineTypeInt) {
                    case 2:
                        openAnteriorSegmentsDetail(examineEncryptId);
                        break;
                    case 3:
                        openFundiDetail(examineEncryptId);
                        break;
                }
            }
        });
    }

    /**
     * An inner, non-static class, so convert can read consultType and call getActivity, getContext
     * and getImageStyleSuffix on the fragment.
     */
    private class ConsultationAdapter extends
            BaseQuickAdapter<Consultation4List, BaseViewHolder> {

        private ConsultationAdapter(List<Consultation4List> data) {
            super(R.layout.rv_item_medical, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Consultation4List item) {
            CardView mainView = helper.getView(R.id.rv_item_medical_cvw);
            ViewGroup.MarginLayoutParams mainLayoutParams = (RecyclerView.LayoutParams) mainView.getLayoutParams();
            // Only the first row gets a 5dp top margin while every row gets 5dp below, so
            // consecutive cards sit 5dp apart rather than 10dp; both branches set both margins
            // because the params object stays with a reused holder.
            if (helper.getAdapterPosition() == 0) {
                mainLayoutParams.topMargin = DensityUtil.dipToPx(getActivity(), 5);
                mainLayoutParams.bottomMargin = DensityUtil.dipToPx(getActivity(), 5);
            } else {
                mainLayoutParams.topMargin = DensityUtil.dipToPx(getActivity(), 0);
                mainLayoutParams.bottomMargin = DensityUtil.dipToPx(getActivity(), 5);
            }
            mainView.setLayoutParams(mainLayoutParams);

            TextView customerNameTvw = helper.getView(R.id.rv_item_consultation_name_value_tv);
            ImageView coverView = helper.getView(R.id.rv_item_consultation_cover_ivw);
            ImageView customerSexIvw = helper.getView(R.id.rv_item_consultation_sex_ivw);
            TextView customerAgeTvw = helper.getView(R.id.rv_item_consultation_age_tvw);
            TextView customerSymptomTvw = helper.getView(R.id.rv_item_consultation_symptom_tvw);
            TextView consultationTypeTvw = helper.getView(R.id.rv_item_consultation_type_tvw);
            TextView consultationDoctorTvw = helper.getView(R.id.rv_item_consultation_status_tvw);
            TextView consultationDateTvw = helper.getView(R.id.rv_item_consultation_date);
            ImageView studentView = helper.getView(R.id.rv_item_consultation_student_ivw);
            String isStudent = item.getIsStudent();
            // Only the exact string "1" shows the student badge; null, empty or any other value
            // hides it.
            if (!TextUtils.isEmpty(isStudent)) {
                if (isStudent.equals("1"))
                    studentView.setVisibility(View.VISIBLE);
                else
                    studentView.setVisibility(View.GONE);
            } else {
                studentView.setVisibility(View.GONE);
            }

            customerNameTvw.setText(item.getCustomerName());

            String customerSex = "0";
            // "0" selects the male icon; any other value gets the female icon.
            if (item.getCustomerSex().equals(customerSex))
                customerSexIvw.setImageResource(R.mipmap.sex_male);
            else
                customerSexIvw.setImageResource(R.mipmap.sex_female);

            String coverPath = item.getCover();
            if (TextUtils.isEmpty(coverPath)) {
                coverView.setVisibility(View.GONE);
            } else {
                coverView.setVisibility(View.VISIBLE);
                // The image URL is the configured download endpoint with the cover path as its
                // path query parameter, followed by the suffix from getImageStyleSuffix; a null or
                // empty cover hides the image view instead.
                String imgCoverUrl = AppConfig.getUrl("download") + "?" + "path=" + coverPath;
                imgCoverUrl = imgCoverUrl + getImageStyleSuffix();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgCoverUrl, coverView, EyeApplication.imageOptionsMedical);
            }

            customerAgeTvw.setText(item.getCustomerAge());

            String noteStr = item.getNote();
            // The note is preferred; the remark is shown only when the note is null or empty.
            customerSymptomTvw.setText(TextUtils.isEmpty(noteStr) ? item.getRemark() : noteStr);

            // The badge appears only on the 我发起的 tab: "1" shows 咨询 in blue, "2" shows 会诊 in green
            // and any other non-null value shows 诊断 in yellow. Other tabs use INVISIBLE rather
            // than GONE, so the row keeps the badge's space.
            if (consultType.equals("我发起的")) {
                String consultationType = item.getConsultationType();//会诊类型
                if (consultationType != null) {
                    consultationTypeTvw.setVisibility(View.VISIBLE);
                    if (consultationType.equals("1")) {
                        consultationTypeTvw.setText("咨询");
                        consultationTypeTvw.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.report_textview_border_blue));
                        // View.setBackground exists only from API 16, so older devices keep the
                        // default background and get only the text colour.
                        if (Build.VERSION.SDK_INT >= 16)
                            consultationTypeTvw.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.report_textview_border_blue));
                    } else if (consultationType.equals("2")) {
                        consultationTypeTvw.setText("会诊");
                        consultationTypeTvw.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.report_textview_border_green));
                        if (Build.VERSION.SDK_INT >= 16)
                            consultationTypeTvw.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.report_textview_border_green));
                    } else {
                        consultationTypeTvw.setText("诊断");
                        consultationTypeTvw.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.report_textview_border_yellow));
                        if (Build.VERSION.SDK_INT >= 16)
                            consultationTypeTvw.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.report_textview_border_yellow));
                    }
                }
            } else {
                consultationTypeTvw.setVisibility(View.INVISIBLE);
            }

            String consultationStatus = item.getConsultationStatus();//会诊状态
            String consultationDoctorName = item.getConsultationDoctorName();//会诊医生
            // Statuses other than "3" and "5" clear and hide the view, so a recycled holder does
            // not show the previous row's status.
            if (consultationStatus != null) {
                if (consultationStatus.equals("3")) {//会诊中
                    consultationDoctorTvw.setVisibility(View.VISIBLE);
                    // With a doctor name, the name is put before the status text; without one,
                    // only the status text is shown.
                    consultationDoctorTvw.setText(TextUtils.isEmpty(consultationDoctorName) ? "会诊中" : consultationDoctorName + "会诊中");
                } else if (consultationStatus.equals("5")) {//已会诊
                    consultationDoctorTvw.setVisibility(View.VISIBLE);
                    consultationDoctorTvw.setText(TextUtils.isEmpty(consultationDoctorName) ? "已会诊" : consultationDoctorName + "已会诊");
                } else {
                    consultationDoctorTvw.setText("");
                    consultationDoctorTvw.setVisibility(View.INVISIBLE);
                }
            } else {
                consultationDoctorTvw.setText("");
                consultationDoctorTvw.setVisibility(View.INVISIBLE);
            }

            String consultationDate = item.getConsultationDate();
            // The value is read as a decimal string of milliseconds since the epoch, which is what
            // the Date constructor takes, and is then shown in the relative form DateUtils
            // produces.
            Long consultationDateLong = Long.parseLong(consultationDate);
            Date date = new Date(consultationDateLong);
            consultationDateTvw.setText(DateUtils.formatRelativeDateTime(date));
        }
    }

    /**
     * The pageIndex and pageSize parameters shadow the fields of the same name, so the callbacks
     * write the fields through ConsultationListFragment.this; all four parameters are final so
     * onEmpty can resend exactly the same request.
     */
    private void requestRecords(final String keywordStr,
                                final int pageIndex,
                                final int pageSize,
                                final AnimatedProgressDialog loadingDialog) {
        // Paging values are sent as strings under pgIndex and pgCnt; pages start at 0, so the
        // second page is pgIndex "1".
        Map<String, Object> map = new HashMap<>();
        map.put("clientType", "2");
        map.put("medicalType", "");
        map.put("keyword", keywordStr);
        map.put("pgIndex", String.valueOf(pageIndex));
        map.put("pgCnt", String.valueOf(pageSize));

        String path = AppConfig.getConfigItem("consulting");
        if (!TextUtils.isEmpty(consultType)) {
            switch (consultType) {
                case "我发起的":
                    path = AppConfig.getConfigItem("consulting");
                    break;
                case "待处理":
                    path = AppConfig.getConfigItem("todoConsult");
                    break;
                case "已处理":
                    path = AppConfig.getConfigItem("dealtConsulted");
                    break;
            }
        }
        Logger logger = Logger.getInstance();
        // Logs the tab label and the full parameter map at error level for each request.
        logger.error(ConsultationListFragment.class, consultType + "getMyRecords data:" + map);

        new NovateHelper(getActivity()).request("get", path, map, loadingDialog, new NovateHelper.NovateCallback() {

            @Override
            public void onSuccess(Map<String, String> result) {

                String data = result.get("returnObject");
                ArrayList<Consultation4List> consultations = new ResponseParser().parseConsultations(data);

                // An empty response installs the empty view but still runs the branches below, so
                // a refresh empties the list and lastPageCount becomes 0.
                if (consultations.isEmpty())
                    adapter.setEmptyView(emptyView);
                if (isRefresh) {
                    // 刷新为清空数据重新添加
                    dataList.clear();
                    ConsultationListFragment.this.pageIndex = 0;
                    dataList.addAll(consultations);
                    adapter.setNewData(dataList);
                    hideRefresh();
                } else {
                    // the page loaded, also after an onMessage roll-back and the re-login resend
                    ConsultationListFragment.this.pageIndex = pageIndex;
                    adapter.addData(consultations);
                    adapter.loadMoreComplete();
                }

                // Recorded for onLoadMoreRequested, which compares it with pageSize before asking
                // for more: with pageSize 10, 10 rows enable load-more and 9 disable it.
                lastPageCount = consultations.size(); // 最后一页个数
                if (lastPageCount < ConsultationListFragment.this.pageSize) {
                    adapter.setEnableLoadMore(false);
                } else {
                    adapter.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // The refresh spinner is stopped on each failure; only a load-more failure undoes
                // the pageIndex advance and marks the footer as failed.
                hideRefresh();
                if (!isRefresh) {
                    ConsultationListFragment.this.pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onMessage(String message) {
                // Handled the same way as onError.
                hideRefresh();
                if (!isRefresh) {
                    ConsultationListFragment.this.pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onEmpty() {
                // 以相同参数重新请求
                requestRecords(keywordStr, pageIndex, pageSize, loadingDialog);
            }
        });
    }

    private void hideRefresh() {
        // Only called on refresh success and on failures; the load-more footer is reset
        // separately on error.
        refreshLayout.finishRefresh();
    }

    private void initRefresh() {
        // Pull-to-refresh runs the same reload as the first load, including the loading dialog.
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload();
            }
        });
    }

    public void readArguments() {
        // When the fragment has no arguments, as when it is built with the bare constructor
        // instead of newInstance, consultType is left unchanged.
        Bundle bundle = getArguments();
        if (bundle != null) {
            consultType = bundle.getString("type");
        }
    }

    @Override
    public void onSingleClick(View v) {
    }
}
