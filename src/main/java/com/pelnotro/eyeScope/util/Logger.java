/*
 * Lazily created singleton that sends leveled messages to logcat when logcatEnabled is set and to
 * a log file when fileEnabled is set. Both flags default to false. The first getInstance call
 * builds the timestamp format, creates a file named by the current time under EyeScope/log on
 * external storage, and opens a buffered writer on it. Each file entry is one line: timestamp,
 * simple class name, then the message.
 */
package com.pelnotro.eyeScope.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 如果logcat开关打开则log到logcat;
 * 如果写入文件开关打开,则写入sdcard中EyeScope/log文件夹下以"yyyyMMddHHmmss"命名的log文件
 * 
 */
public class Logger {
	/** logcat开关 */
	private static boolean logcatEnabled;
	/** 是否需要写入到文件 */
	private static boolean fileEnabled;

	private static final int LEVEL_ONE = 1;
	private static final int LEVEL_TWO = 2;
	private static final int LEVEL_THREE = 3;
	private static final int LEVEL_FOUR = 4;
	private static final int LEVEL_FIVE = 5;
	private static final int LEVEL_SIX = 6;
	private static final int DEFAULT_LEVEL = LEVEL_ONE;

	private static Logger instance;
	private static Writer writer;
	private static SimpleDateFormat timestampFormat;

    private Logger() {
		// hh gives hours 01–12 with no AM/PM marker.
		timestampFormat = new SimpleDateFormat("[yy-MM-dd hh:mm:ss]: ");
		// One file per Logger instance, named by the time it was created, for example
		// 20240101120000.txt.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		File logFile = createLogFile(Environment.getExternalStorageDirectory() + File.separator + "EyeScope"
				+ File.separator + "log", sdf.format(new Date()) + ".txt");
		try {
			// If opening fails, writer stays null and every file write returns without writing.
			writer = new BufferedWriter(new FileWriter(logFile), 2048);
		} catch (IOException e) {
			e.printStackTrace();
		} // the actual file
	}

	/**
	 * 获取实例
	 * 
	 * @return Logger
	 */
	public static Logger getInstance() {
		// The first call creates the log file and opens the writer whether or not fileEnabled is
		// set.
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	private void writeToFile(Class clazz, String msg) throws IOException {
		if (writer == null)
			return;
		writer.write(timestampFormat.format(new Date()));
		writer.write(clazz.getSimpleName() + " ");
		writer.write(msg);
		writer.write("\n");
		// Flushing after every entry puts each line on disk immediately, at the cost of the
		// 2048-char buffer batching writes.
		writer.flush();
	}

	public void error(Class<?> clazz, String msg) {
		if (logcatEnabled)
			Log.e(clazz.getSimpleName(), "" + msg);
		if (fileEnabled) {
			try {
				writeToFile(clazz, msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void info(Class<?> clazz, String msg) {
		if (logcatEnabled)
			Log.i(clazz.getSimpleName(), "" + msg);
		if (fileEnabled) {
			try {
				writeToFile(clazz, msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void warn(Class<?> clazz, String msg) {
		if (logcatEnabled)
			Log.w(clazz.getSimpleName(), "" + msg);
		if (fileEnabled) {
			try {
				writeToFile(clazz, msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建日志文件
	 * 
	 * @param logPath
	 *            文件路径
	 * @param fileName
	 *            文件名称
	 * @return File
	 */
	private static File createLogFile(String logPath, String fileName) {
		// The directory is created first so createNewFile can succeed; on failure, the File object
		// is still returned for the writer to try.
		ensureDirectory(logPath);
		File logFile = null;
		try {

			logFile = new File(logPath + File.separator + fileName);

			if (!logFile.exists()) {
				logFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logFile;
	}

	public void error(Class<?> clazz, String msg, Throwable throwable) {
		if (logcatEnabled)
			Log.e(clazz.getSimpleName(), "" + msg, throwable);
		if (fileEnabled) {
			try {
				writeToFile(clazz, msg, throwable);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void info(Class<?> clazz, String msg, Throwable throwable) {
		if (logcatEnabled)
			Log.i(clazz.getSimpleName(), "" + msg, throwable);
		if (fileEnabled) {
			try {
				writeToFile(clazz, msg, throwable);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void warn(Class<?> clazz, String msg, Throwable throwable) {
		if (logcatEnabled)
			Log.w(clazz.getSimpleName(), "" + msg, throwable);
		if (fileEnabled) {
			try {
				writeToFile(clazz, msg, throwable);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void writeToFile(Class clazz, String msg, Throwable throwable) throws IOException {
		if (writer == null)
			return;
		writer.write(timestampFormat.format(new Date()));
		writer.write(clazz.getSimpleName() + " ");
		writer.write(msg);
		// The throwable's message is appended directly after msg, with no separator.
		writer.write(throwable.getMessage());
		writer.write("\n");
		writer.flush();
	}

	private static void ensureDirectory(String dir) {
		try {
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (Exception e) {
			Log.i("error:", e + "");
		}
	}

	public void debug(Class<?> clazz,String message) {
		if (logcatEnabled)
			Log.d(clazz.getSimpleName(), "" + message);
		if (fileEnabled) {
			try {
				writeToFile(clazz, message);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void debug(Class<?> clazz,String message,Throwable throwable) {
		if (logcatEnabled)
			Log.d(clazz.getSimpleName(), "" +message, throwable);
		if (fileEnabled) {
			try {
				writeToFile(clazz, message, throwable);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
