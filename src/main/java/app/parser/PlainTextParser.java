/*
 * Decodes space-separated text frames that end with the letter 'E' and posts each one as an
 * Optometry. consume turns every space into '#', collapses runs of '#' into one, and splits on
 * '#'. It then fills values by position according to which section tags (S-R-R, S-R-L, S-K-R,
 * S-K-L) appear in the frame. Three helpers format the numbers: signed, unsigned and plain.
 */
package app.parser;

import android.os.Bundle;
import android.os.Message;

import com.pelnotro.entity.Optometry;

import device.serial.RegexUtils;

import java.io.IOException;
import java.io.StringWriter;

/**
 * 普通文本类型
 */
public class PlainTextParser extends ResultParser {
    /**
     * 将结果文本中的空格使用统一符号替换
     * @param separator 要替换的分隔符
     */
    private String replaceSeparator(String str, String separator){
        // String.replace works on non-overlapping matches from left to right. For example, seven
        // '#' become "##" on the six-'#' pass and then a single '#' on the two-'#' pass.
        String result = str;
        if (result.contains(separator)) {result = result.replace(separator, "#");}
        return result;
    }

    /**
     * 去掉正负号；含字母时返回空字符串
     */
    private String formatUnsigned(String data) {
        // When RegexUtils.matchesRegex reports a letter, the result is empty. Otherwise every '+'
        // and '-' is removed before parsing, so "-12.50" becomes "12.5", and other non-numeric
        // text throws NumberFormatException.
        if (RegexUtils.matchesRegex(".*[a-zA-z].*", data)) {
            return "";
        }
        return "" + Double.parseDouble(data.replace("+", "").replace("-", ""));
    }

    /**
     * 保留有效位
     */
    private String formatDouble(String data){
        // Returns Double's own text form with no sign added, so "090" becomes "90.0".
        double num = Double.parseDouble(data);
        String result;
        if (num > 0) {
            result = num + "";
        } else {
            result = num + "";
        }
        return result;
    }

    @Override
    protected void consume(String data) throws IOException {
        byte[] bytes = data.getBytes();
        for (byte bt : bytes) {
            // Spaces become '#' before appending, so the stored frame never contains a space.
            if (bt == 0x20) {
                bt = 0x23;
            }
            buffer.append((char) bt);
            // Any 'E' byte ends the frame, including one inside a value.
            if (bt == 0x45) {// 获取到末尾:E
                buffer.close();
                buffer.flush();
                String resultStr = buffer.toString();
                // 处理回来的字符串，通过“#”分割
                resultStr = replaceSeparator(resultStr, "######");
                resultStr = replaceSeparator(resultStr, "#####");
                resultStr = replaceSeparator(resultStr, "####");
                resultStr = replaceSeparator(resultStr, "###");
                resultStr = replaceSeparator(resultStr, "##");
                String[] result = resultStr.split("#", -1);
                if (result.length < 1){
                    break;
                }
                buffer = null;
                buffer = new StringWriter();
                // 将解析结果封装成Optometry
                Optometry optometry = new Optometry();
                // Each tag is checked on its own, and positions 1 to 4 come from the whole frame.
                // A frame therefore needs at least five fields, or indexing throws
                // ArrayIndexOutOfBoundsException. If both S-R-R and S-R-L appear, setLeftAxis
                // keeps the S-R-L value.
                if ((resultStr.contains("S-R-R"))){
                    result = resultStr.split("#",-1);
                    optometry.setRecordId(formatSigned(result[1]));
                    optometry.setExamDate(formatSigned(result[2]));
                    optometry.setClinicName(formatDouble(result[3]));
                    optometry.setLeftAxis(formatUnsigned(result[4]));
                }
                if ((resultStr.contains("S-R-L"))){
                    result = resultStr.split("#",-1);
                    optometry.setPatientName(formatSigned(result[1]));
                    optometry.setDoctorName(formatSigned(result[2]));
                    optometry.setRemark(formatDouble(result[3]));
                    optometry.setLeftAxis(formatUnsigned(result[4]));
                }
                // The S-K tags read only positions 1 and 2, so three fields are enough for them.
                if ((resultStr.contains("S-K-R"))){
                    result = resultStr.split("#",-1);
                    optometry.setRightCylinder(formatSigned(result[1]));
                    optometry.setLeftPd(formatSigned(result[2]));
                }
                if ((resultStr.contains("S-K-L"))){
                    result = resultStr.split("#",-1);
                    optometry.setRightSphere(formatSigned(result[1]));
                    optometry.setRightAxis(formatSigned(result[2]));
                }
                if (resultHandler != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("optometryKey", optometry);
                    Message message = new Message();
                    message.what = 0;
                    message.setData(bundle);
                    resultHandler.sendMessage(message);
                }
            }
        }
    }
}
