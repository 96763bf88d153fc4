/*
 * Static helpers for camera capture. They pick and create a storage folder on external storage, or
 * in the app cache when it isn't mounted, and turn NV21 preview frames or JPEG bytes into ARGB
 * bitmaps. Saving a JPEG runs decodeSampledBitmap, rotateBitmap, an optional vertical flip and
 * compressToLimit, then writes the bytes to a file; NV21 saving goes through nv21ToScaledBitmap
 * and compressToLimit instead. The rotate and flip helpers recycle the bitmap they replace, so a
 * caller must use only the returned one. No state is shared beyond the constants.
 */
package com.pelnotro.eyeScope.camera.optometry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class CameraUtils {
	/**
	 * Year-first, zero-padded timestamps, so generated file names sort in time order.
	 */
	private static final String DATE_PATTERN = "yyyyMMdd_HHmmss";
	private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyz0123456789";
	/**
	 * Decode bounds applied before the 90 degree rotation in saveJpegImage, so they limit the
	 * pre-rotation width and height.
	 */
	private static final int MAX_WIDTH = 1440;
	private static final int MAX_HEIGHT = 2560;
	private static final int MAX_FILE_SIZE = 1024 * 1024;// 最大的图片大小，Bytes为单位
    private static final String FOLDER_NAME = "CameraTest";
    private static final String IMAGE_FOLDER_NAME = "Image";
	private CameraUtils() {
	};

	/**
	 * Returns the folder whether or not mkdirs succeeds; callers find out about a failed creation
	 * only when they write.
	 */
	public static File getAppDir(Context context) {
		String path = null;
		File dir;

		if (isSdCardMounted()) {
			path = Environment.getExternalStorageDirectory() + File.separator
					+ FOLDER_NAME + File.separator;
			dir = new File(path);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			dir = new File(path);
		} else {
			dir = new File(context.getCacheDir(), FOLDER_NAME);

			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		return dir;
	}

	/**
	 * The external branch returns a path ending in a separator, while the cache branch returns an
	 * absolute path without one, so callers joining names must allow for both.
	 */
	public static String getAppDirPath(Context context) {
		String path = null;
		File dir;

		if (isSdCardMounted()) {
			path = Environment.getExternalStorageDirectory() + File.separator
					+ FOLDER_NAME + File.separator;
			dir = new File(path);

			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			dir = new File(context.getCacheDir(), FOLDER_NAME);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			path = dir.getAbsolutePath();
		}

		return path;
	}

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Names come from a one-second timestamp, so two calls within the same second return the same
	 * path and the second write overwrites the first.
	 */
	public static String newImagePath(Context context) {
		final String dateTimestamp = currentTimestamp();
		String path = getImageDir(context) + File.separator + dateTimestamp
				+ ".jpg";
		return path;
	}

	/**
	 * Videos go into the same image folder as photos.
	 */
	public static String newVideoPath(Context context) {
		final String dateTimestamp = currentTimestamp();
		String path = getImageDir(context) + File.separator + dateTimestamp
				+ ".mp4";
		return path;
	}

	/**
	 * Neither branch adds a trailing separator, which is why newImagePath and newVideoPath insert
	 * one.
	 */
	public static String getImageDir(Context context) {
		String path;
		File dir;

		if (isSdCardMounted()) {
			path = Environment.getExternalStorageDirectory() + File.separator
					+ FOLDER_NAME + File.separator + IMAGE_FOLDER_NAME;
			dir = new File(path);

			if (!dir.exists()) {
				dir.mkdirs();
			}

		} else {
			dir = new File(context.getCacheDir(), FOLDER_NAME + File.separator
					+ IMAGE_FOLDER_NAME);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			path = dir.getAbsolutePath();
		}

		return path;
	}

	/**
	 * Creates or truncates the file and replaces its contents with the given bytes.
	 */
	public static void writeBytesToFile(byte[] bytes, String filePath) throws IOException {
		File file = new File(filePath);
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(bytes);
		fos.flush();
		fos.close();
	}
    /**
     * The luma plane is width*height bytes, followed by interleaved V,U pairs, one pair per 2x2
     * pixel block. The array must hold at least width*height*3/2 bytes.
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] colors = new int[width * height];
        int yIndex = 0;
        int uvIndex = width * height;

        int r, g, b, y, u, v;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                y = (nv21[yIndex] & 0xff);

                // Row j>>1 and even column i&~1 select the block's pair, e.g. pixel (5,3) reads
                // width*height + 1*width + 4.
                int uvp = uvIndex + ((j >> 1) * width + (i & ~1));
                v = (nv21[uvp + 0] & 0xff);
                u = (nv21[uvp + 1] & 0xff);

                // Limited-range luma starts at 16, so lower values are raised to 16 to keep the
                // 1.164 scaling from going negative.
                if (y < 16) y = 16;

                r = Math.round(1.164f * (y - 16) + 1.596f * (v - 128));
                g = Math.round(1.164f * (y - 16) - 0.813f * (v - 128) - 0.391f * (u - 128));
                b = Math.round(1.164f * (y - 16) + 2.018f * (u - 128));

                // Clamping keeps each channel in 0..255 so the shifts below cannot spill into a
                // neighbouring channel.
                if (r < 0) r = 0;
                else if (r > 255) r = 255;
                if (g < 0) g = 0;
                else if (g > 255) g = 255;
                if (b < 0) b = 0;
                else if (b > 255) b = 255;

                colors[yIndex] = (0xff << 24) | (r << 16) | (g << 8) | b;
                yIndex++;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(colors, 0, width, 0, 0, width, height);
        return bmp;
    }
	public static byte[] saveNv21Image(String filePath, byte[] nv21Data,
                                       int width, int height, boolean needRotate) {
		if (filePath == null || nv21Data == null) {
			return null;
		}
		final int nv21Width = width;
		final int nv21Height = height;
		FileOutputStream outputFile = null;

		try {
			// Sampling step 1 keeps full resolution; only JPEG recompression shrinks the output.
			Bitmap scaledBmp = nv21ToScaledBitmap(nv21Data, nv21Width,
					nv21Height, 0, 1);

			byte[] data = compressToLimit(scaledBmp, MAX_FILE_SIZE);
			outputFile = new FileOutputStream(filePath);
			outputFile.write(data);

			return data;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(outputFile);
		}

		return null;
	}

	/**
	 * Returns the original bitmap if allocation runs out of memory or createBitmap yields null.
	 * The source is recycled only when a distinct bitmap comes back, because a rotation of 0 can
	 * return the same object.
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, int rotate) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);

		Bitmap rotateBitmap = null;

		try {
			rotateBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
		} catch (OutOfMemoryError oom) {
		}

		if (rotateBitmap == null) {
			rotateBitmap = bmp;
		}

		if (bmp != rotateBitmap) {
			bmp.recycle();
		}

		return rotateBitmap;
	}

	private static Bitmap nv21ToScaledBitmap(byte[] nv21Data, int width,
                                             int height, int scalex, int scaley) {
		// scalex 未使用，scaley 同时作为横向和纵向的采样步长
		Bitmap scaledBmp = null;
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;

		// With step s the output is width/s by height/s. The inner loop writes two pixels per
		// pass, so outWidth must be even for the writes to stay inside colorArray.
		final int outHeight = height / scaley;
		final int outWidth = width / scaley;
		int[] colorArray = new int[outHeight * outWidth];

		final int frameSize = width * height;
		final int step = scaley * 2;
		final int rowStride = scaley * width;
		int index = 0;

		for (int j = 0; j < outHeight; j++) {
			int u = 0;
			int v = 0;
			int pointer = j * rowStride;
			int pointerUV = 0;

			if (scaley == 1) {
				// With step 1, rows 2k and 2k+1 share chroma row k, e.g. j=3 starts at frameSize +
				// 1*width.
				pointerUV = frameSize + (j / 2 * rowStride);
			} else {
				// With larger steps, pointer/2 lands on the chroma row for luma row j*s, since
				// each chroma row covers two luma rows.
				pointerUV = frameSize + (pointer / 2);
			}

			int r, g, b, y;
			r = g = b = y = 0;

			// 每次处理两个共用同一组VU的像素
			for (int i = 0; i < outWidth; i += 2) {
				v = (nv21Data[pointerUV + 1] & 0x000000FF) - 128;
				u = (nv21Data[pointerUV + 0] & 0x000000FF) - 128;
				// Integer approximations: the byte at pointerUV drives red by about 1.402 and
				// green by about 0.715, and the byte after it drives blue by about 1.773 and green
				// by about 0.344. Unlike nv21ToBitmap, luma is used with no 16 offset.
				int upd = u * 103 >> 8;
				int ugd = u * 183 >> 8;
				int vrd = v * 88 >> 8;
				int vgd = v * 198 >> 8;

				y = nv21Data[pointer] & 0x000000FF;
				r = (y + u + upd);
				g = (y - vrd - ugd);
				b = (y + v + vgd);

				r = clampToByte(r);
				g = clampToByte(g);
				b = clampToByte(b);

				final int alphaMask = 0xff << 24;
				colorArray[index++] = (r << 16) | alphaMask | g << 8 | b;

				y = nv21Data[pointer + 1] & 0x000000FF;
				r = (y + u + upd);
				g = (y - vrd - ugd);
				b = (y + v + vgd);

				r = clampToByte(r);
				g = clampToByte(g);
				b = clampToByte(b);

				colorArray[index++] = (r << 16) | alphaMask | g << 8 | b;

				// Chroma pairs take two bytes per two pixels, so luma and chroma pointers advance
				// by the same step.
				pointer += step;
				pointerUV += step;
			}
		}

		scaledBmp = Bitmap.createBitmap(colorArray, width / scaley, height
				/ scaley, conf);
		return scaledBmp;
	}

	/**
	 * Recursively sums regular file lengths under a directory; a null or missing file counts as 0.
	 */
	public static long getFileSize(File f) {
		long size = 0;

		if (f != null && f.exists()) {
			if (f.isDirectory()) {
				File flist[] = f.listFiles();

				for (File file : flist) {
					size += getFileSize(file);
				}
			} else {
				size = f.length();
			}
		}

		return size;
	}

	/**
	 * Draws from 36 lowercase letters and digits; a size of 0 or less gives an empty string.
	 */
	public static String generateRandomString(int size) {
		Random random = new Random();
		StringBuffer stringBuffer = new StringBuffer();
		int alphanumericLength = ALPHANUMERIC.length();
		int randomInt = -1;

		for (int i = 0; i < size; i++) {
			randomInt = random.nextInt(alphanumericLength);
			stringBuffer.append(ALPHANUMERIC.charAt(randomInt));
		}

		return stringBuffer.toString();
	}

	/**
	 * Uses the device's default time zone and locale.
	 */
	public static String currentTimestamp() {
		final String now = new SimpleDateFormat(DATE_PATTERN)
				.format(new Date());
		return now;
	}

	/**
	 * 解码JPEG，旋转90度，可选垂直翻转，压缩后写入文件
	 * */
    public static byte[] saveJpegImage(String filePath, byte[] jdata, boolean needFlip) {
        if (filePath == null || jdata == null) return null;
        FileOutputStream outputFile = null;
        try {
			/*根据最大的宽高得到一个合适的bitmap*/
            Bitmap bitmap = rotateBitmap(decodeSampledBitmap(jdata, MAX_WIDTH, MAX_HEIGHT), 90);
            if (needFlip) {
                bitmap = rotateBitmapVerticalFlip(bitmap);
            }
			/*尽量将bitmap压缩到1M以内*/
            byte[] data = compressToLimit(bitmap, MAX_FILE_SIZE);

            outputFile = new FileOutputStream(filePath);
            outputFile.write(data);
            return data;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeQuietly(outputFile);
        }
        return null;
    }

	/**
	 * 根据需求的宽和高以及图片实际的宽和高计算SampleSize
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		int inSampleSize = 1;

        if (options.outWidth != 0 && options.outHeight != 0){
            final int heightRatio = options.outHeight / reqHeight;
            final int widthRatio = options.outWidth / reqWidth;

            /*
             * 取宽高比例中较大的一个作为采样率，最小为1
             */
            if (heightRatio >= widthRatio && heightRatio >= 1) {
                inSampleSize = heightRatio;
            } else if (heightRatio < widthRatio && widthRatio >= 1) {
                inSampleSize = widthRatio;
            }
        }

		return inSampleSize;

	}

	/**
	 * 先根据需求的宽和高以及图片实际的宽和高计算SampleSize, 然后根据这个值压缩图片
	 */
	public static Bitmap decodeSampledBitmap(byte[] jpak, int reqWidth, int reqHeight) {
		if (jpak == null)
			return null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// 先不进行图片的解码
		options.inJustDecodeBounds = true;

		// With inJustDecodeBounds only outWidth and outHeight are filled, so the pixels are not
		// decoded yet; zero sizes mean the bytes could not be read as an image.
		BitmapFactory.decodeByteArray(jpak, 0, jpak.length, options);
		if (options.outWidth == 0 || options.outHeight == 0)
			return null;

		/* 还原options.inJustDecodeBounds = false; */
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(jpak, 0, jpak.length, options);
	}

	/**
	 * 逐步降低JPEG质量（最低为20），直到数据大小不超过limit
	 * */
	public static byte[] compressToLimit(Bitmap bitmap, int limit) {
		if (bitmap == null)
			return null;
		byte[] data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A first pass at quality 100 is kept when it already fits.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		data = baos.toByteArray();
		int quality = 80;

		// Tries qualities 80, 60, 40 and 20; if the quality-20 output is still above limit it is
		// returned anyway.
		while (data.length > limit && quality > 0) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			data = baos.toByteArray();
			quality -= 20;
		}

		return data;
	}

	/**
	 * Scaling y by -1 mirrors top to bottom; the source is always recycled.
	 */
	private static Bitmap rotateBitmapVerticalFlip(Bitmap bitmapSrc) {
		Matrix m2 = new Matrix();
		m2.postScale(1, -1);
		Bitmap bmp2 = Bitmap.createBitmap(bitmapSrc, 0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight(), m2, true);
		bitmapSrc.recycle();

		return bmp2;
	}

	/**
	 * Deletes only regular files directly inside a directory; subdirectories and the directory
	 * itself are kept.
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}

		if (file.isDirectory()) {
			for (File subf : file.listFiles()) {
				if (!subf.isDirectory()) {
					subf.delete();
				}
			}
		} else if (file != null) {
			file.delete();
		}
	}

	/**
	 * Accepts null, and prints an IOException from close instead of throwing it.
	 */
	public static void closeQuietly(Closeable obj) {
		try {
			if (obj != null) {
				obj.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses binary units with two decimals, e.g. 1536 gives "1.50KB" and 512 gives "512.00B".
	 */
	public static String formatFileSize(long size) {
		String ret = "0B";

		if (size <= 0) {
			return ret;
		}

		if (size < 1024) {
			ret = new DecimalFormat("#.00").format(size) + "B";
		} else if (size < 1048576) {
			ret = new DecimalFormat("#.00").format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			ret = new DecimalFormat("#.00").format(size / (1024 * 1024.0))
					+ "MB";
		} else {
			ret = new DecimalFormat("#.00").format(size / (1024 * 1024 * 1024.0))
					+ "GB";
		}

		return ret;
	}

	/**
	 * Returns 0 when external storage is not mounted; long operands keep the block count times
	 * block size from overflowing int.
	 */
	public static long getAvailableStorage() {
		long storage = 0;

		if (isSdCardMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());

			if (android.os.Build.VERSION.SDK_INT == 18) { // Android 4.3
				storage = stat.getAvailableBytes();
			} else {
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				storage = availableBlocks * blockSize;
			}
		}

		return storage;
	}

	/**
	 * Returns false for null or empty text or a null file without touching the file, and returns
	 * true only after a successful write and flush.
	 */
	public static boolean writeTextToFile(String msg, File file, boolean append) {
		if(TextUtils.isEmpty(msg) || file == null) {
			return false;
		}

		boolean ret = false;
		FileWriter fw = null;

		try {
			fw = new FileWriter(file, append);
			fw.write(msg);
			fw.flush();
			ret = true;
		}catch (Exception ignore) {
			ignore.printStackTrace();
		}finally {
			closeQuietly(fw);
		}

		return ret;
	}

	/**
	 * Keeps a computed channel inside 0..255 before it is packed into an ARGB int.
	 */
	private static int clampToByte(int v) {
		if (v < 0) {
			return 0;
		} else if (v > 255) {
			return 255;
		} else {
			return v;
		}
	}

}
