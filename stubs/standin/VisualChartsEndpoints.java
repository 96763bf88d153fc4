/*
 * Part of the stand-in for the app's server (see StandInServer): the visual-acuity records, which
 * hang on an encounter (a visit) of a patient. A chart sent with no encounter opens one from its
 * encounter.* fields; the detail joins the chart with its encounter, patient and doctor.
 */
package standin;

import com.google.gson.Gson;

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
        String encounterId = params.get("encounter.encryptId");
        if ((encounterId == null || !srv.store("Encounters").containsKey(encounterId))
                && (params.get("encounter.customerEncryptId") == null || params.get("encounter.visitDate") == null)) {
            return StandInServer.envelope("1", "就诊信息不完整", null);
        }
        return StandInServer.envelope(StandInServer.OK, "保存成功", PatientEndpoints.addUnderEncounter(srv, "VisualCharts", params, doctorId));
    }

    /** A chart with its visit's fields, its patient as "customer" and its doctor as userId/userName. */
    private static Map<String, Object> detail(StandInServer srv, Map<String, Object> chart) {
        Map<String, Object> detail = PatientEndpoints.withVisit(srv, chart);
        detail.put("customer", srv.store("Customers").get(String.valueOf(chart.get("customerEncryptId"))));
        Map<String, Object> doctor = srv.doctorById(String.valueOf(chart.get("doctorId")));
        detail.put("userId", chart.get("doctorId"));
        detail.put("userName", doctor == null ? null : doctor.get("name"));
        return detail;
    }
}
