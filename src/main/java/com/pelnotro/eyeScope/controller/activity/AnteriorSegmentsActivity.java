/*
 * Records an anterior-segment eye examination for one customer. It shows the customer card and
 * looks up any encounter already stored for the chosen visit date. It collects per-eye findings
 * through dictionary pickers and text fields, gathers per-eye and general pictures and videos,
 * uploads those files and then posts the whole form. Each file to upload is a map in mediaItems
 * whose "value" is "true" while pending: Finish runs checkAndSubmit, then startUpload asks the
 * UploadWorker thread to pass every pending file to queueUpload. As each file finishes,
 * onRestoreData marks its map "false", files the returned path by type and asks the worker to
 * recheck; once nothing is pending, the worker posts uploadSuccessCode to uiHandler, which calls
 * saveAnteriorSegments. The uploadFinished flag lets one upload round save only once, and
 * onTaskComplete or a failed save marks every file pending again so the next Finish starts over.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.Encounter;
import com.pelnotro.eyeScope.bean.MedicalPicturesList;
import com.pelnotro.eyeScope.camera.AlbumItemAtyForJs;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.ActionSheetDialog;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.AnteriorOptionInputDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;
import com.pelnotro.eyeScope.view.UploadProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AnteriorSegmentsActivity extends BaseActivity implements OnClickListener {

    /**
     * Request codes passed to startActivityForResult for the system camera, gallery pick and crop
     * screens; onActivityResult switches on them, while the PictureSelector flow comes back under
     * its own code 188.
     */
    private static final int 			REQUEST_CAPTURE_IMAGE = 127;
    private static final int 			REQUEST_PICK_IMAGE = 126;
    private static final int 			REQUEST_CROP_IMAGE = 128;

    /**
     * Values of pickTarget that name the grid a newly chosen picture goes to: the general picture
     * grid, the left-eye grid or the right-eye grid. MediaGridAdapter sets one when its add tile
     * is tapped, and openGallery and every result branch in onActivityResult switch on it.
     */
    private static final int 			PICK_TARGET_IMAGE = 1;
    private static final int 			PICK_TARGET_LEFT = 2;
    private static final int 			PICK_TARGET_RIGHT = 3;

    /**
     * What codes for UploadWorker messages. UPLOAD_IMAGE queues every pending file.
     * UPLOAD_RESTORE_DATA is sent after each file finishes, and reports to uiHandler once no file
     * is left pending.
     */
    private static final int 			UPLOAD_IMAGE = 100;
    private static final int 			UPLOAD_RESTORE_DATA = 101;

    //前房深度左
    private TextView 					lAnteriorDepthText;
    /**
     * Like the other free-text findings (conjunctiva, cornea, chamber depth and status, iris,
     * pupil diameter and status, vitreum), this string is not set by its picker;
     * saveAnteriorSegments reads it back from the TextView just before the form is sent.
     */
    private String 						lAnteriorDepthValue;

    /**
     * bindCustomerInfo collapses the bar for students and expands it for everyone else; the offset
     * listener in initViews shows pullLayout only while the bar is fully collapsed.
     */
    private AppBarLayout 				appBarLayout;
    private LinearLayout				pullLayout;

    //前房深度右
    private TextView 					rAnteriorDepthText;
    private String 						rAnteriorDepthValue;
    //前房状况左
    private TextView 					lAnteriorStatusText;
    private String 						lAnteriorStatusValue;
    //前房状况右
    private TextView 					rAnteriorStatusText;
    private String 						rAnteriorStatusValue;
    //虹膜左
    private TextView 					lIrisText;
    private String 						lIrisValue;
    //虹膜右
    private TextView 					rIrisText;
    private String 						rIrisValue;
    //瞳孔直径左
    private TextView 					lPupilDiameterText;
    private String 						lPupilDiameterValue;
    //瞳孔直径右
    private TextView 					rPupilDiameterText;
    private String 						rPupilDiameterValue;
    //瞳孔状况左
    private TextView 					lPupilStatusText;
    private String 						lPupilStatusValue;
    //瞳孔状况右
    private TextView 					rPupilStatusText;
    private String 						rPupilStatusValue;
    //瞳孔对光反射左（直接）
    private TextView 					lPupilDirectLightText;
    //瞳孔对光反射右（直接）
    private TextView 					rPupilDirectLightText;

    /**
     * Unlike the text-backed findings, the light-reflex, RAPD, lens, nucleus and intraocular-lens
     * fields hold the dictionary id returned by the picker, while their TextViews show the
     * dictionary text; the id is what saveAnteriorSegments sends.
     */
    private String						lPupilDirectLightValue;
    private String						rPupilDirectLightValue;
    //瞳孔对光反射左（间接）
    private TextView 					lPupilIndirectLightText;
    private String						lPupilIndirectLightValue;

    //瞳孔对光反射右（间接）
    private TextView 					rPupilIndirectLightText;
    private String						rPupilIndirectLightValue;

    //瞳孔RAPD(左)
    private TextView 					lRapdText;
    private String						lRapdValue;
    //瞳孔RAPD(右)
    private TextView 					rRapdText;
    private String						rRapdValue;
    //是否散瞳左
    private RadioGroup 					lMydriasisGroup;
    private RadioButton 				lMydriasisYes;
    private RadioButton 				lMydriasisNo;
    /**
     * "1" when the yes button is checked and "0" for no; stays empty until the user checks one of
     * the two.
     */
    private String						lMydriasis = "";
    //是否散瞳右
    private RadioGroup 					rMydriasisGroup;
    private RadioButton 				rMydriasisYes;
    private RadioButton 				rMydriasisNo;
    private String						rMydriasis = "";

    //结膜左
    private TextView 					lConjunctivaText;
    private String 						lConjunctivaValue;
    //结膜右
    private TextView 					rConjunctivaText;
    private String 						rConjunctivaValue;

    //角膜左
    private TextView 					lCorneaText;
    private String 						lCorneaValue;
    //角膜右
    private TextView 					rCorneaText;
    private String 						rCorneaValue;

    //晶体状情况左
    private TextView 					lLensText;
    /**
     * Dictionary id chosen in the lens picker; null until the user picks an item, and the same
     * holds for the nucleus and intraocular-lens ids below.
     */
    private String						lLensId;
    //晶体状情况右
    private TextView 					rLensText;
    private String						rLensId;

    //核浑浊分级左
    private TextView 					lNucleusText;
    private String						lNucleusChaosLevId;
    //核浑浊分级右
    private TextView 					rNucleusText;
    private String						rNucleusChaosLevId;

    //人工晶体左
    private TextView 					lIntraocularText;
    private String						lIntraocularLensId;
    //人工晶体右
    private TextView 					rIntraocularText;
    private String						rIntraocularLensId;

    //玻璃体左
    private TextView 					lVitreumText;
    private String 						lVitreumValue;
    //玻璃体右
    private TextView 					rVitreumText;
    private String 						rVitreumValue;

    //左眼图片
    private GridView 					leftEyeGrid;
    /**
     * The two eye adapters are built in buildEyeSection with editable true and their eye label, so
     * tapping their add tile sets PICK_TARGET_LEFT or PICK_TARGET_RIGHT and video tiles can be
     * played.
     */
    private MediaGridAdapter 			leftEyeAdapter;
    //右眼图片
    private GridView 					rightEyeGrid;
    private MediaGridAdapter 			rightEyeAdapter;

    /**
     * Background thread with its own looper that decides which files to queue and when an upload
     * round is over; it starts in initData and its looper is quit in onDestroy.
     */
    private UploadWorker 				uploadWorker;
    private UploadProgressDialog 		uploadProgressDialog;
    /**
     * Backing list of the general picture grid; element 0 is the add tile and the chosen pictures
     * follow it.
     */
    private ArrayList<MedicalPicturesList> 	medicalPicturesList;
    private MediaGridAdapter 			imageAdapter;
    private GridView 					imageGrid;
    /**
     * One map per file to upload, with keys imagePath (plain file path), value ("true" while
     * pending, "false" once uploaded), type (image, eye_left, eye_right, eye_left_video or
     * eye_right_video), id (a random UUID that ties the upload result back to the map) and
     * filetype ("4" for pictures, "5" for videos).
     */
    ArrayList<Map<String, String>>  	mediaItems = new ArrayList<Map<String, String>>();

    /**
     * Paths returned by the upload for each finished file, filed by type in onRestoreData and
     * joined with commas in saveAnteriorSegments. They are cleared whenever an attempt fails, so a
     * retry does not send a path twice.
     */
    private ArrayList<String >				leftImagePaths = new ArrayList<String>();
    private ArrayList<String >				rightImagePaths = new ArrayList<String>();
    private ArrayList<String >				imagePaths = new ArrayList<String>();
    private ArrayList<String >				leftVideoPaths = new ArrayList<String>();
    private ArrayList<String >				rightVideoPaths = new ArrayList<String>();

    /**
     * dictSelectorDialog is the plain picker whose listeners store a dictionary id or free text in
     * a field; dictPickerDialog is the anterior picker whose listeners only write into a TextView.
     * Both fields are replaced by a new dialog on every open.
     */
    private OptionInputDialog 		dictSelectorDialog;
    private AnteriorOptionInputDialog   dictPickerDialog;
    private String 						symptomValue;
    /**
     * visitDate is taken from the date label inside checkAndSubmit; durationTotal is rebuilt in
     * saveAnteriorSegments from the typed number and the unit label.
     */
    private String 						visitDate;
    private String 						durationTotal;

    private TextView 					symptomValueText;
    private TextView 					eyeTypeValueText;
    private EditText 					durationEdit;
    /**
     * Dictionary id sent as encounter.eyeType; it comes from the eye-type picker, from a found
     * encounter or from the student default in loadEncounterByDate.
     */
    private String 						eyeTypeId;
    private TextView 					durationUnitText;
    /**
     * Encrypt id of an encounter already stored for the visit date, sent with the form;
     * loadEncounterByDate sets it to an empty string when none is found.
     */
    private String 						encounterId;
    private TextView 					userNameText;
    private TextView 					userAgeText;
    private TextView 					schoolNameText;
    private TextView 					gradeText;
    private TextView 					classText;
    private RelativeLayout 				newTimeLayout;
    private TextView 					dateValueText;
    private RelativeLayout 				symptomLayout;
    private RelativeLayout 				eyeTypeLayout;
    private RelativeLayout 				durationLayout;
    /**
     * Read from the extras; 1 and 2 select different media checks in checkAndSubmit, and any other
     * value skips the media check.
     */
    private int 						eyeScopeType;
    private int 						mediaSourceType;
    private String 						videoPathLeft;
    private String 						videoPathRight;
    private ImageView 					eyeTypeMoreIcon;
    private ImageView 					durationMoreIcon;
    /**
     * Checkbox for uploading the attached videos, ticked by default in initData. It decides
     * whether videos are queued, whether their returned paths are kept and whether pending videos
     * hold the round open.
     */
    private LinearLayout 				uploadOptionLayout;
    private CheckBox 					uploadVideoCheckBox;
    private TextView 					uploadVideoHintText;
    private String 						userId;
    private EditText 					remarkEdit;
    private String 						remarkValue;

    private ImageView 					studentHeadImage;
    private ImageView 					noStudentHeadImage;
    private ImageView 					studentSexImage;
    private ImageView 					noStudentSexImage;
    private ImageView 					studentTypeImage;
    private TextView 					noStudentNameText;
    private TextView 					noStudentAgeText;
    private TextView 					noStudentPhoneText;
    private ConstraintLayout 			studentLayout;
    private ConstraintLayout 			noStudentLayout;
    private LinearLayout 				headerLeftLayout;
    private LinearLayout 				headerRightLayout;
    private TextView 					headerTitleText;
    private Button 						finishButton;

    private AnimatedProgressDialog 		loadingDialog;

    /**
     * Customer from the extras; bindCustomerInfo, the encounter lookup, the save and the card taps
     * all read it, so the screen needs it to be present.
     */
    private Customer 					customer;

    private LinearLayout 				otherInfoLayout;
    private Bundle 						extras;

    /**
     * Picture paths for each eye passed in by the caller; each becomes a grid tile in
     * buildEyeSection and a pending map in mediaItems.
     */
    private ArrayList<String> 			leftSelectPaths = new ArrayList<String>();
    private ArrayList<String> 			rightSelectPaths = new ArrayList<String>();

    private String 						copyDirPath;
    /**
     * Reads one frame from each passed-in video to use as that video's grid thumbnail.
     */
    private MediaMetadataRetriever 		videoRetriever = new MediaMetadataRetriever();

    private String 						pendingLabelDefault = "";

    /**
     * Permission request codes; onRequestPermissionsResult resumes the camera or gallery action
     * when the matching request is granted.
     */
    private int 						REQUEST_PERMISSION_CAMERA = 100;
    private int 						REQUEST_PERMISSION_STORAGE = 101;
    /**
     * Folder under the app's external files directory where camera shots and crops are written;
     * initData creates it when missing.
     */
    private String 						mediaDir;
    /**
     * Stays 0 until an add tile is tapped, and keeps its value through the permission request and
     * the camera, crop or gallery screens so the result lands in the grid that was tapped.
     */
    private int 						pickTarget = 0;
    /**
     * File URI of the latest camera shot, replaced by the crop output in cropImage; the capture
     * and crop result branches both read it, so it must not change between those screens.
     */
    private Uri 						cameraUri;
    private String 						screenJobId;
    /**
     * Zero-padded year-month-day pattern used both for the visible visit date and for the date
     * sent to the encounter lookup.
     */
    private DateFormat 					dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Required-field labels whose text initData sets from HTML resource strings.
     */
    private TextView eyeTypeRequiredText;
    private TextView symptomRequiredText;
    private TextView durationRequiredText;
    @Override
    protected int getLayoutId() {

        return R.layout.activity_anterior_segments;
    }

    /**
     * Reads the caller's extras, builds the right- and left-eye sections and the general picture
     * grid, and turns every passed-in picture and video into a pending entry of mediaItems. It
     * uses views found in initListeners, so that method has to run first.
     */
    @Override
    protected void initData() {
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleText.setText(getString(R.string.anterior_segments_title));
        // Without extras, the two selection lists keep their empty initial values and no video
        // entries are made, but customer stays null even though setupViews and the encounter
        // lookup read it.
        extras = getIntent().getExtras();
        if (extras!=null) {
            customer = extras.getParcelable("customer");
            leftSelectPaths = extras.getStringArrayList("selectPathsLeft");
            rightSelectPaths = extras.getStringArrayList("selectPathsRight");
            mediaSourceType = extras.getInt("int");
            videoPathLeft = extras.getString("videoPathLeft");
            videoPathRight = extras.getString("videoPathRight");
            eyeScopeType = extras.getInt("eyeScopeType");
            screenJobId = extras.getString("screenJobId");
        }
        // Sets both the picker and the date label to today; the encounter lookup for today is
        // started separately from setupViews.
        setupDatePicker(new Date());
        // Html.fromHtml renders any markup in these resource strings instead of showing it as
        // text.
        eyeTypeRequiredText.setText(Html.fromHtml(getString(R.string.encounters_eye_type_required_tvw)));
        symptomRequiredText.setText(Html.fromHtml(getString(R.string.encounters_symptom_required_tvw)));
        durationRequiredText.setText(Html.fromHtml(getString(R.string.encounters_duration_required_tvw)));
        uploadOptionLayout = (LinearLayout)findViewById(R.id.activity_medical_new_ll6);
        uploadVideoCheckBox = (CheckBox)findViewById(R.id.activity_medical_new_wifi_cbx);
        uploadVideoHintText = (TextView)findViewById(R.id.activity_medical_new_wifi_tvw);
        // Ticked by default, so passed-in videos are uploaded and counted as pending unless the
        // user unticks the box before Finish.
        uploadVideoCheckBox.setChecked(true);
        // The upload dialog ignores outside touches and back; uiHandler closes it on success and
        // onTaskComplete closes it otherwise.
        uploadProgressDialog = new UploadProgressDialog(this, R.style.CustomProgressDialogTheme, "正在上传图片...");
        uploadProgressDialog.setCanceledOnTouchOutside(false);
        uploadProgressDialog.setCancelable(false);
        // The worker thread starts in its constructor and creates its handler later on its own
        // thread, so a sendWhat issued before that has happened is dropped.
        uploadWorker =new UploadWorker();
        imageGrid = (GridView)findViewById(R.id.anterior_segments_gridview);
        otherInfoLayout = (LinearLayout)findViewById(R.id.activity_medical_new_otherinfo);
        // Camera shots and crops are written here; mkdirs also creates any missing parent folders.
        mediaDir = getExternalFilesDir(null).getAbsolutePath()
                + File.separator + "medicalPictures";
        File mediaDirFile = new File(mediaDir);
        if(!mediaDirFile.exists()) {
            mediaDirFile.mkdirs();
        }
        // The right-eye section is added first, so it sits above the left-eye section, and the
        // right eye's files come first in mediaItems, which is the order the worker queues them
        // in.
        otherInfoLayout.addView(buildEyeSection("右眼", rightSelectPaths));
        // Only a non-empty video path becomes a pending entry; filetype "5" is what onRestoreData
        // and the worker use to recognise a video.
        if (!TextUtils.isEmpty(videoPathRight)) {
            //上传视频
            Map videoMap = new HashMap<String, String>();
            videoMap.put("imagePath", videoPathRight);
            videoMap.put("value", "true");
            videoMap.put("type", "eye_right_video");
            videoMap.put("id", UUID.randomUUID().toString());
            videoMap.put("filetype", "5");
            mediaItems.add(videoMap);
        }
        //上传图片
        for (String imagePath : rightSelectPaths) {
            Map map = new HashMap<String, String>();
            map.put("imagePath", imagePath);
            map.put("value", "true");
            map.put("type", "eye_right");
            map.put("id", UUID.randomUUID().toString());
            map.put("filetype", "4");
            mediaItems.add(map);
        }
        otherInfoLayout.addView(buildEyeSection("左眼", leftSelectPaths));
        if (!TextUtils.isEmpty(videoPathLeft)) {
            //上传视频
            Map videoMap = new HashMap<String, String>();
            videoMap.put("imagePath", videoPathLeft);
            videoMap.put("value", "true");
            videoMap.put("type", "eye_left_video");
            videoMap.put("id", UUID.randomUUID().toString());
            videoMap.put("filetype", "5");
            mediaItems.add(videoMap);
        }
        //上传图片
        for (String imagePath : leftSelectPaths) {
            Map map = new HashMap<String, String>();
            map.put("imagePath", imagePath);
            map.put("value", "true");
            map.put("type", "eye_left");
            map.put("id", UUID.randomUUID().toString());
            map.put("filetype", "4");
            mediaItems.add(map);
        }
        // The general grid starts with only the add tile; editable false makes a tap on that tile
        // choose PICK_TARGET_IMAGE and a tap on a picture open openImageViewer.
        medicalPicturesList = new ArrayList<MedicalPicturesList>();
        MedicalPicturesList images = new MedicalPicturesList();
        // Fixed drawable URI shown as the add tile at position 0, the same one buildEyeSection
        // uses for the eye grids; ImageLoader loads it like any other URI.
        images.setImagePath("drawable://2131558491");
        medicalPicturesList.add(images);
        imageAdapter = new MediaGridAdapter(this, medicalPicturesList, false, null);
        imageGrid.setAdapter(imageAdapter);
        //清空key
        PrefsManager.getInstance(this).putString("accessKeyID", "");
        PrefsManager.getInstance(this).putString("accessKeySecret", "");
        PrefsManager.getInstance(this).putString("securityToken", "");
    }

    /**
     * Routes results from the gallery, camera, crop and PictureSelector screens into the grid
     * chosen by pickTarget, then closes this screen when any child returns 10001 or 10002.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQUEST_PICK_IMAGE:
                if(resultCode == RESULT_OK) {
                    Uri pathUri = data.getData();
                    copyFile(pathUri.getPath(), copyDirPath);
                    String imagePath = resolveImagePath(pathUri);
                    String uirImagePath = "file://"+imagePath;
                    // Each target gets the same pair of records sharing one UUID: a pending map in
                    // mediaItems and a tile in the matching adapter. The eye grids are resized and
                    // then notified, and the general grid does both through refreshImageGrid.
                    switch (pickTarget) {
                        case PICK_TARGET_IMAGE:

                            String imageId = UUID.randomUUID().toString();
                            Map map = new HashMap<String, String>();
                            map.put("imagePath",imagePath);
                            map.put("value", "true");
                            map.put("type", "image");
                            map.put("id",imageId);
                            map.put("filetype", "4");
                            mediaItems.add(map);
                            MedicalPicturesList medicalPicturesList = new MedicalPicturesList();
                            medicalPicturesList.setImagePath(uirImagePath);
                            medicalPicturesList.setValue("true");
                            medicalPicturesList.setId(imageId);
                            imageAdapter.pictures.add(medicalPicturesList);
                            refreshImageGrid();
                            break;
                        case PICK_TARGET_LEFT:
                            Map map1 = new HashMap<String, String>();
                            map1.put("imagePath",imagePath);
                            map1.put("value", "true");
                            map1.put("type", "eye_left");
                            String id1 = UUID.randomUUID().toString();
                            map1.put("id",id1);
                            map1.put("filetype", "4");
                            mediaItems.add(map1);
                            MedicalPicturesList medicalPicturesList1 = new MedicalPicturesList();
                            medicalPicturesList1.setImagePath(uirImagePath);
                            medicalPicturesList1.setValue("true");
                            medicalPicturesList1.setId(id1);
                            leftEyeAdapter.pictures.add(medicalPicturesList1);
                            fitGridHeight(leftEyeGrid);
                            leftEyeAdapter.notifyDataSetChanged();
                            break;
                        case PICK_TARGET_RIGHT:
                            Map map2 = new HashMap<String, String>();
                            map2.put("imagePath",imagePath);
                            map2.put("value", "true");
                            map2.put("type", "eye_right");
                            String id2 = UUID.randomUUID().toString();
                            map2.put("id",id2);
                            map2.put("filetype", "4");
                            mediaItems.add(map2);
                            MedicalPicturesList medicalPicturesList2 = new MedicalPicturesList();
                            medicalPicturesList2.setImagePath(uirImagePath);
                            medicalPicturesList2.setValue("true");
                            medicalPicturesList2.setId(id2);
                            rightEyeAdapter.pictures.add(medicalPicturesList2);
                            fitGridHeight(rightEyeGrid);
                            rightEyeAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
                break;
            // A fresh shot is not added yet; it is handed to cropImage, and the cropped file
            // arrives later under REQUEST_CROP_IMAGE.
            case REQUEST_CAPTURE_IMAGE:
                if(resultCode == RESULT_OK) {
                    String imagePath = cameraUri.getPath();
                    cropImage(Uri.fromFile(new File(imagePath)), mediaDir);
                }
                break;
            case REQUEST_CROP_IMAGE:
                if(resultCode == RESULT_OK) {
                    String imagePath = "file://"+ cameraUri.getPath();
                    switch (pickTarget) {
                        case PICK_TARGET_IMAGE:

                            String imageId = UUID.randomUUID().toString();
                            Map map = new HashMap<String, String>();
                            map.put("imagePath", cameraUri.getPath());
                            map.put("value", "true");
                            map.put("type", "image");
                            map.put("id",imageId);
                            map.put("filetype", "4");
                            mediaItems.add(map);
                            MedicalPicturesList medicalPicturesList = new MedicalPicturesList();
                            medicalPicturesList.setImagePath(imagePath);
                            medicalPicturesList.setValue("true");
                            medicalPicturesList.setId(imageId);
                            imageAdapter.pictures.add(medicalPicturesList);
                            refreshImageGrid();
                            break;
                        case PICK_TARGET_LEFT:
                            Map map1 = new HashMap<String, String>();
                            map1.put("imagePath", cameraUri.getPath());
                            map1.put("value", "true");
                            map1.put("type", "eye_left");
                            String id1 = UUID.randomUUID().toString();
                            map1.put("id",id1);
                            map1.put("filetype", "4");
                            mediaItems.add(map1);
                            MedicalPicturesList medicalPicturesList1 = new MedicalPicturesList();
                            medicalPicturesList1.setImagePath(imagePath);
                            medicalPicturesList1.setValue("true");
                            medicalPicturesList1.setId(id1);
                            leftEyeAdapter.pictures.add(medicalPicturesList1);
                            fitGridHeight(leftEyeGrid);
                            leftEyeAdapter.notifyDataSetChanged();
                            break;
                        case PICK_TARGET_RIGHT:
                            Map map2 = new HashMap<String, String>();
                            map2.put("imagePath", cameraUri.getPath());
                            map2.put("value", "true");
                            map2.put("type", "eye_right");
                            String id2 = UUID.randomUUID().toString();
                            map2.put("id",id2);
                            map2.put("filetype", "4");
                            mediaItems.add(map2);
                            MedicalPicturesList medicalPicturesList2 = new MedicalPicturesList();
                            medicalPicturesList2.setImagePath(imagePath);
                            medicalPicturesList2.setValue("true");
                            medicalPicturesList2.setId(id2);
                            rightEyeAdapter.pictures.add(medicalPicturesList2);
                            fitGridHeight(rightEyeGrid);
                            rightEyeAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
                break;
            // 188 is the request code set in openPictureSelector; this branch reads the result
            // list without checking resultCode.
            case 188:
                List<LocalMedia> mediaItem = PictureSelector.obtainMultipleResult(data);
                switch (pickTarget) {
                    case PICK_TARGET_IMAGE:
                        for (LocalMedia media : mediaItem) {
                            String imagePath;
                            // A cropped file takes precedence over a compressed one, and a
                            // compressed one over the original path.
                            if (media.isCut()) {
                                //裁剪过
                                imagePath = media.getCutPath();
                            } else if (media.isCompressed()) {
                                //压缩过
                                imagePath = media.getCompressPath();
                            } else {
                                //原图
                                imagePath = media.getPath();
                            }
                            // An empty path returns from the whole method: items already added
                            // earlier in this loop stay in mediaItems and in the adapter, but the
                            // grid refresh and the resultCode check below do not run.
                            if (TextUtils.isEmpty(imagePath)){
                                return;
                            }
                            String newImagePathUrl = "file://"+imagePath;

                            Map map = new HashMap<String, String>(5);
                            map.put("imagePath", imagePath);
                            map.put("value", "true");
                            map.put("type", "image");
                            String imageId = UUID.randomUUID().toString();
                            map.put("id", imageId);
                            map.put("filetype", "4");
                            mediaItems.add(map);
                            MedicalPicturesList medicalPicturesList = new MedicalPicturesList();
                            medicalPicturesList.setImagePath(newImagePathUrl);
                            medicalPicturesList.setValue("true");
                            medicalPicturesList.setId(imageId);
                            imageAdapter.pictures.add(medicalPicturesList);
                        }
                        // One refresh after the loop covers all the pictures picked in this batch.
                        refreshImageGrid();
                        break;
                    case PICK_TARGET_LEFT:
                        for (LocalMedia media : mediaItem) {
                            String imagePath;
                            if (media.isCut()) {
                                //裁剪过
                                imagePath = media.getCutPath();
                            } else if (media.isCompressed()) {
                                //压缩过
                                imagePath = media.getCompressPath();
                            } else {
                                //原图
                                imagePath = media.getPath();
                            }
                            if (TextUtils.isEmpty(imagePath)){
                                return;
                            }
                            String newImagePathUrl = "file://"+imagePath;

                            Map map = new HashMap<String, String>(5);
                            map.put("imagePath", imagePath);
                            map.put("value", "true");
                            map.put("type", "eye_left");
                            String imageId = UUID.randomUUID().toString();
                            map.put("id", imageId);
                            map.put("filetype", "4");
                            mediaItems.add(map);
                            MedicalPicturesList medicalPicturesList = new MedicalPicturesList();
                            medicalPicturesList.setImagePath(newImagePathUrl);
                            medicalPicturesList.setValue("true");
                            medicalPicturesList.setId(imageId);
                            leftEyeAdapter.pictures.add(medicalPicturesList);
                        }
                        // The eye grid is resized and notified once after the loop, as the general
                        // grid is above; the right-eye branch below does the same.
                        fitGridHeight(leftEyeGrid);
                        leftEyeAdapter.notifyDataSetChanged();
                        break;
                    case PICK_TARGET_RIGHT:
                        for (LocalMedia media : mediaItem) {
                            String imagePath;
                            if (media.isCut()) {
                                //裁剪过
                                imagePath = media.getCutPath();
                            } else if (media.isCompressed()) {
                                //压缩过
                                imagePath = media.getCompressPath();
                            } else {
                                //原图
                                imagePath = media.getPath();
                            }
                            if (TextUtils.isEmpty(imagePath)){
                                return;
                            }
                            String newImagePathUrl = "file://"+imagePath;

                            Map map = new HashMap<String, String>(5);
                            map.put("imagePath", imagePath);
                            map.put("value", "true");
                            map.put("type", "eye_right");
                            String imageId = UUID.randomUUID().toString();
                            map.put("id", imageId);
                            map.put("filetype", "4");
                            mediaItems.add(map);
                            MedicalPicturesList medicalPicturesList = new MedicalPicturesList();
                            medicalPicturesList.setImagePath(newImagePathUrl);
                            medicalPicturesList.setValue("true");
                            medicalPicturesList.setId(imageId);
                            rightEyeAdapter.pictures.add(medicalPicturesList);
                        }
                        fitGridHeight(rightEyeGrid);
                        rightEyeAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                break;
        }
        // Checked after every request code: children such as the detail page or patient page end
        // with 10001 or 10002, and both make this screen finish with 10001 for its own caller.
        switch (resultCode) {
            case 10001:
                finishWithResult(10001);
                break;
            case 10002:
                finishWithResult(10001);
                break;
        }
    }

    /**
     * Back uses the same exit as the header back button, finishing with result 10009 instead of
     * the default result.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Each dictionary case builds and shows a new dialog and only then attaches its listeners;
     * this works because it all runs on the UI thread before the user can tap an item in the
     * dialog.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            case R.id.include_header_left_llt:
                goBack();
                break;
            case R.id.include_new_time_rlt:
                hideKeyboard();
                datePicker.show();
                break;
            // The symptom dialog opens pre-filled with the current text and accepts free input;
            // the confirmed text becomes both the label and symptomValue, which checkAndSubmit
            // requires.
            case R.id.encounters_symptom_rlt:
            case R.id.encounters_symptom_value_tvw:
                showDictSelectorWithValue("symptom", "症状", symptomValueText.getText().toString().trim(), true);
                dictSelectorDialog.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        symptomValueText.setText(value);
                        symptomValue = value;
                    }
                });
                break;
            // The eye-type picker keeps the dictionary id in eyeTypeId and shows its text;
            // checkAndSubmit refuses an empty eyeTypeId.
            case R.id.encounters_eye_type_rlt:
                showDictPicker("eye_type", "眼别", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        eyeTypeValueText.setText(dicts.getDictValue());
                        eyeTypeId = dicts.getDictId();
                    }
                });
                break;
            // Only the unit label changes here; saveAnteriorSegments appends the label text to the
            // typed number while the label is visible.
            case R.id.encounters_duration_rlt:
                showDictPicker("date_unite", "持续时间", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        durationUnitText.setText(dicts.getDictValue());
                    }
                });
                break;
            // For every AnteriorOptionInputDialog field, a picked item and typed free text both
            // simply overwrite the TextView, so the last action wins; the value sent is whatever
            // the TextView holds at save time.
            case R.id.anterior_segments_lConjunctiva:

                showDictPickerWithTitle("conjunctiva", "结膜-左眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {

                        lConjunctivaText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {

                        lConjunctivaText.setText(value);
                    }
                });
                break;
            case R.id.anterior_segments_rConjunctiva:

                showDictPickerWithTitle("conjunctiva", "结膜-右眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {

                        rConjunctivaText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {

                        rConjunctivaText.setText(value);
                    }
                });
                break;
            case R.id.anterior_segments_lCornea:

                showDictPickerWithTitle("cornea", "角膜-左眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {

                        lCorneaText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {

                        lCorneaText.setText(value);
                    }
                });
                break;
            case R.id.anterior_segments_rCornea:

                showDictPickerWithTitle("cornea", "角膜-右眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {

                        rCorneaText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {

                        rCorneaText.setText(value);
                    }
                });
                break;
            case R.id.anterior_segments_lAnteriorChamberDepth:

                showDictPickerWithTitle("ACD", "前房深度-左眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lAnteriorDepthText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        lAnteriorDepthText.setText(value);
                    }
                });
                break;

            case R.id.anterior_segments_rAnteriorChamberDepth:

                showDictPickerWithTitle("ACD", "前房深度-右眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rAnteriorDepthText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        rAnteriorDepthText.setText(value);
                    }
                });
                break;
            case R.id.anterior_segments_lAnteriorChamberStatus:

                showDictPickerWithTitle("ACS", "前房状况-左眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lAnteriorStatusText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        lAnteriorStatusText.setText(value);
                    }
                });
                break;
            case R.id.anterior_segments_rAnteriorChamberStatus:

                showDictPickerWithTitle("ACS", "前房状况-右眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rAnteriorStatusText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        rAnteriorStatusText.setText(value);
                    }
                });
                break;
            case R.id.anterior_segments_lIris:

                showDictPickerWithTitle("iris", "虹膜-左眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lIrisText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        lIrisText.setText(value);
                    }
                });
                break;
            case R.id.anterior_segments_rIris:

                showDictPickerWithTitle("iris", "虹膜-右眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rIrisText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        rIrisText.setText(value);
                    }
                });
                break;
            case R.id.anterior_segments_lPupilStatus:

                showDictPickerWithTitle("pupil_status", "瞳孔状况-左眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lPupilStatusText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        lPupilStatusText.setText(value);
                    }
                });
                break;

            case R.id.anterior_segments_rPupilStatus:

                showDictPickerWithTitle("pupil_status", "瞳孔状况-右眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rPupilStatusText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        rPupilStatusText.setText(value);
                    }
                });
                break;
            // The PLR, RAPD, lens, nucleus and intraocular-lens pickers show no free-text input
            // and keep the dictionary id in a separate field, which is the value that gets sent.
            case R.id.anterior_segments_rPupilDirectLightReflection:

                showDictPicker("PLR", "瞳孔对光反射-右眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rPupilDirectLightText.setText(dicts.getDictValue());
                        rPupilDirectLightValue = dicts.getDictId();
                    }
                });
                break;
            case R.id.anterior_segments_lPupilDirectLightReflection:

                showDictPicker("PLR", "瞳孔对光反射-左眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lPupilDirectLightText.setText(dicts.getDictValue());
                        lPupilDirectLightValue = dicts.getDictId();

                    }
                });
                break;
            case R.id.anterior_segments_rPupilIndirectLightReflection:

                showDictPicker("PLR", "瞳孔对光反射-右眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rPupilIndirectLightText.setText(dicts.getDictValue());
                        rPupilIndirectLightValue = dicts.getDictId();

                    }
                });
                break;
            case R.id.anterior_segments_lPupilIndirectLightReflection:

                showDictPicker("PLR", "瞳孔对光反射-左眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lPupilIndirectLightText.setText(dicts.getDictValue());
                        lPupilIndirectLightValue = dicts.getDictId();

                    }
                });
                break;
            case R.id.anterior_segments_rPupilRapd:
                showDictPicker("meical_result", "瞳孔（RAPD）-右眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rRapdText.setText(dicts.getDictValue());
                        rRapdValue = dicts.getDictId();
                    }
                });
                break;
            case R.id.anterior_segments_lupilRapd:

                showDictPicker("meical_result", "瞳孔（RAPD）-左眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lRapdText.setText(dicts.getDictValue());
                        lRapdValue = dicts.getDictId();

                    }
                });
                break;
            case R.id.anterior_segments_lLens:

                showDictPicker("lens", "晶体状-左眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lLensText.setText(dicts.getDictValue());
                        lLensId = dicts.getDictId();
                    }
                });
                break;
            case R.id.anterior_segments_rLens:

                showDictPicker("lens", "晶体状-右眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rLensText.setText(dicts.getDictValue());
                        rLensId = dicts.getDictId();
                    }
                });
                break;
            case R.id.anterior_segments_lNucleusChaosLev:

                showDictPicker("nucleus_chaos", "核浑浊分级-左眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lNucleusText.setText(dicts.getDictValue());
                        lNucleusChaosLevId = dicts.getDictId();
                    }
                });
                break;
            case R.id.anterior_segments_rNucleusChaosLev:

                showDictPicker("nucleus_chaos", "核浑浊分级-右眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rNucleusText.setText(dicts.getDictValue());
                        rNucleusChaosLevId = dicts.getDictId();
                    }
                });

                break;
            case R.id.anterior_segments_lIntraocularLens:
                showDictPicker("intraocular_lens", "人工晶体-左眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lIntraocularText.setText(dicts.getDictValue());
                        lIntraocularLensId = dicts.getDictId();

                    }
                });

                break;
            case R.id.anterior_segments_rIntraocularLens:

                showDictPicker("intraocular_lens", "人工晶体-右眼", false);
                dictSelectorDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rIntraocularText.setText(dicts.getDictValue());
                        rIntraocularLensId = dicts.getDictId();
                    }
                });
                break;
            case R.id.anterior_segments_lVitreum:

                showDictPickerWithTitle("vitreum", "玻璃体-左眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {

                        lVitreumText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {

                        lVitreumText.setText(value);
                    }
                });
                break;
            case R.id.anterior_segments_rVitreum:

                showDictPickerWithTitle("vitreum", "玻璃体-右眼", true);
                dictPickerDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {

                        rVitreumText.setText(dicts.getDictValue());
                    }
                });
                dictPickerDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {

                        rVitreumText.setText(value);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Quits the worker's looper so Looper.loop returns and the worker thread can end along with
     * the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        uploadWorker.quitLooper();
        uploadWorker = null;
    }



    /**
     * Only the first grant result is checked. On a grant, the chosen action resumes with the
     * pickTarget set before the request; a denial shows a toast and nothing is added. Any other
     * request code goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera(mediaDir);
            } else {
                Toast.makeText(this, "无法获取相机权限", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery(mediaDir);
            } else {
                Toast.makeText(this, "无法获取存储读写权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStringMessage(String msg) {

    }

    /**
     * Finish is disabled before validation so it cannot be pressed twice; every rejecting dialog
     * in checkAndSubmit re-enables it from its OK button, and onTaskComplete or a failed save
     * re-enables it later.
     */
    @Override
    public void widgetClick(View v) {

        switch (v.getId()) {

            case R.id.anterior_segments_finish_btn:
                finishButton.setEnabled(false);
                checkAndSubmit();
                break;
            // Either customer card opens the patient page for the same customer.
            case R.id.mw_student_clt:
            case R.id.mw_no_student_clt:
                openPatientPage(customer.getEncryptId());
                break;
            default:
                break;
        }
    }

    /**
     * Writes the formatted date into the label that checkAndSubmit later reads as visitDate.
     */
    private    void  setDateText(Date date){

        dateValueText.setText(formatDate(date));
    }

    /**
     * Returns the current time in milliseconds followed by the extension, adding the dot when
     * missing, so "jpg" and ".jpg" give the same suffix; two calls within one millisecond give the
     * same name.
     */
    private String timestampedFileName(String extension) {
        String ext = extension.startsWith(".") ? extension : "." + extension;
        return System.currentTimeMillis() + ext;
    }

    /**
     * Parses with Double.valueOf; text that is not a number returns -1, which the callers' range
     * check (above 0 and below 10) rejects. For example "4.25" gives 4.25 and "abc" gives -1.
     */
    private double parseDiameter(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Names a new file in outDir and asks the camera app to write the full-size image there
     * through EXTRA_OUTPUT; cameraUri must still hold this URI when REQUEST_CAPTURE_IMAGE returns.
     */
    private void openCamera(String outDir) {

        String photoName = timestampedFileName(".jpg");
        cameraUri = Uri.fromFile(new File(outDir, photoName));
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Opens the saved record's detail page with request code 0; when it returns 10001 or 10002,
     * onActivityResult closes this screen as well.
     */
    private void openDetailPage(String encounterId) {
        Intent intent = new Intent(this, AnteriorSegmentsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encounterId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the customer's patient page the same way; its result codes are handled by the same
     * check in onActivityResult.
     */
    private void openPatientPage(String customerEncryptId){
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", customerEncryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Validation runs in a fixed order (visit date, eye type, symptom, duration number, left then
     * right pupil diameter, then media) and stops at the first failure with a non-cancellable
     * dialog whose OK re-enables Finish. Only a fully valid form reaches startUpload.
     */
    private void checkAndSubmit(){

        // The assignment inside the test stores the trimmed date text in visitDate for
        // saveAnteriorSegments; a failed encounter lookup blanks this label, so the form is
        // refused until a date is picked again.
        if(TextUtils.isEmpty(visitDate = dateValueText.getText().toString().trim())) {
            new AlertDialogBuilder(this)
                    .builder().setMsg("就诊时间不能为空").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", view -> finishButton.setEnabled(true)).show();
            return;
        }

        if(TextUtils.isEmpty(eyeTypeId)) {
            new AlertDialogBuilder(this)
                    .builder().setMsg("眼别不能为空").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", view -> finishButton.setEnabled(true)).show();
            return;
        }

        if(TextUtils.isEmpty(symptomValue)) {
            new AlertDialogBuilder(this)
                    .builder().setMsg("症状不能为空").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", view -> finishButton.setEnabled(true)).show();
            return;
        }

        // Only the number is required here; the unit is appended from the label at save time.
        if(TextUtils.isEmpty(durationEdit.getText().toString().trim())) {
            new AlertDialogBuilder(this)
                    .builder().setMsg("持续时间不能为空").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", view -> finishButton.setEnabled(true)).show();
            return;
        }
        //左右瞳孔直经
        String lPupilDiameterTextValue = lPupilDiameterText.getText().toString().trim();
        // An empty diameter skips both checks. A filled one must be above 0, below 10 and have at
        // most two decimals: "9.99" passes, "10" and "0" fail the range, and "3.456" fails the
        // decimals.
        if(!TextUtils.isEmpty(lPupilDiameterTextValue)){
            // Text that is not a number, such as "1.2.3", is read as -1 and refused below.
            double value = parseDiameter(lPupilDiameterTextValue);
            if (value >= 10|| value<=0){
                new AlertDialogBuilder(this)
                        .builder()
                        .setMsg("请填写正确的瞳孔直径（0到10，最多两位小数）")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", view -> {
                            finishButton.setEnabled(true);
                            // The bad value is cleared together with re-enabling Finish, so the
                            // user has to retype it.
                            lPupilDiameterText.setText("");
                        })
                        .show();
                return;
            }else {
                // Splits on a literal dot: "3.456" gives ["3", "456"], whose three-digit second
                // part fails; "3." gives just ["3"] because split drops trailing empty strings, so
                // it passes.
                String [] diameterArray = lPupilDiameterTextValue.split("\\.");
                if (diameterArray!=null&&diameterArray.length>1){
                    if (diameterArray[1].length()>2){
                        new AlertDialogBuilder(this)
                                .builder()
                                .setMsg("请填写正确的瞳孔直径（0到10，最多两位小数）")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确定", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        finishButton.setEnabled(true);
                                        lPupilDiameterText.setText("");

                                    }
                                })
                                .show();
                        return;
                    }
                }
            }
        }
        // Same rules for the right eye, checked only once the left value has passed.
        String rPupilDiameterTextValue = rPupilDiameterText.getText().toString().trim();
        if(!TextUtils.isEmpty(rPupilDiameterTextValue)){
            double value = parseDiameter(rPupilDiameterTextValue);
            if (value >= 10|| value<=0){
                new AlertDialogBuilder(this)
                        .builder()
                        .setMsg("请填写正确的瞳孔直径（0到10，最多两位小数）")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finishButton.setEnabled(true);
                                rPupilDiameterText.setText("");
                            }
                        })
                        .show();
                return;
            }else {
                String [] diameterArray = rPupilDiameterTextValue.split("\\.");
                if (diameterArray!=null&&diameterArray.length>1){
                    if (diameterArray[1].length()>2){
                        new AlertDialogBuilder(this)
                                .builder()
                                .setMsg("请填写正确的瞳孔直径（0到10，最多两位小数）")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确定", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        finishButton.setEnabled(true);
                                        rPupilDiameterText.setText("");
                                    }
                                })
                                .show();
                        return;
                    }
                }
            }
        }

        // Type 1 needs at least one left- or right-eye picture or video entry; general pictures do
        // not count, and it does not matter whether the entry has already been uploaded.
        if (eyeScopeType == 1) {
            if (!hasEyeMediaOrVideo(mediaItems)) {
                new AlertDialogBuilder(this)
                        .builder().setMsg("请添加左眼或右眼图片").setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finishButton.setEnabled(true);
                            }
                        }).show();
                return;
            }
        } else if (eyeScopeType==2) {
            // With the video box ticked, eye videos count as much as eye pictures, because the
            // worker will upload them too.
            if (uploadVideoCheckBox.isChecked()) {
                if (!hasEyeMediaOrVideo(mediaItems)) {
                    new AlertDialogBuilder(this)
                            .builder().setMsg("请添加左眼或右眼图片").setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finishButton.setEnabled(true);
                                }
                            }).show();
                    return;
                }
            } else {
                //没有勾选上传附件视频，如果左右眼没有照片，则弹框提示
                if (!hasEyeImages(mediaItems)) {
                    new AlertDialogBuilder(this)
                            .builder()
                            .setMsg("左右眼没有图像，请勾选“上传附件视频”")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    finishButton.setEnabled(true);
                                }
                            })
                            .show();
                    return;
                }
            }
        }
        // Finish stays disabled from here; only onTaskComplete or a failed save turns it back on,
        // and a successful save leaves for the detail page.
        startUpload();

    }

    /**
     * Finishes with result 10009 for the caller; both the header back button and the system back
     * key come here.
     */
    private void goBack() {
        finishWithResult(10009);
    }

    /**
     * Sex "0" selects the male images and any other value the female ones. isStudent "1" shows the
     * student card and collapses the app bar; any other value, or none, shows the plain card with
     * name, age and phone and expands the bar.
     */
    private void bindCustomerInfo() {
        if(customer.getSex().equals("0")) {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            studentSexImage.setImageResource(R.mipmap.sex_male_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_male);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            studentSexImage.setImageResource(R.mipmap.sex_female_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_female);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_woman);
        }

        String isStudent = customer.getIsStudent();
        if(!TextUtils.isEmpty(isStudent)) {
            userNameText.setText(customer.getName());
            userAgeText.setText(customer.getAge());
            schoolNameText.setText(customer.getSchoolName());
            // Looks up the grade's text in the local education_level dictionary; defaultIfEmpty
            // chooses between that text and the raw grade value for the label.
            String gradeValue = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(), "education_level");
            gradeText.setText(defaultIfEmpty(customer.getGrade(), gradeValue));
            classText.setText(customer.getClasses());
            if(isStudent.equals("1")) {
                appBarLayout.setExpanded(false);
                studentLayout.setVisibility(View.VISIBLE);
                noStudentLayout.setVisibility(View.GONE);
            } else {
                appBarLayout.setExpanded(true);
                noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                noStudentNameText.setText(customer.getName());
                noStudentAgeText.setText(customer.getAge());
                noStudentPhoneText.setText(customer.getTeleno());
                studentLayout.setVisibility(View.GONE);
                noStudentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            appBarLayout.setExpanded(true);
            noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameText.setText(customer.getName());
            noStudentAgeText.setText(customer.getAge());
            noStudentPhoneText.setText(customer.getTeleno());
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the current text of every free-text finding, combines it with the ids kept by the
     * pickers and the uploaded file paths, and posts one form to the address configured as
     * addAnteriorSegments; uiHandler calls it after an upload round succeeds.
     */
    private void saveAnteriorSegments() {


        lConjunctivaValue = lConjunctivaText.getText().toString().trim();
        rConjunctivaValue = rConjunctivaText.getText().toString().trim();

        remarkValue = remarkEdit.getText().toString().trim();

        // The loading dialog is shown here and handed to NovateHelper together with the request.
        showLoadingDialog(loadingDialog);
        // The doctor id stored in the preferences is sent as encounter.userId.
        userId =  PrefsManager.getInstance(this).getDoctor().getId();
        HashMap<String, Object> data = new HashMap<String, Object>();

        // While the unit label is shown, the number and the unit are joined with no separator.
        // Example: "3" and a unit text of "天" give "3天".
        durationTotal = durationEdit.getText().toString().trim();
        // When a found encounter has hidden the unit label, the stored duration is sent as it is,
        // with no unit appended.
        if (durationUnitText.getVisibility() == View.VISIBLE) {
            durationTotal += durationUnitText.getText().toString().trim();
        }
        // Keys with the "encounter." prefix describe the visit; encounterId links the exam to an
        // encounter found for the date and is an empty string when none was found.
        putIfNotEmpty(data, "encounter.encryptId", encounterId);
        putIfNotEmpty(data, "encounter.customerEncryptId", customer.getEncryptId());
        putIfNotEmpty(data, "encounter.eyeType", eyeTypeId);
        putIfNotEmpty(data, "encounter.symptom", symptomValue);
        putIfNotEmpty(data, "encounter.duration", durationTotal);
        putIfNotEmpty(data, "encounter.userId", userId);
        putIfNotEmpty(data, "encounter.visitDate", visitDate);
        putIfNotEmpty(data, "lMydriasis", lMydriasis);
        putIfNotEmpty(data, "rMydriasis", rMydriasis);
        putIfNotEmpty(data, "lConjunctiva", lConjunctivaValue);
        putIfNotEmpty(data, "rConjunctiva", rConjunctivaValue);

        rCorneaValue = rCorneaText.getText().toString().trim();
        lCorneaValue = lCorneaText.getText().toString().trim();
        putIfNotEmpty(data, "lCornea", lCorneaValue);
        putIfNotEmpty(data, "rCornea", rCorneaValue);
        rAnteriorDepthValue = rAnteriorDepthText.getText().toString().trim();
        lAnteriorDepthValue = lAnteriorDepthText.getText().toString().trim();
        putIfNotEmpty(data, "lAnteriorChamberDepth", lAnteriorDepthValue);
        putIfNotEmpty(data, "rAnteriorChamberDepth", rAnteriorDepthValue);
        rAnteriorStatusValue = rAnteriorStatusText.getText().toString().trim();
        lAnteriorStatusValue = lAnteriorStatusText.getText().toString().trim();

        putIfNotEmpty(data, "lAnteriorChamberStatus", lAnteriorStatusValue);
        putIfNotEmpty(data, "rAnteriorChamberStatus", rAnteriorStatusValue);
        rIrisValue = rIrisText.getText().toString().trim();
        lIrisValue = lIrisText.getText().toString().trim();
        putIfNotEmpty(data, "lIris", lIrisValue);
        putIfNotEmpty(data, "rIris", rIrisValue);
        lPupilDiameterValue = lPupilDiameterText.getText().toString().trim();
        rPupilDiameterValue = rPupilDiameterText.getText().toString().trim();
        putIfNotEmpty(data, "lPupilDiameter", lPupilDiameterValue);
        putIfNotEmpty(data, "rPupilDiameter", rPupilDiameterValue);
        rPupilStatusValue = rPupilStatusText.getText().toString().trim();
        lPupilStatusValue = lPupilStatusText.getText().toString().trim();
        putIfNotEmpty(data, "lPupilStatus", lPupilStatusValue);
        putIfNotEmpty(data, "rPupilStatus", rPupilStatusValue);

        putIfNotEmpty(data, "lPupilDirectLightReflection", lPupilDirectLightValue);
        putIfNotEmpty(data, "rPupilDirectLightReflection", rPupilDirectLightValue);

        putIfNotEmpty(data, "lPupilIndirectLightReflection", lPupilIndirectLightValue);
        putIfNotEmpty(data, "rPupilIndirectLightReflection", rPupilIndirectLightValue);
        putIfNotEmpty(data, "lPupilRapd", lRapdValue);
        putIfNotEmpty(data, "rPupilRapd", rRapdValue);

        putIfNotEmpty(data, "lLens", lLensId);
        putIfNotEmpty(data, "rLens", rLensId);
        putIfNotEmpty(data, "lNucleusChaosLev", lNucleusChaosLevId);
        putIfNotEmpty(data, "rNucleusChaosLev", rNucleusChaosLevId);
        putIfNotEmpty(data, "lIntraocularLens", lIntraocularLensId);
        putIfNotEmpty(data, "rIntraocularLens", rIntraocularLensId);

        rVitreumValue = rVitreumText.getText().toString().trim();
        lVitreumValue = lVitreumText.getText().toString().trim();
        putIfNotEmpty(data, "lVitreum", lVitreumValue);
        putIfNotEmpty(data, "rVitreum", rVitreumValue);
        // The general pictures' uploaded paths become collectFile, joined with commas and with the
        // trailing comma cut off: ["a", "b"] gives "a,b". The eye picture and video lists below
        // are joined the same way.
        String leftStr = "";
        if (!imagePaths.isEmpty()) {
            for(String path : imagePaths) {
                leftStr += path + ",";
            }
            leftStr = leftStr.substring(0, leftStr.length() - 1);
            putIfNotEmpty(data, "collectFile", leftStr);
        }
        String leftImagePathsStr = "";
        if (!leftImagePaths.isEmpty()) {
            for(String path : leftImagePaths) {
                leftImagePathsStr += path + ",";
            }
            leftImagePathsStr = leftImagePathsStr.substring(0, leftImagePathsStr.length() - 1);
        }

        String rightImagePathsStr = "";
        if (!rightImagePaths.isEmpty()) {
            for(String path : rightImagePaths) {
                rightImagePathsStr += path + ",";
            }
            rightImagePathsStr = rightImagePathsStr.substring(0, rightImagePathsStr.length() - 1);
        }
        String leftVideoPathsStr = "";
        if (!leftVideoPaths.isEmpty()) {
            for(String path : leftVideoPaths) {
                leftVideoPathsStr += path + ",";
            }
            leftVideoPathsStr = leftVideoPathsStr.substring(0, leftVideoPathsStr.length() - 1);
        }
        String rightVideoPathsStr = "";
        if (!rightVideoPaths.isEmpty()) {
            for(String path : rightVideoPaths) {
                rightVideoPathsStr += path + ",";
            }
            rightVideoPathsStr = rightVideoPathsStr.substring(0, rightVideoPathsStr.length() - 1);
        }
        // Each list becomes one comma-separated value; an empty list yields an empty string.
        putIfNotEmpty(data, "leftImg", leftImagePathsStr);
        putIfNotEmpty(data, "rightImg", rightImagePathsStr);
        putIfNotEmpty(data, "leftVideo", leftVideoPathsStr);
        putIfNotEmpty(data, "rightVideo", rightVideoPathsStr);

        putIfNotEmpty(data, "remark", remarkValue);
        putIfNotEmpty(data, "screenJobId", screenJobId);


        // The endpoint comes from the app configuration under addAnteriorSegments.
        String url = AppConfig.getConfigItem("addAnteriorSegments");
        Logger.getInstance().error(PatientAddActivity.class, "addAnteriorSegments data:"+data);
        // On success, returnObject is passed to the detail page as the new record's encrypt id. On
        // an error or a message, Finish is re-enabled, every file is marked pending again and the
        // returned paths are cleared, so the next Finish uploads everything anew.
        new NovateHelper(this).request("post", url, data, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> maps) {
                String data = maps.get("returnObject");
                openDetailPage(data);

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishButton.setEnabled(true);
                for (Map<String, String> map : mediaItems) {
                    map.put("value", "true");
                }
                imagePaths.clear();
                leftImagePaths.clear();
                rightImagePaths.clear();
                leftVideoPaths.clear();
                rightVideoPaths.clear();
            }

            @Override
            public void onMessage(String msg) {
                finishButton.setEnabled(true);
                for (Map<String, String> map : mediaItems) {
                    map.put("value", "true");
                }
                imagePaths.clear();
                leftImagePaths.clear();
                rightImagePaths.clear();
                leftVideoPaths.clear();
                rightVideoPaths.clear();
            }

            // An empty reply runs checkAndSubmit again; the files are still marked "false", so the
            // worker finds nothing pending, reports success at once and this save repeats with the
            // same paths.
            @Override
            public void onEmpty() {
                checkAndSubmit();
            }
        });
    }

    /**
     * Resizes the general grid before notifying it, so the new row count is in place when the grid
     * redraws.
     */
    private void refreshImageGrid(){
        fitGridHeight(imageGrid);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * uploadFinished is set before the worker is asked, so a round with nothing pending still
     * reports success and leads to a save.
     */
    private void startUpload() {
        if(uploadProgressDialog != null && !uploadProgressDialog.isShowing()) {
            uploadProgressDialog.show();
        }
        uploadFinished = true;
        uploadWorker.sendWhat(UPLOAD_IMAGE);
    }

    /**
     * Draws the customer card and starts the encounter lookup for today; both read the customer
     * taken from the extras.
     */
    @Override
    protected void setupViews() {
        bindCustomerInfo();
        loadEncounterByDate(formatDate(new Date()));

    }

    /**
     * Registers this activity as the click listener for the header, Finish, the customer cards,
     * the visit-date fields and every finding label, and attaches the app-bar, mydriasis and
     * pupil-diameter listeners.
     */
    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);
        // The pull layout appears only when the bar is fully collapsed: with a scroll range of
        // 300, an offset of -300 shows it and -120 hides it.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                if(Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    pullLayout.setVisibility(View.VISIBLE);
                } else {
                    pullLayout.setVisibility(View.GONE);
                }
            }
        });
        lMydriasisGroup.setOnClickListener(this);
        // Only the two known buttons set a value, so a cleared group (checkedId -1) keeps the
        // previous "1" or "0".
        lMydriasisGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==lMydriasisYes.getId()) {
                    lMydriasis="1";
                }else if (checkedId==lMydriasisNo.getId()) {

                    lMydriasis = "0";
                }
            }
        });
        rMydriasisGroup.setOnClickListener(this);
        rMydriasisGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId==rMydriasisYes.getId()) {
                    rMydriasis="1";
                }else if (checkedId==rMydriasisNo.getId()) {

                    rMydriasis = "0";
                }
            }
        });

        // loadEncounterByDate later removes these four listeners when an encounter exists for the
        // date and sets them again when none does.
        newTimeLayout.setOnClickListener(this);
        symptomLayout.setOnClickListener(this);
        eyeTypeLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        symptomValueText.setOnClickListener(this);
        lConjunctivaText.setOnClickListener(this);
        rConjunctivaText.setOnClickListener(this);
        lCorneaText.setOnClickListener(this);
        rCorneaText.setOnClickListener(this);
        lAnteriorDepthText.setOnClickListener(this);
        rAnteriorDepthText.setOnClickListener(this);
        lAnteriorStatusText.setOnClickListener(this);
        rAnteriorStatusText.setOnClickListener(this);
        lIrisText.setOnClickListener(this);
        rIrisText.setOnClickListener(this);
        lPupilStatusText.setOnClickListener(this);
        rPupilStatusText.setOnClickListener(this);
        lPupilDirectLightText.setOnClickListener(this);
        rPupilDirectLightText.setOnClickListener(this);
        lPupilIndirectLightText.setOnClickListener(this);
        rPupilIndirectLightText.setOnClickListener(this);
        lRapdText.setOnClickListener(this);
        rRapdText.setOnClickListener(this);
        lLensText.setOnClickListener(this);
        rLensText.setOnClickListener(this);
        lNucleusText.setOnClickListener(this);
        rNucleusText.setOnClickListener(this);
        lIntraocularText.setOnClickListener(this);
        rIntraocularText.setOnClickListener(this);
        lVitreumText.setOnClickListener(this);
        rVitreumText.setOnClickListener(this);

        // Checks the diameter when the field loses focus, with the same rules as
        // checkAndSubmit. On confirm it clears only the field, and does not touch the Finish
        // button.
        rPupilDiameterText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String pupilDiameterTextValue = rPupilDiameterText.getText().toString().trim();
                if (TextUtils.isEmpty(pupilDiameterTextValue)) {
                    return;
                }
                if (!hasFocus){
                    double value = parseDiameter(pupilDiameterTextValue);
                    if (value >= 10|| value<=0){
                        new AlertDialogBuilder(AnteriorSegmentsActivity.this)
                                .builder()
                                .setMsg("请填写正确的瞳孔直径（0到10，最多两位小数）")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确定", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        rPupilDiameterText.setText("");
                                    }
                                })
                                .show();
                        return;
                    }else {
                        String [] diameterArray = pupilDiameterTextValue.split("\\.");
                        if (diameterArray!=null&&diameterArray.length>1){
                            if (diameterArray[1].length()>2){
                                new AlertDialogBuilder(AnteriorSegmentsActivity.this)
                                        .builder()
                                        .setMsg("请填写正确的瞳孔直径（0到10，最多两位小数）")
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确定", new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                rPupilDiameterText.setText("");
                                            }
                                        })
                                        .show();
                                return;
                            }
                        }
                    }

                }

            }
        });
        // Mirrors the right-eye listener above for the left field: the empty check runs on every
        // focus change, but validation only when focus leaves the field.
        lPupilDiameterText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String pupilDiameterTextValue = lPupilDiameterText.getText().toString().trim();
                if (TextUtils.isEmpty(pupilDiameterTextValue)) {
                    return;
                }
                if (!hasFocus){
                    double value = parseDiameter(pupilDiameterTextValue);
                    if (value >= 10|| value<=0){
                        new AlertDialogBuilder(AnteriorSegmentsActivity.this)
                                .builder()
                                .setMsg("请填写正确的瞳孔直径（0到10，最多两位小数）")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确定", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        lPupilDiameterText.setText("");
                                    }
                                })
                                .show();
                        return;
                    }else {
                        String [] diameterArray = pupilDiameterTextValue.split("\\.");
                        if (diameterArray!=null&&diameterArray.length>1){
                            if (diameterArray[1].length()>2){
                                new AlertDialogBuilder(AnteriorSegmentsActivity.this)
                                        .builder()
                                        .setMsg("请填写正确的瞳孔直径（0到10，最多两位小数）")
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确定", new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                lPupilDiameterText.setText("");
                                            }
                                        })
                                        .show();
                                return;
                            }
                        }
                    }

                }

            }
        });
    }

    /**
     * Passes the header bar to the base class's immersionBar before init, after the base setup has
     * run.
     */
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * Despite its name, this finds the views and builds the loading dialog; initData and initViews
     * use these fields, so it has to run before both.
     */
    @Override
    protected void initListeners() {
        eyeTypeRequiredText = (TextView)findViewById(R.id.encounters_eye_type_tvw);
        symptomRequiredText = (TextView)findViewById(R.id.encounters_symptom_tvw);
        durationRequiredText = (TextView)findViewById(R.id.encounters_duration_tvw);
        headerLeftLayout = (LinearLayout)findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout)findViewById(R.id.include_header_right_llt);
        headerTitleText = (TextView)findViewById(R.id.header_middle_tvw);

        newTimeLayout = (RelativeLayout)findViewById(R.id.include_new_time_rlt);
        dateValueText = (TextView)findViewById(R.id.include_new_time_vaule_tv);
        symptomLayout = (RelativeLayout )findViewById(R.id.encounters_symptom_rlt);
        eyeTypeLayout = (RelativeLayout )findViewById(R.id.encounters_eye_type_rlt);
        durationLayout = (RelativeLayout )findViewById(R.id.encounters_duration_rlt);
        symptomValueText = (TextView)findViewById(R.id.encounters_symptom_value_tvw);
        eyeTypeValueText = (TextView)findViewById(R.id.encounters_eye_type_value_tvw);
        durationEdit = (EditText)findViewById(R.id.encounters_duration_value_tvw);
        durationUnitText = (TextView)findViewById(R.id.encounters_duration_unit_tvw);
        durationUnitText = (TextView)findViewById(R.id.encounters_duration_unit_tvw);
        eyeTypeMoreIcon = (ImageView)findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreIcon = (ImageView)findViewById(R.id.encounters_duration_more_ivw);


        lMydriasisGroup = (RadioGroup)findViewById(R.id.anterior_segments_lMydriasis);
        lMydriasisYes = (RadioButton)findViewById(R.id.anterior_segmentsy_lMydriasis_yes);
        lMydriasisNo = (RadioButton)findViewById(R.id.anterior_segments_lMydriasis_no);
        rMydriasisGroup = (RadioGroup)findViewById(R.id.anterior_segments_rMydriasis);
        rMydriasisYes = (RadioButton)findViewById(R.id.anterior_segments_rMydriasis_yes);
        rMydriasisNo = (RadioButton)findViewById(R.id.anterior_segments_rMydriasis_no);
        lConjunctivaText = (TextView)findViewById(R.id.anterior_segments_lConjunctiva);
        rConjunctivaText = (TextView)findViewById(R.id.anterior_segments_rConjunctiva);
        lCorneaText = (TextView)findViewById(R.id.anterior_segments_lCornea);
        rCorneaText = (TextView)findViewById(R.id.anterior_segments_rCornea);
        lAnteriorDepthText = (TextView)findViewById(R.id.anterior_segments_lAnteriorChamberDepth);
        rAnteriorDepthText = (TextView)findViewById(R.id.anterior_segments_rAnteriorChamberDepth);
        lAnteriorStatusText = (TextView)findViewById(R.id.anterior_segments_lAnteriorChamberStatus);
        rAnteriorStatusText = (TextView)findViewById(R.id.anterior_segments_rAnteriorChamberStatus);
        lIrisText = (TextView)findViewById(R.id.anterior_segments_lIris);
        rIrisText = (TextView)findViewById(R.id.anterior_segments_rIris);
        lPupilDiameterText = (TextView)findViewById(R.id.anterior_segments_lPupilDiameter);
        rPupilDiameterText = (TextView)findViewById(R.id.anterior_segments_rPupilDiameter);
        lPupilStatusText = (TextView)findViewById(R.id.anterior_segments_lPupilStatus);
        rPupilStatusText = (TextView)findViewById(R.id.anterior_segments_rPupilStatus);
        lPupilDirectLightText = (TextView)findViewById(R.id.anterior_segments_lPupilDirectLightReflection);
        rPupilDirectLightText = (TextView)findViewById(R.id.anterior_segments_rPupilDirectLightReflection);
        lPupilIndirectLightText = (TextView)findViewById(R.id.anterior_segments_lPupilIndirectLightReflection);
        rPupilIndirectLightText = (TextView)findViewById(R.id.anterior_segments_rPupilIndirectLightReflection);
        lRapdText = (TextView)findViewById(R.id.anterior_segments_lupilRapd);
        rRapdText =(TextView) findViewById(R.id.anterior_segments_rPupilRapd);
        lLensText = (TextView)findViewById(R.id.anterior_segments_lLens);
        rLensText = (TextView)findViewById(R.id.anterior_segments_rLens);
        lNucleusText = (TextView)findViewById(R.id.anterior_segments_lNucleusChaosLev);
        rNucleusText = (TextView)findViewById(R.id.anterior_segments_rNucleusChaosLev);
        lIntraocularText = (TextView)findViewById(R.id.anterior_segments_lIntraocularLens);
        rIntraocularText = (TextView)findViewById(R.id.anterior_segments_rIntraocularLens);
        lVitreumText = (TextView)findViewById(R.id.anterior_segments_lVitreum);
        rVitreumText = (TextView)findViewById(R.id.anterior_segments_rVitreum);

        remarkEdit = (EditText)findViewById(R.id.anterior_segments_remark_ett);

        finishButton = (Button)findViewById(R.id.anterior_segments_finish_btn);
        userNameText = (TextView)findViewById(R.id.mw_user_name_tvw);
        userAgeText = (TextView)findViewById(R.id.mw_user_age_tvw);
        schoolNameText = (TextView)findViewById(R.id.mw_user_school_value_tvw);
        gradeText = (TextView)findViewById(R.id.mw_user_grade_value_tvw);
        classText = (TextView)findViewById(R.id.mw_user_class_value_tvw);
        noStudentHeadImage = (ImageView)findViewById(R.id.mw_no_student_head_ivw);
        studentSexImage = (ImageView)findViewById(R.id.mw_user_sex_ivw);
        noStudentSexImage = (ImageView)findViewById(R.id.mw_no_student_user_sex_ivw);
        studentLayout = (ConstraintLayout)findViewById(R.id.mw_student_clt);
        noStudentLayout = (ConstraintLayout)findViewById(R.id.mw_no_student_clt);
        studentHeadImage = (ImageView)findViewById(R.id.mw_student_head_ivw);
        studentTypeImage = (ImageView)findViewById(R.id.mw_student_type_ivw);
        noStudentNameText = (TextView)findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeText = (TextView)findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneText = (TextView)findViewById(R.id.mw_no_student_user_phone_number_tvw);

        appBarLayout = (AppBarLayout)findViewById(R.id.mw_validation_abt);
        pullLayout = (LinearLayout)findViewById(R.id.mw_validation_pull_llt);

        // The loading dialog cannot be dismissed by the user; the encounter lookup and the save
        // both show it through showLoadingDialog.
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    /**
     * Re-enables Finish, marks every file pending, clears the returned paths and closes the upload
     * dialog, then shows an upload-failure alert.
     */
    @Override
    protected void onTaskComplete() {
        finishButton.setEnabled(true);
        for (Map<String,String> map : mediaItems){
            map.put("value","true");
        }
        imagePaths.clear();
        leftImagePaths.clear();
        rightImagePaths.clear();
        leftVideoPaths.clear();
        rightVideoPaths.clear();
        if(uploadProgressDialog!= null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
        // The preference flag is set while the alert is up and cleared by its OK button, so calls
        // that arrive while it is still shown do not stack more alerts.
        if (PrefsManager.getInstance(AnteriorSegmentsActivity.this).isUpLoadFlag()){
            return;
        }
        PrefsManager.getInstance(AnteriorSegmentsActivity.this).setUpLoadFlag(true);
        alertDialog =  new AlertDialogBuilder(this).builder();
        alertDialog.setMsg("上传文件失败").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", (view) -> {
                    PrefsManager.getInstance(AnteriorSegmentsActivity.this).setUpLoadFlag(false);
                }).show();
    }

    @Override
    protected void onUploadStart() {

    }

    /**
     * Receives one finished upload: the Bundle carries the file's id and its returned path. The
     * matching map is marked "false" and the path is filed by type, videos only while the box is
     * ticked; the worker is then asked to recheck whether or not a map matched.
     */
    @Override
    protected void onRestoreData(Bundle data) {
        String targetId = data.getString("id");
        String imagePath = data.getString("medicalUploadFilePath");
        //上传成功
        for (Map<String, String> map:mediaItems){
            String id = map.get("id");
            // Ids are the random UUIDs set when the maps were built, so at most one map matches;
            // an unknown id changes nothing.
            if (id.equals(targetId)){
                // A video is marked done even when the box is unticked, but its path is then
                // dropped and never sent.
                if (map.get("filetype").equals("5")) {
                    //视频上传完成
                    map.put("value","false");
                    if (uploadVideoCheckBox.isChecked()){
                        if (map.get("type").equals("eye_left_video")) {
                            leftVideoPaths.add(imagePath);
                        }else if (map.get("type").equals("eye_right_video")) {
                            rightVideoPaths.add(imagePath);

                        }
                    }

                }else {
                    map.put("value","false");
                    if(map.get("type").equals("eye_left")) {
                        leftImagePaths.add(imagePath);
                    } else if (map.get("type").equals("eye_right")) {
                        rightImagePaths.add(imagePath);
                    } else if (map.get("type").equals("image")){
                        imagePaths.add(imagePath);
                    }
                }
            }
        }
        uploadWorker.sendWhat(UPLOAD_RESTORE_DATA);
    }
    /**
     * Queries MediaStore's DATA column for the picked URI; any exception, such as a missing row or
     * column, falls back to the URI's own path.
     */
    private String resolveImagePath(Uri triggerUri) {
        try {
            String column = MediaStore.Images.Media.DATA;
            String[] projection = { column };
            Cursor cursor = managedQuery(triggerUri, projection, null, null, null);
            int index = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();
            return cursor.getString(index);
        } catch (Exception e) {
            return triggerUri.getPath();
        }
    }

    private void openImageViewer(ArrayList<MedicalPicturesList> pictures, String selectedPath) {

        if(pictures.isEmpty()) {
            return;
        }
        ArrayList<String> imagePaths = new ArrayList<String>();
        for(int i = 0; i < pictures.size(); i++) {
            if(i == 0) {
                continue;
            }
            imagePaths.add(pictures.get(i).getImagePath());
        }
        Intent intent = new Intent(this, AlbumItemAtyForJs.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pathList", imagePaths);
        bundle.putString("selectPath",  "file://"+selectedPath);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Asks a system crop activity for a 3:4 crop scaled to 900 by 1200, written as JPEG into a new
     * file in outDir rather than returned as data; cameraUri then points at that file for
     * REQUEST_CROP_IMAGE.
     */
    private void cropImage(Uri imageUri, String outDir) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        intent.putExtra("outputX", 900);
        intent.putExtra("outputY", 1200);
        intent.putExtra("scale", true);
        intent.putExtra("circleCrop", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        String photoName = timestampedFileName(".jpg");
        cameraUri = Uri.fromFile(new File(outDir, photoName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * maxSelectNum is chosen by openGallery so the grid never goes over nine pictures. The
     * results arrive in onActivityResult under code 188.
     */
    private void openPictureSelector(Activity context,int maxSelectNum){

        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_pelnotro_style)//主题样式设置 具体参考 values/styles
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选PictureConfig.MULTIPLE
                .previewImage(false)// 是否可预览图片
                .isCamera(false)// 是否显示拍照按钮 ture or false
                .enableCrop(true)//是否裁剪
                .hideBottomControls(true)//禁用或显示底部控制布局
                .freeStyleCropEnabled(true)
                .showCropFrame(true)
                .showCropGrid(true)
                .rotateEnabled(false)
                .previewEggs(true)
                .forResult(188);//结果回调onActivityResult code
    }
    /**
     * Adapter for a picture grid whose list starts with the add tile. editable is true for the eye
     * grids, where the label "左眼" or "右眼" chooses the pick target and video tiles can be played,
     * and false for the general grid.
     */
    class MediaGridAdapter extends BaseAdapter {
        final AnteriorSegmentsActivity activity = AnteriorSegmentsActivity.this;
        private LayoutInflater inflater;
        /**
         * Package-visible so onActivityResult can append tiles directly and then notify the
         * adapter.
         */
        ArrayList<MedicalPicturesList> pictures;
        private boolean editable;
        private String label;


        /**
         * Each construction posts what 1000 to uiHandler, which resizes the general grid; the
         * message runs after the current UI-thread work finishes, so during initData it runs once
         * imageAdapter has been assigned.
         */
        private MediaGridAdapter(Context context, ArrayList<MedicalPicturesList> pictures, boolean editable, String label) {
            this.pictures = pictures;
            this.editable = editable;
            this.inflater = LayoutInflater.from(context);
            this.label = label;
            Message message = new Message();
            message.what = 1000;
            uiHandler.sendMessage(message);

        }

        public int getCount() {
            return pictures.size();
        }

        public Object getItem(int position) {
            return pictures.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            // A recycled cell reuses the holder stored in its tag instead of looking its views up
            // again.
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = inflater.inflate(R.layout.activity_medical_gridview_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.activity_medical_gridview_item_imageview);
                holder.videoPlayButton = (ImageView) convertView.findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            String imagePath = pictures.get(position).getImagePath();
            // A path containing ".mp4" is treated as a video and shows its stored frame bitmap
            // with the play icon; any other path is loaded by ImageLoader from its URI.
            if (imagePath.contains(".mp4")) {
                holder.imageView.setImageBitmap(pictures.get(position).getVideoImageBitmap());
                holder.videoPlayButton.setVisibility(View.VISIBLE);
            }else{
                ImageLoader.getInstance().displayImage(imagePath, holder.imageView, EyeApplication.imageOptions);
                holder.videoPlayButton.setVisibility(View.GONE);
            }

            // Position 0 is the add tile and never gets a delete button.
            if (position == 0) {
                holder.deleteLayout.setVisibility(View.GONE);
            } else {
                holder.deleteLayout.setVisibility(View.VISIBLE);
            }
            holder.imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View pathUri) {
                    if(!editable) {
                        if(position == 0) {
                            // Ten entries are the add tile plus nine pictures, the cap;
                            // openGallery keeps to the same cap by asking for 10 minus the count.
                            if(pictures.size() == 10) {
                                new AlertDialogBuilder(AnteriorSegmentsActivity.this).builder().setMsg("最多只能上传九张图片").setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            } else {
                                pickTarget = PICK_TARGET_IMAGE;
                                showPhotoChooser(mediaDir);
                            }
                        } else {
                            String imagePath = pictures.get(position).getImagePath().substring(7);
                            outerActivity().openImageViewer(pictures, imagePath);
                        }
                    } else {

                        if(position == 0) {
                            if(pictures.size() == 10) {
                                new AlertDialogBuilder(AnteriorSegmentsActivity.this).builder().setMsg("最多只能上传九张图片").setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            } else {
                                // The label decides the target; any other label leaves pickTarget
                                // at its previous value before the chooser opens.
                                if(label.equals("左眼")) {
                                    pickTarget = PICK_TARGET_LEFT;
                                } else if(label.equals("右眼")) {
                                    pickTarget = PICK_TARGET_RIGHT;
                                }
                                showPhotoChooser(mediaDir);
                            }
                        } else {
                            String medicalCover = pictures.get(position).getImagePath();
                            Logger.getInstance().error(AnteriorSegmentsActivity.class, "medicalCover---->" + medicalCover);
                            if (medicalCover.contains(".mp4")){
                                Intent intent = new Intent(AnteriorSegmentsActivity.this , VideoViewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("videoURL",medicalCover);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);

                            }else {
                                String imagePath = pictures.get(position).getImagePath().substring(7);
                                Intent intent = new Intent(AnteriorSegmentsActivity.this, AlbumItemAtyForJs.class);
                                Bundle bundle = new Bundle();
                                if (pictures.isEmpty()) {
                                    return;
                                }
                                ArrayList<String> imagePaths = new ArrayList<String>();
                                // Index 1 of an eye grid holds the video when one was passed in,
                                // because buildEyeSection inserts it there, so the viewer list
                                // then starts at index 2 and leaves the video out.
                                if (pictures.get(1).getImagePath().contains(".mp4")){
                                    for (int i = 2; i < pictures.size(); i++) {

                                        imagePaths.add(pictures.get(i).getImagePath());
                                    }
                                }else {
                                    for (int i = 1; i < pictures.size(); i++) {

                                        imagePaths.add(pictures.get(i).getImagePath());
                                    }
                                }

                                bundle.putStringArrayList("pathList", imagePaths);
                                bundle.putString("selectPath", "file://"+imagePath);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                            }
                        }
                    }
                }
            });
            // Deletion is handled by DeletePictureListener, given this adapter, the position and
            // the grid.
            holder.deleteLayout.setOnClickListener(new DeletePictureListener(this, position, parent));
            return convertView;
        }

        /**
         * Gives listeners inside the adapter a typed reference to the enclosing activity.
         */
        final AnteriorSegmentsActivity outerActivity() {
            return AnteriorSegmentsActivity.this;
        }
    }

    /**
     * View holder kept in each grid cell's tag so getView does not repeat findViewById on recycled
     * cells.
     */
    private static final class GridItemHolder {
        private RelativeLayout deleteLayout;
        private ImageView imageView;
        private ImageView videoPlayButton;

    }

    //选择日期控件
    private    com.bigkoo.pickerview.TimePickerView datePicker;

    /**
     * Builds the visit-date picker from 200 years back up to the current year and sets both it and
     * the label to date. A chosen date after now is replaced by now, and either way the label
     * changes and the encounter for that day is looked up again.
     */
    private    void setupDatePicker(Date date){

        datePicker = new com.bigkoo.pickerview.TimePickerView(this, com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar cal = Calendar.getInstance();
        datePicker.setRange(cal.get(Calendar.YEAR)-200, cal.get(Calendar.YEAR));
        datePicker.setTime(date);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);
        setDateText(date);

        datePicker.setOnTimeSelectListener(new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                Date now = new Date();
                if(date.after(now)) {
                    setDateText(now);
                    loadEncounterByDate(formatDate(now));
                } else {
                    setDateText(date);
                    loadEncounterByDate(formatDate(date));
                }
            }
        });
    }

    /**
     * True when any entry is an eye picture, pending or not; videos and general pictures do not
     * count, because this check is used when videos will not be uploaded.
     */
    private boolean hasEyeImages(ArrayList<Map<String, String>> mediaItems) {
        for(Map<String, String> media : mediaItems) {
            if(media.get("type").equals("eye_left") || media.get("type").equals("eye_right")){
                return true;
            }
        }
        return false;
    }

    //是否还有待上传的左右眼图片或图片
    private boolean hasEyeOrImageMedia(ArrayList<Map<String, String>> mediaItems) {
        // Counts pending pictures of all three picture types and ignores videos; the worker uses
        // it while the video box is unticked.
        for(Map<String, String> media : mediaItems) {
            String type = media.get("type");
            if((type.equals("eye_left") || type.equals("eye_right") || type.equals("image"))
                    && media.get("value").equals("true")){
                return true;
            }
        }
        return false;
    }

    //是否还有待上传的图片或视频
    private boolean hasAnyUploadableMedia(ArrayList<Map<String, String>> mediaItems) {
        // Like the picture check above, but pending eye videos count too; the worker uses it while
        // the video box is ticked.
        for(Map<String, String> media : mediaItems) {
            String type = media.get("type");
            if((type.equals("eye_left") || type.equals("eye_right") || type.equals("image")
                    || type.equals("eye_left_video") || type.equals("eye_right_video"))
                    && media.get("value").equals("true")){
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a camera-or-album sheet. Each item checks its permission first; when it is missing,
     * the item requests it and onRequestPermissionsResult resumes the same action with the
     * pickTarget the caller has already set.
     */
    private void showPhotoChooser(final String outDir) {
        new ActionSheetDialog(this).builder().setTitle("选择图片").setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("相机", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onClick(int which) {
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(AnteriorSegmentsActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(AnteriorSegmentsActivity.this,
                                    new String[]{"android.permission.CAMERA"}, REQUEST_PERMISSION_CAMERA);
                        } else {
                            openCamera(outDir);
                        }
                    }
                })
                .addSheetItem("相册", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onClick(int which) {
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(AnteriorSegmentsActivity.this,
                                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(AnteriorSegmentsActivity.this,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                            "android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_PERMISSION_STORAGE);
                        } else {
                            openGallery(outDir);
                        }
                    }
                }).show();
    }

    /**
     * Copies the file at new_path onto the path passed as mediaDir by transferring between file
     * channels. Any failure, including a null path, is caught and logged, and the pick continues
     * with the original file.
     */
    private void copyFile(String new_path, String mediaDir) {
        try {
            File new_path_file = new File(mediaDir);
            FileInputStream inputStream = new FileInputStream(new_path);
            FileChannel inputChannel = inputStream.getChannel();
            FileOutputStream fs = new FileOutputStream(mediaDir);
            FileChannel outputChannel = fs.getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            inputChannel.close();
            outputChannel.close();
        } catch (Exception ex) {
            Logger.getInstance().error(AnteriorSegmentsActivity.class, "copyToOtherPath:", ex);
        }
    }

    private View buildEyeSection(String eyeLabel, ArrayList<String> eyePath) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_medical_new_chilren_image, null);
        view.setLayoutParams(params);
        TextView leftLabelText = (TextView) view.findViewById(R.id.activity_medical_new_chilren_image_tv);
        TextView emptyView = (TextView) view.findViewById(R.id.activity_medical_new_chilren_image_no_Data);
        emptyView.setVisibility(View.GONE);
        leftLabelText.setText(eyeLabel);
        ArrayList pictureList = new ArrayList();
        MedicalPicturesList cover = new MedicalPicturesList();
        cover.setImagePath("drawable://2131558491");
        pictureList.add(cover);
        for (String pathUri : eyePath) {
            MedicalPicturesList pic = new MedicalPicturesList();
            pic.setImagePath("file://"+pathUri);
            pictureList.add(pic);
        }
        if (eyeLabel.equals("左眼")) {
            leftEyeGrid = (GridView) view.findViewById(R.id.activity_medical_new_chilren_image_gridview);
            if (videoPathLeft != null) {
                MedicalPicturesList medicalPicturesLists = new MedicalPicturesList();
                medicalPicturesLists.setImagePath(videoPathLeft);
                videoRetriever.setDataSource(videoPathLeft);//传递视频文件的地址
                // getFrameAtTime takes microseconds, so 1*1000 asks for a frame one millisecond
                // into the video.
                Bitmap bitmap = videoRetriever.getFrameAtTime(1*1000);
                medicalPicturesLists.setVideoImageBitmap(bitmap);
                pictureList.add(1, medicalPicturesLists);
            }
            leftEyeAdapter =new MediaGridAdapter(this, pictureList, true, eyeLabel);
            leftEyeGrid.setAdapter(leftEyeAdapter);
            fitGridHeight(leftEyeGrid);
            leftEyeAdapter.notifyDataSetChanged();
        } else {
            rightEyeGrid = (GridView) view.findViewById(R.id.activity_medical_new_chilren_image_gridview);
            if (videoPathRight != null) {
                MedicalPicturesList medicalPicturesLists = new MedicalPicturesList();
                medicalPicturesLists.setImagePath(videoPathRight);
                videoRetriever.setDataSource(videoPathRight);//传递视频文件的地址
                Bitmap bitmap = videoRetriever.getFrameAtTime(1*1000);
                medicalPicturesLists.setVideoImageBitmap(bitmap);
                pictureList.add(1, medicalPicturesLists);
            }
            rightEyeAdapter = new MediaGridAdapter(this, pictureList, true, eyeLabel);
            rightEyeGrid.setAdapter(rightEyeAdapter);
            fitGridHeight(rightEyeGrid);
            rightEyeAdapter.notifyDataSetChanged();
        }
        return view;
    }

    public  String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Asks getEncountersByDate for this customer's encounter on dateValue. A found encounter locks
     * and fills the visit fields; none unlocks them and fills defaults.
     */
    private void loadEncounterByDate(String dateValue){

        showLoadingDialog(loadingDialog);
        Map<String,Object> data =new HashMap<String,Object>();
        data.put("customerEncryptId", this.customer.getEncryptId());
        data.put("visitDate", dateValue);

        String url = AppConfig.getConfigItem("getEncountersByDate");
        Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:"+data);
        new NovateHelper(this).request("get", url, data, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> maps) {

                String data = maps.get("returnObject");

                Encounter encounter = new ResponseParser().parseEncounter(data);
                // A found encounter locks eye type, symptom and duration: their click listeners
                // are removed, the arrows and unit label are hidden and the duration box is
                // disabled, while its stored values, including its encrypt id, are shown and kept
                // for the save.
                if(encounter != null) {
                    symptomValueText.setOnClickListener(null);
                    symptomLayout.setOnClickListener(null);
                    eyeTypeLayout.setOnClickListener(null);
                    durationLayout.setOnClickListener(null);
                    String eyeType = EyeApplication.dbAdapter.getDictByDictId(encounter.getEyeType(), "eye_type");
                    eyeTypeValueText.setText(eyeType);
                    symptomValueText.setText(encounter.getSymptom());
                    String duration = encounter.getDuration();
                    durationEdit.setText(duration);
                    eyeTypeId = encounter.getEyeType();
                    symptomValue = encounter.getSymptom();
                    durationTotal = encounter.getDuration();
                    encounterId = encounter.getEncryptId();
                    eyeTypeMoreIcon.setVisibility(View.INVISIBLE);
                    durationMoreIcon.setVisibility(View.INVISIBLE);
                    durationUnitText.setVisibility(View.INVISIBLE);
                    durationEdit.setEnabled(false);
                } else {
                    eyeTypeMoreIcon.setVisibility(View.VISIBLE);
                    durationMoreIcon.setVisibility(View.VISIBLE);
                    durationUnitText.setVisibility(View.VISIBLE);
                    durationEdit.setEnabled(true);
                    symptomValueText.setOnClickListener(AnteriorSegmentsActivity.this);
                    symptomLayout.setOnClickListener(AnteriorSegmentsActivity.this);
                    eyeTypeLayout.setOnClickListener(AnteriorSegmentsActivity.this);
                    durationLayout.setOnClickListener(AnteriorSegmentsActivity.this);

                    // Without an encounter, a student ("1") gets eye type id "3" with its
                    // dictionary text, the fixed screening symptom and a duration of "0" plus the
                    // current unit label; everyone else gets empty fields. encounterId is emptied
                    // in both cases.
                    String isStudent = customer.getIsStudent();
                    if(!TextUtils.isEmpty(isStudent)) {
                        if (isStudent.equals("1")) {
                            String eyeType = EyeApplication.dbAdapter.getDictByDictId("3", "eye_type");
                            eyeTypeValueText.setText(eyeType);
                            symptomValueText.setText("儿童青少年近视力筛查");
                            durationEdit.setText("0");
                            eyeTypeId = "3";
                            symptomValue = "儿童青少年近视力筛查";
                            String dateUnit =  durationUnitText.getText().toString().trim();

                            durationTotal = "0"+dateUnit;
                            encounterId = "";
                        } else {
                            eyeTypeValueText.setText("");
                            symptomValueText.setText("");
                            durationEdit.setText("");
                            eyeTypeId = "";
                            symptomValue = "";
                            durationTotal = "";
                            encounterId = "";
                        }
                    } else {
                        eyeTypeValueText.setText("");
                        symptomValueText.setText("");
                        durationEdit.setText("");
                        eyeTypeId = "";
                        symptomValue = "";
                        durationTotal = "";
                        encounterId = "";
                    }
                }
                Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:"+data);
            }

            // A failed lookup blanks the date label, which checkAndSubmit then refuses until a
            // date is picked again.
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                dateValueText.setText("");
            }

            @Override
            public void onMessage(String msg) {

            }

            // An empty reply repeats the same lookup, with no limit on the number of retries.
            @Override
            public void onEmpty() {

                loadEncounterByDate(dateValue);
            }
        });
    }

    /**
     * Builds a new AnteriorOptionInputDialog from the local dictionary rows stored under key;
     * shouldHasInput shows its free-text box. The caller attaches listeners after this returns.
     */
    private  void  showDictPickerWithTitle(String key,String title ,boolean shouldHasInput){

        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(key);
        dictPickerDialog = new AnteriorOptionInputDialog(this).builder();
        dictPickerDialog.setTitle(title);
        dictPickerDialog.setInputVisible(shouldHasInput);
        dictPickerDialog.setItems(dicts);
        dictPickerDialog.show();
    }
    /**
     * Same for the plain OptionInputDialog; reassigning dictSelectorDialog is what lets the
     * caller's listeners reach the dialog that was just shown.
     */
    private void showDictPicker(String key, String title, boolean shouldHasInput) {

        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(key);
        dictSelectorDialog = new OptionInputDialog(this).builder();
        dictSelectorDialog.setTitle(title);
        dictSelectorDialog.setInputVisible(shouldHasInput);
        dictSelectorDialog.setItems(dicts);
        dictSelectorDialog.show();
    }

    /**
     * Does nothing when the dialog is missing or already on screen, so a second request while it
     * is shown does not call show again.
     */
    private void showLoadingDialog(AnimatedProgressDialog loadingDialog) {
        if(loadingDialog!= null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Like showDictPicker, but the input box is pre-filled with value.
     */
    private void showDictSelectorWithValue(String key, String title, String value, boolean shouldHasInput) {

        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(key);
        dictSelectorDialog = new OptionInputDialog(this).builder();
        dictSelectorDialog.setTitle(title);
        dictSelectorDialog.setInputVisible(shouldHasInput);
        dictSelectorDialog.setInputText(value);
        dictSelectorDialog.setItems(dicts);
        dictSelectorDialog.show();
    }

    /**
     * True when any entry is an eye picture or eye video, pending or not; general pictures do not
     * count.
     */
    private boolean hasEyeMediaOrVideo(ArrayList<Map<String, String>> mediaItems) {
        for(Map<String,String> map : mediaItems) {
            String value = map.get("type");
            if (value.equals("eye_left") || value.equals("eye_right") || value.equals("eye_left_video") || value.equals("eye_right_video")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Wraps one file in a Message with what 1 carrying the upload folder "exam/as", the path, the
     * file type and the id, and sends it to handler; the same id comes back in onRestoreData to
     * find the map.
     */
    private synchronized  void queueUpload(String filePath,String filetype ,String id) {
        Message msgs = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("updloadFolder", "exam/as");
        bundle.putString("filePath", filePath);
        bundle.putString("fileType", filetype);
        bundle.putString("id", id);
        msgs.setData(bundle);
        msgs.what = 1;
        handler.sendMessage(msgs);
    }

    /**
     * The cap is 10 minus the grid's count, keeping at most nine tiles after the add tile: a left
     * grid holding the tile, a video and two pictures (4) allows 6 more. pickTarget 0 opens
     * nothing.
     */
    private void openGallery(String mediaDir) {
        switch (pickTarget) {
            case PICK_TARGET_IMAGE:
                openPictureSelector(this,10-imageAdapter.getCount());
                break;
            case PICK_TARGET_LEFT:
                openPictureSelector(this,10-leftEyeAdapter.getCount());
                break;
            case PICK_TARGET_RIGHT:
                openPictureSelector(this,10-rightEyeAdapter.getCount());
                break;
            default:
                break;
        }
    }

    /**
     * Sets the grid's height to the sum of one measured item per row, taking every fourth item as
     * a row start, which assumes four columns: 9 items measure items 0, 4 and 8 for three rows. A
     * grid without an adapter is left unchanged.
     */
    void  fitGridHeight(GridView gridView) {

        ListAdapter adapter = gridView.getAdapter();

        if (adapter == null) {
            return ;
        }

        int height = 0;
        for (int i = 0,size = adapter.getCount(); i < size; i=i+4) {
            View listItem = adapter.getView(i, null, gridView);
            //计算子项View 的宽高
            listItem.measure(0, 0);
            //统计所有子项的总高度
            height += listItem.getMeasuredHeight();
        }
        //GridView的总高度
        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        params.height = height ;

        gridView.setLayoutParams(params);
    }

    /**
     * Worker thread with its own looper that makes the upload decisions off the UI thread. It
     * reads mediaItems and the checkbox, queues files through queueUpload, and sends
     * uploadSuccessCode or uploadFailCode to uiHandler.
     */
    private class UploadWorker extends Thread {

        private	Looper 	looper;
        private	Handler workerHandler;

        /**
         * The thread starts at construction; run creates the looper and handler later on the new
         * thread.
         */
        private UploadWorker() {
            start();
        }

        @Override
        public void run() {
            // Looper.prepare has to run on this thread before a Handler can be bound to its
            // looper.
            Looper.prepare();
            looper = Looper.myLooper();
            workerHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Sent after each finished file. While a file of the counted kind is still
                        // pending, this does nothing and waits for the next report.
                        case UPLOAD_RESTORE_DATA:
                            //是否勾选上传附件视频
                            if (uploadVideoCheckBox.isChecked()) {
                                if (hasAnyUploadableMedia(mediaItems)) {

                                } else {
                                    // startUpload sets uploadFinished to true before
                                    // sending UPLOAD_IMAGE, and the UI thread clears it when it
                                    // takes the first success, so later reports are ignored.
                                    if(uploadFinished) {
                                        Message msg1 = new Message();
                                        msg1.what = uploadSuccessCode;
                                        uiHandler.sendMessage(msg1);
                                    } else {
                                        Message msg1 = new Message();
                                        msg1.what = uploadFailCode;
                                        uiHandler.sendMessage(msg1);
                                    }

                                }
                            } else {
                                if (hasEyeOrImageMedia(mediaItems)) {

                                } else {
                                    if(uploadFinished) {
                                        Message msg1 = new Message();
                                        msg1.what = uploadSuccessCode;
                                        uiHandler.sendMessage(msg1);
                                    } else {
                                        Message msg1 = new Message();
                                        msg1.what = uploadFailCode;
                                        uiHandler.sendMessage(msg1);
                                    }

                                }
                            }
                            break;
                        // Queues every pending entry; with the box unticked, videos are neither
                        // counted nor queued. When nothing is pending at the start, it reports the
                        // result straight away.
                        case UPLOAD_IMAGE:
                            if(uploadVideoCheckBox.isChecked() ? hasAnyUploadableMedia(mediaItems) : hasEyeOrImageMedia(mediaItems)) {
                                synchronized (this) {
                                    for(Map<String, String> pathItem : mediaItems) {
                                        if(pathItem.get("value").equals("true")) {
                                            if(pathItem.get("filetype").equals("5")) {
                                                //上传视频
                                                if (uploadVideoCheckBox.isChecked()) {
                                                    queueUpload(pathItem.get("imagePath"), pathItem.get("filetype"),pathItem.get("id"));
                                                }
                                            }else {

                                                queueUpload(pathItem.get("imagePath"), pathItem.get("filetype"),pathItem.get("id"));
                                            }
                                        }
                                    }
                                }
                            } else {
                                if(uploadFinished) {
                                    Message msg1 = new Message();
                                    msg1.what = uploadSuccessCode;
                                    uiHandler.sendMessage(msg1);
                                } else {
                                    Message msg1 = new Message();
                                    msg1.what = uploadFailCode;
                                    uiHandler.sendMessage(msg1);
                                }
                            }

                            break;
                    }
                }
            };
            Looper.loop();
        }

        /**
         * The message is dropped without notice while the looper or handler is not yet ready, or
         * after quitLooper.
         */
        private void sendWhat(int what) {
            if(looper != null && workerHandler != null) {
                Message msg = new Message();
                msg.what =what;
                workerHandler.sendMessage(msg);
            }
        }

        /**
         * Quitting the looper lets Looper.loop return, so run ends and the thread finishes.
         */
        private void quitLooper() {
            if(looper != null) {
                looper.quit();
                looper = null;
            }
        }
    }

    /**
     * What codes for uiHandler; they never reach the worker's handler, so sharing numbers with the
     * worker codes causes no clash.
     */
    private final int uploadSuccessCode = 101;
    private final int uploadFailCode = 102;
    /**
     * True from startUpload until uiHandler takes the first success report of the round; a later
     * report in the same round then finds it false and does not save again.
     */
    private boolean uploadFinished = false;
    private AlertDialogBuilder 			alertDialog;

    /**
     * Created on the thread that builds the activity, so its messages run on the UI thread. What
     * 1000 resizes the general grid, and uploadSuccessCode closes the upload dialog and saves.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 1000:
                    refreshImageGrid();
                    break;
                case uploadSuccessCode:
                    if (!uploadFinished) {
                        break;
                    }
                    // Cleared before saving, so any duplicate success in the same round stops at
                    // the check above.
                    uploadFinished = false;
                    if (uploadProgressDialog!= null && uploadProgressDialog.isShowing()) {
                        uploadProgressDialog.dismiss();
                    }

                    saveAnteriorSegments();
                    break;
            }
        }
    };
}
