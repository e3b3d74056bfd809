package stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's HTTP JSON API server. The real server cannot be had here; this is a small
 * replacement (JDK HttpServer on loopback) that serves every path of ApiUrls, the news page
 * MobilePage/Item/&lt;id&gt;, the agreement and duty pages and placeholder pictures. Users, tokens,
 * SMS codes, comments, likes, favourites, settings and installed-app lists live in memory; the
 * seed content (menus, items, ads, discoveries, app configs) comes from seed.json beside this class.
 * Its address is appConfig.json's "server_name_publish". There is no SMS gateway: a code is printed
 * and kept for getLastSmsCode.
 */
public class ApiServer {
    static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
    static final int PAGE = 20;
    static final long SMS_GAP = 60000, COMMENT_GAP = 10000;

    private final String base;
    private final int port;
    private final String root;
    private volatile HttpServer server;
    private final JSONObject seed;
    private final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> commentById = new HashMap<String, JSONObject>();
    private final Set<String> actions = new LinkedHashSet<String>();
    private final Map<String, Long> lastCommentAt = new HashMap<String, Long>();
    private final Map<String, List<String>> userApps = new HashMap<String, List<String>>();
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private int nextUserId = 1000, nextCommentId = 0, nextAvatar = 0;

    static class Fail extends RuntimeException {
        final String code;
        final Object data;

        Fail(String code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    public ApiServer() {
        try {
            base = JSON.parseObject(new String(Files.readAllBytes(new File("src/main/assets/appConfig.json").toPath()), UTF8)).getString("server_name_publish");
            URI uri = new URI(base);
            port = uri.getPort() < 0 ? 80 : uri.getPort();
            root = uri.getPath();
            seed = JSON.parseObject(new String(read(ApiServer.class.getResourceAsStream("seed.json")), UTF8), Feature.OrderedField);
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in cannot read its setting or seed", e);
        }
        for (Object o : seed.getJSONArray("items")) items.put(((JSONObject) o).getString("id"), (JSONObject) o);
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in cannot bind 127.0.0.1:" + port, e);
        }
        server.createContext("/", this::handle);
        server.start();
        log("API stand-in (not the real server) listening at " + base);
    }

    /** Not synchronized: HttpServer.stop joins the dispatcher thread, which may wait for the state lock. */
    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return base;
    }

    /** The last SMS code "sent" to this phone (any type), or null. */
    public synchronized String getLastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    static void log(String line) {
        System.out.println("[api-stand-in] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) multipart(body, type, p, files);
        else form(new String(body, UTF8), p);
        String api = path.startsWith(root) ? path.substring(root.length()) : null;
        try {
            if (api == null) {
                send(ex, 404, "text/plain; charset=UTF-8", ("not under " + root).getBytes(UTF8));
            } else if (api.startsWith("pics/")) {
                byte[] png = read(ApiServer.class.getResourceAsStream(api));
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
            } else if (api.startsWith("avatar/")) {
                byte[] img = avatars.get(api);
                boolean jpeg = img != null && img.length > 1 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
                send(ex, img == null ? 404 : 200, jpeg ? "image/jpeg" : "image/png", img == null ? new byte[0] : img);
            } else if (api.startsWith("MobilePage/Item/")) {
                String html = itemPage(api.substring("MobilePage/Item/".length()).replace("/", ""), p);
                send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8", (html == null ? "没有这篇文章" : html).getBytes(UTF8));
            } else if (api.startsWith("Page/")) {
                JSONObject page = seed.getJSONObject("pages").getJSONObject(api.substring(5).replace("/", ""));
                send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8", (page == null ? "没有这个页面" : textPage(page)).getBytes(UTF8));
            } else {
                reply(ex, 200, obj("code", "200", "error", "", "data", dispatch(api.replaceAll("/+$", ""), p, files)));
                log(ex.getRequestMethod() + " " + api + " -> 200");
            }
        } catch (Fail f) {
            reply(ex, 200, obj("code", f.code, "error", f.getMessage(), "data", f.data));
            log(ex.getRequestMethod() + " " + api + " -> " + f.code + " " + f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, obj("code", "4006", "error", "请求失败: " + e));
        }
    }

    private void reply(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", JSON.toJSONString(json).getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] read(InputStream in) throws IOException {
        if (in == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static void form(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        for (String part : new String(body, LATIN1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher m = name.matcher(head);
            if (!m.find()) continue;
            if (head.contains("filename=")) files.put(m.group(1), value.getBytes(LATIN1));
            else p.put(m.group(1), new String(value.getBytes(LATIN1), UTF8));
        }
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static Fail fail(String code, String message) {
        return new Fail(code, message, null);
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String url(String relative) {
        return relative.startsWith("http") ? relative : base + relative;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int from = (Math.max(1, num(p.get("page"), 1)) - 1) * PAGE;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private JSONObject me(Map<String, String> p) {
        JSONObject u = caller(p);
        if (u == null) throw fail("4004", "请先登录");
        return u;
    }

    private JSONObject caller(Map<String, String> p) {
        String id = p.get("token") == null ? null : tokens.get(p.get("token"));
        return id == null ? null : users.get(id);
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) if (u.getString("phone").equals(phone)) return u;
        return null;
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw fail("4001", "手机号码格式错误");
    }

    private static void checkPassword(String password) {
        if (empty(password)) throw fail("4017", "请填写密码");
        if (!password.matches("[A-Za-z0-9]{6,20}")) throw fail("4016", "密码须为6~20位数字或字母");
    }

    private void checkCode(String phone, String type, String code) {
        if (empty(code)) throw fail("4013", "请填写短信验证码");
        String[] sent = smsCodes.get(phone + "|" + type);
        if (sent == null || !sent[0].equals(code.trim())) throw new Fail("4015", "短信验证码错误", obj("result", false));
    }

    private boolean done(JSONObject u, String action, String type, String id) {
        return u != null && actions.contains(u.getString("id") + "|" + action + "|" + type + "|" + id);
    }

    private int count(String action, String type, String id) {
        int n = 0;
        for (String a : actions) if (a.endsWith("|" + action + "|" + type + "|" + id)) n++;
        return n;
    }

    private List<JSONObject> commentsOf(String itemId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : comments) if (c.getString("object_id").equals(itemId)) out.add(c);
        return out;
    }

    // ---------------------------------------------------------------- JSON shapes

    private JSONObject userInfo(JSONObject u, boolean self) {
        JSONObject o = obj();
        for (String k : new String[]{"id", "nickname", "sex", "birth", "city", "signature", "avatar", "avatar_small", "created"}) o.put(k, u.getString(k));
        int replies = 0, favs = 0;
        for (JSONObject c : comments) if (c.getString("user_id").equals(u.getString("id"))) replies++;
        for (String a : actions) if (a.startsWith(u.getString("id") + "|fav|")) favs++;
        o.putAll(obj("publishes", "0", "attentions", "0", "fans", "0", "photos", "0", "user_topic", "0",
                "user_reply", String.valueOf(replies), "user_fav", String.valueOf(favs)));
        if (self) o.putAll(obj("token", u.getString("token"), "phone", u.getString("phone")));
        return o;
    }

    private JSONObject itemOut(JSONObject it) {
        JSONArray pics = new JSONArray();
        for (Object pic : it.getJSONArray("pics")) pics.add(url("pics/" + pic));
        String id = it.getString("id");
        return obj("id", id, "title", it.getString("title"), "desc", it.getString("desc"), "author", it.getString("author"),
                "publish", it.getString("publish"), "good", String.valueOf(num(it.getString("good"), 0) + count("good", "item", id)),
                "bad", String.valueOf(num(it.getString("bad"), 0) + count("bad", "item", id)),
                "comment", String.valueOf(commentsOf(id).size()), "type", "news", "pics_url", pics, "from_url", "");
    }

    /** A comment with its user, good count, the caller's like and (if a reply) to_comment; with the item's id and title for the user lists. */
    private JSONObject commentOut(JSONObject c, JSONObject viewer, boolean withItem) {
        JSONObject o = commentBase(c, viewer);
        o.putAll(obj("object_id", c.getString("object_id"), "object_type", c.getString("object_type")));
        if (c.getString("to") != null) o.put("to_comment", commentBase(commentById.get(c.getString("to")), viewer));
        if (withItem) o.put("item", obj("id", c.getString("object_id"), "title", items.get(c.getString("object_id")).getString("title")));
        return o;
    }

    private JSONObject commentBase(JSONObject c, JSONObject viewer) {
        JSONObject u = users.get(c.getString("user_id"));
        String id = c.getString("id");
        return obj("id", id, "user_id", u.getString("id"), "nickname", u.getString("nickname"), "avatar_small", u.getString("avatar_small"),
                "content", c.getString("content"), "good", String.valueOf(count("good", "comment", id)),
                "liked", done(viewer, "good", "comment", id) ? 1 : 0, "created", c.getString("created"));
    }

    private JSONArray commentList(List<JSONObject> newestFirst, Map<String, String> p, JSONObject viewer, boolean withItem) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        int from = num(p.get("from_id"), 0);
        for (JSONObject c : newestFirst) if (from <= 0 || num(c.getString("id"), 0) < from) list.add(c);
        JSONArray out = new JSONArray();
        for (JSONObject c : page(list, from > 0 ? new HashMap<String, String>() : p)) out.add(commentOut(c, viewer, withItem));
        return out;
    }

    private JSONArray itemList(List<JSONObject> list, Map<String, String> p) {
        JSONArray out = new JSONArray();
        for (JSONObject it : page(list, p)) out.add(itemOut(it));
        return out;
    }

    // ---------------------------------------------------------------- the API

    private Object dispatch(String api, Map<String, String> p, Map<String, byte[]> files) {
        String action = p.get("action") == null ? "" : p.get("action");
        switch (api) {
            case "TempUser/SMSCode": return smsCode(action, p);
            case "TempUser/Account": return account(action, p);
            case "User/GetInfo": {
                JSONObject caller = caller(p);
                JSONObject u = empty(p.get("user_id")) ? me(p) : users.get(p.get("user_id"));
                if (u == null) throw fail("4022", "用户不存在");
                return obj("result", true, "user_info", userInfo(u, u == caller));
            }
            case "User/SetInfo": return setInfo(action, p, files);
            case "Menu/GetNavMenu": {
                JSONArray out = new JSONArray();
                for (Object m : seed.getJSONArray("nav_menus")) out.add(obj("id", ((JSONObject) m).getString("id"), "name", ((JSONObject) m).getString("name")));
                return out;
            }
            case "Menu/GetGridMenu": {
                JSONArray out = new JSONArray();
                for (Object g : seed.getJSONArray("grid_groups")) {
                    JSONObject group = (JSONObject) g;
                    for (Object m : group.getJSONArray("menus")) {
                        JSONObject menu = (JSONObject) m;
                        List<JSONObject> newest = itemsOf(menu.getString("id"), "new");
                        out.add(obj("id", menu.getString("id"), "name", menu.getString("name"), "parent_id", group.getString("id"),
                                "parent_name", group.getString("name"), "image_url", url("pics/" + menu.getString("image")),
                                "update_time", newest.isEmpty() ? "0" : newest.get(0).getString("publish")));
                    }
                }
                return out;
            }
            case "ItemList/GetItems": {
                String menu = p.get("menu_id");
                if (!empty(menu) && !menuExists(menu)) throw fail("4022", "栏目不存在");
                return itemList(itemsOf(empty(menu) ? null : menu, p.get("order_type")), p);
            }
            case "ItemList/Search": {
                String kw = p.get("keywords") == null ? "" : p.get("keywords").trim().toLowerCase();
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject it : itemsOf(null, "new"))
                    if (!kw.isEmpty() && (it.getString("title") + it.getString("desc") + it.getString("content") + it.getString("tags")).toLowerCase().contains(kw)) found.add(it);
                return itemList(found, p);
            }
            case "Item/GetItemActions": {
                JSONObject it = items.get(p.get("item_id"));
                if (it == null) throw fail("4022", "文章不存在");
                JSONObject u = caller(p), out = itemOut(it);
                String id = it.getString("id");
                return obj("id", id, "good", out.get("good"), "bad", out.get("bad"), "comment", out.get("comment"),
                        "close_comment", "1".equals(it.getString("close_comment")) ? "1" : "0", "user_good", done(u, "good", "item", id),
                        "user_bad", done(u, "bad", "item", id), "user_fav", done(u, "fav", "item", id));
            }
            case "UserAction/AddAction": return addAction(action, p);
            case "UserAction/DeleteAction": {
                JSONObject u = me(p);
                String type = empty(p.get("object_type")) ? "item" : p.get("object_type");
                return obj("result", actions.remove(u.getString("id") + "|" + action + "|" + type + "|" + p.get("object_id")));
            }
            case "UserAction/GetMyActionObjects": {
                String prefix = me(p).getString("id") + "|" + (empty(action) ? "fav" : action) + "|item|";
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (String a : actions) if (a.startsWith(prefix)) list.add(items.get(a.substring(prefix.length())));
                Collections.reverse(list);
                return itemList(list, p);
            }
            case "Comment/AddComment": return addComment(p);
            case "Comment/GetObjectComments": {
                if (items.get(p.get("object_id")) == null) throw fail("4022", "文章不存在");
                List<JSONObject> list = commentsOf(p.get("object_id"));
                Collections.reverse(list);
                return commentList(list, p, caller(p), false);
            }
            case "Comment/GetToMyComments":
            case "Comment/GetMyComments":
            case "Comment/GetOthersComments": {
                JSONObject viewer = caller(p), who;
                if (api.endsWith("OthersComments")) who = users.get(p.get("other_user_id"));
                else who = me(p);
                if (who == null) throw fail("4022", "用户不存在");
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject c : comments) {
                    JSONObject to = c.getString("to") == null ? null : commentById.get(c.getString("to"));
                    boolean mine = c.getString("user_id").equals(who.getString("id"));
                    if (api.endsWith("ToMyComments") ? to != null && to.getString("user_id").equals(who.getString("id")) && !mine : mine) list.add(c);
                }
                Collections.reverse(list);
                return commentList(list, p, viewer, true);
            }
            case "AdList/GetAds": return targets(seed.getJSONArray("ads"), "pic_ad");
            case "DiscoveryList/GetDiscoveries": return targets(seed.getJSONArray("discoveries"), "pic_discovery");
            case "System/GetAppConfigs": return seed.getJSONObject("configs");
            case "System/GetNotify": {
                JSONArray out = new JSONArray();
                for (Object d : seed.getJSONArray("discoveries"))
                    out.add(obj("widget_name", "DiscoveryFragment", "id", ((JSONObject) d).getString("id"), "modified", ((JSONObject) d).getString("modified")));
                return out;
            }
            case "User/GetNotify": {
                JSONArray out = new JSONArray();
                JSONObject u = caller(p);
                if (u == null) return out;
                long newest = 0;
                for (JSONObject c : comments) {
                    JSONObject to = c.getString("to") == null ? null : commentById.get(c.getString("to"));
                    if (to != null && to.getString("user_id").equals(u.getString("id"))) newest = Math.max(newest, c.getLongValue("created"));
                }
                out.add(obj("widget_name", "UserFragment", "modified", String.valueOf(newest)));
                return out;
            }
            case "User/SetUserApps": {
                JSONObject u = caller(p);
                List<String> apps = new ArrayList<String>();
                for (String name : (p.get("pkg_names") == null ? "" : p.get("pkg_names")).split(",")) if (!name.trim().isEmpty()) apps.add(name.trim());
                userApps.put(u == null ? "" : u.getString("id"), apps);
                return obj("result", true);
            }
            default:
                throw fail("4006", "未知接口: " + api);
        }
    }

    private Object smsCode(String action, Map<String, String> p) {
        String phone = p.get("phone"), type = p.get("type");
        checkPhone(phone);
        if ("check".equals(action)) {
            checkCode(phone, type, p.get("check_code"));
            return obj("result", true);
        }
        if (!"send".equals(action)) throw fail("4006", "未知操作: " + action);
        if ("reg".equals(type) && byPhone(phone) != null) throw fail("4021", "该手机号码已存在");
        if ("reset_pass".equals(type) && byPhone(phone) == null) throw fail("4022", "该手机号码未注册");
        String[] sent = smsCodes.get(phone + "|" + type);
        if (sent != null && System.currentTimeMillis() - Long.parseLong(sent[1]) < SMS_GAP) throw fail("4003", "短信发送过频繁，请稍后再试");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastSms.put(phone, code);
        log("SMS code for " + phone + " (" + type + "): " + code);
        return obj("result", true);
    }

    private Object account(String action, Map<String, String> p) {
        String phone = p.get("phone"), password = p.get("password");
        if ("login".equals(action)) {
            if (empty(password)) throw fail("4017", "请填写密码");
            JSONObject u = byPhone(phone);
            if (u == null) throw fail("4022", "该用户不存在");
            if (!u.getString("password").equals(password)) throw fail("4040", "密码错误，请重试");
            return obj("result", true, "user_info", userInfo(login(u), true));
        }
        checkPhone(phone);
        if ("reg".equals(action)) {
            String nickname = p.get("nickname") == null ? "" : p.get("nickname").trim();
            if (byPhone(phone) != null) throw fail("4021", "该手机号码已存在");
            if (empty(nickname)) throw fail("4008", "昵称未填写");
            for (JSONObject u : users.values()) if (u.getString("nickname").equals(nickname)) throw fail("4009", "昵称已存在，请修改后重试");
            checkPassword(password);
            checkCode(phone, "reg", p.get("reg_code"));
            smsCodes.remove(phone + "|reg");
            String id = String.valueOf(++nextUserId);
            JSONObject u = obj("id", id, "phone", phone, "password", password, "nickname", nickname,
                    "sex", "1".equals(p.get("sex")) || "0".equals(p.get("sex")) ? p.get("sex") : "", "birth", "", "city", "",
                    "signature", "", "avatar", "", "avatar_small", "", "created", now());
            users.put(id, u);
            return obj("result", true, "user_info", userInfo(login(u), true));
        }
        if ("reset_pass".equals(action)) {
            JSONObject u = byPhone(phone);
            if (u == null) throw fail("4022", "该手机号码未注册");
            checkCode(phone, "reset_pass", p.get("reset_pass_code"));
            checkPassword(password);
            smsCodes.remove(phone + "|reset_pass");
            u.put("password", password);
            return obj("result", true);
        }
        throw fail("4006", "未知操作: " + action);
    }

    private JSONObject login(JSONObject u) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + u.getString("id");
        tokens.put(token, u.getString("id"));
        u.put("token", token);
        return u;
    }

    private Object setInfo(String action, Map<String, String> p, Map<String, byte[]> files) {
        JSONObject u = me(p);
        if (!empty(p.get("user_id")) && !p.get("user_id").equals(u.getString("id"))) throw fail("4018", "暂无操作权限");
        if (!"update".equals(action)) throw fail("4006", "未知操作: " + action);
        for (String k : new String[]{"birth", "city", "signature"}) if (p.get(k) != null) u.put(k, p.get(k));
        for (byte[] image : files.values()) {
            if (image.length == 0) throw fail("4041", "请选择上传文件");
            String name = "avatar/" + u.getString("id") + "/" + (++nextAvatar);
            avatars.put(name, image);
            avatars.put(name + "_s", image);
            u.put("avatar", url(name));
            u.put("avatar_small", url(name + "_s"));
        }
        return obj("result", true, "user_info", userInfo(u, true));
    }

    private Object addAction(String action, Map<String, String> p) {
        JSONObject u = me(p);
        String type = empty(p.get("object_type")) ? "item" : p.get("object_type"), id = p.get("object_id");
        if ("comment".equals(type)) {
            JSONObject c = commentById.get(id);
            if (c == null) throw fail("4023", "评论不存在");
            if (!"good".equals(action)) throw fail("4006", "未知操作: " + action);
            if (c.getString("user_id").equals(u.getString("id"))) throw fail("4018", "不能给自己的评论点赞");
        } else {
            if (!"item".equals(type) || items.get(id) == null) throw fail("4022", "文章不存在");
            if (!"good".equals(action) && !"bad".equals(action) && !"fav".equals(action)) throw fail("4006", "未知操作: " + action);
            if (!"fav".equals(action) && (done(u, "good", type, id) || done(u, "bad", type, id))) return obj("result", false);
        }
        return obj("result", actions.add(u.getString("id") + "|" + action + "|" + type + "|" + id));
    }

    private Object addComment(Map<String, String> p) {
        JSONObject u = me(p);
        String itemId = p.get("object_id"), content = p.get("content") == null ? "" : p.get("content").trim(), to = p.get("to_comment_id");
        JSONObject item = items.get(itemId);
        if (item == null) throw fail("4022", "文章不存在");
        if (content.isEmpty() || "1".equals(item.getString("close_comment"))) throw fail("4046", content.isEmpty() ? "评论内容为空" : "该文章的评论已关闭");
        if (empty(to) || "0".equals(to)) {
            to = null;
        } else {
            JSONObject target = commentById.get(to);
            if (target == null) throw fail("4023", "被回复的评论不存在");
            if (!target.getString("object_id").equals(itemId)) throw fail("4049", "不能引用不同文章的评论");
            if (target.getString("user_id").equals(u.getString("id"))) throw fail("4048", "亲，不能评论自己哦");
        }
        Long last = lastCommentAt.get(u.getString("id"));
        if (last != null && System.currentTimeMillis() - last < COMMENT_GAP) throw fail("4047", "两次评论之间时间间隔太短");
        lastCommentAt.put(u.getString("id"), System.currentTimeMillis());
        String id = String.valueOf(++nextCommentId);
        JSONObject c = obj("id", id, "object_id", itemId, "object_type", empty(p.get("object_type")) ? "item" : p.get("object_type"),
                "user_id", u.getString("id"), "content", content, "to", to, "created", String.valueOf(System.currentTimeMillis() / 1000));
        comments.add(c);
        commentById.put(id, c);
        return obj("result", true, "id", id);
    }

    private boolean menuExists(String id) {
        for (Object m : seed.getJSONArray("nav_menus")) if (((JSONObject) m).getString("id").equals(id)) return true;
        for (Object g : seed.getJSONArray("grid_groups"))
            for (Object m : ((JSONObject) g).getJSONArray("menus")) if (((JSONObject) m).getString("id").equals(id)) return true;
        return false;
    }

    /** Items of a menu (all when menuId is null), newest first, or by good + comment for "hot". */
    private List<JSONObject> itemsOf(String menuId, String order) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject it : items.values()) if (menuId == null || it.getJSONArray("menus").contains(menuId)) list.add(it);
        final boolean hot = "hot".equals(order);
        Collections.sort(list, (a, b) -> {
            if (hot) {
                JSONObject x = itemOut(a), y = itemOut(b);
                int byHeat = Integer.compare(num(y.getString("good"), 0) + num(y.getString("comment"), 0), num(x.getString("good"), 0) + num(x.getString("comment"), 0));
                if (byHeat != 0) return byHeat;
            }
            return Long.compare(Long.parseLong(b.getString("publish")), Long.parseLong(a.getString("publish")));
        });
        return list;
    }

    /** Ads and discoveries: picture URL and goto_param as a JSON string, relative URLs made absolute. */
    private JSONArray targets(JSONArray seeded, String picKey) {
        JSONArray out = new JSONArray();
        for (Object o : seeded) {
            JSONObject s = (JSONObject) o, param = s.getJSONObject("goto_param").clone();
            if (param.getString("url") != null) param.put("url", url(param.getString("url")));
            JSONObject t = obj("id", s.getString("id"), "title", s.getString("title"), picKey, url("pics/" + s.getString("pic")));
            if (s.getString("modified") != null) t.put("modified", s.getString("modified"));
            t.putAll(obj("goto_target", s.getString("goto_target"), "goto_param", param.toJSONString()));
            out.add(t);
        }
        return out;
    }

    // ---------------------------------------------------------------- pages

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A value inside a single-quoted JS string inside an HTML attribute. */
    static String js(String s) {
        return html(s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n"));
    }

    private static String head(String title, String size) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + html(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333;font-size:" + size + "}"
                + "a{color:#3b9bec;text-decoration:none}img{width:100%;margin:6px 0}.meta{color:#999;font-size:0.8em}"
                + ".box{border-top:1px solid #eee;margin-top:12px;padding-top:8px}</style></head><body>";
    }

    private String textPage(JSONObject page) {
        StringBuilder b = new StringBuilder(head(page.getString("title"), "16px")).append("<h2>").append(html(page.getString("title"))).append("</h2>");
        for (Object para : page.getJSONArray("paragraphs")) b.append("<p>").append(html((String) para)).append("</p>");
        return b.append("</body></html>").toString();
    }

    private String itemPage(String id, Map<String, String> p) {
        JSONObject it = items.get(id);
        if (it == null) return null;
        JSONObject out = itemOut(it);
        String size = "big".equals(p.get("size")) ? "20px" : "small".equals(p.get("size")) ? "14px" : "17px";
        String pageUrl = base + "MobilePage/Item/" + id, firstPic = out.getJSONArray("pics_url").getString(0);
        StringBuilder b = new StringBuilder(head(it.getString("title"), size));
        b.append("<h2>").append(html(it.getString("title"))).append("</h2><div class=\"meta\">").append(html(it.getString("author")))
                .append(" | ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(it.getString("publish")) * 1000)))
                .append(" | 赞 ").append(out.getString("good")).append(" | 评论 ").append(out.getString("comment")).append("</div>");
        b.append("<div id=\"me\" class=\"meta\"></div>");
        for (Object para : it.getJSONArray("content")) b.append("<p>").append(html((String) para)).append("</p>");
        for (Object pic : out.getJSONArray("pics_url"))
            b.append("<img src=\"").append(html((String) pic)).append("\" onclick=\"android.showRawImage('").append(js((String) pic)).append("')\">");
        b.append("<div class=\"box\">标签：");
        for (Object tag : it.getJSONArray("tags"))
            b.append("<a href=\"javascript:void(0)\" onclick=\"android.openSerach('").append(js((String) tag)).append("')\">").append(html((String) tag)).append("</a> ");
        b.append("</div><div class=\"box\">相关阅读<ul>");
        int related = 0;
        for (JSONObject other : itemsOf(it.getJSONArray("menus").getString(it.getJSONArray("menus").size() - 1), "new"))
            if (!other.getString("id").equals(id) && related++ < 3)
                b.append("<li><a href=\"javascript:void(0)\" onclick=\"android.openReference('").append(other.getString("id")).append("')\">")
                        .append(html(other.getString("title"))).append("</a></li>");
        b.append("</ul><a href=\"javascript:void(0)\" onclick=\"android.openWebView('").append(js(base + "Page/Duty/")).append("')\">免责声明</a> ")
                .append("<a href=\"javascript:void(0)\" onclick=\"android.share()\">分享</a></div>");
        b.append("<div class=\"box\">最新评论 <a id=\"login-tip\" href=\"javascript:void(0)\" onclick=\"android.requestLogin()\">登录后参与评论</a>");
        List<JSONObject> list = commentsOf(id);
        Collections.reverse(list);
        if (list.isEmpty()) b.append("<p class=\"meta\">还没有评论</p>");
        for (JSONObject c : list.subList(0, Math.min(3, list.size()))) {
            JSONObject co = commentOut(c, null, false);
            b.append("<p><b>").append(html(co.getString("nickname"))).append("</b>：").append(html(co.getString("content")))
                    .append(" <a href=\"javascript:void(0)\" onclick=\"android.reply('").append(js(co.getString("content"))).append("','")
                    .append(co.getString("id")).append("','").append(co.getString("user_id")).append("','").append(js(co.getString("nickname")))
                    .append("')\">回复</a> <a href=\"javascript:void(0)\" onclick=\"android.clickUpOperate('").append(co.getString("id"))
                    .append("','").append(co.getString("user_id")).append("')\">顶 ").append(co.getString("good")).append("</a></p>");
        }
        b.append("</div><script>var uid='',token='';")
                .append("function isLogin(s){var t=document.getElementById('login-tip');if(t)t.style.display=(s=='yes')?'none':'inline';}")
                .append("function initUserInfo(id,avatar,nickname){var m=document.getElementById('me');if(!m)return;")
                .append("m.textContent=(id=='not_login')?'未登录':('当前用户：'+nickname);isLogin(id=='not_login'?'no':'yes');}")
                .append("function initUserIdAndToken(id,t){uid=(id=='not_login')?'':id;token=t;}")
                .append("function getShareInfo(id,more){if(window.android)android.initShareInfo('").append(js(pageUrl)).append("','")
                .append(js(firstPic)).append("','").append(js(it.getString("title"))).append("','").append(js(it.getString("desc"))).append("');}")
                .append("function chgFontSize(s){document.body.style.fontSize={large:'20px',middle:'17px',small:'14px'}[s]||'17px';}")
                .append("isLogin('").append(p.get("token") != null && tokens.containsKey(p.get("token")) ? "yes" : "no").append("');</script></body></html>");
        return b.toString();
    }
}
