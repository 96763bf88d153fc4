/*
 * Turns remote-control commands into JSON and parses incoming JSON into a VisualChart. Both
 * directions use one Gson instance that the class creates once.
 */
package app.lib.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelnotro.telecontroller.entity.Telecontroller;
import com.pelnotro.telecontroller.entity.VisualChart;

/**
 * 遥控器数据的编解码（JSON）
 */
public class TelecontrollerCodec {

    private final Gson gson = new Gson();

    /**
     * 遥控指令转为发送的JSON
     */
    public String encode(Telecontroller telecontroller) {
        return gson.toJson(telecontroller);
    }

    /**
     * 收到的JSON转为视力表状态，无法解析时返回null
     */
    public VisualChart decode(String json) {
        try {
            return gson.fromJson(json, VisualChart.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
