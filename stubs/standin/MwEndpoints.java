/*
 * Part of the stand-in server (see StandInServer): the vision-chart device on the local network
 * (the "mw_" keys), which is not here. It answers its own envelope {message, obj, error} ("OK" =
 * success) and keeps its accounts (store "MwUsers": user name -> {password}), patients
 * ("MwPatients") and check records ("MwRecords"). A record's content (OD/OS) is what the device
 * would measure: its holder sets it with setReading, as the device does when a test ends.
 */
package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MwEndpoints {
    private static final Gson GSON = new Gson();

    private MwEndpoints() {
    }

    static void register(StandInServer server) {
        // the app server's visual chart of a test on the device, kept with the visit
        server.register("addVisualChartsByChecker", (srv, method, suffix, params, doctorId) ->
                StandInServer.envelope(StandInServer.OK, "保存成功", PatientEndpoints.addUnderEncounter(srv, "VisualCharts", params, doctorId)));
        server.register("mw_login", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> user = srv.store("MwUsers").get(params.get("username"));
            if (user == null || !String.valueOf(user.get("password")).equals(params.get("password"))) {
                return reply(null, "用户名或密码错误");
            }
            Map<String, Object> mwUser = new LinkedHashMap<>();
            mwUser.put("username", params.get("username"));
            mwUser.put("_id", user.get("_id"));
            Map<String, Object> login = new LinkedHashMap<>();
            login.put("token", UUID.randomUUID().toString().replace("-", ""));
            login.put("expires", String.valueOf(System.currentTimeMillis() + 3600_000));
            login.put("mwUser", mwUser);
            return reply(login, null);
        });
        server.register("mw_getPatients", (srv, method, suffix, params, doctorId) -> {
            Map<?, ?> search = params.get("search") == null ? null : GSON.fromJson(params.get("search"), Map.class);
            List<Map<String, Object>> patients = new ArrayList<>();
            for (Map<String, Object> patient : srv.store("MwPatients").values()) {
                if (search == null || search.get("pid") == null || String.valueOf(search.get("pid")).equals(patient.get("pid"))) {
                    patients.add(patient);
                }
            }
            Map<String, Object> obj = new LinkedHashMap<>();
            obj.put("patients", patients);
            obj.put("total", patients.size());
            return reply(obj, null);
        });
        server.register("mw_addPatient", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> patient = new LinkedHashMap<String, Object>(params);
            String id = srv.newId();
            patient.put("_id", id);
            srv.store("MwPatients").put(id, patient);
            return reply(single("patient", patient), null);
        });
        server.register("mw_addMwRecord", (srv, method, suffix, params, doctorId) -> {
            if (!srv.store("MwPatients").containsKey(params.get("patientid"))) {
                return reply(null, "患者不存在");
            }
            Map<String, Object> record = new LinkedHashMap<>();
            String id = srv.newId();
            record.put("_id", id);
            record.put("patientid", params.get("patientid"));
            record.put("checktype", params.get("checktype"));
            record.put("diagnosed", params.get("diagnosed"));
            record.put("recorddate", String.valueOf(System.currentTimeMillis()));
            record.put("content", params.get("content") == null ? null : GSON.fromJson(params.get("content"), Map.class));
            srv.store("MwRecords").put(id, record);
            return reply(single("record", record), null);
        });
        server.register("mw_getMwRecordContent", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> record = srv.store("MwRecords").get(params.get("_id"));
            return record == null ? reply(null, "记录不存在") : reply(single("record", record), null);
        });
        server.register("mw_delRecord", (srv, method, suffix, params, doctorId) ->
                srv.store("MwRecords").remove(params.get("_id")) == null ? reply(null, "记录不存在") : reply(new LinkedHashMap<>(), null));
    }

    /** The device ends the test of a record: its OD/OS values, and the record marked diagnosed. */
    @SuppressWarnings("unchecked")
    public static void setReading(StandInServer server, String recordId, String od, String os) {
        synchronized (server) {
            Map<String, Object> record = server.store("MwRecords").get(recordId);
            Map<String, Object> content = record.get("content") instanceof Map
                    ? (Map<String, Object>) record.get("content") : new LinkedHashMap<>();
            content.put("OD", od);
            content.put("OS", os);
            record.put("content", content);
            record.put("diagnosed", "1");
        }
    }

    private static Map<String, Object> single(String name, Map<String, Object> value) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put(name, value);
        return obj;
    }

    private static String reply(Object obj, String error) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("message", error == null ? "OK" : "ERROR");
        reply.put("obj", obj);
        reply.put("error", error);
        return GSON.toJson(reply);
    }
}
