/*
 * Part of the stand-in for the app's server (see StandInServer): the doctor's own account as the
 * settings screens change it — profile (updateDoctor), organisations (getOrgans, switchOrgan) and
 * the daily sign-in (signs, querySignsByDate).
 */
package standin;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SettingsEndpoints {
    private static final Gson GSON = new Gson();

    private SettingsEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("updateDoctor", (srv, method, suffix, params, doctorId) -> updateDoctor(srv, params, doctorId));
        server.register("getOrgans", (srv, method, suffix, params, doctorId) ->
                StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(organs(srv, doctorId))));
        server.register("switchOrgan", (srv, method, suffix, params, doctorId) -> switchOrgan(srv, params, doctorId));
        server.register("signs", (srv, method, suffix, params, doctorId) -> sign(srv, doctorId));
        server.register("querySignsByDate", (srv, method, suffix, params, doctorId) ->
                StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(signsOfMonth(srv, doctorId))));
    }

    /** Keeps the four profile fields the editors send; a blank name is refused. */
    private static String updateDoctor(StandInServer srv, Map<String, String> params, String doctorId) {
        if (params.get("name") == null || params.get("name").trim().isEmpty()) {
            return StandInServer.envelope("1", "姓名不能为空", null);
        }
        Map<String, Object> account = srv.account(doctorId);
        for (String field : new String[]{"name", "sex", "birthday", "avatar"}) {
            if (params.containsKey(field)) {
                account.put(field, params.get(field));
            }
        }
        return StandInServer.envelope(StandInServer.OK, "修改成功", GSON.toJson(srv.doctorById(doctorId)));
    }

    /**
     * The doctor's organisations: the one the account was made with, then those the doctor was
     * added to (records of kind "Organs": orgId, orgName).
     */
    private static List<Map<String, Object>> organs(StandInServer srv, String doctorId) {
        Map<String, Object> account = srv.account(doctorId);
        List<Map<String, Object>> organs = new ArrayList<>();
        Map<String, Object> own = new LinkedHashMap<>();
        own.put("orgId", account.containsKey("homeOrgId") ? account.get("homeOrgId") : account.get("orgId"));
        own.put("orgName", account.containsKey("homeOrgName") ? account.get("homeOrgName") : account.get("orgName"));
        own.put("roleType", "REGIST_ADMIN");
        own.put("status", "1");
        organs.add(own);
        for (Map<String, Object> member : srv.store("Organs").values()) {
            if (doctorId.equals(member.get("doctorId"))) {
                Map<String, Object> organ = new LinkedHashMap<>();
                organ.put("orgId", member.get("orgId"));
                organ.put("orgName", member.get("orgName"));
                organ.put("roleType", "DOCTOR");
                organ.put("status", "1");
                organ.put("orgStatus", member.containsKey("orgStatus") ? member.get("orgStatus") : "2");
                organs.add(organ);
            }
        }
        return organs;
    }

    /** Makes one of the doctor's organisations the current one; any other is refused. */
    private static String switchOrgan(StandInServer srv, Map<String, String> params, String doctorId) {
        Map<String, Object> account = srv.account(doctorId);
        for (Map<String, Object> organ : organs(srv, doctorId)) {
            if (String.valueOf(organ.get("orgId")).equals(params.get("orgId"))) {
                account.putIfAbsent("homeOrgId", account.get("orgId"));
                account.putIfAbsent("homeOrgName", account.get("orgName"));
                account.put("orgId", organ.get("orgId"));
                account.put("orgName", organ.get("orgName"));
                // the app's codes: role 1 管理员 / 2 成员, status 2 已认证
                account.putIfAbsent("homeOrgRoleType", account.get("orgRoleType"));
                account.putIfAbsent("homeOrgStatus", account.get("orgStatus"));
                boolean own = organ.get("orgId").equals(account.get("homeOrgId"));
                account.put("orgRoleType", own ? account.get("homeOrgRoleType") : "2");
                account.put("orgStatus", own ? account.get("homeOrgStatus") : organ.get("orgStatus"));
                return StandInServer.envelope(StandInServer.OK, "切换成功", null);
            }
        }
        return StandInServer.envelope("1", "不是该机构成员", null);
    }

    private static String day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static Map<String, Object> signOn(StandInServer srv, String doctorId, String date) {
        for (Map<String, Object> sign : srv.store("Signs").values()) {
            if (doctorId.equals(sign.get("doctorId")) && date.equals(sign.get("signDate"))) {
                return sign;
            }
        }
        return null;
    }

    /** Signs today, once: the streak goes on from yesterday's sign, or starts at 1. */
    private static String sign(StandInServer srv, String doctorId) {
        if (signOn(srv, doctorId, day(0)) != null) {
            return StandInServer.envelope("1", "今天已签到", null);
        }
        Map<String, Object> yesterday = signOn(srv, doctorId, day(1));
        int days = yesterday == null ? 1 : Integer.parseInt(String.valueOf(yesterday.get("conDays"))) + 1;
        Map<String, Object> sign = new LinkedHashMap<>();
        String id = srv.newId();
        sign.put("id", id);
        sign.put("doctorId", doctorId);
        sign.put("userId", Integer.parseInt(doctorId));
        sign.put("signDate", day(0));
        sign.put("conDays", days);
        sign.put("isSeq", yesterday == null ? 0 : 1);
        srv.store("Signs").put(id, sign);
        return StandInServer.envelope(StandInServer.OK, "签到成功", GSON.toJson(sign));
    }

    /** The doctor's signs of this month, oldest first (the screen reads the last as the latest). */
    private static List<Map<String, Object>> signsOfMonth(StandInServer srv, String doctorId) {
        String month = day(0).substring(0, 8);
        List<Map<String, Object>> signs = new ArrayList<>();
        for (Map<String, Object> sign : srv.store("Signs").values()) {
            if (doctorId.equals(sign.get("doctorId")) && String.valueOf(sign.get("signDate")).startsWith(month)) {
                signs.add(sign);
            }
        }
        signs.sort((a, b) -> String.valueOf(a.get("signDate")).compareTo(String.valueOf(b.get("signDate"))));
        return signs;
    }
}
