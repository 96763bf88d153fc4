/*
 * Probes an Android camera through the android.hardware.Camera API for an uncompressed picture
 * format and size whose captured byte length equals the expected length, and reports the choice
 * through a callback. startProbe picks a format and a fallback size, then filters the supported
 * picture sizes into candidateSizes. nextProbeStep sets one candidate and takes a picture;
 * pictureCallback restarts the preview and hands the bytes to checkPictureLength, which updates
 * the static probe state and calls nextProbeStep again until every candidate is checked. The
 * result lives in the shared kernelConfig array. Other helpers move a preview SurfaceView, copy
 * camera parameters to and from a settings object, and save pictures under external-storage
 * folders that the static initializer clears or creates.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All state is static, so only one probe or one adjusted preview can be in progress at a time;
 * layoutNudger is the only instance member.
 */
public class CameraProbe {
	/**
	 * When set, savePicture and savePictureAs return without writing anything.
	 */
	static boolean saveDisabled;
	static final boolean ENABLED = true;
	static final String TAG = "SKERNEL";
	/**
	 * Threshold on the short side of a size: used for the preview test, as the lower bound of the
	 * preferred picture range, and as the width cut-off when choosing among matched sizes.
	 */
	static final int MIN_LARGE_SIDE = 1500;
	// preferred upper bound of the short side of picture
	static final int PREFERRED_MAX_SIDE = 2000;
	// minimum side of a usable picture size
	static final int MIN_SIDE = 1000;
	// camera being probed
	static Camera probeCamera;
	/**
	 * Receives the final result exactly once per probe, either from startProbe on an early
	 * fallback or from nextProbeStep when all candidates are checked.
	 */
	static CameraHelper.FrameCallback resultCallback;
	// Helper for compare 
	static ArrayList<Size> candidateSizes;
	// sizes whose length matched MATCH_RUNS_NEEDED times
	static ArrayList<Size> matchedSizes;
	// Internal index & state for processing
	static int probeIndex;
	/**
	 * Consecutive length matches for the current candidate; reset to 0 whenever probeIndex
	 * advances.
	 */
	static int matchRun;
	static final int MATCH_RUNS_NEEDED = 3;
	/**
	 * Result of pickSupportedFormat; kernelConfig[0] keeps it when the probe ends with matches.
	 */
	static int pickedFormat;
	// supported format candidates. note this pixel format order is by pixel length!
	static final int candidateFormats[] = 
		new int[] {ImageFormat.NV21, 
			ImageFormat.NV16, ImageFormat.JPEG};
	// bounds
	final static int FPS_LIMIT = 10000;
	/**
	 * Serves both as an open upper bound for short-side ranges and as the starting "smallest so
	 * far" bound in the size searches.
	 */
	final static int MAX_SIZE_BOUND = 65535;
	final static int JPEG_QUALITY_MAX = 100;
	final static int JPEG_ENCODE_QUALITY = 95;
	static Camera lastCamera;
	// the preview view being adjusted
	static SurfaceView previewView;
	// for restoring previewView
	static int savedLayout[] = new int[4];
	/**
	 * Bounds in the order top, bottom, left, right, the same order as savedLayout.
	 */
	static int targetLayout[] = new int[4];
	static int previewScratch[] = new int[2];
	static int sizeScratch[] = new int[2];
	// for constructing kernel
	// [0]: format ,[1], [2]: W,H
	static int kernelConfig [] = new int [] {-1,-1,-1};
	// Log printing enable / disable
	static boolean verbose = false;
	// for computing picture length
	static int formatScale[] = new int[2];
	/**
	 * Handler() binds to the Looper of the thread that first loads this class, so that thread must
	 * have one, such as the main thread.
	 */
	static Handler uiHandler = new Handler();
	/**
	 * Both folders sit under the external storage root; mkdir creates only the last path
	 * component, so DCIM must already exist.
	 */
	static String savePath = Environment 
			.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/test/";
	static String videoPath = Environment 
			.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/videoTest/";
	
	static {
		// clear previously saved pictures, or create the folder
		File saveDir = new File(savePath);
		// Only the files directly inside the folder are deleted; a subfolder that still holds
		// files is not removed by File.delete.
		if (saveDir.exists()) {
			File[] files = saveDir.listFiles();
			if (files != null)
				for (int i = 0; i < files.length; i++)
					files[i].delete();
		} else {
			saveDir.mkdir();
		}
		File videoDir = new File(videoPath);
		if (!videoDir.exists())
			videoDir.mkdir();
		System.out.println("SCVAndroid upstarting");
	}
	
	public static boolean isProbeEnabled() {
		return ENABLED;
	}
	
	/**
	 * True when the short side of the current preview is at least MIN_LARGE_SIDE, e.g. 1920x1080
	 * gives 1080 and false.
	 */
	public static boolean hasLargePreview(Camera.Parameters params) {
		int min = Math.min(params.getPreviewSize().height, params.getPreviewSize().width);
		return min >= MIN_LARGE_SIDE;
	}
	
	/**
	 * Reuses bounds computed by an earlier attachPreview and records the view for
	 * restoreSavedLayout and layoutNudger.
	 */
	public static void applyTargetLayout(SurfaceView preview) {
		preview.setTop(targetLayout[0]);
		preview.setBottom(targetLayout[1]);
		preview.setLeft(targetLayout[2]);
		preview.setRight(targetLayout[3]);
		previewView = preview;
	}
	
	public static void disableSaving() {
		saveDisabled = true;
		
	}
	
	/**
	 * Uses the same field mapping that applySettings reads back, so a snapshot passed to
	 * applySettings restores these parameters; inc.pictureSize is filled but not read there.
	 */
	public static CameraHelper.CameraSettings snapshotSettings(Camera.Parameters params) {
		CameraHelper helper = new CameraHelper();
		CameraHelper.CameraSettings inc = helper.new CameraSettings();
		inc.previewSize = params.getPictureSize();
		inc.format = params.getPictureFormat();
		inc.pictureSize = params.getPreviewSize();
		inc.frameRate = params.getPreviewFormat();
		inc.focusMode = params.getFocusMode();
		// The assignment stores the white-balance lock state, and the white-balance mode is read
		// only when that lock is on; the exposure lock below works the same way.
		if (inc.flashOn = params.getAutoWhiteBalanceLock())
			inc.colorEffect = params.getWhiteBalance();
		if (inc.recording = params.getAutoExposureLock())
			inc.rotation = params.getExposureCompensation();
		// inc.fpsRange must already hold an array of at least two ints, because getPreviewFpsRange
		// writes into it.
		params.getPreviewFpsRange(inc.fpsRange);
		
		return inc;
	}
	
	/**
	 * Needs previewView and savedLayout from an earlier attachPreview; otherwise previewView is
	 * null.
	 */
	public static void restoreSavedLayout() {
		previewView.setTop(savedLayout[0]);
		previewView.setBottom(savedLayout[1]);
		previewView.setLeft(savedLayout[2]);
		previewView.setRight(savedLayout[3]);
	}
	
	/**
	 * Returns false when any raw argument is zero or negative and automatic JPEG settings are
	 * used, and true when the given format and size are applied unchanged; the preview format is
	 * NV21 in both cases.
	 */
	public static boolean configurePicture(Camera.Parameters params,
			int rawFormat, int rawWidth, int rawHeight) {
		// set preview format to just YUV
		params.setPreviewFormat(ImageFormat.NV21);
		// set capture picture format and size
		if (rawFormat <= 0 || rawWidth <= 0 || rawHeight <= 0) {
			// Picks a supported picture size with the preview's aspect ratio, e.g. preview
			// 1920x1080 prefers the smallest 16:9 size whose short side is 1500 to 1999.
			Size picSize = chooseMatchingSize(
					params.getSupportedPictureSizes(),
					params.getPreviewSize());
			// pick a not-so-huge size according to preview size
			params.setPictureSize(picSize.width, picSize.height);
			params.setPictureFormat(ImageFormat.JPEG);
			params.setJpegQuality(JPEG_QUALITY_MAX);
			log("Use auto setting");
			log("Preview W" + params.getPreviewSize().width + ", H" + params.getPreviewSize().height);
			log("Image W" + picSize.width + ", H" + picSize.height);
			log("Raw image format JPEG");
			return false;
		} else {
			int w = rawWidth;
			int h = rawHeight;
			int fmt = rawFormat;
			params.setPictureFormat(fmt);
			params.setPictureSize(w, h);
			log("Use optimized setting");
			log("Image W" + w + ", H" + h);
			// formatName knows only NV16 and NV21, so any other format is logged as "undefined".
			log("Raw image format " + formatName(rawFormat));
			return true;
		}
	}
	

	public static void refreshParameters(Camera camera) {
		camera.getParameters();
	}
	
	/**
	 * input must be NV21 data of exactly w*h*3/2 bytes; the whole frame is compressed at quality
	 * 95 into memory.
	 */
	public static byte[] encodeJpeg(byte[] input, int w , int h) {
		YuvImage img = new YuvImage(input, ImageFormat.NV21, w, h, null);
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		img.compressToJpeg(new Rect(0, 0, w, h), JPEG_ENCODE_QUALITY, tmp);
		return tmp.toByteArray();
	}
	
	
	
	public static String processedVideoPath() {
		return videoPath + "proc.mp4";
	}
	

	/**
	 * Returns the first entry of candidateFormats found in the device list, so NV21 beats NV16 and
	 * NV16 beats JPEG; returns -1 when none is supported.
	 */
	public static int pickSupportedFormat(List<Integer> formats) {
		for (int i = 0; i < candidateFormats.length; i++)
			for (int j = 0; j < formats.size(); j++)
				if (candidateFormats[i] == formats.get(j)) {
					return candidateFormats[i];
				}
		return -1;
	}
	
	/**
	 * Sets the bytes-per-pixel ratio used by checkPictureLength: NV16 holds 2 bytes per pixel
	 * (2/1); every other format is treated as 12 bits per pixel (3/2) as in NV21.
	 */
	public static void setFormatScale(int format) {
		if (format == ImageFormat.NV16) {
			formatScale[0] = 2;
			formatScale[1] = 1;
		} else {
			formatScale[0] = 3;
			formatScale[1] = 2;
		}
	}
	

	/**
	 * Read-modify-write of the camera parameters; lockAutoSettings below is the same with both
	 * locks on.
	 */
	public static void unlockAutoSettings(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		params.setAutoExposureLock(false);
		params.setAutoWhiteBalanceLock(false);
		camera.setParameters(params);
	}
	
	/**
	 * Runs once per captured picture and always ends by calling nextProbeStep, which either takes
	 * the next picture or reports the result.
	 */
	private static void checkPictureLength(byte[] picture, int width, int height) {
		String info = "Pair " + probeIndex + " (w" + width + ",h" + height + ") len " + picture.length;
		// Example with NV21 at 1920x1080: 1920*1080*3/2 = 3110400 bytes expected.
		int exp = width * height * formatScale[0] / formatScale[1];
		info += " vs exp " + exp + "\n";
		if (picture.length == exp) {
			info += "Do " + " match expectad length at run " + matchRun;
			matchRun++;
			// A size is accepted only after MATCH_RUNS_NEEDED consecutive matching captures, i.e.
			// three pictures of the same size.
			if (matchRun == MATCH_RUNS_NEEDED) {
				matchedSizes.add(probeCamera . new Size(width, height));
				probeIndex++;
				matchRun = 0;
				info += " -> Clear.";
			}
		}
		else {
			info += "Not match expected length.";
			// One mismatch rejects the size at once, even after earlier matches.
			probeIndex++;
			matchRun = 0;
		}
		log(info);
		nextProbeStep();
	}
	
	/**
	 * Focus prefers auto, then fixed, then infinity; if none is supported the focus mode is left
	 * unchanged.
	 */
	public static void configureCapture(Camera.Parameters params, boolean lockOn) {
		List <String> modes = params.getSupportedFocusModes();
		if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		else if (modes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
		else if (modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
		if (params.isAutoExposureLockSupported() && lockOn)
			params.setAutoExposureLock(true);
		else 
			params.setAutoExposureLock(false);
		// With lockOn false the white-balance lock is not touched, unlike the exposure lock above,
		// which is then cleared.
		if (params.isAutoWhiteBalanceLockSupported() && lockOn)
			params.setAutoWhiteBalanceLock(true);
	
		// choose a preview fps range and assign it to camera:
		// below FPS_LIMIT the larger maximum wins, from FPS_LIMIT on the smaller one.
		List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
		// Assumes a non-empty range list. Camera ranges are in frames per second times 1000, so
		// FPS_LIMIT is 10 fps.
		int[] fpsMin = fpsRanges.get(0);
		int range = fpsMin[1];
		params.setPreviewFpsRange(fpsMin[0], fpsMin[1]);
		// Example: ranges [5000,5000], [7500,7500], [15000,30000] end at [7500,7500], since 7500
		// beats 5000 below the limit and 30000 is not smaller than 7500.
		for (int i = 1 ; i < fpsRanges.size(); i++) {
			int[] fpsR = fpsRanges.get(i);
			// [minuim, maximum]
			if (fpsR[1] < FPS_LIMIT) {
				if (fpsR[1] > range) {
					range = fpsR[1];
					params.setPreviewFpsRange(fpsR[0], fpsR[1]);
				}
			} else {
				if (range > fpsR[1]) {
					range = fpsR[1];
					params.setPreviewFpsRange(fpsR[0], fpsR[1]);
				}
			}
		}
	}
	
	

	public static String getSavePath() {
		return savePath;
		
	}
	
	public static void lockAutoSettings(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		params.setAutoExposureLock(true);
		params.setAutoWhiteBalanceLock(true);
		camera.setParameters(params);
	}
	
	/**
	 * path is a file name relative to savePath, e.g. the one built by savePictureAs; IO failures
	 * are logged, not thrown.
	 */
	public static void savePicture(String path, byte[] image) {
		if (saveDisabled)
			return;
		File file = new File(savePath + path);
		FileOutputStream myWriter;
		try {
			myWriter = new FileOutputStream(file);
			myWriter.write(image);
			myWriter.close();
		}
		catch (FileNotFoundException exception) {
			Log.d(TAG, "File not found: " + exception.getMessage());
		} catch (IOException exception) {
			Log.d(TAG, "Error accessing file: " + exception.getMessage());
		}
		log(savePath + path + " saved!");
		
	}
	
	/**
	 * Example: 1920x1080 in NV16 is saved as w1920_h1080.nv16; formats other than NV16 and NV21
	 * get the suffix "undefined".
	 */
	public static void savePictureAs(byte[] image, int w, int h, int format) {
		String path = "w" + w + "_h" + h + "." + formatName(format);
		if (!saveDisabled)
			savePicture(path, image);
		
	}
	
	/**
	 * geometry holds top, bottom, left, right; savedLayout keeps the current bounds for
	 * restoreSavedLayout.
	 */
	public static void attachPreview(SurfaceView preview, int[] geometry, boolean asRect) {
		// saved original layout
		savedLayout[0] = preview.getTop();
		savedLayout[1] = preview.getBottom();
		savedLayout[2] = preview.getLeft();
		savedLayout[3] = preview.getRight();
		if (asRect) {
			// With asRect the geometry span is mirrored inside the current bounds: top becomes
			// top+bottom-geometry[1] and bottom becomes top+bottom-geometry[0]; e.g. bounds 0..100
			// with geometry 10..30 give 70..90. Left and right work the same with geometry[2] and
			// geometry[3].
			targetLayout[0] = savedLayout[0] - (geometry[1] - savedLayout[1]);
			targetLayout[1] = savedLayout[0] - geometry[0] + savedLayout[1];
			targetLayout[2] = savedLayout[2] - (geometry[3] - savedLayout[3]);
			targetLayout[3] = savedLayout[2] - geometry[2] + savedLayout[3];
		}
		else {
			targetLayout[0] = geometry[0];
			targetLayout[1] = geometry[1];
			targetLayout[2] = geometry[2];
			targetLayout[3] = geometry[3];
		}
		preview.setTop(targetLayout[0]);
		preview.setBottom(targetLayout[1]);
		preview.setLeft(targetLayout[2]);
		preview.setRight(targetLayout[3]);
		// listener
		preview.addOnLayoutChangeListener(layoutListener);
		// The listener added just above resets the view to its previous bounds whenever its layout
		// changes.
		previewView = preview;
	}
	
	/**
	 * Like applyTargetLayout, but records the view before moving it.
	 */
	public static void placePreview(SurfaceView preview) {
		previewView = preview;
		previewView.setTop(targetLayout[0]);
		previewView.setBottom(targetLayout[1]);
		previewView.setLeft(targetLayout[2]);
		previewView.setRight(targetLayout[3]);
	}
	
	// customized setter
	public static void applySettings(CameraHelper.CameraSettings inc, Camera.Parameters params) {
		// Preview format is first set to NV21 and then replaced by inc.frameRate if that differs,
		// so inc.frameRate decides the final preview format.
		params.setPreviewFormat(ImageFormat.NV21);
		if (!params.getPictureSize().equals(inc.previewSize))
			params.setPictureSize(inc.previewSize.width, inc.previewSize.height);
		if (params.getPictureFormat() != inc.format) {
			params.setPictureFormat(inc.format);
			if (inc.format == ImageFormat.JPEG)
				params.setJpegQuality(JPEG_QUALITY_MAX);
		}
		if (params.getPreviewFormat() != inc.frameRate) {
			params.setPreviewFormat(inc.frameRate);
		}
		if (!params.getFocusMode().equals(inc.focusMode))
			params.setFocusMode(inc.focusMode);
		// White balance is applied only when the lock state changes and the new state is locked.
		if (params.getAutoWhiteBalanceLock() != inc.flashOn) {
			params.setAutoWhiteBalanceLock(inc.flashOn);
			if (inc.flashOn)
				params.setWhiteBalance(inc.colorEffect);
		}
		if (params.getAutoExposureLock() != inc.recording)
			params.setAutoExposureLock(inc.recording);
		if (params.getExposureCompensation() != inc.rotation)
			params.setExposureCompensation(inc.rotation);
		// The current range is read into a fresh array so the range is set only when either bound
		// differs.
		int [] curFpsRange = new int[2];
		params.getPreviewFpsRange(curFpsRange);
		if (curFpsRange[0] != inc.fpsRange[0] ||
				curFpsRange[1] != inc.fpsRange[1])
			params.setPreviewFpsRange(inc.fpsRange[0], inc.fpsRange[1]);
	}
	
	/**
	 * Changes take effect only through setParameters on the camera.
	 */
	public static void applySettingsToCamera(CameraHelper.CameraSettings inc, Camera camera) {
		Camera.Parameters params = camera.getParameters();
		applySettings(inc, params);
		camera.setParameters(params);
	}
	
	public static String flattenParameters(Camera camera) {
		return camera.getParameters().flatten();
	}
	
	
	
	public static String findVideoPath(int index) {
		// The index is zero-padded to two digits, e.g. 3 looks for 03.mp4; null is returned when
		// that file does not exist.
		File testFile = new File(videoPath + String.format("%02d.mp4", index));
		if (testFile.exists())
			return videoPath + String.format("%02d.mp4", index);
		return null;
	}
	
	/* Given a preview resolution, return a picture resolution of the same aspect ratio
	 * whose short side lies in a preferred range, or a fallback size */
	private static Size chooseMatchingSize(List<Size> prepared, Size preview) {
		// Ratio is short over long for a landscape preview, e.g. 1080/1920 = 0.5625, and is
		// compared against each size's height/width.
		float imageRatio = (float)preview.height / preview.width;
		// First search: short side from MIN_LARGE_SIDE up to but not including PREFERRED_MAX_SIDE.
		Size matched = findSizeInRange(imageRatio, MIN_LARGE_SIDE, PREFERRED_MAX_SIDE, prepared);
		if (matched != null)
			return matched;
		// Second search widens the short side to MIN_SIDE and above; each search returns the
		// smallest size in its range.
		matched = findSizeInRange(imageRatio, MIN_SIDE, MAX_SIZE_BOUND, prepared);
		if (matched != null)
			return matched;
		matched = findSizeInRange(imageRatio, PREFERRED_MAX_SIDE, MAX_SIZE_BOUND, prepared);
		if (matched != null)
			return matched;
		else
			return pickLargestSize(prepared);
	}
	
	/**
	 * Returns the supported size that matches the ratio within 0.0001, has its short side in
	 * [lower, upper), and is smaller in both width and height than every earlier pick, or null.
	 */
	private static Size findSizeInRange(float imageRatio, int lower, int upper, List<Size> all) {
		int chosen = -1;
		int heightBound = MAX_SIZE_BOUND, widthBound = MAX_SIZE_BOUND;
		// tolerance, threshold of deviation
		double ratioMinErr = 0.0001;
		for (int i = 0; i < all.size(); i++) {
			int height = all.get(i).height, width = all.get(i).width;
			float candidateRatio = (float)height / width;
			if (Math.abs(candidateRatio - imageRatio) < ratioMinErr 
					&& (width > height ? height : width) >= lower
					&& (width > height ? height : width) < upper) 
				if (width < widthBound && height < heightBound) {
					// Example with ratio 0.5625 and range 1500..1999: 3264x1836 is picked first,
					// then replaced by 2560x1440 because both sides are smaller.
					heightBound = height;
					widthBound = width;
					chosen = i;
				} 
		}
		if (chosen == -1)
			return null;
		else
			return all.get(chosen);
	}
	
	/**
	 * Keeps the last size with both sides above MIN_SIDE that is no larger in either dimension
	 * than the current pick.
	 */
	private static Size pickLargestSize(List<Size> size) {
		int chosen = 0;
		int heightBound = MAX_SIZE_BOUND, widthBound = MAX_SIZE_BOUND;
		for (int i = 0; i < size.size(); i++) {
			int height = size.get(i).height, width = size.get(i).width;
			if (height > MIN_SIDE && width > MIN_SIDE
					&& width <= widthBound && height <= heightBound) {
				chosen = i;
				widthBound = width;
				heightBound = height;
			}
		}
		// If no size passes the test, index 0 is returned, so the list must not be empty.
		return size.get(chosen);
	}

	/**
	 * Uses the preview size as the picture size when the device supports it exactly; otherwise the
	 * aspect-ratio search picks one.
	 */
	public static void applyPictureConfig(Camera camera, CameraHelper.CameraSettings inc) {
		Camera.Parameters params = camera.getParameters();
		Size pickedSize;
		// verify whether previewSize is supported
		params.setPictureFormat(inc.format);
		Size targetSize = params.getPreviewSize();
		List<Size> candidates = params.getSupportedPictureSizes();
		if (candidates.contains(targetSize))
			pickedSize = targetSize;
		else 
			pickedSize = chooseMatchingSize(candidates, targetSize);
		params.setPictureSize(pickedSize.width, pickedSize.height);
		camera.setParameters(params);
	}
	
	private static String formatName(int fmt) {
		if (fmt == ImageFormat.NV16)
			return "nv16";
		else if (fmt == ImageFormat.NV21)
			return "nv21";
		else
			return "undefined";
	}
	
	/**
	 * The result is the narrowest matched size wider than MIN_LARGE_SIDE; when there is none, the
	 * second pass picks the narrowest matched size. This method needs matchedSizes to be non-empty.
	 */
	private static Size pickSmallestMatched(ArrayList<Size> sizes) {
		// Reads the static matchedSizes, which is the list nextProbeStep passes in. Example:
		// widths 1280, 2048, 1600 give 1600; widths 1280 and 1024 give 1024.
		int chosen = -1;
		for (int i = 0; i < matchedSizes.size(); i++) {
			int w = matchedSizes.get(i).width;
			if (w > MIN_LARGE_SIDE && (chosen == -1 || w < matchedSizes.get(chosen).width))
				chosen = i;
		}
		if (chosen == -1) { // no matched size even larger than MIN_LARGE_SIDE
			chosen = 0;
			for (int i = 1; i < matchedSizes.size(); i++) {
				int w = matchedSizes.get(i).width;
				if (w < matchedSizes.get(chosen).width)
					chosen = i;
			}
		}
		return matchedSizes.get(chosen);
	}
	
	/**
	 * Scales s1's height/width ratio to s2's width and compares the result with s2's height.
	 */
	private static boolean aspectMatches(Size s1 , Size s2) { 
		float ratio1 = (float)(s1.height) / (float)(s1.width); // Attention: float division
		// Example: s1 4000x3000 (0.75) and s2 1440x1080 give 1080, an exact match; 1440x1088 would
		// fail.
		float candidateHeight = ratio1 * s2.width;
		// filter, one pixel tolerance
		return Math.abs(candidateHeight - s2.height) < 2f;
	}
	
	/**
	 * Only one probe can run at a time, because every call resets the shared static state.
	 */
	public static void startProbe(Camera camera, CameraHelper.FrameCallback notify) {
		resultCallback = notify;
		probeCamera = camera;
		Camera.Parameters params = probeCamera.getParameters();
		// When the camera offers JPEG but neither YUV format, the probe ends below without taking
		// any picture.
		pickedFormat = pickSupportedFormat(params.getSupportedPictureFormats());
		// Shared parameter, ratio matched to preview, and max size
		Size chosen = chooseMatchingSize(params.getSupportedPictureSizes(), params.getPreviewSize());
		// Shared parameter
		kernelConfig[0] = pickedFormat;
		kernelConfig[1] = chosen.width;
		kernelConfig[2] = chosen.height;
		// send back
		boolean optimized [] = new boolean[1];
		// optimized stays false on this path; the callback receives kernelConfig itself, not a
		// copy.
		if (pickedFormat == ImageFormat.JPEG) {
			log("Worstly Optimized.");
			log("Kernel W" + kernelConfig[1] + ", H" + kernelConfig[2]);
			kernelConfig[0] = ImageFormat.JPEG;
			resultCallback.onFrame(optimized, kernelConfig, null, null);
			return;
		} 
		params.setPictureFormat(pickedFormat);
		probeCamera.setParameters(params);
		// Must run before any capture, since checkPictureLength divides by formatScale[1].
		setFormatScale(pickedFormat);
		log("Optimized with format " + formatName(pickedFormat));

		// how many pictures are different length ?
		candidateSizes = new ArrayList <Size>();
		List<Size> sizes = params.getSupportedPictureSizes();
		Size preview = params.getPreviewSize();
		// Candidates need both sides above MIN_SIDE and the preview's aspect ratio within
		// aspectMatches' tolerance.
		for (int i = 0; i < sizes.size(); i++) {
			Size size = sizes.get(i);
			// filter out pic. size smaller than min-side
			if (size.width > MIN_SIDE && size.height > MIN_SIDE)
				// skip one if even its aspect ratio does not match preview size
				if (aspectMatches(size, preview))
					candidateSizes.add(size);
		}
		// The fallback keeps the width and height already chosen by chooseMatchingSize and only
		// switches the format to JPEG.
		if (candidateSizes.size() == 0) {
			// fall back to JPEG with the chosen size
			log("No picture size match preview size aspect ratio");
			log("Unexpected zoom may happen");
			kernelConfig[0] = ImageFormat.JPEG;
			log("Kernel W" + kernelConfig[1] + ", H" + kernelConfig[2]);
			resultCallback.onFrame(optimized, kernelConfig, null, null);
			return;
		}
		// do take picture multiple times: startPreview() is required!
		probeIndex = 0;
		// From here control continues through picture callbacks, not through this method's return.
		matchedSizes = new ArrayList<Size>();
		nextProbeStep();
	}

	/**
	 * Runs on the camera's callback path once per takePicture; the probe loop continues from here.
	 */
	private static Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] picture, Camera camera) {
			// Preview is restarted because the camera stops it after taking a picture, and the
			// next takePicture needs a running preview.
			probeCamera.startPreview();
			// Size is read back from the camera so the length check uses the size actually
			// configured for this picture.
			Camera.Size pictureOf = camera.getParameters().getPictureSize();
			CameraProbe.checkPictureLength(picture, pictureOf.width, pictureOf.height);
		}
	};
	
	// called at probe start and after each picture is checked
	private static void nextProbeStep() {
		// probeIndex reaches candidateSizes.size() only after every candidate has been accepted or
		// rejected.
		if (probeIndex == candidateSizes.size()) {
			// all image size checked, is there any image size qualified?
			boolean picOptimized[] = null;
			if (matchedSizes.size() == 0) {
				// A new boolean array defaults to false, which marks the JPEG fallback as not
				// optimized.
				picOptimized = new boolean[1];
				kernelConfig[0] = ImageFormat.JPEG;
				log("No pixel format usable. Using JPEG for scan.");
				log("Kernel W" + kernelConfig[1] + ", H" + kernelConfig[2]);
				resultCallback.onFrame(picOptimized, kernelConfig, null, null);
			}
			else { // matched
				// kernelConfig[1] and [2] are overwritten with the probed size, replacing the size
				// from chooseMatchingSize.
				Size pickedSize = pickSmallestMatched(matchedSizes);
				picOptimized = new boolean[1];
				picOptimized[0] = true;
				kernelConfig[1] = pickedSize.width;
				kernelConfig[2] = pickedSize.height;
				// kernelConfig[0] already correct.
				log("Optimized! Pixel format " + formatName(kernelConfig[0]) +
						", W" + kernelConfig[1] + ",H" + kernelConfig[2]);
				resultCallback.onFrame(picOptimized, kernelConfig, null, null);
			}
			
			return;
		}
		// unfinished probe, try another size
		Camera.Parameters params = probeCamera.getParameters();
		params.setPictureSize(candidateSizes.get(probeIndex).width, candidateSizes.get(probeIndex).height);
		probeCamera.setParameters(params);
	
		// Asynchronous: the result arrives in pictureCallback, which calls checkPictureLength and
		// then this method again.
		probeCamera.takePicture(null, null, pictureCallback);
	}
	
	/**
	 * force logs even when verbose is off; log below logs only when verbose is on.
	 */
	public static void logIf(String message, boolean force) {
		if (force || verbose)
			Log.d(TAG, message);
	}
	
	public static void log(String message) {
		if (verbose)
			Log.d(TAG, message);
	}
	
	/**
	 * target must be at least as long as source, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static void copyBytes(byte[] source, byte[] target) {
		for (int i = 0; i < source.length; i++)
			target[i] = source[i];
	}
	
	public static void resetPictureSettings(Camera.Parameters params) {
	}

	public static void resetPreviewSettings(Camera.Parameters params) {
	}

	public static void resetFocusSettings(Camera.Parameters params) {
	}
	
	/**
	 * For JPEG returns {1, byte length}; for other formats returns {height, width} of the
	 * configured picture size.
	 */
	public static int[] describePicture(Camera.Parameters camera, byte[] target) {
		int description [] = new int[2];
		if (camera.getPictureFormat() == ImageFormat.JPEG) {
			description[0] = 1;
			description[1] = target.length;
		} else {
			description[0] = camera.getPictureSize().height;
			description[1] = camera.getPictureSize().width;
		}
		return description;
	}

	// keeps a view at its previous bounds whenever its layout changes
	static View.OnLayoutChangeListener layoutListener = 
			new View.OnLayoutChangeListener() {
				// Restores the bounds the view had before each layout change, keeping bounds set
				// by attachPreview.
				@Override
				public void onLayoutChange(View v, int left, int top, 
						int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
					log("sizePreserver");
					v.setTop(oldTop);
					v.setBottom(oldBottom);
					v.setLeft(oldLeft);
					v.setRight(oldRight);
				}
	};

	/**
	 * Each run grows the preview by 10 pixels at the top and bottom and posts itself again after
	 * 100 ms, so it repeats until removed from uiHandler.
	 */
	Runnable layoutNudger = new Runnable() {
		@Override
		public void run() {
			// Needs previewView to be set by attachPreview, placePreview or applyTargetLayout
			// first.
			previewView.setTop(previewView.getTop() - 10);
			previewView.setBottom(previewView.getBottom() + 10);
			uiHandler.postDelayed(layoutNudger, 100);
		}
	};
}
