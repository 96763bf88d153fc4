/*
 * Shows one clinical encounter fetched by its encrypted id, and lets the doctor who owns it edit
 * the visit date, eye type, symptom and duration, or delete it. loadEncounter parses the response
 * into an Encounter. The bind methods then fill the customer card, the read-only fields and eight
 * RecyclerViews, whose inner adapters hide table rows that have no values. Tapping a row opens
 * that examination's detail screen, and a returned result code of 10002 or 10004 reloads. Edit
 * hides the lists and unlocks the fields; Finish validates them, sends a PUT and restarts the
 * screen.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.AnteriorSegment;
import com.pelnotro.eyeScope.bean.CustomerBase;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.Diopter;
import com.pelnotro.eyeScope.bean.Encounter;
import com.pelnotro.eyeScope.bean.Fundus;
import com.pelnotro.eyeScope.bean.GeneralExamination;
import com.pelnotro.eyeScope.bean.MedicalValue1;
import com.pelnotro.eyeScope.bean.Optometry;
import com.pelnotro.eyeScope.bean.Strabismus;
import com.pelnotro.eyeScope.bean.VisionScreeners;
import com.pelnotro.eyeScope.bean.VisualChart;
import com.pelnotro.eyeScope.camera.AlbumItemAtyForJs;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.MyGridView;
import com.pelnotro.eyeScope.view.OptionInputDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 就诊记录详情
 */
public class EncountersDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView customerNameText, customerAgeText; //用户姓名，岁数
    private TextView schoolNameText, gradeText, classNameText; //所在学校 ，年级，班级
    private TextView doctorNameText;     // 所属医生
    private RelativeLayout doctorNameLayout;     // 所属医生 层
    private TextView symptomValueText, eyeTypeValueText, durationUnitText;     // 症状，眼别，持续时间单位
    private EditText durationEditText;     // 持续时间输入框
    private RelativeLayout symptomLayout, eyeTypeLayout, durationLayout; //症状，眼别，持续时间
    private RelativeLayout editLayout, finishLayout, bottomLayout;
    private Button deleteButton, editButton, finishButton;     // 删除，编辑，完成按钮
    private RelativeLayout dateLayout;
    private TextView visitDateText;     // 就诊日期
    private TextView headerTitleText;     // 头部标题
    private LinearLayout headerLeftLayout, headerRightLayout;
    private ImageView dateArrowImage, eyeTypeArrowImage, durationArrowImage;
    /**
     * Only one of these two customer cards is visible at a time, chosen in bindCustomer from the
     * customer's student flag. Both are wired to this activity in initViews, and widgetClick sends
     * a tap on either one to the patient detail screen.
     */
    private ConstraintLayout studentLayout, nonStudentLayout;
    private ImageView studentHeadImage, studentTypeImage, studentSexImage, nonStudentSexImage, nonStudentHeadImage;
    private ImageView sTextImage;
    /**
     * One dialog is shared by every request. It is built non-cancelable in initListeners and
     * handed to NovateHelper with each call. showLoadingDialog only calls show when it is not
     * already on screen, so a request started while another runs does not show it twice.
     */
    private AnimatedProgressDialog loadingDialog;     // 加载对话框
    private TextView eyeTypeLabel, symptomLabel, durationLabel;
    private TextView nonStudentNameText, nonStudentAgeText, nonStudentPhoneText;
    /**
     * Pull-to-refresh reloads the encounter. It is switched off when Edit is pressed and is not
     * switched on again here, because a successful save replaces the screen with a new instance
     * through reopenEncounter.
     */
    private RefreshLayout refreshLayout;     // 刷新布局
    private RecyclerView generalExaminationRecycler;     // 一般检查列表
    private RecyclerView visualChartRecycler;     // 视力表列表
    private RecyclerView optometryRecycler;     // 电脑验光列表
    private RecyclerView anteriorSegmentRecycler;     // 眼前节列表
    private RecyclerView fundusRecycler;     // 眼底列表
    private RecyclerView visionScreenerRecycler;     // 初筛列表
    private RecyclerView strabismusRecycler;     // 斜视列表
    private RecyclerView diopterRecycler;     // 屈光列表

    /**
     * These are the editable encounter values that saveEncounter checks and sends. bindEyeInfo
     * seeds them from the server record, so an edit that changes nothing still passes validation;
     * the pickers later overwrite eyeTypeId and symptom. duration is rebuilt at save time from the
     * number box and the unit label.
     */
    private String duration;     // 持续时间
    private String eyeTypeId;     // 眼别ID
    private String symptom;     // 症状
    /**
     * Encrypted id of the encounter, taken from the launching intent's "encryptId" extra. It is
     * the key for loading, deleting, saving and reopening, and it stays null when the intent
     * carries no extras.
     */
    private String encounterId;     // 就诊ID
    /**
     * Id of the signed-in doctor, read from PrefsManager. updateBottomVisibility compares it with
     * the record's doctor id, and saveEncounter reads it again just before sending it as "userId".
     */
    private String userId;     // 用户ID
    /**
     * Set by bindCustomer from the loaded record, so it is null until the first successful load.
     * The duplicate-date check, the save request and the patient detail screen all take it.
     */
    private String customerEncryptId;     // 客户加密ID
    /**
     * The visit date exactly as the server sent it. enterEditMode parses it with dateFormat to
     * seed the date picker, so it is expected in the same year-month-day pattern.
     */
    private String visitDate;     // 就诊日期

    /**
     * Each list field is replaced by the encounter's own list in its bind method, which also
     * builds a new adapter around it. The adapter fields therefore stay null until the first
     * successful load.
     */
    private List<GeneralExamination> generalExaminationList = new ArrayList<>();     // 一般检查列表
    private GeneralExaminationAdapter generalExaminationAdapter;     // 一般检查适配器
    private List<VisualChart> visualChartList = new ArrayList<>();     // 视力表列表
    private VisualChartAdapter visualChartAdapter;     //视力表适配器
    private List<Optometry> optometryList = new ArrayList<>();     // 电脑验光列表
    private OptometryAdapter optometryAdapter;     // 电脑验光适配器
    private List<AnteriorSegment> anteriorSegmentList = new ArrayList<>();     // 眼前节列表
    private AnteriorSegmentAdapter anteriorSegmentAdapter;     //眼前节适配器
    private List<Fundus> fundusList = new ArrayList<>();     //眼底列表
    private FundusAdapter fundusAdapter;     // 眼底适配器
    private List<VisionScreeners> visionScreenerList = new ArrayList<>();      // 初筛列表
    private VisionScreenerAdapter visionScreenerAdapter;     //初筛适配器
    private List<Strabismus> strabismusList = new ArrayList<>();      // 斜视列表
    private StrabismusAdapter strabismusAdapter;     // 斜视适配器
    private List<Diopter> diopterList = new ArrayList<>();     // 屈光列表
    private DiopterAdapter diopterAdapter;     // 屈光适配器

    /**
     * One pattern serves two jobs: parsing the server's visit date and formatting picker dates. It
     * produces a four-digit year, a two-digit month and a two-digit day joined by hyphens.
     * checkEncounterByDate relies on that shape when it splits a date into exactly three parts.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");     // 格式化日期格式
    /**
     * Rebuilt on every showDictPicker or showDictPickerWithValue call. A selection or input
     * listener must therefore be attached after that call returns, as onClick does; one attached
     * earlier would sit on the dialog that was just replaced.
     */
    private OptionInputDialog dictPicker;     //数据字典选择对话框
    /**
     * Stays null until enterEditMode builds it through showDatePicker, which is why the date row's
     * click handler checks for null.
     */
    private TimePickerView datePicker;     //日期选择对话框

    @Override
    protected int getLayoutId() {

        return R.layout.activity_encounters_detail;
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // The right header slot is hidden and the title set to the detail title; enterEditMode
        // later switches the title to the edit title.
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleText.setText(getString(R.string.encounters_detail_title));

        // Each of the eight lists gets a vertical LinearLayoutManager, a fixed-size hint and
        // nested scrolling turned off, so a drag inside a list does not take part in nested
        // scrolling with its parent.
        generalExaminationRecycler.setHasFixedSize(true);
        generalExaminationRecycler.setNestedScrollingEnabled(false);
        generalExaminationRecycler.setLayoutManager(new LinearLayoutManager(this));

        optometryRecycler.setHasFixedSize(true);
        optometryRecycler.setNestedScrollingEnabled(false);
        optometryRecycler.setLayoutManager(new LinearLayoutManager(this));

        visualChartRecycler.setHasFixedSize(true);
        visualChartRecycler.setNestedScrollingEnabled(false);
        visualChartRecycler.setLayoutManager(new LinearLayoutManager(this));

        anteriorSegmentRecycler.setHasFixedSize(true);
        anteriorSegmentRecycler.setNestedScrollingEnabled(false);
        anteriorSegmentRecycler.setLayoutManager(new LinearLayoutManager(this));

        fundusRecycler.setHasFixedSize(true);
        fundusRecycler.setNestedScrollingEnabled(false);
        fundusRecycler.setLayoutManager(new LinearLayoutManager(this));

        visionScreenerRecycler.setHasFixedSize(true);
        visionScreenerRecycler.setNestedScrollingEnabled(false);
        visionScreenerRecycler.setLayoutManager(new LinearLayoutManager(this));

        strabismusRecycler.setHasFixedSize(true);
        strabismusRecycler.setNestedScrollingEnabled(false);
        strabismusRecycler.setLayoutManager(new LinearLayoutManager(this));

        diopterRecycler.setHasFixedSize(true);
        diopterRecycler.setNestedScrollingEnabled(false);
        diopterRecycler.setLayoutManager(new LinearLayoutManager(this));

        // "encryptId" is the same key every launcher in this activity writes, reopenEncounter
        // included. Without extras, encounterId keeps its null default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            encounterId = bundle.getString("encryptId");
        }
        // The stored doctor supplies the id that later decides whether the edit and delete bar
        // appears.
        userId = PrefsManager.getInstance(this).getDoctor().getId();
    }

    /**
     *启动一个activity，并返回一个resultCode
     * @param requestCode 区分该请求代码
     * @param resultCode 传回的结果码，通常会定义一些常量来区别不同的结果
     * @param data 数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches reload. A result code of 10002 or 10004 from any screen started here
        // refreshes the record, whatever the request code; every launcher here uses request code
        // 0. Any other result code leaves the screen as it is.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10002) {
            reload();
        } else if (resultCode == 10004) {
            reload();
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The finish button and the two customer cards also point their listeners at this object
        // in initViews, but their ids are handled in widgetClick rather than in this switch.
        super.onClick(v);
        switch (v.getId()) {
            /**
             * 头部左布局，关闭当前activity
             */
            case R.id.include_header_left_llt:
                finish();
                break;
            /**
             * 选择日期
             */
            case R.id.include_new_time_rlt:
                // Until enterEditMode runs, the picker does not exist. The date row is still
                // clickable from initViews until bindVisitDate removes its listener, so the null
                // check turns an early tap into a no-op.
                if (datePicker != null) {
                    datePicker.show();
                }
                break;
            /**
             *删除，调用删除就诊记录接口
             */
            case R.id.encounters_delete_btn:
                // The dialog cannot be dismissed by back or by an outside touch. Only the positive
                // button calls deleteEncounter; the negative handler does nothing of its own.
                new AlertDialogBuilder(this).builder()
                        .setMessage("确定删除吗")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            deleteEncounter(encounterId);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                break;
            /**
             * 编辑，调整为编辑模式
             */
            case R.id.encounters_edit_btn:
                // Refresh is disabled before entering edit mode because a reload would run
                // bindEyeInfo and bindVisitDate again. Those restore the server values, clear the
                // click listeners enterEditMode installs, and hide the arrows and unit label.
                refreshLayout.setEnableRefresh(false);
                editLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
                enterEditMode();
                break;
            /**
             * 选择眼别
             */
            case R.id.encounters_eye_type_rlt:
                // Eye type is pick-only, with the input box hidden. The label shows the chosen
                // entry's display value, while its id goes to eyeTypeId, which saveEncounter sends
                // as "eyeType".
                showDictPicker("eye_type", "眼别", false);	//不可输入
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selectDict) {
                        eyeTypeValueText.setText(selectDict.getDictValue());
                        eyeTypeId = selectDict.getDictId();
                    }
                });
                break;

            /**
             * 选择症状
             */
            case R.id.encounters_symptom_rlt:
                // The picker lists the "symptom" dictionary entries and shows a free-text box
                // prefilled from the current label. The confirmed text becomes both the label and
                // the symptom field sent on save.
                showDictPickerWithValue("symptom", "症状", symptomValueText.getText().toString().trim(), true);	//展示数据字典列表
                dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputText) {
                        symptomValueText.setText(inputText);
                        symptom = inputText;
                    }
                });
                break;
            /**
             * 直接选择症状
             */
            case R.id.encounters_symptom_value_tvw:
                // The value text gets its own listener in enterEditMode. Once clickable it takes
                // taps that would otherwise reach the row, so it opens the same prefilled picker
                // as the row does.
                showDictPickerWithValue("symptom", "症状", symptomValueText.getText().toString().trim(), true);
                dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputText) {
                        symptomValueText.setText(inputText);
                        symptom = inputText;
                    }
                });
                break;
            /**
             * 选择持续时间
             */
            case R.id.encounters_duration_rlt:
                // Only the unit comes from the "date_unite" dictionary, and this listener changes
                // just the label; the number is typed into durationEditText, and saveEncounter
                // joins the two.
                showDictPicker("date_unite", "持续时间", false);	//不可输入
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selectDict) {
                        durationUnitText.setText(selectDict.getDictValue());
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 具体的点击事件
     * @param v
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            /**
             * 完成，调用保存方法
             */
            case R.id.encounters_finish_btn:
                // Finish is disabled before saving so repeated taps cannot send the PUT twice.
                // Each validation dialog, onMessage and onError enable it again, while success
                // replaces the whole screen.
                finishButton.setEnabled(false);
                saveEncounter(encounterId);
                break;
            case R.id.mw_student_clt:
            // Both cards open the patient's detail with customerEncryptId, which is still null if
            // a card is tapped before the record has loaded.
            case R.id.mw_no_student_clt:
                openPatientDetail(customerEncryptId);
                break;
            default:
                break;
        }
    }

    /**
     * 打开屈光
     * @param encryptId
     */
    private void openDiopterDetail(String encryptId) {
        // Every open method follows this pattern: the record's encrypted id goes into the
        // "encryptId" extra and the screen starts with request code 0. onActivityResult ignores
        // the request code, so a reload follows whichever examination screen returns 10002 or
        // 10004.
        Intent intent = new Intent(this, DiopterDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开眼底
     * @param encryptId
     */
    private void openFundusDetail(String encryptId) {
        Intent intent = new Intent(this, FundiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开一般检查
     * @param encryptId
     */
    private void openGeneralExaminationDetail(String encryptId) {
        Intent intent = new Intent(this, GeneralInspectionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 重新打开就诊记录
     */
    private void reopenEncounter() {
        // finish only schedules the close, so the startActivity call after it still runs. The net
        // effect is a fresh instance in view mode that loads the saved record and drops edit-mode
        // state such as immersive, the hidden lists and the built pickers.
        finish();

        Intent intent = new Intent(this, EncountersDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encounterId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 打开斜视
     * @param encryptId
     */
    private void openStrabismusDetail(String encryptId) {
        Intent intent = new Intent(this, StrabismusDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开筛查 医生筛查
     * @param encryptId
     */
    private void openVisionScreenerDetail(String encryptId) {
        Intent intent = new Intent(this, VisionScreenerDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开视力表
     * @param encryptId
     */
    private void openVisualChartDetail(String encryptId) {
        Intent intent = new Intent(this, VisualChartsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开眼前节
     * @param encryptId
     */
    private void openAnteriorSegmentDetail(String encryptId) {
        Intent intent = new Intent(this, AnteriorSegmentsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 打开电脑验光详情
     * @param encryptId
     */
    private void openOptometryDetail(String encryptId) {
        Intent intent = new Intent(this, ComputerOptometryDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 绑定眼别信息界面
     * @param encounter
     */
    private void bindEyeInfo(Encounter encounter) {
        // Clearing these four listeners makes the fields read-only after every load, undoing both
        // initViews and any earlier enterEditMode.
        symptomLayout.setOnClickListener(null);     // 选择症状
        eyeTypeLayout.setOnClickListener(null);     // 选择眼别
        durationLayout.setOnClickListener(null);     // 持续时间
        symptomValueText.setOnClickListener(null);     // 症状文本
        // The stored eye type is a dictionary id, turned into display text through the "eye_type"
        // table. The raw id is kept in eyeTypeId, because saving needs the id rather than the
        // text.
        String eyeType = EyeApplication.dbAdapter.getDictByDictId(encounter.getEyeType(), "eye_type");
        // This local shadows the field, which is set through this.duration below. The value keeps
        // its unit as the last character, so the box shows number and unit together until
        // enterEditMode splits them.
        String duration = encounter.getDuration();
        eyeTypeValueText.setText(eyeType);
        symptomValueText.setText(encounter.getSymptom());
        durationEditText.setText(duration);
        eyeTypeValueText.setHint("");
        symptomValueText.setHint("");
        durationEditText.setHint("");

        eyeTypeId = encounter.getEyeType();
        this.symptom = encounter.getSymptom();
        this.duration = encounter.getDuration();

        // Hiding both arrows and the unit label and disabling the duration box mark view mode;
        // enterEditMode reverses each of these steps.
        eyeTypeArrowImage.setVisibility(View.INVISIBLE);
        durationArrowImage.setVisibility(View.INVISIBLE);
        durationUnitText.setVisibility(View.INVISIBLE);
        durationEditText.setEnabled(false);
        doctorNameText.setText(encounter.getDoctorName());
    }

    /**
     * 绑定就诊日期界面
     * @param encounter
     */
    private void bindVisitDate(Encounter encounter) {
        // The raw server string is kept for enterEditMode to parse. Removing the click listener
        // and hiding the arrow keep the date fixed until edit mode puts them back.
        visitDate = encounter.getVisitDate();
        visitDateText.setText(visitDate);
        dateLayout.setOnClickListener(null);
        dateArrowImage.setVisibility(View.GONE);
    }

    /**
     * 绑定 眼前节
     * @param encounter
     */
    private void bindAnteriorSegments(Encounter encounter) {
        // Every list bind method has this shape: take the encounter's list, wrap it in a new
        // adapter and attach it. On item click, it reads the tapped record's encrypted id from the
        // adapter data by position and opens that record's detail screen.
        anteriorSegmentList = encounter.getAnteriorSegmentList();
        anteriorSegmentAdapter = new AnteriorSegmentAdapter(anteriorSegmentList);
        anteriorSegmentRecycler.setAdapter(anteriorSegmentAdapter);
        anteriorSegmentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast matches the adapter's item type, and position indexes the record whose
                // row was tapped.
                String encryptId = ((AnteriorSegment) adapter.getData().get(position)).getEncryptId();
                openAnteriorSegmentDetail(encryptId);
            }
        });
    }

    /**
     * 绑定 屈光
     * @param encounter
     */
    private void bindDiopters(Encounter encounter) {
        diopterList = encounter.getDiopterList();
        diopterAdapter = new DiopterAdapter(diopterList);
        diopterRecycler.setAdapter(diopterAdapter);
        diopterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((Diopter)adapter.getData().get(position)).getEncryptId();
                openDiopterDetail(encryptId);
            }
        });
    }

    /**
     * 绑定 眼底
     * @param encounter
     */
    private void bindFundi(Encounter encounter) {
        fundusList = encounter.getFundusList();
        fundusAdapter = new FundusAdapter(fundusList);
        fundusRecycler.setAdapter(fundusAdapter);
        fundusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((Fundus) adapter.getData().get(position)).getEncryptId();
                openFundusDetail(encryptId);
            }
        });
    }

    /**
     * 绑定 一般检查
     * @param encounter
     */
    private void bindGeneralExaminations(Encounter encounter) {
        generalExaminationList = encounter.getGeneralExaminationList();
        generalExaminationAdapter = new GeneralExaminationAdapter(generalExaminationList);
        generalExaminationRecycler.setAdapter(generalExaminationAdapter);
        generalExaminationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((GeneralExamination) adapter.getData().get(position)).getEncryptId();
                openGeneralExaminationDetail(encryptId);
            }
        });
    }

    /**
     * 绑定 电脑验光
     * @param encounter
     */
    private void bindOptometry(Encounter encounter) {
        optometryList = encounter.getOptometryList();
        optometryAdapter = new OptometryAdapter(optometryList);
        optometryRecycler.setAdapter(optometryAdapter);
        optometryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((Optometry) adapter.getData().get(position)).getEncryptId();
                openOptometryDetail(encryptId);
            }
        });
    }

    /**
     * 绑定 斜视
     * @param encounter
     */
    private void bindStrabismus(Encounter encounter) {
        strabismusList = encounter.getStrabismusList();
        strabismusAdapter = new StrabismusAdapter(strabismusList);
        strabismusRecycler.setAdapter(strabismusAdapter);
        strabismusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((Strabismus) adapter.getData().get(position)).getEncryptId();
                openStrabismusDetail(encryptId);
            }
        });
    }

    /**
     * 绑定 初筛
     * @param encounter
     */
    private void bindVisionScreeners(Encounter encounter) {
        visionScreenerList = encounter.getVisionScreenerList();
        visionScreenerAdapter = new VisionScreenerAdapter(visionScreenerList);
        visionScreenerRecycler.setAdapter(visionScreenerAdapter);
        visionScreenerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((VisionScreeners) adapter.getData().get(position)).getEncryptId();
                openVisionScreenerDetail(encryptId);
            }
        });
    }

    /**
     * 绑定 视力表单
     * @param encounter
     */
    private void bindVisualCharts(Encounter encounter) {
        visualChartList = encounter.getVisualChartList();
        visualChartAdapter = new VisualChartAdapter(visualChartList);
        visualChartRecycler.setAdapter(visualChartAdapter);
        visualChartAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((VisualChart) adapter.getData().get(position)).getEncryptId();
                openVisualChartDetail(encryptId);
            }
        });
    }

    /**
     * 更新 最底布局可见
     * @param encounter
     */
    private void updateBottomVisibility(Encounter encounter) {
        String doctorId = encounter.getDoctorId();
        // The bottom bar holds the edit and delete buttons, so only the doctor recorded on the
        // encounter sees them. A missing doctor id on the record makes equals false and hides the
        // bar.
        if (userId.equals(doctorId)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重新加载就诊记录
     */
    private void reload() {
        // Every load goes through the shared loading dialog: the first one from setupViews,
        // pull-to-refresh, and returns from detail screens.
        loadEncounter(encounterId, loadingDialog);
    }

    /**
     * 停止刷新
     */
    private void finishRefresh() {
        // Called from loadEncounter's message, success and error callbacks so the refresh spinner
        // stops. The empty callback only repeats the request and leaves the spinner running.
        refreshLayout.finishRefresh();
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        // The three labels switch to HTML-formatted string resources so their markup renders.
        // Nothing resets them, since leaving edit mode goes through reopenEncounter and a new
        // instance.
        eyeTypeLabel.setText(Html.fromHtml(getString(R.string.encounters_eye_type_required_tvw)));
        symptomLabel.setText(Html.fromHtml(getString(R.string.encounters_symptom_required_tvw)));
        durationLabel.setText(Html.fromHtml(getString(R.string.encounters_duration_required_tvw)));

        // MedicalPicturesAdapter reads immersive: when it is true, cells after the first show a
        // delete overlay and preview indexes shift by one.
        immersive = true;
        headerTitleText.setText(getString(R.string.encounters_edit_title));
        // All eight examination lists are hidden in edit mode, leaving only the date and the
        // encounter fields on screen.
        generalExaminationRecycler.setVisibility(View.GONE);
        optometryRecycler.setVisibility(View.GONE);
        anteriorSegmentRecycler.setVisibility(View.GONE);
        fundusRecycler.setVisibility(View.GONE);
        visionScreenerRecycler.setVisibility(View.GONE);
        strabismusRecycler.setVisibility(View.GONE);
        diopterRecycler.setVisibility(View.GONE);
        visualChartRecycler.setVisibility(View.GONE);

        // A null or unparsable visitDate leaves tempUpdateTime null. The picker then opens at its
        // own default time, and the label keeps its current text instead of being rewritten by
        // showDatePicker.
        Date tempUpdateTime = null;
        try {
            if (visitDate != null) {
                tempUpdateTime = dateFormat.parse(visitDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        showDatePicker(tempUpdateTime);

        // These listeners restore what bindEyeInfo and bindVisitDate removed, so the date,
        // symptom, eye type and duration rows open their pickers again.
        dateLayout.setOnClickListener(this);     // 选择日期
        symptomLayout.setOnClickListener(this);     // 选择症状
        eyeTypeLayout.setOnClickListener(this);     // 选择眼别
        durationLayout.setOnClickListener(this);     // 持续时间选择按钮
        symptomValueText.setOnClickListener(this);     // 症状文本
        eyeTypeArrowImage.setVisibility(View.VISIBLE);
        durationArrowImage.setVisibility(View.VISIBLE);
        durationEditText.setEnabled(true);
        durationUnitText.setVisibility(View.VISIBLE);
        // 持续时间最后一个字符为单位，拆分到数值输入框和单位文本
        String DurationString = durationEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(DurationString)) {
            // For a stored value of "15" followed by unit character u, the box gets "15" and the
            // label gets u. A one-character value leaves the box empty and puts the whole value in
            // the label, and then the cursor step below is skipped.
            String duration = DurationString.substring(0, DurationString.length() - 1);
            String durationUnite = DurationString.substring(DurationString.length() - 1,
                    DurationString.length());
            durationEditText.setText(duration);
            durationUnitText.setText(durationUnite);
            // The text is read again after setText so the cursor can go to the end of the number,
            // which lets typing append to it.
            DurationString = durationEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(DurationString)) {
                durationEditText.setSelection(DurationString.length());
            }
        }

        // bindEyeInfo blanked these hints for view mode, so they are put back to prompt for empty
        // fields.
        eyeTypeValueText.setHint("请选择");
        symptomValueText.setHint("请输入");
        durationEditText.setHint("请输入");
    }

    /**
     * 设置下拉刷新监听，刷新时重新加载
     */
    private void setupRefresh() {
        // Pull-to-refresh reuses reload, so a refresh also shows the shared loading dialog.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                reload();
            }
        });
    }

    /**
     * 绑定 用户
     * @param encounter
     */
    private void bindCustomer(Encounter encounter) {
        CustomerBase customer = encounter.getCustomer();
        customerEncryptId = customer.getEncryptId();
        // Sex "0" selects the male artwork for both cards at once. Any other value selects the
        // female artwork.
        if (customer.getSex().equals("0")) {     // 0为男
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
        // An empty student flag shows the non-student card without filling its name, age or phone.
        // "1" shows the student card. Any other non-empty value fills the non-student card and
        // shows it.
        String isStudent = customer.getIsStudent();
        if (!TextUtils.isEmpty(isStudent)) {
            customerNameText.setText(customer.getName());
            customerAgeText.setText(customer.getAge());
            schoolNameText.setText(customer.getSchoolName());
            // The stored grade is a dictionary id under "education_level" and is looked up before
            // it is shown.
            String grade = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(), "education_level");
            gradeText.setText(defaultIfEmpty(customer.getGrade(), grade));
            classNameText.setText(customer.getClasses());
            if (isStudent.equals("1")) {     // 1 为学生
                studentLayout.setVisibility(View.VISIBLE);
                nonStudentLayout.setVisibility(View.GONE);
            } else {
                // The non-student card gets its rounded grey background only in this branch, where
                // its texts are also filled.
                nonStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                nonStudentNameText.setText(customer.getName());
                nonStudentAgeText.setText(customer.getAge());
                nonStudentPhoneText.setText(customer.getTeleno());
                studentLayout.setVisibility(View.GONE);
                nonStudentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            studentLayout.setVisibility(View.GONE);
            nonStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示 就诊日期布局
     * @param visitDate
     */
    private void showVisitDate(Date visitDate) {
        // Used by the date picker both for the starting date and for the chosen or clamped date.
        visitDateText.setText(formatDate(visitDate));
    }

    /**
     * 删除就诊记录
     * @param encounterId
     */
    private void deleteEncounter(final String encounterId) {
        // The non-cancelable dialog covers the screen while the delete runs.
        showLoadingDialog(loadingDialog);
        Map<String, Object> data = new HashMap<>();

        // The encounter id is appended to the configured delete path, and the DELETE itself
        // carries an empty map.
        String url = AppConfig.getConfigItem("deleteEncounters") + encounterId;
        Logger.getInstance().error(PatientAddActivity.class, "deleteEncounters data:" + data);
        new NovateHelper(this).request("delete", url, data, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onSuccess(Map<String, String> result) {
                // Success closes this screen with result code 10002, one of the two codes that
                // onActivityResult here also treats as a reason to reload.
                finishWithResultCode(10002);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
            }

            @Override
            public void onEmpty() {
                // The empty callback repeats the same delete with the same id. The message and
                // error callbacks do nothing, so on failure the screen stays open.
                deleteEncounter(encounterId);
            }
        });
    }

    /**
     *保存就诊记录
     * @param encounterId
     */
    private void saveEncounter(final String encounterId) {
        // The date is read from the label, not from the visitDate field. A date cleared by the
        // duplicate-date dialog in checkEncounterByDate therefore fails this check until another
        // date is chosen.
        final String visitDate = visitDateText.getText().toString().trim();

        // Checks run in this order: date, eye type, symptom, duration. The first empty one shows a
        // modal dialog whose OK button re-enables Finish, and the method returns without sending
        // anything.
        if (TextUtils.isEmpty(visitDate)) {
            new AlertDialogBuilder(this).builder()
                    .setMessage("就诊时间不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    })
                    .show();
            return;
        }

        if (TextUtils.isEmpty(this.eyeTypeId)) {
            new AlertDialogBuilder(this).builder()
                    .setMessage("眼别不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    })
                    .show();
            return;
        }

        if (TextUtils.isEmpty(this.symptom)) {
            new AlertDialogBuilder(this).builder()
                    .setMessage("症状不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    })
                    .show();
            return;
        }

        String durationValue = durationEditText.getText().toString().trim();
        // Only the typed number is required. The unit label is not checked, so an empty unit sends
        // the number alone.
        if (TextUtils.isEmpty(durationValue)) {
            new AlertDialogBuilder(this).builder()
                    .setMessage("持续时间不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    })
                    .show();
            return;
        }
        showLoadingDialog(loadingDialog);

        // The doctor id is read from PrefsManager again just before sending.
        userId = PrefsManager.getInstance(this).getDoctor().getId();

        Map<String, Object> data = new HashMap<>();
        // Number and unit are joined with no separator: "15" and unit u give "15u", the same shape
        // that enterEditMode splits at the last character.
        this.duration = durationValue
                + durationUnitText.getText().toString().trim();
        putIfNotEmpty(data, "customerEncryptId", customerEncryptId);
        putIfNotEmpty(data, "eyeType", eyeTypeId);
        putIfNotEmpty(data, "symptom", symptom);
        putIfNotEmpty(data, "duration", this.duration);
        putIfNotEmpty(data, "userId", userId);
        putIfNotEmpty(data, "visitDate", visitDate);
        putIfNotEmpty(data, "encryptId", encounterId);

        String api = AppConfig.getConfigItem("putEncounters");
        Logger.getInstance().error(PatientAddActivity.class, "putEncounters data:" + data);
        // The PUT goes to the configured endpoint with every value in the map. The encounter's own
        // id travels as "encryptId" in that map, not in the URL.
        new NovateHelper(this).request("put", api, data, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onMessage(String msg) {
                // Message and error both re-enable Finish so the user can retry with the same
                // edits still on screen.
                finishButton.setEnabled(true);
            }

            @Override
            public void onSuccess(Map<String, String> result) {
                // Success restarts the screen through reopenEncounter, which leaves edit mode and
                // shows the saved values.
                reopenEncounter();
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishButton.setEnabled(true);
            }

            @Override
            public void onEmpty() {
                // The empty callback calls saveEncounter again, which repeats validation on the
                // current fields and rebuilds the request. Finish stays disabled throughout that
                // retry.
                saveEncounter(encounterId);
            }
        });
    }

    /**
     * 打开 个人详情
     * @param customerEncryptId
     */
    private void openPatientDetail(String customerEncryptId) {
        // The customer's encrypted id goes in the same "encryptId" extra, and the screen starts
        // with request code 0 like the examination screens.
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", customerEncryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 设置刷新监听并加载就诊记录
     */
    @Override
    protected void setupViews() {
        // The refresh listener is set before the first reload, which shows the loading dialog and
        // fills the screen.
        setupRefresh();
        reload();
    }

    /**
     * 设置点击监听
     */
    @Override
    protected void initViews() {
        // The finish button and the customer cards share this listener, but their ids are switched
        // on in widgetClick.
        headerLeftLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        symptomLayout.setOnClickListener(this);
        eyeTypeLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        nonStudentLayout.setOnClickListener(this);
    }

    /**
     * 初始化标题
     */
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * 获取view
     */
    @Override
    protected void initListeners() {
        // Every view field and the loading dialog are assigned here. initData, initViews and
        // setupViews all dereference these fields, so they depend on this having run first.
        eyeTypeLabel = (TextView) findViewById(R.id.encounters_eye_type_tvw);
        symptomLabel = (TextView) findViewById(R.id.encounters_symptom_tvw);
        durationLabel = (TextView) findViewById(R.id.encounters_duration_tvw);
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerTitleText = (TextView) findViewById(R.id.header_middle_tvw);
        dateLayout = (RelativeLayout) findViewById(R.id.include_new_time_rlt);		//就诊时间
        visitDateText = (TextView) findViewById(R.id.include_new_time_vaule_tv);
        dateArrowImage = (ImageView) findViewById(R.id.include_new_arrow);
        eyeTypeArrowImage = (ImageView) findViewById(R.id.encounters_eye_type_more_ivw);
        durationArrowImage = (ImageView) findViewById(R.id.encounters_duration_more_ivw);
        symptomValueText = (TextView) findViewById(R.id.encounters_symptom_value_tvw);
        eyeTypeValueText = (TextView) findViewById(R.id.encounters_eye_type_value_tvw);
        durationEditText = (EditText) findViewById(R.id.encounters_duration_value_tvw);
        durationUnitText = (TextView) findViewById(R.id.encounters_duration_unit_tvw);
        finishButton = (Button) findViewById(R.id.encounters_finish_btn);
        customerNameText = (TextView) findViewById(R.id.mw_user_name_tvw);
        customerAgeText = (TextView) findViewById(R.id.mw_user_age_tvw);
        schoolNameText = (TextView) findViewById(R.id.mw_user_school_value_tvw);
        gradeText = (TextView) findViewById(R.id.mw_user_grade_value_tvw);
        classNameText = (TextView) findViewById(R.id.mw_user_class_value_tvw);
        nonStudentHeadImage = (ImageView) findViewById(R.id.mw_no_student_head_ivw);
        studentSexImage = (ImageView) findViewById(R.id.mw_user_sex_ivw);
        nonStudentSexImage = (ImageView) findViewById(R.id.mw_no_student_user_sex_ivw);
        studentLayout = (ConstraintLayout) findViewById(R.id.mw_student_clt);		//学生
        nonStudentLayout = (ConstraintLayout) findViewById(R.id.mw_no_student_clt);		//非学生
        studentHeadImage = (ImageView) findViewById(R.id.mw_student_head_ivw);
        studentTypeImage = (ImageView) findViewById(R.id.mw_student_type_ivw);
        nonStudentNameText = (TextView) findViewById(R.id.mw_no_student_user_name_tvw);
        nonStudentAgeText = (TextView) findViewById(R.id.mw_no_student_user_age_tvw);
        nonStudentPhoneText = (TextView) findViewById(R.id.mw_no_student_user_phone_number_tvw);
        symptomLayout = (RelativeLayout) findViewById(R.id.encounters_symptom_rlt); 		//症状
        eyeTypeLayout = (RelativeLayout) findViewById(R.id.encounters_eye_type_rlt);  		//眼别
        durationLayout = (RelativeLayout) findViewById(R.id.encounters_duration_rlt); 		//持续时间
        finishLayout = (RelativeLayout) findViewById(R.id.encounters_finish_rtt);
        editLayout = (RelativeLayout) findViewById(R.id.encounters_edit_rtt);
        deleteButton = (Button) findViewById(R.id.encounters_delete_btn);
        editButton = (Button) findViewById(R.id.encounters_edit_btn);
        // The loading dialog ignores outside touches and back, so it stays up until code dismisses
        // it.
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);		//设置是否可取消
        generalExaminationRecycler = (RecyclerView) findViewById(R.id.general_examination_list_rvw);
        visualChartRecycler = (RecyclerView) findViewById(R.id.visual_charts_list_rvw);
        optometryRecycler = (RecyclerView) findViewById(R.id.optometry_list_rvw);
        anteriorSegmentRecycler = (RecyclerView) findViewById(R.id.anterior_segment_list_rvw);
        fundusRecycler = (RecyclerView) findViewById(R.id.fundi_list_rvw);
        visionScreenerRecycler = (RecyclerView) findViewById(R.id.vision_screeners_list_rvw);
        bottomLayout = (RelativeLayout) findViewById(R.id.encounters_bottom_rtt);
        strabismusRecycler = (RecyclerView) findViewById(R.id.strabismus_list_rvw);
        diopterRecycler = (RecyclerView) findViewById(R.id.diopter_list_rvw);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        doctorNameText = (TextView) findViewById(R.id.encounter_create_doctor_name_tvw);
        doctorNameLayout = (RelativeLayout) findViewById(R.id.encounter_create_doctor_name_rlt);
        // The doctor name row is forced visible; bindEyeInfo fills its text from the encounter.
        doctorNameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 将垂直方向的数值转换为带上下箭头的角度显示
     *
     * @param number
     * @return
     */
    private String formatVerticalPrism(String number) {
        // Positive values get an up arrow, negative values a down arrow and zero neither, always
        // with the absolute value and a degree sign: "5" gives "↑5°", "-3" gives "↓3°", "0" gives
        // "0°". Null or empty input is returned unchanged. Non-empty input must be an integer
        // string, since Integer.parseInt throws NumberFormatException on text such as "1.5".
        String param = "";
        if (!TextUtils.isEmpty(number)) {
            if (Integer.parseInt(number) > 0) {
                param = "↑" + Math.abs(Integer.parseInt(number)) + "°";
            } else if (Integer.parseInt(number) < 0) {
                param = "↓" + Math.abs(Integer.parseInt(number)) + "°";
            } else {
                param = Math.abs(Integer.parseInt(number)) + "°";
            }
        } else {
            param = number;
        }
        return param;
    }

    /**
     * 将水平方向的数值转换为带左右箭头的角度显示
     *
     * @param number
     * @return
     */
    private String formatHorizontalPrism(String number) {
        // Same rules as formatVerticalPrism but with left and right arrows: "4" gives "←4°", "-2"
        // gives "→2°" and "0" gives "0°". Null or empty input comes back unchanged.
        String param = "";
        if (!TextUtils.isEmpty(number)) {
            if (Integer.parseInt(number) > 0) {
                param = "←" + Math.abs(Integer.parseInt(number)) + "°";
            } else if (Integer.parseInt(number) < 0) {
                param = "→" + Math.abs(Integer.parseInt(number)) + "°";
            } else {
                param = Math.abs(Integer.parseInt(number)) + "°";
            }
        } else {
            param = number;
        }
        return param;
    }

    /**
     * 创建日期选择对话框，选择的日期不能晚于今天
     * @param date
     */
    private void showDatePicker(Date date) {
        // A new picker is built on each call. Its years run from 200 before the current year up to
        // the current year, and setCyclic lets the wheels wrap around.
        datePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        datePicker.setRange(calendar.get(Calendar.YEAR) - 200,
                calendar.get(Calendar.YEAR));
        datePicker.setTime(date);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);

        // When a date was parsed, the label is refreshed right away so it shows the date the
        // picker starts from before any selection is made.
        if (date != null) {
            showVisitDate(date);
        }
        datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Date curDate = new Date();
                // A date after now is replaced by the current date, so choosing tomorrow shows and
                // checks today. In both branches the label is updated first, then the server is
                // asked whether this customer already has an encounter on that day.
                if (date.after(curDate)) {
                    showVisitDate(curDate);
                    checkEncounterByDate(formatDate(curDate));
                } else {
                    showVisitDate(date);
                    checkEncounterByDate(formatDate(date));
                }
            }
        });
    }

    /**
     * 从服务器获取就诊记录
     * @param encounterId
     * @param loadingDialog
     */
    private void loadEncounter(final String encounterId, final AnimatedProgressDialog loadingDialog) {
        Map<String, Object> data = new HashMap<>();
        // The record is fetched by appending its id to the configured path; the empty map adds no
        // parameters.
        String url = AppConfig.getConfigItem("getEncounters") + encounterId;
        Logger.getInstance().error(PatientAddActivity.class, "getEncounters data:" + data);
        new NovateHelper(this).request("get", url, data, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onMessage(String msg) {
                finishRefresh();
            }

            @Override
            public void onSuccess(Map<String, String> result) {
                // The encounter JSON sits under "returnObject". When parsing gives null, nothing
                // is rebound and the screen keeps its previous contents, but the spinner still
                // stops.
                String encounterDetail = result.get("returnObject");
                ResponseParser parser = new ResponseParser();
                Encounter encounter = parser.parseEncounterDetail(encounterDetail);
                if (encounter != null) {
                    // Each part of the screen is rebound from the same record, and bindEyeInfo and
                    // bindVisitDate also return the fields to view mode. updateBottomVisibility
                    // runs last, once the record's doctor id is at hand.
                    bindCustomer(encounter);
                    bindEyeInfo(encounter);
                    bindVisitDate(encounter);
                    bindGeneralExaminations(encounter);
                    bindVisualCharts(encounter);
                    bindOptometry(encounter);
                    bindAnteriorSegments(encounter);
                    bindFundi(encounter);
                    bindStrabismus(encounter);
                    bindDiopters(encounter);
                    bindVisionScreeners(encounter);
                    updateBottomVisibility(encounter);
                }
                finishRefresh();
                Logger.getInstance().error(PatientAddActivity.class, "getEncounters data:" + encounterDetail);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishRefresh();
            }

            @Override
            public void onEmpty() {
                // The empty callback reissues the same request and does not stop the refresh
                // spinner.
                loadEncounter(encounterId, loadingDialog);
            }
        });
    }

    /**
     * 显示数据字典
     * @param tableKey
     * @param title
     * @param isInput
     */
    private void showDictPicker(String tableKey, String title,
                                boolean isInput) {
        // Entries come from the local dictionary table under tableKey. A new dialog is built each
        // time, and isInput decides whether its free-text box is shown.
        ArrayList<Dicts> dict = EyeApplication.dbAdapter.getDictsByDictKey(tableKey);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(isInput);
        dictPicker.setItems(dict);
        dictPicker.show();
    }

    /**
     * 显示数据字典
     * @param tableKey
     * @param title
     * @param value
     * @param isInput
     */
    private void showDictPickerWithValue(String tableKey, String title,
                                         String value, boolean isInput) {
        ArrayList<Dicts> dict = EyeApplication.dbAdapter.getDictsByDictKey(tableKey);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(isInput);
        // Unlike showDictPicker, the text box starts with value, so the current symptom can be
        // edited rather than retyped.
        dictPicker.setInputText(value);
        dictPicker.setItems(dict);
        dictPicker.show();
    }

    /**
     * 转换日期格式
     * @param date
     * @return
     */
    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * 显示 加载对话框
     */
    private void showLoadingDialog(AnimatedProgressDialog loadingDialog) {
        // A null dialog is tolerated, and a dialog already on screen is not shown again.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 用就诊日期回传的信息判断是是否有此就诊记录
     * @param visitDate
     */
    private void checkEncounterByDate(final String visitDate) {
        showLoadingDialog(loadingDialog);
        Map<String, Object> data = new HashMap<>();
        // The check is per customer and day: the request carries the customer's id and the chosen
        // date string.
        data.put("customerEncryptId", customerEncryptId);
        data.put("visitDate", visitDate);
        String api = AppConfig.getConfigItem("getEncountersByDate");
        Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:" + data);
        new NovateHelper(this).request("get", api, data, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onSuccess(Map<String, String> result) {
                String encounterDetail = result.get("returnObject");
                ResponseParser parser = new ResponseParser();
                // A non-null parsed encounter means the server already holds one for this customer
                // on that date. A null result leaves the chosen date in place.
                if (parser.parseEncounter(encounterDetail) != null) {
                    // The date comes from formatDate, so splitting on hyphens yields the year,
                    // month and day at indexes 0, 1 and 2 for the message.
                    String[] visitDates = visitDate.split("-");
                    String message = "此客户已创建" + visitDates[0] + "年" + visitDates[1] + "月" + visitDates[2] + "日的就诊记录";
                    new AlertDialogBuilder(EncountersDetailActivity.this).builder()
                            .setMessage(message)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clearing the label makes saveEncounter refuse to save until
                                    // a different date is picked.
                                    visitDateText.setText("");
                                }
                            })
                            .show();
                }
                Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:" + encounterDetail);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
            }

            @Override
            public void onEmpty() {
                // The empty callback repeats the same check with the same date.
                checkEncounterByDate(visitDate);
            }
        });
    }

    /**
     * 有图片 -》 打开图片预览的界面
     * @param imageList
     * @param selectImage
     */
    private void openImagePreview(ArrayList<String> imageList, String selectImage) {
        // The full path list and the selected path travel as "pathList" and "selectPath". The
        // preview gets the plain download URLs, without the style suffix the grid adds to
        // thumbnails.
        Intent intent = new Intent(this, AlbumItemAtyForJs.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pathList", imageList);
        bundle.putString("selectPath", selectImage);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    // 电脑验光详情
    private class OptometryAdapter extends BaseQuickAdapter<Optometry, BaseViewHolder> {
        private OptometryAdapter(List<Optometry> data) {
            super(R.layout.activity_encounters_detail_optometry_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Optometry item) {
            // Each paired row is filled when either eye has a value and hidden when both are
            // empty. isData records whether any row was filled, and the no-data row is shown only
            // when none was.
            TextView rMydriasisText = (TextView) helper.getView(R.id.computer_optometry_rMydriasis);
            TextView lMydriasisText = (TextView) helper.getView(R.id.computer_optometry_lMydriasis);
            TextView llArSphText = (TextView) helper.getView(R.id.optometry_lArSph);
            TextView rlArSphText = (TextView) helper.getView(R.id.optometry_rArSph);
            TextView llArCylText = (TextView) helper.getView(R.id.optometry_lArCyl);
            TextView rlArCylText = (TextView) helper.getView(R.id.optometry_rArCyl);
            TextView llArAxialText = (TextView) helper.getView(R.id.optometry_lArAxial);
            TextView rlArAxialText = (TextView) helper.getView(R.id.optometry_rArAxial);
            TextView llArCcvHorizontalText = (TextView) helper.getView(R.id.optometry_lArCcvHorizontal);
            TextView rlArCcvHorizontalText = (TextView) helper.getView(R.id.optometry_rArCcvHorizontal);
            TextView llArCcvVerticalityText = (TextView) helper.getView(R.id.optometry_lArCcvVerticality);
            TextView rlArCcvVerticalityText = (TextView) helper.getView(R.id.optometry_rArCcvVerticality);
            TextView llIoSphText = (TextView) helper.getView(R.id.optometry_lIoSph);
            TextView rlIoSphText = (TextView) helper.getView(R.id.optometry_rIoSph);
            TextView llIoCylText = (TextView) helper.getView(R.id.optometry_lIoCyl);
            TextView rlIoCylText = (TextView) helper.getView(R.id.optometry_rIoCyl);
            TextView lPupilDistanceText = (TextView) helper.getView(R.id.optometry_pupilDistance);
            TextView lOdSeText = (TextView) helper.getView(R.id.optometry_odSe);
            TextView rOsSeText = (TextView) helper.getView(R.id.optometry_osSe);
            TableRow rMydriasisText_trw = (TableRow) helper.getView(R.id.computer_optometry_rMydriasis_trw);
            // lArSphText_trw holds the pupil distance row, and rMydriasisText_trw holds the
            // mydriasis row; each row variable is the one hidden when its values are empty.
            TableRow lArSphText_trw = (TableRow) helper.getView(R.id.optometry_pupilDistance_trw);
            TableRow odSeText_trw = (TableRow) helper.getView(R.id.optometry_odSe_trw);
            TableRow rArSphText_trw = (TableRow) helper.getView(R.id.optometry_rArSph_trw);
            TableRow rArCylText_trw = (TableRow) helper.getView(R.id.optometry_rArCyl_trw);
            TableRow rArAxialText_trw = (TableRow) helper.getView(R.id.optometry_rArAxial_trw);
            TableRow rArCcvHorizontalText_trw = (TableRow) helper.getView(R.id.optometry_rArCcvHorizontal_trw);
            TableRow rArCcvVerticalityText_trw = (TableRow) helper.getView(R.id.optometry_rArCcvVerticality_trw);
            TableRow rIoSphText_trw = (TableRow) helper.getView(R.id.optometry_rIoSph_trw);
            TableRow rIoCylText_trw = (TableRow) helper.getView(R.id.optometry_rIoCyl_trw);
            TableRow notData_trw = (TableRow) helper.getView(R.id.encounters_detail_not_data_trw);

            // 眼轴
            TableRow axis_ocuil = (TableRow) helper.getView(R.id.optometry_axis_ocuil_trw);
            TextView r_axis_ocuil = (TextView) helper.getView(R.id.optometry_r_axis_ocuil);
            TextView l_axis_ocuil = (TextView) helper.getView(R.id.optometry_l_axis_ocuil);

            boolean isData = false;

            String llMydraisis = item.getlMydriasis();
            String rlMydraisis = item.getrMydriasis();
            // toYesNo is applied to both sides once either side has a value, so the empty side is
            // passed to it too.
            if (!TextUtils.isEmpty(llMydraisis) || !TextUtils.isEmpty(rlMydraisis)) {
                isData = true;
                rMydriasisText.setText(toYesNo(rlMydraisis));
                lMydriasisText.setText(toYesNo(llMydraisis));
            } else {
                rMydriasisText_trw.setVisibility(View.GONE);
            }

            String llArSph = item.getlArSph();
            String rlArSph = item.getrArSph();
            if (!TextUtils.isEmpty(llArSph) || !TextUtils.isEmpty(rlArSph)) {
                isData = true;
                llArSphText.setText(llArSph);
                rlArSphText.setText(rlArSph);
            } else {
                rArSphText_trw.setVisibility(View.GONE);
            }

            String llArCyl = item.getlArCyl();
            String rlArCyl = item.getrArCyl();
            if (!TextUtils.isEmpty(llArCyl) || !TextUtils.isEmpty(rlArCyl)) {
                isData = true;
                llArCylText.setText(llArCyl);
                rlArCylText.setText(rlArCyl);
            } else {
                rArCylText_trw.setVisibility(View.GONE);
            }

            String llArAxial = item.getlArAxial();
            String rlArAxial = item.getrArAxial();
            if (!TextUtils.isEmpty(llArAxial) || !TextUtils.isEmpty(rlArAxial)) {
                isData = true;
                llArAxialText.setText(llArAxial);
                rlArAxialText.setText(rlArAxial);
            } else {
                rArAxialText_trw.setVisibility(View.GONE);
            }

            String llArCcvHorizontal = item.getlArCcvHorizontal();
            String rlArCcvHorizontal = item.getrArCcvHorizontal();
            if (!TextUtils.isEmpty(llArCcvHorizontal) || !TextUtils.isEmpty(rlArCcvHorizontal)) {
                isData = true;
                llArCcvHorizontalText.setText(llArCcvHorizontal);
                rlArCcvHorizontalText.setText(rlArCcvHorizontal);
            } else {
                rArCcvHorizontalText_trw.setVisibility(View.GONE);
            }

            String llArCcvVerticality = item.getlArCcvVerticality();
            String rlArCcvVerticality = item.getrArCcvVerticality();
            if (!TextUtils.isEmpty(llArCcvVerticality) || !TextUtils.isEmpty(rlArCcvVerticality)) {
                isData = true;
                rlArCcvVerticalityText.setText(rlArCcvVerticality);
                llArCcvVerticalityText.setText(llArCcvVerticality);
            } else {
                rArCcvVerticalityText_trw.setVisibility(View.GONE);
            }

            String llIoSph = item.getlIoSph();
            String rlIoSph = item.getrIoSph();
            if (!TextUtils.isEmpty(llIoSph) || !TextUtils.isEmpty(rlIoSph)) {
                isData = true;
                llIoSphText.setText(llIoSph);
                rlIoSphText.setText(rlIoSph);
            } else {
                rIoSphText_trw.setVisibility(View.GONE);
            }

            String llIoCyl = item.getlIoCyl();
            String rlIoCyl = item.getrIoCyl();
            if (!TextUtils.isEmpty(llIoCyl) || !TextUtils.isEmpty(rlIoCyl)) {
                isData = true;
                llIoCylText.setText(llIoCyl);
                rlIoCylText.setText(rlIoCyl);
            } else {
                rIoCylText_trw.setVisibility(View.GONE);
            }

            String pupil = item.getPupilDistance();
            if (!TextUtils.isEmpty(pupil)) {
                isData = true;
                // Inside this branch pupil is non-empty, so the text is always the value plus
                // "mm": "62" becomes "62mm".
                lPupilDistanceText.setText(TextUtils.isEmpty(pupil) ? "" : pupil + "mm");
            } else {
                lArSphText_trw.setVisibility(View.GONE);
            }

            String OdSe = item.getOdSe();
            String osSe = item.getOsSe();
            if (!TextUtils.isEmpty(OdSe) || !TextUtils.isEmpty(osSe)) {
                isData = true;
                lOdSeText.setText(OdSe);
                rOsSeText.setText(osSe);
            } else {
                odSeText_trw.setVisibility(View.GONE);
            }

            String rAxis = item.getrAxisOcuil();
            String lAxis = item.getlAxisOcuil();

            if (!TextUtils.isEmpty(rAxis) || !TextUtils.isEmpty(lAxis)) {
                isData = true;
                // Each eye's axis length gets "mm" only when present: right "23.5" with left empty
                // gives "23.5mm" and an empty left cell.
                String r_Axis = TextUtils.isEmpty(rAxis) ? "" : rAxis + "mm";
                String l_Axis = TextUtils.isEmpty(lAxis) ? "" : lAxis + "mm";
                r_axis_ocuil.setText(r_Axis);
                l_axis_ocuil.setText(l_Axis);
            } else {
                axis_ocuil.setVisibility(View.GONE);
            }

            // Only the measurement rows above count toward isData; the remark and the pictures
            // below never do.
            if (!isData) {
                notData_trw.setVisibility(View.VISIBLE);
            }

            String remarkData = item.getRemark();
            if (!TextUtils.isEmpty(remarkData)) {
                LinearLayout layout = (LinearLayout) helper.getView(R.id.anterior_segments_remark_llt);
                TextView textView = (TextView) helper.getView(R.id.anterior_segments_remark_ett);
                layout.setVisibility(View.VISIBLE);
                textView.setText(remarkData);
            }

            //设置检查图片
            String collectFile = item.getCollectFile();
            // The comma-separated collectFile becomes one thumbnail per path, so "a,b" gives two.
            // Each is a download URL with the path as its query value and image type 2. No
            // attrType is set here, unlike the per-eye lists, which use 4 and 5.
            if (!TextUtils.isEmpty(collectFile)) {
                LinearLayout leftLayout = (LinearLayout) helper.getView(R.id.anterior_segments_gridview_llt);
                MyGridView leftGridView = (MyGridView) helper.getView(R.id.anterior_segments_gridview);
                leftLayout.setVisibility(View.VISIBLE);
                ArrayList<MedicalValue1> mediaArr = new ArrayList<>();
                mediaArr.clear();
                String[] leftImgArr = collectFile.split("\\,");
                for (String path : leftImgArr) {
                    MedicalValue1 medical = new MedicalValue1();
                    medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                    medical.setImageType(2);
                    mediaArr.add(medical);
                }
                leftGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr, "medical_pictures", null));
            }
        }
    }

    /**
     * 绑定视力表
     */
    private class VisualChartAdapter extends BaseQuickAdapter<VisualChart, BaseViewHolder> {
        private VisualChartAdapter(List<VisualChart> data) {
            super(R.layout.activity_encounters_detail_visual_charts_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VisualChart item) {
            // Same row rule as the optometry list. The glasses-wearing ids are looked up in the
            // "glasses_weared" dictionary before display, and the other values are shown as
            // stored.
            TextView lnvText = (TextView) helper.getView(R.id.general_inspection_lnv);
            TextView rnvText = (TextView) helper.getView(R.id.general_inspection_rnv);
            TextView lIsGlassesText = (TextView) helper.getView(R.id.general_inspection_lIsGlasses);
            TextView rIsGlassesText = (TextView) helper.getView(R.id.general_inspection_rIsGlasses);
            TextView lGlassesVisionText = (TextView) helper.getView(R.id.general_inspection_lGlassesVision);
            TextView rGlassesVisionText = (TextView) helper.getView(R.id.general_inspection_rGlassesVision);
            TextView lCvaText = (TextView) helper.getView(R.id.general_inspection_lCva);
            TextView rCvaText = (TextView) helper.getView(R.id.general_inspection_rCva);
            TableRow rnv_trw = (TableRow) helper.getView(R.id.general_inspection_rnv_trw);
            TableRow rIsGlasses_trw = (TableRow) helper.getView(R.id.general_inspection_rIsGlasses_trw);
            TableRow rGlassesVision_trw = (TableRow) helper.getView(R.id.general_inspection_rGlassesVision_trw);
            TableRow rCva_trw = (TableRow) helper.getView(R.id.general_inspection_rCva_trw);
            TableRow notDataTrw = (TableRow) helper.getView(R.id.encounters_detail_not_data_trw);
            boolean isData = false;
            String leftNvText = item.getlNv();
            String rightNvText = item.getrNv();
            if (TextUtils.isEmpty(leftNvText) && TextUtils.isEmpty(rightNvText)) {
                rnv_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                lnvText.setText(leftNvText);
                rnvText.setText(rightNvText);
            }
            String leftIsGlassesText = item.getlIsGlasses();
            String rightIsGlassesText = item.getrIsGlasses();
            if (TextUtils.isEmpty(leftIsGlassesText) && TextUtils.isEmpty(rightIsGlassesText)) {
                rIsGlasses_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                leftIsGlassesText = EyeApplication.dbAdapter.getDictByDictId(leftIsGlassesText, "glasses_weared");
                rightIsGlassesText = EyeApplication.dbAdapter.getDictByDictId(rightIsGlassesText, "glasses_weared");
                lIsGlassesText.setText(leftIsGlassesText);
                rIsGlassesText.setText(rightIsGlassesText);
            }
            String leftGlassesVisionText = item.getlGlassesVision();
            String rightGlassesVisionText = item.getrGlassesVision();
            if (TextUtils.isEmpty(leftGlassesVisionText) && TextUtils.isEmpty(rightGlassesVisionText)) {
                rGlassesVision_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                lGlassesVisionText.setText(leftGlassesVisionText);
                rGlassesVisionText.setText(rightGlassesVisionText);
            }
            String leftCvaText = item.getlCva();
            String rightCvaText = item.getrCva();
            if (TextUtils.isEmpty(leftCvaText) && TextUtils.isEmpty(rightCvaText)) {
                rCva_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                lCvaText.setText(leftCvaText);
                rCvaText.setText(rightCvaText);
            }
            if (!isData) {
                notDataTrw.setVisibility(View.VISIBLE);
            }

            String remarkData = item.getRemark();
            if (!TextUtils.isEmpty(remarkData)) {
                LinearLayout layout = (LinearLayout) helper.getView(R.id.anterior_segments_remark_llt);
                TextView textView = (TextView) helper.getView(R.id.anterior_segments_remark_ett);
                layout.setVisibility(View.VISIBLE);
                textView.setText(remarkData);
            }
        }
    }

    // 一般检查
    private class GeneralExaminationAdapter extends BaseQuickAdapter<GeneralExamination, BaseViewHolder> {
        private GeneralExaminationAdapter(List<GeneralExamination> data) {
            super(R.layout.activity_encounters_detail_general_examination_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GeneralExamination item) {
            TextView rIsGlassesText = (TextView) helper.getView(R.id.general_inspection_rIsGlasses);
            TextView lsGlassesText = (TextView) helper.getView(R.id.general_inspection_lIsGlasses);
            TextView lIntraocularPressureText = (TextView) helper.getView(R.id.general_inspection_lIntraocularPressure);
            TextView rIntraocularPressureText = (TextView) helper.getView(R.id.general_inspection_rIntraocularPressure);
            TextView lEyePositionText = (TextView) helper.getView(R.id.general_inspection_lEyePosition);
            TextView rEyePositionText = (TextView) helper.getView(R.id.general_inspection_rEyePosition);
            TextView lEyeMovementText = (TextView) helper.getView(R.id.general_inspection_lEyeMovement);
            TextView rEyeMovementText = (TextView) helper.getView(R.id.general_inspection_rEyeMovement);
            TextView lEyelidsText = (TextView) helper.getView(R.id.general_inspection_lEyelids);
            TextView rEyelidsText = (TextView) helper.getView(R.id.general_inspection_rEyelids);
            TableRow rIsGlassesTrow = (TableRow) helper.getView(R.id.general_inspection_table_is_glasses_trw);
            TableRow rIntraocularPressureTrow = (TableRow) helper.getView(R.id.general_inspection_rIntraocularPressure_trw);
            TableRow rEyePositionTrow = (TableRow) helper.getView(R.id.general_inspection_rEyePosition_trw);
            TableRow rEyeMovementTrow = (TableRow) helper.getView(R.id.general_inspection_rEyeMovement_trw);
            TableRow rEyelidsTrow = (TableRow) helper.getView(R.id.general_inspection_rEyelids_trw);
            TableRow noData_trw = (TableRow) helper.getView(R.id.encounters_detail_not_data_trw);

            // 立体视
            TableRow stereopsistrw = (TableRow) helper.getView(R.id.general_inspection_stereopsis_trw);
            // 色觉
            TableRow colourVisiontrw = (TableRow) helper.getView(R.id.general_inspection_colour_vision_trw);
            TextView colour_vision = (TextView) helper.getView(R.id.general_inspection_colour_vision);
            TextView stereopsis = (TextView) helper.getView(R.id.general_inspection_stereopsis);

            boolean isData = false;
            // Each paired row is hidden when both eyes are empty, while stereopsis and colour
            // vision are single values with their own rows. The pictures and remark are filled
            // before the measurement rows but never count toward isData.
            String leftIsGlassesText = item.getlIsGlasses();
            String rightIsGlassesText = item.getrIsGlasses();
            if (TextUtils.isEmpty(leftIsGlassesText) && TextUtils.isEmpty(rightIsGlassesText)) {
                rIsGlassesTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                leftIsGlassesText = EyeApplication.dbAdapter.getDictByDictId(leftIsGlassesText, "glasses_weared");
                rightIsGlassesText = EyeApplication.dbAdapter.getDictByDictId(rightIsGlassesText, "glasses_weared");
                lsGlassesText.setText(leftIsGlassesText);
                rIsGlassesText.setText(rightIsGlassesText);
            }

            //设置检查图片
            String collectFile = item.getCollectFile();
            if (!TextUtils.isEmpty(collectFile)) {
                LinearLayout leftLayout = (LinearLayout) helper.getView(R.id.anterior_segments_gridview_llt);
                MyGridView leftGridView = (MyGridView) helper.getView(R.id.anterior_segments_gridview);
                leftLayout.setVisibility(View.VISIBLE);
                ArrayList<MedicalValue1> mediaArr = new ArrayList<>();
                mediaArr.clear();
                String[] leftImgArr = collectFile.split("\\,");
                for (String path : leftImgArr) {
                    MedicalValue1 medical = new MedicalValue1();
                    medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                    medical.setImageType(2);
                    mediaArr.add(medical);
                }
                leftGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr, "medical_pictures", null));
            }

            String remarkData = item.getRemark();
            if (!TextUtils.isEmpty(remarkData)) {
                LinearLayout layout = (LinearLayout) helper.getView(R.id.anterior_segments_remark_llt);
                TextView textView = (TextView) helper.getView(R.id.anterior_segments_remark_ett);
                layout.setVisibility(View.VISIBLE);
                textView.setText(remarkData);
            }

            // 眼压
            String lIntraocularPressure = item.getlIntraocularPressure();
            String rIntraocularPressure = item.getrIntraocularPressure();
            if (TextUtils.isEmpty(lIntraocularPressure) && TextUtils.isEmpty(rIntraocularPressure)) {
                rIntraocularPressureTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                lIntraocularPressureText.setText(lIntraocularPressure);
                rIntraocularPressureText.setText(rIntraocularPressure);
            }

            // 眼位
            String lEyePosition = item.getlEyePosition();
            String rEyePosition = item.getrEyePosition();
            if (TextUtils.isEmpty(lEyePosition) && TextUtils.isEmpty(rEyePosition)) {
                rEyePositionTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                lEyePositionText.setText(lEyePosition);
                rEyePositionText.setText(rEyePosition);
            }

            // 立体视
            String stereoscopicVision = item.getStereoscopicVision();
            if (TextUtils.isEmpty(stereoscopicVision) && TextUtils.isEmpty(stereoscopicVision)) {
                stereopsistrw.setVisibility(View.GONE);
            } else {
                isData = true;
                stereopsis.setText(stereoscopicVision);
            }

            // 色觉
            String chromaticVision = item.getChromaticVision();
            if (TextUtils.isEmpty(chromaticVision) && TextUtils.isEmpty(chromaticVision)) {
                colourVisiontrw.setVisibility(View.GONE);
            } else {
                isData = true;
                colour_vision.setText(chromaticVision);
            }

            // 眼球运动
            String lEyeMovement = item.getlEyeMovement();
            String rEyeMovement = item.getrEyeMovement();
            if (TextUtils.isEmpty(lEyeMovement) && TextUtils.isEmpty(rEyeMovement)) {
                rEyeMovementTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                lEyeMovementText.setText(lEyeMovement);
                rEyeMovementText.setText(rEyeMovement);
            }

            // 眼睑
            String lEyelids = item.getlEyelids();
            String rEyelids = item.getrEyelids();
            if (TextUtils.isEmpty(lEyelids) && TextUtils.isEmpty(rEyelids)) {
                rEyelidsTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                lEyelidsText.setText(lEyelids);
                rEyelidsText.setText(rEyelids);
            }

            if (!isData) {
                noData_trw.setVisibility(View.VISIBLE);
            }
        }
    }

    // 眼前节
    private class AnteriorSegmentAdapter extends BaseQuickAdapter<AnteriorSegment, BaseViewHolder> {
        private AnteriorSegmentAdapter(List<AnteriorSegment> data) {
            super(R.layout.activity_encounters_detail_anterior_segment_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AnteriorSegment item) {
            // Dictionary-coded fields are looked up before display: both light reflections through
            // "PLR", RAPD through "meical_result", lens through "lens", nucleus through
            // "nucleus_chaos" and intraocular lens through "intraocular_lens". Everything else is
            // shown as stored.
            TextView rMydriasisText = (TextView) helper.getView(R.id.anterior_segments_rMydriasis);
            TextView lMydriasisText = (TextView) helper.getView(R.id.anterior_segments_lMydriasis);
            TextView lConjunctivaText = (TextView) helper.getView(R.id.anterior_segments_lConjunctiva);
            TextView rConjunctivaText = (TextView) helper.getView(R.id.anterior_segments_rConjunctiva);
            TextView lCorneaText = (TextView) helper.getView(R.id.anterior_segments_lCornea);
            TextView rCorneaText = (TextView) helper.getView(R.id.anterior_segments_rCornea);
            TextView lAnteriorChamberDepthText = (TextView) helper.getView(R.id.anterior_segments_lAnteriorChamberDepth);
            TextView rAnteriorChamberDepthText = (TextView) helper.getView(R.id.anterior_segments_rAnteriorChamberDepth);
            TextView lAnteriorChamberStatusText = (TextView) helper.getView(R.id.anterior_segments_lAnteriorChamberStatus);
            TextView rAnteriorChamberStatusText = (TextView) helper.getView(R.id.anterior_segments_rAnteriorChamberStatus);
            TextView lIrisText = (TextView) helper.getView(R.id.anterior_segments_lIris);
            TextView rIrisText = (TextView) helper.getView(R.id.anterior_segments_rIris);
            TextView lPupilDiameterText = (TextView) helper.getView(R.id.anterior_segments_lPupilDiameter);
            TextView rPupilDiameterText = (TextView) helper.getView(R.id.anterior_segments_rPupilDiameter);
            TextView lPupilStatusText = (TextView) helper.getView(R.id.anterior_segments_lPupilStatus);
            TextView rPupilStatusText = (TextView) helper.getView(R.id.anterior_segments_rPupilStatus);
            TextView lPupilDirectLightReflectionText = (TextView) helper.getView(R.id.anterior_segments_lPupilDirectLightReflection);
            TextView rPupilDirectLightReflectionText = (TextView) helper.getView(R.id.anterior_segments_rPupilDirectLightReflection);
            TextView lPupilIndirectLightReflectionText = (TextView) helper.getView(R.id.anterior_segments_lPupilIndirectLightReflection);
            TextView rPupilIndirectLightReflectionText = (TextView) helper.getView(R.id.anterior_segments_rPupilIndirectLightReflection);
            TextView lPupilRapdText = (TextView) helper.getView(R.id.anterior_segments_lupilRapd);
            TextView rPupilRapdText = (TextView) helper.getView(R.id.anterior_segments_rPupilRapd);
            TextView lLensText = (TextView) helper.getView(R.id.anterior_segments_lLens);
            TextView rLensText = (TextView) helper.getView(R.id.anterior_segments_rLens);
            TextView lNucleusChaosLevText = (TextView) helper.getView(R.id.anterior_segments_lNucleusChaosLev);
            TextView rNucleusChaosLevText = (TextView) helper.getView(R.id.anterior_segments_rNucleusChaosLev);
            TextView lIntraocularLensText = (TextView) helper.getView(R.id.anterior_segments_lIntraocularLens);
            TextView rIntraocularLensText = (TextView) helper.getView(R.id.anterior_segments_rIntraocularLens);
            TextView lVitreumText = (TextView) helper.getView(R.id.anterior_segments_lVitreum);
            TextView rVitreumText = (TextView) helper.getView(R.id.anterior_segments_rVitreum);
            TableRow rMydriasis_trw = (TableRow) helper.getView(R.id.anterior_segments_rMydriasis_trw);
            TableRow rConjunctiva_trw = (TableRow) helper.getView(R.id.anterior_segments_rConjunctiva_trw);
            TableRow rCornea_trw = (TableRow) helper.getView(R.id.anterior_segments_rCornea_trw);
            TableRow rAnteriorChamberDepth_trw = (TableRow) helper.getView(R.id.anterior_segments_rAnteriorChamberDepth_trw);
            TableRow rAnteriorChamberStatus_trw = (TableRow) helper.getView(R.id.anterior_segments_rAnteriorChamberStatus_trw);
            TableRow rIris_trw = (TableRow) helper.getView(R.id.anterior_segments_rIris_trw);
            TableRow rPupilDiameter_trw = (TableRow) helper.getView(R.id.anterior_segments_rPupilDiameter_trw);
            TableRow rPupilStatus_trw = (TableRow) helper.getView(R.id.anterior_segments_rPupilStatus_trw);
            TableRow rPupilDirectLightReflection_trw = (TableRow) helper.getView(R.id.anterior_segments_rPupilDirectLightReflection_trw);
            TableRow rPupilIndirectLightReflection_trw = (TableRow) helper.getView(R.id.anterior_segments_rPupilIndirectLightReflection_trw);
            TableRow rPupilRapd_trw = (TableRow) helper.getView(R.id.anterior_segments_rPupilRapd_trw);
            TableRow rLens_trw = (TableRow) helper.getView(R.id.anterior_segments_rLens_trw);
            TableRow rNucleusChaosLev_trw = (TableRow) helper.getView(R.id.anterior_segments_rNucleusChaosLev_trw);
            TableRow rIntraocularLens_trw = (TableRow) helper.getView(R.id.anterior_segments_rIntraocularLens_trw);
            TableRow rVitreum_trw = (TableRow) helper.getView(R.id.anterior_segments_rVitreum_trw);
            TableRow notData_trw = (TableRow) helper.getView(R.id.encounters_detail_not_data_trw);
            boolean isData = false;
            String llMydraisis = item.getlMydriasis();
            String rlMydraisis = item.getrMydriasis();
            if (TextUtils.isEmpty(llMydraisis) && TextUtils.isEmpty(rlMydraisis)) {
                rMydriasis_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                rMydriasisText.setText(toYesNo(rlMydraisis));
                lMydriasisText.setText(toYesNo(llMydraisis));
            }

            String llConjunctiva = item.getlConjunctiva();
            String rlConjunctiva = item.getrConjunctiva();
            if (TextUtils.isEmpty(llConjunctiva) && TextUtils.isEmpty(rlConjunctiva)) {
                rConjunctiva_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                lConjunctivaText.setText(llConjunctiva);
                rConjunctivaText.setText(rlConjunctiva);
            }

            String llCornea = item.getlCornea();
            String rlCornea = item.getrCornea();
            if (TextUtils.isEmpty(llCornea) && TextUtils.isEmpty(rlCornea)) {
                rCornea_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                lCorneaText.setText(llCornea);
                rCorneaText.setText(rlCornea);
            }

            String llAnteriorChamberDepth = item.getlAnteriorChamberDepth();
            String rlAnteriorChamberDepth = item.getrAnteriorChamberDepth();
            if (TextUtils.isEmpty(llAnteriorChamberDepth) && TextUtils.isEmpty(rlAnteriorChamberDepth)) {
                rAnteriorChamberDepth_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                lAnteriorChamberDepthText.setText(llAnteriorChamberDepth);
                rAnteriorChamberDepthText.setText(rlAnteriorChamberDepth);
            }

            String llAnteriorChamberStatus = item.getlAnteriorChamberStatus();
            String rlAnteriorChamberStatus = item.getrAnteriorChamberStatus();
            if (TextUtils.isEmpty(llAnteriorChamberStatus) && TextUtils.isEmpty(rlAnteriorChamberStatus)) {
                rAnteriorChamberStatus_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                lAnteriorChamberStatusText.setText(llAnteriorChamberStatus);
                rAnteriorChamberStatusText.setText(rlAnteriorChamberStatus);
            }

            String llIris = item.getlIris();
            String rlIris = item.getrIris();
            if (TextUtils.isEmpty(llIris) && TextUtils.isEmpty(rlIris)) {
                rIris_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                lIrisText.setText(llIris);
                rIrisText.setText(rlIris);
            }

            String llPupilDiameter = item.getlPupilDiameter();
            String rlPupilDiameter = item.getrPupilDiameter();
            if (TextUtils.isEmpty(llPupilDiameter) && TextUtils.isEmpty(rlPupilDiameter)) {
                rPupilDiameter_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                lPupilDiameterText.setText(llPupilDiameter);
                rPupilDiameterText.setText(rlPupilDiameter);
            }

            String llPupilStatus = item.getlPupilStatus();
            String rlPupilStatus = item.getrPupilStatus();
            if (TextUtils.isEmpty(llPupilStatus) && TextUtils.isEmpty(rlPupilStatus)) {
                rPupilStatus_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                lPupilStatusText.setText(llPupilStatus);
                rPupilStatusText.setText(rlPupilStatus);
            }

            String llPupilDirectLightReflection = item.getlPupilDirectLightReflection();
            String rlPupilDirectLightReflection = item.getrPupilDirectLightReflection();
            if (TextUtils.isEmpty(llPupilDirectLightReflection) && TextUtils.isEmpty(rlPupilDirectLightReflection)) {
                rPupilDirectLightReflection_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                String leftText = EyeApplication.dbAdapter.getDictByDictId(llPupilDirectLightReflection, "PLR");
                String rightText = EyeApplication.dbAdapter.getDictByDictId(rlPupilDirectLightReflection, "PLR");
                lPupilDirectLightReflectionText.setText(leftText);
                rPupilDirectLightReflectionText.setText(rightText);
            }

            String llPupilIndirectLightReflection = item.getlPupilIndirectLightReflection();
            String rlPupilIndirectLightReflection = item.getrPupilIndirectLightReflection();
            if (TextUtils.isEmpty(llPupilIndirectLightReflection) && TextUtils.isEmpty(rlPupilIndirectLightReflection)) {
                rPupilIndirectLightReflection_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                String leftText = EyeApplication.dbAdapter.getDictByDictId(llPupilIndirectLightReflection, "PLR");
                String rightText = EyeApplication.dbAdapter.getDictByDictId(rlPupilIndirectLightReflection, "PLR");
                lPupilIndirectLightReflectionText.setText(leftText);
                rPupilIndirectLightReflectionText.setText(rightText);
            }

            String llPupilRapd = item.getlPupilRapd();
            String rlPupilRapd = item.getrPupilRapd();
            if (TextUtils.isEmpty(llPupilRapd) && TextUtils.isEmpty(rlPupilRapd)) {
                rPupilRapd_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                String leftText = EyeApplication.dbAdapter.getDictByDictId(llPupilRapd, "meical_result");
                String rightText = EyeApplication.dbAdapter.getDictByDictId(rlPupilRapd, "meical_result");
                lPupilRapdText.setText(leftText);
                rPupilRapdText.setText(rightText);
            }

            String llLens = item.getlLens();
            String rlLens = item.getrLens();
            if (TextUtils.isEmpty(llLens) && TextUtils.isEmpty(rlLens)) {
                rLens_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                String leftText = EyeApplication.dbAdapter.getDictByDictId(llLens, "lens");
                String rightText = EyeApplication.dbAdapter.getDictByDictId(rlLens, "lens");
                lLensText.setText(leftText);
                rLensText.setText(rightText);
            }

            String llNucleusChaosLev = item.getlNucleusChaosLev();
            String rlNucleusChaosLev = item.getrNucleusChaosLev();
            if (TextUtils.isEmpty(llNucleusChaosLev) && TextUtils.isEmpty(rlNucleusChaosLev)) {
                rNucleusChaosLev_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                String leftText = EyeApplication.dbAdapter.getDictByDictId(llNucleusChaosLev, "nucleus_chaos");
                String rightText = EyeApplication.dbAdapter.getDictByDictId(rlNucleusChaosLev, "nucleus_chaos");
                lNucleusChaosLevText.setText(leftText);
                rNucleusChaosLevText.setText(rightText);
            }

            String llIntraocularLens = item.getlIntraocularLens();
            String rlIntraocularLens = item.getrIntraocularLens();
            if (TextUtils.isEmpty(llIntraocularLens) && TextUtils.isEmpty(rlIntraocularLens)) {
                rIntraocularLens_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                String leftText = EyeApplication.dbAdapter.getDictByDictId(llIntraocularLens, "intraocular_lens");
                String rightText = EyeApplication.dbAdapter.getDictByDictId(rlIntraocularLens, "intraocular_lens");
                lIntraocularLensText.setText(leftText);
                rIntraocularLensText.setText(rightText);
            }

            String llVitreum = item.getlVitreum();
            String rlVitreum = item.getrVitreum();
            if (TextUtils.isEmpty(llVitreum) && TextUtils.isEmpty(rlVitreum)) {
                rVitreum_trw.setVisibility(View.GONE);
            } else {
                isData = true;
                lVitreumText.setText(llVitreum);
                rVitreumText.setText(rlVitreum);
            }

            if (!isData) {
                notData_trw.setVisibility(View.VISIBLE);
            }

            //设置检查图片
            String collectFile = item.getCollectFile();
            if (!TextUtils.isEmpty(collectFile)) {
                LinearLayout leftLayout = (LinearLayout) helper.getView(R.id.anterior_segments_gridview_llt);
                MyGridView leftGridView = (MyGridView) helper.getView(R.id.anterior_segments_gridview);
                leftLayout.setVisibility(View.VISIBLE);
                ArrayList<MedicalValue1> mediaArr = new ArrayList<>();
                mediaArr.clear();
                String[] leftImgArr = collectFile.split("\\,");
                for (String path : leftImgArr) {
                    MedicalValue1 medical = new MedicalValue1();
                    medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                    medical.setImageType(2);
                    mediaArr.add(medical);
                }
                leftGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr, "medical_pictures", null));
            }

            //设置右眼图片
            ArrayList<MedicalValue1> mediaArr = new ArrayList<>();
            String rightVideo = item.getRightVideo();
            if (!TextUtils.isEmpty(rightVideo)) {
                MedicalValue1 medical = new MedicalValue1();
                medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + rightVideo);
                medical.setImageType(2);
                medical.setAttrType(5);
                medical.setNote(rightVideo + "&isCover=1");
                mediaArr.add(medical);
            }
            String rightImage = item.getRightImg();
            if (!TextUtils.isEmpty(rightImage)) {
                String[] rightImgArr = rightImage.split("\\,");
                for (String path : rightImgArr) {
                    MedicalValue1 medical = new MedicalValue1();
                    medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                    medical.setImageType(2);
                    medical.setAttrType(4);
                    mediaArr.add(medical);
                }
            }
            // An eye's grid is shown and given its adapter only when that eye has a video or
            // images.
            if (!TextUtils.isEmpty(rightVideo) || !TextUtils.isEmpty(rightImage)) {
                LinearLayout rightLayout = (LinearLayout) helper.getView(R.id.anterior_segments_right_llt);
                MyGridView rightGridView = (MyGridView) helper.getView(R.id.anterior_segments_right);
                rightLayout.setVisibility(View.VISIBLE);
                rightGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr, "medical_pictures", null));
            }

            //设置左眼图片
            ArrayList<MedicalValue1> mediaArr1 = new ArrayList<>();
            String leftVideo = item.getLeftVideo();
            if (!TextUtils.isEmpty(leftVideo)) {
                MedicalValue1 medical = new MedicalValue1();
                medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + leftVideo);
                medical.setImageType(2);
                medical.setAttrType(5);
                medical.setNote(leftVideo + "&isCover=1");
                mediaArr1.add(medical);
            }
            String leftImage = item.getLeftImg();
            if (!TextUtils.isEmpty(leftImage)) {
                String[] leftImgArr = leftImage.split("\\,");
                for (String path : leftImgArr) {
                    MedicalValue1 medical = new MedicalValue1();
                    medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                    medical.setImageType(2);
                    medical.setAttrType(4);
                    mediaArr1.add(medical);
                }
            }
            if (!TextUtils.isEmpty(leftVideo) || !TextUtils.isEmpty(leftImage)) {
                LinearLayout leftLayout = (LinearLayout) helper.getView(R.id.anterior_segments_left_llt);
                MyGridView leftGridView = (MyGridView) helper.getView(R.id.anterior_segments_left);
                leftLayout.setVisibility(View.VISIBLE);
                leftGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr1, "medical_pictures", null));
            }

            String remarkData = item.getRemark();
            if (!TextUtils.isEmpty(remarkData)) {
                LinearLayout layout = (LinearLayout) helper.getView(R.id.anterior_segments_remark_llt);
                TextView textView = (TextView) helper.getView(R.id.anterior_segments_remark_ett);
                layout.setVisibility(View.VISIBLE);
                textView.setText(remarkData);
            }
        }
    }

    /**
     * 眼底
     */
    private class FundusAdapter extends BaseQuickAdapter<Fundus, BaseViewHolder> {
        private FundusAdapter(List<Fundus> data) {
            super(R.layout.activity_encounters_detail_fundi_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Fundus item) {
            // Fundus rows follow the same rule. Mydriasis, vitreous hemorrhage and diopter
            // opacification go through toYesNo. The collected pictures, per-eye videos and images,
            // and remark are built as in the anterior segment list, reusing its view ids.
            TextView rMydraisisTrw = (TextView) helper.getView(R.id.fundi_rMydriasis);
            TextView lMydraisisTrw = (TextView) helper.getView(R.id.fundi_lMydriasis);
            TextView lRetinaText = (TextView) helper.getView(R.id.fundi_lRetina);
            TextView rRetinaText = (TextView) helper.getView(R.id.fundi_rRetina);
            TextView lCdText = (TextView) helper.getView(R.id.fundi_lCd);
            TextView rCdText = (TextView) helper.getView(R.id.fundi_rCd);
            TextView lOpticDiscText = (TextView) helper.getView(R.id.fundi_lOpticDisc);
            TextView rOpticDiscText = (TextView) helper.getView(R.id.fundi_rOpticDisc);
            TextView lVitreousHemorrhageText = (TextView) helper.getView(R.id.fundi_lVitreousHemorrhage);
            TextView rVitreousHemorrhageText = (TextView) helper.getView(R.id.fundi_rVitreousHemorrhage);
            TextView lDiopterOpacificationText = (TextView) helper.getView(R.id.fundi_lDiopterOpacification);
            TextView rDiopterOpacificationText = (TextView) helper.getView(R.id.fundi_rDiopterOpacification);
            TextView lAvText = (TextView) helper.getView(R.id.fundi_lAv);
            TextView rAvText = (TextView) helper.getView(R.id.fundi_rAv);
            TextView lRetinaVasaText = (TextView) helper.getView(R.id.fundi_lRetinaVasa);
            TextView rRetinaVasaText = (TextView) helper.getView(R.id.fundi_rRetinaVasa);
            TextView lMacularAreaText = (TextView) helper.getView(R.id.fundi_lMacularArea);
            TextView rMacularAreaText = (TextView) helper.getView(R.id.fundi_rMacularArea);
            TextView lPeripheralRetinaText = (TextView) helper.getView(R.id.fundi_lPeripheralRetina);
            TextView rPeripheralRetinaText = (TextView) helper.getView(R.id.fundi_rPeripheralRetina);
            TableRow rMydraisisTrow = (TableRow) helper.getView(R.id.fundi_rMydriasis_trw);
            TableRow rRetinaTrow = (TableRow) helper.getView(R.id.fundi_rRetina_trw);
            TableRow rCdTrow = (TableRow) helper.getView(R.id.fundi_rCd_trw);
            TableRow rOpticDiscTrow = (TableRow) helper.getView(R.id.fundi_rOpticDisc_trw);
            TableRow rVitreousHemorrhageTrow = (TableRow) helper.getView(R.id.fundi_rVitreousHemorrhage_trw);
            TableRow rDiopterOpacificationTrow = (TableRow) helper.getView(R.id.fundi_rDiopterOpacification_trw);
            TableRow rAvTrow = (TableRow) helper.getView(R.id.fundi_rAv_trw);
            TableRow rRetinaVasaTrow = (TableRow) helper.getView(R.id.fundi_rRetinaVasa_trw);
            TableRow rMacularAreaTrow = (TableRow) helper.getView(R.id.fundi_rMacularArea_trw);
            TableRow rPeripheralRetinaTrow = (TableRow) helper.getView(R.id.fundi_rPeripheralRetina_trw);
            TableRow notData_trw = (TableRow) helper.getView(R.id.encounters_detail_not_data_trw);
            boolean isData = false;
            String llMydraisis = item.getlMydriasis();
            String rlMydraisis = item.getrMydriasis();
            if (TextUtils.isEmpty(llMydraisis) && TextUtils.isEmpty(rlMydraisis)) {
                rMydraisisTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                rMydraisisTrw.setText(toYesNo(rlMydraisis));
                lMydraisisTrw.setText(toYesNo(llMydraisis));
            }

            String llRetina = item.getlRetina();
            String rlRetina = item.getrRetina();
            if (TextUtils.isEmpty(llRetina) && TextUtils.isEmpty(rlRetina)) {
                rRetinaTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                lRetinaText.setText(llRetina);
                rRetinaText.setText(rlRetina);
            }

            String llCd = item.getlCd();
            String rlCd = item.getrCd();
            if (TextUtils.isEmpty(llCd) && TextUtils.isEmpty(rlCd)) {
                rCdTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                lCdText.setText(llCd);
                rCdText.setText(rlCd);
            }

            String llOpticDisc = item.getlOpticDisc();
            String rlOpticDisc = item.getrOpticDisc();
            if (TextUtils.isEmpty(llOpticDisc) && TextUtils.isEmpty(rlOpticDisc)) {
                rOpticDiscTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                lOpticDiscText.setText(llOpticDisc);
                rOpticDiscText.setText(rlOpticDisc);
            }

            String llVitreousHemorrhage = item.getlVitreousHemorrhage();
            String rlVitreousHemorrhage = item.getrVitreousHemorrhage();
            if (TextUtils.isEmpty(llVitreousHemorrhage) && TextUtils.isEmpty(rlVitreousHemorrhage)) {
                rVitreousHemorrhageTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                rVitreousHemorrhageText.setText(toYesNo(rlVitreousHemorrhage));
                lVitreousHemorrhageText.setText(toYesNo(llVitreousHemorrhage));
            }

            String llDiopterOpacification = item.getlDiopterOpacification();
            String rlDiopterOpacification = item.getrDiopterOpacification();
            if (TextUtils.isEmpty(llDiopterOpacification) && TextUtils.isEmpty(rlDiopterOpacification)) {
                rDiopterOpacificationTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                rDiopterOpacificationText.setText(toYesNo(rlDiopterOpacification));
                lDiopterOpacificationText.setText(toYesNo(llDiopterOpacification));
            }

            String llAv = item.getlAv();
            String rlAv = item.getrAv();
            if (TextUtils.isEmpty(llAv) && TextUtils.isEmpty(rlAv)) {
                rAvTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                lAvText.setText(llAv);
                rAvText.setText(rlAv);
            }

            String llRetinaVasa = item.getlRetinaVasa();
            String rlRetinaVasa = item.getrRetinaVasa();
            if (TextUtils.isEmpty(llRetinaVasa) && TextUtils.isEmpty(rlRetinaVasa)) {
                rRetinaVasaTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                lRetinaVasaText.setText(llRetinaVasa);
                rRetinaVasaText.setText(rlRetinaVasa);
            }

            String llMacularArea = item.getlMacularArea();
            String rlMacularArea = item.getrMacularArea();
            if (TextUtils.isEmpty(llMacularArea) && TextUtils.isEmpty(rlMacularArea)) {
                rMacularAreaTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                lMacularAreaText.setText(llMacularArea);
                rMacularAreaText.setText(rlMacularArea);
            }

            String llPeripheralRetina = item.getlPeripheralRetina();
            String rlPeripheralRetina = item.getrPeripheralRetina();
            if (TextUtils.isEmpty(llPeripheralRetina) && TextUtils.isEmpty(rlPeripheralRetina)) {
                rPeripheralRetinaTrow.setVisibility(View.GONE);
            } else {
                isData = true;
                lPeripheralRetinaText.setText(llPeripheralRetina);
                rPeripheralRetinaText.setText(rlPeripheralRetina);
            }

            if (!isData) {
                notData_trw.setVisibility(View.VISIBLE);
            }

            //设置检查图片
            String collectFile = item.getCollectFile();
            if (!TextUtils.isEmpty(collectFile)) {
                LinearLayout leftLayout = (LinearLayout) helper.getView(R.id.anterior_segments_gridview_llt);
                MyGridView leftGridView = (MyGridView) helper.getView(R.id.anterior_segments_gridview);
                leftLayout.setVisibility(View.VISIBLE);
                ArrayList<MedicalValue1> mediaArr = new ArrayList<>();
                mediaArr.clear();
                String[] leftImgArr = collectFile.split("\\,");
                for (String path : leftImgArr) {
                    MedicalValue1 medical = new MedicalValue1();
                    medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                    medical.setImageType(2);
                    mediaArr.add(medical);
                }
                leftGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr, "medical_pictures", null));
            }

            //设置右眼图片
            ArrayList<MedicalValue1> mediaArr = new ArrayList<>();
            String rightVideo = item.getRightVideo();
            if (!TextUtils.isEmpty(rightVideo)) {
                MedicalValue1 medical = new MedicalValue1();
                medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + rightVideo);
                medical.setImageType(2);
                medical.setAttrType(5);
                medical.setNote(rightVideo + "&isCover=1");
                mediaArr.add(medical);
            }
            String rightImage = item.getRightImg();
            if (!TextUtils.isEmpty(rightImage)) {
                String[] rightImgArr = rightImage.split("\\,");
                for (String path : rightImgArr) {
                    MedicalValue1 medical = new MedicalValue1();
                    medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                    medical.setImageType(2);
                    medical.setAttrType(4);
                    mediaArr.add(medical);
                }
            }
            if (!TextUtils.isEmpty(rightVideo) || !TextUtils.isEmpty(rightImage)) {
                LinearLayout rightLayout = (LinearLayout) helper.getView(R.id.anterior_segments_right_llt);
                MyGridView rightGridView = (MyGridView) helper.getView(R.id.anterior_segments_right);
                rightLayout.setVisibility(View.VISIBLE);
                rightGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr, "medical_pictures", null));
            }

            //设置左眼图片
            ArrayList<MedicalValue1> mediaArr1 = new ArrayList<>();
            String leftVideo = item.getLeftVideo();
            if (!TextUtils.isEmpty(leftVideo)) {
                MedicalValue1 medical = new MedicalValue1();
                medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + leftVideo);
                medical.setImageType(2);
                medical.setAttrType(5);
                medical.setNote(leftVideo + "&isCover=1");
                mediaArr1.add(medical);
            }
            String leftImage = item.getLeftImg();
            if (!TextUtils.isEmpty(leftImage)) {
                String[] leftImgArr = leftImage.split("\\,");
                for (String path : leftImgArr) {
                    MedicalValue1 medical = new MedicalValue1();
                    medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                    medical.setImageType(2);
                    medical.setAttrType(4);
                    mediaArr1.add(medical);
                }
            }
            if (!TextUtils.isEmpty(leftVideo) || !TextUtils.isEmpty(leftImage)) {
                LinearLayout leftLayout = (LinearLayout) helper.getView(R.id.anterior_segments_left_llt);
                MyGridView leftGridView = (MyGridView) helper.getView(R.id.anterior_segments_left);
                leftLayout.setVisibility(View.VISIBLE);
                leftGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr1, "medical_pictures", null));
            }

            String remarkData = item.getRemark();
            if (!TextUtils.isEmpty(remarkData)) {
                LinearLayout layout = (LinearLayout) helper.getView(R.id.anterior_segments_remark_llt);
                TextView textView = (TextView) helper.getView(R.id.anterior_segments_remark_ett);
                layout.setVisibility(View.VISIBLE);
                textView.setText(remarkData);
            }
        }
    }

    // 初筛
    private class VisionScreenerAdapter extends BaseQuickAdapter<VisionScreeners, BaseViewHolder> {
        private VisionScreenerAdapter(List<VisionScreeners> data) {
            super(R.layout.activity_encounters_detail_vision_screener_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VisionScreeners item) {
            TextView pupilDistanceText = (TextView) helper.getView(R.id.vision_screener_pupilDistance);
            TextView odSeText = (TextView) helper.getView(R.id.vision_screener_odSe);
            TextView osSeText = (TextView) helper.getView(R.id.vision_screener_osSe);
            TextView odDsText = (TextView) helper.getView(R.id.vision_screener_odDs);
            TextView osDsText = (TextView) helper.getView(R.id.vision_screener_osDs);
            TextView odDcText = (TextView) helper.getView(R.id.vision_screener_odDc);
            TextView osDcText = (TextView) helper.getView(R.id.vision_screener_osDc);
            TextView odAxisText = (TextView) helper.getView(R.id.vision_screener_odAxis);
            TextView osAxisText = (TextView) helper.getView(R.id.vision_screener_osAxis);
            TextView odPupilSizeText = (TextView) helper.getView(R.id.vision_screener_odPupilSize);
            TextView osPupilSizeText = (TextView) helper.getView(R.id.vision_screener_osPupilSize);
            TextView odGazeXText = (TextView) helper.getView(R.id.vision_screener_odGazeX);
            TextView osGazeXText = (TextView) helper.getView(R.id.vision_screener_osGazeX);
            TextView odGazeYText = (TextView) helper.getView(R.id.vision_screener_odGazeY);
            TextView osGazeYText = (TextView) helper.getView(R.id.vision_screener_osGazeY);
            TableRow pupilDistanceTrw = (TableRow) helper.getView(R.id.vision_screener_pupilDistance_trw);
            TableRow odSeTrw = (TableRow) helper.getView(R.id.vision_screener_odSe_trw);
            TableRow odDsTrw = (TableRow) helper.getView(R.id.vision_screener_odDs_trw);
            TableRow odDcTrw = (TableRow) helper.getView(R.id.vision_screener_odDc_trw);
            TableRow odAxisTrw = (TableRow) helper.getView(R.id.vision_screener_odAxis_trw);
            TableRow odPupilSizeTrw = (TableRow) helper.getView(R.id.vision_screener_odPupilSize_trw);
            TableRow odGazeXTrw = (TableRow) helper.getView(R.id.vision_screener_odGazeX_trw);
            TableRow odGazeYTrw = (TableRow) helper.getView(R.id.vision_screener_odGazeY_trw);
            TableRow notDataTrw = (TableRow) helper.getView(R.id.encounters_detail_not_data_trw);
            boolean isData = false;
            // Pupil distance is a single value with its own row; every other row is an od and os
            // pair, hidden only when both sides are empty.
            String pupilDistance = item.getPupilDistance();
            if (TextUtils.isEmpty(pupilDistance)) {
                pupilDistanceTrw.setVisibility(View.GONE);
            } else {
                isData = true;
                pupilDistance = TextUtils.isEmpty(pupilDistance) ? "" : pupilDistance + "mm";
                pupilDistanceText.setText(pupilDistance);
            }

            String odSe = item.getOdSe();
            String osSe = item.getOsSe();
            if (TextUtils.isEmpty(odSe) && TextUtils.isEmpty(osSe)) {
                odSeTrw.setVisibility(View.GONE);
            } else {
                isData = true;
                odSeText.setText(odSe);
                osSeText.setText(osSe);
            }

            String odDs = item.getOdDs();
            String osDs = item.getOsDs();
            if (TextUtils.isEmpty(odDs) && TextUtils.isEmpty(osDs)) {
                odDsTrw.setVisibility(View.GONE);
            } else {
                isData = true;
                odDsText.setText(odDs);
                osDsText.setText(osDs);
            }

            String odDc = item.getOdDc();
            String osDc = item.getOsDc();
            if (TextUtils.isEmpty(odDc) && TextUtils.isEmpty(osDc)) {
                odDcTrw.setVisibility(View.GONE);
            } else {
                isData = true;
                odDcText.setText(odDc);
                osDcText.setText(osDc);
            }

            String odAxis = item.getOdAxis();
            String osAxis = item.getOsAxis();
            if (TextUtils.isEmpty(odAxis) && TextUtils.isEmpty(osAxis)) {
                odAxisTrw.setVisibility(View.GONE);
            } else {
                isData = true;
                // Axis values get an "@" prefix and a degree sign per side, so "90" becomes
                // "@90°"; an empty side stays empty.
                odAxis = TextUtils.isEmpty(odAxis) ? "" : "@" + odAxis + "°";
                osAxis = TextUtils.isEmpty(osAxis) ? "" : "@" + osAxis + "°";
                odAxisText.setText(odAxis);
                osAxisText.setText(osAxis);
            }

            String odPupilSize = item.getOdPupilSize();
            String osPupilSize = item.getOsPupilSize();
            if (TextUtils.isEmpty(odPupilSize) && TextUtils.isEmpty(osPupilSize)) {
                odPupilSizeTrw.setVisibility(View.GONE);
            } else {
                isData = true;
                odPupilSize = TextUtils.isEmpty(odPupilSize) ? "" : odPupilSize + "mm";
                osPupilSize = TextUtils.isEmpty(osPupilSize) ? "" : osPupilSize + "mm";
                odPupilSizeText.setText(odPupilSize);
                osPupilSizeText.setText(osPupilSize);
            }

            String odGazeX = item.getOdGazeX();
            String osGazeX = item.getOsGazeX();
            if (TextUtils.isEmpty(odGazeX) && TextUtils.isEmpty(osGazeX)) {
                odGazeXTrw.setVisibility(View.GONE);
            } else {
                isData = true;

                // Gaze X uses the left and right arrows, so "-2" shows "→2°"; gaze Y below uses up
                // and down. A side that is empty stays empty, because the prism formatters return
                // empty input as is.
                odGazeXText.setText(formatHorizontalPrism(odGazeX));
                osGazeXText.setText(formatHorizontalPrism(osGazeX));
            }

            String odGazeY = item.getOdGazeY();
            String osGazeY = item.getOsGazeY();
            if (TextUtils.isEmpty(odGazeY) && TextUtils.isEmpty(osGazeY)) {
                odGazeYTrw.setVisibility(View.GONE);
            } else {
                isData = true;
                odGazeYText.setText(formatVerticalPrism(odGazeY));
                osGazeYText.setText(formatVerticalPrism(osGazeY));
            }

            if (!isData) {
                notDataTrw.setVisibility(View.VISIBLE);
            }

            // The note, when present, is shown in its own result layout and does not count toward
            // isData.
            String reference = item.getNote();
            if (!TextUtils.isEmpty(reference)) {
                RelativeLayout layout = (RelativeLayout) helper.getView(R.id.vision_screener_result_rlt);
                TextView referenceText = (TextView) helper.getView(R.id.vision_screener_reference_tvw);
                layout.setVisibility(View.VISIBLE);
                referenceText.setText(reference);
            }
        }
    }

    // 斜视
    private class StrabismusAdapter extends BaseQuickAdapter<Strabismus, BaseViewHolder> {
        private StrabismusAdapter(List<Strabismus> data) {
            super(R.layout.activity_encounters_detail_strabismus_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Strabismus item) {
            TextView vStrabismusText = (TextView) helper.getView(R.id.vision_exam_vStrabismus);
            TextView hStrabismusText = (TextView) helper.getView(R.id.vision_exam_hStrabismus);
            TableRow vStrabismusTrw = (TableRow) helper.getView(R.id.vision_exam_vStrabismus_trw);
            TableRow notDaTrw = (TableRow) helper.getView(R.id.encounters_detail_not_data_trw);

            boolean isData = false;
            String vStrabismus = item.getvStrabismus();
            String hStrabismus = item.gethStrabismus();
            if (TextUtils.isEmpty(vStrabismus) && TextUtils.isEmpty(hStrabismus)) {
                vStrabismusTrw.setVisibility(View.GONE);
            } else {
                isData = true;
                vStrabismusText.setText(vStrabismus);
                hStrabismusText.setText(hStrabismus);
            }
            if (!isData) {
                notDaTrw.setVisibility(View.VISIBLE);
            }

            // Pictures appear only when status equals "2". Hirschberg images fill one grid and
            // collectFile images the other; both grids sit in one container, so either list alone
            // makes it visible.
            if (item.getStatus().equals("2")) {
                String collectFile = item.getHirschbergImg();
                if (!TextUtils.isEmpty(collectFile)) {
                    RelativeLayout rightLayout = (RelativeLayout) helper.getView(R.id.vision_exam_image_rlt);
                    MyGridView rightGridView = (MyGridView) helper.getView(R.id.vision_exam_strabismus_gvw);
                    rightLayout.setVisibility(View.VISIBLE);
                    ArrayList<MedicalValue1> mediaArr = new ArrayList<>();
                    mediaArr.clear();
                    String[] rightImgArr = collectFile.split("\\,");
                    for (String path : rightImgArr) {
                        MedicalValue1 medical = new MedicalValue1();
                        medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                        medical.setImageType(2);
                        mediaArr.add(medical);
                    }
                    rightGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr, "medical_pictures", null));
                }

                String collectFiles = item.getCollectFile();
                if (!TextUtils.isEmpty(collectFiles)) {
                    RelativeLayout rightLayout = (RelativeLayout) helper.getView(R.id.vision_exam_image_rlt);
                    MyGridView rightGridView = (MyGridView) helper.getView(R.id.vision_exam_strabismus_original_gvw);
                    rightLayout.setVisibility(View.VISIBLE);
                    ArrayList<MedicalValue1> mediaArr = new ArrayList<>();
                    mediaArr.clear();
                    String[] rightImgArr = collectFiles.split("\\,");
                    for (String path : rightImgArr) {
                        MedicalValue1 medical = new MedicalValue1();
                        medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                        medical.setImageType(2);
                        mediaArr.add(medical);
                    }
                    rightGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr, "medical_pictures", null));
                }
            }

            String remarkData = item.getRemark();
            if (!TextUtils.isEmpty(remarkData)) {
                LinearLayout layout = (LinearLayout) helper.getView(R.id.anterior_segments_remark_llt);
                TextView textView = (TextView) helper.getView(R.id.anterior_segments_remark_ett);
                layout.setVisibility(View.VISIBLE);
                textView.setText(remarkData);
            }
        }
    }

    // 屈光
    private class DiopterAdapter extends BaseQuickAdapter<Diopter, BaseViewHolder> {
        private DiopterAdapter(List<Diopter> data) {
            super(R.layout.activity_encounters_detail_diopter_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Diopter item) {
            // These locals' l and r prefixes run opposite to the view ids, yet each view shows its
            // own side: the vision_exam_rDiopter view gets getrDiopter, and vision_exam_lDiopter
            // gets getlDiopter.
            TextView lDiopterText = (TextView) helper.getView(R.id.vision_exam_rDiopter);
            TextView rDiopterText = (TextView) helper.getView(R.id.vision_exam_lDiopter);
            TableRow lDiopterTrw = (TableRow) helper.getView(R.id.vision_exam_rDiopter_trw);
            TableRow notData_trw = (TableRow) helper.getView(R.id.encounters_detail_not_data_trw);

            boolean isData = false;
            String lDiopter = item.getrDiopter();
            String rDiopter = item.getlDiopter();
            if (TextUtils.isEmpty(lDiopter) && TextUtils.isEmpty(rDiopter)) {
                lDiopterTrw.setVisibility(View.GONE);
            } else {
                isData = true;
                lDiopterText.setText(lDiopter);
                rDiopterText.setText(rDiopter);

            }
            if (!isData) {
                notData_trw.setVisibility(View.VISIBLE);
            }

            // Same status "2" gate as the strabismus list. Red reflex images go in the first grid
            // and collectFile images in the second, reusing the strabismus grid ids.
            if (item.getStatus().equals("2")) {
                String collectFile = item.getRedFlexImg();
                if (!TextUtils.isEmpty(collectFile)) {
                    RelativeLayout rightLayout = (RelativeLayout) helper.getView(R.id.vision_exam_image_rlt);
                    MyGridView rightGridView = (MyGridView) helper.getView(R.id.vision_exam_strabismus_gvw);
                    rightLayout.setVisibility(View.VISIBLE);
                    ArrayList<MedicalValue1> mediaArr = new ArrayList<>();
                    mediaArr.clear();
                    String[] rightImgArr = collectFile.split("\\,");
                    for (String path : rightImgArr) {
                        MedicalValue1 medical = new MedicalValue1();
                        medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                        medical.setImageType(2);
                        mediaArr.add(medical);
                    }
                    rightGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr, "medical_pictures", null));
                }

                String collectFiles = item.getCollectFile();
                if (!TextUtils.isEmpty(collectFiles)) {
                    RelativeLayout rightLayout = (RelativeLayout) helper.getView(R.id.vision_exam_image_rlt);
                    MyGridView rightGridView = (MyGridView) helper.getView(R.id.vision_exam_strabismus_original_gvw);
                    rightLayout.setVisibility(View.VISIBLE);
                    ArrayList<MedicalValue1> mediaArr = new ArrayList<>();
                    mediaArr.clear();
                    String[] rightImgArr = collectFiles.split("\\,");
                    for (String path : rightImgArr) {
                        MedicalValue1 medical = new MedicalValue1();
                        medical.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                        medical.setImageType(2);
                        mediaArr.add(medical);
                    }
                    rightGridView.setAdapter(new MedicalPicturesAdapter(EncountersDetailActivity.this, mediaArr, "medical_pictures", null));
                }
            }

            String remarkData = item.getRemark();
            if (!TextUtils.isEmpty(remarkData)) {
                LinearLayout layout = (LinearLayout) helper.getView(R.id.anterior_segments_remark_llt);
                TextView textView = (TextView) helper.getView(R.id.anterior_segments_remark_ett);
                layout.setVisibility(View.VISIBLE);
                textView.setText(remarkData);
            }
        }
    }

    /**
     * 醫療圖片
     */
    private class MedicalPicturesAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<MedicalValue1> items;
        private String category;
        private String subCategory;
        /**
         * attrType and currentValue are scratch values overwritten on every getView call. The
         * click listener reads the item's type again rather than trusting them.
         */
        private int attrType;
        private String currentValue;

        private MedicalPicturesAdapter(Context context, ArrayList<MedicalValue1> items, String category, String subCategory) {
            // The caller's list is kept as given, so grid positions index it directly, including
            // any video placed first.
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.category = category;
            this.subCategory = subCategory;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            // A new cell is inflated and its three views are looked up once; a recycled cell
            // recovers them from its tag.
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = inflater.inflate(R.layout.activity_medical_details_gridview_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.activity_medical_details_gridview_item_imageview);
                holder.playButton = (ImageView) convertView.findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            // In edit mode every cell but the first shows its delete overlay; in view mode none
            // does.
            if (immersive) {
                if (position == 0) {
                    holder.deleteLayout.setVisibility(View.GONE);
                } else {
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.deleteLayout.setVisibility(View.GONE);
            }

            attrType = items.get(position).getAttrType();
            // 4 为图片，5 为视频
            if (attrType == 4) {
                // Images load from their download URL, with the style suffix appended when image
                // type is 2, as every item built in this activity sets.
                currentValue = items.get(position).getAttrValue();
                if (items.get(position).getImageType() == 2) {
                    currentValue += getImageStyleSuffix();
                }
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(currentValue, holder.imageView, EyeApplication.imageOptionsMedical);
            } else if (attrType == 5) {
                // A video whose value is "-1" shows the uploading placeholder. Otherwise its note,
                // the path plus "&isCover=1", becomes a download URL for the cover image. A video
                // without a note gets a black cell.
                if(items.get(position).getAttrValue().equals("-1")){
                    holder.imageView.setImageResource(R.mipmap.video_uploading);
                }else {
                    // 判断有没有视频封面
                    if (!TextUtils.isEmpty(items.get(position).getNote())) {
                        currentValue = AppConfig.getUrl("download") + "?path=" + items.get(position).getNote();
                        currentValue += getImageStyleSuffix();
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(currentValue, holder.imageView, EyeApplication.imageOptionsMedical);
                    } else {
                        // 没有视频封面，显示黑色背景
                        holder.imageView.setBackgroundColor(getResources().getColor(R.color.black));
                    }
                }
            } else {
                // Any other type, including items built without one, is loaded like an image.
                currentValue = items.get(position).getAttrValue();
                Logger.getInstance().error(AnteriorSegmentsDetailActivity.class, "medicalCover ----->:" + currentValue);
                if (items.get(position).getImageType() == 2) {
                    currentValue += getImageStyleSuffix();
                }
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(currentValue, holder.imageView, EyeApplication.imageOptionsMedical);
            }
            // The play button shows only for a video that is not still uploading.
            if (attrType == 5) {
                if(items.get(position).getAttrValue().equals("-1")){
                    holder.playButton.setVisibility(View.GONE);
                }else {
                    holder.playButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.playButton.setVisibility(View.GONE);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type is read again from the item because the shared attrType field holds
                    // whatever the last getView call left in it.
                    attrType = items.get(position).getAttrType();

                    if (attrType == 5) {
                        if(items.get(position).getAttrValue().equals("-1")){
                            ToastUtils.showToast(EncountersDetailActivity.this, "视频正在上传中，请刷新再试");
                        }else {
                            // A finished video opens in VideoViewActivity with its download URL;
                            // one still uploading only shows a toast.
                            String videoURL = items.get(position).getAttrValue();
                            Intent intent = new Intent(EncountersDetailActivity.this, VideoViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("videoURL", videoURL);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }
                    } else {

                        // In edit mode the first item is skipped and videos are dropped, so the
                        // tapped position moves back by one, and by one more if any video was
                        // found. With items x, video, a, b and a tap at position 2, imageList is a
                        // and b and index 0 selects a. A tap on position 0 opens nothing.
                        if (immersive) {
                            ArrayList<String> imageList = new ArrayList<>();
                            // 判断有没有视频，有视频就要从正常点击的position中减去视频
                            int removeVideoCount = 0;
                            int videoCount = 0;
                            for (MedicalValue1 value1 : items) {
                                // 跳过第一项
                                if (removeVideoCount != 0) {
                                    // 如果有视频要去掉视频
                                    if (value1.getAttrType() == 5) {
                                        videoCount = 1;
                                    } else {
                                        imageList.add(value1.getAttrValue());
                                    }
                                }
                                removeVideoCount++;
                            }

                            if (position > 0) {
                                if (videoCount != 0) {
                                    String selectImage = imageList.get(position - 1 - 1);
                                    openImagePreview(imageList, selectImage);
                                } else {
                                    String selectImage = imageList.get(position - 1);
                                    openImagePreview(imageList, selectImage);
                                }
                            }
                        } else {
                            // 判断有没有视频，有视频就要从正常点击的position中减去视频
                            int videoCount = 0;
                            ArrayList<String> imageList = new ArrayList<>();
                            for (MedicalValue1 value1 : items) {
                                if (value1.getAttrType() == 5) {
                                    videoCount = 1;
                                } else {
                                    imageList.add(value1.getAttrValue());
                                }
                            }
                            if (videoCount != 0) {
                                String selectImage = imageList.get(position - 1);
                                openImagePreview(imageList, selectImage);
                            } else {
                                String selectImage = imageList.get(position);
                                openImagePreview(imageList, selectImage);
                            }
                        }
                    }

                }
            });

            return convertView;
        }

    }

    /**
     * Holds a grid cell's image, play button and delete overlay, created once per inflated cell
     * and stored as that cell's tag.
     */
    static final class GridItemHolder {
        private ImageView imageView;
        private ImageView playButton;
        protected RelativeLayout deleteLayout;
    }

}
