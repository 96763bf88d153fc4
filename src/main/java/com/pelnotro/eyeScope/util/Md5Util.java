/*
 * Computes MD5 digests as 32-character lowercase hex strings, from a string's bytes or by
 * streaming a file's contents. Both digest methods return null when hashing fails.
 */
package com.pelnotro.eyeScope.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * 编码字符串，MD5方式
     * @param str 要编码的字符串
     * @return 返回编码后的字符串
     */
    public static String md5(String str) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };
        try {
            // getBytes() uses the platform default charset, so the same non-ASCII text can hash
            // differently across platforms.
            byte[] strTemp = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // >>> binds before &, so the byte is sign-extended, shifted, and masked to its
                // high nibble; for example, byte 0xA3 gives 'a' then '3'.
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String fileMd5(File file) {
        MessageDigest messageDigest;
        FileInputStream in = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is read in 8192-byte chunks, and only the bytes actually read are fed to
            // the digest.
            byte buffer[] = new byte[8192];
            int offset;
            while ((offset = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, offset);
            }
            // A missing or unreadable file lands in the IOException catch and returns null; the
            // finally block still closes the stream.
            return toHex(messageDigest.digest());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String toHex(byte bytes[]) {
        char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        char chars[] = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            byte bite = bytes[i];
            chars[2 * i] = HEX[bite >>> 4 & 0x0f];
            chars[2 * i + 1] = HEX[bite & 0x0f];
        }
        return new String(chars);
    }
}
