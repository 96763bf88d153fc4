/*
 * Persists the app's settings and login state in one Android SharedPreferences file through a
 * lazily created singleton. getInstance opens the file once and keeps it in the static prefs
 * field, which every accessor then reads or writes. Most setters open an Editor, apply one change
 * and return the result of commit(), which writes synchronously and reports whether storage
 * succeeded. Most getters supply their own default for a missing key. Generic methods take any key
 * string, so the public key constants are meant for callers to pass in. The doctor profile is
 * stored as a Gson JSON string.
 */
package com.pelnotro.eyeScope.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.pelnotro.eyeScope.bean.UserDTO;

/**
 * Every instance shares the same static SharedPreferences, so values written through one reference
 * are visible through any other in the same process.
 */
public class PrefsManager {
    /**
     * Name of the preferences file, opened in MODE_PRIVATE so only this app can read it; changing
     * it would start from an empty file and hide all previously saved values.
     */
    private static final String prefsName = "setting";
    /**用户编号:userId*/
    private static final String doctorIdKey = "doctorId";
    /**用户信息:userDTO*/
    private static final String doctorKey = "doctor";
    /**登录是否成功:loginSuccess*/
    private static final String loginSuccessKey = "loginSuccess";
    /**手机号码:phone*/
    private static final String phoneKey = "phone";
    /**手机密码:pwd*/
    private static final String pwdKey = "pwd";
    /**医生的审核状态*/
    private static final String doctorStatusKey = "doctor_status";
    /**
     * Read and written only through setHandleVersion and getHandleVersion, which default to "0"
     * when nothing has been saved.
     */
    private static final String handleVersionKey = "handleversion";
    /**IMEI*/
    private static final String imeiKey = "imei";
    /**IMSI*/
    private static final String imsiKey = "imsi";
    /**App的版本*/
    private static final String versionKey = "version";
    /**是否循环*/
    private static final String isCircleKey = "isCircle";
    /**App是否是第一次安装*/
    private static final String isFirstKey = "isFirst";
    /**UserAgent*/
    private static final String userAgentKey = "user_agent";
    /**请求的Token*/
    private static final String tokenKey = "token";
    /**请求的Uuid*/
    private static final String uuidKey = "uuid";
    /**设备的类型*/
    private static final String eyeScopeTypeKey = "eyeScopeType";
    /**是否已经上传了Flag*/
    private static final String upLoadFlagKey = "upLoadFlag";
    /**是否已经上传了Ai的Flag*/
    private static final String upLoadAiFlagKey = "upLoadAiFlag";
    /**引导页－首页*/
    private static final String guideHomeIsFirstKey = "guideHomeIsFirst";
    /**引导页－照片*/
    private static final String photoIsFirstKey = "photoIsFirst";
    /**引导页－图片*/
    private static final String pictureIsFirstKey = "pictureIsFirst";
    /**引导页－数字签名*/
    private static final String signIsFirstKey = "signIsFirst";
    /**启动屏是否显示广告*/
    private static final String isShowAdKey = "isShowAd";
    /**
     * Public keys like these have no dedicated accessor here; callers pass them to the generic
     * getters and setters such as putString or getStringWithDefault.
     */
    public static final String mwIpKey = "mw_ip";
    public static final String mwTokenKey = "mw_token";
    public static final String mwUserNameKey = "mw_user_name";
    public static final String mwPasswordKey = "mw_password";
    /**医生是否允许弹框*/
    private static final String allowPopupKey = "allowPopup";

    /**
     * The string literal is the storage key, so renaming a constant is harmless, but changing its
     * literal orphans any value already saved under the old text.
     */
    public static final String templateNameKey = "template_name";
    public static final String templateSignKey = "template_sign";

    //访问凭证
    public static final String accessKeyIdKey = "accessKeyID";
    public static final String accessKeySecretKey = "accessKeySecret";
    public static final String securityTokenKey = "securityToken";

    /**患者Tab的下标*/
    public static final String patientTabIndexKey = "patient_tab_index";
    /**
     * Tab indexes are meant for putInt and getIntWithDefault; reading an int key that holds
     * another type makes SharedPreferences throw ClassCastException.
     */
    public static final String patientChooseTabIndexKey = "patient_choose_tab_index";
    public static final String visualChartsTabIndexKey = "visual_charts_tab_index";
    public static final String checkedNextKey = "checked_next";
    public static final String checkedNextVisualKey = "checked_next_visual";
    //可见区域参数
    public static final String visibleLeftKey = "visibleLeft";
    public static final String visibleTopKey = "visibleTop";
    public static final String visibleWidthKey = "visibleWidth";
    public static final String visibleHeightKey = "visibleHeight";

    /**Service中是否显示重新登录对话框*/
    public static final String againLoginDialogShowOnServiceKey = "againLoginDialogShowOnService";

    public static final String isoKey = "iso";
    public static final String whiteBalanceKey = "whiteBalance";

    public static final String focusSeekBarValueKey = "focusSeekBarValue";
    public static final String focusFlagAnteriorKey = "focusFlagAnterior";
    public static final String focusFlagFundusKey = "focusFlagFundus";
    public static final String currentDateDictKey = "currentDateDict";
    public static final String currentXKey = "currentX";
    public static final String eyeFrontKey = "eye_front";
    public static final String eyeGroundKey = "eye_ground";
    public static final String strabismusHitKey = "strabismusHit";

    public static final String isServiceShowKey = "isServiceShow";
    public static final String msgDialogShowKey = "msgDialogShow";

    public static final String currentDateCityKey = "currentDateCity";

    public static final String topconModelKey = "topcon_model";
    public static final String usbDebugBaudRateKey = "usb_debug_baud_rate";
    public static final String usbDebugDataBitsKey = "usb_debug_data_bits";
    public static final String usbDebugStopBitsKey = "usb_debug_stop_bits";
    public static final String usbDebugParityBitsKey = "usb_debug_parity_bits";
    public static final String screenJobIdKey = "screenJobId";
    public static final String screenSchoolIdKey = "screenSchoolId";
    public static final String screenGradesIdKey = "screenGradesId";
    public static final String screenSortIdKey = "screenSortId";
    public static final String screenJobNameKey = "screenJobName";
    public static final String screenSchoolNameKey = "screenSchoolName";
    public static final String screenGradesNameKey = "screenGradesName";
    public static final String screenSortNameKey = "screenSortName";
    public static final String scanScreenJobIdKey = "scanScreenJobId";
    public static final String scanScreenJobNameKey = "scanScreenJobName";
    public static final String scanScreenJobCurrentDateKey = "scanScreenJobCurrentDate";
    /**
     * The stored text differs from the constant's name; code that reads this key must use the
     * constant or the exact literal, or it will not find the value.
     */
    public static final String userAgreementPrivacyPolicyKey = "userAgreementPrivacyPpolicy";

    /**
     * Created on the first getInstance call and kept for the process lifetime.
     */
    private static PrefsManager instance;
    /**
     * Static and null until a constructor runs with a non-null Context; every method that checks
     * it falls back to its default while it is null.
     */
    private static SharedPreferences prefs;

    /**
     * If context is null, prefs stays null and the instance is still built, so all null-guarded
     * methods return their fallback values.
     */
    private PrefsManager(Context context) {
        super();
        if (context != null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    /**
     * The first caller's Context decides everything; a later call passes a new context to nothing,
     * because instance is already set. There is no synchronization, so two threads racing on the
     * first call can each construct an instance, both writing the same static prefs.
     */
    public static PrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context);
        }
        return instance;
    }

    /**
     * Returns "" when prefs is missing but "0" when prefs exists and no id is stored; callers see
     * two different "no doctor" values depending on which case applies.
     */
    public String getDoctorId() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(doctorIdKey, "0");
    }

    /**
     * Removing the key makes getDoctorId fall back to "0", which also changes the header-image key
     * built from it.
     */
    public boolean clearDoctorId() {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.remove(doctorIdKey);
        return editor.commit();
    }

    public boolean clearPassword() {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.remove(pwdKey);
        return editor.commit();
    }

    public boolean clearLoginSuccess() {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.remove(loginSuccessKey);
        return editor.commit();
    }

    /**
     * Setter and getter share the int key, and getDoctorStatus returns 0 both when prefs is null
     * and when the key is absent.
     */
    public boolean setDoctorStatus(int doctorStatus) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putInt(doctorStatusKey, doctorStatus);
        return editor.commit();
    }

    public int getDoctorStatus() {
        if (prefs == null) {
            return 0;
        }
        return prefs.getInt(doctorStatusKey, 0);
    }

    public boolean setIsCircle(boolean isCircle) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(isCircleKey, isCircle);
        return editor.commit();
    }

    /**
     * The stored default is true, but the null-prefs fallback is false, so the result before
     * initialization differs from a fresh install.
     */
    public boolean isCircle() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(isCircleKey, true);
    }

    /**
     * Writes any string under any caller-chosen key, unlike the named setters, and has no prefs
     * check.
     */
    public boolean putString(String key, String value) {
        Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Stores the flag under isShowAdKey; the parameter name does not change which key is written.
     */
    public boolean setIsShowAd(boolean isFirst) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(isShowAdKey, isFirst);
        return editor.commit();
    }

    /**
     * Returns false until a true value is committed.
     */
    public boolean isShowAd() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(isShowAdKey, false);
    }

    public boolean setIsFirst(boolean isFirst) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(isFirstKey, isFirst);
        return editor.commit();
    }

    /**
     * Returns true on a fresh install until setIsFirst(false) is committed; with no prefs it
     * returns false instead.
     */
    public boolean isFirst() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(isFirstKey, true);
    }

    public boolean setGuideHomeIsFirst(boolean isFirst) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(guideHomeIsFirstKey, isFirst);
        return editor.commit();
    }

    /**
     * The guide flags here and below all return true when their key is absent and false when prefs
     * is null.
     */
    public boolean isGuideHomeIsFirst() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(guideHomeIsFirstKey, true);
    }


    public boolean setPhotoIsFirst(boolean isFirst) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(photoIsFirstKey, isFirst);
        return editor.commit();
    }

    public boolean isPhotoIsFirst() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(photoIsFirstKey, true);
    }


    public boolean setSignIsFirst(boolean isFirst) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(signIsFirstKey, isFirst);
        return editor.commit();
    }

    public boolean setPictureIsFirst(boolean isFirst) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(pictureIsFirstKey, isFirst);
        return editor.commit();
    }

    public boolean isPictureIsFirst() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(pictureIsFirstKey, true);
    }


    public boolean isSignIsFirst() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(signIsFirstKey, true);
    }


    /**
     * No null guard on prefs, unlike the uuid and login setters.
     */
    public boolean setUserAgent(String userAgent) {
        Editor editor = prefs.edit();
        editor.putString(userAgentKey, userAgent);
        return editor.commit();
    }

    public boolean setHandleVersion(String handleVerion) {
        Editor editor = prefs.edit();
        editor.putString(handleVersionKey, handleVerion);
        return editor.commit();
    }

    /**
     * setImei and saveImei write the same key with the same code, so either can be used and
     * getImei reads the result of both.
     */
    public boolean setImei(String imei) {
        Editor editor = prefs.edit();
        editor.putString(imeiKey, imei);
        return editor.commit();
    }

    /**
     * Returns "0" when nothing has been saved.
     */
    public String getImei() {
        return prefs.getString(imeiKey, "0");
    }

    public boolean saveImei(String imei) {
        Editor editor = prefs.edit();
        editor.putString(imeiKey, imei);
        return editor.commit();
    }

    /**
     * No method in this class writes imsiKey, which is private, so this returns "0" unless
     * putString was called with the literal "imsi".
     */
    public String getImsi() {
        return prefs.getString(imsiKey, "0");
    }


    public String getHandleVersion() {
        return prefs.getString(handleVersionKey, "0");
    }

    public String getUserAgent() {
        return prefs.getString(userAgentKey, "0");
    }


    public boolean setEyeScopeType(String type) {
        Editor editor = prefs.edit();
        editor.putString(eyeScopeTypeKey, type);
        return editor.commit();
    }

    /**
     * Defaults to "1" when no type has been saved.
     */
    public String getEyeScopeType() {
        return prefs.getString(eyeScopeTypeKey, "1");
    }

    public boolean setToken(String token) {
        Editor editor = prefs.edit();
        editor.putString(tokenKey, token);
        return editor.commit();
    }

    /**
     * "" when prefs is null, "0" when no token is stored; a check for "empty token" alone misses
     * the second case.
     */
    public String getToken() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(tokenKey, "0");
    }


    public boolean setUuid(String uuid) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putString(uuidKey, uuid);
        return editor.commit();
    }

    /**
     * Returns "" both when prefs is null and when no uuid is stored.
     */
    public String getUuid() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(uuidKey, "");
    }


    public boolean setUpLoadFlag(boolean upLoadFlag) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(upLoadFlagKey, upLoadFlag);
        return editor.commit();
    }

    public boolean isUpLoadFlag() {
        if (prefs == null) {
            return false;
        }
        // Both upload flags default to false until set.
        return prefs.getBoolean(upLoadFlagKey, false);
    }

    public boolean setUpLoadAiFlag(boolean upLoadAiFlag) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(upLoadAiFlagKey, upLoadAiFlag);
        return editor.commit();
    }

    public boolean isUpLoadAiFlag() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(upLoadAiFlagKey, false);
    }

    /**
     * The key is built from the current doctor id, so each doctor gets a separate image entry: id
     * "42" stores under "42_headerImg". With no id saved, getDoctorId returns "0" and the key
     * becomes "0_headerImg", so this entry is shared by everyone until an id exists.
     */
    public boolean setHeaderImg(String value) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        String doctorId = getDoctorId();
        editor.putString(doctorId+ "_headerImg", value);
        return editor.commit();
    }

    /**
     * Must run with the same doctor id that was current at setHeaderImg time; after clearDoctorId
     * it reads "0_headerImg" instead.
     */
    public String getHeaderImg() {
        if (prefs == null) {
            return "";
        }
        String doctorId = getDoctorId();
        return prefs.getString(doctorId+ "_headerImg", "");
    }

    /**
     * Unlike getStringWithDefault, the default is fixed at "".
     */
    public String getStringByKey(String key) {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(key, "");
    }

    public boolean setVersion(String version) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putString(versionKey, version);
        return editor.commit();
    }

    public String getVersion() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(versionKey, "");
    }

    public String getPhone() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(phoneKey, "");
    }

    public boolean setPhone(String phone) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putString(phoneKey, phone);
        return editor.commit();
    }

    public String getPassword() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(pwdKey, "");
    }

    public boolean setPassword(String password) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putString(pwdKey, password);
        return editor.commit();
    }

    public boolean setLoginSuccess(boolean isLogin) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(loginSuccessKey, isLogin);
        return editor.commit();
    }

    public boolean isLoginSuccess() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(loginSuccessKey, false);
    }

    /**
     * Parses the JSON saved by setDoctorDto or setDoctorJson back into a UserDTO. A missing or
     * empty entry returns null rather than an empty object. Malformed JSON is not caught here, so
     * Gson's parse exception reaches the caller.
     */
    public UserDTO getDoctor() {
        if (prefs == null) {
            return null;
        }
        String doctorString = prefs.getString(doctorKey, "");
        UserDTO doctor = null;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // TextUtils.isEmpty already treats null as empty, so the extra null test only repeats that
        // check.
        if (doctorString != null && !TextUtils.isEmpty(doctorString)) {
            doctor = gson.fromJson(doctorString, UserDTO.class);
        }
        return doctor;
    }

    /**
     * Serializes the whole DTO with a new Gson instance and delegates the write, so getDoctor sees
     * exactly this JSON.
     */
    public boolean setDoctorDto(UserDTO doctorDto) {
        if (prefs == null) {
            return false;
        }
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String doctorJson = gson.toJson(doctorDto);
        return setDoctorJson(doctorJson);
    }

    /**
     * setDoctorJson and saveDoctorJson are identical writes to doctorKey; the text is not checked,
     * so invalid JSON is only detected later when getDoctor parses it.
     */
    public boolean setDoctorJson(String doctorJson) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putString(doctorKey, doctorJson);
        return editor.commit();
    }

    public boolean saveDoctorJson(String doctorJson) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putString(doctorKey, doctorJson);
        return editor.commit();
    }

    /**
     * The caller's default is returned both when prefs is null and when the key is absent.
     */
    public String getStringWithDefault(String key, String defaultValue) {
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getString(key, defaultValue);
    }

    public boolean putBoolean(String key, boolean value) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Returns true when prefs is null as well as for a missing key, unlike the named boolean
     * getters that fall back to false without prefs.
     */
    public boolean getBooleanDefaultTrue(String key) {
        if (prefs == null) {
            return true;
        }
        return prefs.getBoolean(key, true);
    }

    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Stores an int under any key; reading the same key later with a string or boolean getter
     * throws ClassCastException.
     */
    public boolean putInt(String key, int value) {
        Editor editor = prefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Falls back to defaultVaule when prefs is null or the key is missing.
     */
    public int getIntWithDefault(String key, int defaultVaule) {
        if (prefs == null) {
            return defaultVaule;
        }
        return prefs.getInt(key, defaultVaule);
    }

    public boolean setAllowPopup(boolean isAllow) {
        if (prefs == null) {
            return false;
        }
        Editor editor = prefs.edit();
        editor.putBoolean(allowPopupKey, isAllow);
        return editor.commit();
    }

    /**
     * Returns false until setAllowPopup(true) is committed, and also when prefs is null.
     */
    public boolean isAllowPopup() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(allowPopupKey, false);
    }
}
