/*
 * Resolves a distribution channel and a flag from a value shaped "channel$flag", looked up in
 * three tiers: the static cachedChannel, then SharedPreferences, then the name of an entry under
 * META-INF/ in the installed APK. A value read from the APK is saved to preferences together with
 * the app's version code. loadSavedChannel ignores the saved value once the version code differs,
 * so a new build re-reads its own APK. getChannel returns the text before '$', getChannelFlag
 * returns whether the text after it is "1", and both fall back to the caller's default.
 */
package com.pelnotro.eyeScope.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils
{
    private static final String CHANNEL_KEY = "cztchannel";
    private static final String CHANNEL_VERSION_KEY = "cztchannel_version";
    private static final String DEFAULT_CHANNEL = "0";
    private static final String DELIMITER_REGEX = "\\$";
    private static final String FLAG_TRUE = "1";
    private static String cachedChannel;

    /* 读取渠道 */
    public static String getChannel(Context context)
    {
        return getChannel(context, DEFAULT_CHANNEL);
    }

    /**
     * Scans the APK zip for the first entry whose name starts with "META-INF/" plus key and
     * returns everything after that name's first underscore, e.g. "META-INF/cztchannel_abc$1"
     * yields "abc$1". If no entry matches, the name has no underscore, or an IOException occurs,
     * the result is "".
     */
    private static String readChannelFromApk(Context context, String key)
    {
        String ret = "";
        ZipFile zipFile = null;
        String entryName = "";
        String entryKey = "META-INF/";
        try{
            // 从 apk 包中获取 zip 文件
            String sourceDir = context.getApplicationInfo().sourceDir;
            zipFile = new ZipFile(sourceDir);
            entryKey += key;
            Enumeration<?> enumeration = zipFile.entries();
            while(enumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                entryName = entry.getName();
                if (entryName.startsWith(entryKey)) {
                    break;
                }
                // Reset so that a loop finishing without a match leaves entryName empty rather
                // than holding the last name scanned.
                entryName = "";
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally {
            if(zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] splits = entryName.split("_");
        if(splits != null && splits.length >= 2) {
            // substring is used instead of splits[1] so that any later underscores stay part of
            // the result.
            ret = entryName.substring(splits[0].length() + 1);
        }
        return ret;
    }

    private static void saveChannel(Context context, String channelAndFlag)
    {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(CHANNEL_KEY, channelAndFlag);
        // The stored version code lets loadSavedChannel discard this value after an upgrade;
        // commit writes synchronously.
        editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
        editor.commit();
    }

    /* 获取渠道标识，默认返回false */
    public static boolean hasChannelFlag(Context context)
    {
        return getChannelFlag(context, false);
    }

    /* 读取渠道 */
    public static String getChannel(Context context, String def)
    {
         // 先从缓存读取渠道
        if(!TextUtils.isEmpty(cachedChannel)) {
            // A cached value without '$' splits into one part and is not accepted, so the lookup
            // moves on to preferences, which overwrites cachedChannel.
            String[] splits = cachedChannel.split(DELIMITER_REGEX);
            if(splits != null && splits.length >= 2) {
                return splits[0];
            }
        }
        
        // 再从 SharedPreferences 读取
        cachedChannel = loadSavedChannel(context);
        if(!TextUtils.isEmpty(cachedChannel)) {
            String[] splits = cachedChannel.split(DELIMITER_REGEX);
            if(splits != null && splits.length >= 2) {
                return splits[0];
            }
        }

        // 否则，从apk中直接读取
        cachedChannel = readChannelFromApk(context, CHANNEL_KEY);
        if(!TextUtils.isEmpty(cachedChannel)) {
            // Saved even when it lacks '$', in which case def is still returned.
            saveChannel(context, cachedChannel);
            String[] splits = cachedChannel.split(DELIMITER_REGEX);
            if(splits != null && splits.length >= 2) {
                return splits[0];
            }
        }

        return def;
    }

    private static int getVersionCode(Context ctx) {
        // -1 marks failure, and loadSavedChannel treats it as having no saved channel.
        int versionCode = -1;
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /* 获取渠道标识 */
    public static boolean getChannelFlag(Context context, boolean def)
    {
        // 先从缓存读取渠道
        if(!TextUtils.isEmpty(cachedChannel)) {
            String[] splits = cachedChannel.split(DELIMITER_REGEX);
            if(splits != null && splits.length >= 2) {
                return FLAG_TRUE.equals(splits[1]);
            }
        }

        // 再从 SharedPreferences 读取
        cachedChannel = loadSavedChannel(context);
        if(!TextUtils.isEmpty(cachedChannel)) {
            String[] splits = cachedChannel.split(DELIMITER_REGEX);
            if(splits != null && splits.length >= 2) {
                return FLAG_TRUE.equals(splits[1]);
            }
        }

        // 否则，从apk中直接读取
        cachedChannel = readChannelFromApk(context, CHANNEL_KEY);
        if(!TextUtils.isEmpty(cachedChannel)) {
            saveChannel(context, cachedChannel);
            String[] splits = cachedChannel.split(DELIMITER_REGEX);
            if(splits != null && splits.length >= 2) {
                return FLAG_TRUE.equals(splits[1]);
            }
        }

        return def;
    }

    private static String loadSavedChannel(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = getVersionCode(context);
        // A missing current or saved version code, or a mismatch between them, makes the saved
        // string unusable, so "" is returned and callers fall through to the APK.
        if(versionCode == -1) {
            return "";
        }
        int saveVersionCode = sp.getInt(CHANNEL_VERSION_KEY, -1);
        if(saveVersionCode == -1) {
            return "";
        }

        if(versionCode != saveVersionCode) {
            return "";
        }
        return sp.getString(CHANNEL_KEY, "");
    }
}
