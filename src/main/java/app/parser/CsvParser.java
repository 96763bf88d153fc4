/*
 * Decodes comma-separated refraction frames that end with '>' and posts each one as an Optometry
 * to the handler given to parse. consume copies bytes one at a time into the static buffer shared
 * with ResultParser. Only at a '>' does it take the frame text, start a fresh buffer and parse it.
 * The frame is cut at "L,S" into a right part and a left part, and each part is read as key=value
 * pieces. Optional HR/VR sections and a PD section are then read from the same text. Numbers go
 * through formatSigned, so a malformed number throws NumberFormatException out of consume.
 */
package app.parser;

import android.os.Bundle;
import android.os.Message;

import com.pelnotro.entity.Optometry;

import java.io.IOException;
import java.io.StringWriter;

/**
 * CSV,分段逗号解析
 */
public class CsvParser extends ResultParser {

    @Override
    protected void consume(String data) throws IOException {
        // Each byte is appended before the terminator test, so the '>' ends up in the frame text,
        // and the substring calls below drop it with length() - 1.
        byte[] bytes = data.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            buffer.append((char) b);
            // Everything up to and including this '>' forms one frame. Bytes after it in data stay
            // in the buffer and start the next frame, so one frame may span several parse calls.
            if (b == (byte) '>') {// 获取到末尾行>
                // Closing a StringWriter has no effect, which is why a new writer is created below
                // instead of clearing this one.
                buffer.close();
                buffer.flush();
                String resultStr = buffer.toString();
                String[] result = resultStr.split(",", -1);
                if (result.length < 1) {
                    break;
                }
                // The buffer is static, so replacing it here also resets the partial frame for
                // every other ResultParser subclass.
                buffer = null;
                buffer = new StringWriter();
                // 将解析结果封装成Optometry
                Optometry optometry = new Optometry();
                // The two-eye branch needs both markers. If only one is found, a later branch
                // reads just that eye, and a frame with neither still sends an Optometry carrying
                // only a PD value, if one exists.
                if (resultStr.contains("R,S") && resultStr.contains("L,S")) {// 两只眼数据都有
                    // 先按照左右眼进行第一次分割
                    String rSubstring = resultStr.substring(0, resultStr.indexOf("L,S"));
                    String lSubstring = resultStr.substring(resultStr.indexOf("L,S"), resultStr.length() - 1);
                    String[] rResult = rSubstring.split(",", -1);
                    String[] lResult = lSubstring.split(",", -1);

                    // 解析右眼数据
                    String rDSph = null;
                    String rDCyl = null;
                    String rAxisAngle = null;
                    String rDSE = null;
                    // Branch order matters. A piece like "SE=-0.75" does not contain "S=", so it
                    // falls through to the last test, and "HA=" pieces are kept out of the axis
                    // branch explicitly. The value starts after the first '=', and when a key
                    // repeats, the last piece wins.
                    for (String s : rResult) {
                        if (s.contains("S=")) {
                            rDSph = s.substring(s.indexOf("=") + 1);
                            // For example, "0.50" becomes "+0.5" and "-1.25" stays "-1.25", while
                            // zero comes back unsigned as "0.0".
                            rDSph = formatSigned(rDSph);
                        } else if (s.contains("C=")) {
                            rDCyl = s.substring(s.indexOf("=") + 1);
                            rDCyl = formatSigned(rDCyl);
                        } else if (s.contains("A=") && !s.contains("HA=")) {
                            rAxisAngle = s.substring(s.indexOf("=") + 1);
                            // The axis is normalised but gets no sign, so "180" becomes "180.0".
                            rAxisAngle = String.valueOf(Double.parseDouble(rAxisAngle));
                        } else if (s.contains("SE=")) {
                            rDSE = s.substring(s.indexOf("=") + 1);
                            rDSE = formatSigned(rDSE);
                        }
                    }
                    // Keys missing from the right part leave their locals null, and null is passed
                    // to these setters.
                    optometry.setRecordId(rDSph);
                    optometry.setExamDate(rDCyl);
                    optometry.setClinicName(rAxisAngle);
                    optometry.setLeftSphere(rDSE);

                    // 解析左眼数据
                    String lDSph = null;
                    String lDCyl = null;
                    String lAxisAngle = null;
                    String lDSE = null;
                    for (String s : lResult) {
                        if (s.contains("S=")) {
                            lDSph = s.substring(s.indexOf("=") + 1);
                            lDSph = formatSigned(lDSph);
                        } else if (s.contains("C=")) {
                            lDCyl = s.substring(s.indexOf("=") + 1);
                            lDCyl = formatSigned(lDCyl);
                        } else if (s.contains("A=") && !s.contains("HA=")) {
                            lAxisAngle = s.substring(s.indexOf("=") + 1);
                            lAxisAngle = String.valueOf(Double.parseDouble(lAxisAngle));
                        } else if (s.contains("SE=")) {
                            lDSE = s.substring(s.indexOf("=") + 1);
                            lDSE = formatSigned(lDSE);
                        }
                    }
                    optometry.setPatientName(lDSph);
                    optometry.setDoctorName(lDCyl);
                    optometry.setRemark(lAxisAngle);
                    optometry.setLeftSphere(lDSE);

                    // This section is read only when both HR markers exist. "R,HR" must come
                    // before "L,HR" in the frame, or the substring below throws
                    // StringIndexOutOfBoundsException.
                    if (resultStr.contains("R,HR") && resultStr.contains("L,HR")) {
                        // 先按照左右眼进行第一次分割
                        String rSubstringHR = resultStr.substring(resultStr.indexOf("R,HR"), resultStr.indexOf("L,HR"));
                        String lSubstringHR = resultStr.substring(resultStr.indexOf("L,HR"), resultStr.length() - 1);
                        String[] rResultHR = rSubstringHR.split(",", -1);
                        String[] lResultHR = lSubstringHR.split(",", -1);

                        // 解析右眼数据
                        for (String s : rResultHR) {
                            if (s.contains("HR=")) {
                                rDSph = s.substring(s.indexOf("=") + 1);
                                optometry.setRightCylinder(rDSph);
                            } else if (s.contains("VR=")) {
                                rDCyl = s.substring(s.indexOf("=") + 1);
                                optometry.setLeftPd(rDCyl);
                            }
                        }
                        // 解析左眼数据
                        for (String s : lResultHR) {
                            if (s.contains("HR=")) {
                                lDSph = s.substring(s.indexOf("=") + 1);
                                optometry.setRightSphere(lDSph);
                            } else if (s.contains("VR=")) {
                                lDCyl = s.substring(s.indexOf("=") + 1);
                                optometry.setRightAxis(lDCyl);
                            }
                        }
                    }
                } else if (resultStr.contains("R,S")) {// 只有右眼数据
                    // 去掉末尾的结束符
                    String rSubstring = resultStr.substring(0, resultStr.length() - 1);
                    String[] rResult = rSubstring.split(",", -1);
                    // 解析右眼数据
                    String rDSph = null;
                    String rDCyl = null;
                    String rAxisAngle = null;
                    String rDSE = null;
                    for (String s : rResult) {
                        if (s.contains("S=")) {
                            rDSph = s.substring(s.indexOf("=") + 1);
                            rDSph = formatSigned(rDSph);
                        } else if (s.contains("C=")) {
                            rDCyl = s.substring(s.indexOf("=") + 1);
                            rDCyl = formatSigned(rDCyl);
                        } else if (s.contains("A=") && !s.contains("HA=")) {
                            rAxisAngle = s.substring(s.indexOf("=") + 1);
                            rAxisAngle = String.valueOf(Double.parseDouble(rAxisAngle));
                        } else if (s.contains("SE=")) {
                            rDSE = s.substring(s.indexOf("=") + 1);
                            rDSE = formatSigned(rDSE);
                        }
                    }
                    optometry.setRecordId(rDSph);
                    optometry.setExamDate(rDCyl);
                    optometry.setClinicName(rAxisAngle);
                    optometry.setLeftSphere(rDSE);

                    // Here the HR section runs to the end of the frame, so a PD piece after it is
                    // also scanned but ignored, because it matches neither "HR=" nor "VR=".
                    if (resultStr.contains("R,HR")) {
                        String rSubstringHR = resultStr.substring(resultStr.indexOf("R,HR"), resultStr.length() - 1);
                        String[] rResultHR = rSubstringHR.split(",", -1);
                        for (String s : rResultHR) {
                            if (s.contains("HR=")) {
                                rDSph = s.substring(s.indexOf("=") + 1);
                                optometry.setRightCylinder(rDSph);
                            } else if (s.contains("VR=")) {
                                rDCyl = s.substring(s.indexOf("=") + 1);
                                optometry.setLeftPd(rDCyl);
                            }
                        }
                    }
                } else if (resultStr.contains("L,S")) {// 只有左眼数据
                    // 截取左眼部分
                    String lSubstring = resultStr.substring(resultStr.indexOf("L,S"), resultStr.length() - 1);
                    String[] lResult = lSubstring.split(",", -1);
                    // 解析左眼数据
                    String lDSph = null;
                    String lDCyl = null;
                    String lAxisAngle = null;
                    String lDSE = null;
                    for (String s : lResult) {
                        if (s.contains("S=")) {
                            lDSph = s.substring(s.indexOf("=") + 1);
                            lDSph = formatSigned(lDSph);
                        } else if (s.contains("C=")) {
                            lDCyl = s.substring(s.indexOf("=") + 1);
                            lDCyl = formatSigned(lDCyl);
                        } else if (s.contains("A=") && !s.contains("HA=")) {
                            lAxisAngle = s.substring(s.indexOf("=") + 1);
                            lAxisAngle = String.valueOf(Double.parseDouble(lAxisAngle));
                        } else if (s.contains("SE=")) {
                            lDSE = s.substring(s.indexOf("=") + 1);
                            lDSE = formatSigned(lDSE);
                        }
                    }
                    optometry.setPatientName(lDSph);
                    optometry.setDoctorName(lDCyl);
                    optometry.setRemark(lAxisAngle);
                    optometry.setLeftSphere(lDSE);

                    if (resultStr.contains("L,HR")) {
                        String lSubstringHR = resultStr.substring(resultStr.indexOf("L,HR"), resultStr.length() - 1);
                        String[] lResultHR = lSubstringHR.split(",", -1);
                        for (String s : lResultHR) {
                            if (s.contains("HR=")) {
                                lDSph = s.substring(s.indexOf("=") + 1);
                                optometry.setRightSphere(lDSph);
                            } else if (s.contains("VR=")) {
                                lDCyl = s.substring(s.indexOf("=") + 1);
                                optometry.setRightAxis(lDCyl);
                            }
                        }
                    }
                }
                // 解析PD数据
                if (resultStr.contains("PD")) {
                    // The section runs from the first "PD" to just before '>'. Each piece
                    // containing "PD" overwrites setLeftAxis, so the last one wins: "PD=62" gives
                    // "62". A piece without '=' is stored whole, because indexOf returns -1 and
                    // the substring starts at 0.
                    String lSubstring1 = resultStr.substring(resultStr.indexOf("PD"), resultStr.length() - 1);
                    String[] lResult1 = lSubstring1.split(",", -1);
                    for (String s : lResult1) {
                        if (s.contains("PD")) {
                            lSubstring1 = s.substring(s.indexOf("=") + 1);
                            optometry.setLeftAxis(lSubstring1);
                        }
                    }
                }
                // With a null handler the frame is still parsed and the buffer reset, but nothing
                // is sent. Receivers read what == 0 and the parcelable stored under
                // "optometryKey".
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
