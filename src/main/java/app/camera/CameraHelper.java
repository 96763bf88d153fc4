/*
 * Converts a video file frame by frame. convertFile takes the first video track with
 * MediaExtractor and decodes it to YUV with MediaCodec. Each frame passes through an optional
 * BufferCallback and, when an output path is given, is re-encoded to H.264 and written with
 * MediaMuxer. The callback gets the input parameters first, may set the output ones, transforms
 * the frames in order, and always gets onRelease last. drainEncoder moves encoded buffers into the
 * muxer and starts it once the encoder announces its format, and the logging switches only set
 * static flags on CameraProbe.
 */
package app.camera;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Camera helper of the SOTS SDK: the settings snapshot type, the probe and video callbacks, and
 * the video conversion that feeds each decoded frame through a BufferCallback. The other static
 * helpers the SDK uses live in CameraProbe.
 */
public class CameraHelper {

	static final String TAG = "SCAMERA";
	static final String LIBRARY_VERSION = "SOTS 1.0";
	/**
	 * Wait in microseconds (10 ms) for every dequeue in convertFile and for encoder drains at end
	 * of stream.
	 */
	static final long TIMEOUT_US = 10000;

	public CameraHelper() {
	}

	/** Camera settings captured by CameraProbe.snapshotSettings and re-applied before a picture. */
	public class CameraSettings {
		public Camera.Size previewSize;
		public int format;
		public Camera.Size pictureSize;
		public int frameRate;
		public String focusMode;
		public boolean flashOn;
		public String colorEffect;
		public boolean recording;
		public int rotation;
		public int[] fpsRange = new int[2];
	}

	/** Result of CameraProbe.startProbe: the optimized flags and {format, width, height}. */
	public interface FrameCallback {
		void onFrame(boolean[] optimized, int[] kernelConfig, Object extra1, Object extra2);
	}

	/**
	 * Frame hooks of convertFile: onRecycle gets the input video parameters {colorFormat, height,
	 * width, frameRate, frameCount}, onAllocate fills the output ones {height, width, frameRate,
	 * bitRate}, transform processes one frame (its index is the second argument), onRelease gets
	 * {1} when the video was decoded, {0} otherwise.
	 */
	public interface BufferCallback {
		void onAllocate(int[] outputVideoPara);

		void onRecycle(int[] inputVideoPara);

		void onRelease(int[] result);

		byte[] transform(byte[] frame, int index);
	}

	public static void enableVerboseLog() {
		CameraProbe.verbose = true;
	}

	/**
	 * Unlike enableVerboseLog, this also clears CameraProbe.saveDisabled.
	 */
	public static void enableDebug() {
		CameraProbe.verbose = true;
		CameraProbe.saveDisabled = false;
	}

	public static String getLibraryVersion() {
		return LIBRARY_VERSION;
	}

	/**
	 * With no callback the decoded frames are re-encoded unchanged when outputVideo is non-empty.
	 */
	public static void convertFileQuietly(String inputVideo, String outputVideo) {
		convertFile(inputVideo, outputVideo, null);
	}

	/**
	 * Decodes inputVideo frame by frame (YUV), passes every frame to callback.transform and, when
	 * outputVideo is not empty, encodes the transformed frames to an H.264 MP4 there.
	 *
	 * @return true when the video could be decoded.
	 */
	public static boolean convertFile(String inputVideo, String outputVideo, BufferCallback callback) {
		MediaExtractor extractor = new MediaExtractor();
		MediaCodec decoder = null;
		MediaCodec encoder = null;
		MediaMuxer muxer = null;
		// Stays {0} on every early return and exception; the finally block hands it to onRelease
		// in all cases.
		int[] result = new int[] {0};
		try {
			// The check is inside the try, so a missing file still releases the extractor and
			// calls onRelease with {0}.
			if (inputVideo == null || !new File(inputVideo).exists()) {
				CameraProbe.logIf(inputVideo + " NOT exist", true);
				return false;
			}
			extractor.setDataSource(inputVideo);
			int track = -1;
			MediaFormat format = null;
			// Only the first track whose MIME starts with "video/" is used; audio and any later
			// video tracks are ignored, so the output has no audio.
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat f = extractor.getTrackFormat(i);
				if (f.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
					track = i;
					format = f;
					break;
				}
			}
			if (track < 0) {
				return false;
			}
			extractor.selectTrack(track);
			int width = format.getInteger(MediaFormat.KEY_WIDTH);
			int height = format.getInteger(MediaFormat.KEY_HEIGHT);
			int frameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
			long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
			// An estimate, not a count: 5,000,000 us at 30 fps gives 150, and with no duration it
			// is 0. The product is taken in long before the cast.
			int frameCount = (int) (durationUs * frameRate / 1000000L);

			// The decoder is asked for flexible YUV 4:2:0 output, and the same value is passed to
			// onRecycle as the input color format.
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
			decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
			decoder.configure(format, null, null, 0);
			decoder.start();

			// Sixteen slots, four used: {height, width, frameRate, bitRate}. Defaults are filled
			// first so onAllocate can read and change them; 1280x720 gives a bit rate of
			// 3,686,400.
			int[] outputPara = new int[16];
			outputPara[0] = height;
			outputPara[1] = width;
			outputPara[2] = frameRate;
			outputPara[3] = width * height * 4;
			if (callback != null) {
				callback.onRecycle(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible, height, width, frameRate, frameCount});
				callback.onAllocate(outputPara);
			}
			if (outputVideo != null && outputVideo.length() > 0) {
				MediaFormat outFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outputPara[1], outputPara[0]);
				outFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
				// A non-positive bit rate or frame rate from onAllocate falls back to the
				// input-derived value; width and height are taken as given.
				outFormat.setInteger(MediaFormat.KEY_BIT_RATE, outputPara[3] > 0 ? outputPara[3] : width * height * 4);
				outFormat.setInteger(MediaFormat.KEY_FRAME_RATE, outputPara[2] > 0 ? outputPara[2] : frameRate);
				outFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
				encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
				encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				encoder.start();
				muxer = new MediaMuxer(outputVideo, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			}

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			MediaCodec.BufferInfo encInfo = new MediaCodec.BufferInfo();
			int muxerTrack = -1;
			boolean inputDone = false;
			boolean outputDone = false;
			int index = 0;
			// Each pass feeds at most one input buffer, takes at most one decoded frame and drains
			// the encoder. The loop ends when the decoder emits its end-of-stream buffer.
			while (!outputDone) {
				if (!inputDone) {
					int in = decoder.dequeueInputBuffer(TIMEOUT_US);
					if (in >= 0) {
						ByteBuffer buffer = decoder.getInputBuffer(in);
						int size = extractor.readSampleData(buffer, 0);
						// A negative size means the extractor has no more samples; an empty buffer
						// flagged END_OF_STREAM tells the decoder to flush.
						if (size < 0) {
							decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
							extractor.advance();
						}
					}
				}
				int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
				if (out >= 0) {
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						outputDone = true;
					}
					if (info.size > 0) {
						ByteBuffer buffer = decoder.getOutputBuffer(out);
						// The frame is copied out of the codec buffer, which is given back by
						// releaseOutputBuffer below. index counts only non-empty frames and is the
						// number transform receives.
						byte[] frame = new byte[info.size];
						buffer.position(info.offset);
						buffer.get(frame);
						byte[] processed = callback != null ? callback.transform(frame, index) : frame;
						index++;
						// A null from transform skips encoding of that frame but still advances
						// index. A frame longer than the encoder input buffer is cut to fit, and
						// the decoder's presentation time is kept.
						if (encoder != null && processed != null) {
							int encIn = encoder.dequeueInputBuffer(TIMEOUT_US);
							if (encIn >= 0) {
								ByteBuffer encBuffer = encoder.getInputBuffer(encIn);
								encBuffer.clear();
								int length = Math.min(processed.length, encBuffer.remaining());
								encBuffer.put(processed, 0, length);
								encoder.queueInputBuffer(encIn, 0, length, info.presentationTimeUs, 0);
							}
						}
					}
					decoder.releaseOutputBuffer(out, false);
				}
				if (encoder != null) {
					// After the last decoded frame the encoder gets an empty END_OF_STREAM buffer.
					// While it has no free input, its output is drained to free one.
					if (outputDone) {
						int encIn = encoder.dequeueInputBuffer(TIMEOUT_US);
						while (encIn < 0) {
							muxerTrack = drainEncoder(encoder, muxer, encInfo, muxerTrack, false);
							encIn = encoder.dequeueInputBuffer(TIMEOUT_US);
						}
						encoder.queueInputBuffer(encIn, 0, 0, info.presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					}
					// Before end of stream there is one non-blocking drain per pass; after it,
					// drains repeat until the encoder's END_OF_STREAM buffer has gone through.
					do {
						muxerTrack = drainEncoder(encoder, muxer, encInfo, muxerTrack, outputDone);
					} while (outputDone && (encInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
				}
			}
			// Success means at least one non-empty frame was decoded.
			result[0] = index > 0 ? 1 : 0;
			return index > 0;
		} catch (Exception e) {
			Log.d(TAG, "convertFile failed: " + e.getMessage());
			return false;
		} finally {
			// stop throws IllegalStateException for a codec or muxer that never started, such as a
			// muxer that never got an output format; release still runs.
			if (decoder != null) {
				try {
					decoder.stop();
				} catch (IllegalStateException e) {
					Log.d(TAG, "decoder not started");
				}
				decoder.release();
			}
			if (encoder != null) {
				try {
					encoder.stop();
				} catch (IllegalStateException e) {
					Log.d(TAG, "encoder not started");
				}
				encoder.release();
			}
			if (muxer != null) {
				try {
					muxer.stop();
				} catch (IllegalStateException e) {
					Log.d(TAG, "muxer not started");
				}
				muxer.release();
			}
			extractor.release();
			if (callback != null) {
				callback.onRelease(result);
			}
		}
	}

	/**
	 * Returns the muxer track, which is -1 until the encoder reports its output format. It waits
	 * TIMEOUT_US per dequeue only at end of stream; otherwise it returns as soon as no output is
	 * ready.
	 */
	private static int drainEncoder(MediaCodec encoder, MediaMuxer muxer, MediaCodec.BufferInfo info, int muxerTrack, boolean endOfStream) {
		while (true) {
			int out = encoder.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
			if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
				return muxerTrack;
			} else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// A muxer can only start once the track format is known, and the encoder reports
				// it before its first sample.
				muxerTrack = muxer.addTrack(encoder.getOutputFormat());
				muxer.start();
			} else if (out >= 0) {
				ByteBuffer data = encoder.getOutputBuffer(out);
				// Codec-config buffers hold setup data already carried by the output format, so
				// they are not written as samples.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					info.size = 0;
				}
				// Samples that arrive before the track exists are dropped.
				if (info.size > 0 && muxerTrack >= 0) {
					data.position(info.offset);
					data.limit(info.offset + info.size);
					muxer.writeSampleData(muxerTrack, data, info);
				}
				encoder.releaseOutputBuffer(out, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return muxerTrack;
				}
			}
		}
	}
}
