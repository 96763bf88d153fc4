/*
 * Part of the stand-in for the app's server (see StandInServer): patients ("Customers") and their
 * encounters (visits), where the reply is more than one stored record: the new patient itself, a
 * patient with its encounters, a searched and sorted patient list, the duplicate check, the delete
 * refused while encounters exist, the screening plans with their schools and grades, the schools
 * found by name, the search over every kind by patient name, the encounter of a day, and an
 * encounter with every examination added for it.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PatientEndpoints {

    private static final Gson GSON = new Gson();
    /** examination kind -> the list it fills in an encounter's reply */
    private static final String[][] EXAMS = {
            {"GeneralExaminations", "generalExaminationList"}, {"VisualCharts", "visualChartList"},
            {"Optometrys", "optometryList"}, {"AnteriorSegments", "anteriorSegmentList"},
            {"Fundi", "fundusList"}, {"Strabismuss", "strabismusList"}, {"Diopters", "diopterList"},
            {"VisionScreeners", "visionScreenerList"}};
    /** the names of the local data the app ships: "city code" or "dictKey dictId" -> name */
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        try {
            for (String line : Files.readAllLines(Paths.get("src/main/res/raw/local_data.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f[0].equals("city")) {
                    NAMES.put("city " + f[1], f[3]);
                } else if (f[0].equals("dict")) {
                    NAMES.put(f[1] + " " + f[2], f[3]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private PatientEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("addCustomers", (srv, method, suffix, params, doctorId) -> {
            String id = srv.newId();
            Map<String, Object> record = new LinkedHashMap<String, Object>(params);
            record.put("id", id);
            record.put("encryptId", id);
            record.put("doctorId", doctorId);
            record.put("createTime", String.valueOf(System.currentTimeMillis()));
            srv.store("Customers").put(id, record);
            return StandInServer.envelope(StandInServer.OK, "保存成功", GSON.toJson(customer(srv, record)));
        });
        server.register("getCustomers", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> record = srv.store("Customers").get(suffix);
            if (record == null) {
                return StandInServer.envelope("1", "患者不存在", null);
            }
            Map<String, Object> detail = customer(srv, record);
            detail.put("userId", record.get("doctorId"));
            Map<String, Object> doctor = srv.doctorById(String.valueOf(record.get("doctorId")));
            detail.put("userName", doctor == null ? null : doctor.get("name"));
            detail.put("encounterList", encountersOf(srv, suffix));
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(detail));
        });
        server.register("getCustomersByDoctor", (srv, method, suffix, params, doctorId) -> {
            String keyword = params.get("keyword");
            List<Map<String, Object>> matching = new ArrayList<>();
            for (Map<String, Object> record : srv.store("Customers").values()) {
                if (keyword == null || keyword.isEmpty() || contains(record, "name", keyword)
                        || contains(record, "teleno", keyword) || contains(record, "idCard", keyword)
                        || contains(record, "encryptId", keyword)) {
                    matching.add(customer(srv, record));
                }
            }
            if ("0".equals(params.get("sort"))) {
                // by visit time: page() lists the last kept first, so the latest visit goes last
                matching.sort(Comparator.comparing(c -> String.valueOf(c.getOrDefault("lastVisitTime", ""))));
            }
            Map<String, Map<String, Object>> sorted = new LinkedHashMap<>();
            for (Map<String, Object> c : matching) {
                sorted.put(String.valueOf(c.get("id")), c);
            }
            Map<String, String> filter = new LinkedHashMap<>(params);
            filter.remove("keyword");
            filter.remove("sort");
            if (filter.containsKey("gradeId")) {
                filter.put("grade", filter.remove("gradeId"));
            }
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(srv.page(sorted, filter, "doctorId", doctorId)));
        });
        server.register("getSchools", (srv, method, suffix, params, doctorId) -> {
            String keyword = params.get("keyword");
            Map<String, Map<String, Object>> named = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, Object>> school : srv.store("Schools").entrySet()) {
                if (keyword == null || keyword.isEmpty() || contains(school.getValue(), "name", keyword)) {
                    named.put(school.getKey(), school.getValue());
                }
            }
            Map<String, String> filter = new LinkedHashMap<>(params);
            filter.remove("keyword");
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(srv.page(named, filter, "doctorId", doctorId)));
        });
        server.register("searchAll", (srv, method, suffix, params, doctorId) -> {
            String keyword = params.get("keyword") == null ? "" : params.get("keyword");
            Map<String, Object> found = new LinkedHashMap<>();
            String[][] groups = {{"Customers", "customerList"}, {"Encounters", "encounterList"},
                    {"AnteriorSegments", "asList"}, {"Fundi", "fundusList"},
                    {"GeneralExaminations", "generalExaminationList"}, {"Optometrys", "optometryList"},
                    {"Strabismuss", "strabismusList"}, {"Diopters", "diopterList"}, {"Report", "reportList"},
                    {"VisualCharts", "visualChartList"}};
            for (String[] group : groups) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> record : srv.store(group[0]).values()) {
                    Map<String, Object> shown = group[0].equals("Customers") ? customer(srv, record) : withPatient(srv, record);
                    if (doctorId.equals(record.get("doctorId")) && !keyword.isEmpty()
                            && (contains(shown, "name", keyword) || contains(shown, "customerName", keyword))) {
                        list.add(0, shown);
                    }
                }
                found.put(group[1], list);
            }
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(found));
        });
        // the screening plans that filter the choose list: a plan, its schools, the grades kept for a school of it
        server.register("getScreenJobsNoFinished", (srv, method, suffix, params, doctorId) -> {
            Map<String, Map<String, Object>> open = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, Object>> job : srv.store("ScreenJobs").entrySet()) {
                if (!"1".equals(job.getValue().get("finished"))) {
                    open.put(job.getKey(), job.getValue());
                }
            }
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(srv.page(open, params, "doctorId", doctorId).get("list")));
        });
        server.register("getScreenJobsSchools", (srv, method, suffix, params, doctorId) -> {
            Map<String, String> filter = new LinkedHashMap<>(params);
            filter.put("screenJobId", suffix);
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(srv.page(srv.store("Schools"), filter, "doctorId", doctorId)));
        });
        server.register("getScreenJobsGrades", (srv, method, suffix, params, doctorId) -> {
            String[] ids = suffix.split("/");
            Map<String, String> filter = new LinkedHashMap<>(params);
            filter.put("screenJobId", ids[0]);
            filter.put("schoolId", ids.length > 1 ? ids[1] : "");
            List<Map<String, Object>> grades = new ArrayList<>();
            for (Object grade : (List<?>) srv.page(srv.store("Grades"), filter, "doctorId", doctorId).get("list")) {
                Map<String, Object> dto = new LinkedHashMap<>();
                dto.put("id", ((Map<?, ?>) grade).get("grade"));
                dto.put("name", ((Map<?, ?>) grade).get("name"));
                grades.add(dto);
            }
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(grades));
        });
        server.register("check", (srv, method, suffix, params, doctorId) -> {
            String field = suffix.equals("1") ? "teleno" : suffix.equals("2") ? "idCard" : "medicalCardId";
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> record : srv.store("Customers").values()) {
                if (doctorId.equals(record.get("doctorId")) && params.get("keyword") != null
                        && params.get("keyword").equals(record.get(field))) {
                    found.add(customer(srv, record));
                }
            }
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(found));
        });
        server.register("deleteCustomers", (srv, method, suffix, params, doctorId) -> {
            if (!encountersOf(srv, suffix).isEmpty()) {
                return StandInServer.envelope("1", "有就诊记录不能删除", null);
            }
            return srv.store("Customers").remove(suffix) == null
                    ? StandInServer.envelope("1", "记录不存在", null) : StandInServer.envelope(StandInServer.OK, "删除成功", null);
        });
        for (String kind : new String[]{"Customers", "Encounters"}) {
            // the app names the record to change by its encryptId among the fields
            server.register("put" + kind, (srv, method, suffix, params, doctorId) -> {
                Map<String, Object> record = srv.store(kind).get(params.get("encryptId"));
                if (record == null) {
                    return StandInServer.envelope("1", "记录不存在", null);
                }
                record.putAll(params);
                return StandInServer.envelope(StandInServer.OK, "修改成功", GSON.toJson(record));
            });
        }
        server.register("getEncountersByDate", (srv, method, suffix, params, doctorId) -> {
            for (Map<String, Object> encounter : srv.store("Encounters").values()) {
                if (String.valueOf(encounter.get("customerEncryptId")).equals(params.get("customerEncryptId"))
                        && String.valueOf(encounter.get("visitDate")).equals(params.get("visitDate"))) {
                    return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(encounter));
                }
            }
            return StandInServer.envelope(StandInServer.OK, "成功", null);
        });
        server.register("getEncounters", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> encounter = srv.store("Encounters").get(suffix);
            if (suffix.isEmpty() || encounter == null) {
                return null;
            }
            Map<String, Object> detail = new LinkedHashMap<>(encounter);
            Map<String, Object> customer = srv.store("Customers").get(String.valueOf(encounter.get("customerEncryptId")));
            if (customer != null) {
                detail.put("customer", customer(srv, customer));
            }
            Map<String, Object> doctor = srv.doctorById(String.valueOf(encounter.get("doctorId")));
            detail.put("userName", doctor == null ? null : doctor.get("name"));
            for (String[] exam : EXAMS) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> record : srv.store(exam[0]).values()) {
                    if (suffix.equals(String.valueOf(record.get("encounterEncryptId")))
                            || suffix.equals(String.valueOf(record.get("encounter.encryptId")))) {
                        list.add(record);
                    }
                }
                detail.put(exam[1], list);
            }
            return StandInServer.envelope(StandInServer.OK, "成功", GSON.toJson(detail));
        });
    }

    /**
     * A patient as the app reads one: the kept fields, the names of its regions and nation, the age
     * from the birthday, the last visit.
     */
    static Map<String, Object> customer(StandInServer srv, Map<String, Object> record) {
        Map<String, Object> customer = new LinkedHashMap<>(record);
        for (String region : new String[]{"hrProv", "hrCity", "hrArea", "lpProv", "lpCity", "lpArea"}) {
            customer.put(region + "Name", NAMES.get("city " + record.get(region + "Id")));
        }
        customer.put("nationName", NAMES.get("nation " + record.get("nationId")));
        Object birthday = record.get("birthday");
        if (birthday != null && String.valueOf(birthday).matches("\\d{4}-\\d{2}-\\d{2}")) {
            customer.put("age", String.valueOf(Period.between(LocalDate.parse(String.valueOf(birthday)), LocalDate.now()).getYears()));
        }
        String last = null;
        for (Map<String, Object> encounter : encountersOf(srv, String.valueOf(record.get("id")))) {
            String date = String.valueOf(encounter.get("visitDate"));
            if (last == null || date.compareTo(last) > 0) {
                last = date;
            }
        }
        if (last != null) {
            customer.put("lastVisitTime", last);
        }
        return customer;
    }

    /** A copy of an examination record with its visit's fields (eye type, symptom, duration, date) where its encounter is kept. */
    static Map<String, Object> withVisit(StandInServer srv, Map<String, Object> record) {
        Map<String, Object> detail = new LinkedHashMap<>(record);
        Map<String, Object> encounter = srv.store("Encounters").get(String.valueOf(record.get("encounterEncryptId")));
        if (encounter != null) {
            for (String field : new String[]{"eyeType", "symptom", "duration", "visitDate"}) {
                detail.put(field, encounter.get(field));
            }
        }
        return detail;
    }

    /** A record with its patient's fields (through customerEncryptId, or its encounter's) where it lacks them. */
    private static Map<String, Object> withPatient(StandInServer srv, Map<String, Object> record) {
        Object customerId = record.containsKey("customerEncryptId") ? record.get("customerEncryptId")
                : record.get("encounter.customerEncryptId");
        Map<String, Object> joined = new LinkedHashMap<>(record);
        Map<String, Object> customer = srv.store("Customers").get(String.valueOf(customerId));
        if (customer != null) {
            for (Map.Entry<String, Object> field : customer(srv, customer).entrySet()) {
                joined.putIfAbsent(field.getKey(), field.getValue());
            }
            joined.put("customerEncryptId", customerId);
        }
        return joined;
    }

    private static List<Map<String, Object>> encountersOf(StandInServer srv, String customerId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> encounter : srv.store("Encounters").values()) {
            if (customerId.equals(String.valueOf(encounter.get("customerEncryptId")))) {
                list.add(0, encounter);
            }
        }
        return list;
    }

    private static boolean contains(Map<String, Object> record, String field, String keyword) {
        Object value = record.get(field);
        return value != null && String.valueOf(value).contains(keyword);
    }

    /**
     * Keeps an examination record of a kind (its plain fields) under the visit its "encounter."
     * fields name: the visit encounter.encryptId, or a new one made of the others. Returns its id.
     */
    static synchronized String addUnderEncounter(StandInServer srv, String kind, Map<String, String> params, String doctorId) {
        Map<String, Object> record = new LinkedHashMap<>();
        Map<String, Object> visit = new LinkedHashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().startsWith("encounter.")) {
                visit.put(param.getKey().substring("encounter.".length()), param.getValue());
            } else {
                record.put(param.getKey(), param.getValue());
            }
        }
        Map<String, Object> encounter = visit.get("encryptId") == null ? null : srv.store("Encounters").get(visit.get("encryptId"));
        if (encounter == null) {
            encounter = visit;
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
