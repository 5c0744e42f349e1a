/*
 * Stand-in for the app's outside hosts on the cloud side: the cloud API server (the RequestCode
 * interfaces, the STS credentials service, firmware downloads) and Alibaba OSS object storage
 * (path-style put/get/head/delete). In-process HTTP on 127.0.0.1; state lives in memory.
 */
package zalribex.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    private static CloudServer shared;

    private HttpServer server;
    private ExecutorService executor;

    private final String accessKeyId = "STS.stand-in." + UUID.randomUUID().toString().substring(0, 8);
    private final String accessKeySecret = UUID.randomUUID().toString();
    private final String securityToken = UUID.randomUUID().toString();

    private int nextId;
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private final List<JSONObject> bbsList = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> beautifyPhotos = new ArrayList<>();
    private final Map<String, JSONObject> ads = new HashMap<>();
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, JSONObject> firmwares = new HashMap<>();
    private final List<JSONObject> statistics = new ArrayList<>();
    private final List<JSONObject> imageStatistics = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    /** The old account server's ".do" interfaces, over the same accounts. */
    public final LegacyApi legacy = new LegacyApi(this, users);
    /** The fat-thickness interfaces (records, family members). */
    public final FatApi fat = new FatApi();

    /**
     * The one server of this class loader, started on first use. Each call points the settings
     * kids.cloud.url and kids.oss.url at it.
     */
    public static synchronized CloudServer shared() {
        if (shared == null) {
            shared = new CloudServer().start(0);
        }
        System.setProperty("kids.cloud.url", shared.url());
        System.setProperty("kids.oss.url", shared.url());
        System.setProperty("kids.server", shared.url() + "/ssm/mt/");
        System.setProperty("kids.server_bind", shared.url() + "/ssm/mt/");
        LegacyApi.pointConstantAt(shared.url() + "/ssm/mt/");
        return shared;
    }

    /** Run by hand: java zalribex.stubs.CloudServer [port] */
    public static void main(String[] args) {
        CloudServer s = new CloudServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("cloud stand-in at " + s.url() + "  (-Dkids.cloud.url=" + s.url() + " -Dkids.oss.url=" + s.url() + ")");
    }

    public CloudServer start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Forgets every account, record and stored object. */
    public synchronized void reset() {
        nextId = 0;
        users.clear();
        logs.clear();
        bbsList.clear();
        comments.clear();
        beautifyPhotos.clear();
        ads.clear();
        apps.clear();
        firmwares.clear();
        statistics.clear();
        imageStatistics.clear();
        files.clear();
        objects.clear();
        legacy.reset();
        fat.reset();
    }

    // ------------------------------------------------------------------ seeding and inspection

    /** Adds an account; an account with '@' is an email, otherwise a phone number. Returns userId. */
    public synchronized String addAccount(String account, String password) {
        JSONObject user = new JSONObject();
        user.put("userId", String.valueOf(++nextId));
        user.put(account.contains("@") ? "email" : "phone", account);
        user.put("password", password);
        users.add(user);
        return user.getString("userId");
    }

    public synchronized JSONObject user(String userId) {
        JSONObject user = find(users, "userId", userId);
        return user == null ? null : withoutPassword(user);
    }

    /** Adds a diary log for the user; returns its logId. */
    public synchronized String addLog(String userId, String logTime, String content) {
        JSONObject log = new JSONObject();
        log.put("logId", String.valueOf(++nextId));
        log.put("userId", userId);
        log.put("logTime", logTime);
        log.put("logWeather", "0");
        log.put("logContent", content);
        log.put("medias", new JSONArray());
        logs.add(log);
        return log.getString("logId");
    }

    public synchronized List<JSONObject> logs(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject log : logs) {
            if (userId.equals(log.getString("userId"))) {
                list.add(log);
            }
        }
        return list;
    }

    /** Removes one of the user's diary logs; false when the user has no log with that id. */
    public synchronized boolean removeLog(String userId, String logId) {
        for (JSONObject log : logs(userId)) {
            if (log.getString("logId").equals(logId)) {
                return logs.remove(log);
            }
        }
        return false;
    }

    /** Adds a forum post (tag video, classroom or advance) with one HTML content; returns its id. */
    public synchronized int addBbs(String title, String tag, String html) {
        JSONObject bbs = new JSONObject();
        bbs.put("id", ++nextId);
        bbs.put("title", title);
        bbs.put("tag", tag);
        bbs.put("createTime", System.currentTimeMillis());
        bbs.put("pageview", 0);
        JSONObject content = new JSONObject();
        content.put("id", ++nextId);
        content.put("content", html);
        JSONArray contents = new JSONArray();
        contents.add(content);
        bbs.put("contents", contents);
        bbsList.add(bbs);
        return bbs.getIntValue("id");
    }

    public synchronized JSONObject bbs(int id) {
        return withComments(find(bbsList, "id", id));
    }

    /** Adds an unread photo for the user's beautify album (status 3 = beautified). */
    public synchronized void addBeautifyPhoto(String userId, int status) {
        JSONObject photo = new JSONObject();
        photo.put("id", ++nextId);
        photo.put("userId", userId);
        photo.put("status", status);
        photo.put("read", false);
        beautifyPhotos.add(photo);
    }

    public synchronized void setAd(String packageName, int type, int status, String httpMediaUrl, int cycleTime) {
        JSONObject ad = new JSONObject();
        ad.put("status", status);
        ad.put("httpMediaUrl", httpMediaUrl);
        ad.put("cycleTime", cycleTime);
        ads.put(packageName + "/" + type, ad);
    }

    /** As setAd, with what a tap opens: mediaType 2 in the app's web screen, others in the browser. */
    public synchronized void setAd(String packageName, int type, int status, String httpMediaUrl, int cycleTime, int mediaType, String contentUrl) {
        setAd(packageName, type, status, httpMediaUrl, cycleTime);
        JSONObject ad = ads.get(packageName + "/" + type);
        ad.put("mediaType", mediaType);
        ad.put("contentUrl", contentUrl);
    }

    /** Serves data at url()/files/name (an ad image, say); returns that address. */
    public synchronized String putFile(String name, byte[] data) {
        files.put(name, data);
        return url() + "/files/" + name;
    }

    /** Publishes an app version; the package is stored in OSS, downAppUrl names the object. */
    public synchronized void setApp(String packageName, int versionCode, String appVersion, String upgradeLog, byte[] apk) {
        String objectName = "FetalCamera/" + packageName + "-" + appVersion + ".apk";
        objects.put("sample-bucket/" + objectName, apk);
        JSONObject app = new JSONObject();
        app.put("packageName", packageName);
        app.put("versionCode", versionCode);
        app.put("appVersion", appVersion);
        app.put("upgradeLog", upgradeLog);
        app.put("downAppUrl", objectName);
        apps.put(packageName, app);
    }

    /** Publishes a firmware for a probe model and name; the file is served under /files/. */
    public synchronized JSONObject setFirmware(String mode, String name, String versionName, String firmwareDesc, String log, byte[] file) {
        String fileName = name + "-" + versionName + ".zip";
        files.put(fileName, file);
        JSONObject firmware = new JSONObject();
        firmware.put("firmwareMode", mode);
        firmware.put("firmwareName", name);
        firmware.put("versionName", versionName);
        firmware.put("firmwareDesc", firmwareDesc);
        firmware.put("log", log);
        firmware.put("url", url() + "/files/" + fileName);
        firmware.put("hashCode", sha1Hex(file));
        firmware.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        firmwares.put((mode + "/" + name).toLowerCase(), firmware);
        return firmware;
    }

    public synchronized List<JSONObject> statistics() {
        return new ArrayList<>(statistics);
    }

    public synchronized List<JSONObject> imageStatistics() {
        return new ArrayList<>(imageStatistics);
    }

    /** Stored OSS objects by "bucket/objectName". */
    public synchronized Map<String, byte[]> objects() {
        return new LinkedHashMap<>(objects);
    }

    /** Serves a plain file (e.g. a video) under /files/ and as showLogImage.do?fileName=; returns its URL. */
    public synchronized String addFile(String fileName, byte[] data) {
        files.put(fileName, data);
        return url() + "/files/" + fileName;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/api")) {
                JSONObject reply;
                synchronized (this) {
                    reply = api(query.get("action"), body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                }
                send(exchange, 200, "application/json;charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") || path.endsWith("/showLogImage.do")) {
                // the old server hands out its files as showLogImage.do?fileName=<name>
                String name = path.endsWith(".do") ? query.get("fileName") : URLDecoder.decode(path.substring("/files/".length()), "UTF-8");
                byte[] file;
                synchronized (this) {
                    file = name == null ? null : files.get(name);
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
            } else if (path.endsWith(".do")) {
                String reply;
                synchronized (this) {
                    reply = legacy.handle(path, exchange.getRequestHeaders().getFirst("Content-Type"), query, body);
                }
                send(exchange, 200, "application/json;charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/sts")) {
                send(exchange, 200, "application/json;charset=utf-8", sts().getBytes(StandardCharsets.UTF_8));
            } else {
                oss(exchange, URLDecoder.decode(path.substring(1), "UTF-8"), query, body);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject api(String action, JSONObject p) {
        if (action == null) {
            return reply(-9, null);
        }
        if (FatApi.handles(action)) {
            return fat.api(action, p);
        }
        switch (action) {
            case "user_register": {
                String email = p.getString("email");
                String password = p.getString("password");
                if (isEmpty(email) || isEmpty(password)) return reply(-1, null);
                if (find(users, "email", email) != null) return reply(-2, null);
                return reply(0, user(addAccount(email, password)));
            }
            case "user_login": {
                String account = p.getString("account");
                String password = p.getString("password");
                if (isEmpty(account) || isEmpty(password)) return reply(-1, null);
                JSONObject user = find(users, "phone".equals(p.getString("loginType")) ? "phone" : "email", account);
                if (user == null) return reply(-3, null);
                if (!password.equals(user.getString("password"))) return reply(-2, null);
                return reply(0, withoutPassword(user));
            }
            case "set_user": {
                String userId = p.getString("userId");
                if (isEmpty(userId)) return reply(-1, null);
                JSONObject user = find(users, "userId", userId);
                if (user == null) return reply(-2, null);
                for (String key : new String[]{"nickName", "birthday", "bornTime", "weight", "height", "headImageUrl", "country"}) {
                    if (p.get(key) != null) user.put(key, p.get(key));
                }
                return reply(0, withoutPassword(user));
            }
            case "query_log": {
                String userId = p.getString("userId");
                if (isEmpty(userId)) return reply(-1, null);
                List<JSONObject> list = logs(userId);
                java.util.Collections.reverse(list);
                return reply(0, page(list, p));
            }
            case "del_log": {
                JSONObject log = find(logs, "logId", p.getString("logId"));
                if (log == null) return reply(-2, null);
                logs.remove(log);
                return reply(0, null);
            }
            case "query_bbs_list": {
                String category = p.getString("category");
                String key = p.getString("key");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject bbs : bbsList) {
                    if ((isEmpty(category) || category.equals(bbs.getString("tag")))
                            && (isEmpty(key) || bbs.getString("title").contains(key))) {
                        list.add(withComments(bbs));
                    }
                }
                return reply(0, page(list, p));
            }
            case "query_bbs_by_id": {
                JSONObject bbs = find(bbsList, "id", p.getInteger("id"));
                if (bbs == null) return reply(-10, null);
                bbs.put("pageview", bbs.getIntValue("pageview") + 1);
                return reply(0, withComments(bbs));
            }
            case "add_bbs_comment": {
                Integer bbsId = p.getInteger("bbsId");
                String userId = p.getString("userId");
                int type = p.getIntValue("type");
                if (bbsId == null || isEmpty(userId)) return reply(-1, null);
                if (find(bbsList, "id", bbsId) == null) return reply(-10, null);
                boolean liked = false;
                for (JSONObject c : comments) {
                    liked |= type == 2 && c.getIntValue("type") == 2 && bbsId.equals(c.getInteger("bbsId")) && userId.equals(c.getString("userId"));
                }
                if (!liked) {
                    JSONObject comment = new JSONObject();
                    comment.put("id", ++nextId);
                    comment.put("bbsId", bbsId);
                    comment.put("type", type);
                    comment.put("userId", userId);
                    comment.put("content", p.getString("content"));
                    comment.put("createTime", System.currentTimeMillis());
                    comments.add(comment);
                }
                int count = 0;
                for (JSONObject c : comments) {
                    if (bbsId.equals(c.getInteger("bbsId")) && c.getIntValue("type") == type) count++;
                }
                return reply(0, String.valueOf(count));
            }
            case "is_read_beautify": {
                String userId = p.getString("userId");
                if (isEmpty(userId)) return reply(-1, null);
                int count = 0;
                for (JSONObject photo : beautifyPhotos) {
                    if (userId.equals(photo.getString("userId")) && photo.getIntValue("status") == 3 && !photo.getBooleanValue("read")) count++;
                }
                return reply(0, String.valueOf(count));
            }
            case "query_adview": {
                JSONObject ad = ads.get(p.getString("packageName") + "/" + p.getString("type"));
                return ad == null ? reply(-10, null) : reply(0, ad);
            }
            case "get_appinfo": {
                JSONObject app = apps.get(p.getString("packageName"));
                return app == null ? reply(-10, null) : reply(0, app);
            }
            case "get_firmwareinfo": {
                JSONObject firmware = firmwares.get((p.getString("firmwareMode") + "/" + p.getString("firmwareName")).toLowerCase());
                return firmware == null ? reply(-10, null) : reply(0, firmware);
            }
            case "add_statistics":
                statistics.add(p);
                return reply(0, null);
            case "add_image_statistics":
                imageStatistics.add(p);
                return reply(0, null);
            default:
                return reply(-9, null);
        }
    }

    private String sts() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject sts = new JSONObject();
        sts.put("StatusCode", 200);
        sts.put("AccessKeyId", accessKeyId);
        sts.put("AccessKeySecret", accessKeySecret);
        sts.put("SecurityToken", securityToken);
        sts.put("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
        return sts.toJSONString();
    }

    /** Path-style OSS: /bucket/objectName, signed with the credentials that /sts handed out. */
    private void oss(HttpExchange exchange, String key, Map<String, String> query, byte[] body) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
        // Real OSS recomputes the HMAC-SHA1 signature from the AccessKeySecret, whether it comes
        // in the Authorization header or in the Signature query parameter, and rejects a mismatch,
        // an expired Expires time or an expired STS token. This stub checks only two things: that
        // the header names the access key id /sts handed out and carries the matching security
        // token, or that the query holds both. Any signature passes, and the Expiration that /sts
        // reports is never enforced.
        boolean signed = (auth != null && auth.startsWith("OSS " + accessKeyId + ":") && securityToken.equals(token))
                || (accessKeyId.equals(query.get("OSSAccessKeyId")) && securityToken.equals(query.get("security-token")));
        if (!signed) {
            send(exchange, 403, "application/xml", ossError("AccessDenied", key));
            return;
        }
        // Real OSS honours Range headers, multipart uploads and the other sub-resources named in
        // the query. This stub ignores them all and stores a PUT body whole. It answers every
        // method other than PUT and DELETE, POST included, as a lookup of the stored object, and
        // sends the bytes only for GET.
        String method = exchange.getRequestMethod();
        byte[] object;
        synchronized (this) {
            if (method.equals("PUT")) {
                objects.put(key, body);
            } else if (method.equals("DELETE")) {
                objects.remove(key);
            }
            object = objects.get(key);
        }
        if (method.equals("DELETE")) {
            send(exchange, 204, null, null);
        } else if (object == null) {
            send(exchange, 404, "application/xml", method.equals("HEAD") ? null : ossError("NoSuchKey", key));
        } else {
            exchange.getResponseHeaders().add("ETag", "\"" + md5Hex(object) + "\"");
            send(exchange, 200, "application/octet-stream", method.equals("GET") ? object : null);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject reply(int errorcode, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("errorcode", errorcode);
        reply.put("message", errorcode == 0 ? "success" : "error");
        reply.put("data", data);
        return reply;
    }

    private static JSONObject page(List<JSONObject> all, JSONObject p) {
        int pageSize = p.getIntValue("pageSize") > 0 ? p.getIntValue("pageSize") : 10;
        int curPage = Math.max(1, p.getIntValue("curPage"));
        int from = Math.min(all.size(), (curPage - 1) * pageSize);
        JSONObject page = new JSONObject();
        page.put("currentPage", curPage);
        page.put("totalPage", (all.size() + pageSize - 1) / pageSize);
        page.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
        return page;
    }

    private JSONObject withComments(JSONObject bbs) {
        if (bbs == null) return null;
        JSONObject copy = (JSONObject) bbs.clone();
        JSONArray list = new JSONArray();
        for (JSONObject c : comments) {
            if (c.getInteger("bbsId").equals(bbs.getInteger("id"))) list.add(c);
        }
        copy.put("comments", list);
        return copy;
    }

    private static JSONObject withoutPassword(JSONObject user) {
        JSONObject copy = (JSONObject) user.clone();
        copy.remove("password");
        return copy;
    }

    private static JSONObject find(List<JSONObject> list, String field, Object value) {
        for (JSONObject o : list) {
            if (value != null && value.toString().equals(o.getString(field))) return o;
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] ossError(String code, String key) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>stand-in</RequestId><HostId>127.0.0.1</HostId><Key>" + key + "</Key></Error>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        // Every reply here carries the same fixed x-oss-request-id, where real OSS gives each
        // request its own id.
        exchange.getResponseHeaders().set("x-oss-request-id", "stand-in");
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
    }

    private static String md5Hex(byte[] data) {
        return hex("MD5", data);
    }

    private static String sha1Hex(byte[] data) {
        return hex("SHA-1", data);
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
