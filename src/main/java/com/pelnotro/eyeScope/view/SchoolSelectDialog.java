/*
 * Lets the user pick a school from a searchable, paged list loaded from the server, or confirm the
 * typed text as a keyword. Call order matters: build() creates the views and the Dialog,
 * setSchools creates the adapter, and only then may setJobId or typing trigger loadSchools, whose
 * callback writes to the adapter. Typing runs a fresh first-page query, and scrolling to the end
 * requests the next page. Both paths share the keyword, pageIndex, lastPageCount and refreshing
 * fields, and the network callback uses refreshing to decide whether to replace the list or append
 * to it. Picking a row or tapping OK notifies the listener and dismisses the dialog.
 */
package com.pelnotro.eyeScope.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.School;
import com.pelnotro.eyeScope.ui.widget.LoadMoreFooterView;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SchoolSelectDialog implements TextWatcher, BaseQuickAdapter.RequestLoadMoreListener {

    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private Display display;

    private TextView titleView;
    private EditText searchEdit;
    private RecyclerView listView;
    private TextView okView;

    private SchoolAdapter adapter;

    private OnSchoolSelectListener selectListener;

    private boolean titleVisible = false;
    private boolean searchVisible = false;
    private boolean listVisible = false;

    /**
     * The single list behind the adapter; a refreshing load clears and refills it.
     */
    private List<School> schools = new ArrayList<>();

    /**
     * Read when a response arrives, not when the request was sent, to choose between replacing the
     * list and appending to it. It starts true so the first load replaces.
     */
    private boolean refreshing = true;

    /**
     * The last trimmed search text; next-page requests reuse it so every page belongs to the same
     * query.
     */
    private String keyword = "";
    private String jobId;
    /**
     * Page number of the latest next-page request; a refreshing response resets it to 0.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private boolean loadMoreEnabled = true;
    /**
     * Size of the last page received; a value below pageSize means no more results. It starts at
     * 0, so load-more ends immediately until the first response arrives.
     */
    private int lastPageCount = 0;

    public SchoolSelectDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @Override
    public void onLoadMoreRequested() {
        // With pageSize 10, a page of 7 results ends paging here, while a page of exactly 10 leads
        // to a request for the next page even if that page turns out empty.
        if(lastPageCount < pageSize) {
            adapter.loadMoreEnd(false);
            return;
        }
        if(loadMoreEnabled) {
            refreshing = false;
            // Pre-increment, so after page 0 the request asks for page 1. refreshing is cleared
            // first so the response is appended.
            loadSchools(keyword, ++pageIndex, pageSize);
        } else {
            loadMoreEnabled = true;
            adapter.loadMoreFail();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole box, not just the changed slice s, and trims it before the check below.
        keyword = searchEdit.getText().toString().trim();
        // Numeric keywords shorter than 7 digits do not trigger a search
        if(keyword.length() > 0
                && Pattern.matches("^[0-9]*$", keyword) && keyword.length() < 7) {
            return;
        }
        // Reached for non-numeric text, numeric text of 7 or more digits, or an empty box. For
        // example, "12345" stops above, while "1234567" or "abc" search from page 0.
        refreshing = true;
        // Every qualifying keystroke sends its own request. Each response is handled as a refresh,
        // so whichever response arrives last fills the list.
        loadSchools(keyword, 0, pageSize);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The title is only ever turned on, while the search box and list are set to VISIBLE or GONE
     * from their flags on every call.
     */
    private void updateVisibility() {
        if (titleVisible) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (searchVisible) {
            searchEdit.setVisibility(View.VISIBLE);
        } else {
            searchEdit.setVisibility(View.GONE);
        }
        if (listVisible) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Only recorded here; it takes effect on the next show() or dismiss().
     */
    public SchoolSelectDialog setSearchVisible(boolean visible) {
        searchVisible = visible;

        return this;
    }

    public void show() {
        updateVisibility();
        dialog.show();
    }

    /**
     * Needs listView, so it must run after build(). The adapter is given the dialog's own schools
     * list, the same list that refreshing loads clear and refill.
     */
    private void setupList(ArrayList<School> schools) {
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new SchoolAdapter(this.schools);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        // The dialog itself receives onLoadMoreRequested when the list scrolls to its footer.
        adapter.setOnLoadMoreListener(this, listView);
        adapter.disableLoadMoreIfNotFullPage();

        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, which after loading holds the
                // refreshed list plus any appended pages.
                School school = (School) adapter.getData().get(position);
                if (selectListener != null) {
                    selectListener.onSchoolSelected(school);
                }
                dialog.dismiss();
            }
        });
    }

    public void dismiss() {
        updateVisibility();
        dialog.dismiss();
    }

    public SchoolSelectDialog build() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_option_input_school, null);

        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_option_input_llt);

        // 获取自定义Dialog布局中的控件
        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_option_input_llt);
        titleView = (TextView) view.findViewById(R.id.dialog_option_title);
        searchEdit = (EditText) view.findViewById(R.id.dialog_option_ett);
        listView = (RecyclerView) view.findViewById(R.id.dialog_option_rvw);

        okView = (TextView) view.findViewById(R.id.dialog_option_ok_tvw);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed text even when it is empty; no search is run.
                String content = searchEdit.getText().toString().trim();

                if (null != selectListener) {
                    selectListener.onKeywordConfirmed(content);
                }
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);

        dialog.setContentView(view);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboard();
            }
        });

        // Registered after the views exist, so every later edit reaches onTextChanged.
        searchEdit.addTextChangedListener(this);

        // 调整dialog背景大小
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.95),
                FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public SchoolSelectDialog setTitle(String title) {
        titleVisible = true;
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        return this;
    }

    public SchoolSelectDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    protected void hideKeyboard() {
        View v = ((Activity) context).getWindow().peekDecorView();
        if (null != v ) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Must follow setSchools, because a non-empty jobId starts a first-page load whose response
     * writes to the adapter. A null or empty jobId is only stored and is left out of request
     * parameters.
     */
    public SchoolSelectDialog setJobId(String jobId) {
        this.jobId = jobId;
        if(!TextUtils.isEmpty(jobId)) {
            loadSchools(keyword, 0, pageSize);
        }
        return this;
    }

    public SchoolSelectDialog setSchools(ArrayList<School> schools) {
        listVisible = true;
        setupList(schools);

        return this;
    }

    public SchoolSelectDialog setCancelable(boolean cancelable) {

        dialog.setCancelable(cancelable);

        return this;
    }
    public void setOnSchoolSelectListener(OnSchoolSelectListener listener) {
        this.selectListener = listener;
    }


    private class SchoolAdapter extends BaseQuickAdapter<School, BaseViewHolder> {

        private SchoolAdapter(List<School> data) {
            super(R.layout.dialog_option_list_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder holder, School dicts) {
            TextView dictText = holder.getView(R.id.dialog_option_value_tvw);
            dictText.setText(dicts.getName());
        }
    }

    /**
     * Parameters are sent as strings; for example, keyword "abc", page 1 and size 10 give pgIndex
     * "1" and pgCnt "10". screenJobId is added only when jobId is set. The page number argument is
     * what gets sent, while the pageIndex field changes only in onLoadMoreRequested and in
     * refreshing responses.
     */
    private void loadSchools(final String keyword, final int pageIndex, final int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("pgIndex", String.valueOf(pageIndex));
        params.put("pgCnt", String.valueOf(pageSize));
        if(!TextUtils.isEmpty(jobId)) {
            params.put("screenJobId", jobId);
        }
        String url = AppConfig.getConfigItem("getSchools");

        Logger.getInstance().error(SchoolSelectDialog.class, "getSchools data:" + params);
        new NovateHelper(context).request("get", url, params, null,
                new NovateHelper.NovateCallback() {
                    @Override
                    public void onSuccess(Map<String, String> infoData) {
                        // A refresh resets paging: the list is cleared, pageIndex returns to 0,
                        // and load-more is enabled only when a full page came back. For example,
                        // 10 of 10 enables it and 4 of 10 disables it.
                        if(refreshing) {
                            schools.clear();
                            SchoolSelectDialog.this.pageIndex = 0;
                            // This local variable shadows the field, which is why the field is
                            // reached below through SchoolSelectDialog.this.schools.
                            ArrayList<School> schools = new ResponseParser().parseSchools(infoData.get("returnObject"));
                            SchoolSelectDialog.this.schools.addAll(schools);
                            adapter.setNewData(SchoolSelectDialog.this.schools);
                            lastPageCount = schools.size();
                            if (lastPageCount < SchoolSelectDialog.this.pageSize) {
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.setEnableLoadMore(true);
                            }
                        } else {
                            ArrayList<School> schools = new ResponseParser().parseSchools(infoData.get("returnObject"));
                            // Appends the next page, updates load-more from its size, and then
                            // tells the adapter the load finished so the footer can ask again.
                            adapter.addData(schools);
                            lastPageCount = schools.size();

                            if (lastPageCount < SchoolSelectDialog.this.pageSize) {
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.setEnableLoadMore(true);
                            }

                            adapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onMessage(String message) {

                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {

                    }

                    @Override
                    public void onEmpty() {
                        // Repeats the same request with the same keyword and page, and the
                        // response is handled according to whatever refreshing holds when it
                        // arrives.
                        loadSchools(keyword, pageIndex, pageSize);
                    }
                });
    }

    /**
     * onSchoolSelected fires when a row is tapped and onKeywordConfirmed when OK is tapped; the
     * dialog dismisses after either one.
     */
    public interface OnSchoolSelectListener {

        public void onSchoolSelected(School school);

        public void onKeywordConfirmed(String kwd);

    }

}
