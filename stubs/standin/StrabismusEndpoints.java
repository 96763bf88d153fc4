/*
 * Part of the stand-in for the app's server (see StandInServer): the strabismus examinations.
 * A photo sent with addStrabismuss becomes a record waiting for its analysis (status "1"), filed
 * under the patient's visit of that day as the other examinations are, and read back with that
 * visit's fields. The analysis itself is not rebuilt: a little after the record was made, the
 * stand-in finishes it plainly. With pictures the analysis is done (status "2") and the deviations
 * are derived from the pictures kept in the object store (their size in bytes, modulo the scales'
 * ranges), the report picture being the first photo; with no picture it fails (status "3").
 * putStrabismuss names the record by its encryptId.
 */
package standin;

import java.util.Map;

import com.google.gson.Gson;

final class StrabismusEndpoints {
    /** How long the stand-in's analysis takes, in milliseconds. */
    static final long ANALYSIS_MILLIS = 1500;

    private static final Gson GSON = new Gson();

    private StrabismusEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("addStrabismuss", (srv, method, suffix, params, doctorId) -> add(srv, params, doctorId));
        server.register("getStrabismuss", (srv, method, suffix, params, doctorId) ->
                suffix.isEmpty() ? null : get(srv, suffix.split("/")[0]));
        server.register("putStrabismuss", (srv, method, suffix, params, doctorId) -> put(srv, params));
    }

    private static String add(StandInServer server, Map<String, String> params, String doctorId) {
        String id = PatientEndpoints.addUnderEncounter(server, "Strabismuss", params, doctorId);
        Map<String, Object> record = server.store("Strabismuss").get(id);
        record.put("cover", params.get("collectFile") == null ? null : params.get("collectFile").split(",")[0]);
        record.put("userId", doctorId);
        record.put("userName", server.doctorById(doctorId).get("name"));
        record.put("status", "1");
        return StandInServer.envelope(StandInServer.OK, "保存成功", id);
    }

    private static String get(StandInServer server, String id) {
        Map<String, Object> record = server.store("Strabismuss").get(id);
        if (record == null) {
            return StandInServer.envelope("1", "记录不存在", null);
        }
        if ("1".equals(record.get("status"))
                && System.currentTimeMillis() - Long.parseLong(String.valueOf(record.get("createTime"))) >= ANALYSIS_MILLIS) {
            analyse(server, record);
        }
        Map<String, Object> detail = PatientEndpoints.withVisit(server, record);
        Map<String, Object> customer = server.store("Customers").get(String.valueOf(record.get("customerEncryptId")));
        detail.put("customer", customer);
        return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(detail));
    }

    /** The remark (or other fields) of the record named by its encryptId. */
    private static String put(StandInServer server, Map<String, String> params) {
        Map<String, Object> record = server.store("Strabismuss").get(params.get("encryptId"));
        if (record == null) {
            return StandInServer.envelope("1", "记录不存在", null);
        }
        record.putAll(params);
        return StandInServer.envelope(StandInServer.OK, "修改成功", GSON.toJson(record));
    }

    private static void analyse(StandInServer server, Map<String, Object> record) {
        Object collectFile = record.get("collectFile");
        if (collectFile == null || String.valueOf(collectFile).isEmpty()) {
            record.put("status", "3");
            return;
        }
        String[] pictures = String.valueOf(collectFile).split(",");
        long bytes = 0;
        for (String picture : pictures) {
            byte[] object = server.object(picture);
            bytes += object == null ? 0 : object.length;
        }
        record.put("hStrabismus", String.valueOf(bytes % 16));
        record.put("vStrabismus", String.valueOf(bytes % 8));
        record.put("hirschbergImg", pictures[0]);
        record.put("status", "2");
    }
}
