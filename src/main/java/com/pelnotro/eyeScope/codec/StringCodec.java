package com.pelnotro.eyeScope.codec;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringCodec {

    static String rawData = "A\n?R?\n?- ?6.2?5\n?-1?.00\n?1?7?5\n?C?\n?L?\n?- ?5.00\n?-0.50\n?1?67?\n?C?\n?66\n?\u0004?";
    static List<Byte> bytes = new ArrayList<Byte>();

    public static final String DECIMAL_PATTERN = "^[1-9][0-9](\\.[0-9]{1,2}){0,1}$";
    public static final String SIGNED_NUMBER_PATTERN = "-[0-9]+(.[0-9]+)?|[0-9]+(.[0-9]+)?";
    public static final String PLUS_SIGN = "+";
    public static final String MINUS_SIGN = "-";

    /**
     * 输入为空时返回null
     */
    public static String toHex(byte[] b) {

        StringBuilder builder = new StringBuilder("");

        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }
        return builder.toString();
    }


    /**
     * 输入为空时返回null
     */
    public static String fromHex(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.replace(" ", "");
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            try {
                bytes[i] = (byte) (0xff & Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            hexString = new String(bytes, "UTF-8");
            new String();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexString;
    }

    private static void splitRecords(String s) throws IOException {
        StringWriter stringWriter = new StringWriter();
        System.out.println("s:" + s);
        byte[] bytes1 = s.getBytes();
        for (int i = 0; i < bytes1.length; i++) {
            byte aByte = bytes1[i];
            if (aByte == 13) {
                aByte = 35;
            }
            bytes.add(Byte.valueOf(aByte));
            stringWriter.append((char) aByte);
        }
        stringWriter.close();
        stringWriter.flush();
        String result = stringWriter.toString();

        System.out.println("result:" + result);
        result = result.replace("\\?", "").replace("\\s", "");
        String[] split = result.split("#");
        if (split.length < 11) {
            return;
        }
        for (String s1 : split) {
            System.out.println("s1111:" + s1);
        }
    }

    public static boolean matchesPattern(String pat, String val) {
        return Pattern.matches(pat, val);
    }


    public static String fromCharCodes(String arr) {
        StringBuffer sb = new StringBuffer();
        String[] codes = arr.split(",");
        for (int i = 0; i < codes.length; i++) {
            sb.append((char) Integer.parseInt(codes[i]));
        }
        return sb.toString();
    }

    private static boolean isOnQuarterGrid(double y, double x, double mD) {
        double val = x + mD / 2;
        double mod = val % 0.25d;
        double h = mod > 0 ? 0.25d : mod == 0 ? 0 : mod < 0 ? -0.25 : 0;
        return y == (h + (int) (val / 0.25) * 0.25);
    }

    public static void printSampleValue(String[] args) {
        double se=-16 +Math.ceil (Math.abs(-1.5)/0.25/2)*-0.25;
        System.out.println ("se:"+se);
    }

    private static boolean matchesOffsetGrid(double y, double x, double mD) {
        return y == (x + roundToInt(mD / -0.25 / 2) * -0.25);
    }

    private static int roundToInt(double val) {
        return new BigDecimal(val).setScale(0, 4).intValue();
    }

    public static double parseSignedValue(String pattern, String data) {
        if (data == null || "".equals(data))
            return 0;
        if (data.indexOf(PLUS_SIGN) > -1) {
            data = data.replaceAll("\\+", "");
        } else if (data.indexOf(MINUS_SIGN) > -1 && data.lastIndexOf(MINUS_SIGN) > 0) {
            data = MINUS_SIGN + data.substring(0, data.length() - 1);
        }
        if (matchesPattern(pattern, data))
            return Double.valueOf(data);
        return 0;
    }
}
