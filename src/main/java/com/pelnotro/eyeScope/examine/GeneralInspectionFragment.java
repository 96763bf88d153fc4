/*
 * Form for entering naked, glasses-wearing and corrected vision for each eye, whether each eye
 * wears glasses, and a remark. It is validated against fields on the hosting
 * VisualChartsMainActivity and posted to the addVisualCharts endpoint. Taps on the value fields
 * open pickers built from the local dictionary table, and picking one eye's value prompts for the
 * other eye while that one is still blank. The finish button goes through the base debounce to
 * validateInput, which copies the form into fields that submitVisualCharts then reads, so the two
 * must run in that order. After a successful post the fragment either finishes the host with 10009
 * or opens the detail screen, depending on a remembered checkbox.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.controller.activity.VisualChartsDetailActivity;
import com.pelnotro.eyeScope.controller.activity.VisualChartsMainActivity;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.DictGridDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 裸眼视力Fragment
 */
public class GeneralInspectionFragment extends BaseFragment implements View.OnClickListener {

    private Button finishButton;
    private TextView rightNakedVisionView, leftNakedVisionView;
    private TextView rightIsGlassesView, leftIsGlassesView;
    private TextView rightGlassesVisionView, leftGlassesVisionView;
    private TextView rightCvaView, leftCvaView;
    private EditText remarkInput;

    /**
     * Each picker call replaces these dialog fields, so listeners set after a show call attach to
     * the newest dialog.
     */
    private DictGridDialog dictDialog;
    private OptionInputDialog glassesDialog;
    private AnimatedProgressDialog progressDialog;

    /**
     * Filled by readArguments from the keys newInstance writes; they stay null until initData has
     * run through the lazy load.
     */
    public String encryptId, customerEncryptId;
    private String doctorId;
    /**
     * Dictionary ids of the glasses choice, not its display text; these ids are posted, while the
     * TextViews show the labels.
     */
    private String rIsGlassesId, lIsGlassesId;
    /**
     * Snapshot of the form taken by validateInput for submitVisualCharts to send.
     */
    String leftNakedVision, rightNakedVision;
    String rightGlassesVisionValue, leftGlassesVisionValue;
    String leftCvaValue, rightCvaValue;
    String duration, visitDate, remarkValue;
    /**
     * Set in onAttach; validation and submission read the visit date, eye type, symptom, duration
     * and screen job from it.
     */
    private VisualChartsMainActivity mainActivity;
    private CheckBox nextCheckBox;
    /**
     * Follows the checkbox and its stored preference; true means finish the host after saving
     * instead of opening the detail screen.
     */
    private boolean checkedNext;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_visual;
    }

    @Override
    protected void initData() {
        readArguments();
    }

    /**
     * Keys must match those written by newInstance. Without arguments, the ids keep whatever
     * values they already had.
     */
    public void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            encryptId = arguments.getString("encounter_encryptId");
            customerEncryptId = arguments.getString("customerEncryptId");
            doctorId = arguments.getString("doctorId");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so any child started from here that returns
        // 10001 or 10004 closes the host with 10001.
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
        // super.onClick passes the click through the 500 ms debounce to onSingleClick, which
        // handles only the finish button. The field cases below run on every click, whether or not
        // it was debounced.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.general_inspection_lnv:
                // The current text is passed so the dialog can mark it as selected. Listeners are
                // attached after show, to the dialog just stored in dictDialog.
                showDictDialog("visual_value", "裸眼视力-左眼", leftNakedVisionView.getText().toString().trim());
                dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts dicts) {
                        leftNakedVisionView.setText(dicts.getDictValue());
                        String remindValue = rightNakedVisionView.getText().toString().trim();
                        // Prompts for the right eye only while it is blank. For example, if the
                        // right eye already shows a value, picking a left value ends here; if it
                        // is blank, a right-eye picker opens next. That call replaces dictDialog,
                        // so the listeners below bind to the new dialog.
                        if (TextUtils.isEmpty(remindValue)) {
                            showDictDialog("visual_value", "裸眼视力-右眼", remindValue);
                            dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts dicts) {
                                    rightNakedVisionView.setText(dicts.getDictValue());
                                }
                            });
                            dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    rightNakedVisionView.setText("");
                                }
                            });
                        }
                    }
                });
                // Runs at click time and binds clearing to the first (left-eye) dialog, before any
                // follow-up dialog exists.
                dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        leftNakedVisionView.setText("");
                    }
                });
                break;
            case R.id.general_inspection_rnv:
                // Same two-step flow as the left eye, with the sides swapped: a blank left eye is
                // prompted for after a right pick.
                showDictDialog("visual_value", "裸眼视力-右眼", rightNakedVisionView.getText().toString().trim());
                dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts dicts) {
                        rightNakedVisionView.setText(dicts.getDictValue());
                        String remindValue = leftNakedVisionView.getText().toString().trim();
                        if (TextUtils.isEmpty(remindValue)) {
                            showDictDialog("visual_value", "裸眼视力-左眼", remindValue);
                            dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts dicts) {
                                    leftNakedVisionView.setText(dicts.getDictValue());
                                }
                            });
                            dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    leftNakedVisionView.setText("");
                                }
                            });
                        }
                    }
                });
                dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        rightNakedVisionView.setText("");
                    }
                });
                break;
            case R.id.general_inspection_rIsGlasses:
                showGlassesDialog("glasses_weared", "是否戴镜", false);
                glassesDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rightIsGlassesView.setText(dicts.getDictValue());
                        rIsGlassesId = dicts.getDictId();
                        // Copies the choice to the left eye only when no left id has been chosen
                        // yet. Choosing right first fills both sides; after that, each side
                        // changes on its own.
                        if (TextUtils.isEmpty(lIsGlassesId)) {
                            lIsGlassesId = rIsGlassesId;
                            leftIsGlassesView.setText(dicts.getDictValue());
                        }
                    }
                });
                break;
            case R.id.general_inspection_lIsGlasses:
                showGlassesDialog("glasses_weared", "是否戴镜", false);
                glassesDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        leftIsGlassesView.setText(dicts.getDictValue());
                        lIsGlassesId = dicts.getDictId();
                        // Same copy rule the other way: the right eye is filled only while it has
                        // no id.
                        if (TextUtils.isEmpty(rIsGlassesId)) {
                            rIsGlassesId = lIsGlassesId;
                            rightIsGlassesView.setText(dicts.getDictValue());
                        }
                    }
                });
                break;
            case R.id.general_inspection_rGlassesVision:
                // Same two-step picker flow as naked vision, for glasses-wearing vision.
                showDictDialog("visual_value", "戴镜视力-右眼", rightGlassesVisionView.getText().toString().trim());
                dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts dicts) {
                        rightGlassesVisionView.setText(dicts.getDictValue());
                        String remindValue = leftGlassesVisionView.getText().toString().trim();
                        if (TextUtils.isEmpty(remindValue)) {
                            showDictDialog("visual_value", "戴镜视力-左眼", remindValue);
                            dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts dicts) {
                                    leftGlassesVisionView.setText(dicts.getDictValue());
                                }
                            });
                            dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    leftGlassesVisionView.setText("");
                                }
                            });
                        }
                    }
                });
                dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        rightGlassesVisionView.setText("");
                    }
                });
                break;
            case R.id.general_inspection_lGlassesVision:
                showDictDialog("visual_value", "戴镜视力-左眼", leftGlassesVisionView.getText().toString().trim());
                dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts dicts) {
                        leftGlassesVisionView.setText(dicts.getDictValue());
                        String remindValue = rightGlassesVisionView.getText().toString().trim();
                        if (TextUtils.isEmpty(remindValue)) {
                            showDictDialog("visual_value", "戴镜视力-右眼", remindValue);
                            dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts dicts) {
                                    rightGlassesVisionView.setText(dicts.getDictValue());
                                }
                            });
                            dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    rightGlassesVisionView.setText("");
                                }
                            });
                        }
                    }
                });
                dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        leftGlassesVisionView.setText("");
                    }
                });
                break;
            case R.id.general_inspection_rCva:
                // Same two-step picker flow again, for corrected vision.
                showDictDialog("visual_value", "矫正视力-右眼", rightCvaView.getText().toString().trim());
                dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts dicts) {
                        rightCvaView.setText(dicts.getDictValue());
                        String remindValue = leftCvaView.getText().toString().trim();
                        if (TextUtils.isEmpty(remindValue)) {
                            showDictDialog("visual_value", "矫正视力-左眼", remindValue);
                            dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts dicts) {
                                    leftCvaView.setText(dicts.getDictValue());
                                }
                            });
                            dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    leftCvaView.setText("");
                                }
                            });
                        }
                    }
                });
                dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        rightCvaView.setText("");
                    }
                });
                break;
            case R.id.general_inspection_lCva:
                showDictDialog("visual_value", "矫正视力-左眼", leftCvaView.getText().toString().trim());
                dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts dicts) {
                        leftCvaView.setText(dicts.getDictValue());
                        String remindValue = rightCvaView.getText().toString().trim();
                        if (TextUtils.isEmpty(remindValue)) {
                            showDictDialog("visual_value", "矫正视力-右眼", remindValue);
                            dictDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts dicts) {
                                    rightCvaView.setText(dicts.getDictValue());
                                }
                            });
                            dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    rightCvaView.setText("");
                                }
                            });
                        }
                    }
                });
                dictDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        leftCvaView.setText("");
                    }
                });
                break;
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            // The only click routed through the debounce, so taps within 500 ms of each other
            // submit once.
            case R.id.fragment_finish_btn:
                validateInput();
                break;
        }
    }

    /**
     * Arguments written here are read back by readArguments; doctorId is later sent as
     * encounter.doctorId.
     */
    public static GeneralInspectionFragment newInstance(String encryptId, String customerEncryptId, String doctorId) {
        Bundle args = new Bundle();
        args.putString("encounter_encryptId", encryptId);
        args.putString("customerEncryptId", customerEncryptId);
        args.putString("doctorId", doctorId);
        GeneralInspectionFragment fragment = new GeneralInspectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showDictDialog(String dictKey, String title, String content) {
        // Reads the choices for dictKey from the application's database on every call and builds a
        // new dialog, overwriting dictDialog.
        ArrayList<Dicts> dictsList = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictDialog = new DictGridDialog(getActivity()).build();
        dictDialog.setTitle(title);
        dictDialog.setSelectedValue(content);
        dictDialog.setList(dictsList);
        dictDialog.show();
    }

    @Override
    protected void initViews(View view) {
        progressDialog = new AnimatedProgressDialog(getActivity(), R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        finishButton = (Button) findView(R.id.fragment_finish_btn);
        leftNakedVisionView = (TextView) findView(R.id.general_inspection_lnv);
        rightNakedVisionView = (TextView) findView(R.id.general_inspection_rnv);
        leftIsGlassesView = (TextView) findView(R.id.general_inspection_lIsGlasses);
        rightIsGlassesView = (TextView) findView(R.id.general_inspection_rIsGlasses);
        leftGlassesVisionView = (TextView) findView(R.id.general_inspection_lGlassesVision);
        rightGlassesVisionView = (TextView) findView(R.id.general_inspection_rGlassesVision);
        leftCvaView = (TextView) findView(R.id.general_inspection_lCva);
        rightCvaView = (TextView) findView(R.id.general_inspection_rCva);
        remarkInput = (EditText) findView(R.id.general_inspection_remark_ett);

        nextCheckBox = (CheckBox) findView(R.id.checked_next_cbx);
        // Defaults to true when nothing is stored, so without a saved choice a successful save
        // finishes the host.
        checkedNext = PrefsManager.getInstance(getActivity()).getBooleanWithDefault("checked_next_visual", true);
        nextCheckBox.setChecked(checkedNext);

        finishButton.setOnClickListener(this);
        leftIsGlassesView.setOnClickListener(this);
        rightIsGlassesView.setOnClickListener(this);
        leftNakedVisionView.setOnClickListener(this);
        rightNakedVisionView.setOnClickListener(this);
        leftGlassesVisionView.setOnClickListener(this);
        rightGlassesVisionView.setOnClickListener(this);
        leftCvaView.setOnClickListener(this);
        rightCvaView.setOnClickListener(this);
        // Each change is stored at once, so the choice carries over to later instances of this
        // screen.
        nextCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PrefsManager.getInstance(getActivity()).putBoolean("checked_next_visual", true);
                checkedNext = true;
            } else {
                PrefsManager.getInstance(getActivity()).putBoolean("checked_next_visual", false);
                checkedNext = false;
            }
        });
    }

    /**
     * 跳转到详情
     */
    private void startDetailActivity(String detailEncryptId) {
        Intent intent = new Intent(getActivity(), VisualChartsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", detailEncryptId);
        intent.putExtras(bundle);
        // Uses request code 0; whatever result code the detail screen returns is handled by
        // onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * 显示是否戴镜的dialog
     *
     * @param dictKey
     * @param title
     * @param showOtherOption
     */
    private void showGlassesDialog(String dictKey, String title,
                                   boolean showOtherOption) {
        ArrayList<Dicts> dictsList = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        glassesDialog = new OptionInputDialog(getActivity()).builder();
        glassesDialog.setTitle(title);
        glassesDialog.setInputVisible(showOtherOption);
        glassesDialog.setItems(dictsList);
        glassesDialog.show();
    }

    /**
     * Checks visit date, eye type, symptom and duration in that order and stops at the first empty
     * one, showing a dialog whose button only closes it. The eye values and the remark are
     * optional; blank ones are left out of the request.
     */
    private void validateInput() {
        //检查是否填写了必要的数据
        visitDate = mainActivity.newTimeValueText.getText().toString().trim();
        if (TextUtils.isEmpty(visitDate)) {
            new AlertDialogBuilder(getActivity())
                    .builder().setMessage("就诊时间不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", v -> {
                    })
                    .show();
            return;
        }
        if (TextUtils.isEmpty(mainActivity.eyeTypeId)) {
            new AlertDialogBuilder(getActivity())
                    .builder().setMessage("眼别不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", v -> {
                    })
                    .show();
            return;
        }
        if (TextUtils.isEmpty(mainActivity.symptomValue)) {
            new AlertDialogBuilder(getActivity())
                    .builder().setMessage("症状不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", v -> {
                    })
                    .show();
            return;
        }
        String durationValue = mainActivity.durationValueEdit.getText().toString().trim();
        if (TextUtils.isEmpty(durationValue)) {
            new AlertDialogBuilder(getActivity())
                    .builder().setMessage("持续时间不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", v -> {
                    })
                    .show();
            return;
        }
        // Value and unit are joined with no separator, e.g. "3" and "天" give "3天". A loaded
        // encounter's duration already carries its unit, and its input is disabled.
        String durationUnit = mainActivity.durationUnitText.getText().toString().trim();
        duration = mainActivity.durationValueEdit.isEnabled() ? durationValue + durationUnit : durationValue;
        // Captured here rather than in submitVisualCharts, so a repost from onEmpty sends these
        // same values even if the form has changed since.
        leftNakedVision = leftNakedVisionView.getText().toString().trim();
        rightNakedVision = rightNakedVisionView.getText().toString().trim();
        leftGlassesVisionValue = leftGlassesVisionView.getText().toString().trim();
        rightGlassesVisionValue = rightGlassesVisionView.getText().toString().trim();
        leftCvaValue = leftCvaView.getText().toString().trim();
        rightCvaValue = rightCvaView.getText().toString().trim();
        remarkValue = remarkInput.getText().toString().trim();
        //提交病历
        submitVisualCharts();
    }

    private void finishWithSuccess() {
        // The host closes with result 10009 after a successful save while the next checkbox is
        // checked.
        getActivity().setResult(10009);
        getActivity().finish();
    }

    /**
     * 提交新的病历
     */
    private void submitVisualCharts() {
        // Every value goes through putIfNotEmpty, so blank or null entries are left out rather
        // than sent empty; for example, with no remark the map has no remark key.
        HashMap<String, Object> map = new HashMap<>();
        putIfNotEmpty(map, "encounter.encryptId", encryptId);
        putIfNotEmpty(map, "encounter.customerEncryptId", customerEncryptId);
        putIfNotEmpty(map, "encounter.eyeType", mainActivity.eyeTypeId);
        putIfNotEmpty(map, "encounter.symptom", mainActivity.symptomValue);
        putIfNotEmpty(map, "encounter.duration", duration);
        putIfNotEmpty(map, "encounter.doctorId", doctorId);
        putIfNotEmpty(map, "encounter.visitDate", visitDate);
        putIfNotEmpty(map, "lNv", leftNakedVision);
        putIfNotEmpty(map, "rNv", rightNakedVision);
        // The glasses choice is sent as dictionary ids, not labels.
        putIfNotEmpty(map, "lIsGlasses", lIsGlassesId);
        putIfNotEmpty(map, "rIsGlasses", rIsGlassesId);
        putIfNotEmpty(map, "lGlassesVision", leftGlassesVisionValue);
        putIfNotEmpty(map, "rGlassesVision", rightGlassesVisionValue);
        putIfNotEmpty(map, "lCva", leftCvaValue);
        putIfNotEmpty(map, "rCva", rightCvaValue);
        putIfNotEmpty(map, "remark", remarkValue);
        putIfNotEmpty(map, "screenJobId", mainActivity.screenJobId);

        // The endpoint address comes from the app configuration under addVisualCharts.
        String url = AppConfig.getConfigItem("addVisualCharts");
        Logger.getInstance().error(GeneralInspectionFragment.class, "addVisualCharts data:" + map);
        new NovateHelper(getActivity()).request(
                "post",
                url,
                map,
                progressDialog,
                new NovateHelper.NovateCallback() {
                    @Override
                    public void onSuccess(Map<String, String> resultData) {
                        // When the checkbox is unchecked, opens the detail screen for the id the
                        // server returned in returnObject; when checked, closes the host with
                        // 10009.
                        boolean next = checkedNext;
                        if (!next) {
                            String encryptId = resultData.get("returnObject");
                            startDetailActivity(encryptId);
                        } else {
                            finishWithSuccess();
                        }
                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable throwable) {
                    }

                    @Override
                    public void onEmpty() {
                        // Posts again from the same captured fields; each further empty reply
                        // triggers another post.
                        submitVisualCharts();
                    }

                    @Override
                    public void onMessage(String message) {
                    }
                }
        );
    }
}
