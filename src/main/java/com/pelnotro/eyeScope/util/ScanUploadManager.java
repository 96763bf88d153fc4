/*
 * Collects image-upload rows from the local database and feeds them to the application's upload
 * queue. A lazily created singleton keeps the first Context it receives. A static list accumulates
 * ImageUpload objects across calls and skips rows for which contains already finds a match. Each
 * enqueueNewRecords call adds every entry held in the list, old and new, to the queue and asks the
 * application to start the upload service.
 */
package com.pelnotro.eyeScope.util;

import android.content.Context;
import android.database.Cursor;

import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.bean.ImageUpload;
import com.pelnotro.eyeScope.q.UploadItem;

import java.util.ArrayList;

public class ScanUploadManager {
    private Context context;
    /**
     * Static, so entries persist across calls; the shown code only adds to it, so previously held
     * entries are queued again on each call.
     */
    private static ArrayList<ImageUpload> pendingUploads = new ArrayList<ImageUpload>();
    public static final String scanningUploadTag = "ScanningImageUpLoading";
    private static ScanUploadManager instance;

    /**
     * Only the first Context passed is stored; once instance exists, later arguments are ignored.
     */
    public static ScanUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScanUploadManager(context);
        }
        return instance;
    }

    public ScanUploadManager(Context context) {
        this.context = context;
    }

    public void enqueueNewRecords() {
        // Columns are read by position: 0 id, 1 record id, 3 file path, 5 image type, 6 attribute
        // id.
        Cursor cursor = EyeApplication.dbAdapter.getAllNewRecords();
        int count = cursor.getCount();
        Logger.getInstance().debug(ScanUploadManager.class, "查询新建病历待上传视频的数据记录:" + count);
        // An empty cursor skips the loop, but it is still closed below.
        if (cursor.moveToFirst()) {
            do{
                //从数据库获取的upload
                ImageUpload upload = new ImageUpload();
                upload.set_id(cursor.getString(0));
                upload.setRecordId(cursor.getString(1));
                upload.setFilePath(cursor.getString(3));
                //imageType为"2"时类型为"5"，否则为"4"
                upload.setType(cursor.getString(5).equals("2") ? "5" : "4");
                upload.setAttrId(cursor.getString(6));
                //数据库提取的upload与之前的upload对象不重复，才加入到对象中
                if (!pendingUploads.contains(upload)) {
                    pendingUploads.add(upload);
                }
            }while (cursor.moveToNext());
        }
        cursor.close();

        if (!pendingUploads.isEmpty()) {
            for (ImageUpload imageUpload : pendingUploads) {
                UploadItem uploadItem = new UploadItem();
                uploadItem.setId(imageUpload.get_id());
                uploadItem.setRecordId(imageUpload.getRecordId());
                uploadItem.setFileType(imageUpload.getType());
                uploadItem.setFilePath(imageUpload.getFilePath());
                uploadItem.setAttrId(imageUpload.getAttrId());
                EyeApplication.getInstance().getUploadQueue().addTask(uploadItem);
                Logger.getInstance().debug(ScanUploadManager.class, "加入队列成功");
                // Called once per queued item, inside the loop.
                EyeApplication.getInstance().startUploadServiceIfReady();
            }
        }
    }
}
