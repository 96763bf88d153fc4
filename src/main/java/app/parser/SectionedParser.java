/*
 * Decodes line-based frames that end at a carriage return and posts each one as an Optometry.
 * consume turns each line feed into '#' while filling the shared static buffer. At a CR it removes
 * spaces, divides the frame at the first 'L' into right and left parts, and scans each part's
 * '#'-separated lines for S, C and A values. A PD value after the first "PD" is read in every
 * case.
 */
package app.parser;

import android.os.Bundle;
import android.os.Message;

import com.pelnotro.entity.Optometry;

import java.io.IOException;
import java.io.StringWriter;

/**
 * 分段换行解析
 */
public class SectionedParser extends ResultParser {
    @Override
    protected void consume(String data) throws IOException {
        byte[] bytes = data.getBytes();
        for (byte bt : bytes) {
            // The CR ends the frame, so with CR LF line endings the LF is converted to '#' and
            // becomes the first character of the next frame.
            if (bt == 0x0A) {
                bt = 0x23;
            }
            buffer.append((char) bt);
            // Each CR completes one frame and remains as its last character.
            if (bt == 0x0D) {// 获取到末尾行\r
                buffer.close();
                buffer.flush();
                String resultStr = buffer.toString();
                // 将数据中的空格去除
                resultStr = resultStr.replace(" ", "");
                String[] result = resultStr.split("#", -1);
                if (result.length < 1){
                    break;
                }
                buffer = null;
                buffer = new StringWriter();
                // 将解析结果封装成Optometry
                Optometry optometry = new Optometry();
                // 'R' and 'L' are single letters searched anywhere, so a value containing one of
                // them also selects a branch.
                if (resultStr.contains("R") && resultStr.contains("L")) {// 两只眼数据都有
                    // 先按照左右眼进行第一次分割
                    String rSubstring = resultStr.substring(0, resultStr.indexOf("L"));
                    String lSubstring = resultStr.substring(resultStr.indexOf("L"));
                    String[] rResult = rSubstring.split("#", -1);
                    String[] lResult = lSubstring.split("#", -1);
                    // 解析右眼数据
                    String rDSph = null;
                    String rDCyl = null;
                    String rAxisAngle = null;
                    // Each test checks a single letter and then continues, so a line containing
                    // 'S' is taken as S even if it also contains 'C' or 'A'. The text after the
                    // first '=' is kept unformatted, and "S=-1.25" gives "-1.25". With no '=', the
                    // whole line is kept, and a later matching line overwrites an earlier one.
                    for (String s : rResult) {
                        if (s.contains("S")) {
                            rDSph = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                        if (s.contains("C")) {
                            rDCyl = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                        if (s.contains("A")) {
                            rAxisAngle = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                    }
                    optometry.setRecordId(rDSph);
                    optometry.setExamDate(rDCyl);
                    optometry.setClinicName(rAxisAngle);
                    // 解析左眼数据
                    String lDSph = null;
                    String lDCyl = null;
                    String lAxisAngle = null;
                    // The left part runs to the end of the frame, so a PD line there is scanned
                    // too, but "PD" contains none of S, C or A and is skipped.
                    for (String s : lResult) {
                        if (s.contains("S")) {
                            lDSph = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                        if (s.contains("C")) {
                            lDCyl = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                        if (s.contains("A")) {
                            lAxisAngle = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                    }
                    optometry.setPatientName(lDSph);
                    optometry.setDoctorName(lDCyl);
                    optometry.setRemark(lAxisAngle);
                } else if (resultStr.contains("R")) {// 只有右眼数据
                    // 截取右眼部分
                    String rSubstring = resultStr.substring(resultStr.indexOf("R"));
                    String[] rResult = rSubstring.split("#", -1);
                    // 解析右眼数据
                    String rDSph = null;
                    String rDCyl = null;
                    String rAxisAngle = null;
                    for (String s : rResult) {
                        if (s.contains("S")) {
                            rDSph = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                        if (s.contains("C")) {
                            rDCyl = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                        if (s.contains("A")) {
                            rAxisAngle = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                    }
                    optometry.setRecordId(rDSph);
                    optometry.setExamDate(rDCyl);
                    optometry.setClinicName(rAxisAngle);
                } else if (resultStr.contains("L")) {// 只有左眼数据
                    // 截取左眼部分
                    String lSubstring = resultStr.substring(resultStr.indexOf("L"));
                    String[] lResult = lSubstring.split("#", -1);
                    // 解析左眼数据
                    String lDSph = null;
                    String lDCyl = null;
                    String lAxisAngle = null;
                    for (String s : lResult) {
                        if (s.contains("S")) {
                            lDSph = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                        if (s.contains("C")) {
                            lDCyl = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                        if (s.contains("A")) {
                            lAxisAngle = s.substring(s.indexOf("=") + 1);
                            continue;
                        }
                    }
                    optometry.setPatientName(lDSph);
                    optometry.setDoctorName(lDCyl);
                    optometry.setRemark(lAxisAngle);
                }
                // 解析PD的数据
                if (resultStr.contains("PD")) {
                    // Every line from the first "PD" onward that contains "PD" overwrites
                    // setLeftAxis, so the last one wins. The terminating CR remains in the final
                    // field.
                    String lSubstring1 = resultStr.substring(resultStr.indexOf("PD"));
                    String[] lResult1 = lSubstring1.split("#", -1);
                    for (String s : lResult1) {
                        if (s.contains("PD")) {
                            lSubstring1 = s.substring(s.indexOf("=") + 1);
                            optometry.setLeftAxis(lSubstring1);
                        }
                    }
                }
                // A message is sent only when a handler was given, with what = 0 and the Optometry
                // stored under "optometryKey".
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
