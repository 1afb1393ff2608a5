/*
 * Stand-in for the signing server, the cloud service that the app's SignApi talks to and that
 * cannot be had here. It answers every SignApi call on a loopback port (POST /<method> with a JSON
 * body holding the access token "at"; reply {"result":0,...} or {"result":N} with N one of the
 * server codes of util/ErrorMessages), from what it keeps in memory: accounts, sessions, profiles
 * and images, contacts, templates, contracts with signers, documents, page images and sign fields,
 * logs, codes, devices, OTP seeds, face and UAF enrolments. A face check passes any picture that
 * decodes, for a user whose face auth is on: the face itself is not compared. Codes a real server
 * would send by SMS or e-mail are printed on the console ("code <target> <code>"). Pushed face
 * and UAF requests go to the push relay through a Pusher.
 *
 * Start: java -cp <classes>:<android-all jar> standin.SignServer [port], default 8090; the console
 * then takes the commands listed in main.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Each POST body is parsed as JSON and passed by serve to the synchronized handle, which
 * dispatches on the path through call. A Fail thrown anywhere becomes the reply {"result": code},
 * any other exception gives 56, and a body that is not JSON gives 3. All state lives in this one
 * instance's maps, and handle and the Java API methods lock on it, so calls run one at a time
 * despite the thread pool. One counter, nextId, numbers users, contracts, documents and seals
 * alike. Page images are drawn on first use, drawn over when a user signs, and kept encoded until
 * changed bumps their updatetime.
 */
public class SignServer {

    /** Asks the push relay to push a request to a user; true when the user was connected. */
    public interface Pusher {
        boolean push(String userId, int pushType, String reqId, String token, String clientData);
    }

    static final long DAY = 86400;
    // Page size in pixels (A4 at 96 dpi), margin and line height of the drawn text
    static final int PAGE_W = 794, PAGE_H = 1123, MARGIN = 60, LINE = 28;
    static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 18);
    // Account settings sent with the user info
    static final int DEFAULT_EXPIRED_DAYS = 30, DEFAULT_WARN_DAYS = 3, MAX_RECIPIENTS = 7, MAX_DOCS = 5;
    // Wrong second factors for one contract before the server refuses further tries (66)
    static final int MAX_AUTH_FAILS = 5;
    // Codes and pushed or UAF requests stay valid this long (seconds)
    static final long CODE_LIFE = 600, REQUEST_LIFE = 300, SESSION_LIFE = 7 * DAY;
    static final String EMAIL = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}", PHONE = "1[34578]\\d{9}";
    // OTP token type handed out: 2 is the 6-digit TOTP with SHA-1 and a 60 s step (MobileOTPImpl)
    static final int OTP_ALGID = 2;

    /** A server code as the reply's result. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    static void failIf(boolean bad, int code) {
        if (bad) {
            throw new Fail(code);
        }
    }

    static class User {
        int id;
        String password; // null: known only as a recipient, not registered yet
        JSONObject info = new JSONObject(); // profile fields as queryUserInfo sends them
        String signImg, headImg, face, uafToken = "";
        Map<Integer, String> seals = new LinkedHashMap<>();
        Map<String, String> uafKeys = new HashMap<>(); // UAF key id -> secret hex
        byte[] otpSeed;
    }

    static class Session {
        int userId;
        long expires;
    }

    static class Code {
        String code, purpose;
        int userId;
        long expires;
    }

    /** A UAF or face request waiting for its answer. */
    static class Request {
        String id, kind, challenge, clientData;
        int userId;
        long time;
    }

    static class Signer {
        int userId, number, signType, authType, signState; // signState 0 pending, 1 signed, 2 refused
        String name, phone, reason;
        long signTime, refuseTime;
    }

    static class Contract {
        int id, creator, expiredDays, warnDays;
        boolean ordered;
        String name, title, message, number;
        long created, lastOper, sent, expires; // sent 0: draft
        List<Signer> signers = new ArrayList<>();
        List<Doc> docs = new ArrayList<>();
        List<JSONObject> logs = new ArrayList<>();
        Set<Integer> viewed = new HashSet<>(), authed = new HashSet<>();
    }

    static class Doc {
        int id;
        Contract contract;
        String name;
        List<Page> pages = new ArrayList<>();
    }

    static class Page {
        List<String> lines;
        JSONArray fields = new JSONArray();
        BufferedImage image; // drawn on first use, then signed on
        String encoded; // cached pageimg, cleared when the image changes
        int updatetime;
    }

    private HttpServer http;
    private ExecutorService executor;
    private Pusher pusher;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private int lastVersion;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Request> requests = new HashMap<>();
    private final Map<String, Boolean> results = new HashMap<>();
    private final Map<String, Integer> authFails = new HashMap<>();
    private final Map<Integer, Contract> contracts = new LinkedHashMap<>();
    private final Map<Integer, Doc> docs = new HashMap<>();
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private String appVersion = "1.0", appDescription = "";
    private File appPackage;

    // Template categories and templates: category, name, paragraphs; {label} is a field to fill in
    static final String[] CATEGORIES = {"劳动合同", "租赁合同"};
    static final String[][] TEMPLATES = {
            {"1", "劳动合同", "甲方（用人单位）：{单位名称}", "乙方（劳动者）：{姓名}", "身份证号码：{身份证号码}",
                    "一、乙方在{工作岗位}岗位工作，合同期限自{开始日期}起至{结束日期}止。",
                    "二、乙方月工资为人民币{月工资}元，甲方每月按时足额支付。",
                    "三、甲方依法为乙方缴纳社会保险，乙方遵守甲方依法制定的规章制度。",
                    "四、本合同一式两份，双方各执一份，自双方签署之日起生效。"},
            {"1", "保密协议", "甲方：{单位名称}", "乙方：{姓名}",
                    "一、乙方对在甲方任职期间知悉的{保密事项}负有保密义务。",
                    "二、保密期限为{保密年限}年，自乙方离职之日起计算。",
                    "三、乙方违反本协议的，应向甲方支付违约金人民币{违约金}元。"},
            {"2", "房屋租赁合同", "出租方（甲方）：{出租方}", "承租方（乙方）：{承租方}",
                    "一、甲方将位于{房屋地址}的房屋出租给乙方使用。",
                    "二、租期自{起租日期}起共{租期月数}个月，月租金人民币{月租金}元。",
                    "三、乙方于每月{付款日}日前支付当月租金，押金人民币{押金}元。",
                    "四、租期届满，乙方应将房屋完好交还甲方。"},
    };
    // The page's validate(): checks every field, then hands the filled text (inputs replaced by
    // their values) and the edited page (values kept) to Android.getAllHtml(html, newHtml).
    static final String SCRIPT = "function validate(){"
            + "var f=document.getElementsByTagName('input'),i;"
            + "for(i=0;i<f.length;i++){if(!f[i].value){alert('请填写'+f[i].placeholder);f[i].focus();return;}}"
            + "for(i=0;i<f.length;i++){f[i].setAttribute('value',f[i].value);}"
            + "var newHtml='<html>'+document.documentElement.innerHTML+'</html>';"
            + "var b=document.body.cloneNode(true),s=b.getElementsByTagName('script'),g=b.getElementsByTagName('input');"
            + "while(s.length){s[0].parentNode.removeChild(s[0]);}"
            + "while(g.length){g[0].parentNode.replaceChild(document.createTextNode(g[0].value),g[0]);}"
            + "Android.getAllHtml('<html><body>'+b.innerHTML+'</body></html>',newHtml);}";

    // ---- Java API (tests and console) ----

    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public synchronized int getPort() {
        return http.getAddress().getPort();
    }

    public synchronized void setPusher(Pusher pusher) {
        this.pusher = pusher;
    }

    /** The last code sent to an e-mail address or phone number, or null. */
    public synchronized String lastCode(String target) {
        return lastCodes.get(target);
    }

    /** Registers an account as the register call does; returns its user id. */
    public synchronized int addUser(String account, String name, String password) {
        return register(account, name, password).id;
    }

    /** Marks a user (id or account) real-name verified (realnameauthstate "3"), as a reviewer would. */
    public synchronized void verifyRealName(String account) {
        set(user(account).info, "realnameauthstate", "3");
    }

    /** Pushes a face request (push type 16) to a user (id or account); returns its reqid. */
    public synchronized String requestFaceAuth(String user) {
        return pushRequest(user, 16);
    }

    /** Pushes a UAF request (push type 40) to a user (id or account); returns its reqid. */
    public synchronized String requestUafAuth(String user) {
        return pushRequest(user, 40);
    }

    /** The answer to a pushed request: true accepted, false refused or failed, null none yet. */
    public synchronized Boolean authResult(String reqId) {
        return results.get(reqId);
    }

    /** The OTP seed handed to a user (id or account) at its last activation, or null. */
    public synchronized byte[] otpSeed(String account) {
        return user(account).otpSeed;
    }

    /** Publishes an app version; its package is served at the url the version check gives. */
    public synchronized void publishVersion(String version, String description, File apk) {
        appVersion = version;
        appDescription = description;
        appPackage = apk;
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if ("GET".equals(exchange.getRequestMethod())) {
            File apk;
            synchronized (this) {
                apk = appPackage;
            }
            if (apk != null && path.equals("/download/" + apk.getName())) {
                body = read(new FileInputStream(apk));
                type = "application/vnd.android.package-archive";
            } else {
                body = new byte[0];
                status = 404;
            }
        } else {
            JSONObject reply;
            try {
                JSONObject request = new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8"));
                reply = handle(path.substring(1), request);
            } catch (JSONException e) {
                reply = obj("result", 3);
            }
            body = reply.toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Answers one call: the method's reply fields with result 0, or just the failure code. */
    synchronized JSONObject handle(String method, JSONObject q) {
        try {
            JSONObject reply = call(method, q);
            if (reply == null) {
                reply = new JSONObject();
            }
            reply.put("result", 0);
            return reply;
        } catch (Fail f) {
            return obj("result", f.code);
        } catch (Exception e) {
            e.printStackTrace();
            return obj("result", 56);
        }
    }

    private JSONObject call(String method, JSONObject q) throws Exception {
        switch (method) {
            // accounts and sessions
            case "register":
                return obj("id", register(q.optString("account").trim(), q.optString("name").trim(), q.optString("password")).id);
            case "doLogin":
                return doLogin(q);
            case "queryEmail": {
                User u = find(q.optString("account"));
                return u == null || u.password == null ? null
                        : obj("state", 1, "faceacstate", u.info.optInt("faceacstate"));
            }
            case "resetPassword":
                return resetPassword(q);
            case "changePassword":
                return changePassword(q);
            case "sendEmailCode":
                return sendEmailCode(q);
            case "verifyEmailCode":
                return verifyEmailCode(q);
            case "checkAuthCode": {
                User me = me(q);
                failIf(!owns(me, q.optString("account")) || !codeOk(q.optString("account"), q.optString("code"), "face", me), 15);
                return null;
            }
            case "checkVersion":
                return obj("v", appVersion, "descp", appDescription, "url", appPackage == null ? ""
                        : "http://127.0.0.1:" + http.getAddress().getPort() + "/download/" + appPackage.getName());
            // profile
            case "queryUserInfo":
                return userInfo(me(q));
            case "sendJson":
                return sendJson(me(q), q.optJSONObject("userinfo"));
            case "setDateFormat":
                set(me(q).info, "dateformat", q.optInt("dateformat"));
                return null;
            case "uploadImage":
                return uploadImage(me(q), q);
            case "fetchStatus": {
                User me = me(q);
                failIf(me.signImg == null, 26);
                return obj("signimg", me.signImg);
            }
            case "sendFeedback": {
                User me = me(q);
                String text = q.optString("content").trim();
                failIf(text.isEmpty(), 1);
                feedback.add(account(me) + ": " + text);
                System.out.println("feedback " + account(me) + " " + text);
                return null;
            }
            case "registerDevice": {
                User me = me(q);
                devices.put(q.optString("udid"), obj("userid", me.id, "os", q.optString("os"), "time", now()));
                return null;
            }
            case "listContacts":
                return listContacts(me(q), q);
            // second factors: face, UAF, OTP
            case "faceAuth":
                return faceAuth(q);
            case "enrollFace": {
                User me = me(q);
                failIf(!owns(me, q.optString("account")) || decodeImage(q.optString("photo")) == null, 32);
                me.face = q.optString("photo");
                set(me.info, "faceacstate", 1);
                return null;
            }
            case "bindPhone":
                return bindPhone(me(q), q);
            case "reportDevice": {
                User me = me(q);
                me.uafToken = hex(16);
                return obj("jsondata", uafRequest(me, "reg"));
            }
            case "confirmUaf":
                return confirmUaf(me(q), q);
            case "queryDeviceStatus": {
                User me = me(q);
                failIf(me.info.optInt("uafacstate") != 1, 73);
                me.uafKeys.clear();
                me.uafToken = "";
                set(me.info, "uafacstate", 0);
                return obj("code", 0, "jsondata", obj("op", "Dereg", "challenge", hex(16), "appid", "cloudsign").toString());
            }
            case "bindDevice": {
                User u = registered(q.optString("account"));
                failIf(u.info.optInt("uafacstate") != 1, 73);
                return obj("jsondata", uafRequest(u, "login"));
            }
            case "verifyUafAccount": {
                User u = registered(q.optString("account"));
                failIf(!uafValid(u, take(q.optString("reqid"), u, "login"), q), 74);
                return obj("at", newSession(u));
            }
            case "unbindDevice": {
                User me = me(q);
                failIf(me.info.optInt("uafacstate") != 1, 73);
                return obj("jsondata", uafRequest(me, "sign"));
            }
            case "authenticateUaf": {
                User me = me(q);
                Contract c = contractOf(me, q);
                signerOf(c, me);
                checkFails(c, me);
                authResult(c, me, uafValid(me, take(q.optString("reqid"), me, "sign"), q), 74);
                return null;
            }
            case "verifyUaf":
                return verifyUaf(me(q), q);
            // templates
            case "listDocuments": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < CATEGORIES.length; i++) {
                    list.put(obj("name", CATEGORIES[i], "value", i + 1));
                }
                return obj("list", list);
            }
            case "listByType": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < TEMPLATES.length; i++) {
                    if (TEMPLATES[i][0].equals(String.valueOf(q.optInt("category")))) {
                        list.put(obj("name", TEMPLATES[i][1], "id", i + 1));
                    }
                }
                return obj("list", list);
            }
            case "fetchById": {
                int id = q.optInt("id");
                failIf(id < 1 || id > TEMPLATES.length, 41);
                return obj("htmlcontent", templateHtml(TEMPLATES[id - 1]));
            }
            // contracts
            case "listItems":
                return listItems(me(q), q);
            case "submitJson":
                return submitJson(me(q), q.optJSONObject("contract"));
            case "setSignSet":
                return setSignSet(me(q), q);
            case "fetchProgress":
                return send(me(q), q);
            case "getDetail":
                return detail(me(q), q);
            case "listSignatures": {
                Contract c = contractOf(me(q), q);
                JSONArray list = new JSONArray();
                for (int i = c.logs.size() - 1; i >= 0; i--) {
                    list.put(c.logs.get(i));
                }
                return obj("total", c.logs.size(), "recordlist", slice(list, q));
            }
            case "fetchRecord": {
                User me = me(q);
                Contract c = contractOf(me, q);
                Signer s = signerOf(c, me);
                return obj("authstate", s.authType == 0 ? 0 : c.authed.contains(me.id) ? 1 : 2, "authtype", s.authType);
            }
            case "deleteRecord": {
                User me = me(q);
                Signer s = signerOf(contractOf(me, q), me);
                sendCode(s.phone.isEmpty() ? account(me) : s.phone, "sign:" + q.optInt("conid"), me);
                return null;
            }
            case "verifyAuthCode": {
                User me = me(q);
                Contract c = contractOf(me, q);
                Signer s = signerOf(c, me);
                checkFails(c, me);
                String target = s.phone.isEmpty() ? account(me) : s.phone;
                authResult(c, me, codeOk(target, q.optString("code"), "sign:" + c.id, me), 35);
                return null;
            }
            case "uploadSignature":
                return sign(me(q), q);
            case "rejectItem":
                return reject(me(q), q);
            case "queryDocument": {
                Doc d = docOf(me(q), q);
                JSONArray pages = new JSONArray();
                for (int i = 0; i < d.pages.size(); i++) {
                    Page p = d.pages.get(i);
                    pages.put(obj("pagenum", i + 1, "updatetime", p.updatetime, "signset", obj("signset", p.fields)));
                }
                JSONObject reply = docInfo(d, 0);
                reply.put("pagelist", pages);
                return reply;
            }
            case "listPage": {
                Doc d = docOf(me(q), q);
                int n = q.optInt("page");
                failIf(n < 1 || n > d.pages.size(), 24);
                Page p = d.pages.get(n - 1);
                if (p.encoded == null) {
                    p.encoded = encodeImage(image(p));
                }
                return obj("docid", d.id, "pagenum", n, "updatetime", p.updatetime,
                        "pageimg", q.optInt("updatetime") == p.updatetime ? "" : p.encoded,
                        "signset", obj("signset", p.fields));
            }
            default:
                throw new Fail(7);
        }
    }

    // ---- accounts ----

    private User register(String account, String name, String password) {
        failIf(account.contains("@") ? !account.matches(EMAIL) : !account.matches(PHONE), account.contains("@") ? 11 : 75);
        failIf(name.isEmpty() || name.length() > 32, 10);
        failIf(password.length() < 4 || password.length() > 20, 13); // 4 to 20 characters, as the app asks
        User u = find(account);
        failIf(u != null && u.password != null, 16);
        if (u == null) {
            u = newUser(account, name);
        }
        // A recipient taking up the account keeps the contracts sent to it
        u.password = password;
        set(u.info, "realname", name);
        return u;
    }

    private User newUser(String account, String name) {
        User u = new User();
        u.id = nextId++;
        boolean email = account.contains("@");
        String[] keys = {"email", "phonesn", "realname", "company", "idcard", "post", "compcardtype", "compcardnum", "city", "zipcode"};
        for (String k : keys) {
            set(u.info, k, "");
        }
        set(u.info, email ? "email" : "phonesn", account);
        set(u.info, "realname", name);
        for (String k : new String[]{"country", "dateformat", "faceacstate", "otpacstate", "uafacstate"}) {
            set(u.info, k, 0);
        }
        set(u.info, "realnameauthstate", "0");
        users.put(u.id, u);
        return u;
    }

    /** The user with this e-mail address or phone number, registered ones first; or null. */
    private User find(String account) {
        User found = null;
        for (User u : users.values()) {
            if (!account.isEmpty() && (account.equalsIgnoreCase(u.info.optString("email")) || account.equals(u.info.optString("phonesn")))) {
                if (u.password != null) {
                    return u;
                }
                found = found == null ? u : found;
            }
        }
        return found;
    }

    private User registered(String account) {
        User u = find(account);
        failIf(u == null || u.password == null, 9);
        return u;
    }

    /** For the Java API and console: a user id (phone numbers have 11 digits) or an account. */
    private User user(String who) {
        return who.matches("\\d{1,9}") && users.containsKey(Integer.parseInt(who)) ? users.get(Integer.parseInt(who)) : registered(who);
    }

    private static String account(User u) {
        String email = u.info.optString("email");
        return email.isEmpty() ? u.info.optString("phonesn") : email;
    }

    private static boolean owns(User u, String account) {
        return !account.isEmpty() && (account.equalsIgnoreCase(u.info.optString("email")) || account.equals(u.info.optString("phonesn")));
    }

    private static String display(User u) {
        String name = u.info.optString("realname");
        return name.isEmpty() ? account(u) : name;
    }

    private JSONObject doLogin(JSONObject q) {
        User u = find(q.optString("account"));
        failIf(u == null, 9);
        failIf(u.password == null, 18);
        failIf(!u.password.equals(q.optString("password")), 22);
        return obj("at", newSession(u));
    }

    private String newSession(User u) {
        Session s = new Session();
        s.userId = u.id;
        s.expires = now() + SESSION_LIFE;
        String at = hex(16);
        sessions.put(at, s);
        return at;
    }

    /** The caller, from the access token: 5 unknown, 6 expired. */
    private User me(JSONObject q) {
        Session s = sessions.get(q.optString("at"));
        failIf(s == null, 5);
        if (s.expires < now()) {
            sessions.remove(q.optString("at"));
            throw new Fail(6);
        }
        return users.get(s.userId);
    }

    private JSONObject resetPassword(JSONObject q) {
        User u = registered(q.optString("account"));
        String password = q.optString("password");
        failIf(password.length() < 4 || password.length() > 20, 13);
        failIf(!codeOk(q.optString("account"), q.optString("code"), "reset", u), 15);
        u.password = password;
        return null;
    }

    private JSONObject changePassword(JSONObject q) {
        User me = me(q);
        String password = q.optString("password");
        failIf(!me.password.equals(q.optString("oldpassword")), 22);
        failIf(password.length() < 4 || password.length() > 20, 13);
        failIf(password.equals(me.password), 63);
        me.password = password;
        return null;
    }

    /** Purpose 1 reactivate face, 2 close face, 3 bind this address or number, 4 reset password. */
    private JSONObject sendEmailCode(JSONObject q) {
        String target = q.optString("target").trim();
        int purpose = q.optInt("purpose");
        if (purpose == 4) {
            sendCode(target, "reset", registered(target));
            return null;
        }
        User me = me(q);
        if (purpose == 1 || purpose == 2) {
            failIf(!owns(me, target), 44);
            failIf(me.info.optInt("faceacstate") != 1, 34);
            sendCode(target, "face", me);
        } else if (purpose == 3) {
            boolean email = target.contains("@");
            failIf(email ? !target.matches(EMAIL) : !target.matches(PHONE), email ? 11 : 75);
            User other = find(target);
            failIf(other != null && other != me && other.password != null, email ? 49 : 76);
            sendCode(target, "bind", me);
        } else {
            throw new Fail(1);
        }
        return null;
    }

    private JSONObject verifyEmailCode(JSONObject q) {
        User me = me(q);
        String target = q.optString("target").trim();
        failIf(!codeOk(target, q.optString("code"), "bind", me), 15);
        set(me.info, target.contains("@") ? "email" : "phonesn", target);
        return null;
    }

    private void sendCode(String target, String purpose, User u) {
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.purpose = purpose;
        c.userId = u.id;
        c.expires = now() + CODE_LIFE;
        codes.put(target, c);
        lastCodes.put(target, c.code);
        System.out.println("code " + target + " " + c.code);
    }

    /** Whether code is the live one sent to target for this purpose and user; it is used up. */
    private boolean codeOk(String target, String code, String purpose, User u) {
        Code c = codes.get(target);
        if (c == null || !c.code.equals(code) || !c.purpose.equals(purpose) || c.userId != u.id || c.expires < now()) {
            return false;
        }
        codes.remove(target);
        return true;
    }

    // ---- profile ----

    private JSONObject userInfo(User me) throws JSONException {
        JSONObject reply = new JSONObject(me.info.toString());
        reply.put("id", me.id);
        reply.put("defaultexpiredtime", DEFAULT_EXPIRED_DAYS);
        reply.put("defaultwarntime", DEFAULT_WARN_DAYS);
        reply.put("contractpersoncnt", MAX_RECIPIENTS);
        reply.put("signimg", me.signImg == null ? "" : me.signImg);
        reply.put("headimg", me.headImg == null ? "" : me.headImg);
        JSONArray seals = new JSONArray();
        for (Map.Entry<Integer, String> e : me.seals.entrySet()) {
            seals.put(obj("id", e.getKey(), "img", e.getValue()));
        }
        reply.put("sealimgs", seals);
        return reply;
    }

    /** Stores the profile fields a user may edit; face and OTP can only be switched off here. */
    private JSONObject sendJson(User me, JSONObject info) {
        failIf(info == null, 1);
        for (String k : new String[]{"post", "city", "zipcode", "company", "compcardtype", "compcardnum"}) {
            if (info.has(k)) {
                set(me.info, k, info.optString(k));
            }
        }
        if (info.has("country")) {
            set(me.info, "country", info.optInt("country"));
        }
        if (info.has("faceacstate") && info.optInt("faceacstate") == 0) {
            set(me.info, "faceacstate", 0);
            me.face = null;
        }
        if (info.has("otpacstate") && info.optInt("otpacstate") == 0) {
            set(me.info, "otpacstate", 0);
            me.otpSeed = null;
        }
        return null;
    }

    private JSONObject uploadImage(User me, JSONObject q) {
        String img = q.optString("img");
        failIf(decodeImage(img) == null, 3);
        switch (q.optInt("type", -1)) {
            case 0:
                me.headImg = img;
                break;
            case 1:
                me.signImg = img;
                break;
            case 2:
                me.seals.put(nextId++, img);
                break;
            default:
                throw new Fail(1);
        }
        return null;
    }

    /** The people this user has sent contracts to. */
    private JSONObject listContacts(User me, JSONObject q) {
        Map<Integer, JSONObject> seen = new LinkedHashMap<>();
        for (Contract c : contracts.values()) {
            if (c.creator == me.id) {
                for (Signer s : c.signers) {
                    User u = users.get(s.userId);
                    if (u != me && !seen.containsKey(u.id)) {
                        seen.put(u.id, obj("id", u.id, "name", s.name, "email", u.info.optString("email"),
                                "phonesn", s.phone.isEmpty() ? u.info.optString("phonesn") : s.phone));
                    }
                }
            }
        }
        return obj("linkmanlist", slice(new JSONArray(seen.values()), q));
    }

    // ---- face, UAF and OTP ----

    /** Type 0 login, 1 second factor for a contract, 2 answer to a pushed face request. */
    private JSONObject faceAuth(JSONObject q) {
        boolean photoOk = decodeImage(q.optString("photo")) != null;
        switch (q.optInt("type")) {
            case 0: {
                User u = registered(q.optString("account"));
                failIf(u.info.optInt("faceacstate") != 1, 34);
                failIf(!photoOk, 33);
                return obj("at", newSession(u));
            }
            case 1: {
                User me = me(q);
                Contract c = contractOf(me, q);
                signerOf(c, me);
                checkFails(c, me);
                failIf(me.info.optInt("faceacstate") != 1, 34);
                authResult(c, me, photoOk, 33);
                return null;
            }
            case 2: {
                String reqId = q.optString("reqid");
                take(reqId, null, "face");
                // No photo means the user refused or the check failed on the phone
                results.put(reqId, photoOk);
                System.out.println("answer " + reqId + " " + photoOk);
                failIf(!photoOk && q.has("photo"), 33);
                return null;
            }
            default:
                throw new Fail(1);
        }
    }

    /** An OTP token for the user: activation data {token, algid, factor, time} with a new seed. */
    private JSONObject bindPhone(User me, JSONObject q) {
        failIf(!owns(me, q.optString("account")), 64);
        byte[] seed = new byte[20];
        random.nextBytes(seed);
        String factor = factor(seed);
        me.otpSeed = seed;
        set(me.info, "otpacstate", 1);
        String serial = String.format("%010d", (long) me.id * 100000 + random.nextInt(100000));
        return obj("activedata", obj("token", serial, "algid", OTP_ALGID, "factor", factor, "time", now()).toString());
    }

    /** The seed in the form com.ft.otp.alg.ac.TokenFactor.getFactorToSeed decodes: its hex text. */
    static String factor(byte[] seed) {
        return toHex(seed);
    }

    /** A UAF request for the user: {clientdata, token, reqid}; kind reg, login or sign. */
    private JSONObject uafRequest(User u, String kind) {
        Request r = newRequest(u, kind, kind.equals("reg") ? "Reg" : "Auth");
        return obj("clientdata", r.clientData, "token", u.uafToken, "reqid", r.id);
    }

    private Request newRequest(User u, String kind, String op) {
        Request r = new Request();
        r.id = hex(8);
        r.kind = kind;
        r.userId = u.id;
        r.challenge = hex(16);
        r.clientData = obj("op", op, "challenge", r.challenge, "appid", "cloudsign").toString();
        r.time = now();
        requests.put(r.id, r);
        return r;
    }

    /** Removes and returns a live request of this kind (for this user when given); else 62. */
    private Request take(String reqId, User u, String kind) {
        Request r = requests.remove(reqId);
        failIf(r == null || !r.kind.equals(kind) || (u != null && r.userId != u.id) || r.time + REQUEST_LIFE < now(), 62);
        return r;
    }

    private JSONObject confirmUaf(User me, JSONObject q) {
        Request r = take(q.optString("reqid"), me, "reg");
        JSONObject a = parse(q.optString("uafresponse"));
        String keyId = a.optString("keyid"), secret = a.optString("secret");
        failIf(!"Reg".equals(a.optString("op")) || !r.challenge.equals(a.optString("challenge")) || keyId.isEmpty() || secret.isEmpty(), 74);
        me.uafKeys.put(keyId, secret);
        set(me.info, "uafacstate", 1);
        return null;
    }

    /** Whether the request's uafresponse is an Auth answer signed by a key the user registered. */
    private boolean uafValid(User u, Request r, JSONObject q) {
        JSONObject a = parse(q.optString("uafresponse"));
        String secret = u.uafKeys.get(a.optString("keyid"));
        return secret != null && u.uafToken.equals(q.optString("token")) && "Auth".equals(a.optString("op"))
                && r.challenge.equals(a.optString("challenge")) && hmac(secret, r.challenge).equalsIgnoreCase(a.optString("sig"));
    }

    /** The answer to a pushed UAF request: a UAF response, or "-1" (cancelled) / "0" (failed). */
    private JSONObject verifyUaf(User me, JSONObject q) {
        String reqId = q.optString("reqid");
        Request r = take(reqId, me, "push");
        String answer = q.optString("uafresponse");
        boolean ok = !answer.equals("-1") && !answer.equals("0") && uafValid(me, r, q);
        results.put(reqId, ok);
        System.out.println("answer " + reqId + " " + ok);
        failIf(!ok && !answer.equals("-1") && !answer.equals("0"), 74);
        return null;
    }

    private String pushRequest(String user, int pushType) {
        User u = user(user);
        Request r = newRequest(u, pushType == 16 ? "face" : "push", "Auth");
        boolean online = pusher != null && pusher.push(String.valueOf(u.id), pushType, r.id,
                pushType == 40 ? u.uafToken : "", pushType == 40 ? r.clientData : "");
        System.out.println("push " + u.id + " " + pushType + " " + r.id + (online ? "" : " (not connected)"));
        return r.id;
    }

    // ---- contracts ----

    /**
     * The contract's state for a user: 0 draft, 1 needs the user's signature, 2 waiting for
     * others, 4 completed, 6 refused, 7 voided (expired unsigned).
     */
    private int stateFor(Contract c, int userId) {
        if (c.sent == 0) {
            return 0;
        }
        boolean done = true;
        for (Signer s : c.signers) {
            if (s.signState == 2) {
                return 6;
            }
            done &= s.signType != 0 || s.signState == 1;
        }
        if (done) {
            return 4;
        }
        if (c.expires < now()) {
            return 7;
        }
        for (Signer s : c.signers) {
            if (s.userId == userId && s.signType == 0 && s.signState == 0 && turn(c, s)) {
                return 1;
            }
        }
        return 2;
    }

    /** In an ordered contract a signer's turn comes when all lower numbers have signed. */
    private static boolean turn(Contract c, Signer s) {
        for (Signer o : c.signers) {
            if (c.ordered && o.signType == 0 && o.number < s.number && o.signState != 1) {
                return false;
            }
        }
        return true;
    }

    private boolean visible(Contract c, User u) {
        if (c.creator == u.id) {
            return true;
        }
        for (Signer s : c.signers) {
            if (s.userId == u.id) {
                return c.sent != 0;
            }
        }
        return false;
    }

    private Contract contractOf(User me, JSONObject q) {
        Contract c = contracts.get(q.optInt("conid"));
        failIf(c == null, 23);
        failIf(!visible(c, me), 42);
        return c;
    }

    /** A draft of this user's, which only its creator may change or send. */
    private Contract draftOf(User me, int id) {
        Contract c = contracts.get(id);
        failIf(c == null, 23);
        failIf(c.creator != me.id || c.sent != 0, 44);
        return c;
    }

    private static Signer signerOf(Contract c, User u) {
        for (Signer s : c.signers) {
            if (s.userId == u.id && s.signType == 0) {
                return s;
            }
        }
        throw new Fail(42);
    }

    private Doc docOf(User me, JSONObject q) {
        Doc d = docs.get(q.optInt("docid"));
        failIf(d == null, 41);
        failIf(!visible(d.contract, me), 42);
        return d;
    }

    private void log(Contract c, User u, int type) {
        c.logs.add(obj("realname", display(u), "userid", u.id, "type", type, "logtime", now()));
        c.lastOper = now();
    }

    /** State -1 all, 5 due soon (in progress and inside the warning days), else that state. */
    private JSONObject listItems(User me, JSONObject q) throws JSONException {
        int filter = q.optInt("state", -1), working = 0, waiting = 0;
        List<Contract> list = new ArrayList<>();
        for (Contract c : contracts.values()) {
            if (!visible(c, me)) {
                continue;
            }
            int st = stateFor(c, me.id);
            working += st == 1 ? 1 : 0;
            waiting += st == 2 ? 1 : 0;
            boolean dueSoon = (st == 1 || st == 2) && now() >= c.expires - c.warnDays * DAY;
            if (filter == -1 || (filter == 5 ? dueSoon : st == filter)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Long.compare(b.lastOper, a.lastOper) != 0 ? Long.compare(b.lastOper, a.lastOper) : b.id - a.id);
        JSONArray items = new JSONArray();
        for (Contract c : list) {
            items.put(obj("id", c.id, "name", c.name, "state", stateFor(c, me.id), "createtime", c.created,
                    "lastopertime", c.lastOper, "addresseelist", signers(c)));
        }
        return obj("list", slice(items, q), "workingtotal", working, "waitingtotal", waiting);
    }

    private JSONArray signers(Contract c) {
        JSONArray list = new JSONArray();
        for (Signer s : c.signers) {
            User u = users.get(s.userId);
            list.put(obj("id", s.userId, "name", s.name, "email", u.info.optString("email"),
                    "phonesn", s.phone.isEmpty() ? u.info.optString("phonesn") : s.phone, "number", s.number,
                    "signstate", s.signState, "signtype", s.signType, "authtype", s.authType,
                    "signtime", s.signTime, "refusetime", s.refuseTime));
        }
        return list;
    }

    private JSONObject docInfo(Doc d, int userId) {
        JSONArray signPages = new JSONArray();
        for (int i = 0; i < d.pages.size(); i++) {
            if (!fieldsOf(d.pages.get(i), userId).isEmpty()) {
                signPages.put(i + 1);
            }
        }
        return obj("id", d.id, "name", d.name, "totalpages", d.pages.size(), "width", PAGE_W, "height", PAGE_H,
                "signpagenumbers", signPages);
    }

    private JSONObject detail(User me, JSONObject q) {
        Contract c = contractOf(me, q);
        if (c.sent != 0 && c.creator != me.id && c.viewed.add(me.id)) {
            log(c, me, 1);
        }
        JSONArray docList = new JSONArray();
        for (Doc d : c.docs) {
            docList.put(docInfo(d, me.id));
        }
        User creator = users.get(c.creator);
        return obj("id", c.id, "name", c.name, "state", stateFor(c, me.id), "createtime", c.created,
                "lastopertime", c.lastOper, "createuser", obj("id", creator.id, "name", display(creator)),
                "title", c.title, "message", c.message, "expiredtime", c.expiredDays, "warntime", c.warnDays,
                "isorder", c.ordered ? 1 : 0, "contractnumber", c.number, "addresseelist", signers(c), "doclist", docList);
    }

    /** A new contract (id 0) with its documents from the template's HTML, or a draft's new settings. */
    private JSONObject submitJson(User me, JSONObject j) {
        failIf(j == null || j.optString("contractname").trim().isEmpty(), 1);
        failIf(!"3".equals(me.info.optString("realnameauthstate")), 69);
        int expired = j.optInt("expiredtime", DEFAULT_EXPIRED_DAYS), warn = j.optInt("warntime", DEFAULT_WARN_DAYS);
        failIf(expired < 1 || expired > 3650 || warn < 1 || warn >= expired, 1);
        List<Signer> signers = parseSigners(j.optJSONArray("addresseelist"));
        Contract c;
        if (j.optInt("id") == 0) {
            JSONArray docList = j.optJSONArray("doclist");
            failIf(docList == null || docList.length() == 0, 41);
            failIf(docList.length() > MAX_DOCS, 71);
            c = new Contract();
            c.id = nextId++;
            c.creator = me.id;
            c.created = now();
            c.number = "HT" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", c.id);
            for (int i = 0; i < docList.length(); i++) {
                JSONObject d = docList.optJSONObject(i);
                String name = d.optString("name").trim();
                addDoc(c, name.isEmpty() ? j.optString("contractname").trim() : name, d.optString("content"));
            }
            contracts.put(c.id, c);
            log(c, me, 0);
        } else {
            c = draftOf(me, j.optInt("id"));
        }
        c.name = j.optString("contractname").trim();
        c.title = j.optString("title");
        c.message = j.optString("message");
        c.expiredDays = expired;
        c.warnDays = warn;
        c.ordered = j.optInt("isorder") == 1;
        c.signers = signers;
        c.lastOper = now();
        // Fields of recipients no longer signing are dropped
        for (Doc d : c.docs) {
            for (Page p : d.pages) {
                JSONArray kept = new JSONArray();
                for (int i = 0; i < p.fields.length(); i++) {
                    JSONObject f = p.fields.optJSONObject(i);
                    if (signing(c, f.optInt("userid"))) {
                        kept.put(f);
                    }
                }
                p.fields = kept;
            }
        }
        return obj("id", c.id);
    }

    /** Recipients by e-mail address or phone number; one not known yet gets an unregistered account. */
    private List<Signer> parseSigners(JSONArray list) {
        failIf(list == null || list.length() == 0, 27);
        failIf(list.length() > MAX_RECIPIENTS, 1);
        List<Signer> signers = new ArrayList<>();
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.optJSONObject(i);
            String key = a.optString("email").trim(), phone = a.optString("phonesn").trim();
            failIf(key.contains("@") ? !key.matches(EMAIL) : !key.matches(PHONE), key.contains("@") ? 11 : 75);
            User u = find(key);
            if (u == null) {
                u = newUser(key, a.optString("name").trim());
            }
            failIf(!ids.add(u.id), 78);
            Signer s = new Signer();
            s.userId = u.id;
            s.name = a.optString("name").trim().isEmpty() ? display(u) : a.optString("name").trim();
            s.phone = phone.isEmpty() && !key.contains("@") ? key : phone;
            s.number = a.optInt("number");
            s.signType = a.optInt("signtype");
            s.authType = s.signType == 0 ? a.optInt("authtype", 1) : 0;
            signers.add(s);
        }
        return signers;
    }

    private static boolean signing(Contract c, int userId) {
        for (Signer s : c.signers) {
            if (s.userId == userId && s.signType == 0) {
                return true;
            }
        }
        return false;
    }

    /** A document whose pages carry the HTML's text, wrapped to the page width. */
    private void addDoc(Contract c, String name, String html) {
        String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|h\\d|tr|li|table)>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        failIf(text.trim().isEmpty(), 36);
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(FONT);
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n")) {
            para = para.trim();
            if (para.isEmpty()) {
                continue;
            }
            int start = 0;
            for (int i = 1; i <= para.length(); i++) {
                if (i == para.length() || fm.stringWidth(para.substring(start, i + 1)) > PAGE_W - 2 * MARGIN) {
                    lines.add(para.substring(start, i).trim());
                    start = i;
                }
            }
        }
        Doc d = new Doc();
        d.id = nextId++;
        d.contract = c;
        d.name = name;
        int perPage = (PAGE_H - 2 * MARGIN) / LINE;
        for (int i = 0; i < lines.size(); i += perPage) {
            Page p = new Page();
            p.lines = lines.subList(i, Math.min(lines.size(), i + perPage));
            p.updatetime = version();
            d.pages.add(p);
        }
        c.docs.add(d);
        docs.put(d.id, d);
    }

    /** Replaces the draft's sign fields with those given per page. */
    private JSONObject setSignSet(User me, JSONObject q) {
        Contract c = draftOf(me, q.optInt("conid"));
        JSONArray list = q.optJSONArray("doclist");
        failIf(list == null, 1);
        Map<Page, JSONArray> fields = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.optJSONObject(i);
            Doc d = docs.get(e.optInt("docid"));
            failIf(d == null || d.contract != c, 41);
            int n = e.optInt("pagenum");
            failIf(n < 1 || n > d.pages.size(), 24);
            JSONArray set = e.optJSONArray("signset");
            for (int k = 0; set != null && k < set.length(); k++) {
                JSONObject f = set.optJSONObject(k);
                failIf(!signing(c, f.optInt("userid")), 27);
                JSONObject field = obj("userid", f.optInt("userid"), "fieldtype", f.optString("fieldtype"),
                        "left", f.optInt("left"), "top", f.optInt("top"), "width", f.optInt("width"), "height", f.optInt("height"));
                if (f.has("isfolio")) {
                    set(field, "isfolio", f.optBoolean("isfolio"));
                    set(field, "foliotype", f.optInt("foliotype"));
                }
                Page p = d.pages.get(n - 1);
                if (!fields.containsKey(p)) {
                    fields.put(p, new JSONArray());
                }
                fields.get(p).put(field);
            }
        }
        for (Doc d : c.docs) {
            for (Page p : d.pages) {
                p.fields = fields.containsKey(p) ? fields.get(p) : new JSONArray();
                p.updatetime = version();
            }
        }
        c.lastOper = now();
        return null;
    }

    /** Sends a draft to its recipients; its validity starts now. */
    private JSONObject send(User me, JSONObject q) {
        Contract c = draftOf(me, q.optInt("conid"));
        c.sent = now();
        c.expires = c.sent + c.expiredDays * DAY;
        c.lastOper = now();
        for (Signer s : c.signers) {
            System.out.println("notify " + account(users.get(s.userId)) + " contract " + c.id);
        }
        if (stateFor(c, me.id) == 4) {
            log(c, me, 6);
        }
        return null;
    }

    private void checkFails(Contract c, User u) {
        Integer n = authFails.get(u.id + ":" + c.id);
        failIf(n != null && n >= MAX_AUTH_FAILS, 66);
    }

    /** Records a second-factor check for a contract: passed, or one more failure (code). */
    private void authResult(Contract c, User u, boolean ok, int code) {
        String key = u.id + ":" + c.id;
        if (ok) {
            authFails.remove(key);
            c.authed.add(u.id);
            return;
        }
        Integer n = authFails.get(key);
        authFails.put(key, n == null ? 1 : n + 1);
        throw new Fail(code);
    }

    /** Checks shared by signing and refusing: the user's turn, real name, second factor. */
    private Signer mayAct(Contract c, User me) {
        Signer s = signerOf(c, me);
        failIf(stateFor(c, me.id) != 1, 28);
        failIf(!"3".equals(me.info.optString("realnameauthstate")), 69);
        failIf(s.authType != 0 && !c.authed.contains(me.id), 59);
        return s;
    }

    /** Signs: draws the signature, seals, company and date into the user's fields. */
    private JSONObject sign(User me, JSONObject q) {
        Contract c = contractOf(me, q);
        Signer s = mayAct(c, me);
        BufferedImage signImg = image(q, "signimg"), sealImg = image(q, "sealimg"), pagingImg = image(q, "pagingsealimg");
        String company = q.optString("company"), date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Set<String> types = new HashSet<>();
        for (Doc d : c.docs) {
            for (Page p : d.pages) {
                for (JSONObject f : fieldsOf(p, me.id)) {
                    types.add(f.optString("fieldtype"));
                }
            }
        }
        failIf(types.contains("sign") && signImg == null, 26);
        failIf(types.contains("seal") && sealImg == null || types.contains("pagingseal") && pagingImg == null, 55);
        for (Doc d : c.docs) {
            List<Object[]> paging = new ArrayList<>();
            for (Page p : d.pages) {
                List<JSONObject> fields = fieldsOf(p, me.id);
                if (fields.isEmpty()) {
                    continue;
                }
                Graphics2D g = image(p).createGraphics();
                for (JSONObject f : fields) {
                    String type = f.optString("fieldtype");
                    int x = f.optInt("left"), y = f.optInt("top"), w = f.optInt("width"), h = f.optInt("height");
                    if (type.equals("sign") || type.equals("seal")) {
                        g.drawImage(type.equals("sign") ? signImg : sealImg, x, y, w, h, null);
                    } else if (type.equals("pagingseal")) {
                        paging.add(new Object[]{p, f});
                    } else {
                        drawText(g, type.equals("company") ? company : date, x, y, h);
                    }
                }
                g.dispose();
                changed(p);
            }
            // The paging seal is cut into one strip per field, in page order
            for (int i = 0; i < paging.size(); i++) {
                JSONObject f = (JSONObject) paging.get(i)[1];
                int sw = Math.max(1, pagingImg.getWidth() / paging.size());
                Graphics2D g = image((Page) paging.get(i)[0]).createGraphics();
                g.drawImage(pagingImg.getSubimage(Math.min(i * sw, pagingImg.getWidth() - sw), 0, sw, pagingImg.getHeight()),
                        f.optInt("left"), f.optInt("top"), f.optInt("width"), f.optInt("height"), null);
                g.dispose();
            }
        }
        s.signState = 1;
        s.signTime = now();
        log(c, me, 2);
        if (stateFor(c, me.id) == 4) {
            log(c, me, 6);
        }
        return null;
    }

    private static List<JSONObject> fieldsOf(Page p, int userId) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < p.fields.length(); i++) {
            if (p.fields.optJSONObject(i).optInt("userid") == userId) {
                list.add(p.fields.optJSONObject(i));
            }
        }
        return list;
    }

    private JSONObject reject(User me, JSONObject q) {
        Contract c = contractOf(me, q);
        Signer s = mayAct(c, me);
        s.signState = 2;
        s.refuseTime = now();
        s.reason = q.optString("reason");
        log(c, me, 3);
        return null;
    }

    // ---- images ----

    /** The request's image field decoded; null when absent; 3 when it is not an image. */
    private static BufferedImage image(JSONObject q, String key) {
        if (q.optString(key).isEmpty()) {
            return null;
        }
        BufferedImage img = decodeImage(q.optString(key));
        failIf(img == null, 3);
        return img;
    }

    /** A base64 PNG/JPEG, gzipped or not; null if it does not decode. */
    static BufferedImage decodeImage(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            if (bytes.length > 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
                bytes = read(new GZIPInputStream(new ByteArrayInputStream(bytes)));
            }
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 of the gzip of the PNG, as the app reads images. */
    static String encodeImage(BufferedImage img) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(gz);
        out.write(png.toByteArray());
        out.close();
        return Base64.getEncoder().encodeToString(gz.toByteArray());
    }

    /** The page's image: a white page with its text, drawn once and signed on later. */
    private static BufferedImage image(Page p) {
        if (p.image == null) {
            p.image = new BufferedImage(PAGE_W, PAGE_H, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = p.image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, PAGE_W, PAGE_H);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.BLACK);
            g.setFont(FONT);
            for (int i = 0; i < p.lines.size(); i++) {
                g.drawString(p.lines.get(i), MARGIN, MARGIN + (i + 1) * LINE - 8);
            }
            g.dispose();
        }
        return p.image;
    }

    private static void drawText(Graphics2D g, String text, int x, int y, int h) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setFont(FONT.deriveFont((float) Math.max(10, h * 3 / 4)));
        g.drawString(text, x, y + h * 4 / 5);
    }

    private void changed(Page p) {
        p.encoded = null;
        p.updatetime = version();
    }

    /** Page versions ("updatetime"): the time in seconds, but always rising. */
    private int version() {
        lastVersion = Math.max(lastVersion + 1, (int) now());
        return lastVersion;
    }

    // ---- helpers ----

    static String templateHtml(String[] t) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>" + t[1] + "</h3>");
        for (int i = 2; i < t.length; i++) {
            b.append("<p>").append(t[i].replaceAll("\\{([^}]*)\\}", "<input placeholder=\"$1\"/>")).append("</p>");
        }
        return b.append("<script>").append(SCRIPT).append("</script></body></html>").toString();
    }

    /** limit 0 means all (offset then ignored); else limit items from offset. */
    private static JSONArray slice(JSONArray all, JSONObject q) {
        int limit = q.optInt("limit"), offset = Math.max(0, q.optInt("offset"));
        if (limit <= 0) {
            return all;
        }
        JSONArray part = new JSONArray();
        for (int i = offset; i < all.length() && i < offset + limit; i++) {
            part.put(all.opt(i));
        }
        return part;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            set(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void set(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new Fail(74);
        }
    }

    static String hmac(String secretHex, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(unhex(secretHex), "HmacSHA256"));
            return toHex(mac.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Starts the server on 127.0.0.1 (port argument, default 8090) and reads console commands:
     * faceauth <user> / uafauth <user> (push a face / UAF request; user id or account),
     * realname <user> (mark real-name verified), release <version> <apk file> [description],
     * users, quit.
     */
    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        final SignServer server = new SignServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        final PushRelay relay = new PushRelay(PushRelay.DEFAULT_APP_SECRET);
        relay.start(PushRelay.DEFAULT_PORT);
        server.setPusher(new Pusher() {
            @Override
            public boolean push(String userId, int pushType, String reqId, String token, String clientData) {
                return relay.push(userId, pushType, reqId, token, clientData);
            }
        });
        System.out.println("signing server on 127.0.0.1:" + server.getPort() + ", push relay on 127.0.0.1:" + relay.getPort());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = console.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 4);
            try {
                if (w[0].equals("faceauth") && w.length > 1) {
                    server.requestFaceAuth(w[1]);
                } else if (w[0].equals("uafauth") && w.length > 1) {
                    server.requestUafAuth(w[1]);
                } else if (w[0].equals("realname") && w.length > 1) {
                    server.verifyRealName(w[1]);
                } else if (w[0].equals("release") && w.length > 2) {
                    server.publishVersion(w[1], w.length > 3 ? w[3] : "", new File(w[2]));
                } else if (w[0].equals("users")) {
                    synchronized (server) {
                        for (User u : server.users.values()) {
                            System.out.println(u.id + " " + account(u) + (u.password == null ? " (not registered) " : " ") + u.info);
                        }
                    }
                } else if (w[0].equals("quit")) {
                    break;
                } else if (!w[0].isEmpty()) {
                    System.out.println("commands: faceauth <user>, uafauth <user>, realname <account>, release <version> <apk> [text], users, quit");
                }
            } catch (Fail f) {
                System.out.println("failed: " + f.code);
            }
        }
        server.stop();
        relay.stop();
    }
}
