/*
 * Part of the stand-in for the app's server (see StandInServer): the fundus examination and what
 * hangs on it — the fundus record, filed under the patient's visit of that day and read back with
 * that visit's fields and the patient, the AI detection task (whose result goes out as a push
 * message), the reports read by share id, the superior doctors a case is sent to (and the
 * examination a consultation names), and the diabetic-retinopathy screening intervals.
 */
package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FundusEndpoints {

    private static final Gson GSON = new Gson();
    /** push messages not yet delivered, oldest first */
    private static final List<String> PUSHES = new ArrayList<>();

    private FundusEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("addFundi", (srv, method, suffix, params, doctorId) ->
                StandInServer.envelope(StandInServer.OK, "保存成功", PatientEndpoints.addUnderEncounter(srv, "Fundi", params, doctorId)));
        server.register("getFundi", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> fundus = srv.store("Fundi").get(suffix);
            if (fundus == null) {
                return null;
            }
            Map<String, Object> detail = withCustomer(srv, fundus);
            detail.put("reportStatusList", reportStatusList(srv, suffix));
            // "1" once a report is written on it, else "0"
            detail.put("reportStatus", srv.store("Report").values().stream()
                    .anyMatch(report -> suffix.equals(String.valueOf(report.get("examineEncryptId")))) ? "1" : "0");
            Map<String, Object> doctor = srv.doctorById(String.valueOf(fundus.get("doctorId")));
            detail.put("userId", fundus.get("doctorId"));
            detail.put("userName", doctor == null ? null : doctor.get("name"));
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(detail));
        });
        server.register("putFundi", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> fundus = srv.store("Fundi").get(params.get("encryptId"));
            if (fundus == null) {
                return StandInServer.envelope("1", "记录不存在", null);
            }
            // the edit sends every remaining picture, each kind whole, and leaves out a kind it emptied
            List<String> pictures = Arrays.asList("collectFile", "rightVideo", "rightImg", "leftVideo", "leftImg");
            if (!Collections.disjoint(params.keySet(), pictures)) {
                fundus.keySet().removeAll(pictures);
            }
            fundus.putAll(params);
            return StandInServer.envelope(StandInServer.OK, "修改成功", null);
        });
        server.register("aiTasks", (srv, method, suffix, params, doctorId) -> {
            String taskId = srv.newId();
            Map<String, Object> fundus = srv.store("Fundi").get(params.get("examineEncryptId"));
            if (fundus == null) {
                return StandInServer.envelope("1", "检查不存在", null);
            }
            fundus.put("taskId", taskId);
            // The detection is not rebuilt: an eye with a picture is graded 0 (no retinopathy).
            Map<String, Object> images = GSON.fromJson(params.get("detectionParams"), Map.class);
            Map<String, Object> result = new LinkedHashMap<>();
            for (String eye : new String[]{"left", "right"}) {
                boolean sent = images != null && images.get(eye + "_eye") != null
                        && !String.valueOf(images.get(eye + "_eye")).isEmpty();
                result.put(eye + "_eye", sent ? "无明显糖网病变" : "");
                result.put(eye + "_val", sent ? "0" : "");
            }
            fundus.put("taskStatus", "2");
            fundus.put("taskResult", GSON.toJson(result));
            Map<String, Object> push = new LinkedHashMap<>();
            push.put("task_id", taskId);
            push.put("result", GSON.toJson(result));
            synchronized (PUSHES) {
                PUSHES.add(GSON.toJson(push));
            }
            return StandInServer.envelope(StandInServer.OK, "提交成功", taskId);
        });
        server.register("superiorDoctors", (srv, method, suffix, params, doctorId) -> {
            Map<String, Map<String, Object>> hospitals = new LinkedHashMap<>();
            for (Map<String, Object> doctor : srv.doctors()) {
                if (String.valueOf(doctor.get("id")).equals(doctorId)) {
                    continue;
                }
                Map<String, Object> hospital = hospitals.get(String.valueOf(doctor.get("orgId")));
                if (hospital == null) {
                    hospital = new LinkedHashMap<>();
                    hospital.put("orgId", doctor.get("orgId"));
                    hospital.put("orgName", doctor.get("orgName"));
                    hospital.put("userList", new ArrayList<Map<String, Object>>());
                    hospitals.put(String.valueOf(doctor.get("orgId")), hospital);
                }
                Map<String, Object> expert = new LinkedHashMap<>();
                for (String field : new String[]{"id", "name", "orgId", "orgName", "avatar"}) {
                    expert.put(field, doctor.get(field));
                }
                expert.put("doctorTitle", doctor.get("title"));
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> doctors = (List<Map<String, Object>>) hospital.get("userList");
                doctors.add(expert);
            }
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(new ArrayList<>(hospitals.values())));
        });
        server.register("addScreenintervals", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> interval = params.get("id") == null ? null : srv.store("Screenintervals").get(params.get("id"));
            if (interval == null) {
                interval = new LinkedHashMap<>();
                interval.put("id", srv.newId());
                interval.put("doctorId", doctorId);
                srv.store("Screenintervals").put(String.valueOf(interval.get("id")), interval);
            }
            interval.putAll(params);
            return StandInServer.envelope(StandInServer.OK, "保存成功", String.valueOf(interval.get("id")));
        });
        server.register("getScreenintervals", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> latest = null;
            for (Map<String, Object> interval : srv.store("Screenintervals").values()) {
                if (suffix.equals(String.valueOf(interval.get("examineEncryptId")))) {
                    latest = interval;
                }
            }
            return StandInServer.envelope(StandInServer.OK, "成功", latest == null ? "null" : GSON.toJson(latest));
        });
        server.register("reportsDetail", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> report = srv.store("Report").get(suffix);
            if (report == null) {
                return StandInServer.envelope("1", "报告不存在", null);
            }
            Map<String, Object> detail = new LinkedHashMap<>(report);
            detail.put("doctorName", report.get("userName"));
            Map<String, Object> exam = srv.store("Fundi").get(String.valueOf(report.get("examineEncryptId")));
            String type = "3";
            if (exam == null) {
                exam = srv.store("AnteriorSegments").get(String.valueOf(report.get("examineEncryptId")));
                type = "2";
            }
            if (exam != null) {
                detail.put("examineType", type);
                detail.put("examineTypeName", type.equals("2") ? "眼前节" : "眼底");
                detail.put("customer", withCustomer(srv, exam).get("customer"));
            }
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(detail));
        });
    }

    /**
     * The reports (type 3 diagnosis, or the type they were written as) and consultations (type 1
     * consult, 2 joint consultation; status 5 once reported on) of an examination.
     */
    static List<Map<String, Object>> reportStatusList(StandInServer srv, String examId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> report : srv.store("Report").values()) {
            if (examId.equals(String.valueOf(report.get("examineEncryptId")))) {
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("userId", report.get("doctorId"));
                status.put("reportType", report.get("reportType") == null ? "3" : report.get("reportType"));
                status.put("shareId", report.get("shareId"));
                status.put("status", "5");
                list.add(status);
            }
        }
        for (Map<String, Object> consultation : srv.store("Consultation").values()) {
            if (examId.equals(String.valueOf(consultation.get("examineEncryptId")))) {
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("userId", consultation.get("consultationUserId"));
                status.put("reportType", consultation.get("consultationType") == null ? "1" : consultation.get("consultationType"));
                status.put("shareId", consultation.get("shareId"));
                status.put("status", "2".equals(consultation.get("consultationStatus")) ? "5" : "1");
                list.add(status);
            }
        }
        return list;
    }

    /** The record with its visit's fields and its patient under "customer", as the detail endpoints answer. */
    private static Map<String, Object> withCustomer(StandInServer srv, Map<String, Object> record) {
        Map<String, Object> joined = PatientEndpoints.withVisit(srv, record);
        Map<String, Object> customer = srv.store("Customers").get(String.valueOf(record.get("customerEncryptId")));
        if (customer != null) {
            joined.put("customer", PatientEndpoints.customer(srv, customer));
        }
        if (joined.get("cover") == null) {
            String first = String.valueOf(record.get("leftImg") != null ? record.get("leftImg") : record.get("rightImg"));
            joined.put("cover", first.equals("null") ? null : first.split(",")[0]);
        }
        return joined;
    }

    /**
     * What the report lists show of a new report: its examination's kind, its patient, its cover
     * (the first right or left eye picture) and its type — a consult or joint-consultation report
     * (1, 2) when the writer was asked for one on this examination (which is then reported on),
     * else a diagnosis report (3).
     */
    static void describeReport(StandInServer srv, Map<String, Object> report) {
        String examId = String.valueOf(report.get("examineEncryptId"));
        Map<String, Object> exam = srv.store("Fundi").get(examId);
        String type = "3";
        if (exam == null) {
            exam = srv.store("AnteriorSegments").get(examId);
            type = "2";
        }
        report.put("examineType", type);
        report.put("examineTypeName", type.equals("2") ? "眼前节" : "眼底");
        report.put("userId", report.get("doctorId"));
        report.put("reportType", "3");
        for (Map<String, Object> consultation : srv.store("Consultation").values()) {
            if (examId.equals(String.valueOf(consultation.get("examineEncryptId")))
                    && String.valueOf(report.get("doctorId")).equals(String.valueOf(consultation.get("consultationUserId")))) {
                report.put("reportType", consultation.get("consultationType") == null ? "1" : consultation.get("consultationType"));
                consultation.put("consultationStatus", "2");
                consultation.put("shareId", report.get("shareId"));
            }
        }
        Object cover = report.get("eyeRightImg") != null ? report.get("eyeRightImg") : report.get("eyeLeftImg");
        report.put("reportCover", cover == null ? null : String.valueOf(cover).split(",")[0]);
        Object customer = exam == null ? null : withCustomer(srv, exam).get("customer");
        if (customer instanceof Map) {
            for (String field : new String[]{"name", "sex", "age", "birthday", "teleno"}) {
                report.put("customer" + Character.toUpperCase(field.charAt(0)) + field.substring(1), ((Map<?, ?>) customer).get(field));
            }
            report.put("isStudent", ((Map<?, ?>) customer).get("isStudent"));
        }
    }

    /** What the consultation lists show of a new consultation: its examination's kind and cover. */
    static void describeConsultation(StandInServer srv, Map<String, Object> consultation) {
        Map<String, Object> exam = srv.store("Fundi").get(String.valueOf(consultation.get("examineEncryptId")));
        String type = "3";
        if (exam == null) {
            exam = srv.store("AnteriorSegments").get(String.valueOf(consultation.get("examineEncryptId")));
            type = "2";
        }
        consultation.put("examineType", type);
        consultation.put("examineTypeName", type.equals("2") ? "眼前节" : "眼底");
        consultation.put("cover", exam == null ? null : withCustomer(srv, exam).get("cover"));
    }

    /** The push messages sent since the last call (JSON payloads), oldest first. */
    public static List<String> takePushes() {
        synchronized (PUSHES) {
            List<String> pushes = new ArrayList<>(PUSHES);
            PUSHES.clear();
            return pushes;
        }
    }
}
