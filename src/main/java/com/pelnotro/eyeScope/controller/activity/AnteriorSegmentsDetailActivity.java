/*
 * Shows one anterior-segment exam record, fetched by the encryptId extra: patient card, visit
 * data, both eyes' findings, and three grids of server pictures and videos. The doctor who made
 * the record can switch to edit mode. Findings then open pickers, and each grid leads with an add
 * tile that takes pictures from the camera (then crop) or the album. Saving posts one upload
 * message per new local picture to handler. onRestoreData stores each returned server path and
 * counts down pendingUploads; at zero, submitRecord sends a PUT and reopens the record in a fresh
 * screen. Delete and the diagnosis-report button work on the loaded record.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.AnteriorSegmentDetail;
import com.pelnotro.eyeScope.bean.CustomerBase;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.ExamineReportStatus;
import com.pelnotro.eyeScope.camera.AlbumItemAtyForJs;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.ActionSheetDialog;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.AnteriorOptionInputDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 眼前节检查详情: 按 encryptId 读取一条眼前节检查, 显示患者、就诊信息、各项结果和图片/视频
 */
public class AnteriorSegmentsDetailActivity extends BaseActivity {

    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private TextView headerTitleText;
    private RefreshLayout refreshLayout;
    private AnimatedProgressDialog loadingDialog;

    /**
     * Two patient cards share this screen; showCustomer makes one of them visible.
     */
    private ConstraintLayout studentLayout, noStudentLayout;
    private ImageView studentHeadView, studentTypeView, userSexView, noStudentHeadView, noStudentSexView;
    private TextView userNameText, userAgeText, schoolText, gradeText, classText;
    private TextView noStudentNameText, noStudentAgeText, noStudentPhoneText;

    private ImageView newTimeArrow, eyeTypeMoreIcon, durationMoreIcon;
    private TextView visitDateText, eyeTypeText, symptomText, durationText, durationUnitText;
    private TextView doctorNameText;

    /**
     * The findings views; the text shown in the editable ones is exactly what submitRecord sends.
     */
    private TextView lMydriasisText, rMydriasisText, lConjunctivaText, rConjunctivaText, lCorneaText, rCorneaText;
    private TextView lAnteriorDepthText, rAnteriorDepthText, lAnteriorStatusText, rAnteriorStatusText;
    private TextView lIrisText, rIrisText, lPupilDiameterText, rPupilDiameterText, lPupilStatusText, rPupilStatusText;
    private TextView lPupilDirectLightText, rPupilDirectLightText, lPupilIndirectLightText, rPupilIndirectLightText;
    private TextView lRapdText, rRapdText, lLensText, rLensText, lNucleusText, rNucleusText;
    private TextView lIntraocularText, rIntraocularText, lVitreumText, rVitreumText, remarkText;

    /**
     * Each grid is paired with its own adapter and with a label shown when the grid is empty.
     */
    private GridView rightGrid, leftGrid, pictureGrid;
    private TextView rightNoData, leftNoData, pictureNoData;
    private PictureAdapter rightAdapter, leftAdapter, pictureAdapter;

    /**
     * Taken from the intent extras and appended to the GET and DELETE URLs; it is also sent in the
     * PUT body.
     */
    private String encryptId;
    /**
     * Set by showCustomer from the loaded record and passed to the patient screen. It stays null
     * until a load returns a customer.
     */
    private String patientEncryptId;

    private LinearLayout bottomLayout;
    private Button editButton, deleteButton, finishButton, reportButton;
    /**
     * Once set, adapters put an add tile at position 0, finding taps open pickers, and the bottom
     * bar and report button stay hidden. It is set only to true here; a successful save opens a
     * fresh screen instead of switching it back.
     */
    private boolean editing;
    /**
     * Null until the first successful load; openReport reads its image fields.
     */
    private AnteriorSegmentDetail detail;
    /**
     * The record's diagnosis report, found by showReportStatus; null means none exists yet.
     */
    private ExamineReportStatus diagnosisReportStatus;

    /** The grid the add tile was tapped in: the pictures picked or taken go there. */
    private PictureAdapter pickTarget;
    /**
     * Holds the camera's output file first, then the crop's output file; onActivityResult reads it
     * for the request that just returned.
     */
    private Uri captureUri;
    /**
     * Incremented for each upload posted and decremented in onRestoreData; the record is sent when
     * it reaches zero.
     */
    private int pendingUploads;
    /**
     * REQUEST_CAMERA serves as both the permission request code and the camera activity code;
     * these arrive in different callbacks, so they do not clash.
     */
    private static final int REQUEST_CAMERA = 127;
    private static final int REQUEST_CROP = 128;
    private static final int REQUEST_ALBUM = 188;

    /** The findings the doctor may change (written as text, as the new-record screen writes them), with their dictionaries. */
    private static final int[] EDIT_IDS = {R.id.anterior_segments_lConjunctiva, R.id.anterior_segments_rConjunctiva,
            R.id.anterior_segments_lCornea, R.id.anterior_segments_rCornea, R.id.anterior_segments_lAnteriorChamberDepth,
            R.id.anterior_segments_rAnteriorChamberDepth, R.id.anterior_segments_lAnteriorChamberStatus,
            R.id.anterior_segments_rAnteriorChamberStatus, R.id.anterior_segments_lIris, R.id.anterior_segments_rIris,
            R.id.anterior_segments_lPupilDiameter, R.id.anterior_segments_rPupilDiameter, R.id.anterior_segments_lPupilStatus,
            R.id.anterior_segments_rPupilStatus, R.id.anterior_segments_lVitreum, R.id.anterior_segments_rVitreum,
            R.id.anterior_segments_remark_tvw};
    /**
     * Index-aligned with EDIT_IDS: entry i is the PUT parameter name for the view EDIT_IDS[i].
     */
    private static final String[] EDIT_KEYS = {"lConjunctiva", "rConjunctiva", "lCornea", "rCornea", "lAnteriorChamberDepth",
            "rAnteriorChamberDepth", "lAnteriorChamberStatus", "rAnteriorChamberStatus", "lIris", "rIris", "lPupilDiameter",
            "rPupilDiameter", "lPupilStatus", "rPupilStatus", "lVitreum", "rVitreum", "remark"};
    /**
     * Index-aligned with EDIT_IDS. An empty entry gives the finding dialog no items, so those
     * findings (for example index 4, the left chamber depth) can only be typed.
     */
    private static final String[] EDIT_DICTS = {"conjunctiva", "conjunctiva", "cornea", "cornea", "", "", "", "", "iris", "iris",
            "", "", "pupil_status", "pupil_status", "vitreum", "vitreum", ""};
    /** The findings kept as dictionary ids (as the new-record screen sends them): shown by their value, picked from their dictionary. */
    private static final int[] DICT_IDS = {R.id.anterior_segments_lPupilDirectLightReflection,
            R.id.anterior_segments_rPupilDirectLightReflection, R.id.anterior_segments_lPupilIndirectLightReflection,
            R.id.anterior_segments_rPupilIndirectLightReflection, R.id.anterior_segments_lPupilRapd, R.id.anterior_segments_rPupilRapd,
            R.id.anterior_segments_lLens, R.id.anterior_segments_rLens, R.id.anterior_segments_lNucleusChaosLev,
            R.id.anterior_segments_rNucleusChaosLev, R.id.anterior_segments_lIntraocularLens, R.id.anterior_segments_rIntraocularLens};
    /**
     * Index-aligned with DICT_IDS: entry i is the PUT parameter that carries dictValues[i].
     */
    private static final String[] DICT_PARAMS = {"lPupilDirectLightReflection", "rPupilDirectLightReflection",
            "lPupilIndirectLightReflection", "rPupilIndirectLightReflection", "lPupilRapd", "rPupilRapd", "lLens", "rLens",
            "lNucleusChaosLev", "rNucleusChaosLev", "lIntraocularLens", "rIntraocularLens"};
    /**
     * Index-aligned with DICT_IDS. showFields uses these keys to turn stored ids into display
     * text, and showDictDialog uses them to list the choices; for example, index 4 (left RAPD)
     * uses "meical_result".
     */
    private static final String[] DICT_KEYS = {"PLR", "PLR", "PLR", "PLR", "meical_result", "meical_result", "lens", "lens",
            "nucleus_chaos", "nucleus_chaos", "intraocular_lens", "intraocular_lens"};
    /**
     * The dictionary id currently chosen for each DICT_IDS entry. showFields seeds it from the
     * record so that an untouched finding is sent back unchanged.
     */
    private final String[] dictValues = new String[DICT_IDS.length];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_anterior_segments_detail;
    }

    /**
     * Only looks up views. initViews and initData use these fields, so this must run before them.
     */
    @Override
    protected void initListeners() {
        headerLeftLayout = findViewById(R.id.include_header_left_llt);
        headerRightLayout = findViewById(R.id.include_header_right_llt);
        headerTitleText = findViewById(R.id.header_middle_tvw);
        refreshLayout = findViewById(R.id.refreshLayout);

        studentLayout = findViewById(R.id.mw_student_clt);
        noStudentLayout = findViewById(R.id.mw_no_student_clt);
        studentHeadView = findViewById(R.id.mw_student_head_ivw);
        studentTypeView = findViewById(R.id.mw_student_type_ivw);
        userSexView = findViewById(R.id.mw_user_sex_ivw);
        noStudentHeadView = findViewById(R.id.mw_no_student_head_ivw);
        noStudentSexView = findViewById(R.id.mw_no_student_user_sex_ivw);
        userNameText = findViewById(R.id.mw_user_name_tvw);
        userAgeText = findViewById(R.id.mw_user_age_tvw);
        schoolText = findViewById(R.id.mw_user_school_value_tvw);
        gradeText = findViewById(R.id.mw_user_grade_value_tvw);
        classText = findViewById(R.id.mw_user_class_value_tvw);
        noStudentNameText = findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeText = findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneText = findViewById(R.id.mw_no_student_user_phone_number_tvw);

        newTimeArrow = findViewById(R.id.include_new_arrow);
        eyeTypeMoreIcon = findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreIcon = findViewById(R.id.encounters_duration_more_ivw);
        visitDateText = findViewById(R.id.include_new_time_vaule_tv);
        eyeTypeText = findViewById(R.id.encounters_eye_type_value_tvw);
        symptomText = findViewById(R.id.encounters_symptom_value_tvw);
        durationText = findViewById(R.id.encounters_duration_value_tvw);
        durationUnitText = findViewById(R.id.encounters_duration_unit_tvw);
        doctorNameText = findViewById(R.id.create_doctor_name_tvw);

        lMydriasisText = findViewById(R.id.anterior_segments_lMydriasis_tvw);
        rMydriasisText = findViewById(R.id.anterior_segments_rMydriasis_tvw);
        lConjunctivaText = findViewById(R.id.anterior_segments_lConjunctiva);
        rConjunctivaText = findViewById(R.id.anterior_segments_rConjunctiva);
        lCorneaText = findViewById(R.id.anterior_segments_lCornea);
        rCorneaText = findViewById(R.id.anterior_segments_rCornea);
        lAnteriorDepthText = findViewById(R.id.anterior_segments_lAnteriorChamberDepth);
        rAnteriorDepthText = findViewById(R.id.anterior_segments_rAnteriorChamberDepth);
        lAnteriorStatusText = findViewById(R.id.anterior_segments_lAnteriorChamberStatus);
        rAnteriorStatusText = findViewById(R.id.anterior_segments_rAnteriorChamberStatus);
        lIrisText = findViewById(R.id.anterior_segments_lIris);
        rIrisText = findViewById(R.id.anterior_segments_rIris);
        lPupilDiameterText = findViewById(R.id.anterior_segments_lPupilDiameter);
        rPupilDiameterText = findViewById(R.id.anterior_segments_rPupilDiameter);
        lPupilStatusText = findViewById(R.id.anterior_segments_lPupilStatus);
        rPupilStatusText = findViewById(R.id.anterior_segments_rPupilStatus);
        lPupilDirectLightText = findViewById(R.id.anterior_segments_lPupilDirectLightReflection);
        rPupilDirectLightText = findViewById(R.id.anterior_segments_rPupilDirectLightReflection);
        lPupilIndirectLightText = findViewById(R.id.anterior_segments_lPupilIndirectLightReflection);
        rPupilIndirectLightText = findViewById(R.id.anterior_segments_rPupilIndirectLightReflection);
        lRapdText = findViewById(R.id.anterior_segments_lPupilRapd);
        rRapdText = findViewById(R.id.anterior_segments_rPupilRapd);
        lLensText = findViewById(R.id.anterior_segments_lLens);
        rLensText = findViewById(R.id.anterior_segments_rLens);
        lNucleusText = findViewById(R.id.anterior_segments_lNucleusChaosLev);
        rNucleusText = findViewById(R.id.anterior_segments_rNucleusChaosLev);
        lIntraocularText = findViewById(R.id.anterior_segments_lIntraocularLens);
        rIntraocularText = findViewById(R.id.anterior_segments_rIntraocularLens);
        lVitreumText = findViewById(R.id.anterior_segments_lVitreum);
        rVitreumText = findViewById(R.id.anterior_segments_rVitreum);
        remarkText = findViewById(R.id.anterior_segments_remark_tvw);

        rightGrid = findViewById(R.id.anterior_segments_right_gridview);
        leftGrid = findViewById(R.id.anterior_segments_left_gridview);
        pictureGrid = findViewById(R.id.anterior_segments_gridview);
        rightNoData = findViewById(R.id.anterior_segments_right_nodata_tvw);
        leftNoData = findViewById(R.id.anterior_segments_left_nodata_tvw);
        pictureNoData = findViewById(R.id.anterior_segments_gridview_nodata_tvw);
        bottomLayout = findViewById(R.id.anterior_segments_bottom_llt);
        editButton = findViewById(R.id.anterior_segments_edit_btn);
        deleteButton = findViewById(R.id.anterior_segments_delete_btn);
        finishButton = findViewById(R.id.anterior_segments_finish_btn);
        reportButton = findViewById(R.id.details_report_btn);
    }

    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        // These views always have a click listener, but widgetClick reacts to them only while
        // editing.
        for (int id : EDIT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : DICT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Passes no dialog because the refresh layout shows its own indicator; every callback of
        // loadDetail ends that indicator with finishRefresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadDetail(null);
            }
        });
    }

    @Override
    protected void initData() {
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleText.setText(getString(R.string.anterior_segments_detail_title));
        // The record is display-only: the encounter pickers keep no arrows.
        newTimeArrow.setVisibility(View.GONE);
        eyeTypeMoreIcon.setVisibility(View.GONE);
        durationMoreIcon.setVisibility(View.GONE);
        durationText.setEnabled(false);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            encryptId = extras.getString("encryptId");
        }
        // The dialog can be dismissed with back but not by touching outside it; it is shared by
        // load, save and delete requests.
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        rightAdapter = new PictureAdapter(this);
        leftAdapter = new PictureAdapter(this);
        pictureAdapter = new PictureAdapter(this);
        rightGrid.setAdapter(rightAdapter);
        leftGrid.setAdapter(leftAdapter);
        pictureGrid.setAdapter(pictureAdapter);
        // Each adapter also handles taps in its own grid, so onItemClick knows which grid, and
        // which items, the tap belongs to.
        rightGrid.setOnItemClickListener(rightAdapter);
        leftGrid.setOnItemClickListener(leftAdapter);
        pictureGrid.setOnItemClickListener(pictureAdapter);
    }

    @Override
    protected void setupViews() {
        loadDetail(loadingDialog);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                // Leaves with result 10001, the same result as the back key.
                finishWithResult(10001);
                break;
            case R.id.mw_student_clt:
            case R.id.mw_no_student_clt:
                // Before a load has returned a customer, patientEncryptId is null and the patient
                // screen receives a null id.
                Intent intent = new Intent(this, PatientDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("encryptId", patientEncryptId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                break;
            case R.id.anterior_segments_edit_btn:
                editing = true;
                // Refresh is turned off because a reload rewrites every finding and clears every
                // grid through fillGrid, which would discard unsaved edits.
                refreshLayout.setEnableRefresh(false);
                bottomLayout.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
                // In edit mode each grid leads with its add tile.
                for (TextView noData : new TextView[]{rightNoData, leftNoData, pictureNoData}) {
                    noData.setVisibility(View.GONE);
                }
                // Refreshing each adapter makes getCount include the add tile.
                rightAdapter.notifyDataSetChanged();
                leftAdapter.notifyDataSetChanged();
                pictureAdapter.notifyDataSetChanged();
                break;
            case R.id.anterior_segments_delete_btn:
                new AlertDialogBuilder(this).builder().setMessage("确定删除吗").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteRecord(encryptId);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
                break;
            case R.id.anterior_segments_finish_btn:
                // Disabled so a second tap cannot start a second save. onTaskComplete, and
                // onMessage and onError of the PUT, enable it again.
                finishButton.setEnabled(false);
                uploadPictures();
                break;
            case R.id.details_report_btn:
                openReport();
                break;
            default:
                // The index i found by the id selects the matching dictionary. An id in neither
                // array is ignored.
                for (int i = 0; i < EDIT_IDS.length; i++) {
                    if (editing && v.getId() == EDIT_IDS[i]) {
                        showFindingDialog((TextView) v, EDIT_DICTS[i]);
                    }
                }
                for (int i = 0; i < DICT_IDS.length; i++) {
                    if (editing && v.getId() == DICT_IDS[i]) {
                        showDictDialog((TextView) v, i);
                    }
                }
        }
    }

    /**
     * The report button's label says what it does: "出报告" opens the editor for a diagnosis
     * report on this record, "诊断报告" reads the one written. A report needs an eye picture.
     */
    private void openReport() {
        // Reads the image fields of the record as loaded, not the grids.
        if (TextUtils.isEmpty(detail.getLeftImg()) && TextUtils.isEmpty(detail.getRightImg())) {
            new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false)
                    .setMessage("左右眼至少有一张图片").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
            return;
        }
        Bundle bundle = new Bundle();
        Intent intent;
        // Without a diagnosis report, the editor opens with the whole record; with one, its share
        // id opens the read-only report. showReportStatus hides this button from non-creators when
        // no report exists, so only the creator can reach the editor.
        if (diagnosisReportStatus == null) {
            intent = new Intent(this, ReportActivity.class);
            bundle.putString("reportText1", "诊断报告");
            bundle.putParcelable("anteriorSegmentDetail1", detail);
        } else {
            intent = new Intent(this, ReportDetailActivity.class);
            bundle.putString("reportShareId", diagnosisReportStatus.getShareId());
            bundle.putString("reportText", "诊断报告");
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /** Picks a finding kept as a dictionary id. */
    private void showDictDialog(final TextView target, final int index) {
        // No free input here: the choice is stored as its id at the same index, so submitRecord
        // sends the id while the view shows the value.
        OptionInputDialog dialog = new OptionInputDialog(this).builder();
        dialog.setTitle("检查结果");
        dialog.setInputVisible(false);
        dialog.setItems(EyeApplication.dbAdapter.getDictsByDictKey(DICT_KEYS[index]));
        dialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
            @Override
            public void onSelect(Dicts dicts) {
                target.setText(dicts.getDictValue());
                dictValues[index] = dicts.getDictId();
            }
        });
        dialog.show();
    }

    private void showPictureSourceDialog() {
        new ActionSheetDialog(this).builder().setTitle("选择图片").setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("相机", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                if (ContextCompat.checkSelfPermission(AnteriorSegmentsDetailActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    // The result arrives in onRequestPermissionsResult, which opens the camera if
                    // the first permission was granted.
                    ActivityCompat.requestPermissions(AnteriorSegmentsDetailActivity.this, new String[]{"android.permission.CAMERA"}, REQUEST_CAMERA);
                } else {
                    openCamera();
                }
            }
        }).addSheetItem("相册", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                // getCount includes the add tile, so a grid with 3 pictures reports 4 and up to 6
                // more can be picked, for at most 9 in the grid.
                PictureSelector.create(AnteriorSegmentsDetailActivity.this).openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_pelnotro_style).maxSelectNum(10 - pickTarget.getCount()).selectionMode(2)
                        .isCamera(false).forResult(REQUEST_ALBUM);
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or any other request code, goes to the superclass handler, and nothing opens.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The camera app writes the photo to a new file of the pictures folder, then the crop app a 3:4 copy of it. */
    private void openCamera() {
        // The file lives in the app's own external files folder and is named by the current time
        // in milliseconds; mkdirs has no effect if the folder already exists.
        File dir = new File(getExternalFilesDir(null), "medicalPictures");
        dir.mkdirs();
        captureUri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
        // These are the standard image-capture action and its output extra: the camera app writes
        // the full photo to captureUri instead of returning a thumbnail.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", captureUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        intent.putExtra("outputX", 900);
        intent.putExtra("outputY", 1200);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        // The crop result is written next to the source with a "_crop" suffix. captureUri is
        // switched to it so that the REQUEST_CROP result adds the cropped file and not the
        // original.
        captureUri = Uri.fromFile(new File(new File(uri.getPath()).getParent(), System.currentTimeMillis() + "_crop.jpg"));
        intent.putExtra("output", captureUri);
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, crop or album adds nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            cropImage(captureUri);
        } else if (requestCode == REQUEST_CROP) {
            // Only the cropped copy is added; the uncropped photo stays in the folder.
            addPicture(captureUri.getPath());
        } else if (requestCode == REQUEST_ALBUM) {
            for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                // An album pick uses its cropped path if there is one, then its compressed path,
                // then the original.
                addPicture(media.isCut() ? media.getCutPath() : media.isCompressed() ? media.getCompressPath() : media.getPath());
            }
        }
    }

    /** A picture of this device: shown from its file, uploaded when the record is saved. */
    private void addPicture(String file) {
        // An empty path adds nothing to the grid.
        if (TextUtils.isEmpty(file)) {
            return;
        }
        Map<String, String> item = new HashMap<>();
        // "imagePath" is used for display, "file" is the local path to upload, and "id" matches
        // the upload result back to this item. There is no "path" key yet, which is how
        // uploadPictures and onRestoreData recognise it as not yet uploaded.
        item.put("imagePath", "file://" + file);
        item.put("type", "image");
        item.put("file", file);
        item.put("id", UUID.randomUUID().toString());
        // Goes to the grid whose add tile was tapped last.
        pickTarget.items.add(item);
        pickTarget.notifyDataSetChanged();
    }

    /** Uploads the pictures added in edit mode (folder exam/as), then sends the record. */
    private void uploadPictures() {
        // pendingUploads counts one message per item without a server path, across all three
        // grids. Items loaded from the server carry a path and are skipped.
        pendingUploads = 0;
        for (PictureAdapter adapter : new PictureAdapter[]{rightAdapter, leftAdapter, pictureAdapter}) {
            for (Map<String, String> item : adapter.items) {
                if (item.get("path") == null) {
                    pendingUploads++;
                    Bundle bundle = new Bundle();
                    bundle.putString("updloadFolder", "exam/as");
                    bundle.putString("filePath", item.get("file"));
                    bundle.putString("fileType", "4");
                    bundle.putString("id", item.get("id"));
                    Message message = new Message();
                    message.setData(bundle);
                    // Each message carries the target folder, the local file, a file type of "4"
                    // and the item id; onRestoreData uses the id to match the result.
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        }
        // With no new local pictures, the record is sent at once.
        if (pendingUploads == 0) {
            submitRecord();
        }
    }

    /** One file uploaded: its server path is kept; the record is sent once all are. */
    @Override
    protected void onRestoreData(Bundle data) {
        for (PictureAdapter adapter : new PictureAdapter[]{rightAdapter, leftAdapter, pictureAdapter}) {
            for (Map<String, String> item : adapter.items) {
                // Checking the path first skips items already stored, including server items,
                // which have no "id" key. It also keeps a repeated result from decrementing the
                // count twice.
                if (item.get("path") == null && item.get("id").equals(data.getString("id"))) {
                    item.put("path", data.getString("medicalUploadFilePath"));
                    pendingUploads--;
                }
            }
        }
        // Only the result that brings the count to zero sends the record.
        if (pendingUploads == 0) {
            submitRecord();
        }
    }

    /** An upload failed: nothing is sent, the user may save again. */
    @Override
    protected void onTaskComplete() {
        // Re-enabling finish lets uploadPictures run again; it posts uploads only for items still
        // without a path.
        finishButton.setEnabled(true);
        ToastUtils.showToast(this, "上传文件失败");
    }

    /** The server paths of a grid's pictures of one type, comma-joined. */
    private static String paths(PictureAdapter adapter, String type) {
        StringBuilder joined = new StringBuilder();
        for (Map<String, String> item : adapter.items) {
            if (type.equals(item.get("type"))) {
                // Items of the other type are skipped. Two images "a.jpg" and "b.jpg" give
                // "a.jpg,b.jpg", and a grid with none gives "".
                joined.append(joined.length() == 0 ? "" : ",").append(item.get("path"));
            }
        }
        return joined.toString();
    }

    /** Picks a finding from its dictionary or takes it as typed. */
    private void showFindingDialog(final TextView target, String dictKey) {
        AnteriorOptionInputDialog dialog = new AnteriorOptionInputDialog(this).builder();
        dialog.setTitle("检查结果");
        dialog.setInputVisible(true);
        // An empty dictionary key gives an empty list, so only the typed input is offered.
        dialog.setItems(dictKey.isEmpty() ? new ArrayList<Dicts>() : EyeApplication.dbAdapter.getDictsByDictKey(dictKey));
        dialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
            @Override
            public void onSelect(Dicts dicts) {
                // Both the picked value and the typed text only change the view; submitRecord
                // reads them back from there.
                target.setText(dicts.getDictValue());
            }
        });
        dialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
            @Override
            public void onConfirm(String value) {
                target.setText(value);
            }
        });
        dialog.show();
    }

    /** PUT the findings as shown; on success the record is opened again. */
    private void submitRecord() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("encryptId", encryptId);
        for (int i = 0; i < EDIT_IDS.length; i++) {
            // The text shown is trimmed and sent as the finding, so a picked dictionary value goes
            // out as its text, not as an id.
            String value = ((TextView) findViewById(EDIT_IDS[i])).getText().toString().trim();
            // The placeholder that emptyToUnfilled shows for an empty value is changed to ""
            // before it reaches putIfNotEmpty.
            putIfNotEmpty(params, EDIT_KEYS[i], value.equals(emptyToUnfilled(null)) ? "" : value);
        }
        for (int i = 0; i < DICT_IDS.length; i++) {
            // Sends the ids held in dictValues: either those loaded from the record or those
            // picked in showDictDialog.
            putIfNotEmpty(params, DICT_PARAMS[i], dictValues[i]);
        }
        // The pictures as the grids hold them now: a list emptied in edit mode is sent empty.
        params.put("rightImg", paths(rightAdapter, "image"));
        params.put("rightVideo", paths(rightAdapter, "video"));
        params.put("leftImg", paths(leftAdapter, "image"));
        params.put("leftVideo", paths(leftAdapter, "video"));
        params.put("collectFile", paths(pictureAdapter, "image"));
        new NovateHelper(this).request("put", AppConfig.getConfigItem("putAnteriorSegments"), params, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                Bundle extras = new Bundle();
                extras.putString("encryptId", encryptId);
                // Opens the same record in a new screen and closes this one, which reloads it and
                // leaves edit mode.
                startActivityWithContext(AnteriorSegmentsDetailActivity.this, AnteriorSegmentsDetailActivity.class, extras);
                finish();
            }

            @Override
            public void onMessage(String message) {
                finishButton.setEnabled(true);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishButton.setEnabled(true);
            }

            @Override
            public void onEmpty() {
                // Calls submitRecord again, which reads the views and grids afresh and repeats the
                // PUT.
                submitRecord();
            }
        });
    }

    /** On success the screen closes with 10002, which makes the lists reload. */
    private void deleteRecord(final String id) {
        // The record's id is appended to the configured delete URL.
        new NovateHelper(this).request("delete", AppConfig.getConfigItem("deleteAnteriorSegments") + id, new HashMap<String, Object>(), loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                finishWithResult(10002);
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
            }

            @Override
            public void onEmpty() {
                // Repeats the same delete.
                deleteRecord(id);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithResult(10001);
    }

    private void loadDetail(final AnimatedProgressDialog dialog) {
        // The record's id is appended to the configured GET URL; dialog is null when a
        // pull-to-refresh starts the load.
        String url = AppConfig.getConfigItem("getAnteriorSegments") + encryptId;
        new NovateHelper(this).request("get", url, new HashMap<String, Object>(), dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                refreshLayout.finishRefresh();
                detail = new ResponseParser().parseAnteriorSegmentDetail(response.get("returnObject"));
                // An unparsable or empty record leaves the screen as it was.
                if (detail != null) {
                    showCustomer(detail.getCustomer());
                    showEncounter(detail);
                    showFields(detail);
                    showPictures(detail);
                    // Only the doctor who made the record may change or delete it.
                    String doctorId = PrefsManager.getInstance(AnteriorSegmentsDetailActivity.this).getDoctor().getId();
                    // A load that finishes during edit mode keeps the bottom bar hidden.
                    bottomLayout.setVisibility(doctorId.equals(detail.getDoctorId()) && !editing ? View.VISIBLE : View.GONE);
                    showReportStatus(doctorId.equals(detail.getDoctorId()));
                }
            }

            @Override
            public void onMessage(String message) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onEmpty() {
                // Repeats the request with the same dialog.
                loadDetail(dialog);
            }
        });
    }

    /**
     * A diagnosis report (type "3") is read by anyone; its maker may write one while none exists.
     */
    private void showReportStatus(boolean isCreator) {
        // Reset on each load so a deleted report does not linger. If several type "3" entries
        // exist, the last one wins.
        diagnosisReportStatus = null;
        if (detail.getReportStatusList() != null) {
            for (ExamineReportStatus status : detail.getReportStatusList()) {
                if ("3".equals(status.getReportType())) {
                    diagnosisReportStatus = status;
                }
            }
        }
        reportButton.setText(diagnosisReportStatus == null ? "出报告" : "诊断报告");
        // Hidden while editing. Otherwise shown to the creator, or to anyone once a report exists.
        reportButton.setVisibility(!editing && (isCreator || diagnosisReportStatus != null) ? View.VISIBLE : View.GONE);
    }

    /**
     * Sex "0" picks the male artwork; the student card shows only when isStudent is "1".
     */
    private void showCustomer(CustomerBase customer) {
        // Without a customer, the cards and patientEncryptId keep whatever they held before.
        if (customer == null) {
            return;
        }
        patientEncryptId = customer.getEncryptId();
        // Both cards get their artwork whichever one is shown, so the choice of card below needs
        // no further image work.
        if ("0".equals(customer.getSex())) {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            userSexView.setImageResource(R.mipmap.sex_male_student);
            noStudentSexView.setImageResource(R.mipmap.sex_male);
            noStudentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            userSexView.setImageResource(R.mipmap.sex_female_student);
            noStudentSexView.setImageResource(R.mipmap.sex_female);
            noStudentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_woman);
        }
        if ("1".equals(customer.getIsStudent())) {
            userNameText.setText(customer.getName());
            userAgeText.setText(customer.getAge());
            schoolText.setText(customer.getSchoolName());
            // The grade is stored as an id from the "education_level" dictionary; both the raw id
            // and the looked-up value go to defaultIfEmpty.
            String grade = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(), "education_level");
            gradeText.setText(defaultIfEmpty(customer.getGrade(), grade));
            classText.setText(customer.getClasses());
            studentLayout.setVisibility(View.VISIBLE);
            noStudentLayout.setVisibility(View.GONE);
        } else {
            noStudentNameText.setText(customer.getName());
            noStudentAgeText.setText(customer.getAge());
            noStudentPhoneText.setText(customer.getTeleno());
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Duration is stored as number and unit in one text, e.g. "3天"; it is shown as it is.
     */
    private void showEncounter(AnteriorSegmentDetail detail) {
        visitDateText.setText(detail.getVisitDate());
        // The eye type is stored as an id and shown through the "eye_type" dictionary.
        eyeTypeText.setText(EyeApplication.dbAdapter.getDictByDictId(detail.getEyeType(), "eye_type"));
        symptomText.setText(detail.getSymptom());
        durationText.setText(detail.getDuration());
        durationUnitText.setText("");
        doctorNameText.setText(detail.getDoctorName());
    }

    private void showFields(AnteriorSegmentDetail detail) {
        lMydriasisText.setText(toYesNo(detail.getlMydriasis()));
        rMydriasisText.setText(toYesNo(detail.getrMydriasis()));
        lConjunctivaText.setText(detail.getlConjunctiva());
        rConjunctivaText.setText(detail.getrConjunctiva());
        lCorneaText.setText(detail.getlCornea());
        rCorneaText.setText(detail.getrCornea());
        lAnteriorDepthText.setText(detail.getlAnteriorChamberDepth());
        rAnteriorDepthText.setText(detail.getrAnteriorChamberDepth());
        lAnteriorStatusText.setText(detail.getlAnteriorChamberStatus());
        rAnteriorStatusText.setText(detail.getrAnteriorChamberStatus());
        lIrisText.setText(detail.getlIris());
        rIrisText.setText(detail.getrIris());
        lPupilDiameterText.setText(detail.getlPupilDiameter());
        rPupilDiameterText.setText(detail.getrPupilDiameter());
        lPupilStatusText.setText(detail.getlPupilStatus());
        rPupilStatusText.setText(detail.getrPupilStatus());
        // The order here must match views and DICT_KEYS index by index; otherwise a finding would
        // be looked up in the wrong dictionary and sent under the wrong parameter.
        String[] ids = {detail.getlPupilDirectLightReflection(), detail.getrPupilDirectLightReflection(),
                detail.getlPupilIndirectLightReflection(), detail.getrPupilIndirectLightReflection(), detail.getlPupilRapd(),
                detail.getrPupilRapd(), detail.getlLens(), detail.getrLens(), detail.getlNucleusChaosLev(),
                detail.getrNucleusChaosLev(), detail.getlIntraocularLens(), detail.getrIntraocularLens()};
        TextView[] views = {lPupilDirectLightText, rPupilDirectLightText, lPupilIndirectLightText, rPupilIndirectLightText,
                lRapdText, rRapdText, lLensText, rLensText, lNucleusText, rNucleusText, lIntraocularText, rIntraocularText};
        for (int i = 0; i < ids.length; i++) {
            dictValues[i] = ids[i];
            views[i].setText(EyeApplication.dbAdapter.getDictByDictId(ids[i], DICT_KEYS[i]));
        }
        lVitreumText.setText(detail.getlVitreum());
        rVitreumText.setText(detail.getrVitreum());
        // An empty remark shows the placeholder, which submitRecord turns back into "".
        remarkText.setText(emptyToUnfilled(detail.getRemark()));
    }

    /**
     * Images and videos are comma-separated server paths; each grid shows its videos first.
     */
    private void showPictures(AnteriorSegmentDetail detail) {
        fillGrid(rightAdapter, rightNoData, detail.getRightVideo(), detail.getRightImg());
        fillGrid(leftAdapter, leftNoData, detail.getLeftVideo(), detail.getLeftImg());
        // This grid gets no videos, and submitRecord sends only its images.
        fillGrid(pictureAdapter, pictureNoData, null, detail.getCollectFile());
    }

    private void fillGrid(PictureAdapter adapter, TextView noDataView, String videos, String images) {
        // Clearing first makes a reload replace the grid rather than add to it.
        adapter.items.clear();
        addItems(adapter.items, videos, "video");
        addItems(adapter.items, images, "image");
        // In edit mode the add tile takes the place of this label.
        noDataView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<Map<String, String>> items, String paths, String type) {
        if (TextUtils.isEmpty(paths)) {
            return;
        }
        // Empty segments are skipped, so "a.mp4,,b.mp4" gives two items.
        for (String path : paths.split(",")) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            Map<String, String> item = new HashMap<>();
            // The download URL is used for display; the raw "path" marks the item as already on
            // the server, so uploadPictures skips it and submitRecord sends it back.
            item.put("imagePath", AppConfig.getUrl("download") + "?path=" + path);
            item.put("path", path);
            item.put("type", type);
            items.add(item);
        }
    }

    /**
     * One picture grid: a tap on a video plays it, a tap on an image opens the album preview of
     * that grid's images.
     */
    private class PictureAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * The pictures themselves; in edit mode grid positions are one higher than indexes here.
         */
        private final ArrayList<Map<String, String>> items = new ArrayList<>();
        private final LayoutInflater inflater;

        PictureAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /** In edit mode position 0 is the add tile. */
        @Override
        public int getCount() {
            return items.size() + (editing ? 1 : 0);
        }

        /** The picture at a grid position (none for the add tile). */
        @Override
        public Map<String, String> getItem(int position) {
            // With editing on and 2 items, getCount is 3: position 0 returns null for the add
            // tile, and position 1 returns items[0].
            return editing && position == 0 ? null : items.get(position - (editing ? 1 : 0));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view may still hold state from another position, so each branch sets the
            // image, play and delete views again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_medical_details_gridview_item, parent, false);
            }
            ImageView imageView = convertView.findViewById(R.id.activity_medical_details_gridview_item_imageview);
            ImageView playView = convertView.findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
            View deleteView = convertView.findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt);
            if (editing && position == 0) {
                imageView.setImageResource(R.mipmap.add_picture);
                playView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                return convertView;
            }
            final Map<String, String> item = getItem(position);
            if ("video".equals(item.get("type"))) {
                // Videos show a fixed placeholder instead of a frame; the play icon marks them.
                imageView.setImageResource(R.mipmap.video_uploading);
                playView.setVisibility(View.VISIBLE);
            } else {
                // A picture of this device is shown from its file, a stored one as the server's thumbnail.
                ImageLoader.getInstance().displayImage(item.get("file") != null ? item.get("imagePath")
                        : item.get("imagePath") + getImageStyleSuffix(), imageView, EyeApplication.imageOptionsMedical);
                playView.setVisibility(View.GONE);
            }
            deleteView.setVisibility(editing ? View.VISIBLE : View.GONE);
            // The listener is set again on every bind and captures this position's item, so a
            // recycled view deletes the right one.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialogBuilder(AnteriorSegmentsDetailActivity.this).builder().setMessage("确定要删除这张图片?")
                            .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View confirmView) {
                            // The picture leaves only this grid's list. The server record changes
                            // when submitRecord sends the grid as it stands.
                            items.remove(item);
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View cancelView) {
                        }
                    }).show();
                }
            });
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (editing && position == 0) {
                // Records which grid the add tile belongs to, so addPicture and the album's limit
                // use this grid.
                pickTarget = this;
                showPictureSourceDialog();
                return;
            }
            Map<String, String> item = getItem(position);
            if ("video".equals(item.get("type"))) {
                Intent intent = new Intent(AnteriorSegmentsDetailActivity.this, VideoViewActivity.class);
                Bundle bundle = new Bundle();
                // A video plays from the same URL the grid item holds, which is the download URL
                // for server items.
                bundle.putString("videoURL", item.get("imagePath"));
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                return;
            }
            // The preview receives only this grid's images, in grid order, with the tapped one
            // selected; videos are left out.
            ArrayList<String> pathList = new ArrayList<>();
            for (Map<String, String> picture : items) {
                if ("image".equals(picture.get("type"))) {
                    pathList.add(picture.get("imagePath"));
                }
            }
            Intent intent = new Intent(AnteriorSegmentsDetailActivity.this, AlbumItemAtyForJs.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("pathList", pathList);
            bundle.putString("selectPath", item.get("imagePath"));
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }
}
