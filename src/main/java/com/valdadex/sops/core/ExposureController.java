/*
 * Contract for a camera-backed capture controller. init binds a camera, the fill and capture
 * methods take pictures and report through ResultCallback, and processVideo analyzes an MP4 file,
 * reporting progress through a second callback.
 */
package com.valdadex.sops.core;

import android.hardware.Camera;
import android.view.SurfaceView;

public interface ExposureController {
	void init(Camera deviceCamera, int cameraIndex);

	void fillFullView(SurfaceView yourOverlayOnPreviewSurface, ResultCallback callback);

	void fillFullOphscopeView(SurfaceView yourOverlayOnPreviewSurface, ResultCallback callback);

	void resetData();
	
	void resetView(boolean isOphscope);
	
	void captureView(ResultCallback callback);
	
	void processVideo(String mp4filePathAndName, ResultCallback callback, ResultCallback progressCallback);
	
	void saveBytes(String filePathAndName, byte[] data);
	
	void release();
	
	String findVideoPath(int index);
	
	void enableDebug();
}
