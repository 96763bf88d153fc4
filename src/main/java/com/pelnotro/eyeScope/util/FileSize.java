/*
 * Measures a file, or a whole directory tree, in bytes and reports the size either as a double in
 * a chosen unit or as a string with a unit suffix. Both public methods measure the same way:
 * directories are summed recursively, and each file is measured through
 * FileInputStream.available(). Any exception during measuring is logged, and the size is treated
 * as 0 bytes. Measuring a path that does not exist creates an empty file there.
 */
package com.pelnotro.eyeScope.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSize {
    /**
     * Codes for the sizeType argument of getSizeInUnit; any other value yields 0.0.
     */
    public static final int UNIT_BYTE = 1;
    public static final int UNIT_KB = 2;
    public static final int UNIT_MB = 3;
    public static final int UNIT_GB = 4;

    /**
     * 获取文件指定文件的指定单位的大小
     * @param filePath 文件路径
     * @param sizeType 获取大小的类型1为B、2为KB、3为MB、4为GB
     * @return double
     */
    public static double getSizeInUnit(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if(file.isDirectory()){
                blockSize = getDirectorySize(file);
            }else{
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            Logger.getInstance().error(FileSize.class,"获取文件大小失败!");
        }
        long fileS = blockSize;
        return convertSize(fileS,sizeType);
    }

    /**
     * 调用此方法自动计算文件夹大小
     * @param file 文件夹路径
     * @return long 文件大小(字节B)
     */
    private static long getDirectorySize(File file) throws Exception {

        //获取文件夹下所有文件
        File flist[] = file.listFiles();
        long size = 0;
        // If listFiles returns null, this loop throws, and the caller's catch turns the whole
        // total into 0, including any subtotal already summed.
        for (int i = 0; i < flist.length; i++) {
            //如果是文件夹，递归,叠加到总大小
            if (flist[i].isDirectory()) {
                size += getDirectorySize(flist[i]);
            } else {
                //如果是文件，直接累加
                size += getFileLength(flist[i]);
            }
        }
        return size;
    }

    /**
     * 获取文件或文件夹大小并格式化单位
     *
     * @param path 文件路径
     * @return 带单位的大小字符串
     */
    public static String getFormattedSize(String path) {
        File file = new File(path);
        long blockSize = 0;
        try {
            if(file.isDirectory()){
                blockSize = getDirectorySize(file);
            }else{
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            Logger.getInstance().error(FileSize.class,"获取文件大小失败!");
        }
        long fileS = blockSize;
        return formatSize(fileS);
    }

    /**
     * 获取文件大小
     *
     * @param file
     * @return
     * @throws Exception
     */
    private static long getFileLength(File file) throws Exception {
        long size=0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                // Length is taken as the byte count available() reports for a freshly opened
                // stream; the finally block closes the stream even if that call throws.
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            // A missing file is created empty and counted as 0 bytes.
            file.createNewFile();
            Logger.getInstance().error(FileSize.class,"获取文件大小,文件不存在!");
        }
        return size;
    }


    /**
     * 转换文件大小单位(b/kb/mb/gb)
     * @param size 原始字节值
     * @return 返回字符串且单位 01B 0.01KB 0.00MB 0.01G
     */
    private static String formatSize(long size) {
        String tempStr = "";
        // The default locale is used, so the decimal separator follows the device; for example,
        // 1536 bytes is 1536/1024 = 1.5, which formats as "1.50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            tempStr = "0B";
            return tempStr;
        }
        // Thresholds are powers of 1024: 1024, 1024² = 1048576 and 1024³ = 1073741824.
        if (size < 1024) {
            tempStr = df.format((double) size) + "B";
        } else if (size < 1048576) {
            tempStr = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            tempStr = df.format((double) size / 1048576) + "MB";
        } else {
            tempStr = df.format((double) size / 1073741824) + "GB";
        }
        return tempStr;

    }

    /**
     * 转换文件大小单位(b/kb/mb/gb)
     * @param size 原始字节值
     * @param sizeType 获取大小的类型1为B、2为KB、3为MB、4为GB
     * @return 返回指定单位大小
     */
    private static double convertSize(long size, int sizeType) {
        double tempSize = 0.0;
        // Locale.ROOT makes the separator a '.', which Double.valueOf can parse; format-then-parse
        // rounds to two decimals, so 1000 bytes in KB gives 0.9765625, then ".98", then 0.98.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        switch (sizeType) {
            case UNIT_BYTE:
                tempSize = Double.valueOf(df.format((double) size));
                break;
            case UNIT_KB:
                tempSize = Double.valueOf(df.format((double) size / 1024));
                break;
            case UNIT_MB:
                tempSize = Double.valueOf(df.format((double) size / 1048576));
                break;
            case UNIT_GB:
                tempSize = Double.valueOf(df.format((double) size / 1073741824));
                break;
            // An unknown unit code leaves tempSize at 0.0.
            default:
                break;
        }
        return tempSize;
    }
}
