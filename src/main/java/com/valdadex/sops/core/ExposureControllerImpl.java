/*
 * Drives picture capture and video analysis through the native SOPS layer. init stores the camera
 * statically, applies optimized parameters, snapshots them and initializes the native side for
 * JPEG input. Each fill or capture call reapplies that snapshot, takes a picture, and lets the
 * matching picture callback pass the bytes to native code. Afterwards it binds the overlay layout
 * or encodes the result, restarts the preview and invokes the caller's callback. The busy flag
 * serializes these steps, and viewFilled blocks a second fill until resetView. processVideo runs
 * synchronously on the calling thread.
 */
package com.valdadex.sops.core;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.SurfaceView;

import java.io.File;

import app.kernel.CameraKernel;
import app.kernel.SettingsHolder;

public class ExposureControllerImpl implements ExposureController {
	/**
	 * Number of processSlide calls per video, and also the denominator for progress.
	 */
	static final int SLIDE_COUNT = 8;

	/**
	 * Static, so the camera, its id and the saved settings are shared by every instance; the last
	 * init wins.
	 */
	static Camera camera;
	static int cameraId;
	static SettingsHolder.CameraSettings configHandle;

	SurfaceView surfaceView;
	ResultCallback fillViewCallback;
	ResultCallback captureCallback;
	ResultCallback fillOphscopeCallback;

	boolean initialized = false;
	int[] regionBounds = new int[4];
	/**
	 * Set when a fill completes and cleared only by resetView. While it is true, both fill methods
	 * log and return.
	 */
	boolean viewFilled = false;
	// guards against starting a new native operation while one is running
	boolean busy = false;

	@Override
	public void release() {
	}

	@Override
	public void init(Camera deviceCamera, int cameraIndex) {
		CameraKernel.log("SInit called");

		if (initialized)
			CameraKernel.enableLogging();

		// Here busy stays set only while the parameters are applied and the native side
		// initializes.
		busy = true;

		camera = deviceCamera;
		cameraId = cameraIndex;
		Camera.Parameters params = camera.getParameters();
		// Optimized settings are applied, pushed to the camera, then snapshotted into
		// configHandle, which each capture reapplies before takePicture.
		CameraKernel.applyOptimizedSettings(params, -1, -1, -1);
		camera.setParameters(params);
		configHandle = CameraKernel.captureSettings(params);
		SOPSNative.SInit();
		// The native side is told pictures arrive as JPEG; the picture callbacks still check the
		// camera's actual format.
		SOPSNative.setImageFormat(ImageFormat.JPEG);
		busy = false;
	}

	@Override
	public void resetData() {
		CameraKernel.log("resetData called");

		// Returns silently while an operation is running; the reset is skipped, not queued.
		if (busy)
			return;

		busy = true;

		SOPSNative.resetData();

		busy = false;
	}

	@Override
	public void fillFullOphscopeView(SurfaceView yourOverlayOnPreviewSurface,
			ResultCallback callback) {
		CameraKernel.log("fillFullOphscopeViewFromCamera called");

		if (busy)
			return;

		if (viewFilled) {
			CameraKernel
					.log("You should not call fillFullViewFromCamera twice in a row!");
			return;
		}

		busy = true;

		// Reapplies the settings saved by init, which must have run first or camera and
		// configHandle are null.
		CameraKernel.applySettings(configHandle, camera);

		surfaceView = yourOverlayOnPreviewSurface;
		fillOphscopeCallback = callback;
		// busy stays true until showFullOphscopeView finishes inside the picture callback.
		camera.takePicture(null, null, fillOphscopePictureCallback);
	}

	@Override
	public void enableDebug() {
		CameraKernel.enableLogging();
		CameraKernel.log("debug mode on");

		SOPSNative.debugOn();
	}

	@Override
	public void resetView(boolean keepPreview) {
		CameraKernel.log("resetView called");

		if (busy)
			return;

		busy = true;

		SOPSNative.resetView();

		// With keepPreview false, the layout set by bindSurfaceWithLayout is restored. Either way
		// viewFilled is cleared so a new fill can start.
		if (!keepPreview) {
			CameraKernel.restoreLayout();
		}

		viewFilled = false;

		busy = false;
	}

	@Override
	public void fillFullView(SurfaceView yourOverlayOnPreviewSurface,
			ResultCallback callback) {
		CameraKernel.log("fillFullViewFromCamera called");

		if (busy)
			return;

		if (viewFilled) {
			CameraKernel
					.log("You should not call fillFullViewFromCamera twice in a row!");
			return;
		}

		busy = true;

		CameraKernel.applySettings(configHandle, camera);

		surfaceView = yourOverlayOnPreviewSurface;
		fillViewCallback = callback;
		camera.takePicture(null, null, fillViewPictureCallback);
	}

	@Override
	public void captureView(ResultCallback callback) {
		CameraKernel.log("captureViewFromCamera called");

		if (busy)
			return;

		busy = true;

		CameraKernel.applySettings(configHandle, camera);
		captureCallback = callback;
		camera.takePicture(null, null, capturePictureCallback);
	}

	@Override
	public void saveBytes(String filePathAndName, byte[] data) {
		CameraKernel.saveFile(filePathAndName, data);
	}

	@Override
	public String findVideoPath(int index) {
		return CameraKernel.findVideo(index);
	}

	@Override
	public void processVideo(String mp4filePathAndName, ResultCallback callback,
			ResultCallback progressCallback) {

		CameraKernel.log("processVideo called");

		File sourceVideoFile = new File(mp4filePathAndName);
		// The existence check only logs; loading proceeds either way.
		if (sourceVideoFile.exists())
			CameraKernel.log(mp4filePathAndName + " exists");
		else {
			CameraKernel.log(mp4filePathAndName + " NOT exist");
		}

		SOPSNative.loadVideo(mp4filePathAndName);
		int[] results = null;
		int i = 0;
		// Each pass reports i/SLIDE_COUNT after incrementing, so progress runs 0.125, 0.25 and so
		// on up to 1.0 over eight calls.
		while (i < SLIDE_COUNT) {
			results = SOPSNative.processSlide(SLIDE_COUNT);

			CameraKernel.log("Update + " + i);
			i++;
			progressCallback.onResult(ResultCallback.EVENT_VIDEO_PROGRESS,
					i / (float) SLIDE_COUNT, null);
		}
		// Element 0 of the last processSlide result is the frame count, and that many
		// getNextFrameResult calls fill the array.
		byte[][] resultArray = new byte[results[0]][];
		for (int j = 0; j < results[0]; j++) {
			resultArray[j] = SOPSNative.getNextFrameResult();
		}
		// Completion and the collected frames are delivered on progressCallback with progress 1.
		progressCallback.onResult(ResultCallback.EVENT_VIDEO_DONE, 1f,
				resultArray);

	}

	private Camera.PictureCallback fillViewPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			CameraKernel.log("Captured");

			// JPEG data is passed as its byte length with a height of 1
			if (c.getParameters().getPictureFormat() == ImageFormat.JPEG) {
				showFullView(data, data.length, 1);
			} else {

				Camera.Size size = c.getParameters().getPictureSize();
				showFullView(data, size.width, size.height);
			}

		}
	};

	private Camera.PictureCallback fillOphscopePictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			CameraKernel.log("Captured");

			// Same width and height convention as fillViewPictureCallback.
			if (c.getParameters().getPictureFormat() == ImageFormat.JPEG) {
				showFullOphscopeView(data, data.length, 1);
			} else {

				Camera.Size size = c.getParameters().getPictureSize();
				showFullOphscopeView(data, size.width, size.height);
			}

		}
	};

	private void showFullView(byte[] data, int width, int height) {
		// Passes the picture data plus the overlay surface size. Elements 2 to 5 of the result are
		// the bounds used for the layout.
		int[] results = SOPSNative.fillFullViewFromCamera(data, width, height,
				surfaceView.getWidth(), surfaceView.getHeight());
		int[] bounds = { results[2], results[3], results[4], results[5] };

		CameraKernel.bindSurfaceWithLayout(surfaceView, bounds);
		viewFilled = true;
		// The camera stops its preview after takePicture, so it is restarted here before the
		// callback.
		camera.startPreview();
		fillViewCallback.onResult(ResultCallback.EVENT_FILL_VIEW, 1f,
				null);

		// Cleared after the callback, so a new fill or capture started from inside onResult is
		// ignored.
		busy = false;
	}

	private void showFullOphscopeView(byte[] data, int width, int height) {
		int[] results = SOPSNative.fillFullOphscopeViewFromCamera(data, width,
				height, surfaceView.getWidth(), surfaceView.getHeight());
		int[] bounds = { results[2], results[3], results[4], results[5] };

		CameraKernel.bindSurfaceWithLayout(surfaceView, bounds);
		viewFilled = true;
		camera.startPreview();
		fillOphscopeCallback.onResult(ResultCallback.EVENT_FILL_VIEW, 1f,
				null);

		busy = false;
	}
	
	private Camera.PictureCallback capturePictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			CameraKernel.log("Captured");

			if (c.getParameters().getPictureFormat() == ImageFormat.JPEG) {
				CameraKernel.log("JPEG image");
				processCapturedPicture(data, data.length, 1);
			} else {

				CameraKernel.log("Pixel image");
				Camera.Size size = c.getParameters().getPictureSize();
				processCapturedPicture(data, size.width, size.height);
			}

		}
	};

	private void processCapturedPicture(byte[] data, int width, int height) {
		// Here the preview restarts before native processing, whereas the fill path restarts it
		// after layout.
		camera.startPreview();
		CameraKernel.log("Input image size: W" + width + ",H" + height);

		byte[] rawImage = SOPSNative.takePictureFromCamera(data, width, height);
		// Read right after takePictureFromCamera: wh[0] and wh[1] are the width and height passed
		// to encodeJpeg for that image.
		int[] wh = SOPSNative.takePictureFromCameraGetWH();
		byte[][] result = new byte[1][];
		// The processed image is JPEG-encoded and wrapped in a one-element array for the callback.
		result[0] = CameraKernel.encodeJpeg(rawImage, wh[0], wh[1]);
		CameraKernel.log("Output image size: W" + wh[0] + ",H" + wh[1]);
		captureCallback.onResult(ResultCallback.EVENT_CAPTURE_VIEW,
				1f, result);

		busy = false;
	}

	/**
	 * Returns the first codec that is an encoder and lists mimeType exactly, or null if none does.
	 */
	private MediaCodecInfo findEncoderForType(String mimeType) {
		for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

			if (!info.isEncoder()) {
				continue;
			}

			String[] types = info.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equals(mimeType)) {
					return info;
				}
			}
		}

		return null;
	}
	
	private void printColorFormats(MediaCodecInfo.CodecCapabilities capabilities)
	{
		// Writes the capability's color formats to standard output, tab separated, on one line.
		System.out.print("supported color format: ");
		int[] colorFormats = capabilities.colorFormats;
		for(int i : colorFormats)
		{
			System.out.print(i + "\t");
		}
		System.out.println();
	}
	
	/**
	 * Linear scan that returns true on the first exact match.
	 */
	private boolean supportsColorFormat(int colorFormat, MediaCodecInfo.CodecCapabilities capabilities)
	{
		int[] colorFormats = capabilities.colorFormats;
		for(int i : colorFormats)
		{
			if(i == colorFormat)
				return true;
		}
		
		return false;
	}

	/**
	 * Returns the index of the first track whose MIME type starts with video/, or -1 when the file
	 * has none.
	 */
	private int selectVideoTrack(MediaExtractor extractor) {
		int numTracks = extractor.getTrackCount();
		for (int i = 0; i < numTracks; i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("video/")) {
				CameraKernel.log("Extractor selected track " + i
						+ " (" + mime + "): " + format);
				return i;
			}
		}

		return -1;
	}
}
