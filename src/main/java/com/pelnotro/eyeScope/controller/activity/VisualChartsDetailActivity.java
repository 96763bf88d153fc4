/*
 * Shows one vision-chart record loaded from the server and lets the doctor who created it edit or
 * delete it. initData reads the record id and two mode flags from the intent extras, then reload
 * has loadVisualCharts fetch the record with a GET; its success handler runs the bind methods,
 * which fill the patient card, treatment, visit date, vision values, remark and owner-only
 * buttons, all read-only. enterEditMode makes the vision pickers and the remark editable again,
 * either from the edit button or right after binding when the intent asked for edit mode. Picker
 * dialogs write chosen dictionary values into the TextViews and glasses id fields, and saveRecord
 * reads those back for a PUT. Leaving with back, deleting, or a forwarded child result each finish
 * with a numeric result code for the caller.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.CustomerBase;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.VisualChartDetail;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.AnteriorOptionInputDialog;
import com.pelnotro.eyeScope.view.DictGridDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 视力模块    视力处方详情
 */
public class VisualChartsDetailActivity extends BaseActivity implements View.OnClickListener {

    //头部布局
    private LinearLayout headerLeftLayout, headerRightLayout;
    private TextView headerTitleView;

    //选择日期
    private RelativeLayout visitDateLayout;
    private TextView visitDateValueView;
    private ImageView visitDateArrowView;

    //治疗信息
    private RelativeLayout symptomLayout, eyeTypeLayout, durationLayout;//点击样式
    private TextView eyeTypeValueView;
    private TextView symptomValueView;
    private EditText durationEdit;
    private TextView durationUnitView;

    private RelativeLayout editLayout, finishLayout;
    private Button deleteButton, editButton, finishButton;
    private RelativeLayout bottomLayout;

    //视力
    private TextView leftNakedVisionView, rightNakedVisionView,
            leftGlassesVisionView, rightGlassesVisionView,
            leftCvaView, rightCvaView;
    private TextView leftIsGlassesView, rightIsGlassesView;
    private EditText remarkEdit;

    //创建医生
    private TextView doctorNameView;

    //加载框
    private AnimatedProgressDialog loadingDialog;

    //学生信息
    private ImageView studentHeadImage, studentSexImage, nonStudentHeadImage, nonStudentSexImage;
    private ConstraintLayout studentLayout, nonStudentLayout;
    private TextView studentNameView, studentAgeView,
            studentSchoolView, studentGradeView,
            studentClassView;
    private ImageView studentTypeImage;

    //非学生信息
    private TextView nonStudentNameView, nonStudentAgeView,
            nonStudentPhoneView;


    /**
     * Kept from the launching intent. When it is null, the record id stays null and both mode
     * flags keep their default false.
     */
    private Bundle extras;
    private boolean editMode;//是否进入编辑模式
    /**
     * Only affects handleBack, which then returns 10010 instead of 10001.
     */
    private boolean backReviewEdit; //是否是复查之后返回的编辑页面

    // 当前登录用户id
    private String currentUserId;

    //日期控件
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Opened from the visit-date row only when non-null. bindVisitDate also removes that row's
     * click listener, so once a record has loaded the row no longer reaches this picker.
     */
    private com.bigkoo.pickerview.TimePickerView datePicker;
    /**
     * Holds the visit date exactly as the server returned it. bindVisitDate is the only place that
     * writes it.
     */
    private String visitDate;

    //下拉刷新
    private RefreshLayout refreshLayout;

    //弹窗
    private DictGridDialog optionPickerDialog;
    /**
     * Replaced by a new dialog on each showInputDialog call, so it refers only to the latest one.
     */
    private AnteriorOptionInputDialog inputDialog;

    /**
     * Replaced by each showDictDialog or showDictDialogWithValue call. onClick attaches listeners
     * right after showing, so they always land on the newest dialog.
     */
    private OptionInputDialog dictPickerDialog;

    /**
     * patientEncryptId stays null until bindCustomer runs, and widgetClick passes it to the
     * patient screen. visualChartEncryptId comes from the "encryptId" extra and is used by the
     * GET, DELETE and PUT requests.
     */
    private String patientEncryptId, visualChartEncryptId;

    private TextView eyeTypeLabelView, symptomLabelView, durationLabelView;

    private ImageView eyeTypeMoreIcon, durationMoreIcon;

    // 一只眼睛是否戴镜   双眼有一个值是同步的
    private String leftGlassesId;
    private String rightGlassesId;

    // 症 状
    private String symptomText;

    // 持续时间
    private String durationText;

    // 眼 别
    private String eyeTypeId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visual_charts_detail;
    }

    @Override
    protected void initData() {
        // INVISIBLE rather than GONE, so the right header slot is hidden but still takes up its
        // space.
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleView.setText(getString(R.string.visual_charts_detail_title));

        extras = getIntent().getExtras();
        if (extras != null) {
            visualChartEncryptId = extras.getString("encryptId");
            // Bundle.getBoolean returns false when a key is absent, so a plain launch opens
            // read-only and not as a return from review.
            editMode = extras.getBoolean("isEdit");
            // The key is spelled backReeviouEdit. Callers must put exactly this string or the flag
            // stays false.
            backReviewEdit = extras.getBoolean("backReeviouEdit");
        }

        // Compared with the record's doctorId in bindEditVisibility to decide whether the edit and
        // delete buttons appear.
        currentUserId = PrefsManager.getInstance(this).getDoctor().getId();
    }

    @Override
    protected void setupViews() {
        // Uses refreshLayout from initListeners and visualChartEncryptId from initData, so both of
        // those must already have run.
        setupRefresh();
        reload();
    }

    @Override
    protected void initViews() {
        // Every field used here is assigned in initListeners; if that had not run first, each call
        // would hit a null view. The vision and glasses listeners set here are removed again by
        // bindVision once data arrives, and only enterEditMode adds them back.
        headerLeftLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        studentLayout.setOnClickListener(this);
        nonStudentLayout.setOnClickListener(this);

        visitDateLayout.setOnClickListener(this);

        symptomLayout.setOnClickListener(this);
        eyeTypeLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        rightIsGlassesView.setOnClickListener(this);
        leftIsGlassesView.setOnClickListener(this);

        leftNakedVisionView.setOnClickListener(this);
        rightNakedVisionView.setOnClickListener(this);
        leftGlassesVisionView.setOnClickListener(this);
        rightGlassesVisionView.setOnClickListener(this);
        leftCvaView.setOnClickListener(this);
        rightCvaView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The only activity started for a result here is the patient detail screen. When it
        // reports 10001, this screen closes with the same code so the change reaches the screen
        // below.
        if (resultCode == 10001) {// 传递修改
            finishWithResult(10001);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go through handleBack, so the caller always receives one of the result
        // codes rather than a plain finish.
        handleBack();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initListeners() {
        // Despite its name, this method only looks up views and builds the loading dialog; it
        // attaches no listeners.
        eyeTypeLabelView = (TextView) findViewById(R.id.encounters_eye_type_tvw);
        symptomLabelView = (TextView) findViewById(R.id.encounters_symptom_tvw);
        durationLabelView = (TextView) findViewById(R.id.encounters_duration_tvw);

        headerLeftLayout = findViewById(R.id.include_header_left_llt);
        headerRightLayout = findViewById(R.id.include_header_right_llt);
        headerTitleView = findViewById(R.id.header_middle_tvw);

        visitDateLayout = findViewById(R.id.include_new_time_rlt);
        visitDateValueView = findViewById(R.id.include_new_time_vaule_tv);
        visitDateArrowView = findViewById(R.id.include_new_arrow);

        eyeTypeMoreIcon = findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreIcon = findViewById(R.id.encounters_duration_more_ivw);

        symptomLayout = findViewById(R.id.encounters_symptom_rlt);
        eyeTypeLayout = findViewById(R.id.encounters_eye_type_rlt);
        durationLayout = findViewById(R.id.encounters_duration_rlt);
        symptomValueView = findViewById(R.id.encounters_symptom_value_tvw);
        eyeTypeValueView = findViewById(R.id.encounters_eye_type_value_tvw);
        durationEdit = findViewById(R.id.encounters_duration_value_tvw);
        durationUnitView = findViewById(R.id.encounters_duration_unit_tvw);

        studentNameView = findViewById(R.id.mw_user_name_tvw);
        studentAgeView = findViewById(R.id.mw_user_age_tvw);
        studentSchoolView = findViewById(R.id.mw_user_school_value_tvw);
        studentGradeView = findViewById(R.id.mw_user_grade_value_tvw);
        studentClassView = findViewById(R.id.mw_user_class_value_tvw);
        nonStudentHeadImage = findViewById(R.id.mw_no_student_head_ivw);
        studentSexImage = findViewById(R.id.mw_user_sex_ivw);
        nonStudentSexImage = findViewById(R.id.mw_no_student_user_sex_ivw);
        studentLayout = findViewById(R.id.mw_student_clt);
        nonStudentLayout = findViewById(R.id.mw_no_student_clt);
        studentHeadImage = findViewById(R.id.mw_student_head_ivw);
        studentTypeImage = findViewById(R.id.mw_student_type_ivw);
        nonStudentNameView = findViewById(R.id.mw_no_student_user_name_tvw);
        nonStudentAgeView = findViewById(R.id.mw_no_student_user_age_tvw);
        nonStudentPhoneView = findViewById(R.id.mw_no_student_user_phone_number_tvw);

        //加载框
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        // Neither an outside touch nor back can close the loading dialog, so it stays up until
        // code dismisses it. Each request passes it to NovateHelper.
        loadingDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕外不消失
        loadingDialog.setCancelable(false);

        leftNakedVisionView = findViewById(R.id.general_inspection_lnv); //左眼裸视力
        rightNakedVisionView = findViewById(R.id.general_inspection_rnv); //右眼裸视力

        leftIsGlassesView = findViewById(R.id.general_inspection_lIsGlasses);//是否戴镜左眼
        rightIsGlassesView = findViewById(R.id.general_inspection_rIsGlasses);//是否戴镜右眼

        leftGlassesVisionView = findViewById(R.id.general_inspection_lGlassesVision);//戴镜视力左眼
        rightGlassesVisionView = findViewById(R.id.general_inspection_rGlassesVision);//戴镜视力右眼

        leftCvaView = findViewById(R.id.general_inspection_lCva);       //左眼矫正视力
        rightCvaView = findViewById(R.id.general_inspection_rCva);    //右眼矫正视力

        remarkEdit = findViewById(R.id.general_inspection_remark_ett); //备注

        finishLayout = (RelativeLayout) findViewById(R.id.general_inspection_finish_rtt); //完成
        editLayout = (RelativeLayout) findViewById(R.id.general_inspection_edit_rtt); //编辑
        finishButton = findViewById(R.id.general_inspection_finish_btn);
        deleteButton = findViewById(R.id.general_inspection_delete_btn);
        editButton = findViewById(R.id.general_inspection_edit_btn);

        bottomLayout = findViewById(R.id.general_inspection_bottom_rtt);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        doctorNameView = findViewById(R.id.create_doctor_name_tvw);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The finish button and the two patient cards are registered in initViews but are handled
        // in widgetClick, not in this switch.
        switch (v.getId()) {
            case R.id.include_header_left_llt: // 返回
                handleBack();
                break;
            case R.id.encounters_duration_rlt: // 持续时间
                // Only the unit label changes here; the number itself lives in durationEdit.
                // bindTreatment removes this row's listener, so this case can fire only before a
                // record has loaded.
                showDictDialog("date_unite", "持续时间", false);
                dictPickerDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        durationUnitView.setText(item.getDictValue());
                    }
                });
                break;
            case R.id.encounters_symptom_value_tvw:
            case R.id.encounters_symptom_rlt: // 症状
                // The dialog opens with its input box shown and pre-filled with the current
                // symptom text. A confirmed value replaces both the label and symptomText.
                showDictDialogWithValue("symptom", "症状", symptomValueView.getText().toString().trim(),true);
                dictPickerDialog.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        symptomValueView.setText(value);
                        symptomText = value;
                    }
                });
                break;
            case R.id.encounters_eye_type_rlt: // 眼别
                // The display text goes to the label and the dictionary id to eyeTypeId, keeping
                // what is shown separate from the id.
                showDictDialog("eye_type", "眼别", false);
                dictPickerDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        eyeTypeValueView.setText(item.getDictValue());
                        eyeTypeId = item.getDictId();
                    }
                });
                break;
            case R.id.general_inspection_delete_btn: // 删除
                // The dialog can't be dismissed by back or an outside touch. Only the positive
                // button starts deleteRecord; the negative handler is empty.
                new AlertDialogBuilder(this).builder().setMessage("确定删除吗").setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteRecord(visualChartEncryptId);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
                break;
            case R.id.general_inspection_edit_btn: // 编辑
                // Pull-to-refresh is turned off first, because a reload would run bindVision and
                // bindTreatment again. That would overwrite the edited values and strip the picker
                // listeners that enterEditMode adds.
                refreshLayout.setEnableRefresh(false);
                editLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
                enterEditMode();
                break;
            case R.id.general_inspection_lnv: //左眼裸视力
                // The current text is passed in as the selected value, so the grid opens on what
                // is already shown.
                String lNvVal = leftNakedVisionView.getText().toString().trim();
                showOptionDialog("visual_value", "裸眼视力-左眼", lNvVal);
                optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts entry) {
                        leftNakedVisionView.setText(entry.getDictValue());
                        // Chained entry for both eyes: after a left pick, an empty right field
                        // opens a right-eye dialog right away. Example: left set to 1.0 with right
                        // blank opens the right-eye grid with no selection; if right already shows
                        // 0.8, no second dialog opens.
                        String val = rightNakedVisionView.getText().toString().trim();
                        if(TextUtils.isEmpty(val)){
                            showOptionDialog("visual_value","裸眼视力-右眼",val);
                            // showOptionDialog has just replaced optionPickerDialog with the
                            // right-eye dialog. These listeners therefore attach to that new
                            // dialog and leave the left-eye dialog's listeners as they were.
                            optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts entry) {
                                    rightNakedVisionView.setText(entry.getDictValue());
                                }
                            });
                            optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    rightNakedVisionView.setText("");
                                }
                            });
                        }
                    }
                });
                //需要置空：增加裸眼清空按钮
                optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        leftNakedVisionView.setText("");
                    }
                });
                break;
            case R.id.general_inspection_rnv: //右眼裸视力
                String rNvVal = rightNakedVisionView.getText().toString().trim();
                // Mirror of the left-eye case: after a right pick, an empty left field opens the
                // left-eye dialog next, and its listeners attach to that new dialog.
                showOptionDialog("visual_value", "裸眼视力-右眼", rNvVal);
                optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts entry) {
                        rightNakedVisionView.setText(entry.getDictValue());
                        String val = leftNakedVisionView.getText().toString().trim();
                        if(TextUtils.isEmpty(val)){
                            showOptionDialog("visual_value","裸眼视力-左眼",val);
                            optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts entry) {
                                    leftNakedVisionView.setText(entry.getDictValue());
                                }
                            });
                            optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    leftNakedVisionView.setText("");
                                }
                            });
                        }
                    }
                });
                //需要置空：增加裸眼清空按钮
                optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        rightNakedVisionView.setText("");
                    }
                });
                break;
            case R.id.general_inspection_lIsGlasses: //是否戴镜左眼
                // Glasses choices copy to the other eye when that eye has no id yet. Example: both
                // ids empty and left picks id 2, so both become 2 with the same text. If right
                // already holds id 1, only left changes.
                showDictDialog("glasses_weared", "是否戴镜", false);
                dictPickerDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftIsGlassesView.setText(item.getDictValue());
                        leftGlassesId = item.getDictId();
                        // The check uses the stored id, not the label text. A loaded record that
                        // already has a right id is never overwritten.
                        if(TextUtils.isEmpty(rightGlassesId)){
                            rightGlassesId = leftGlassesId;
                            rightIsGlassesView.setText(item.getDictValue());
                        }
                    }
                });
                break;
            case R.id.general_inspection_rIsGlasses: //是否戴镜右眼
                // Mirror of the left-eye case: the right pick fills the left id and label only
                // when leftGlassesId is empty.
                showDictDialog("glasses_weared", "是否戴镜", false);
                dictPickerDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightIsGlassesView.setText(item.getDictValue());
                        rightGlassesId = item.getDictId();
                        if(TextUtils.isEmpty(leftGlassesId)){
                            leftGlassesId = rightGlassesId;
                            leftIsGlassesView.setText(item.getDictValue());
                        }
                    }
                });
                break;
            case R.id.general_inspection_lGlassesVision: //戴镜视力左眼
                String lGlassesVisionVal = leftGlassesVisionView.getText().toString().trim();
                // Same chaining as the naked-vision cases: after a left pick, an empty right
                // glasses-vision field opens the right-eye grid next.
                showOptionDialog("visual_value", "戴镜视力-左眼", lGlassesVisionVal);
                optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts entry) {
                        leftGlassesVisionView.setText(entry.getDictValue());
                        String val = rightGlassesVisionView.getText().toString().trim();
                        if(TextUtils.isEmpty(val)){
                            showOptionDialog("visual_value","戴镜视力-右眼",val);
                            optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts entry) {
                                    rightGlassesVisionView.setText(entry.getDictValue());
                                }
                            });
                            optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    rightGlassesVisionView.setText("");
                                }
                            });
                        }
                    }
                });

                //需要置空：增加清空按钮
                optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        leftGlassesVisionView.setText("");
                    }
                });
                break;
            case R.id.general_inspection_rGlassesVision: //戴镜视力右眼
                String rGlassesVisionVal = rightGlassesVisionView.getText().toString().trim();
                // After a right pick, an empty left glasses-vision field opens the left-eye grid
                // next.
                showOptionDialog("visual_value", "戴镜视力-右眼", rGlassesVisionVal);
                optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts entry) {
                        rightGlassesVisionView.setText(entry.getDictValue());
                        String val = leftGlassesVisionView.getText().toString().trim();
                        if(TextUtils.isEmpty(val)){
                            showOptionDialog("visual_value","戴镜视力-左眼",val);
                            optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts entry) {
                                    leftGlassesVisionView.setText(entry.getDictValue());
                                }
                            });
                            optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    leftGlassesVisionView.setText("");
                                }
                            });
                        }
                    }
                });
                //需要置空：增加清空按钮
                optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        rightGlassesVisionView.setText("");
                    }
                });
                break;
            case R.id.general_inspection_lCva: //左眼矫正视力
                String lCvaVal = leftCvaView.getText().toString().trim();
                // After a left corrected-vision pick, an empty right field opens the right-eye
                // grid next.
                showOptionDialog("visual_value", "矫正视力-左眼", lCvaVal);
                optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts entry) {
                        leftCvaView.setText(entry.getDictValue());
                        String val = rightCvaView.getText().toString().trim();
                        if(TextUtils.isEmpty(val)){
                            showOptionDialog("visual_value","矫正视力-右眼",val);
                            optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts entry) {
                                    rightCvaView.setText(entry.getDictValue());
                                }
                            });
                            optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    rightCvaView.setText("");
                                }
                            });
                        }
                    }
                });
                //需要置空：增加清空按钮
                optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        leftCvaView.setText("");
                    }
                });
                break;
            case R.id.general_inspection_rCva: //右眼矫正视力
                String rCvaVal = rightCvaView.getText().toString().trim();
                // After a right corrected-vision pick, an empty left field opens the left-eye grid
                // next.
                showOptionDialog("visual_value", "矫正视力-右眼", rCvaVal);
                optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                    @Override
                    public void onDictSelected(Dicts entry) {
                        rightCvaView.setText(entry.getDictValue());
                        String val = leftCvaView.getText().toString().trim();
                        if(TextUtils.isEmpty(val)){
                            showOptionDialog("visual_value","矫正视力-左眼",val);
                            optionPickerDialog.setOnDictSelectListener(new DictGridDialog.OnDictSelectListener() {
                                @Override
                                public void onDictSelected(Dicts entry) {
                                    leftCvaView.setText(entry.getDictValue());
                                }
                            });
                            optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                                @Override
                                public void onClear() {
                                    leftCvaView.setText("");
                                }
                            });
                        }
                    }
                });
                //需要置空：增加清空按钮
                optionPickerDialog.setOnClearListener(new DictGridDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        rightCvaView.setText("");
                    }
                });
                break;
            case R.id.include_new_time_rlt://选择时间
                //收起软键盘
                hideKeyboard();

                // The picker opens only when one has been created; otherwise the tap just hides
                // the keyboard.
                if (datePicker != null) {
                    datePicker.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void widgetClick(View v) {
        // Handles the clicks that onClick leaves out. The patient cards pass patientEncryptId,
        // which stays null until bindCustomer has run.
        switch (v.getId()) {
            case R.id.general_inspection_finish_btn: //完成
                submitRecord(visualChartEncryptId);
                break;
            case R.id.mw_student_clt://学生
            case R.id.mw_no_student_clt://非学生
                openPatientDetail(patientEncryptId);
                break;
        }
    }

    //删除数据
    private void deleteRecord(final String encryptId) {
        showLoading(loadingDialog);
        // The request body stays empty; the record id travels only in the URL, appended straight
        // onto the configured value.
        HashMap<String, Object> params = new HashMap<>();
        String postUrl = AppConfig.getConfigItem("deleteVisualCharts") + encryptId;
        Logger.getInstance().error(VisualChartsDetailActivity.class, "deleteVisualCharts data:" + String.valueOf(params));

        new NovateHelper(this).request("delete", postUrl, params, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> jsonData) {
                // 10002 tells the calling screen that the record was deleted.
                finishWithResultCode(10002);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {

            }

            @Override
            public void onEmpty() {
                // An empty response repeats the same delete with the same id. There is no retry
                // count, so this repeats for as long as responses come back empty.
                deleteRecord(encryptId);
            }
        });
    }

    //加载视力处方详情
    private void reload() {
        loadVisualCharts(visualChartEncryptId, loadingDialog);
    }

    //返回上一页
    private void handleBack() {
        // Returns 10010 when the screen was reached after a review, and 10001 otherwise.
        if (backReviewEdit) {
            finishWithResult(10010);
        } else {
            finishWithResult(10001);
        }

    }

    //修改视力详情数据
    private void saveRecord() {
        // Reads the trimmed display text of the six vision fields and the remark. Together with
        // the two glasses ids and the record id, each value goes through putIfNotEmpty. Eye type,
        // symptom and duration are not part of this request.
        String lNv = leftNakedVisionView.getText().toString().trim();
        String rNv = rightNakedVisionView.getText().toString().trim();
        String lGlassesVision = leftGlassesVisionView.getText().toString().trim();
        String rGlassesVision = rightGlassesVisionView.getText().toString().trim();
        String lCva = leftCvaView.getText().toString().trim();
        String rCva = rightCvaView.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();

        showLoading(loadingDialog);
        HashMap<String, Object> params = new HashMap<>();
        putIfNotEmpty(params, "lNv", lNv);
        putIfNotEmpty(params, "rNv", rNv);
        putIfNotEmpty(params, "lIsGlasses", leftGlassesId);
        putIfNotEmpty(params, "rIsGlasses", rightGlassesId);
        putIfNotEmpty(params, "lGlassesVision", lGlassesVision);
        putIfNotEmpty(params, "rGlassesVision", rGlassesVision);
        putIfNotEmpty(params, "lCva", lCva);
        putIfNotEmpty(params, "rCva", rCva);
        putIfNotEmpty(params, "encryptId", visualChartEncryptId);

        putIfNotEmpty(params, "remark", remark);

        // The PUT URL has no id in its path; the record is named by the encryptId entry in the
        // body.
        String postUrl = AppConfig.getConfigItem("putVisualCharts");
        Logger.getInstance().error(PatientAddActivity.class, "putVisualCharts data:" + String.valueOf(params));

        new NovateHelper(this).request("put", postUrl, params, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> jsonData) {
                // 保存成功后重新打开详情页
                String responseStr = jsonData.get("returnObject");
                Logger.getInstance().error(PatientAddActivity.class, "putVisualCharts data:" + responseStr);

                Bundle b = new Bundle();
                b.putString("encryptId", visualChartEncryptId);
                // Opens a fresh detail screen for the same record with only encryptId. isEdit and
                // backReeviouEdit are absent there, so it starts read-only and handleBack returns
                // 10001.
                startActivityWithContext(VisualChartsDetailActivity.this, VisualChartsDetailActivity.class, b);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {

            }

            @Override
            public void onEmpty() {
                // An empty response calls submitRecord, which just calls saveRecord again. The
                // fields are read anew and the PUT repeats.
                submitRecord(visualChartEncryptId);
            }
        });
    }

    private void finishRefresh() {
        // Stops the pull-to-refresh animation. loadVisualCharts calls this on success, error and
        // message, but not on empty, because that case asks again.
        refreshLayout.finishRefresh();
    }

    private void enterEditMode() {
        // The labels switch to their required-field versions, built from HTML string resources.
        eyeTypeLabelView.setText(Html.fromHtml(getString(R.string.encounters_eye_type_required_tvw)));
        symptomLabelView.setText(Html.fromHtml(getString(R.string.encounters_symptom_required_tvw)));
        durationLabelView.setText(Html.fromHtml(getString(R.string.encounters_duration_required_tvw)));

        immersive = true;

        remarkEdit.setEnabled(true);

        // These re-attach the listeners that bindVision removed. Without them the vision and
        // glasses pickers would not open.
        leftNakedVisionView.setOnClickListener(this); //左眼裸视力
        rightNakedVisionView.setOnClickListener(this); //右眼裸视力
        leftGlassesVisionView.setOnClickListener(this); //左眼戴镜视力
        rightGlassesVisionView.setOnClickListener(this); //右眼戴镜视力
        leftCvaView.setOnClickListener(this); //左眼矫正视力
        rightCvaView.setOnClickListener(this); //右眼矫正视力
        leftIsGlassesView.setOnClickListener(this); //两眼是否佩戴眼镜
        rightIsGlassesView.setOnClickListener(this);

        // Restores the hints that bindVision cleared, so empty fields show a prompt while editing.
        leftNakedVisionView.setHint(R.string.activity_option_hit);
        rightNakedVisionView.setHint(R.string.activity_option_hit);
        leftGlassesVisionView.setHint(R.string.activity_option_hit);
        rightGlassesVisionView.setHint(R.string.activity_option_hit);
        leftCvaView.setHint(R.string.activity_option_hit);
        rightCvaView.setHint(R.string.activity_option_hit);
        leftIsGlassesView.setHint(R.string.activity_option_hit);
        rightIsGlassesView.setHint(R.string.activity_option_hit);

        String remark = remarkEdit.getText().toString().trim();
        // Clears the placeholder 未填写. Otherwise saveRecord would read it from the box and send it
        // as a real remark.
        if (!TextUtils.isEmpty(remark) && remark.equals("未填写")) {
            remarkEdit.setText("");
        }
        remarkEdit.setHint(R.string.remark_ett);
        // Puts back the input border that bindRemark removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            remarkEdit.setBackgroundResource(R.drawable.activity_background_border);
        }
    }

    /**
     * Pulling down to refresh reloads the whole record through reload().
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload();
            }
        });
    }

    //展开视力处方详情数据
    private void bindTreatment(VisualChartDetail visualChartDetail) {
        // The treatment section is read-only on this screen, so the listeners added in
        // initViews are removed. enterEditMode never adds them back.
        symptomLayout.setOnClickListener(null);
        eyeTypeLayout.setOnClickListener(null);
        durationLayout.setOnClickListener(null);
        symptomValueView.setOnClickListener(null);

        // The server sends an eye-type dictionary id. Its display text is looked up in the local
        // eye_type dictionary, and the raw id is kept in eyeTypeId.
        String eye = EyeApplication.dbAdapter.getDictByDictId(visualChartDetail.getEyeType(),"eye_type");
        eyeTypeValueView.setText(eye);

        symptomValueView.setText(visualChartDetail.getSymptom());

        String val = visualChartDetail.getDuration();
        durationEdit.setText(val);

        eyeTypeId = visualChartDetail.getEyeType();
        symptomText = visualChartDetail.getSymptom();
        durationText = visualChartDetail.getDuration();

        // The arrows and the unit label are hidden and durationEdit is disabled, so the treatment
        // section shows only plain values.
        eyeTypeMoreIcon.setVisibility(View.INVISIBLE);
        durationMoreIcon.setVisibility(View.INVISIBLE);
        durationUnitView.setVisibility(View.INVISIBLE);
        durationEdit.setEnabled(false);

        eyeTypeValueView.setHint("");
        symptomValueView.setHint("");
        durationEdit.setHint("");
    }

    private void bindVision(VisualChartDetail visualChartDetail) {
        // Vision values are shown exactly as the server sent them. Only the glasses fields go
        // through a dictionary lookup.
        leftNakedVisionView.setText(visualChartDetail.getlNv());
        rightNakedVisionView.setText(visualChartDetail.getrNv());

        // Display text comes from the glasses_weared dictionary, while the ids go into the glasses
        // fields. The picker sync checks those ids, so a loaded id is never overwritten by the
        // other eye's pick.
        String lGlasses = EyeApplication.dbAdapter.getDictByDictId(visualChartDetail.getlIsGlasses(),"glasses_weared");
        String rGlasses = EyeApplication.dbAdapter.getDictByDictId(visualChartDetail.getrIsGlasses(),"glasses_weared");
        leftGlassesId = visualChartDetail.getlIsGlasses();
        rightGlassesId = visualChartDetail.getrIsGlasses();
        leftIsGlassesView.setText(lGlasses);
        rightIsGlassesView.setText(rGlasses);

        leftGlassesVisionView.setText(visualChartDetail.getlGlassesVision());
        rightGlassesVisionView.setText(visualChartDetail.getrGlassesVision());
        leftCvaView.setText(visualChartDetail.getlCva());
        rightCvaView.setText(visualChartDetail.getrCva());

        remarkEdit.setEnabled(false);

        // These lines make the section read-only. loadVisualCharts calls enterEditMode after this
        // method, so in edit mode the listeners are added back and not removed again.
        leftNakedVisionView.setOnClickListener(null);
        rightNakedVisionView.setOnClickListener(null);
        leftGlassesVisionView.setOnClickListener(null);
        rightGlassesVisionView.setOnClickListener(null);
        leftCvaView.setOnClickListener(null);
        rightCvaView.setOnClickListener(null);
        leftIsGlassesView.setOnClickListener(null);
        rightIsGlassesView.setOnClickListener(null);

        leftNakedVisionView.setHint("");
        rightNakedVisionView.setHint("");
        leftGlassesVisionView.setHint("");
        rightGlassesVisionView.setHint("");
        leftCvaView.setHint("");
        rightCvaView.setHint("");
        remarkEdit.setHint("");
        leftIsGlassesView.setHint("");
        rightIsGlassesView.setHint("");
    }

    //添加备注及医生信息
    private void bindRemark(VisualChartDetail visualChartDetail) {
        String remark = visualChartDetail.getRemark();
        // emptyToUnfilled decides what the box shows for a missing remark; enterEditMode clears
        // 未填写 when editing begins.
        remarkEdit.setText(emptyToUnfilled(remark));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // View.setBackground exists only from API 16, hence the version check. It removes the
            // border, which enterEditMode puts back.
            remarkEdit.setBackground(null);
        }
        remarkEdit.setEnabled(false);
        remarkEdit.setHint("");
        doctorNameView.setText(visualChartDetail.getDoctorName());
    }

    //添加时间
    private void bindVisitDate(VisualChartDetail visualChartDetail) {
        // Besides showing the date, the row loses its click listener and its arrow, so the date
        // can't be changed after loading.
        visitDate = visualChartDetail.getVisitDate();
        visitDateValueView.setText(visitDate);
        visitDateLayout.setOnClickListener(null);
        visitDateArrowView.setVisibility(View.GONE);
    }

    //判断是否是自己创建的数据，可编辑
    private void bindEditVisibility(VisualChartDetail visualChartDetail) {
        String doctorId = visualChartDetail.getDoctorId();
        // Only the doctor who created the record sees the edit and delete bar. Example: doctorId
        // "d7" with currentUserId "d7" shows the bar; a null or different doctorId hides it.
        if (currentUserId.equals(doctorId)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void openPatientDetail(String encryptId) {
        // Request code 0; a 10001 result from this screen is forwarded by onActivityResult.
        Intent i = new Intent(this, PatientDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("encryptId", encryptId);
        i.putExtras(b);
        startActivityForResult(i, 0);
    }

    //赋予患者信息数据
    private void bindCustomer(VisualChartDetail visualChartDetail) {
        CustomerBase customerBase = visualChartDetail.getCustomer();
        // patientEncryptId is stored here so that the patient-card taps in widgetClick can open
        // this patient.
        patientEncryptId = customerBase.getEncryptId();

        // Sex "0" selects the male images; any other value selects the female set. Both layouts
        // get their images, because which layout shows is decided below.
        if (customerBase.getSex().equals("0")) {

            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            studentSexImage.setImageResource(R.mipmap.sex_male_student);
            nonStudentSexImage.setImageResource(R.mipmap.sex_male);
            nonStudentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_male);

        } else {

            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            studentSexImage.setImageResource(R.mipmap.sex_female_student);
            nonStudentSexImage.setImageResource(R.mipmap.sex_female);
            nonStudentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_woman);

        }

        String isStudent = customerBase.getIsStudent();
        // Three cases: an empty isStudent shows the non-student card; "1" shows the student card;
        // any other non-empty value fills the student fields but still shows the non-student card.
        if (!TextUtils.isEmpty(isStudent)) {
            studentNameView.setText(customerBase.getName());
            studentAgeView.setText(customerBase.getAge());
            studentSchoolView.setText(customerBase.getSchoolName());
            // The raw grade and its education_level lookup both go to defaultIfEmpty, which picks
            // the text shown.
            String grade = EyeApplication.dbAdapter.getDictByDictId(customerBase.getGrade(),"education_level");
            studentGradeView.setText(defaultIfEmpty(customerBase.getGrade(), grade));
            studentClassView.setText(customerBase.getClasses());

            if (isStudent.equals("1")) {
                studentLayout.setVisibility(View.VISIBLE);
                nonStudentLayout.setVisibility(View.GONE);
            } else {

                nonStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                nonStudentNameView.setText(customerBase.getName());
                nonStudentAgeView.setText(customerBase.getAge());
                nonStudentPhoneView.setText(customerBase.getTeleno());

                studentLayout.setVisibility(View.GONE);
                nonStudentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            studentLayout.setVisibility(View.GONE);
            nonStudentLayout.setVisibility(View.VISIBLE);

            nonStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            nonStudentNameView.setText(customerBase.getName());
            nonStudentAgeView.setText(customerBase.getAge());
            nonStudentPhoneView.setText(customerBase.getTeleno());

            studentLayout.setVisibility(View.GONE);
            nonStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    //提交数据
    private void submitRecord(String encryptId) {
        // The encryptId argument is not used; saveRecord reads visualChartEncryptId from the
        // field.
        saveRecord();
    }

    /**
     * 展示可输入数值的选项弹窗
     *
     * @param dictKey      字典key
     * @param title        弹窗标题
     * @param inputVisible 是否显示输入框
     */
    private void showInputDialog(String dictKey, String title,boolean inputVisible) {
        // Builds a fresh AnteriorOptionInputDialog with the dictionary entries for dictKey, set to
        // signed decimal input, and stores it in inputDialog.
        ArrayList<Dicts> products = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        inputDialog = new AnteriorOptionInputDialog(this).builder();
        inputDialog.setTitle(title);
        inputDialog.setInputVisible(inputVisible);
        inputDialog.setInputMode("SIGNED_DECIMAL");
        inputDialog.setItems(products);
        inputDialog.show();
    }

    /**
     * 展示网格选项弹窗
     *
     * @param dictKey    字典key
     * @param title      弹窗标题
     * @param selectedValue 选中值
     */
    private void showOptionDialog(String dictKey, String title,String selectedValue) {
        // Each call builds a new grid dialog and replaces optionPickerDialog. Callers attach their
        // listeners after this returns, so the listeners bind to the dialog just shown.
        ArrayList<Dicts> products = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);

        optionPickerDialog = new DictGridDialog(this).build();
        optionPickerDialog.setTitle(title);
        optionPickerDialog.setSelectedValue(selectedValue);
        optionPickerDialog.setList(products);
        optionPickerDialog.show();
    }

    /**
     * 展示字典选项弹窗
     *
     * @param dictKey    字典key
     * @param title      弹窗标题
     * @param inputVisible 是否显示输入框
     */
    private void showDictDialog(String dictKey, String title, boolean inputVisible) {
        // Each call builds a new OptionInputDialog with the entries under dictKey and replaces
        // dictPickerDialog. This version sets no input text.
        ArrayList<Dicts> products = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictPickerDialog = new OptionInputDialog(this).builder();
        dictPickerDialog.setTitle(title);
        dictPickerDialog.setInputVisible(inputVisible);
        dictPickerDialog.setItems(products);
        dictPickerDialog.show();
    }

    /**
     * 展示字典选项弹窗
     *
     * @param dictKey       字典key
     * @param title         弹窗标题
     * @param selectedValue 选中值
     * @param inputVisible  是否显示输入框
     */
    private void showDictDialogWithValue(String dictKey, String title, String selectedValue, boolean inputVisible) {
        ArrayList<Dicts> products = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictPickerDialog = new OptionInputDialog(this).builder();
        dictPickerDialog.setTitle(title);
        dictPickerDialog.setInputVisible(inputVisible);
        // The only difference from showDictDialog is that the input box is pre-filled with
        // selectedValue.
        dictPickerDialog.setInputText(selectedValue);
        dictPickerDialog.setItems(products);
        dictPickerDialog.show();
    }

    private void showLoading(AnimatedProgressDialog dialog) {
        // The dialog is shown only when it exists and is not already visible, so calling this
        // again while it is up does nothing.
        if ((dialog != null) && (!dialog.isShowing()))
            dialog.show();
    }

    //查询当前视力处方信息
    private void loadVisualCharts(final String encryptId, final AnimatedProgressDialog dialog) {
        HashMap<String, Object> params = new HashMap<>();
        // The record id is appended to the configured URL; params stays empty for this GET.
        String postUrl = AppConfig.getConfigItem("getVisualCharts") + encryptId;
        Logger.getInstance().error(PatientAddActivity.class, "getVisualCharts data:" + String.valueOf(params));
        new NovateHelper(this).request("get", postUrl, params, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> jsonData) {
                String responseStr = jsonData.get("returnObject");
                // finishRefresh runs before the null check, so the refresh animation stops even
                // when parsing yields null; in that case nothing is bound.
                VisualChartDetail data = new ResponseParser().parseVisualChartDetail(responseStr);
                finishRefresh();
                if (data != null) {
                    // Each bind method writes its own views and ends in read-only state.
                    // bindRemark runs after bindVision, so the remark text and background come
                    // from bindRemark.
                    bindCustomer(data);
                    bindTreatment(data);
                    bindVisitDate(data);
                    bindVision(data);
                    bindEditVisibility(data);
                    bindRemark(data);
                    // Edit mode is applied only after every bind method has run. If it ran
                    // earlier, bindVision would remove the picker listeners and clear the hints
                    // that enterEditMode just set.
                    if (editMode) {
                        refreshLayout.setEnableRefresh(false);
                        editLayout.setVisibility(View.GONE);
                        finishLayout.setVisibility(View.VISIBLE);
                        enterEditMode();
                    }
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {
                finishRefresh();
            }

            @Override
            public void onMessage(String message) {
                finishRefresh();
            }

            @Override
            public void onEmpty() {
                // An empty response repeats the same GET with the same id and dialog, without
                // calling finishRefresh.
                loadVisualCharts(encryptId, dialog);
            }
        });
    }
}
