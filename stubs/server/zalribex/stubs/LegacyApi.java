/*
 * Stand-in for the app's old account server (Constant.Server, ".../ssm/mt/*.do"): form posts
 * (url-encoded or multipart) answered with {"code":"1"|"0","message":...,"data":...}. CloudServer
 * hands every ".do" path here; accounts are CloudServer's own, so a phone registered or a password
 * changed here is the same account the cloud API logs in. Verification codes are made by the app
 * and only recorded here, as the old server passed them on by SMS.
 */
package zalribex.stubs;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LegacyApi {

    private final CloudServer cloud;
    private final List<JSONObject> users;

    private final Map<String, String> sentCodes = new HashMap<>();
    private final List<JSONObject> suggestions = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private JSONObject about;
    /** Baby album photos (uploadImage.do): user_id, img_url, create_time (ms). */
    private final List<JSONObject> photos = new ArrayList<>();

    LegacyApi(CloudServer cloud, List<JSONObject> users) {
        this.cloud = cloud;
        this.users = users;
    }

    /**
     * The app reads Constant's URLs once, when the class loads (in a test, when the application
     * starts). Points the ones already loaded at this server's base as well.
     */
    static void pointConstantAt(String base) {
        try {
            Class<?> constant = Class.forName("zalribex.com.zk.kids.utils.Constant", false, LegacyApi.class.getClassLoader());
            Field server = constant.getField("Server");
            String old = (String) server.get(null);
            for (Field f : constant.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == String.class) {
                    String value = (String) f.get(null);
                    if (value != null && value.startsWith(old)) {
                        f.set(null, base + value.substring(old.length()));
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // run by hand: no app on the class path
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ seeding and inspection

    /** The last code the app asked to have sent to this mobile number, or null. */
    public String sentCode(String mobile) {
        synchronized (cloud) {
            return sentCodes.get(mobile);
        }
    }

    public List<JSONObject> suggestions() {
        synchronized (cloud) {
            return new ArrayList<>(suggestions);
        }
    }

    /** Addresses a password-reset mail went to. */
    public List<String> mails() {
        synchronized (cloud) {
            return new ArrayList<>(mails);
        }
    }

    /** Uploaded files by the path handed back to the app. */
    public Map<String, byte[]> uploads() {
        synchronized (cloud) {
            return new LinkedHashMap<>(uploads);
        }
    }

    /** Baby album photos uploaded through uploadImage.do. */
    public List<JSONObject> photos() {
        synchronized (cloud) {
            return new ArrayList<>(photos);
        }
    }

    /** Publishes the newest app version that findAboutMT.do reports. */
    public void setAbout(String version, String information) {
        synchronized (cloud) {
            about = new JSONObject();
            about.put("version", version);
            about.put("information", information);
        }
    }

    void reset() {
        sentCodes.clear();
        suggestions.clear();
        mails.clear();
        uploads.clear();
        about = null;
        photos.clear();
    }

    // ------------------------------------------------------------------ requests

    /** Answers one request; the caller holds the CloudServer lock. */
    String handle(String path, String contentType, Map<String, String> query, byte[] body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>(query);
        Map<String, byte[]> files = new HashMap<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()), form, files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return call(name, form, files).toJSONString();
    }

    private JSONObject call(String name, Map<String, String> p, Map<String, byte[]> files) {
        switch (name) {
            case "sendCode.do": {
                String mobile = p.get("mobile");
                String type = p.get("type") == null ? "" : p.get("type");
                if (isEmpty(mobile) || isEmpty(p.get("content"))) return reply("0", "手机号不能为空", null);
                boolean known = byPhone(mobile) != null;
                if ((type.startsWith("register") || type.equals("bound")) && known) return reply("0", "该手机号已注册", null);
                if (type.startsWith("code1") && !known) return reply("0", "该手机号未注册", null);
                sentCodes.put(mobile, p.get("content"));
                return reply("1", "验证码已发送", null);
            }
            case "register.do": {
                String phone = p.get("user_name");
                if (isEmpty(phone) || isEmpty(p.get("pass_word"))) return reply("0", "账号或密码为空", null);
                if (byPhone(phone) != null) return reply("0", "该手机号已注册", null);
                JSONObject user = find("userId", cloud.addAccount(phone, p.get("pass_word")));
                user.put("registrationId", p.get("registration_id"));
                return reply("1", "注册成功", userData(user));
            }
            case "forgetPassWord.do": {
                JSONObject user = byPhone(p.get("user_name"));
                if (user == null) return reply("0", "该账号不存在", null);
                if (isEmpty(p.get("new_password"))) return reply("0", "新密码不能为空", null);
                user.put("password", p.get("new_password"));
                return reply("1", "密码已重置", null);
            }
            case "sendEmailUpdatePwd.do": {
                if (find("email", p.get("email")) == null) return reply("0", "该邮箱未绑定账号", null);
                mails.add(p.get("email"));
                return reply("1", "重置密码邮件已发送", null);
            }
            case "updatePassWord.do": {
                JSONObject user = find("userId", p.get("user_id"));
                if (user == null) return reply("0", "用户不存在", null);
                if (!String.valueOf(p.get("pass_word")).equals(user.getString("password"))) return reply("0", "原密码错误", null);
                if (isEmpty(p.get("new_pass_word"))) return reply("0", "新密码不能为空", null);
                user.put("password", p.get("new_pass_word"));
                return reply("1", "修改成功", null);
            }
            case "boundInformation.do": {
                JSONObject user = find("userId", p.get("user_id"));
                String field = boundField(p.get("type"));
                if (user == null || field == null || isEmpty(p.get("mode"))) return reply("0", "绑定失败", null);
                JSONObject owner = find(field, p.get("mode"));
                if (owner != null && owner != user) return reply("0", "该账号已被绑定", null);
                user.put(field, p.get("mode"));
                return reply("1", "绑定成功", null);
            }
            case "relieveBound.do": {
                JSONObject user = find("userId", p.get("user_id"));
                String field = boundField(p.get("type"));
                if (user == null || field == null || !String.valueOf(p.get("mode")).equals(user.getString(field))) {
                    return reply("0", "未绑定该账号", null);
                }
                user.remove(field);
                return reply("1", "解绑成功", null);
            }
            case "boundUserInfo.do": {
                // binds a phone number to a third-party sign-in (login_type + open_id)
                String phone = p.get("user_name");
                if (isEmpty(p.get("login_type")) || isEmpty(p.get("open_id")) || isEmpty(phone)) return reply("0", "绑定失败", null);
                String field = "openId_" + p.get("login_type");
                JSONObject user = find(field, p.get("open_id"));
                JSONObject owner = byPhone(phone);
                if (owner != null && user != null && owner != user) return reply("0", "该手机号已被绑定", null);
                if (user == null) user = owner;
                if (user == null) {
                    user = find("userId", cloud.addAccount(phone, ""));
                    user.put("nickName", p.get("nick_name"));
                    user.put("headImageUrl", p.get("head_image"));
                }
                user.put("phone", phone);
                user.put(field, p.get("open_id"));
                return reply("1", "绑定成功", null);
            }
            case "theLogin.do": {
                JSONObject user = isEmpty(p.get("login_type")) ? null : find("openId_" + p.get("login_type"), p.get("open_id"));
                if (user == null || isEmpty(p.get("open_id"))) return reply("0", "绑定页面", null);
                JSONObject data = userData(user);
                JSONObject info = data.getJSONObject("user");
                info.put("city_name", text(user, "country"));
                String[][] bound = {{"is_email", "email", "email"}, {"is_weixin", "weixin", "weixin"}, {"is_qq", "qq", "qq"}, {"is_weibo", "weibo", "weibo"}};
                for (String[] b : bound) {
                    info.put(b[0], isEmpty(user.getString(b[2])) ? 0 : 1);
                    info.put(b[1], text(user, b[2]));
                }
                return reply("1", "登录成功", data);
            }
            case "getUserInfo.do": {
                JSONObject user = find("userId", p.get("user_id"));
                return user == null ? reply("0", "用户不存在", null) : reply("1", "获取成功", userData(user));
            }
            case "updateUserInfo.do": {
                JSONObject user = find("userId", p.get("user_id"));
                if (user == null) return reply("0", "用户不存在", null);
                String[][] fields = {{"nick_name", "nickName"}, {"birthday", "birthday"}, {"height", "height"}, {"weight", "weight"}, {"born_time", "bornTime"}, {"country", "country"}};
                for (String[] f : fields) {
                    if (p.get(f[0]) != null) user.put(f[1], p.get(f[0]));
                }
                return reply("1", "修改成功", null);
            }
            case "uploadHeadImage.do": {
                JSONObject user = find("userId", p.get("user_id"));
                byte[] image = files.get("head_image");
                if (user == null || image == null) return reply("0", "上传失败", null);
                String stored = store(image, "head_" + user.getString("userId") + ".jpg");
                user.put("headImageUrl", stored);
                JSONObject data = new JSONObject();
                data.put("path", stored);
                return reply("1", "上传成功", data);
            }
            case "saveSuggest.do": {
                if (find("userId", p.get("user_id")) == null) return reply("0", "请先登录", null);
                JSONObject suggestion = new JSONObject();
                suggestion.put("user_id", p.get("user_id"));
                suggestion.put("content", p.get("content"));
                suggestion.put("contact_way", p.get("contact_way"));
                byte[] image = files.get("suggest_image");
                suggestion.put("suggest_image", image != null ? store(image, "suggest.jpg") : p.get("suggest_image"));
                suggestions.add(suggestion);
                return reply("1", "提交成功", null);
            }
            case "findAboutMT.do": {
                if (about == null) return reply("0", "暂无版本信息", null);
                JSONObject data = new JSONObject();
                data.put("about", about);
                return reply("1", "获取成功", data);
            }
            case "uploadLogImage.do": {
                // a diary entry: stored with the cloud's logs, where query_log finds it
                String userId = p.get("user_id");
                if (find("userId", userId) == null) return reply("0", "用户不存在", null);
                String logId = cloud.addLog(userId, p.get("log_time"), p.get("log_content"));
                JSONObject log = null;
                for (JSONObject l : cloud.logs(userId)) {
                    if (logId.equals(l.getString("logId"))) log = l;
                }
                log.put("logWeather", p.get("log_weather"));
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    JSONObject media = new JSONObject();
                    media.put("logId", logId);
                    media.put("userId", userId);
                    String url = cloud.addFile("log" + logId + "_" + file.getKey(), file.getValue());
                    if (file.getKey().equals("video")) {
                        media.put("isImg", 0);
                        media.put("videoUrl", url);
                    } else {
                        media.put("isImg", 1);
                        media.put("imgUrl", url);
                        media.put("breviaryUrl", url);
                    }
                    log.getJSONArray("medias").add(media);
                }
                return reply("1", "发布成功", null);
            }
            case "updateUserLog.do": {
                // the text of one of the user's diary logs
                String userId = p.get("user_id");
                if (find("userId", userId) == null) return reply("0", "用户不存在", null);
                for (JSONObject log : cloud.logs(userId)) {
                    if (log.getString("logId").equals(p.get("log_id"))) {
                        log.put("logContent", p.get("log_content"));
                        return reply("1", "修改成功", null);
                    }
                }
                return reply("0", "日记不存在", null);
            }
            case "deleteUserLog.do": {
                String userId = p.get("user_id");
                if (find("userId", userId) == null) return reply("0", "用户不存在", null);
                if (!cloud.removeLog(userId, p.get("log_id"))) return reply("0", "日记不存在", null);
                return reply("1", "删除成功", null);
            }
            case "uploadImage.do": {
                String userId = p.get("user_id");
                if (find("userId", userId) == null) return reply("0", "用户不存在", null);
                if (files.isEmpty()) return reply("0", "请选择照片", null);
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    JSONObject photo = new JSONObject();
                    photo.put("user_id", userId);
                    photo.put("img_url", cloud.addFile("photo" + (photos.size() + 1) + "_" + file.getKey() + ".jpg", file.getValue()));
                    photo.put("create_time", String.valueOf(System.currentTimeMillis()));
                    photos.add(photo);
                }
                return reply("1", "上传成功", null);
            }
            case "findPicture.do": {
                // success is code "0" here; data maps "0", "1", ... (oldest day first) to that day's photos
                String userId = p.get("user_id");
                if (find("userId", userId) == null) return reply("-1", "用户不存在", null);
                Map<String, com.alibaba.fastjson.JSONArray> days = new java.util.TreeMap<>();
                java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
                for (JSONObject photo : photos) {
                    if (!userId.equals(photo.getString("user_id"))) continue;
                    String key = day.format(new java.util.Date(Long.parseLong(photo.getString("create_time"))));
                    if (!days.containsKey(key)) days.put(key, new com.alibaba.fastjson.JSONArray());
                    days.get(key).add(photo);
                }
                JSONObject data = new JSONObject();
                for (com.alibaba.fastjson.JSONArray list : days.values()) {
                    data.put(String.valueOf(data.size()), list);
                }
                return reply("0", "获取成功", data);
            }
            default:
                return reply("0", "no such interface: " + name, null);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The old server's user record, every field present (empty when unset). */
    private static JSONObject userData(JSONObject user) {
        JSONObject u = new JSONObject();
        u.put("user_id", text(user, "userId"));
        u.put("user_name", user.getString("phone") != null ? user.getString("phone") : text(user, "email"));
        u.put("nick_name", text(user, "nickName"));
        u.put("registration_id", text(user, "registrationId"));
        u.put("born_time", text(user, "bornTime"));
        u.put("head_image", text(user, "headImageUrl"));
        u.put("birthday", text(user, "birthday"));
        u.put("weight", text(user, "weight"));
        u.put("height", text(user, "height"));
        u.put("country", text(user, "country"));
        JSONObject data = new JSONObject();
        data.put("user", u);
        return data;
    }

    private static String boundField(String type) {
        if ("0".equals(type)) return "email";
        if ("1".equals(type)) return "qq";
        if ("2".equals(type)) return "weibo";
        if ("3".equals(type)) return "weixin";
        return null;
    }

    private String store(byte[] data, String name) {
        String stored = "upload/" + (uploads.size() + 1) + "_" + name;
        uploads.put(stored, data);
        return stored;
    }

    private JSONObject byPhone(String phone) {
        return find("phone", phone);
    }

    private JSONObject find(String field, Object value) {
        for (JSONObject o : users) {
            if (value != null && value.toString().equals(o.getString(field))) return o;
        }
        return null;
    }

    private static String text(JSONObject o, String field) {
        String s = o.getString(field);
        return s == null ? "" : s;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject reply(String code, String message, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data == null ? "" : data);
        return reply;
    }

    private static void parseForm(String raw, Map<String, String> form) throws UnsupportedEncodingException {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to form, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headerEnd + 4, next - 2 - (headerEnd + 4));
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    files.put(name, content.toByteArray());
                } else {
                    form.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        String lower = headers.toLowerCase();
        int i = lower.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
