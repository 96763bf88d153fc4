/*
 * Stand-in for the app's server, which is not here: one small HTTP server on loopback (JDK
 * com.sun.net.httpserver) that answers every endpoint the app calls, by the paths of
 * res/xml/config.xml, with the envelope the app reads ({responseCode, returnMsg, returnObject}).
 * It keeps what it is sent in memory and answers from it: the doctors' accounts and sessions, one
 * generic store of records by kind for the add / get / put / delete endpoints, and the object store
 * the uploads go to (the object storage SDK's PUT, checked against the temporary keys it issued).
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static final String OK = "0";
    /** the token is stale: the client logs in again by itself */
    public static final String STALE_TOKEN = "10009";
    /** the account logged in on another device */
    public static final String LOGGED_IN_ELSEWHERE = "10014";
    public static final String DEMO_PHONE = "13800000000";

    private static final Gson GSON = new Gson();
    /** endpoints that need no session */
    private static final List<String> OPEN = java.util.Arrays.asList(
            "version", "register_sendCode", "register", "sessions", "resetPwd", "download");

    private final HttpServer http;
    /** config path -> config key */
    private final Map<String, String> keysByPath = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> doctorsByPhone = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codesByPhone = new HashMap<>();
    /** kind -> id -> record */
    private final Map<String, Map<String, Map<String, Object>>> records = new HashMap<>();
    /** served files: path -> bytes */
    private final Map<String, byte[]> files = new HashMap<>();
    /** object store: object key -> bytes */
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    /** temporary store keys: access key id -> expired */
    private final Map<String, Boolean> storeKeys = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;
    private String version;
    private int forceUpgrade;
    private String description = "";

    private static class Session {
        final String doctorId;
        final String device;
        String replacedByDevice;
        boolean expired;

        Session(String doctorId, String device) {
            this.doctorId = doctorId;
            this.device = device;
        }
    }

    private StandInServer(String appVersion) throws IOException {
        loadConfig();
        version = appVersion;
        Map<String, Object> demo = new LinkedHashMap<>();
        demo.put("orgName", "体验机构");
        demo.put("name", "体验医生");
        demo.put("sex", "0");
        demo.put("birthday", "1980-01-01");
        demo.put("teleno", DEMO_PHONE);
        demo.put("password", md5("000000"));
        addDoctor(demo);
        files.put("/files/eyeScope.apk", "PK stand-in package".getBytes(StandardCharsets.UTF_8));
        Endpoints.registerAll(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on a free loopback port; appVersion is the version it holds at first. */
    public static StandInServer start(String appVersion) throws IOException {
        return new StandInServer(appVersion);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Publishes a version for the version check; force 1 makes the upgrade forced. */
    public synchronized void setVersion(String version, int force, String description) {
        this.version = version;
        this.forceUpgrade = force;
        this.description = description;
    }

    /** The last code "sent" by SMS to a phone (the stand-in sends none; it also prints it). */
    public synchronized String codeFor(String phone) {
        return codesByPhone.get(phone);
    }

    /** Lets every session go stale, as after a long pause. */
    public synchronized void expireSessions() {
        for (Session session : sessions.values()) {
            session.expired = true;
        }
    }

    /** Lets the temporary object store keys expire: the store then answers 403. */
    public synchronized void expireStoreKeys() {
        for (String key : storeKeys.keySet()) {
            storeKeys.put(key, true);
        }
    }

    /** An object in the store, or null. */
    public synchronized byte[] object(String key) {
        return objects.get(key);
    }

    /** Every doctor's account, without passwords. */
    public synchronized List<Map<String, Object>> doctors() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> doctor : doctorsByPhone.values()) {
            list.add(withoutPassword(doctor));
        }
        return list;
    }

    /** Keeps an object in the store, as an upload would. */
    public synchronized void putObject(String key, byte[] bytes) {
        objects.put(key, bytes);
    }

    /** Logs a phone in from another device, as a second phone would. */
    public synchronized void loginElsewhere(String phone) {
        Map<String, Object> doctor = doctorsByPhone.get(phone);
        newSession(String.valueOf(doctor.get("id")), "another device");
    }

    // ------------------------------------------------------------------ routing

    private void loadConfig() throws IOException {
        String config = new String(Files.readAllBytes(Paths.get(
                System.getProperty("standin.config", "src/main/res/xml/config.xml"))), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<(\\w+) value=\"(/[^\"?]*)\\??\"").matcher(config); // a "?" ends the path
        while (m.find()) {
            keysByPath.put(m.group(2), m.group(1));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            byte[] file = files(path);
            if (file != null) {
                reply(exchange, 200, "application/octet-stream", file);
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Any Authorization of the form "OBS key:sig" or "AWS key:sig" is treated as an object
            // store request, and only the access key before the colon is used. The signature after
            // it is not checked here, and neither is any security token header. Real object
            // storage services refuse a request whose signature does not match.
            if (authorization != null && authorization.matches("(OBS|AWS) .+:.+")) {
                storeObject(exchange, path, authorization.substring(4, authorization.indexOf(':')), body);
                return;
            }
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.startsWith("{")) { // a JSON body (the vision device's API): its fields as parameters
                for (Map.Entry<?, ?> field : ((Map<?, ?>) GSON.fromJson(text, Map.class)).entrySet()) {
                    params.put(String.valueOf(field.getKey()), field.getValue() instanceof String ? (String) field.getValue() : GSON.toJson(field.getValue()));
                }
            } else {
                params.putAll(parseForm(text));
            }
            String key = null;
            String suffix = "";
            for (Map.Entry<String, String> entry : keysByPath.entrySet()) {
                String p = entry.getKey();
                if (path.equals(p) || (p.endsWith("/") && path.startsWith(p) && p.length() > suffix.length())) {
                    key = entry.getValue();
                    suffix = path.substring(Math.min(p.length(), path.length()));
                    if (path.equals(p)) {
                        break;
                    }
                }
            }
            if (key == null) {
                reply(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (key.equals("openAD")) {
                exchange.getResponseHeaders().set("Location", params.get("url"));
                reply(exchange, 302, "text/plain", new byte[0]);
                return;
            }
            if (key.equals("download")) {
                byte[] object = object(params.get("path"));
                reply(exchange, object == null ? 404 : 200, "application/octet-stream", object == null ? new byte[0] : object);
                return;
            }
            String answer;
            synchronized (this) {
                answer = answer(key, exchange.getRequestMethod(), URLDecoder.decode(suffix, "UTF-8"), params,
                        exchange.getRequestHeaders().getFirst("token"),
                        exchange.getRequestHeaders().getFirst("UserAgent"));
            }
            reply(exchange, 200, "application/json;charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized byte[] files(String path) {
        return files.get(path);
    }

    /**
     * An endpoint answered outside this file (see Endpoints): the reply envelope for a request of
     * the logged-in doctor (doctorId), or null to let the generic record store answer.
     */
    public interface Endpoint {
        String answer(StandInServer server, String method, String suffix, Map<String, String> params, String doctorId);
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();

    /** Answers a config key with an endpoint of its own. */
    public void register(String key, Endpoint endpoint) {
        endpoints.put(key, endpoint);
    }

    /** A new id for a record. */
    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    private String answer(String key, String method, String suffix, Map<String, String> params, String token,
                          String device) {
        Session session = null;
        if (!OPEN.contains(key) && !key.startsWith("mw_") && !key.startsWith("baidu_")) { // the vision device and the OCR service keep their own accounts
            session = sessions.get(token);
            if (session == null || session.expired) {
                return envelope(STALE_TOKEN, "登录已过期", null);
            }
            if (session.replacedByDevice != null) {
                return envelope(session.replacedByDevice.equals(session.device) ? STALE_TOKEN : LOGGED_IN_ELSEWHERE,
                        "您的账号已在其它设备登录", null);
            }
        }
        switch (key) {
            case "version":
                return version();
            case "register_sendCode":
                return sendCode(suffix);
            case "register":
                return register(params);
            case "sessions":
                return login(params, device);
            case "deleteSessions":
                sessions.remove(token);
                return envelope(OK, "已退出", null);
            case "resetPwd":
                return resetPassword(params);
            case "securitytokens":
                return securityTokens();
            case "uploadBackId":
                return objects.containsKey(params.get("filePath"))
                        ? envelope(OK, "成功", params.get("filePath")) : envelope("1", "文件不存在", null);
            case "byClient":
                return envelope(OK, "成功", GSON.toJson(new ArrayList<>(store("Ad").values())));
            case "consultations":
                return consult(params, session);
            case "consulting":
                return envelope(OK, "成功", GSON.toJson(page(store("Consultation"), params, "doctorId", session.doctorId)));
            case "todoConsult":
            case "dealtConsulted": {
                Map<String, String> filter = new LinkedHashMap<>(params);
                filter.put("consultationStatus", key.equals("todoConsult") ? "1" : "2");
                return envelope(OK, "成功", GSON.toJson(page(store("Consultation"), filter, "consultationUserId", session.doctorId)));
            }
            case "reports": {
                Map<String, Object> report = new LinkedHashMap<String, Object>(params);
                String id = String.valueOf(nextId++);
                report.put("shareId", id);
                report.put("doctorId", session.doctorId);
                report.put("userName", doctorById(session.doctorId).get("name"));
                report.put("reportDate", String.valueOf(System.currentTimeMillis()));
                FundusEndpoints.describeReport(this, report);
                store("Report").put(id, report);
                return envelope(OK, "保存成功", id);
            }
            case "reportList":
                return envelope(OK, "成功", GSON.toJson(page(store("Report"), params, "doctorId", session.doctorId)));
            case "getUser":
                return envelope(OK, "成功", GSON.toJson(doctorById(session.doctorId)));
            default:
                Endpoint endpoint = endpoints.get(key);
                String answer = endpoint == null ? null
                        : endpoint.answer(this, method, suffix, params, session == null ? null : session.doctorId);
                return answer != null ? answer : generic(key, method, suffix, params, session);
        }
    }

    // ------------------------------------------------------------------ accounts

    private String version() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("os", 1);
        info.put("type", 2);
        info.put("version", version);
        info.put("downloadUrl", url() + "/files/eyeScope.apk");
        info.put("forceupgrade", forceUpgrade);
        info.put("description", description);
        return envelope(OK, "成功", GSON.toJson(info));
    }

    private String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codesByPhone.put(phone, code);
        System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
        return envelope(OK, "验证码已发送", null);
    }

    private boolean codeMatches(Map<String, String> params) {
        String code = codesByPhone.get(params.get("teleno"));
        return code != null && code.equals(params.get("code"));
    }

    private String register(Map<String, String> params) {
        if (!codeMatches(params)) {
            return envelope("1", "验证码错误", null);
        }
        if (doctorsByPhone.containsKey(params.get("teleno"))) {
            return envelope("1", "该手机号已注册", null);
        }
        codesByPhone.remove(params.get("teleno"));
        Map<String, Object> doctor = new LinkedHashMap<>();
        for (String field : new String[]{"orgName", "teleno", "password", "sex", "birthday", "name"}) {
            doctor.put(field, params.get(field));
        }
        addDoctor(doctor);
        return envelope(OK, "注册成功", null);
    }

    private void addDoctor(Map<String, Object> doctor) {
        doctor.put("id", String.valueOf(nextId++));
        doctor.put("orgId", String.valueOf(nextId++));
        doctor.put("clientType", "Doctor");
        doctor.put("orgRoleType", "1"); // the app's codes: 1 管理员 (the one who registered the organisation)
        doctor.put("orgStatus", "0"); // 0 未认证: the organisation awaits the back office's check
        doctor.put("status", "1");
        doctorsByPhone.put(String.valueOf(doctor.get("teleno")), doctor);
    }

    public Map<String, Object> doctorById(String id) {
        for (Map<String, Object> doctor : doctorsByPhone.values()) {
            if (id.equals(doctor.get("id"))) {
                return withoutPassword(doctor);
            }
        }
        return null;
    }

    /** The stored account of a doctor itself (not a copy), for endpoints that change it. */
    public synchronized Map<String, Object> account(String id) {
        for (Map<String, Object> doctor : doctorsByPhone.values()) {
            if (id.equals(doctor.get("id"))) {
                return doctor;
            }
        }
        return null;
    }

    private static Map<String, Object> withoutPassword(Map<String, Object> doctor) {
        Map<String, Object> copy = new LinkedHashMap<>(doctor);
        copy.remove("password");
        return copy;
    }

    private String login(Map<String, String> params, String device) {
        Map<String, Object> doctor = doctorsByPhone.get(params.get("teleno"));
        if (doctor == null) {
            return envelope("1", "该手机号未注册", null);
        }
        if (!String.valueOf(doctor.get("password")).equals(params.get("password"))) {
            return envelope("1", "密码错误", null);
        }
        Map<String, Object> user = withoutPassword(doctor);
        user.put("accessToken", newSession(String.valueOf(doctor.get("id")), device));
        return envelope(OK, "登录成功", GSON.toJson(user));
    }

    private String newSession(String doctorId, String device) {
        String device1 = device == null ? "" : device;
        for (Session session : sessions.values()) {
            if (session.doctorId.equals(doctorId) && session.replacedByDevice == null) {
                session.replacedByDevice = device1;
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(doctorId, device1));
        return token;
    }

    private String resetPassword(Map<String, String> params) {
        Map<String, Object> doctor = doctorsByPhone.get(params.get("teleno"));
        if (doctor == null) {
            return envelope("1", "该手机号未注册", null);
        }
        if (!codeMatches(params)) {
            return envelope("1", "验证码错误", null);
        }
        codesByPhone.remove(params.get("teleno"));
        doctor.put("password", params.get("password"));
        return envelope(OK, "密码已重置", null);
    }

    // ------------------------------------------------------------------ object store

    private String securityTokens() {
        String accessKey = "AK" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        storeKeys.put(accessKey, false);
        Map<String, Object> tokens = new LinkedHashMap<>();
        tokens.put("accessKeyId", accessKey);
        tokens.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        tokens.put("securityToken", UUID.randomUUID().toString().replace("-", ""));
        // The expiration is only reported to the client. The issued key stays valid past it until
        // expireStoreKeys is called, whereas a real store refuses temporary credentials once they
        // expire.
        tokens.put("expiration", String.valueOf(System.currentTimeMillis() + 3600_000));
        return envelope(OK, "成功", GSON.toJson(tokens));
    }

    /** PUT /bucket/key with a key it issued keeps the object; anything else is refused. */
    private void storeObject(HttpExchange exchange, String path, String accessKey, byte[] body) throws IOException {
        boolean valid;
        synchronized (this) {
            valid = Boolean.FALSE.equals(storeKeys.get(accessKey));
            // Only PUT keeps an object here. A GET or any other method with a valid key gets 405,
            // as does a PUT whose path has no second segment, whereas the real store serves a GET
            // back. The first path segment is taken as the bucket but otherwise ignored, so every
            // bucket shares one key space in this stub, unlike real buckets, which each hold their
            // own objects.
            if (valid && exchange.getRequestMethod().equals("PUT") && path.indexOf('/', 1) > 0) {
                objects.put(URLDecoder.decode(path.substring(path.indexOf('/', 1) + 1), "UTF-8"), body);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                reply(exchange, 200, "text/plain", new byte[0]);
                return;
            }
        }
        String code = valid ? "MethodNotAllowed" : "InvalidAccessKeyId";
        reply(exchange, valid ? 405 : 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                + code + "</Code><Message>" + code + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ consultations

    /** A consultation sent to another doctor: pending ("1") until that doctor reports on it. */
    private String consult(Map<String, String> params, Session session) {
        Map<String, Object> consultation = new LinkedHashMap<String, Object>(params);
        String id = String.valueOf(nextId++);
        Map<String, Object> me = doctorById(session.doctorId);
        consultation.put("id", id);
        consultation.put("doctorId", session.doctorId);
        consultation.put("userName", me.get("name"));
        consultation.put("orgName", me.get("orgName"));
        consultation.put("consultationStatus", "1");
        consultation.put("consultationDate", String.valueOf(System.currentTimeMillis()));
        consultation.put("examineEncryptId", params.get("examineId"));
        FundusEndpoints.describeConsultation(this, consultation);
        store("Consultation").put(id, consultation);
        return envelope(OK, "提交成功", id);
    }

    // ------------------------------------------------------------------ records

    /**
     * addX (POST) keeps a record of kind X; getX/id and putX, deleteX/id reach one record; getXByDoctor
     * and getX without an id list the doctor's records, filtered by the parameters that are record
     * fields and paged by pgIndex (from 0) and pgCnt.
     */
    private String generic(String key, String method, String suffix, Map<String, String> params, Session session) {
        Matcher m = Pattern.compile("^(add|get|put|delete)(.+?)(ByDoctor)?$").matcher(key);
        if (!m.matches()) {
            return envelope("1", "不支持的接口: " + key, null);
        }
        String kind = m.group(2);
        Map<String, Map<String, Object>> store = store(kind);
        String id = !suffix.isEmpty() ? suffix.split("/")[0] : params.containsKey("id") ? params.get("id") : params.get("encryptId");
        switch (m.group(1)) {
            case "add": {
                Map<String, Object> record = new LinkedHashMap<String, Object>(params);
                String newId = String.valueOf(nextId++);
                record.put("id", newId);
                record.put("encryptId", newId);
                record.put("doctorId", session.doctorId);
                record.put("createTime", String.valueOf(System.currentTimeMillis()));
                store.put(newId, record);
                return envelope(OK, "保存成功", newId);
            }
            case "put": {
                Map<String, Object> record = store.get(id);
                if (record == null) {
                    return envelope("1", "记录不存在", null);
                }
                record.putAll(params);
                record.put("id", id);
                return envelope(OK, "修改成功", GSON.toJson(record));
            }
            case "delete":
                return store.remove(id) == null ? envelope("1", "记录不存在", null) : envelope(OK, "删除成功", null);
            default:
                if (m.group(3) == null && id != null && store.containsKey(id)) {
                    return envelope(OK, "成功", GSON.toJson(store.get(id)));
                }
                return envelope(OK, "成功", GSON.toJson(page(store, params, "doctorId", session.doctorId)));
        }
    }

    /**
     * The records whose field owner equals ownerId, newest first, with their patient's fields
     * (name, sex, age ...) where they name one, filtered and paged as the parameters say.
     */
    public Map<String, Object> page(Map<String, Map<String, Object>> store, Map<String, String> params,
                                     String owner, String ownerId) {
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> stored : store.values()) {
            Map<String, Object> record = withCustomer(stored);
            boolean keep = ownerId.equals(record.get(owner));
            for (Map.Entry<String, String> param : params.entrySet()) {
                Object value = record.get(param.getKey());
                if (keep && value != null && !param.getValue().isEmpty() && !param.getKey().equals("id")) {
                    keep = param.getValue().equals(String.valueOf(value));
                }
            }
            if (keep) {
                matching.add(0, record);
            }
        }
        int index = parseInt(params.get("pgIndex"), 0);
        int count = parseInt(params.get("pgCnt"), matching.size());
        int from = Math.min(index * count, matching.size());
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", matching.subList(from, Math.min(from + count, matching.size())));
        page.put("count", matching.size());
        return page;
    }

    private Map<String, Object> withCustomer(Map<String, Object> record) {
        Map<String, Map<String, Object>> customers = records.get("Customers");
        Object customerId = record.get("customerEncryptId");
        if (customers == null || customerId == null || !customers.containsKey(String.valueOf(customerId))) {
            return record;
        }
        Map<String, Object> joined = new LinkedHashMap<>(record);
        for (Map.Entry<String, Object> field : PatientEndpoints.customer(this, customers.get(String.valueOf(customerId))).entrySet()) {
            if (!joined.containsKey(field.getKey())) {
                joined.put(field.getKey(), field.getValue());
            }
        }
        return joined;
    }

    public Map<String, Map<String, Object>> store(String kind) {
        Map<String, Map<String, Object>> store = records.get(kind);
        if (store == null) {
            store = new LinkedHashMap<>();
            records.put(kind, store);
        }
        return store;
    }

    /** Keeps a record of a kind for a doctor, as the app's add endpoints do; returns its id. */
    public synchronized String add(String kind, String phone, Map<String, ?> fields) {
        Map<String, Object> record = new LinkedHashMap<String, Object>(fields);
        String id = String.valueOf(nextId++);
        record.put("id", id);
        record.put("encryptId", id);
        record.put("doctorId", doctorsByPhone.get(phone).get("id"));
        record.put("createTime", String.valueOf(System.currentTimeMillis()));
        store(kind).put(id, record);
        return id;
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ------------------------------------------------------------------ helpers

    public static String envelope(String code, String message, String returnObject) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("responseCode", code);
        envelope.put("returnMsg", message);
        if (returnObject != null) {
            envelope.put("returnObject", returnObject.startsWith("{") || returnObject.startsWith("[")
                    ? GSON.fromJson(returnObject, Object.class) : returnObject);
        }
        return GSON.toJson(envelope);
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
