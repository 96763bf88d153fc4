/*
 * Common base for the device result parsers. parse stores the handler, converts the text to ASCII
 * and passes it to the subclass's consume. consume gathers bytes into the shared buffer and sends
 * one message for each completed frame.
 */
package app.parser;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;

public abstract class ResultParser {
    /**
     * The buffer is static, so every parser instance and subclass shares it, and an unfinished
     * frame from one is continued by the next.
     */
    protected static StringWriter buffer = new StringWriter();
    protected Handler resultHandler;

    /**
     * 转码成为ASCII码
     */
    private String toAscii(String data) {
        String AsciiStr = null;
            // Bytes outside the ASCII range are decoded as the replacement character U+FFFD.
            AsciiStr = new String(data.getBytes(), Charset.forName("US-ASCII"));
        return AsciiStr;
    }

    /**
     * 保留正负号有效数字
     */
    protected String formatSigned(String data){
        // Non-numeric text throws NumberFormatException. Positive values get a leading '+', so "1"
        // becomes "+1.0".
        double num = Double.parseDouble(data);
        String result;
        if (num > 0) {
            result = "+" + num + "";
        } else {
            result = num + "";
        }
        return result;
    }

    /**
     * 开始解析
     * @param data 要解析的数据
     * @param handler 返回结果的Handler
     */
    public void parse(String data, Handler handler) {
        // The handler is stored before the empty check, so even an empty call replaces the
        // previous handler.
        this.resultHandler = handler;
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String str = toAscii(data);
        // Only IOException is caught here. Exceptions such as NumberFormatException from the
        // formatters reach the caller.
        try {
            consume(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 逐字节累积数据，遇到结束符时解析并发送结果
     */
    protected abstract void consume(String data) throws IOException;
}
