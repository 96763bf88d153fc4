/*
 * Part of the stand-in server (see StandInServer): the examination records that belong to a visit
 * (general examinations, anterior segments). Adding one files it under the patient's encounter of
 * that day (made from the encounter.* fields when the app names none); reading one by id joins the
 * patient (customer) and the encounter (visit date, eye type, symptom, duration); reading one by
 * patient/encounter answers that visit's record or none; the edit names its record by encryptId;
 * the delete (generic store) removes it.
 */
package standin;

import com.google.gson.Gson;

import java.util.Map;

final class ExamEndpoints {
    private static final Gson GSON = new Gson();
    private static final String[] KINDS = {"GeneralExaminations", "AnteriorSegments"};

    private ExamEndpoints() {
    }

    static void register(StandInServer server) {
        for (String kind : KINDS) {
            server.register("add" + kind, (srv, method, suffix, params, doctorId) -> add(srv, kind, params, doctorId));
            server.register("get" + kind, (srv, method, suffix, params, doctorId) -> get(srv, kind, suffix, doctorId));
            server.register("put" + kind, (srv, method, suffix, params, doctorId) -> {
                Map<String, Object> record = srv.store(kind).get(params.get("encryptId"));
                if (record == null) {
                    return StandInServer.envelope("1", "记录不存在", null);
                }
                record.putAll(params);
                return StandInServer.envelope(StandInServer.OK, "修改成功", null);
            });
        }
    }

    private static synchronized String add(StandInServer srv, String kind, Map<String, String> params, String doctorId) {
        String customerId = params.get("encounter.customerEncryptId");
        if (customerId == null || !srv.store("Customers").containsKey(customerId)) {
            return StandInServer.envelope("1", "患者不存在", null);
        }
        return StandInServer.envelope(StandInServer.OK, "保存成功", PatientEndpoints.addUnderEncounter(srv, kind, params, doctorId));
    }

    private static String get(StandInServer srv, String kind, String suffix, String doctorId) {
        String[] parts = suffix.split("/");
        if (parts.length == 2) {
            for (Map<String, Object> record : srv.store(kind).values()) {
                if (parts[0].equals(record.get("customerEncryptId")) && parts[1].equals(record.get("encounterEncryptId"))) {
                    return detail(srv, record);
                }
            }
            return StandInServer.envelope(StandInServer.OK, "成功", null);
        }
        Map<String, Object> record = srv.store(kind).get(parts[0]);
        if (record == null) {
            return suffix.isEmpty() ? null : StandInServer.envelope("1", "记录不存在", null);
        }
        return detail(srv, record);
    }

    /** The record with its visit, its patient, the doctor who made it (userId, userName) and its reports. */
    private static String detail(StandInServer srv, Map<String, Object> record) {
        Map<String, Object> detail = PatientEndpoints.withVisit(srv, record);
        Map<String, Object> customer = srv.store("Customers").get(String.valueOf(record.get("customerEncryptId")));
        detail.put("customer", customer);
        Map<String, Object> doctor = srv.doctorById(String.valueOf(record.get("doctorId")));
        detail.put("userId", record.get("doctorId"));
        detail.put("reportStatusList", FundusEndpoints.reportStatusList(srv, String.valueOf(record.get("encryptId"))));
        if (doctor != null) {
            detail.put("doctorName", doctor.get("name"));
            detail.put("userName", doctor.get("name"));
        }
        return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(detail));
    }
}
