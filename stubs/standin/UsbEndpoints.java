/*
 * Part of the stand-in for the app's server (see StandInServer): the USB serial debug console's
 * reports (postDeviceData: the port settings with the bytes received, kept as records of kind
 * "DeviceData") and the port settings it fetches (getDeviceData: the doctor's latest record).
 */
package standin;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

final class UsbEndpoints {
    private static final Gson GSON = new Gson();

    private UsbEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("postDeviceData", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> record = new LinkedHashMap<String, Object>(params);
            String id = srv.newId();
            record.put("id", id);
            record.put("doctorId", doctorId);
            record.put("createTime", String.valueOf(System.currentTimeMillis()));
            srv.store("DeviceData").put(id, record);
            return StandInServer.envelope(StandInServer.OK, "上报成功", id);
        });
        server.register("getDeviceData", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> latest = null;
            for (Map<String, Object> record : srv.store("DeviceData").values()) {
                if (doctorId.equals(record.get("doctorId"))) {
                    latest = record;
                }
            }
            if (latest == null) {
                return StandInServer.envelope("1", "未配置端口", null);
            }
            Map<String, Object> settings = new LinkedHashMap<>();
            for (String field : new String[]{"baudRate", "dataBit", "parityBit", "stopBit"}) {
                settings.put(field, latest.get(field));
            }
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(settings));
        });
    }
}
