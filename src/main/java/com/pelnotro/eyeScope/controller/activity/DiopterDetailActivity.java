/*
 * Shows one diopter (refraction) exam record whose encrypted id arrives in the "encryptId" intent
 * extra, and lets the doctor who created it edit the remark or delete it. requestDiopters fetches
 * the record through NovateHelper and parses it into a DiopterDetail. The show* methods then fill
 * in the patient card, the visit date, the right and left diopter gauges, the two picture grids,
 * the remark, the doctor-only bottom bar and the failed-exam panel. Saving sends a PUT and
 * deleting sends a DELETE, and both finish the activity with result code 10002 on success.
 * initListeners assigns every view field, so initViews and initData need it to have run first;
 * setupViews then starts the first load.
 */
package com.pelnotro.eyeScope.controller.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.CustomerBase;
import com.pelnotro.eyeScope.bean.DiopterDetail;
import com.pelnotro.eyeScope.bean.MedicalValue1;
import com.pelnotro.eyeScope.bean.MedicalValue2;
import com.pelnotro.eyeScope.camera.AlbumItemAtyForJs;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Clicks on the finish button and on the two patient cards are handled in widgetClick. Clicks on
 * delete, edit, the date row, the failure-panel delete button and the back button are handled in
 * onClick.
 */
public class DiopterDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Encrypted id of the exam record, read from the extras. It is appended to the get and delete
     * URLs and sent as the "encryptId" field on save. When the intent has no extras it stays null,
     * and string concatenation then puts the text "null" into those URLs.
     */
    private String encryptId;

    /**
     * 患者加密ID，本地先保存，用户点击后继续传值
     */
    private String patientEncryptId;

    private Bundle extras;

    private RelativeLayout visitDateLayout;

    private ImageView eyeTypeMoreArrow;

    private ImageView durationMoreArrow;

    private AnimatedProgressDialog progressDialog;

    private TextView visitDateValue;

    private ImageView visitDateArrow;

    private RelativeLayout remarkLayout;

    private EditText remarkEdit;

    private RelativeLayout failureLayout;

    private Button failureDeleteBtn;

    /**
     * Visit date text exactly as the server returns it. showVisitDatePicker parses it with
     * dateFormat, so it is expected to use the same four-digit-year, two-digit-month and
     * two-digit-day pattern.
     */
    private String visitDate;

    /**
     * Used both to parse visitDate and, through formatDate, to write the chosen date back into
     * visitDateValue, so the two always agree on one pattern.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Rebuilt by each showDatePicker call. It stays null until the edit button is first pressed,
     * so the null check in onClick is needed.
     */
    private com.bigkoo.pickerview.TimePickerView datePicker;

    private RefreshLayout refreshLayout;

    private Button finishBtn;

    private Button deleteBtn;

    private Button editBtn;

    private OptionInputDialog dialog;

    private RelativeLayout rightDiopterLayout;

    private RelativeLayout leftDiopterLayout;

    private ImageView rightDiopterImage;

    private ImageView leftDiopterImage;

    private ImageView rightPointer;

    private ImageView leftPointer;

    private ImageView levelArrowImage;

    private ImageView verticalArrowImage;

    private RelativeLayout rightDiopterBg;

    private RelativeLayout leftDiopterBg;

    private TextView rightDiopterValue;

    private TextView leftDiopterValue;

    private TextView rightDiopterLabel;

    private TextView leftDiopterLabel;

    private GridView redFlexGrid;

    private GridView originalGrid;

    private TextView doctorNameTv;

    /**
     * 学生
     */
    private TextView studentNameTv;

    private TextView studentAgeTv;

    private TextView schoolValueTv;

    private TextView gradeValueTv;

    private TextView classValueTv;

    private ImageView studentHeadImg;

    private ImageView studentSexImg;

    private ImageView studentTypeImg;

    private ConstraintLayout studentLayout;

    /**
     * 成人
     */
    private TextView noStudentNameTv;

    private TextView noStudentAgeTv;

    private TextView noStudentPhoneTv;

    private ImageView noStudentHeadImg;

    private ImageView noStudentSexImg;

    private ConstraintLayout noStudentLayout;

    private TextView titleTv;

    private TextView redFlexEmptyTv;

    private TextView originalEmptyTv;

    private RelativeLayout finishLayout;

    private RelativeLayout editLayout;

    /**
     * Both adapters keep references to redFlexList and originalList rather than copies. Clearing
     * and refilling those lists and then calling notifyDataSetChanged is therefore enough to
     * update the grids.
     */
    private PictureAdapter redFlexAdapter;

    private PictureAdapter originalAdapter;

    private ArrayList<MedicalValue1> redFlexList;

    private ArrayList<MedicalValue1> originalList;

    /**
     * Id of the logged-in doctor. It is compared with the record's doctorId to decide whether the
     * edit/delete bar and the failure-panel delete button are shown. equals is called on this
     * value, so it must be non-null.
     */
    private String currentDoctorId;

    private RelativeLayout bottomLayout;

    private LinearLayout leftBackLayout;
    private LinearLayout rightHeaderLayout;

    /**
     * Raw comma-separated server paths for each grid, kept from the last load.
     */
    private String redFlexImgs;

    private String collectFile;

    /**
     * Message codes handled by handler4. Each one resizes and refreshes the matching grid.
     */
    private final static int MSG_RED_FLEX_LOADED = 1000;
    private final static int MSG_ORIGINAL_LOADED = 1001;

    /**
     * Reloads the record immediately on every call.
     */
    private void reload() {
        //直接刷新数据
        requestDiopters(encryptId, progressDialog);
    }

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so messages
     * are handled on that thread's looper. Because sending a message defers the grid resize until
     * the current callback returns, the adapters and lists are fully filled before their height is
     * measured.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RED_FLEX_LOADED:
                    refreshRedFlexGrid();
                    break;
                case MSG_ORIGINAL_LOADED:
                    refreshOriginalGrid();
                    break;
            }
        }
    };

    /**
     * The grid height is fixed before the adapter is notified. fixGridHeight reads the adapter's
     * current count, so the list must already hold its new items.
     */
    private void refreshRedFlexGrid() {
        fixGridHeight(redFlexGrid);
        redFlexAdapter.notifyDataSetChanged();
    }

    private void refreshOriginalGrid() {
        fixGridHeight(originalGrid);
        originalAdapter.notifyDataSetChanged();
    }

    /**
     * Stops the pull-to-refresh animation. requestDiopters calls this on success, on error and on
     * a server message, but not on an empty reply, which retries instead.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * visitDate must already be loaded. When it is empty or fails to parse, the current date goes
     * to the picker and to formatDate instead.
     */
    private void showVisitDatePicker() {
        immersive = true;
        Date date = null;
        try {
            if (!TextUtils.isEmpty(visitDate)) {
                date = dateFormat.parse(visitDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Covers both an empty visitDate and one that failed to parse, so showDatePicker always
        // receives a non-null date.
        if (date == null) {
            date = new Date();
        }
        showDatePicker(date);
    }

    /**
     * A pull-down gesture calls reload, which requests the record again and re-runs every show*
     * method on the result.
     */
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload();
            }
        });
    }

    @Override
    protected void initData() {

        // INVISIBLE rather than GONE, so the right side of the header keeps its space and the
        // title stays where the layout puts it.
        rightHeaderLayout.setVisibility(View.INVISIBLE);

        titleTv.setText(getString(R.string.diopter_detail_title));
        // Extras can be absent, so encryptId is only read when the bundle exists.
        extras = this.getIntent().getExtras();
        if (extras != null) {
            encryptId = extras.getString("encryptId");
        }

        currentDoctorId = PrefsManager.getInstance(this).getDoctor().getId();


        // Each PictureAdapter constructor posts MSG_RED_FLEX_LOADED. Building both adapters
        // therefore queues two red-flex grid resizes, and the original grid is only resized when
        // showCollectFiles posts MSG_ORIGINAL_LOADED.
        redFlexList = new ArrayList<>();
        redFlexAdapter = new PictureAdapter(this, redFlexList, "medical_pictures", null);
        redFlexGrid.setAdapter(redFlexAdapter);

        originalList = new ArrayList<>();
        originalAdapter = new PictureAdapter(this, originalList, "medical_pictures", null);
        originalGrid.setAdapter(originalAdapter);

    }


    @Override
    public void widgetClick(View v) {
        // Dispatches on the id of the clicked view. The ids checked here do not overlap with those
        // checked in onClick.
        int i = v.getId();
        if (i == R.id.computer_optometry_finish_btn) {
            //保存屈光检测
            finishBtn.setEnabled(false);
            saveDiopter(encryptId);

        } else if (i == R.id.mw_student_clt) {
            //打开学生详情页
            openPatientDetail(patientEncryptId);

        } else if (i == R.id.mw_no_student_clt) {
            //打开成人详情页
            openPatientDetail(patientEncryptId);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.computer_optometry_delete_btn) {
            // The dialog cannot be cancelled by the back key or by touching outside it, so the
            // user must choose a button. The negative button only closes the dialog.
            new AlertDialogBuilder(DiopterDetailActivity.this).builder()
                    .setMessage("确定删除吗").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteDiopter(encryptId);
                        }
                    }).setNegativeButton("取消", new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            }).show();
        } else if (i == R.id.computer_optometry_edit_btn) {

            //编辑屈光检测备注
            remarkLayout.setVisibility(View.VISIBLE);
            remarkEdit.setEnabled(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                remarkEdit.setBackgroundResource(R.drawable.activity_background_border);
            }
            editLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
            // Pull-to-refresh is turned off while editing. A reload would run showRemark again,
            // which disables remarkEdit whenever the server remark is non-empty.
            refreshLayout.setEnableRefresh(false);
            // This builds the date picker and writes the current visit date into visitDateValue,
            // but it does not open the picker dialog.
            showVisitDatePicker();

        } else if (i == R.id.include_new_time_rlt) {
            // The picker exists only after edit mode has been entered once. showVisitDate also
            // removes this row's listener on every successful load, so this branch runs only for
            // taps made before the first load completes.
            if (datePicker != null) {
                datePicker.show();
            }

        } else if (i == R.id.vision_exam_failure_delete_btn) {
            // The failed-exam panel has its own delete button, with the same confirmation and the
            // same deleteDiopter call as the normal delete.
            new AlertDialogBuilder(DiopterDetailActivity.this).builder()
                    .setMessage("确定删除吗").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteDiopter(encryptId);
                        }
                    }).setNegativeButton("取消", new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            }).show();
        } else if (i == R.id.include_header_left_llt) {
            // Back closes the screen without setting a result code, unlike a successful save or
            // delete.
            finish();

        }
    }

    @Override
    protected void initViews() {


        // Registers this activity as the click listener on each tappable view. Every field used
        // here is assigned in initListeners.
        leftBackLayout.setOnClickListener(this);

        finishBtn.setOnClickListener(this);

        studentLayout.setOnClickListener(this);

        noStudentLayout.setOnClickListener(this);

        visitDateLayout.setOnClickListener(this);

        deleteBtn.setOnClickListener(this);

        editBtn.setOnClickListener(this);

        failureDeleteBtn.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diopter_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Marks the header bar as the title bar of the immersion bar that the superclass sets up.
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initListeners() {
        // Despite the method name, this looks up and stores every view used by the activity. The
        // other init methods and all show* methods depend on these fields being set.
        leftBackLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        rightHeaderLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        titleTv = (TextView) findViewById(R.id.header_middle_tvw);

        visitDateLayout = (RelativeLayout) findViewById(R.id.include_new_time_rlt);
        visitDateValue = (TextView) findViewById(R.id.include_new_time_vaule_tv);
        visitDateArrow = (ImageView) findViewById(R.id.include_new_arrow);

        eyeTypeMoreArrow = (ImageView) findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreArrow = (ImageView) findViewById(R.id.encounters_duration_more_ivw);

        finishLayout = (RelativeLayout) findViewById(R.id.computer_optometry_finish_rtt);
        editLayout = (RelativeLayout) findViewById(R.id.computer_optometry_edit_rtt);
        finishBtn = (Button) findViewById(R.id.computer_optometry_finish_btn);
        deleteBtn = (Button) findViewById(R.id.computer_optometry_delete_btn);
        editBtn = (Button) findViewById(R.id.computer_optometry_edit_btn);
        bottomLayout = (RelativeLayout) findViewById(R.id.computer_optometry_bottom_rtt);

        rightDiopterValue = (TextView) findViewById(R.id.vesion_exam_pointer_right_value_tvw);
        leftDiopterValue = (TextView) findViewById(R.id.vesion_exam_pointer_left_value_tvw);
        rightDiopterLabel = (TextView) findViewById(R.id.vesion_exam_pointer_right_tvw);
        leftDiopterLabel = (TextView) findViewById(R.id.vesion_exam_pointer_left_tvw);

        rightDiopterBg = (RelativeLayout) findViewById(R.id.vesion_exam_pointer_right_rlt);
        leftDiopterBg = (RelativeLayout) findViewById(R.id.vesion_exam_pointer_left_rlt);
        rightPointer = (ImageView) findViewById(R.id.vesion_exam_pointer_b_right_ivw);
        leftPointer = (ImageView) findViewById(R.id.vesion_exam_pointer_b_left_ivw);
        rightDiopterLayout = (RelativeLayout) findViewById(R.id.vision_exam_diopter_right_rlt);
        leftDiopterLayout = (RelativeLayout) findViewById(R.id.vision_exam_diopter_left_rlt);
        rightDiopterImage = (ImageView) findViewById(R.id.vision_exam_diopter_right_ivw);
        leftDiopterImage = (ImageView) findViewById(R.id.vision_exam_diopter_left_ivw);
        levelArrowImage = (ImageView) findViewById(R.id.vision_exam_arrows_level_ivw);
        verticalArrowImage = (ImageView) findViewById(R.id.vision_exam_arrows_vertical_ivw);

        remarkLayout = (RelativeLayout) findViewById(R.id.vision_exam_remark_rlt);
        remarkEdit = (EditText) findViewById(R.id.vision_exam_remark_ett);
        failureLayout = (RelativeLayout) findViewById(R.id.vision_exam_failure_rlt);
        failureDeleteBtn = (Button) findViewById(R.id.vision_exam_failure_delete_btn);

        studentNameTv = (TextView) findViewById(R.id.mw_user_name_tvw);
        studentAgeTv = (TextView) findViewById(R.id.mw_user_age_tvw);
        schoolValueTv = (TextView) findViewById(R.id.mw_user_school_value_tvw);
        gradeValueTv = (TextView) findViewById(R.id.mw_user_grade_value_tvw);
        classValueTv = (TextView) findViewById(R.id.mw_user_class_value_tvw);
        noStudentHeadImg = (ImageView) findViewById(R.id.mw_no_student_head_ivw);
        studentSexImg = (ImageView) findViewById(R.id.mw_user_sex_ivw);
        noStudentSexImg = (ImageView) findViewById(R.id.mw_no_student_user_sex_ivw);
        studentLayout = (ConstraintLayout) findViewById(R.id.mw_student_clt);
        noStudentLayout = (ConstraintLayout) findViewById(R.id.mw_no_student_clt);

        studentHeadImg = (ImageView) findViewById(R.id.mw_student_head_ivw);
        studentTypeImg = (ImageView) findViewById(R.id.mw_student_type_ivw);

        noStudentNameTv = (TextView) findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeTv = (TextView) findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneTv = (TextView) findViewById(R.id.mw_no_student_user_phone_number_tvw);

        // One dialog instance serves every request. It cannot be cancelled, so the user waits for
        // each network call to finish.
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        redFlexEmptyTv = (TextView) findViewById(R.id.vision_exam_diopter_nodata_tv);
        redFlexGrid = (GridView) findViewById(R.id.vision_exam_diopter_gvw);

        originalEmptyTv = (TextView) findViewById(R.id.vision_exam_diopter_original_nodata_tv);
        originalGrid = (GridView) findViewById(R.id.vision_exam_diopter_original_gvw);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        doctorNameTv = (TextView) findViewById(R.id.create_doctor_name_tvw);
    }

    /**
     * Splits the comma-separated path list and turns each path into a download URL with the path
     * in the query. For example, "a.jpg,b.jpg" gives two items, the download URL plus
     * "?path=a.jpg" and plus "?path=b.jpg". split drops trailing empty pieces, so "a.jpg," yields
     * one item, while ",a.jpg" yields an item with an empty path. The list is cleared only in the
     * non-empty branch; with no images the empty label is shown and any earlier items stay in the
     * list.
     */
    private void showRedFlexImages(DiopterDetail item) {

        redFlexImgs = item.getRedFlexImg();

        if (!TextUtils.isEmpty(redFlexImgs)) {
            redFlexList.clear();
            redFlexEmptyTv.setVisibility(GONE);
            // "\\," is a regex for a literal comma, so it splits exactly like ",".
            String[] paths = redFlexImgs.split("\\,");
            for (String path : paths) {
                MedicalValue1 image = new MedicalValue1();
                image.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                redFlexList.add(image);
            }
            // The resize is sent through handler4 rather than done inline, so it runs after this
            // response callback has finished filling the list.
            Message message = new Message();
            message.what = MSG_RED_FLEX_LOADED;
            handler4.sendMessage(message);

        } else {
            redFlexEmptyTv.setVisibility(VISIBLE);
        }
    }

    /**
     * Same split-and-wrap steps as showRedFlexImages, applied to the collected-file paths for the
     * second grid. Its MSG_ORIGINAL_LOADED message resizes originalGrid.
     */
    private void showCollectFiles(DiopterDetail item) {

        collectFile = item.getCollectFile();

        if (!TextUtils.isEmpty(collectFile)) {
            originalList.clear();
            originalEmptyTv.setVisibility(GONE);
            String[] paths = collectFile.split("\\,");
            for (String path : paths) {
                MedicalValue1 image = new MedicalValue1();
                image.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                originalList.add(image);
            }
            Message message = new Message();
            message.what = MSG_ORIGINAL_LOADED;
            handler4.sendMessage(message);

        } else {
            originalEmptyTv.setVisibility(VISIBLE);
        }
    }

    /**
     * A non-empty remark is shown read-only, with no background, and the edit button text is
     * reset. An empty remark leaves the remark row as it already was. The doctor name is set in
     * either case.
     */
    private void showRemark(DiopterDetail item) {
        String remark = item.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            remarkLayout.setVisibility(VISIBLE);
            remarkEdit.setText(remark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                remarkEdit.setBackground(null);
            }
            remarkEdit.setEnabled(false);
            editBtn.setText("编辑");
        }
        doctorNameTv.setText(item.getDoctorName());
    }

    /**
     * The pointer offset is w = gauge width × |diopter| / 2000, using integer division. With a 400
     * px gauge and "-250", w = 400×250/2000 = 50, and the pointer is aligned to the parent's right
     * edge with rightMargin 50 + 200 − 10 = 240. With "300", w = 60 and leftMargin is 60 + 200 −
     * 10 = 250. With "0", rightMargin is 190. The values must be integer strings, because parseInt
     * and valueOf throw on text such as "-2.50". If the image has not been laid out yet, getWidth
     * is 0 and every margin becomes −10.
     */
    private void showDiopters(DiopterDetail item) {

        String rDiopter = item.getrDiopter();
        if (!TextUtils.isEmpty(rDiopter)) {
            String rLabel = "屈光度·右眼";
            RelativeLayout.LayoutParams pointerParams = (RelativeLayout.LayoutParams) rightPointer.getLayoutParams();
            int i = rightDiopterImage.getWidth();
            int w = i * (Math.abs(Integer.parseInt(rDiopter))) / 2000;
            // Positive values get the "_b" background and pointer and are measured from the left
            // edge. Negative values get the "_y" variants and are measured from the right edge.
            // Zero gets the "_g" variants and no label suffix.
            if (Integer.valueOf(rDiopter) > 0) {
                rLabel += "（远视）";
                rightDiopterBg.setBackgroundResource(R.drawable.activity_background_border_diopter_b);
                rightPointer.setImageResource(R.mipmap.vesion_exam_pointer_b);

                pointerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pointerParams.leftMargin = w + i / 2 - 10;
                pointerParams.topMargin = 18;

            } else if (Integer.valueOf(rDiopter) < 0) {
                rLabel += "（近视）";
                rightDiopterBg.setBackgroundResource(R.drawable.activity_background_border_diopter_y);
                rightPointer.setImageResource(R.mipmap.vesion_exam_pointer_y);

                pointerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pointerParams.rightMargin = w + i / 2 - 10;
                pointerParams.topMargin = 18;

            } else {
                rightDiopterBg.setBackgroundResource(R.drawable.activity_background_border_diopter_g);
                rightPointer.setImageResource(R.mipmap.vesion_exam_pointer_g);

                pointerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pointerParams.rightMargin = w + i / 2 - 10;
                pointerParams.topMargin = 18;

            }
            // The raw string is shown unchanged, and the new layout params are applied only after
            // the rule and margins are set.
            rightDiopterValue.setText(rDiopter);
            rightDiopterLabel.setText(rLabel);
            rightPointer.setLayoutParams(pointerParams);
        }

        // The left eye follows exactly the same formula and branches as the right eye. The
        // operands are written in a different order, but the product is the same before the
        // division.
        String lDiopter = item.getlDiopter();
        if (!TextUtils.isEmpty(lDiopter)) {

            String lLabel = "屈光度·左眼";
            RelativeLayout.LayoutParams pointerParams = (RelativeLayout.LayoutParams) leftPointer.getLayoutParams();
            int i = leftDiopterImage.getWidth();
            int w = (Math.abs(Integer.parseInt(lDiopter))) * i / 2000;
            if (Integer.valueOf(lDiopter) > 0) {
                lLabel += "（远视）";
                leftDiopterBg.setBackgroundResource(R.drawable.activity_background_border_diopter_b);
                leftPointer.setImageResource(R.mipmap.vesion_exam_pointer_b);

                pointerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pointerParams.leftMargin = i / 2 + w - 10;
                pointerParams.topMargin = 18;

            } else if (Integer.valueOf(lDiopter) < 0) {
                lLabel += "（近视）";
                leftDiopterBg.setBackgroundResource(R.drawable.activity_background_border_diopter_y);
                leftPointer.setImageResource(R.mipmap.vesion_exam_pointer_y);

                pointerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pointerParams.rightMargin = i / 2 + w - 10;
                pointerParams.topMargin = 18;

            } else {
                leftDiopterBg.setBackgroundResource(R.drawable.activity_background_border_diopter_g);
                leftPointer.setImageResource(R.mipmap.vesion_exam_pointer_g);

                pointerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pointerParams.rightMargin = i / 2 + w - 10;
                pointerParams.topMargin = 18;

            }
            leftDiopterValue.setText(lDiopter);
            leftDiopterLabel.setText(lLabel);
            leftPointer.setLayoutParams(pointerParams);
        }
    }

    /**
     * Stores the date for later parsing by showVisitDatePicker. It then removes the row's click
     * listener and hides its arrow, so after a load the date can only be changed from edit mode.
     */
    private void showVisitDate(DiopterDetail item) {
        visitDate = item.getVisitDate();
        visitDateValue.setText(visitDate);
        visitDateLayout.setOnClickListener(null);
        visitDateArrow.setVisibility(View.GONE);
    }

    /**
     * The edit/delete bar is shown only when the record's doctorId equals the logged-in doctor's
     * id. showStatus runs after this in the load callback and hides the bar again for a failed
     * exam, so that order must be kept.
     */
    private void showDoctorControls(DiopterDetail item) {
        String doctorId = item.getDoctorId();
        if (currentDoctorId.equals(doctorId)) {
            bottomLayout.setVisibility(VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requires the record to contain a customer with a non-null sex, since both are dereferenced
     * directly. Sex "0" selects the male images; any other value selects the female ones. Both the
     * student and adult views get their images here, whichever card ends up visible.
     */
    private void showCustomer(DiopterDetail item) {
        CustomerBase customerBase = item.getCustomer();
        patientEncryptId = customerBase.getEncryptId();

        if (customerBase.getSex().equals("0")) {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadImg.setImageResource(R.mipmap.mw_user_head_male);

            studentSexImg.setImageResource(R.mipmap.sex_male_student);
            noStudentSexImg.setImageResource(R.mipmap.sex_male);

            noStudentHeadImg.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeImg.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadImg.setImageResource(R.mipmap.mw_user_head_woman);

            studentSexImg.setImageResource(R.mipmap.sex_female_student);
            noStudentSexImg.setImageResource(R.mipmap.sex_female);

            noStudentHeadImg.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeImg.setImageResource(R.mipmap.mw_student_head_woman);
        }

        // An empty isStudent shows the adult card. "1" shows the student card. Any other non-empty
        // value also shows the adult card, although the student fields are still filled in first.
        String isStudent = customerBase.getIsStudent();
        if (!TextUtils.isEmpty(isStudent)) {

            studentNameTv.setText(customerBase.getName());
            studentAgeTv.setText(customerBase.getAge());
            schoolValueTv.setText(customerBase.getSchoolName());
            // The grade code is looked up in the local "education_level" dictionary. The raw code
            // and the looked-up text are both passed to defaultIfEmpty to pick the displayed
            // value.
            String grade = EyeApplication.dbAdapter.getDictByDictId(customerBase.getGrade(), "education_level");
            gradeValueTv.setText(defaultIfEmpty(customerBase.getGrade(), grade));
            classValueTv.setText(customerBase.getClasses());

            if (isStudent.equals("1")) {
                studentLayout.setVisibility(VISIBLE);
                noStudentLayout.setVisibility(GONE);
            } else {
                noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                noStudentNameTv.setText(customerBase.getName());
                noStudentAgeTv.setText(customerBase.getAge());
                noStudentPhoneTv.setText(customerBase.getTeleno());
                studentLayout.setVisibility(GONE);
                noStudentLayout.setVisibility(VISIBLE);
            }

        } else {
            noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameTv.setText(customerBase.getName());
            noStudentAgeTv.setText(customerBase.getAge());
            noStudentPhoneTv.setText(customerBase.getTeleno());
            studentLayout.setVisibility(GONE);
            noStudentLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Passes the patient's encrypted id under the same "encryptId" key this activity reads from
     * its own extras. Request code 0 is shared by every screen launched from here.
     */
    private void openPatientDetail(String urlStr) {
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", urlStr);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Registers the pull-to-refresh handler and then starts the first load. Both rely on
     * refreshLayout and progressDialog having been created in initListeners.
     */
    @Override
    protected void setupViews() {

        setRefreshListener();

        reload();

    }

    /**
     * Works like PictureAdapter, except that its constructor posts MSG_ORIGINAL_LOADED, so
     * construction queues a resize of originalGrid instead of the red-flex grid.
     */
    private class OriginalPictureAdapter extends BaseAdapter {


        private String pageType;
        private String combinePath;

        private ArrayList<MedicalValue1> items;

        private LayoutInflater inflater;

        private int attrType;

        private String imageUrl;

        private OriginalPictureAdapter(Context context, ArrayList<MedicalValue1> items, String pageType, String combinePath) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.pageType = pageType;
            this.combinePath = combinePath;
            Message message = new Message();
            message.what = MSG_ORIGINAL_LOADED;
            handler4.sendMessage(message);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ImageHolder holder;
            if (convertView == null) {
                holder = new ImageHolder();
                convertView = inflater.inflate(R.layout.activity_medical_details_gridview_item, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.activity_medical_details_gridview_item_imageview);
                holder.playBtn = (ImageView) convertView
                        .findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            // attrType is a field shared across rows, so after binding it holds the type of the
            // most recently bound row. The click handler reads the type again from items for that
            // reason.
            attrType = items.get(position).getAttrType();

            // Type 4 and any type other than 5 load the attrValue URL plus the style suffix. Type
            // 5 is a video: "-1" shows the uploading placeholder, a non-empty note is used as the
            // thumbnail path, and otherwise the cell gets a black background.
            if (attrType == 4) {

                imageUrl = items.get(position).getAttrValue();
                imageUrl = imageUrl + getImageStyleSuffix();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);

            } else if (attrType == 5) {

                if (items.get(position).getAttrValue().equals("-1")) {
                    holder.imageView.setImageResource(R.mipmap.video_uploading);
                } else if (!TextUtils.isEmpty(items.get(position).getNote())) {
                    imageUrl = AppConfig.getUrl("download") + "?path=" + items.get(position).getNote();
                    imageUrl = imageUrl + getImageStyleSuffix();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);
                } else {
                    holder.imageView.setBackgroundColor(getResources().getColor(R.color.black));
                }

            } else {
                imageUrl = items.get(position).getAttrValue();
                imageUrl = imageUrl + getImageStyleSuffix();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);
            }


            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (pageType.equals("path_combine")) {
                        if (combinePath != null) {
                            String url = "https://viewer.example/inspection/shareseadragon" + combinePath;
                            openWebView(url, "图片浏览", "View WSI");
                        }
                    } else {

                        // Re-read here because, by the time of the click, the shared attrType
                        // field may belong to another row.
                        attrType = items.get(position).getAttrType();

                        if (attrType == 5) {

                            if (items.get(position).getAttrValue().equals("-1")) {
                                ToastUtils.showToast(DiopterDetailActivity.this, "视频正在上传中，请刷新再试");
                            } else {
                                String videoURL = AppConfig.getUrl("download") + "?path=" + items.get(position).getAttrValue();
                                Intent intent = new Intent(DiopterDetailActivity.this, VideoViewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("videoURL", videoURL);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                            }
                        } else {
                            //记录列表中是否含有视频项
                            int flag = 0;
                            ArrayList<String> list = new ArrayList<String>();
                            for (MedicalValue2 item : items) {
                                if (item.getAttrType() == 5) {
                                    flag = 1;
                                    continue;
                                }
                                list.add(item.getAttrValue());
                            }

                            if (flag == 1) {
                                openAlbum(list, list.get(position - 1));
                            } else {
                                openAlbum(list, list.get(position));
                            }
                        }
                    }

                }
            });

            // The play overlay appears only on videos whose upload has finished, meaning attrValue
            // is not "-1".
            if (attrType == 5) {
                if (items.get(position).getAttrValue().equals("-1")) {
                    holder.playBtn.setVisibility(View.GONE);
                } else {
                    holder.playBtn.setVisibility(View.VISIBLE);
                }
            } else {
                holder.playBtn.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Sends a DELETE to the configured delete URL with the record id appended, and an empty body
     * map. Success closes the screen with result code 10002. Errors and server messages change
     * nothing here. An empty reply calls this method again, with no limit on the number of
     * retries.
     */
    private void deleteDiopter(final String id) {
        showProgressDialog(progressDialog);

        HashMap<String, Object> data = new HashMap<String, Object>();
        String url = AppConfig.getConfigItem("deleteDiopters") + id;

        Logger.getInstance().error(PatientAddActivity.class, "deleteDiopters data:" + data);

        NovateHelper novate = new NovateHelper(this);
        novate.request("delete", url, data, progressDialog, new NovateHelper.NovateCallback() {

            @Override
            public void onSuccess(Map<String, String> baseBean) {
                finishWithResultCode(10002);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onEmpty() {
                deleteDiopter(id);
            }
        });
    }


    /**
     * Caches the two views of a recycled grid cell in its tag, so getView skips findViewById when
     * convertView is reused.
     */
    static final class ImageHolder {
        private ImageView imageView;
        private ImageView playBtn;
    }

    /**
     * Status "3" hides the scrolling content and the bottom bar and shows the failure panel.
     * Inside that panel, the delete button is hidden unless the logged-in doctor created the
     * record. Any other status only hides the failure panel; views hidden by an earlier "3" load
     * are not shown again here.
     */
    private void showStatus(DiopterDetail item) {

        if (item.getStatus().equals("3")) {
            refreshLayout.getLayout().setVisibility(GONE);
            failureLayout.setVisibility(VISIBLE);
            bottomLayout.setVisibility(GONE);

            String doctorId = item.getDoctorId();
            if (!currentDoctorId.equals(doctorId)) {
                failureDeleteBtn.setVisibility(View.GONE);
            }

        } else {
            failureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a PUT with the record id and the trimmed remark, both added through putIfNotEmpty. The
     * displayed visit date is not sent, so a date chosen in the picker changes only what is on
     * screen. Success finishes with result code 10002. An error or a server message enables the
     * finish button again. An empty reply resubmits the same save.
     */
    private void saveDiopter(final String id) {
        String remark = remarkEdit.getText().toString().trim();

        showProgressDialog(progressDialog);

        HashMap<String, Object> data = new HashMap<String, Object>();
        putIfNotEmpty(data, "encryptId", id);
        putIfNotEmpty(data, "remark", remark);

        String url = AppConfig.getConfigItem("putDiopters");

        Logger.getInstance().error(PatientAddActivity.class, "putDiopters data:" + data);

        NovateHelper novate = new NovateHelper(this);
        novate.request("put", url, data, progressDialog, new NovateHelper.NovateCallback() {

            @Override
            public void onSuccess(Map<String, String> baseBean) {
                finishWithResultCode(10002);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishBtn.setEnabled(true);
            }

            @Override
            public void onMessage(String msg) {
                finishBtn.setEnabled(true);
            }

            @Override
            public void onEmpty() {
                saveDiopter(id);
            }
        });
    }

    /**
     * Updates only the label. The visitDate field keeps the value from the last load.
     */
    private void showDate(Date date) {
        visitDateValue.setText(formatDate(date));
    }

    // 获取屈光检测详情
    private void requestDiopters(final String examId, final AnimatedProgressDialog progressDialog) {

        HashMap<String, Object> data = new HashMap<String, Object>();
        String url = AppConfig.getConfigItem("getDiopters") + examId;

        Logger.getInstance().error(PatientAddActivity.class, "getDiopters data:" + data);

        NovateHelper novate = new NovateHelper(this);
        novate.request("get", url, data, progressDialog, new NovateHelper.NovateCallback() {

            @Override
            public void onSuccess(Map<String, String> baseBean) {
                String returnObj = baseBean.get("returnObject");

                DiopterDetail item = new ResponseParser().parseDiopterDetail(returnObj);
                // A null parse result leaves the screen as it was and only stops the refresh
                // animation.
                if (item != null) {
                    showCustomer(item);
                    showVisitDate(item);
                    showDiopters(item);
                    showDoctorControls(item);
                    showRedFlexImages(item);
                    showCollectFiles(item);
                    showRemark(item);
                    showStatus(item);
                }
                finishRefresh();
                Logger.getInstance().error(PatientAddActivity.class, "getVisionExams data:" + returnObj);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishRefresh();
            }

            @Override
            public void onMessage(String msg) {
                finishRefresh();
            }

            @Override
            public void onEmpty() {
                // An empty reply repeats the same request with the same id and dialog, as many
                // times as the server keeps replying empty.
                requestDiopters(examId, progressDialog);
            }
        });
    }

    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * The isShowing check stops a second show call while an earlier request is still in progress.
     */
    private void showProgressDialog(AnimatedProgressDialog progressDialog) {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    private void openWebView(String url, String title, String type) {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("type", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Passes the full list of non-video URLs together with the one to open first, so the album
     * screen can page between them.
     */
    private void openAlbum(ArrayList<String> pathList, String selectPath) {
        Intent intent = new Intent(this, AlbumItemAtyForJs.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pathList", pathList);
        bundle.putString("selectPath", selectPath);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Treats the grid as two columns and adds up the measured height of the first item in each
     * row. For 5 items the loop visits positions 0, 2 and 4; at 120 px each, the height set is 360
     * px. measure(0, 0) measures with no size limit in either direction. Setting an explicit
     * height lets the grid show every row without scrolling on its own.
     */
    private void fixGridHeight(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        // 计算高度
        int height = 0;
        // 获得行数
        for (int i = 0; i < adapter.getCount(); i += 2) {
            // Passing null builds a fresh cell for each measured row, which runs that row's
            // binding and image loading once more.
            View gridItem = adapter.getView(i, null, gridView);
            gridItem.measure(0, 0);
            // 获得行高
            height += gridItem.getMeasuredHeight();
        }

        // 设置高度
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = height;
        gridView.setLayoutParams(params);
    }

    private void showDatePicker(Date date) {
        // A new picker is built on every call, so the listener and range below are set up again
        // each time edit is pressed.
        datePicker = new com.bigkoo.pickerview.TimePickerView(this, com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);

        Calendar c = Calendar.getInstance();
        // The selectable years run from 200 years before the current year up to the current year.
        datePicker.setRange(c.get(Calendar.YEAR) - 200, c.get(Calendar.YEAR));

        datePicker.setTime(date);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);
        // Called with the parsed visit date, or the current date when it could not be parsed.
        showDate(date);

        datePicker.setOnTimeSelectListener(new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // A date after the present moment is replaced with the current date, so the label
                // never shows a future visit date.
                Date newDate = new Date();
                if (date.after(newDate)) {
                    showDate(newDate);
                } else {
                    showDate(date);
                }
            }
        });
    }


    /**
     * Binds MedicalValue1 items to grid cells and opens the album or video player when a cell is
     * tapped. Both grids in this activity use it with pageType "medical_pictures" and a null
     * combinePath, so the web-viewer branch is not taken for them.
     */
    private class PictureAdapter extends BaseAdapter {

        private String pageType;

        private String combinePath;


        private ArrayList<MedicalValue1> items;

        private LayoutInflater inflater;

        private int attrType;

        private String imageUrl;

        private PictureAdapter(Context context, ArrayList<MedicalValue1> items, String pageType, String combinePath) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.pageType = pageType;
            this.combinePath = combinePath;
            Message message = new Message();
            message.what = MSG_RED_FLEX_LOADED;
            handler4.sendMessage(message);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ImageHolder holder;
            if (convertView == null) {
                holder = new ImageHolder();
                convertView = inflater.inflate(R.layout.activity_medical_details_gridview_item, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.activity_medical_details_gridview_item_imageview);
                holder.playBtn = (ImageView) convertView
                        .findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            // Stored in the shared field, so after binding it reflects the last row bound, not
            // necessarily the row later tapped.
            attrType = items.get(position).getAttrType();

            // Items built by showRedFlexImages and showCollectFiles set only attrValue, so their
            // attrType is whatever MedicalValue1 defaults to. Unless that default is 5, they reach
            // the image-URL branches.
            if (attrType == 4) {

                imageUrl = items.get(position).getAttrValue();
                imageUrl = imageUrl + getImageStyleSuffix();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);

            } else if (attrType == 5) {

                if (items.get(position).getAttrValue().equals("-1")) {
                    holder.imageView.setImageResource(R.mipmap.video_uploading);
                } else if (!TextUtils.isEmpty(items.get(position).getNote())) {
                    imageUrl = AppConfig.getUrl("download") + "?path=" + items.get(position).getNote();
                    imageUrl = imageUrl + getImageStyleSuffix();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);
                } else {
                    holder.imageView.setBackgroundColor(getResources().getColor(R.color.black));
                }

            } else {
                imageUrl = items.get(position).getAttrValue();
                imageUrl = imageUrl + getImageStyleSuffix();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);
            }


            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The web viewer opens only when pageType is "path_combine" and combinePath is
                    // non-null. Otherwise the tap is handled as a video or album open.
                    if (pageType.equals("path_combine")) {
                        if (combinePath != null) {
                            String url = "https://viewer.example/inspection/shareseadragon" + combinePath;
                            openWebView(url, "图片浏览", "View WSI");
                        }
                    } else {

                        attrType = items.get(position).getAttrType();

                        if (attrType == 5) {

                            // A video whose attrValue is "-1" is still uploading, so a toast is
                            // shown instead of the player. Otherwise attrValue is the server path
                            // handed to VideoViewActivity as a download URL.
                            if (items.get(position).getAttrValue().equals("-1")) {
                                ToastUtils.showToast(DiopterDetailActivity.this, "视频正在上传中，请刷新再试");
                            } else {
                                String videoURL = AppConfig.getUrl("download") + "?path=" + items.get(position).getAttrValue();
                                Intent intent = new Intent(DiopterDetailActivity.this, VideoViewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("videoURL", videoURL);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                            }
                        } else {
                            //记录列表中是否含有视频项
                            int flag = 0;
                            ArrayList<String> list = new ArrayList<String>();
                            for (MedicalValue2 item : items) {
                                if (item.getAttrType() == 5) {
                                    flag = 1;
                                    continue;
                                }
                                list.add(item.getAttrValue());
                            }

                            // flag records whether any video was skipped, and in that case the
                            // index into the shorter list is moved back by one. With no videos,
                            // list positions match grid positions.
                            if (flag == 1) {
                                openAlbum(list, list.get(position - 1));
                            } else {
                                openAlbum(list, list.get(position));
                            }
                        }
                    }

                }
            });

            // Uses the attrType value from this bind, since the click listener has not run yet, to
            // show the play overlay only on finished uploads.
            if (attrType == 5) {
                if (items.get(position).getAttrValue().equals("-1")) {
                    holder.playBtn.setVisibility(View.GONE);
                } else {
                    holder.playBtn.setVisibility(View.VISIBLE);
                }
            } else {
                holder.playBtn.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

}
