/*
 * Shows one tab of a consultation list as cards with hospital, cover image, initiator, relative
 * date and a type badge. The tab label passed to newInstance decides which configured endpoint is
 * queried. initViews builds the views, adapter and pull-to-refresh hook, then initData reads the
 * label and fetches page 0. Pull-to-refresh and the adapter's load-more callback both go through
 * loadConsultations, whose callbacks share isFirstPage, pageIndex and lastPageSize with
 * onLoadMoreRequested: the first page replaces the list, later pages are appended, and a short
 * page ends paging. Tapping a card opens an anterior-segment or fundus detail screen chosen by its
 * examine type.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Consultation4List;
import com.pelnotro.eyeScope.controller.activity.AnteriorSegmentsDetailActivity;
import com.pelnotro.eyeScope.controller.activity.FundiDetailActivity;
import com.pelnotro.eyeScope.controller.activity.MainTabbarActivity;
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
 * 依据类型展示Tab Fragment(我发起的/待处理/已处理)
 */
public class MedicalTabFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView recyclerView;
    private View emptyView;

    private RefreshLayout refreshLayout;

    /**
     * Backing list handed to the adapter; the first-page branch clears and refills this same
     * object instead of replacing it.
     */
    private List<Consultation4List> consultations = new ArrayList<>();      // 列表数据
    private boolean isFirstPage = true;                                     // 是否是首页数据
    private String keyword = "";                                            // 搜索关键字
    /**
     * Zero-based; advanced before each load-more request and stepped back when that request fails,
     * so a retry asks for the same page again.
     */
    private int pageIndex = 0;                                              // 页码
    private int pageSize = 10;                                              // 每页的长度
    /**
     * Checked by onLoadMoreRequested; when it is false, that attempt is reported as failed and the
     * flag is set back to true for the next one.
     */
    private boolean canLoadMore = true;
    private AnimatedProgressDialog loadingDialog;
    private ConsultationAdapter consultationAdapter;
    private MainTabbarActivity mainActivity;
    /**
     * Item count of the latest successful response; it starts at 0, so a load-more request before
     * any page has arrived ends paging at once.
     */
    private int lastPageSize = 0;
    private int pendingRequests;

    /**
     * Tab label from the arguments; only the three labels matched in loadConsultations change the
     * endpoint, and any other value keeps the default consulting one.
     */
    String tabType;

    /**
     * Binds each Consultation4List into an rv_item_medical_dispose card.
     */
    private class ConsultationAdapter extends BaseQuickAdapter<Consultation4List, BaseViewHolder> {
        private ConsultationAdapter(List<Consultation4List> data) {
            super(R.layout.rv_item_medical_dispose, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Consultation4List item) {
            CardView cardView = (CardView) helper.getView(R.id.rv_item_medical_dispose_cvw);
            ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerView.LayoutParams) cardView.getLayoutParams();
            // Only the first card gets a 5dp top margin, so the list starts with a gap and cards
            // are then separated by each one's 5dp bottom margin. Both branches set both margins
            // because a recycled view may carry the other position's values.
            if (helper.getAdapterPosition() == 0) {
                marginLayoutParams.topMargin = DensityUtil.dipToPx(getActivity(), 5f);
                marginLayoutParams.bottomMargin = DensityUtil.dipToPx(getActivity(), 5f);
            } else {
                marginLayoutParams.topMargin = DensityUtil.dipToPx(getActivity(), 0f);
                marginLayoutParams.bottomMargin = DensityUtil.dipToPx(getActivity(), 5f);
            }
            cardView.setLayoutParams(marginLayoutParams);

            TextView titleTextView = (TextView) helper.getView(R.id.medical_name_tvw);
            ImageView medical_image_ivw = (ImageView) helper.getView(R.id.medical_image_ivw);
            TextView medical_type_tvw = (TextView) helper.getView(R.id.medical_type_tvw);
            TextView medical_consultation_status_tvw = (TextView) helper.getView(R.id.medical_consultation_status_tvw);
            TextView medical_date = (TextView) helper.getView(R.id.medical_date);
            titleTextView.setText(item.getHospitalName());
            // This is the same view as medical_consultation_status_tvw, so the status branch below
            // overwrites the text and visibility set here.
            TextView doctor = (TextView) helper.getView(R.id.medical_consultation_status_tvw);
            // The cover path goes in as the path query of the download URL, with the style suffix
            // appended after it.
            String url = AppConfig.getUrl("download") + "?path=" + item.getCover();
            url = url + getImageStyleSuffix();
            ImageLoader.getInstance().displayImage(url, medical_image_ivw, EyeApplication.imageOptionsMedical);
            String doctorName = item.getDoctorName();
            if (!TextUtils.isEmpty(doctorName)) {
                doctor.setVisibility(View.VISIBLE);
                doctor.setText(doctorName);
            } else {
                doctor.setVisibility(View.INVISIBLE);
            }
            // consultationDate must be a decimal millisecond timestamp; Long.parseLong throws on
            // null or non-numeric text.
            long millionSeconds = Long.parseLong(item.getConsultationDate());
            medical_date.setText(DateUtils.formatRelativeDateTime(new Date(millionSeconds)));
            // A non-null status shows the doctor name with an initiator prefix; a null status
            // blanks the view and hides it while keeping its layout space.
            if (item.getConsultationStatus() != null) {
                medical_consultation_status_tvw.setText("发起人：" + item.getDoctorName());
            } else {
                medical_consultation_status_tvw.setText("");
                medical_consultation_status_tvw.setVisibility(View.INVISIBLE);
            }
            // "1" maps to a blue consultation badge, "2" to a green case-conference badge and any
            // other value to a yellow diagnosis badge. A null type leaves the badge as it was
            // bound before.
            String consultationType = item.getConsultationType();
            if (consultationType != null) {
                if (consultationType.equals("1")) {
                    medical_type_tvw.setText("咨询");
                    medical_type_tvw.setTextColor(ContextCompat.getColor(getContext(), R.color.report_textview_border_blue));
                    // setBackground exists only from API 16, so older devices get the text and
                    // colour without the bordered drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        medical_type_tvw.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.report_textview_border_blue));
                    }
                } else if (consultationType.equals("2")) {
                    medical_type_tvw.setText("会诊");
                    medical_type_tvw.setTextColor(ContextCompat.getColor(getContext(), R.color.report_textview_border_green));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        medical_type_tvw.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.report_textview_border_green));
                    }
                } else {
                    medical_type_tvw.setText("诊断");
                    medical_type_tvw.setTextColor(ContextCompat.getColor(getContext(), R.color.report_textview_border_yellow));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        medical_type_tvw.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.report_textview_border_yellow));
                    }
                }
            }
        }
    }

    /**
     * Called from initData, before the first request, so tabType is set when loadConsultations
     * picks its URL.
     */
    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabType = bundle.getString("type");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainTabbarActivity; any other context makes this cast throw
        // ClassCastException.
        mainActivity = (MainTabbarActivity) context;
    }

    @Override
    public void onLoadMoreRequested() {
        // Posting, even with zero delay, runs the check on a later pass of the UI thread instead
        // of inside the adapter's own callback.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With pageSize 10, a last response of 7 items ends paging here, while 10 items
                // moves pageIndex from 0 to 1 and requests that page without a dialog.
                if (lastPageSize < pageSize) {
                    consultationAdapter.loadMoreEnd(false);
                } else {
                    if (canLoadMore) {
                        isFirstPage = false;
                        pageIndex = pageIndex + 1;
                        loadConsultations(keyword, pageIndex, pageSize, null);
                    } else {
                        canLoadMore = true;
                        consultationAdapter.loadMoreFail();
                    }
                }
            }
        }, 0);
    }

    /**
     * The type is stored under "type", which readArguments reads back; it should be one of the tab
     * labels matched in loadConsultations.
     */
    public static MedicalTabFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        MedicalTabFragment fragment = new MedicalTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initAdapter() {
        consultationAdapter = new ConsultationAdapter(consultations);
        consultationAdapter.setLoadMoreView(new LoadMoreFooterView());
        consultationAdapter.setOnLoadMoreListener(this, recyclerView);
        consultationAdapter.disableLoadMoreIfNotFullPage();
        recyclerView.setAdapter(consultationAdapter);
        consultationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // examineType must be non-null, because a switch on a null String throws
                // NullPointerException.
                List<Consultation4List> items = adapter.getData();
                String examineType = items.get(position).getExamineType();
                String examineEncryptId = items.get(position).getExamineEncryptId();
                int type = -1;
                // Maps the text code to an int; unknown codes keep -1, so no case below matches
                // and the tap does nothing.
                switch (examineType) {
                    case "0":
                        type = 0;
                        break;
                    case "1":
                        type = 1;
                        break;
                    case "2":
                        type = 2;
                        break;
                    case "3":
                        type = 3;
                        break;
                }
                // Codes 0 and 1 have no detail screen here; 2 opens the anterior-segment screen
                // and 3 the fundus screen, both keyed by the encrypted examine id.
                switch (type) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        openAnteriorDetail(examineEncryptId);
                        break;
                    case 3:
                        openFundiDetail(examineEncryptId);
                        break;
                }
            }
        });
    }

    /**
     * Resetting isFirstPage makes the success callback clear the list and reset pageIndex to 0
     * instead of appending.
     */
    private void refreshData() {
        canLoadMore = true;
        isFirstPage = true;
        // Only the refresh path passes the loading dialog, so paging requests run without a modal
        // progress dialog.
        loadConsultations(keyword, 0, pageSize, loadingDialog);
    }

    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medical_tab;
    }

    @Override
    protected void initData() {
        readArguments();
        refreshData();
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.medical_rvw);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Inflated against the list's parent only for layout params and not attached; the adapter
        // shows it when a response has no items.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty_medical, (ViewGroup) recyclerView.getParent(), false);
        loadingDialog = new AnimatedProgressDialog(getActivity(), R.style.CustomProgressDialogTheme);
        // The dialog can be dismissed with back but not by touching outside it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        initAdapter();
        initRefresh();
        initListener(view);
    }

    private void openAnteriorDetail(String examineEncryptId) {
        Intent intent = new Intent(getActivity(), AnteriorSegmentsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", examineEncryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void openFundiDetail(String examineEncryptId) {
        Intent intent = new Intent(getActivity(), FundiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", examineEncryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    public void initListener(View view) {

    }

    /**
     * The pageSize parameter shadows the field inside this method and its callbacks.
     */
    private void loadConsultations(String message, int pageNum, int pageSize, AnimatedProgressDialog pd) {
        Map<String, Object> params = new HashMap<>();
        params.put("clientType", "2");
        params.put("medicalType", "");
        params.put("keyword", message);
        // Page index and size are sent as strings; page numbers start at 0.
        params.put("pgIndex", String.valueOf(pageNum));
        params.put("pgCnt", String.valueOf(pageSize));

        // Defaults to the consulting endpoint and is then overridden by the tab label.
        String url = AppConfig.getConfigItem("consulting");
        if (!TextUtils.isEmpty(tabType)) {
            switch (tabType) {
                case "我发起的":
                    url = AppConfig.getConfigItem("consulting");
                    break;
                case "待处理":
                    url = AppConfig.getConfigItem("todoConsult");
                    break;
                case "已处理":
                    url = AppConfig.getConfigItem("dealtConsulted");
                    break;
            }
        }
        Logger.getInstance().error(MedicalTabFragment.class, "getMyRecords data:" + params.toString());
        new NovateHelper(getActivity()).request("get", url, params, pd, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String result = map.get("returnObject");
                ResponseParser responseParser = new ResponseParser();
                List<Consultation4List> newConsultations = responseParser.parseConsultations(result);
                // Attaching the empty view on any empty response means a later empty page also
                // sets it, but it only appears when the adapter holds no data.
                if (newConsultations.isEmpty()) {
                    consultationAdapter.setEmptyView(emptyView);
                }
                // A first-page response replaces the whole list and ends the pull-to-refresh
                // animation; a later page is appended and only closes the load-more footer.
                if (isFirstPage) {
                    consultations.clear();
                    pageIndex = 0;
                    consultations.addAll(newConsultations);
                    consultationAdapter.setNewData(consultations);
                    finishRefresh();
                } else {
                    // the page loaded, also after an onMessage roll-back and the re-login resend
                    pageIndex = pageNum;
                    consultationAdapter.addData(newConsultations);
                    consultationAdapter.loadMoreComplete();
                }

                // Example: with page size 10, a response of 10 items keeps load-more on, while 4
                // items turns it off and records 4 so onLoadMoreRequested ends paging.
                lastPageSize = newConsultations.size();
                // MedicalTabFragment.this is needed because the pageSize parameter hides the field
                // here.
                if (lastPageSize < MedicalTabFragment.this.pageSize) {
                    consultationAdapter.setEnableLoadMore(false);
                } else {
                    consultationAdapter.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishRefresh();
                // Paging failures undo the increment made in onLoadMoreRequested, e.g. pageIndex 2
                // goes back to 1, so the next load-more asks for page 2 again. A failed refresh
                // only stops the refresh animation.
                if (!isFirstPage) {
                    pageIndex--;
                    consultationAdapter.loadMoreFail();
                }
            }

            @Override
            public void onMessage(String message) {
                finishRefresh();
                // Treated the same as onError: stop refreshing, and on a paging request roll back
                // pageIndex and show the footer's failure state.
                if (!isFirstPage) {
                    pageIndex--;
                    consultationAdapter.loadMoreFail();
                }
            }

            @Override
            public void onEmpty() {
                // 以相同参数重新请求
                loadConsultations(message, pageNum, pageSize, pd);
            }
        });
    }

    @Override
    public void onSingleClick(View v) {
    }
}
