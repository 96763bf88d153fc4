/*
 * Builds the storage paths and names for captured files, and lists, sorts and deletes them. getDir
 * joins the external files directory, the string resource Files, the root folder and a subfolder
 * chosen by type. The other path helpers simply delegate to it. createFileName makes names from a
 * timestamp plus a counter, and the delete helpers remove single files or whole directory trees.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;

import com.pelnotro.eyeScope.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 拍摄文件的目录与文件名: 外部文件目录/Files/眼别/Image|Thumbnail|Video
 */
public class FileUtil {

    /**
     * Indexed by type: 1 is Image, 2 is Thumbnail and 3 is Video. The type must be between 0 and
     * 3, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] DIR_NAMES = {"", "Image", "Thumbnail", "Video"};

    /**
     * @param type 1 图片, 2 缩略图, 3 视频
     * @param root 眼别目录 (left / right)
     */
    public static String getDir(Context context, int type, String root) {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + context.getString(R.string.Files) + File.separator + root + File.separator + DIR_NAMES[type];
    }

    public static String getImageDir(Context context, int type, String root) {
        return getDir(context, type, root);
    }

    public static String getSavePath(Context context, int type, String root) {
        return getDir(context, type, root);
    }

    /**
     * Counter shared by every name for the life of the process. It only grows, so two names made
     * in the same millisecond still differ.
     */
    private static int sequence;
    /**
     * 以时间命名的文件名, 加序号使同一毫秒内的文件各有其名, 如 20181201_120000_123_1.jpg
     */
    public static synchronized String createFileName(String extension) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date()) + "_" + (++sequence) + extension;
    }

    public static String newImageName(String extension) {
        return createFileName(extension);
    }

    public static String newVideoName(String extension) {
        return createFileName(extension);
    }

    /**
     * 目录下指定后缀的文件, 目录不存在时为 null
     */
    public static List<File> listFiles(String dir, String extension) {
        // listFiles returns null when the directory is missing or unreadable, and that null is
        // passed on so callers can tell it from an empty directory.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(extension)) {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * 按修改时间排序
     */
    public static void sortFiles(List<File> files, final boolean ascending) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int order = Long.compare(a.lastModified(), b.lastModified());
                // Negating the comparison reverses the order, so files come newest first when
                // ascending is false.
                return ascending ? order : -order;
            }
        });
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false for directories and missing paths as well as for a failed delete.
        return file.isFile() && file.delete();
    }

    public static boolean deleteFile(String path, Context context) {
        return deleteFile(path);
    }

    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        // Children are deleted depth first because File.delete only removes an empty directory.
        // Failures on single children are not reported and show only as a false result from the
        // final delete.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteFolder(String path) {
        return deleteDirectory(path);
    }
}
