/*
 * Part of the stand-in server (see StandInServer): the visit (encounter) of a patient on a date,
 * and the computer-optometry records, which the server files under a visit and answers joined with
 * the visit's fields, the patient and the doctor.
 */
package standin;

import com.google.gson.Gson;

import java.util.Map;

final class OptometryEndpoints {
    private static final Gson GSON = new Gson();

    private OptometryEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("addOptometrys", (srv, method, suffix, params, doctorId) ->
                StandInServer.envelope(StandInServer.OK, "保存成功", PatientEndpoints.addUnderEncounter(srv, "Optometrys", params, doctorId)));
        server.register("getOptometrys", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> stored = srv.store("Optometrys").get(suffix);
            if (suffix.isEmpty() || stored == null) {
                return suffix.isEmpty() ? null : StandInServer.envelope("1", "记录不存在", null);
            }
            Map<String, Object> detail = PatientEndpoints.withVisit(srv, stored);
            detail.put("customer", srv.store("Customers").get(String.valueOf(stored.get("customerEncryptId"))));
            Map<String, Object> doctor = srv.doctorById(String.valueOf(stored.get("doctorId")));
            detail.put("userId", stored.get("doctorId"));
            detail.put("userName", doctor == null ? null : doctor.get("name"));
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(detail));
        });
    }
}
