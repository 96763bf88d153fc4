/*
 * Downloads an APK from a given URL and installs it once the download completes. downloadApk
 * deletes any earlier copy and queues the file with DownloadManager as "eyeScope.apk" in the
 * public Downloads folder. When a download-complete broadcast arrives, onReceive looks up the
 * finished download's local path and hands it to openApk. openApk launches the system installer
 * only if the file exists and its package name equals this app's, then calls releaseResources.
 */
package com.pelnotro.eyeScope.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.util.Logger;

import java.io.File;

/**
 * 远程升级app的接收器
 *
 */
public class DownLoadReceiver extends BroadcastReceiver {

    /**
     * 远程下载安装包
     */
    public void downloadApk(String rom, Context pContext) {
        DownloadManager.Request req = new DownloadManager.Request(
                Uri.parse(rom));// url
        req.setAllowedOverRoaming(false);
        // 设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's extension, so a URL ending in ".apk" maps to the
        // package-archive type; getMimeTypeFromExtension returns null when the extension has no
        // mapping.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(rom));
        req.setMimeType(mimeString);
        // 在通知栏中显示
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        req.setVisibleInDownloadsUi(true);

        // Removes a previous file at the same Downloads path that the request targets below.
        deleteOldApk(Environment.DIRECTORY_DOWNLOADS, "eyeScope.apk");
        // sdcard的目录下的download文件夹
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "eyeScope.apk");
        // 将下载请求加入下载队列
        DownloadManager downloadManager = (DownloadManager) pContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // 加入下载队列后会给该任务返回一个long型的id，
        // 通过该id可以取消任务，重启任务等等
        downloadManager.enqueue(req);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //在广播中取出下载任务的id
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            DownloadManager.Query query = new DownloadManager.Query();
            // The id comes from the broadcast and defaults to 0 if the extra is missing.
            query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
            Cursor cur = mDownloadManager.query(query);
            // An empty cursor, meaning no download with that id, ends the handling without
            // installing.
            if (cur.moveToFirst()) {

                String uriString = null;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (uriString != null) {
                        uriString = Uri.parse(uriString).getPath();
                    }
                } else {
                    uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));// 低于android7.0版本的写法
                }

                // A null path means the download has no local file, so nothing is opened.
                if (null != uriString) openApk(new File(uriString), context);

            }
        }
    }

    /**
     * 删除旧的Apk
     */
    private void deleteOldApk(String dir, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), dir + File.separator + fileName);
        Logger.getInstance().error(DownLoadReceiver.class, "downloadFile:" + file.getAbsolutePath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 打开安装apk
     */
    protected void openApk(File file, Context context) {
        Logger.getInstance().error(DownLoadReceiver.class, "file:" + file.getAbsolutePath());
        if (!file.exists()) {
            return;
        }
        // Only an archive whose package name equals this app's is offered for install.
        if (!isOwnPackageArchive(file, context)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.pelnotro.eyeScope.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        EyeApplication.getInstance().releaseResources();
    }

    /**
     * 校验安装包是否为本应用的包
     */
    private boolean isOwnPackageArchive(File file, Context context) {
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        return info != null && context.getPackageName().equals(info.packageName);
    }
}
