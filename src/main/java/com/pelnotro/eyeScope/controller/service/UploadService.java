/*
 * Runs queued uploads one at a time inside an Android service. A start command or an event takes
 * the next UploadItem from the application's TaskQueue. A single-thread executor then runs that
 * item as a background-priority UploadTask, which checks that the file exists and posts a start
 * message to ServiceHandler; the handler passes the file to UploadManager. A done message deletes
 * the record and files and posts an UploadEvent, which this service receives itself to take the
 * next item. The service stops itself whenever no item can be taken or there is no network.
 */
package com.pelnotro.eyeScope.controller.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.camera.FileUtil;
import com.pelnotro.eyeScope.event.TaskEvent;
import com.pelnotro.eyeScope.event.UploadEvent;
import com.pelnotro.eyeScope.q.TaskQueue;
import com.pelnotro.eyeScope.q.UploadItem;
import com.pelnotro.eyeScope.upload.UploadManager;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UploadService extends Service {
	/**
	 * Set by submitTask and cleared by cancelUpload or when nothing can be started; while true,
	 * startNextUpload submits nothing.
	 */
	private boolean uploading;
	/**
	 * Only the most recently submitted task is kept here.
	 */
	private Future<?> uploadFuture;// 用于取消任务队列中处于等待的任务

	private TaskQueue taskQueue;
	private long lastUploadTime = 0;
	private long lastCheckTime = 0;
	/**
	 * Static, so each onCreate overwrites it with the doctor id stored in preferences.
	 */
	private static String userId;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");// 设置显示格式

	// 处理上传、删除及延时上传消息
	protected final ServiceHandler handler = new ServiceHandler(this);
	/**
	 * Static with a weak reference so pending messages do not keep the service alive; once the
	 * service is collected, messages are ignored.
	 */
	protected static class ServiceHandler extends Handler {
		private WeakReference<UploadService> serviceRef;
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UploadService service = serviceRef.get();
			if (service != null) {
				switch (msg.what) {
				// Sent by sendUploadMessage; the bundle keys read here must match the ones it
				// writes, and its id is always empty.
				case 0x01:
					// 开始上传
					service.onPrepare();
					Bundle data = msg.getData();
					String updloadFolder = data.getString("updloadFolder");
					String filePath = data.getString("filePath");
					String fileType = data.getString("fileType");
					String id = data.getString("id");
					UploadManager uploadManage = new UploadManager(this, service, null);
					uploadManage.upload(updloadFolder, filePath, fileType, id);
					break;
				case 0x05:
					// 文件上传完毕，删除数据库
					service.removeUploadedFile(String.valueOf(msg.obj));// 数据库中的文件路径
					break;
				case 0x06:
					// 延时上传操作
					Bundle bundle = msg.getData();
					if (bundle == null)
						return;
					service.delayedUpload(bundle);
					break;
				}
			}
		}

		private ServiceHandler(UploadService service) {
			serviceRef = new WeakReference<UploadService>(service);
		}
	}


	/**
	 * @desp 定义一个上传任务
	 */
	private class UploadTask extends PriorityTask {
		private final UploadItem task;

		public UploadTask(UploadItem task) {
			this.task = task;
		}

		@Override
		public void doWork() {
			Logger.getInstance().debug(UploadService.class, "UploadService.......runImpl....");
			// Only items in status 2 are sent, and marking them 3 first means running the same
			// item again sends nothing.
			if (task.getStatus() == 2) {
				task.setStatus(3);
				Logger.getInstance().debug(UploadService.class, "UploadService.......");
				String uploadFolder = task.getDirectory();
				String filePath = task.getFilePath();
				String fileType = task.getFileType();
				String id = task.getId();
				sendUploadMessage(uploadFolder, filePath, fileType, id);
			}
		}
	}

	/**
	 * Returns true when a task is already running or one was just submitted; otherwise stops the
	 * service and returns false, which onStartCommand turns into START_NOT_STICKY.
	 */
	private boolean startNextUpload() {
		if (uploading)// 我在上传
			return true;
		if (hasNetwork()) {
			UploadItem next = taskQueue.next();
			if (next != null) {
				submitTask(next);
				return true;
			}
		}
		uploading = false;
		stopSelf();
		return false;
	}

	private boolean hasNetwork() {
		boolean hasNet = isNetworkConnected(this);
		return hasNet;
	}

	protected void onPrepare() {
		// 子类重写
	}

	protected void delayedUpload(final Bundle bundle) {
		// do delayed work: the upload is sent again 10 seconds later, without blocking the
		// handler's thread meanwhile.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Folder and id are passed empty; sendUploadMessage derives the folder from
				// fileType and skips the send if the file is gone by then.
				sendUploadMessage("", bundle.getString("filePath"), bundle.getString("fileType"), "");
			}
		}, 10 * 1000);
	}

	/**
	 * cancel(true) interrupts the task if it is running on the executor and drops it if it is
	 * still waiting.
	 */
	void cancelUpload() {
		if (uploadFuture != null) {
			uploadFuture.cancel(true);// 取消任务队列中处于等待的任务
		}
		uploading = false;
		stopSelf();
	}

	/**
	 * Deletes the database record, the output file and the matching input file, then posts an
	 * UploadEvent; onEvent here receives it and calls checkAndUpload, so finishing one upload
	 * starts the next.
	 */
	protected void removeUploadedFile(String outputPath) {
		// 根据需要重写，一般为上传完成后的删除动作
		//删除数据库上传标注
		EyeApplication.dbAdapter.deleteNewRecordsByFilePath(outputPath);
		//删除视频文件
		FileUtil.deleteFile(outputPath);
		Logger.getInstance().debug(UploadService.class, "输出路径:"+outputPath);
		// String.replace swaps every occurrence, e.g. /data/outputVideo/a.mp4 becomes
		// /data/inputVideo/a.mp4.
		String inputPath=outputPath.replace("outputVideo", "inputVideo");
		Logger.getInstance().debug(UploadService.class, "输入路径:"+inputPath);
		FileUtil.deleteFile(inputPath);
		//发送上传事件
		EventBus.getDefault().post(new UploadEvent());
	}

	public UploadService() {
	}

	/**
	 * One thread, so UploadTasks run one after another in submission order.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy so events reach only a live service.
		EventBus.getDefault().register(this);
		taskQueue = ((EyeApplication) getApplication()).getUploadQueue();
		userId = PrefsManager.getInstance(this).getDoctor().getId();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Default thread mode delivers on the posting thread, such as the handler's thread when
	 * removeUploadedFile posts.
	 */
	@Subscribe
	public void onEvent(UploadEvent event) {// 任务改变时
		checkAndUpload();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TaskEvent event) {
		int taskStatus = event.getItem().getStatus();
		if (taskStatus == 4 || taskStatus == 5) {
			checkAndUpload();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.getInstance().debug(UploadService.class, "onStartCommand....1");
		// The system passes a null intent when restarting a sticky service, so a restart resumes
		// the queue just as an explicit start does.
		if (intent == null
				|| "COM_PELNOTRO_EYESCOPE_UPLOADSERVICE".equals(intent.getAction())) {
			Logger.getInstance().debug(UploadService.class, "onStartCommand....2");
			if (startNextUpload()){
				Logger.getInstance().debug(UploadService.class, "onStartCommand....3");
				return START_STICKY;
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Unlike startNextUpload, it ignores the uploading flag and takes the next item before
	 * checking the network; with no item or no network it stops the service.
	 */
	void checkAndUpload() {
		UploadItem uploadTask = taskQueue.next();
		if (uploadTask != null && hasNetwork()) {
			submitTask(uploadTask);
		} else {
			uploading = false;
			stopSelf();
		}
	}

	private void submitTask(UploadItem uploadTask) {
		uploadFuture = executor.submit(new UploadTask(uploadTask));
		uploading = true;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as disconnected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnected();
		}
		return false;
	}

	/**
	 * 发送上传事件与数据
	 *
	 * @param updloadFolder 未使用，上传目录由文件类型决定
	 * @param filePath      文件路径，文件不存在时不发送
	 * @param fileType      文件类型，"4" 上传到 medicalrecord，"5" 上传到 video
	 * @param id            未使用，发送的 id 始终为空
	 */
	private synchronized void sendUploadMessage(final String updloadFolder,
			String filePath, String fileType, String id) {
		// Checked at send time, so a file deleted while queued or during the 10-second delay is
		// skipped without a message.
		if (!(new File(filePath).exists())) {
			return;
		}
		String updloadFolder1 = "";
		if (fileType.equals("4")) {
			updloadFolder1 = "medicalrecord";
		} else if (fileType.equals("5")) {
			updloadFolder1 = "video";
		}
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("updloadFolder", updloadFolder1);
		bundle.putString("filePath", filePath);
		bundle.putString("fileType", fileType);
		bundle.putString("id", "");
		msg.setData(bundle);
		msg.what = 0x01;// 开始上传消息
		handler.sendMessage(msg);
	}
}
