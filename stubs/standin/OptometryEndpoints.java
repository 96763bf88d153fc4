/*
 * Part of the stand-in server (see StandInServer): the visit (encounter) of a patient on a date,
 * and the computer-optometry records, which the server files under a visit and answers joined with
 * the visit's fields, the patient and the doctor.
 */
package standin;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

final class OptometryEndpoints {
    private static final Gson GSON = new Gson();

    private OptometryEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("addOptometrys", (srv, method, suffix, params, doctorId) ->
                StandInServer.envelope(StandInServer.OK, "保存成功", addUnderEncounter(srv, "Optometrys", params, doctorId)));
        server.register("getOptometrys", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> stored = srv.store("Optometrys").get(suffix);
            if (suffix.isEmpty() || stored == null) {
                return suffix.isEmpty() ? null : StandInServer.envelope("1", "记录不存在", null);
            }
            Map<String, Object> detail = new LinkedHashMap<>(stored);
            Map<String, Object> encounter = srv.store("Encounters").get(String.valueOf(stored.get("encounterEncryptId")));
            if (encounter != null) {
                for (String field : new String[]{"eyeType", "symptom", "duration", "visitDate"}) {
                    detail.put(field, encounter.get(field));
                }
            }
            detail.put("customer", srv.store("Customers").get(String.valueOf(stored.get("customerEncryptId"))));
            Map<String, Object> doctor = srv.doctorById(String.valueOf(stored.get("doctorId")));
            detail.put("userId", stored.get("doctorId"));
            detail.put("userName", doctor == null ? null : doctor.get("name"));
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(detail));
        });
    }

    /**
     * Keeps an examination record of a kind (its plain fields) under the visit its "encounter."
     * fields name: the visit encounter.encryptId, or a new one made of the others. Returns its id.
     */
    static String addUnderEncounter(StandInServer srv, String kind, Map<String, String> params, String doctorId) {
        Map<String, Object> record = new LinkedHashMap<>();
        Map<String, Object> encounter = null;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().startsWith("encounter.")) {
                record.put(param.getKey(), param.getValue());
            }
        }
        if (params.get("encounter.encryptId") != null) {
            encounter = srv.store("Encounters").get(params.get("encounter.encryptId"));
        }
        if (encounter == null) {
            encounter = new LinkedHashMap<>();
            for (String field : new String[]{"customerEncryptId", "eyeType", "symptom", "duration", "visitDate"}) {
                encounter.put(field, params.get("encounter." + field));
            }
            String encounterId = srv.newId();
            encounter.put("id", encounterId);
            encounter.put("encryptId", encounterId);
            encounter.put("doctorId", doctorId);
            encounter.put("createTime", String.valueOf(System.currentTimeMillis()));
            srv.store("Encounters").put(encounterId, encounter);
        }
        String id = srv.newId();
        record.put("id", id);
        record.put("encryptId", id);
        record.put("doctorId", doctorId);
        record.put("encounterEncryptId", encounter.get("encryptId"));
        record.put("customerEncryptId", encounter.get("customerEncryptId"));
        record.put("createTime", String.valueOf(System.currentTimeMillis()));
        srv.store(kind).put(id, record);
        return id;
    }
}
