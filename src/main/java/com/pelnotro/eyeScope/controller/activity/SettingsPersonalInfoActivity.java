/*
 * Shows the signed-in doctor's profile from the stored doctor record and lets the user change the
 * name, sex, birthday, organisation and avatar, or log out. Each sub-screen is opened with request
 * code 0. When one returns result 1111 or 1112, onActivityResult sets infoChanged and
 * refreshUserInfo redraws from the store. A new avatar comes from the camera or the gallery and is
 * posted to the inherited handler as an upload message. onStringMessage then takes the resulting
 * string, displays it and sends it to the server through updateAvatar. goBack reports result 1111
 * when anything changed.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.haozhang.lib.SlantedTextView;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.UserDTO;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.ActionSheetDialog;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class SettingsPersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private Button logoutButton;

    private RelativeLayout avatarLayout, nameLayout, sexLayout, birthdayLayout, hospitalLayout;

    private LinearLayout leftHeader;
    private LinearLayout rightHeader;

    private TextView nameText, sexText, birthdayText, phoneText, orgNameText, departmentText, hitText;

    private ImageView avatarImage, nameArrow, sexArrow, birthdayArrow;

    private TextView titleText;

    private SlantedTextView orgTypeTag;

    /**
     * Set when a sub-screen reports a change or when an avatar update is stored. goBack then
     * returns result code 1111.
     */
    private boolean infoChanged = false;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private AnimatedProgressDialog progressDialog;

    private static final int REQUEST_PICK = 126;    //从图库取得图片的请求码
    private static final int REQUEST_CAMERA = 127;  //从相机取得图片的请求码
    private String avatarDir;               //图片文件保存的根目录
    private String pickPath, pendingPath;            //用来从图库取得图片时的临时路径
    private Uri cameraUri;                  //从相机取得图片的临时路径

    /**
     * Request code for the camera permission prompt. onRequestPermissionsResult matches on it and
     * passes any other code to the superclass.
     */
    private int cameraRequestCode = 100;//相机权限请求码
    private AlertDialogBuilder dialogBuilder;

    /**
     * The name is the current time in milliseconds plus the extension, with a dot added when
     * missing. At a clock reading of 1234 ms, both ".jpg" and "jpg" give "1234.jpg". Two calls in
     * the same millisecond give the same name.
     */
    private String buildFileName(String extension) {
        return System.currentTimeMillis() + (extension.startsWith(".") ? extension : "." + extension);
    }

    @Override
    protected void setupViews() {
        // Pictures go into a "medicalPictures" folder under the app-specific external files
        // directory, which is created here if absent. Camera captures and gallery copies are both
        // placed here.
        avatarDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "medicalPictures";
        File dir = new File(avatarDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Fills the views from the stored doctor. The views must already be bound by
        // initListeners.
        refreshUserInfo();


        // Each time this screen is set up, these three stored entries are overwritten with empty
        // strings.
        PrefsManager.getInstance(this).putString("accessKeyID", "");
        PrefsManager.getInstance(this).putString("accessKeySecret", "");
        PrefsManager.getInstance(this).putString("securityToken", "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_personal_info;
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void initViews() {
        // Every field set here is looked up in initListeners, and every listener routes to
        // onClick, which dispatches on the view id.
        avatarLayout.setOnClickListener(this);
        leftHeader.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        hospitalLayout.setOnClickListener(this);

        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    @Override
    protected void initListeners() {
        // Looks up every view that the other methods read and builds the dialogs. initViews and
        // refreshUserInfo depend on these fields, so this must run before them.
        dialogBuilder = new AlertDialogBuilder(this);

        titleText = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        titleText.setText(getString(R.string.activity_settings_personal_info_tv));

        leftHeader = (LinearLayout) findViewById(R.id.include_settings_header_left);

        avatarLayout = (RelativeLayout) findViewById(R.id.activity_settings_personal_info_head_rl);
        nameLayout = (RelativeLayout) findViewById(R.id.activity_settings_personal_info_userName_ll);
        sexLayout = (RelativeLayout) findViewById(R.id.activity_settings_personal_info_sex_ll);
        birthdayLayout = (RelativeLayout) findViewById(R.id.activity_settings_personal_info_birthday_ll);

        rightHeader = (LinearLayout) findViewById(R.id.include_settings_header_right);
        rightHeader.setVisibility(View.INVISIBLE);

        avatarImage = (ImageView) findViewById(R.id.activity_settings_personal_info_headImage_image);

        nameText = (TextView) findViewById(R.id.activity_settings_personal_info_userName_value_tv);
        sexText = (TextView) findViewById(R.id.activity_settings_personal_info_sex_value_tv);
        birthdayText = (TextView) findViewById(R.id.activity_settings_personal_info_birthday_value_tv);
        phoneText = (TextView) findViewById(R.id.activity_settings_personal_info_phoneNumber_value_tv);

        nameArrow = (ImageView) findViewById(R.id.include_settings_personal_info_userName_arrow);
        sexArrow = (ImageView) findViewById(R.id.include_settings_personal_info_sex_arrow);
        birthdayArrow = (ImageView) findViewById(R.id.include_settings_personal_info_birthday_arrow);

        logoutButton = (Button) findViewById(R.id.activity_settings_personal_info_logout_bt);

        orgTypeTag = (SlantedTextView) findViewById(R.id.activity_settings_personal_info_org_type_tv);
        orgNameText = (TextView) findViewById(R.id.activity_settings_personal_info_org_name_tv);
        departmentText = (TextView) findViewById(R.id.activity_settings_personal_info_department_tv);

        hitText = (TextView) findViewById(R.id.activity_settings_personal_info_hit_tv);

        hospitalLayout = (RelativeLayout) findViewById(R.id.activity_settings_personal_info_hospital_ll_l);

        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onTaskComplete() {
        // Closes the progress dialog if it is showing, then shows an alert saying the file upload
        // failed. Its only button just closes the alert.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.builder()
                .setMsg("上传文件失败")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // There are two independent switches. This one handles picture results by request code;
        // the one below handles sub-screen changes by result code. A picture result carries
        // RESULT_OK, which matches neither 1111 nor 1112, so it never triggers a refresh.
        switch (requestCode) {//判断请求码
            case REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    //从相册选取图片后，获取到的图片文件对象的Uri转成路径
                    Uri uri = intent.getData();
                    //获取相册选取后的图片临时路径，把这个图片放到需要保存封面的地方
                    copyFile(uri.getPath(), pickPath);
                    //获取相册图片路径
                    String preUrl = getRealPath(uri);
                    // Builds an upload message with what = 1, the folder "avatar", the resolved
                    // file path and the file type "4". The camera branch sends the same shape, and
                    // both go to the inherited handler.
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("updloadFolder", "avatar");
                    bundle.putString("filePath", preUrl);
                    bundle.putString("fileType", "4");
                    message.setData(bundle);
                    message.what = 1;
                    handler.sendMessage(message);
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    //调用相机拍照后，将拍到的照片保存到cameraUri这个临时路径（在拍照之前new出来的文件）
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("updloadFolder", "avatar");
                    // cameraUri was set by takePhoto before the camera started. Its path is the
                    // file the camera wrote into through the FileProvider Uri.
                    bundle.putString("filePath", cameraUri.getPath());
                    bundle.putString("fileType", "4");
                    message.setData(bundle);
                    message.what = 1;
                    handler.sendMessage(message);
                }
                break;
        }

        // 1111 and 1112 are handled alike. The org list returns 1112 after a switch; both lead to
        // a redraw from the store and a change reported on exit.
        switch (resultCode) {
            case 1111:
                infoChanged = true;
                refreshUserInfo();
                break;
            case 1112:
                infoChanged = true;
                refreshUserInfo();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /* 拷贝文件到其他目录 */
    private void copyFile(String oldPath, String newPath) {
        // Copies the whole source with FileChannel.transferFrom, starting at position 0 and
        // covering the input's full size. Any exception, such as a missing source path, is logged
        // and the copy is skipped.
        try {
            File newFile = new File(newPath);
            FileChannel inputChannel = new FileInputStream(oldPath).getChannel();
            FileChannel outputChannel = new FileOutputStream(newPath).getChannel();
            //使用nio的文件通道拷贝文件
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            //关闭通道
            inputChannel.close();   //读通道
            outputChannel.close();  //写通道
        } catch (Exception e) {
            Logger.getInstance().error(SettingsPersonalInfoActivity.class, "copyToOtherPath:", e);
        }
    }

    /**
     * Queries the media store for the DATA column of the picked Uri and returns the value in the
     * first row. If anything throws, it falls back to the Uri's own path. managedQuery ties the
     * cursor to this activity's lifecycle.
     */
    private String getRealPath(Uri uri) {
        String imgPath = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
            int actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            imgPath = actualimagecursor
                    .getString(actual_image_column_index);
        } catch (Exception e) {
            imgPath = uri.getPath();
        }
        return imgPath;
    }

    @Override
    public void onClick(View v) {
        // Logging out asks for confirmation first; the cancel button does nothing. Every other row
        // either opens an editor screen or starts the avatar chooser.
        switch (v.getId()) {
            case R.id.activity_settings_personal_info_logout_bt:
                dialogBuilder.builder()
                        .setMsg("是否确定退出登录?")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestLogout();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
                break;
            case R.id.include_settings_header_left:
                goBack();
                break;
            case R.id.activity_settings_personal_info_hospital_ll_l:
                openOrgList();
                break;
            case R.id.activity_settings_personal_info_userName_ll:
                openNameEditor();
                break;
            case R.id.activity_settings_personal_info_sex_ll:
                openSexEditor();
                break;
            case R.id.activity_settings_personal_info_birthday_ll:
                openBirthdayEditor();
                break;
            case R.id.activity_settings_personal_info_head_rl:
                onAvatarClick();
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera opens only when the first grant is PERMISSION_GRANTED. The photo is then
        // written into avatarDir; otherwise a toast says the camera permission could not be
        // obtained.
        if (requestCode == cameraRequestCode) {
            // An interrupted permission request delivers an empty array, which counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto(avatarDir);
            } else {
                Toast.makeText(SettingsPersonalInfoActivity.this, "无法获取相机权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Without a change, the result code is left as it is and the screen simply finishes.
     */
    private void goBack() {
        if (infoChanged) {
            setResult(1111);
        }
        finish();
    }

    /**
     * Request code 0 is not checked on return. The organisation screen's result code 1112 is
     * handled by the result-code switch in onActivityResult.
     */
    private void openOrgList() {
        Intent intent = new Intent(this, SettingsOrgListViewActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Shows the dialog and sends a DELETE to the path configured as "deleteSessions". Only a
     * success clears local login state; onEmpty resends the request. Messages and errors are
     * ignored, so the user stays signed in.
     */
    private void requestLogout() {
        progressDialog.show();
        Map<String, Object> map = new HashMap<>();
        String subUrl = AppConfig.getConfigItem("deleteSessions");
        new NovateHelper(this).request("delete", subUrl, map, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> objectMap) {
                logout();
            }

            @Override
            public void onEmpty() {
                requestLogout();
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }
        });
    }

    private void logout() {
        // Clears the analytics account, the stored login state and the doctor id before opening
        // the login screen.
        MANServiceProvider.getService().getMANAnalytics().updateUserAccount("", "");
        PrefsManager.getInstance(this).clearLoginSuccess();
        PrefsManager.getInstance(this).clearDoctorId();
        Intent intent = new Intent(SettingsPersonalInfoActivity.this, LoginActivity.class);
        startActivity(intent);
    }


    /**
     * Every value comes from the stored doctor record, so this must run after any update to that
     * record for the screen to match it.
     */
    private void refreshUserInfo() {
        String name, avatar, sex, birthday, phone, orgName, role, tipText;
        // This default label survives only for status "2"; every other branch replaces it.
        String statusText = "已认证";

        name = PrefsManager.getInstance(this).getDoctor().getName();

        avatar = PrefsManager.getInstance(this).getDoctor().getAvatar();

        sex = PrefsManager.getInstance(this).getDoctor().getSex();
        // The stored sex must be non-null. "0" shows 男 and any other value shows 女.
        sex = sex.equals("0") ? "男" : "女";

        birthday = PrefsManager.getInstance(this).getDoctor().getBirthday();

        phone = PrefsManager.getInstance(this).getDoctor().getTeleno();

        orgName = PrefsManager.getInstance(this).getDoctor().getOrgName();

        role = PrefsManager.getInstance(this).getDoctor().getOrgRoleType();
        // A String switch throws NullPointerException on null, so the stored role code must be
        // non-null. Codes other than "1" or "2" give a null role, which clears the department
        // text.
        switch (role) {
            case "1":
                role = "管理员";
                break;
            case "2":
                role = "成员";
                break;
            default:
                role = null;
                break;
        }
        // Status "0" sets a grey tag with the pending-verification tip and the label 未认证. "1"
        // shows 认证失败 with no tip and leaves the tag colour unchanged. "2" sets a blue tag and
        // picks the tip by role. Any other status clears both the label and the tip.
        switch (PrefsManager.getInstance(this).getDoctor().getOrgStatus()) {
            case "0":
                orgTypeTag.setSlantedBackgroundColor(Color.parseColor("#B3B3B3"));
                tipText = "提示:系统后台认证，认证完成后可在云平台管理成员哦！";
                statusText = "未认证";
                break;
            case "1":
                statusText = "认证失败";
                tipText = null;
                break;
            case "2":
                orgTypeTag.setSlantedBackgroundColor(Color.parseColor("#0487EF"));
                // If the role code was not "1" or "2", role is null here and the member tip is shown.
                tipText = "管理员".equals(role) ? "提示:认证成功，可以去云平台管理成员哦！" : "提示:您当前是成员，没有管理成员的权限哦！";
                break;
            default:
                statusText = null;
                tipText = null;
                break;
        }

        nameText.setText(name);
        sexText.setText(sex);
        birthdayText.setText(birthday);
        phoneText.setText(phone);
        orgNameText.setText(orgName);
        departmentText.setText(role);
        hitText.setText(tipText);

        // A null statusText from the default branch leaves the tag empty.
        orgTypeTag.setText(statusText);

        // The avatar value is passed to the inherited loadImage, in the same way as a freshly
        // uploaded one in onStringMessage.
        loadImage(avatarImage, avatar);
    }

    private void openBirthdayEditor() {
        Intent intent = new Intent(this, SettingsPersonalInfoUpdateBirthday.class);
        startActivityForResult(intent, 0);
    }

    private void onAvatarClick() {
        showAvatarChooser(avatarDir);
    }

    private void pickFromGallery(String dir) {
        //把取得的图片保存在 pickPath 这个文件对象中
        pickPath = dir + File.separator + buildFileName(".jpg");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    private void showAvatarChooser(final String dir) {
        // The camera item asks for the CAMERA permission when it is missing, and
        // onRequestPermissionsResult continues from there. When the permission is already held,
        // the photo is taken at once. The gallery item opens the picker.
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                .setTitle("选择图片")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("相机", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onClick(int which) {
                        //检查权限
                        if (ContextCompat.checkSelfPermission(SettingsPersonalInfoActivity.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SettingsPersonalInfoActivity.this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                        } else {
                            takePhoto(dir);
                        }
                    }
                })
                .addSheetItem("相册", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onClick(int which) {
                        pickFromGallery(dir);
                    }
                });
        dialog.show();
    }

    @Override
    protected void onStringMessage(String message) {
        // Closes the progress dialog, displays the received string as the avatar and then sends it
        // to the server as the new avatar value.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        loadImage(avatarImage, message);
        updateAvatar(message);
    }

    private void openNameEditor() {
        Intent intent = new Intent(this, SettingsPersonalInfoUpdateName.class);
        startActivityForResult(intent, 0);
    }

    private void updateAvatar(final String avatar) {
        // Sends a PUT to "updateDoctor" with the stored sex, name and birthday plus the new
        // avatar, so the other profile fields are sent back unchanged. On success, a non-null
        // parsed user replaces the stored doctor and marks the screen as changed. onEmpty resends
        // the same avatar.
        progressDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("sex", PrefsManager.getInstance(this).getDoctor().getSex());
        map.put("name", PrefsManager.getInstance(this).getDoctor().getName());
        map.put("birthday", PrefsManager.getInstance(this).getDoctor().getBirthday());
        map.put("avatar", avatar);

        String subUrl = AppConfig.getConfigItem("updateDoctor");
        new NovateHelper(this).request("put", subUrl, map, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> objectMap) {
                ResponseParser parser = new ResponseParser();
                UserDTO dto = parser.parseUserDTO(objectMap.get("returnObject"));
                if (null == dto) {
                    return;
                }
                PrefsManager.getInstance(SettingsPersonalInfoActivity.this).setDoctorDto(dto);
                infoChanged = true;
            }

            @Override
            public void onEmpty() {
                updateAvatar(avatar);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }
        });
    }

    private void takePhoto(String dir) {
        //把拍照的照片保存在 cameraUri 这个临时文件中
        String fileName = buildFileName(".jpg");
        // The capture is written to a file in the app's picture directory, handed to the camera
        // through the FileProvider (a file Uri may not leave the app).
        File photoFile = new File(dir, fileName);
        // cameraUri keeps the plain file Uri so that onActivityResult can read the file path. The
        // camera itself gets the content Uri with write permission. FileProvider.getUriForFile
        // throws IllegalArgumentException if the file lies outside the paths configured for that
        // authority.
        cameraUri = Uri.fromFile(photoFile);
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.pelnotro.eyeScope.provider", photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onUploadStart() {
        // Shows the dialog only if it is not already showing, so repeated upload starts do not
        // open it twice.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void openSexEditor() {
        // The sex editor's result comes back through onActivityResult; a result code of 1111 or
        // 1112 triggers a redraw from the store.
        Intent intent = new Intent(this, SettingsPersonalInfoUpdateSex.class);
        startActivityForResult(intent, 0);
    }
}
