/*
 * Records whether each eye wears glasses and validates the encounter fields held by the hosting
 * VisualChartsMainActivity. It then posts them to the putVisualChartsByPelnotro endpoint and opens
 * the vision-testing activity for the encounter id the server returns. The submit button is
 * disabled on tap and re-enabled whenever validation stops or the request reports an error or a
 * message, so it stays disabled while a submission is pending. Results of 10001 or 10004 from the
 * testing activity close the host.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.controller.activity.VisualChartsMainActivity;
import com.pelnotro.eyeScope.controller.activity.VisualChartsPelnotroTestingActivity;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 智能视力检测
 */
public class VisualPelnotroFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach; supplies the encounter fields, the customer, the source flag and the
     * instructions dialog.
     */
    VisualChartsMainActivity mainActivity;
    private AnimatedProgressDialog progressDialog;
    private TextView rightValueView, leftValueView;
    private Button submitButton;
    private OptionInputDialog glassesDialog;

    /**
     * Display labels of the glasses choice. The copy rule below tests these labels, while the ids
     * are what gets posted and passed on.
     */
    private String leftIsGlassesValue, rightIsGlassesValue;
    private String encryptId, customerEncryptId, visitDate;
    private String leftIsGlassesId, rightIsGlassesId;

    private TextView instructionsView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_visual_pelnotro;
    }

    @Override
    protected void initData() {
        readArguments();
    }

    public void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            encryptId = arguments.getString("encounter_encryptId");
            customerEncryptId = arguments.getString("customerEncryptId");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keyed on resultCode only; 10001 and 10004 both close the host with 10001.
        switch (resultCode) {
            case 10001:
                getActivity().setResult(10001);
                getActivity().finish();
                break;
            case 10004:
                getActivity().setResult(10001);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a VisualChartsMainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (VisualChartsMainActivity) context;
    }

    @Override
    public void onClick(View v) {
        // The debounce in super.onClick only gates onSingleClick; the glasses pickers below open
        // on every tap.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.visual_pelnotro_left_value_tvw:
                showGlassesDialog("glasses_weared", "是否戴镜", false);
                glassesDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        leftIsGlassesId = dicts.getDictId();
                        leftIsGlassesValue = dicts.getDictValue();
                        leftValueView.setText(leftIsGlassesValue);
                        // Fills the right eye as well while its label is blank, copying both id
                        // and label. Choosing left first sets both sides; later picks change one
                        // side only.
                        if (TextUtils.isEmpty(rightIsGlassesValue)) {
                            rightIsGlassesId = leftIsGlassesId;
                            rightIsGlassesValue = leftIsGlassesValue;
                            rightValueView.setText(rightIsGlassesValue);
                        }
                    }
                });
                break;
            case R.id.visual_pelnotro_right_value_tvw:
                showGlassesDialog("glasses_weared", "是否戴镜", false);
                glassesDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rightIsGlassesId = dicts.getDictId();
                        rightIsGlassesValue = dicts.getDictValue();
                        rightValueView.setText(rightIsGlassesValue);
                        // Same copy rule the other way: the left eye is filled only while its
                        // label is blank.
                        if (TextUtils.isEmpty(leftIsGlassesValue)) {
                            leftIsGlassesId = rightIsGlassesId;
                            leftIsGlassesValue = rightIsGlassesValue;
                            leftValueView.setText(leftIsGlassesValue);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.instructions_tvw:
                mainActivity.showInstructions();
                break;
            case R.id.visual_pelnotro_btn:
                // Disabled before validation so repeat taps do nothing until a validation dialog,
                // an error or a message re-enables it. A successful post leaves it disabled while
                // the testing screen opens.
                submitButton.setEnabled(false);
                checkAndSubmit();
                break;
            default:
                break;
        }
    }

    public static VisualPelnotroFragment newInstance(String encryptId, String customerEncryptId, String doctorId) {
        Bundle args = new Bundle();
        args.putString("encounter_encryptId", encryptId);
        args.putString("customerEncryptId", customerEncryptId);
        args.putString("doctorId", doctorId);
        VisualPelnotroFragment fragment = new VisualPelnotroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        progressDialog = new AnimatedProgressDialog(getActivity(), R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        rightValueView = (TextView) findView(R.id.visual_pelnotro_right_value_tvw);
        leftValueView = (TextView) findView(R.id.visual_pelnotro_left_value_tvw);
        submitButton = (Button) findView(R.id.visual_pelnotro_btn);
        instructionsView = (TextView) findView(R.id.instructions_tvw);

        rightValueView.setOnClickListener(this);
        leftValueView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        instructionsView.setOnClickListener(this);
    }

    /**
     * 跳转到视力检测页
     */
    private void startTestingActivity(String encounterEncryptId) {
        Intent intent = new Intent(getActivity(), VisualChartsPelnotroTestingActivity.class);
        Bundle bundle = new Bundle();
        // Always true from this screen. The other flag and the customer come from the host, and
        // the glasses ids come from the pickers.
        bundle.putBoolean("fromPatientChooseList", true);
        bundle.putBoolean("fromMwScanAcivity", mainActivity.fromMwScanActivity);
        bundle.putString("lIsGlassesId", leftIsGlassesId);
        bundle.putString("rIsGlassesId", rightIsGlassesId);
        bundle.putString("encryptId", encounterEncryptId);
        bundle.putParcelable("customer", mainActivity.customer);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Checks visit date, eye type, symptom and duration in that order and stops at the first empty
     * one. Each dialog's button re-enables the submit button.
     */
    private void checkAndSubmit() {
        //检查是否填写了必要的数据
        visitDate = mainActivity.newTimeValueText.getText().toString().trim();
        if (TextUtils.isEmpty(visitDate)) {
            new AlertDialogBuilder(getActivity())
                    .builder().setMessage("就诊时间不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", v -> submitButton.setEnabled(true))
                    .show();
            return;
        }
        if (TextUtils.isEmpty(mainActivity.eyeTypeId)) {
            new AlertDialogBuilder(getActivity())
                    .builder().setMessage("眼别不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", v -> submitButton.setEnabled(true))
                    .show();
            return;
        }
        if (TextUtils.isEmpty(mainActivity.symptomValue)) {
            new AlertDialogBuilder(getActivity())
                    .builder().setMessage("症状不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", v -> submitButton.setEnabled(true))
                    .show();
            return;
        }
        String durationValue = mainActivity.durationValueEdit.getText().toString().trim();
        if (TextUtils.isEmpty(durationValue)) {
            new AlertDialogBuilder(getActivity())
                    .builder().setMessage("持续时间不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", v -> submitButton.setEnabled(true))
                    .show();
            return;
        }
        String durationUnit = mainActivity.durationUnitText.getText().toString().trim();
        // Joined with no separator, e.g. "3" and "天" give "3天". A duration loaded from an existing
        // encounter already carries its unit, and its input is disabled, so it is sent as it is.
        String duration = mainActivity.durationValueEdit.isEnabled() ? durationValue + durationUnit : durationValue;
        // Blank values, including glasses ids that were never chosen, are left out of the map by
        // putIfNotEmpty.
        HashMap<String, Object> map = new HashMap<>();
        putIfNotEmpty(map, "encounter.encryptId", encryptId);
        putIfNotEmpty(map, "encounter.customerEncryptId", customerEncryptId);
        putIfNotEmpty(map, "encounter.eyeType", mainActivity.eyeTypeId);
        putIfNotEmpty(map, "encounter.symptom", mainActivity.symptomValue);
        putIfNotEmpty(map, "encounter.duration", duration);
        putIfNotEmpty(map, "encounter.visitDate", visitDate);
        putIfNotEmpty(map, "lIsGlasses", leftIsGlassesId);
        putIfNotEmpty(map, "rIsGlasses", rightIsGlassesId);
        putIfNotEmpty(map, "screenJobId", mainActivity.screenJobId);

        String url = AppConfig.getConfigItem("putVisualChartsByPelnotro");
        Logger.getInstance().error(ConsultationListFragment.class, "putVisualChartsByPelnotro data:" + map);
        new NovateHelper(getActivity()).request(
                "post",
                url,
                map,
                progressDialog,
                new NovateHelper.NovateCallback() {
                    @Override
                    public void onSuccess(Map<String, String> resultData) {
                        // The button stays disabled; the new encounter id from returnObject goes
                        // to the testing screen.
                        String encryptId = resultData.get("returnObject");
                        startTestingActivity(encryptId);
                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable throwable) {
                        submitButton.setEnabled(true);
                    }

                    @Override
                    public void onEmpty() {
                        // Revalidates and rebuilds the map from the current form before posting
                        // again.
                        checkAndSubmit();
                    }

                    @Override
                    public void onMessage(String message) {
                        submitButton.setEnabled(true);
                    }
                }
        );
    }

    /**
     * 显示是否戴镜的dialog
     */
    private void showGlassesDialog(String dictKey, String title, boolean showOtherOption) {
        // Builds a fresh dialog on each call, so the listener set after it binds to the newest
        // dialog.
        ArrayList<Dicts> dictsList = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        glassesDialog = new OptionInputDialog(getActivity()).builder();
        glassesDialog.setTitle(title);
        glassesDialog.setInputVisible(showOtherOption);
        glassesDialog.setItems(dictsList);
        glassesDialog.show();
    }
}
