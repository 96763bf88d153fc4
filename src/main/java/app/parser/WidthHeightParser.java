/*
 * Decodes width and height readings tagged "W:" and "H:" from frames ended by a line feed and
 * posts each one as an Optometry. consume turns spaces into '#' as it fills the shared static
 * buffer. At LF it collapses runs of '#', takes the values after the tags, and formats them with
 * the local formatSigned override, which adds no sign.
 */
package app.parser;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.pelnotro.entity.Optometry;

import java.io.IOException;
import java.io.StringWriter;

/**
 * "W:"宽度 "H:"高度
 */
public class WidthHeightParser extends ResultParser {

    /**
     * 将结果文本中的空格使用统一符号替换
     * @param separator 要替换的分隔符
     */
    private String replaceSeparator(String str, String separator){
        String result = str;
        // Replaces non-overlapping runs from left to right. consume calls it from six '#' down to
        // two, so any shorter run collapses to one.
        if (result.contains(separator)) { result = result.replace(separator, "#");}
        return result;
    }

    /**
     * 保留有效位，空值返回空字符串
     */
    @Override
    public String formatSigned(String data){
        // Unlike the base version, empty input returns "" and no '+' is added, so "+12.30" becomes
        // "12.3". parseDouble ignores leading and trailing whitespace such as the LF terminator.
        if (TextUtils.isEmpty(data))return "";
        double num = Double.parseDouble(data);
        String result;
        result = num + "";
        return result;
    }

    @Override
    protected void consume(String data) throws IOException {
        byte[] bytes = data.getBytes();
        for (byte bt : bytes) {
            if (bt == 0x20) {
                bt = 0x23;
            }
            buffer.append((char) bt);
            // The LF stays as the last character of the frame text.
            if (bt == 0x0A) {// 获取到末尾行\n
                buffer.close();
                buffer.flush();
                String resultStr = buffer.toString();
                resultStr = replaceSeparator(resultStr, "######");
                resultStr = replaceSeparator(resultStr, "#####");
                resultStr = replaceSeparator(resultStr, "####");
                resultStr = replaceSeparator(resultStr, "###");
                resultStr = replaceSeparator(resultStr, "##");
                resultStr = resultStr.replace(" ", "");
                buffer = null;
                buffer = new StringWriter();
                // 将解析结果封装成Optometry
                Optometry optometry = new Optometry();
                // With both keys present, width must be the first field and height the second.
                if (resultStr.contains("W:") && resultStr.contains("H:")) {
                    // For example, "W:12.5 H:8" followed by LF becomes "W:12.5#H:8" plus LF. The
                    // fields are then "W:12.5" and "H:8", giving "12.5" and "8.0".
                    String[] result1 = resultStr.split("#", -1);
                    if (result1.length > 1) {
                        String ImageQuality = result1[0];
                        String KERA = result1[1];
                        if (!TextUtils.isEmpty(ImageQuality)) {
                            //  宽度
                            ImageQuality = ImageQuality.substring(ImageQuality.indexOf(":") + 1);
                            optometry.setFollowUp(formatSigned(ImageQuality));
                        }
                        if (!TextUtils.isEmpty(KERA)) {
                            // 高度
                            KERA = KERA.substring(KERA.indexOf(":") + 1);
                            optometry.setNotes(formatSigned(KERA));
                        }
                    }
                }
                // 宽度
                else if(resultStr.contains("W:")) {
                    // Everything after the first "W:" is parsed, so any other text after the
                    // number makes parseDouble throw NumberFormatException. The height branch
                    // below behaves the same way.
                    resultStr = resultStr.substring(resultStr.indexOf("W:") + 2);
                    optometry.setFollowUp(formatSigned(resultStr));
                }
                // 高度
                else if (resultStr.contains("H:")) {
                    resultStr = resultStr.substring(resultStr.indexOf("H:") + 2);
                    optometry.setNotes(formatSigned(resultStr));
                }
                // A message is sent even when neither tag was found, carrying an empty Optometry.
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
