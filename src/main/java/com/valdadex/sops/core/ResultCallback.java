/*
 * Event codes and the single method through which the controller reports fills, captures and video
 * progress. data carries image bytes or is null.
 */
package com.valdadex.sops.core;

public interface ResultCallback {

	public static final int EVENT_NONE = 0;
	public static final int EVENT_FILL_VIEW = 1;
	public static final int EVENT_CAPTURE_VIEW = 2;
	public static final int EVENT_OTHER = 3;

	public static final int EVENT_VIDEO_PROGRESS = 10;
	public static final int EVENT_VIDEO_DONE = 11;

	public void onResult(int eventCode, float progress, byte[][] data);
}
