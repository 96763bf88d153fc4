/*
 * Part of the stand-in for the app's server (see StandInServer): the visual-acuity records, which
 * hang on an encounter (a visit) of a patient. A chart sent with no encounter opens one from its
 * encounter.* fields; the detail joins the chart with its encounter, patient and doctor.
 */
package standin;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

final class VisualChartsEndpoints {
    private static final Gson GSON = new Gson();

    private VisualChartsEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("addVisualCharts", VisualChartsEndpoints::add);
        // the device chart's record: kept the same way, its values come later from the chart
        server.register("putVisualChartsByPelnotro", VisualChartsEndpoints::add);
        server.register("putVisualCharts", (srv, method, suffix, params, doctorId) -> {
            // the app names the chart by encryptId in the body
            Map<String, Object> chart = srv.store("VisualCharts").get(params.get("encryptId"));
            if (chart == null) {
                return StandInServer.envelope("1", "记录不存在", null);
            }
            chart.putAll(params);
            return StandInServer.envelope(StandInServer.OK, "修改成功", GSON.toJson(chart));
        });
        server.register("getVisualCharts", (srv, method, suffix, params, doctorId) -> {
            String[] ids = suffix.split("/");
            if (ids.length == 2) {
                // getVisualCharts/<customer>/<encounter>: the chart of that visit, if any
                for (Map<String, Object> chart : srv.store("VisualCharts").values()) {
                    if (ids[0].equals(chart.get("customerEncryptId")) && ids[1].equals(chart.get("encounterEncryptId"))) {
                        return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(detail(srv, chart)));
                    }
                }
                return StandInServer.envelope(StandInServer.OK, "成功", null);
            }
            Map<String, Object> chart = srv.store("VisualCharts").get(suffix);
            return chart == null ? null : StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(detail(srv, chart)));
        });
    }

    /** Keeps a chart; a chart sent with no known encounter opens one from its encounter.* fields. */
    private static String add(StandInServer srv, String method, String suffix, Map<String, String> params, String doctorId) {
        Map<String, Object> chart = new LinkedHashMap<>();
        Map<String, Object> visit = new LinkedHashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().startsWith("encounter.")) {
                visit.put(param.getKey().substring("encounter.".length()), param.getValue());
            } else {
                chart.put(param.getKey(), param.getValue());
            }
        }
        String encounterId = (String) visit.get("encryptId");
        if (encounterId == null || !srv.store("Encounters").containsKey(encounterId)) {
            if (visit.get("customerEncryptId") == null || visit.get("visitDate") == null) {
                return StandInServer.envelope("1", "就诊信息不完整", null);
            }
            encounterId = srv.newId();
            visit.put("id", encounterId);
            visit.put("encryptId", encounterId);
            visit.put("doctorId", doctorId);
            visit.put("createTime", String.valueOf(System.currentTimeMillis()));
            srv.store("Encounters").put(encounterId, visit);
        }
        String id = srv.newId();
        chart.put("id", id);
        chart.put("encryptId", id);
        chart.put("encounterEncryptId", encounterId);
        chart.put("customerEncryptId", srv.store("Encounters").get(encounterId).get("customerEncryptId"));
        chart.put("doctorId", doctorId);
        chart.put("createTime", String.valueOf(System.currentTimeMillis()));
        srv.store("VisualCharts").put(id, chart);
        return StandInServer.envelope(StandInServer.OK, "保存成功", id);
    }

    /** A chart with its visit's fields, its patient as "customer" and its doctor as userId/userName. */
    private static Map<String, Object> detail(StandInServer srv, Map<String, Object> chart) {
        Map<String, Object> detail = new LinkedHashMap<>(chart);
        Map<String, Object> encounter = srv.store("Encounters").get(String.valueOf(chart.get("encounterEncryptId")));
        if (encounter != null) {
            for (String field : new String[]{"eyeType", "symptom", "duration", "visitDate"}) {
                detail.put(field, encounter.get(field));
            }
        }
        detail.put("customer", srv.store("Customers").get(String.valueOf(chart.get("customerEncryptId"))));
        Map<String, Object> doctor = srv.doctorById(String.valueOf(chart.get("doctorId")));
        detail.put("userId", chart.get("doctorId"));
        detail.put("userName", doctor == null ? null : doctor.get("name"));
        return detail;
    }
}
