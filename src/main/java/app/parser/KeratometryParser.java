/*
 * Decodes keratometry frames ended by an EOT byte (0x04) and posts each one as an Optometry to the
 * handler. consume turns every carriage return into '#' as it fills the shared static buffer, so
 * lines become '#'-separated fields. At 0x04 it cleans the frame, starts a fresh buffer and
 * parses. The first 'R' and first 'L' divide the frame into eye sections, which are read by fixed
 * field positions. A later section starting at the first 'K' is divided by eye again to fill more
 * values.
 */
package app.parser;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pelnotro.entity.Optometry;

import java.io.IOException;
import java.io.StringWriter;

/**
 * 角膜曲率
 */
public class KeratometryParser extends ResultParser {
    @Override
    protected void consume(String data) throws IOException {
        byte[] bytes = data.getBytes();
        for (byte bt : bytes) {
            // Because CR is replaced before appending, the stored frame never contains CR, and
            // split("#") later sees each CR-ended line as one field.
            if (bt == 0x0D) {
                bt = 0x23;
            }
            buffer.append((char) bt);
            // The 0x04 itself is appended, so it stays as the last character of the frame and of
            // its last field.
            if (bt == 0x04) {// 获取到结束符0x04
                buffer.close();
                buffer.flush();
                String resultStr = buffer.toString();
                // Every '?', every lowercase 's' and every space is removed anywhere in the frame.
                // This shortens fields but does not change their positions, because '#' is kept.
                resultStr = resultStr.replace("?","").replace("s","").replace(" ","");
                Log.d(KeratometryParser.class.getName(), "result:" + resultStr);
                buffer = null;
                buffer = new StringWriter();
                // 将解析结果封装成Optometry
                Optometry optometry = new Optometry();
                // 'R' and 'L' are tested as single characters anywhere in the frame, so an 'R' or
                // 'L' inside a value also selects a branch.
                if (resultStr.contains("R") && resultStr.contains("L")) {// 两只眼数据都有
                    // 先按照左右眼进行第一次分割
                    String rSubstring = resultStr.substring(resultStr.indexOf("R"), resultStr.indexOf("L"));
                    String lSubstring = resultStr.substring(resultStr.indexOf("L"));
                    String[] rResult = rSubstring.split("#", -1);
                    String[] lResult = lSubstring.split("#", -1);

                    // 解析基本信息
                    if (rResult.length > 3) {
                        optometry.setRecordId(rResult[1]);
                        optometry.setExamDate(rResult[2]);
                        optometry.setClinicName(rResult[3]);
                    }

                    // Index 4 of the left part is skipped and index 5 is stored, so at least six
                    // fields are required.
                    if (lResult.length > 5) {
                        optometry.setPatientName(lResult[1]);
                        optometry.setDoctorName(lResult[2]);
                        optometry.setRemark(lResult[3]);
                        optometry.setLeftAxis(lResult[5]);
                    }
                    // The keratometry block after the first 'K' is split again by eye. It is only
                    // split when an 'R' comes before an 'L' after that 'K'.
                    int kIdx = resultStr.indexOf("K");
                    if (kIdx >= 0 && resultStr.indexOf("R", kIdx) >= 0 && resultStr.indexOf("L", kIdx) >= resultStr.indexOf("R", kIdx)){
                        // This uses the same first 'K' as the guard, so the 'R' and 'L' found in
                        // sub are the ones checked there, in that order, and these substrings stay
                        // in range.
                        String sub = resultStr.substring(resultStr.indexOf("K"));
                        String sub2 = sub.substring(sub.indexOf("R"), sub.indexOf("L"));
                        String sub3 = sub.substring(sub.indexOf("L"));
                        String[] rSubstring2 = sub2.split("#", -1);
                        String[] lSubstring2 =sub3.split("#", -1);
                        // 右眼数据

                        if (rSubstring2.length > 6) {
                            optometry.setRightPd(rSubstring2[1]);
                            optometry.setRightCylinder(rSubstring2[2]);
                            optometry.setRightIop(rSubstring2[3]);
                            optometry.setRightVision(rSubstring2[4]);
                            optometry.setLeftPd(rSubstring2[5]);
                            optometry.setRightEye(rSubstring2[6]);
                        }
                        // 左眼数据

                        if (lSubstring2.length > 6) {
                            optometry.setLeftVision(lSubstring2[1]);
                            optometry.setRightSphere(lSubstring2[2]);
                            optometry.setLeftEye(lSubstring2[3]);
                            optometry.setLeftIop(lSubstring2[4]);
                            optometry.setRightAxis(lSubstring2[5]);
                            optometry.setDiagnosis(lSubstring2[6]);
                        }
                    }
                }else if(resultStr.contains("R")) {// 只有右眼数据
                    // The split covers the whole frame rather than starting at 'R', so the fields
                    // read here begin at index 2 instead of 1.
                    String[] rResult = resultStr.split("#", -1);

                    // 解析基本信息
                    if (rResult.length > 4) {
                        optometry.setRecordId(rResult[2]);
                        optometry.setExamDate(rResult[3]);
                        optometry.setClinicName(rResult[4]);
                    }

                    // The block is read only when an 'R' follows the 'K'.
                    if (resultStr.contains("K") && resultStr.indexOf("R", resultStr.indexOf("K")) >= 0){
                        String sub = resultStr.substring(resultStr.indexOf("K"));
                        String sub2 = sub.substring(sub.indexOf("R"));
                        String[] rSubstring2 = sub2.split("#", -1);
                        // 右眼数据

                        if (rSubstring2.length > 6) {
                            optometry.setRightPd(rSubstring2[1]);
                            optometry.setRightCylinder(rSubstring2[2]);
                            optometry.setRightIop(rSubstring2[3]);
                            optometry.setRightVision(rSubstring2[4]);
                            optometry.setLeftPd(rSubstring2[5]);
                            optometry.setRightEye(rSubstring2[6]);
                        }
                    }
                }else if(resultStr.contains("L")) {// 只有左眼数据
                    // As in the right-only branch, the split covers the whole frame and the fields
                    // read begin at index 2.
                    String[] lResult = resultStr.split("#", -1);

                    // 解析基本信息
                    if (lResult.length > 4) {
                        optometry.setPatientName(lResult[2]);
                        optometry.setDoctorName(lResult[3]);
                        optometry.setRemark(lResult[4]);
                    }

                    // An 'L' must follow the first 'K'; otherwise only the basic fields above are
                    // filled.
                    if (resultStr.contains("K") && resultStr.indexOf("L", resultStr.indexOf("K")) >= 0){
                        String sub = resultStr.substring(resultStr.indexOf("K"));
                        String sub2 = sub.substring(sub.indexOf("L"));
                        String[] lSubstring2 = sub2.split("#", -1);
                        // 左眼数据


                        if (lSubstring2.length > 6) {
                            optometry.setLeftVision(lSubstring2[1]);
                            optometry.setRightSphere(lSubstring2[2]);
                            optometry.setLeftEye(lSubstring2[3]);
                            optometry.setLeftIop(lSubstring2[4]);
                            optometry.setRightAxis(lSubstring2[5]);
                            optometry.setDiagnosis(lSubstring2[6]);
                        }
                    }
                }
                // An Optometry is sent for every frame, even when no branch matched and it carries
                // no values.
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
