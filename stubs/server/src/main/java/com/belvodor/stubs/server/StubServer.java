/*
 * Stand-in for the app's API server, which can't be had here. A small working server on
 * com.sun.net.httpserver: accounts, SMS codes (printed on the console, as no SMS gateway can be
 * had), sessions keyed by the sid the app sends (header "sid", or a "sid" query/form value),
 * students, avatars, follows, feedback, bookings, paged product and article lists. Its data
 * (categories, conditions, products, banners, articles) is read from stubdata.json beside it.
 * Replies are JSON whose keys are the field names of the app's protocol classes.
 *
 * Alone: mvn -q test-compile exec:java@server [-Dstub.port=8686]
 * In a test: StubServer s = StubServer.start(0); System.setProperty("app.server.url", s.url());
 */
package com.belvodor.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Calls that answer -101 (the app then logs out) for a session that has not logged in. */
    private static final Set<String> NEEDS_LOGIN = new HashSet<String>(Arrays.asList("api/users/profile",
            "api/users/create_avatar", "api/students/update", "api/users/create_student", "api/users/logout",
            "api/users/feed_back", "api/users/course", "api/payments/wxpay"));
    private static final String DATA_FILE = "stubs/server/src/main/resources/stubdata.json";

    /** The logged-in side of a session: an account made by register or third_login. */
    static class Account {
        long id;
        String mobile = "";
        String password;
        String location;
        String avatar_small_url;
        Student student;
        List<Map<String, Object>> bookings = new ArrayList<>();
    }

    /** Same field names as the app's StudentB. */
    static class Student {
        long id;
        String name = "";
        String mobile = "";
        String birthday_at = "";
        int age;
        String age_text;
        String interest_course;
        String interest_course_text;
    }

    static class Session {
        Account account;
        Map<String, String> device = new HashMap<>();
    }

    /** One request: its parameters (query and form), uploaded files, session and account. */
    static class Ctx {
        HttpExchange ex;
        Map<String, String> q = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String sid;
        Session session;
        Account account;

        String p(String name) {
            String v = q.get(name);
            return v == null ? "" : v.trim();
        }
    }

    private final JsonObject data;
    private final int pageSize;
    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Integer, Integer> bookedCounts = new HashMap<>();
    private final Map<Integer, Integer> followCounts = new HashMap<>();
    private final Map<Integer, Integer> clickCounts = new HashMap<>();
    private final Set<String> follows = new HashSet<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<Map<String, String>> pushReceipts = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private long nextId = 10001;

    private StubServer(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(openData(), StandardCharsets.UTF_8)).getAsJsonObject();
        pageSize = data.get("page_size").getAsInt();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
    }

    private static InputStream openData() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubdata.json");
        return in != null ? in : new FileInputStream(DATA_FILE);
    }

    /** Starts a server on the port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to the mobile (what the console shows), for tests; null if none. */
    public synchronized String smsCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** How many times the session called the path (e.g. "api/users/push_token"), for tests. */
    public synchronized int calls(String sid, String path) {
        return Collections.frequency(calls, sid + " " + path);
    }

    /** What the session's device stored (push_token, push_from, client_status), for tests. */
    public synchronized Map<String, String> device(String sid) {
        return sessions.containsKey(sid) ? new HashMap<>(sessions.get(sid).device) : null;
    }

    /** The push receipts received (sid, ids, push_codes, action), for tests. */
    public synchronized List<Map<String, String>> pushReceipts() {
        return new ArrayList<>(pushReceipts);
    }

    /** The feedback received, "account id: text" each, for tests. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("[stub-server] API stand-in listening on " + s.url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ request handling

    private synchronized void serve(HttpExchange ex) throws IOException {
        Ctx c = new Ctx();
        c.ex = ex;
        parseParams(c.q, ex.getRequestURI().getRawQuery(), false);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(c, body, type);
        } else if (body.length > 0) {
            parseParams(c.q, new String(body, StandardCharsets.UTF_8), true);
        }
        c.sid = ex.getRequestHeaders().getFirst("sid");
        if (c.sid == null || c.sid.isEmpty()) c.sid = c.q.get("sid");
        if (c.sid != null && !c.sid.isEmpty()) {
            // a sid this server does not know (e.g. from before a restart) starts a new, logged-out session
            if (!sessions.containsKey(c.sid)) sessions.put(c.sid, new Session());
            c.session = sessions.get(c.sid);
            c.account = c.session.account;
        }

        // from the raw request target: a path that starts with "//" would otherwise read as a host
        String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("^/+|/+$", "");
        if (path.startsWith("files/")) {
            byte[] f = path.equals("files/" + str(data.getAsJsonObject("update"), "apk")) ? apkBytes() : files.get(path.substring(6));
            send(ex, f == null ? 404 : 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png",
                    f == null ? new byte[0] : f);
            return;
        }
        if (path.startsWith("images/")) {
            send(ex, 200, "image/png", placeholderPng(path));
            return;
        }
        calls.add(c.sid + " " + path);
        Object r = route(c, path);
        if (r instanceof String) {
            send(ex, 200, "text/html; charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
        } else if (r == null) {
            send(ex, 404, "application/json; charset=utf-8", GSON.toJson(reply(c, 404, "未知接口: " + path)).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(Ctx c, String path) {
        if (path.startsWith("m/articles/")) return articlePage(c, path.substring(11));
        if (c.account == null && NEEDS_LOGIN.contains(path)) return reply(c, -101, "请先登录");
        switch (path) {
            case "api/users/active": return active(c);
            case "api/students/get_verification_code": return verificationCode(c);
            case "api/users/register": return register(c);
            case "api/users/login": return login(c);
            case "api/users/third_login": return thirdLogin(c);
            case "api/users/profile": return profile(c, "");
            case "api/users/create_avatar": return createAvatar(c);
            case "api/students/update": return updateStudent(c);
            case "api/users/get_ages": return with(reply(c, 0, ""), "ages", data.get("ages"));
            case "api/users/get_interest_course":
            case "api/products/categories": return with(reply(c, 0, ""), "categories", withAbsUrls(c, "categories"));
            case "api/products/get_conditions": return with(reply(c, 0, ""), "conditions", withAbsUrls(c, "conditions"));
            case "api/users/create_student": return createStudent(c);
            case "api/users/logout": c.session.account = null; return reply(c, 0, "已退出登录");
            case "api/users/feed_back": return feedBack(c);
            case "api/users/course": return courses(c);
            case "api/products": return products(c);
            case "api/products/show": return productShow(c);
            case "m/users/get_script": return script(c);
            case "api/weixin_articles": return articles(c);
            case "api/weixin_articles/calculate_follow_num": return follow(c);
            case "api/users/push_token": return store(c, "push_token", "push_from");
            case "api/users/client_status": return store(c, "client_status");
            case "api/users/push_receipt": return pushReceipt(c);
            case "api/payments/wxpay": return wxpay(c);
            case "api/soft_versions/update": return update(c);
            case "m/users/about_us": return html("关于我们", esc(str(data, "about_us")));
            case "m/users/create_order":
            case "m/products/apply": return createOrder(c);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ accounts and sessions

    private Object active(Ctx c) {
        c.sid = UUID.randomUUID().toString().replace("-", "");
        c.session = new Session();
        c.session.device.put("imei", c.p("imei"));
        c.session.device.put("imsi", c.p("imsi"));
        sessions.put(c.sid, c.session);
        return reply(c, 0, "激活成功");
    }

    private Object verificationCode(Ctx c) {
        String mobile = c.p("mobile");
        if (!mobile.matches("1\\d{10}")) return reply(c, 1, "请输入正确的手机号");
        String rnd = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(rnd, new String[]{mobile, code});
        lastCodes.put(mobile, code);
        System.out.println("[stub-server] SMS code for " + mobile + ": " + code);
        return with(reply(c, 0, "验证码已发送"), "random", rnd);
    }

    /** Null when the code matches the one sent to the mobile under this random (then used up). */
    private String checkCode(Ctx c, String mobile) {
        if (c.p("random").isEmpty() || c.p("auth_code").isEmpty()) return "请输入验证码";
        String[] sent = codes.get(c.p("random"));
        if (sent == null || !sent[0].equals(mobile)) return "请先获取验证码";
        if (!sent[1].equals(c.p("auth_code"))) return "验证码错误";
        codes.remove(c.p("random"));
        return null;
    }

    private Object register(Ctx c) {
        String mobile = c.p("mobile");
        String password = c.p("password");
        if (!mobile.matches("1\\d{10}")) return reply(c, 1, "请输入正确的手机号");
        if (password.length() < 4 || password.length() > 16) return reply(c, 1, "密码长度应为4到16位");
        if (accounts.containsKey(mobile)) return reply(c, 1, "该手机号已注册");
        String wrong = checkCode(c, mobile);
        if (wrong != null) return reply(c, 1, wrong);
        Account a = newAccount(mobile, mobile.substring(0, 3) + "****" + mobile.substring(7));
        a.mobile = mobile;
        a.password = password;
        bind(c, a);
        return with(reply(c, 0, "注册成功"), "has_student", false);
    }

    private Object login(Ctx c) {
        String mobile = c.p("mobile");
        Account a = accounts.get(mobile);
        if (mobile.isEmpty() || a == null || a.password == null) return reply(c, 1, "该手机号未注册");
        if (!c.p("password").isEmpty()) {
            if (!c.p("password").equals(a.password)) return reply(c, 1, "密码错误");
        } else {
            String wrong = checkCode(c, mobile);
            if (wrong != null) return reply(c, 1, wrong);
        }
        bind(c, a);
        return with(reply(c, 0, "登录成功"), "has_student", a.student != null);
    }

    private Object thirdLogin(Ctx c) {
        String openid = c.p("openid").isEmpty() ? c.p("access_token") : c.p("openid");
        if (c.p("third_name").isEmpty() || openid.isEmpty()) return reply(c, 1, "第三方登录信息不完整");
        String key = c.p("third_name") + ":" + openid;
        Account a = accounts.get(key);
        if (a == null) a = newAccount(key, c.p("third_name") + "用户");
        bind(c, a);
        return user(c, reply(c, 0, "登录成功"));
    }

    private Account newAccount(String key, String location) {
        Account a = new Account();
        a.id = nextId++;
        a.location = location;
        accounts.put(key, a);
        return a;
    }

    /** Ties the account to the request's session; a request without a known session gets one. */
    private void bind(Ctx c, Account a) {
        if (c.session == null) {
            if (c.sid == null || c.sid.isEmpty()) c.sid = UUID.randomUUID().toString().replace("-", "");
            c.session = new Session();
            sessions.put(c.sid, c.session);
        }
        c.session.account = a;
        c.account = a;
    }

    /** Puts the UserP fields of the logged-in account into r. */
    private Map<String, Object> user(Ctx c, Map<String, Object> r) {
        r.put("sid", c.sid);
        r.put("id", c.account.id);
        r.put("location", c.account.location);
        r.put("avatar_small_url", c.account.avatar_small_url);
        return r;
    }

    private Object profile(Ctx c, String reason) {
        Map<String, Object> r = reply(c, 0, reason);
        r.put("user", user(c, new LinkedHashMap<>()));
        r.put("student", c.account.student);
        return r;
    }

    private Object createAvatar(Ctx c) {
        byte[] f = c.files.get("upload_file_avatar");
        if (f == null || f.length == 0) return reply(c, 1, "请选择头像图片");
        String name = "avatar_" + c.account.id + "_" + System.currentTimeMillis() + ".png";
        files.put(name, f);
        c.account.avatar_small_url = abs(c, "/files/" + name);
        return user(c, reply(c, 0, "头像已更新"));
    }

    private Object updateStudent(Ctx c) {
        if (c.p("name").isEmpty() && c.p("birthday_at").isEmpty() && c.p("mobile").isEmpty()
                && c.p("age").isEmpty() && c.p("interest_course").isEmpty()) {
            return reply(c, 1, "没有要修改的内容");
        }
        if (!c.p("mobile").isEmpty()) {
            if (!c.p("mobile").matches("1\\d{10}")) return reply(c, 1, "请输入正确的手机号");
            String wrong = checkCode(c, c.p("mobile"));
            if (wrong != null) return reply(c, 1, wrong);
        }
        String wrong = setStudent(c);
        return wrong != null ? reply(c, 1, wrong) : profile(c, "修改成功");
    }

    private Object createStudent(Ctx c) {
        if (c.p("name").isEmpty() && c.p("age").isEmpty() && c.p("interest_course").isEmpty()) return reply(c, 1, "请填写学员信息");
        String wrong = setStudent(c);
        return reply(c, wrong == null ? 0 : 1, wrong == null ? "学员信息已保存" : wrong);
    }

    /** Writes the given student fields (creating the student); a reason when one is invalid. */
    private String setStudent(Ctx c) {
        int age = -1;
        if (!c.p("age").isEmpty()) {
            age = toInt(c.p("age"), -1);
            if (!data.getAsJsonObject("ages").has("" + age)) return "请选择正确的年龄";
        }
        String text = "";
        if (!c.p("interest_course").isEmpty()) {
            for (String t : c.p("interest_course").split(",")) {
                JsonObject cat = category(t.trim());
                if (cat == null) return "未知的课程: " + t;
                text += str(cat, "name") + ",";
            }
        }
        Student s = c.account.student;
        if (s == null) {
            s = c.account.student = new Student();
            s.id = c.account.id;
            s.mobile = c.account.mobile;
        }
        if (!c.p("name").isEmpty()) s.name = c.p("name");
        if (!c.p("birthday_at").isEmpty()) s.birthday_at = c.p("birthday_at");
        if (!c.p("mobile").isEmpty()) s.mobile = c.p("mobile");
        if (age >= 0) {
            s.age = age;
            s.age_text = data.getAsJsonObject("ages").get("" + age).getAsString();
        }
        if (!text.isEmpty()) {
            s.interest_course = c.p("interest_course");
            s.interest_course_text = text;
        }
        return null;
    }

    private Object feedBack(Ctx c) {
        if (c.p("content").isEmpty()) return reply(c, 1, "请填写反馈内容");
        feedback.add(c.account.id + ": " + c.p("content"));
        System.out.println("[stub-server] feedback from " + c.account.id + ": " + c.p("content"));
        return reply(c, 0, "感谢您的反馈");
    }

    private Object store(Ctx c, String... names) {
        if (c.session == null) return reply(c, 1, "设备未激活");
        for (String n : names) {
            if (c.p(n).isEmpty()) return reply(c, 1, "缺少参数 " + n);
            c.session.device.put(n, c.p(n));
        }
        return reply(c, 0, "");
    }

    private Object pushReceipt(Ctx c) {
        String ids = c.p("ids").isEmpty() ? c.p("id") : c.p("ids");
        String pushCodes = c.p("push_codes").isEmpty() ? c.p("push_code") : c.p("push_codes");
        if (ids.isEmpty() || c.p("action").isEmpty()) return reply(c, 1, "缺少消息id或动作");
        Map<String, String> r = new LinkedHashMap<>();
        r.put("sid", c.sid);
        r.put("ids", ids);
        r.put("push_codes", pushCodes);
        r.put("action", c.p("action"));
        pushReceipts.add(r);
        return reply(c, 0, "");
    }

    // ------------------------------------------------------------------ products and articles

    private Object products(Ctx c) {
        List<Object> list = new ArrayList<>();
        String[] cond = c.p("condition").split("=", 2);
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!matches(p, "is_hot", c.p("is_hot")) || !matches(p, "category_id", c.p("category_id"))
                    || !matches(p, "category_no", c.p("category_no"))) {
                continue;
            }
            if (!c.p("condition").isEmpty()) {
                if (cond.length < 2 || !(cond[0].equals("age_group_range") || cond[0].equals("is_hot")
                        || cond[0].equals("category_id") || cond[0].equals("category_no"))) {
                    return reply(c, 1, "不支持的筛选条件: " + c.p("condition"));
                }
                if (!matches(p, cond[0], cond[1])) continue;
            }
            // the data lists products oldest first: is_newest puts them the other way round
            list.add(toInt(c.p("is_newest"), 0) > 0 ? 0 : list.size(), productItem(c, p));
        }
        Map<String, Object> r = page(c, "products", list);
        r.put("banners", withAbsUrls(c, "banners"));
        r.put("categories", withAbsUrls(c, "categories"));
        return r;
    }

    /** Whether the product passes one filter; an empty value passes everything. */
    private boolean matches(JsonObject p, String key, String value) {
        if (value.isEmpty()) return true;
        if (key.equals("is_hot")) return toInt(value, 0) <= 0 || p.get("is_hot").getAsInt() == 1;
        if (key.equals("age_group_range")) {
            String[] r = value.replaceAll("[()\\s]", "").split(",");
            int from = toInt(r[0], 0);
            int to = r.length > 1 ? toInt(r[1], from) : from;
            return p.get("age_min").getAsInt() <= to && p.get("age_max").getAsInt() >= from;
        }
        if (key.equals("category_id") && toInt(value, -1) == 0) return true;
        JsonObject cat = category(value);
        return cat != null && p.getAsJsonArray("category_ids").contains(cat.get("id"));
    }

    /** The category whose id or category_no is the text, or null. */
    private JsonObject category(String idOrNo) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject();
            if (str(cat, "id").equals(idOrNo) || str(cat, "category_no").equals(idOrNo)) return cat;
        }
        return null;
    }

    /** The product the request names by product_no or product_id, or null. */
    private JsonObject product(Ctx c) {
        return product(c.p("product_no"), c.p("product_id"));
    }

    private JsonObject product(String no, String id) {
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "product_no").equals(no) || str(p, "product_id").equals(id)) return p;
        }
        return null;
    }

    private Map<String, Object> productItem(Ctx c, JsonObject p) {
        Map<String, Object> m = new LinkedHashMap<>();
        int id = p.get("product_id").getAsInt();
        m.put("product_id", id);
        m.put("product_no", str(p, "product_no"));
        m.put("name", str(p, "name"));
        m.put("introduce", str(p, "introduce"));
        m.put("image_small_url", abs(c, str(p, "image_small_url")));
        m.put("get_the_num", p.get("get_the_num").getAsInt() + count(bookedCounts, id));
        m.put("is_hot", p.get("is_hot").getAsInt());
        m.put("tags", p.get("tags"));
        return m;
    }

    private Object productShow(Ctx c) {
        JsonObject p = product(c);
        if (p == null) return reply(c, 1, "课程不存在");
        Map<String, Object> d = productItem(c, p);
        d.put("id", d.remove("product_id"));
        for (String k : new String[]{"age_group", "crowd", "teaching_mode", "teaching_form", "equipment", "flow_path"}) {
            d.put(k, str(p, k));
        }
        d.put("url", abs(c, "/m/products/apply?product_no=" + str(p, "product_no")));
        List<String> names = new ArrayList<>();
        for (JsonElement id : p.getAsJsonArray("category_ids")) {
            names.add(str(category(id.getAsString()), "name"));
        }
        d.put("category_ids_text", names);
        Map<String, Object> r = reply(c, 0, "");
        r.put("details", d);
        r.put("has_student", c.account != null && c.account.student != null);
        return r;
    }

    private Object script(Ctx c) {
        JsonObject p = product(c);
        return p == null ? reply(c, 1, "课程不存在") : with(reply(c, 0, ""), "content", str(p, "script"));
    }

    private Object courses(Ctx c) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> b : c.account.bookings) {
            Map<String, Object> m = productItem(c, product("", "" + b.get("product_id")));
            m.put("title", m.get("name"));
            m.put("student_name", b.get("student_name"));
            m.put("get_time", b.get("get_time"));
            list.add(0, m);
        }
        return page(c, "courses", list);
    }

    private Object createOrder(Ctx c) {
        JsonObject p = product(c);
        if (p == null) return html("预约失败", "课程不存在");
        if (c.account == null) return html("预约失败", "请先登录后再预约");
        int id = p.get("product_id").getAsInt();
        for (Map<String, Object> b : c.account.bookings) {
            if (b.get("product_id").equals(id)) return html("已预约", "您已预约过「" + esc(str(p, "name")) + "」");
        }
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("product_id", id);
        Student s = c.account.student;
        b.put("student_name", s != null && !s.name.isEmpty() ? s.name : c.account.location);
        b.put("get_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        c.account.bookings.add(b);
        bookedCounts.put(id, count(bookedCounts, id) + 1);
        return html("预约成功", "已为您预约「" + esc(str(p, "name")) + "」免费试听课");
    }

    private Object articles(Ctx c) {
        int classify = toInt(c.p("classify"), 0);
        List<Object> list = new ArrayList<>();
        String follower = follower(c);
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (classify != 0 && a.get("classify").getAsInt() != classify) continue;
            int id = a.get("id").getAsInt();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            for (String k : new String[]{"title", "content", "updated_at"}) {
                m.put(k, str(a, k));
            }
            m.put("image_small_url", abs(c, str(a, "image_small_url")));
            m.put("url", abs(c, "/m/articles/" + id));
            m.put("click_num", "" + (a.get("click_num").getAsInt() + count(clickCounts, id)));
            m.put("follow_num", "" + (a.get("follow_num").getAsInt() + count(followCounts, id)));
            m.put("is_follow_for_app", follows.contains(follower + "/" + id));
            list.add(m);
        }
        Map<String, Object> r = page(c, "weixin_articles", list);
        if (c.p("classify").isEmpty()) r.put("classifies", data.get("classifies"));
        return r;
    }

    /** Who follows: the account when logged in, else the session. */
    private String follower(Ctx c) {
        return c.account != null ? "a" + c.account.id : "s" + c.sid;
    }

    private JsonObject article(String id) {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private Object follow(Ctx c) {
        JsonObject a = article(c.p("id"));
        if (a == null) return reply(c, 1, "文章不存在");
        if (c.session == null) return reply(c, 1, "设备未激活");
        int id = a.get("id").getAsInt();
        if (!follows.add(follower(c) + "/" + id)) return reply(c, 1, "您已关注过这篇文章");
        followCounts.put(id, count(followCounts, id) + 1);
        return reply(c, 0, "关注成功");
    }

    private Object articlePage(Ctx c, String id) {
        JsonObject a = article(id);
        if (a == null) return html("文章不存在", "文章不存在");
        clickCounts.put(a.get("id").getAsInt(), count(clickCounts, a.get("id").getAsInt()) + 1);
        return html(esc(str(a, "title")), esc(str(a, "content")));
    }

    // ------------------------------------------------------------------ update and payment

    private Object update(Ctx c) {
        JsonObject u = data.getAsJsonObject("update");
        String version = c.p("version");
        if (version.isEmpty()) version = c.ex.getRequestHeaders().getFirst("version");
        if (version == null || version.isEmpty()) version = "1.0";
        Map<String, Object> r = reply(c, 0, "");
        if (compareVersions(str(u, "version_name"), version) <= 0) {
            r.put("error_reason", "已是最新版本");
            r.put("file_url", "");
            return r;
        }
        r.put("file_url", abs(c, "/files/" + str(u, "apk")));
        r.put("version_name", str(u, "version_name"));
        r.put("feature", str(u, "feature"));
        r.put("force_update", u.get("force_update").getAsInt());
        return r;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? toInt(x[i], 0) : 0) - (i < y.length ? toInt(y[i], 0) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** A few KB of bytes standing in for the newer APK. */
    private byte[] apkBytes() {
        byte[] b = new byte[4096];
        new Random(str(data.getAsJsonObject("update"), "apk").hashCode()).nextBytes(b);
        return b;
    }

    private Object wxpay(Ctx c) {
        String id = !c.p("product_id").isEmpty() ? c.p("product_id") : !c.p("order_id").isEmpty() ? c.p("order_id") : c.p("id");
        if (product(c.p("product_no"), id) == null) return reply(c, 1, "订单不存在");
        JsonObject w = data.getAsJsonObject("wxpay");
        Map<String, String> f = new TreeMap<>();
        f.put("appid", str(w, "appid"));
        f.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        f.put("package", "Sign=WXPay");
        f.put("partnerid", str(w, "partnerid"));
        f.put("prepayid", "wx" + System.currentTimeMillis() + random.nextInt(1000));
        f.put("timestamp", "" + System.currentTimeMillis() / 1000);
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        f.put("sign", md5(s.append("key=").append(str(w, "key")).toString()));
        f.put("package_value", f.remove("package"));
        Map<String, Object> r = reply(c, 0, "");
        r.putAll(f);
        return r;
    }

    private static String md5(String s) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, Object> reply(Ctx c, int error, String reason) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error", error);
        r.put("error_code", error);
        r.put("error_reason", reason);
        r.put("error_url", "");
        r.put("sid", c.sid);
        return r;
    }

    private static Map<String, Object> with(Map<String, Object> r, String key, Object value) {
        r.put(key, value);
        return r;
    }

    /** One page of the list under the key, with current_page and total_page. */
    private Map<String, Object> page(Ctx c, String key, List<Object> all) {
        int page = Math.max(1, toInt(c.p("page"), 1));
        Map<String, Object> r = reply(c, 0, "");
        r.put("current_page", page);
        r.put("total_page", Math.max(1, (all.size() + pageSize - 1) / pageSize));
        r.put(key, all.subList(Math.min((page - 1) * pageSize, all.size()), Math.min(page * pageSize, all.size())));
        return r;
    }

    private static int count(Map<Integer, Integer> m, int id) {
        Integer n = m.get(id);
        return n == null ? 0 : n;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) ? "" : o.get(key).getAsString();
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Absolute URL on this server, as the request reached it. */
    private static String abs(Ctx c, String path) {
        String host = c.ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + c.ex.getLocalAddress().getPort()) + path;
    }

    /** A copy of the data list whose "..._url" paths are absolute URLs on this server. */
    private JsonArray withAbsUrls(Ctx c, String key) {
        JsonArray list = data.getAsJsonArray(key).deepCopy();
        for (JsonElement e : list) {
            for (String k : e.getAsJsonObject().keySet()) {
                if (k.endsWith("_url")) e.getAsJsonObject().addProperty(k, abs(c, str(e.getAsJsonObject(), k)));
            }
        }
        return list;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>";
    }

    /**
     * Splits on '&' and on the first '=' of each part, as the app sends some query values
     * unencoded. A form body is decoded fully; a query
     * value only where it holds a valid %XX escape, and '+' stays as it is.
     */
    private static void parseParams(Map<String, String> into, String s, boolean form) {
        if (s == null) return;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i);
            String v = i < 0 ? "" : part.substring(i + 1);
            into.put(decode(k, form), decode(v, form));
        }
    }

    private static String decode(String s, boolean form) {
        if (!form && !s.contains("%")) return s;
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** multipart/form-data: text parts become parameters, file parts go to c.files. */
    private static void parseMultipart(Ctx c, byte[] body, String type) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.contains("name=\"")) continue;
            String head = part.substring(0, h);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            String value = part.substring(h + 4);
            byte[] bytes = value.substring(0, value.length() - (value.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                c.files.put(name, bytes);
            } else {
                c.q.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** A plain one-colour picture for every image the data names, its colour taken from the name. */
    private static byte[] placeholderPng(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
