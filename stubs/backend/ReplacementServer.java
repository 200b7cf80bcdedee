// Stand-in for the app's backend server, which cannot be had here: a small HTTP server on
// 127.0.0.1 with the REST routes the app's rxApi services call, a device-side route that takes
// device reports, and dev routes for settings, files, users and the SMS codes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store.BindingRec;
import backend.Store.DeviceRec;
import backend.Store.Fail;
import backend.Store.UserRec;

public class ReplacementServer {
    private static final Pattern LOCATOR = Pattern.compile("/api/v[12]/locators/([^/]+)(?:/(\\w+))?");
    private static final String PASSWORD = "[A-Za-z0-9]{6,16}";
    private static final String[] DEVICE_KEYS = {"mobile", "owner", "sleep_time", "alert_shake", "alert_dismantle",
            "alert_shift", "alert_mode", "alert_acc_poweroff", "alert_low_power"};
    private static final String[] REPORT_KEYS = {"acc", "battery_level", "signal_strength", "mode", "sleeping",
            "shutdown", "mobile", "name"};

    private final HttpServer server;
    private final Store store;

    private ReplacementServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    public static ReplacementServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final Store store = new Store(dataDir);
        store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        final ReplacementServer srv = new ReplacementServer(http, store);
        http.createContext("/", ex -> srv.handle(ex));
        http.start();
        return srv;
    }

    public String baseUrl() {
        return store.baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "server-data");
        System.out.println("[backend] listening on " + start(port, dir).baseUrl() + ", data in " + dir.getAbsolutePath());
    }

    private static class Req {
        String method, path, auth, userAgent, contentType;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        JsonObject json;
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        r.userAgent = ex.getRequestHeaders().getFirst("User-Agent");
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        r.body = readAll(ex.getRequestBody());
        if (r.method.equals("GET") && r.path.startsWith("/files/")) {
            serveFile(ex, r.path.split("/")[2]);
            return;
        }
        JsonObject out;
        synchronized (store) {
            try {
                String text = new String(r.body, StandardCharsets.UTF_8).trim();
                r.json = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                out = route(r);
                out.addProperty("ret", 0);
            } catch (Fail f) {
                out = f.extra != null ? f.extra : new JsonObject();
                out.addProperty("ret", f.ret);
                out.addProperty("error", f.getMessage());
            } catch (JsonParseException | NumberFormatException e) {
                out = new JsonObject();
                out.addProperty("ret", 204);
                out.addProperty("error", "bad parameter: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = new JsonObject();
                out.addProperty("ret", 500);
                out.addProperty("error", "server error: " + e);
            }
            if (!r.method.equals("GET")) store.save();
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void serveFile(HttpExchange ex, String id) throws IOException {
        String name;
        synchronized (store) {
            name = store.s.files.get(id);
        }
        File f = new File(store.dir, "files/" + id);
        if (name == null || !f.exists()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        OutputStream os = ex.getResponseBody();
        Files.copy(f.toPath(), os);
        os.close();
    }

    // ---- routing

    private JsonObject route(Req r) throws IOException {
        String m = r.method, p = r.path;
        if (p.startsWith("/device/")) {
            if (m.equals("POST") && p.equals("/device/report")) return report(r.json);
        } else if (p.startsWith("/dev/")) {
            return dev(r);
        } else if (p.startsWith("/api/")) {
            if (!p.equals("/api/v1/android/version")) checkVersion(r.userAgent);
            JsonObject result = account(r);
            if (result == null) result = locators(r);
            if (result != null) return result;
        }
        throw new Fail(404, "no such route: " + m + " " + p);
    }

    /** Routes that need no locator: auth, profile, files, banners, version. Null when none matches. */
    private JsonObject account(Req r) throws IOException {
        String route = r.method + " " + r.path;
        JsonObject b = r.json, out = new JsonObject();
        switch (route) {
            case "GET /api/v1/materials": {
                JsonObject banners = store.s.settings.getAsJsonObject("banners");
                String type = r.query.get("type");
                out.add("data", type != null && banners.has(type) ? banners.get(type) : new JsonArray());
                return out;
            }
            case "GET /api/v1/user/profile": {
                String token = token(r.auth);
                out.add("user", store.userJson(auth(token), token));
                return out;
            }
            case "POST /api/v1/user/login/mobile": {
                UserRec u = store.userByPhone(str(b, "country_code"), phone(b));
                if (u == null) throw new Fail(201, "user does not exist");
                if (!store.checkPassword(u, str(b, "password"))) throw new Fail(200, "wrong password");
                out.addProperty("access_token", store.newToken(u));
                return out;
            }
            case "POST /api/v1/user/register/mobile": {
                String cc = str(b, "country_code"), phone = phone(b), password = password(str(b, "password"));
                if (store.userByPhone(cc, phone) != null) throw new Fail(228, "phone number already registered");
                store.checkCaptcha(cc, phone, "NUT_REGISTER_ACCOUNT", str(b, "captcha"), true);
                out.addProperty("access_token", store.newToken(store.createUser(cc, phone, password)));
                return out;
            }
            case "POST /api/v1/captcha/captcha":
            case "POST /api/v2/captcha/validCaptcha": {
                String cc = b.has("countryCode") ? str(b, "countryCode") : str(b, "country_code");
                String phone = phone(b), type = str(b, "type");
                if (!type.equals("NUT_REGISTER_ACCOUNT") && !type.equals("NUT_RESET_PASSWORD")) {
                    throw new Fail(204, "unknown code type");
                }
                if (r.path.endsWith("validCaptcha")) {
                    store.checkCaptcha(cc, phone, type, str(b, "captcha"), false);
                    return out;
                }
                UserRec u = store.userByPhone(cc, phone);
                if (type.equals("NUT_REGISTER_ACCOUNT") && u != null) throw new Fail(203, "this number already has an account, log in");
                if (type.equals("NUT_RESET_PASSWORD") && u == null) throw new Fail(201, "user does not exist");
                store.sendCaptcha(cc, phone, type);
                return out;
            }
            case "POST /api/v2/user/resetPassword": {
                String cc = str(b, "country_code"), phone = phone(b), password = password(str(b, "password"));
                UserRec u = store.userByPhone(cc, phone);
                if (u == null) throw new Fail(201, "user does not exist");
                store.checkCaptcha(cc, phone, "NUT_RESET_PASSWORD", str(b, "captcha"), true);
                store.setPassword(u, password);
                return out;
            }
            case "POST /api/v1/android/version": {
                JsonObject v = store.s.settings.getAsJsonObject("version");
                for (String k : new String[]{"versionName", "versionCode", "downloadUrl", "description"}) out.add(k, v.get(k));
                return out;
            }
            case "PUT /api/v1/user/password/modify": {
                UserRec u = auth(token(r.auth));
                if (!store.checkPassword(u, str(b, "original_password"))) throw new Fail(200, "wrong password");
                store.setPassword(u, password(str(b, "new_password")));
                return out;
            }
            case "POST /api/v1/user/logout":
                store.s.tokens.remove(token(r.auth));
                return out;
            case "POST /api/v1/ios/secure/profile/modify": {
                UserRec u = auth(token(r.auth));
                u.pushToken = str(b, "deviceToken");
                u.pushType = str(b, "pushTokenType");
                return out;
            }
            case "PUT /api/v1/user": {
                UserRec u = auth(token(r.auth));
                if (b.has("name")) {
                    if (str(b, "name").trim().isEmpty()) throw new Fail(204, "name must not be empty");
                    u.name = str(b, "name").trim();
                }
                if (b.has("avatar_url")) u.avatarUrl = str(b, "avatar_url");
                u.updateTime = Store.now();
                return out;
            }
            case "POST /api/v2/file/secure/upload": {
                auth(token(r.auth));
                out.addProperty("downloadUrl", upload(r));
                return out;
            }
            case "GET /api/v2/locators": {
                UserRec u = auth(token(r.auth));
                JsonArray list = new JsonArray();
                for (BindingRec x : store.s.bindings.values()) if (x.user.equals(u.uuid)) list.add(store.locatorJson(x, false));
                out.add("locators", list);
                return out;
            }
            case "POST /api/v1/locators/imei": {
                UserRec u = auth(token(r.auth));
                String imei = str(b, "imei").trim();
                if (!imei.matches("\\d{15}")) throw new Fail(204, "IMEI must be 15 digits");
                DeviceRec d = store.deviceByImei(imei);
                if (d == null) throw new Fail(405, "unknown IMEI");
                BindingRec admin = store.adminOf(checkBindable(d, u));
                if (admin != null) {
                    UserRec other = store.s.users.get(admin.user);
                    throw new Fail(402, "+" + other.countryCode + " " + other.phone);
                }
                out.add("locator", store.locatorJson(store.bind(d, u, true), false));
                return out;
            }
            case "POST /api/v1/locators/qrcode": {
                UserRec u = auth(token(r.auth));
                String text = "";
                for (Map.Entry<String, JsonElement> e : b.entrySet()) text = e.getValue().getAsString().trim();
                String code = text.replaceAll("[?#].*$", "").replaceAll("^.*/", "");
                DeviceRec d = store.deviceByCode(code);
                if (d == null) throw new Fail(405, "unknown binding code");
                checkBindable(d, u);
                out.add("locator", store.locatorJson(store.bind(d, u, store.adminOf(d) == null), false));
                return out;
            }
            case "PUT /api/v2/notices/read":
            case "POST /api/v2/notices/delete": {
                UserRec u = auth(token(r.auth));
                List<String> ids = new ArrayList<>();
                if (b.has("uuid")) for (JsonElement e : b.getAsJsonArray("uuid")) ids.add(e.getAsString());
                for (int i = store.s.notices.size() - 1; i >= 0; i--) {
                    JsonObject n = store.s.notices.get(i);
                    BindingRec x = store.s.bindings.get(n.get("locator_uuid").getAsString());
                    if (!ids.contains(n.get("uuid").getAsString()) || x == null || !x.user.equals(u.uuid)) continue;
                    if (r.method.equals("POST")) {
                        store.s.notices.remove(i);
                    } else {
                        n.addProperty("status", 1);
                        n.addProperty("update_time", Store.now());
                    }
                }
                return out;
            }
            case "GET /api/v2/notices/list": {
                BindingRec x = own(r.query.get("locator_uuid"), auth(token(r.auth)));
                long end = Long.parseLong(r.query.get("end_time"));
                // an end_time of about now is the first page: no upper bound, so notices of this
                // very second are not lost; later pages take notices older than the last one loaded
                boolean open = end >= Store.now() - 2;
                List<JsonObject> list = new ArrayList<>();
                for (int i = store.s.notices.size() - 1; i >= 0; i--) {
                    JsonObject n = store.s.notices.get(i);
                    if (n.get("locator_uuid").getAsString().equals(x.uuid) && (open || n.get("create_time").getAsLong() < end)) list.add(n);
                }
                Collections.sort(list, (a, c) -> Long.compare(c.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
                JsonArray page = new JsonArray();
                for (JsonObject n : list) {
                    // a page of 20, plus every notice tied with the 20th on its second
                    if (page.size() >= 20 && n.get("create_time").getAsLong() != list.get(19).get("create_time").getAsLong()) break;
                    page.add(n);
                }
                out.add("notices", page);
                return out;
            }
            default:
                if (r.method.equals("GET") && r.path.startsWith("/api/v1/track/")) {
                    DeviceRec d = store.s.devices.get(own(r.path.substring(14), auth(token(r.auth))).device);
                    out.add("travels", travels(d, Long.parseLong(r.query.get("end_time"))));
                    return out;
                }
                if (r.method.equals("GET") && r.path.startsWith("/api/v1/locators/bill/")) {
                    DeviceRec d = store.s.devices.get(own(r.path.substring(22), auth(token(r.auth))).device);
                    JsonObject bill = new JsonObject();
                    bill.add("mobile", d.json.get("mobile"));
                    out.add("bill", bill);
                    return out;
                }
                if (r.method.equals("PUT") && r.path.startsWith("/api/v2/locators/avatar/")) {
                    BindingRec x = own(r.path.substring(24), auth(token(r.auth)));
                    store.s.devices.get(x.device).json.addProperty("avatar_url", upload(r));
                    out.add("locator", store.locatorJson(x, false));
                    return out;
                }
                return null;
        }
    }

    /** Routes on /api/v1|v2/locators/{uuid}[/action]. Null when none matches. */
    private JsonObject locators(Req r) {
        Matcher mt = LOCATOR.matcher(r.path);
        if (!mt.matches()) return null;
        String uuid = mt.group(1), action = mt.group(2), v = r.path.substring(5, 7), m = r.method;
        UserRec u = auth(token(r.auth));
        JsonObject b = r.json, out = new JsonObject();
        if (action == null && m.equals("GET") && v.equals("v1")) {
            out.add("locator", store.locatorJson(own(uuid, u), false));
            return out;
        }
        if (action == null && m.equals("PUT") && v.equals("v2")) {
            BindingRec x = own(uuid, u);
            DeviceRec d = store.s.devices.get(x.device);
            if (b.has("alias")) x.alias = str(b, "alias");
            if (b.has("mode")) d.json.addProperty("mode", b.get("mode").getAsInt());
            if (b.has("track_time")) d.json.addProperty("track_time", b.get("track_time").getAsLong());
            for (String k : DEVICE_KEYS) if (b.has(k)) d.json.add(k, b.get(k));
            if (b.has("mobile")) normalize(d.json.getAsJsonObject("mobile"));
            if (b.has("owner") && d.json.getAsJsonObject("owner").has("mobiles")) {
                for (JsonElement e : d.json.getAsJsonObject("owner").getAsJsonArray("mobiles")) normalize(e.getAsJsonObject());
            }
            if (b.has("sleep_time")) giveUuids(d.json.getAsJsonObject("sleep_time").getAsJsonArray("sleep_times"));
            if (b.has("safe_regions")) x.safeRegions = giveUuids(b.getAsJsonArray("safe_regions"));
            out.add("locator", store.locatorJson(x, false));
            return out;
        }
        if (action == null && m.equals("PUT") && v.equals("v1")) {
            BindingRec x = store.s.bindings.get(uuid);
            if (x == null) throw new Fail(316, "locator not found");
            DeviceRec d = store.s.devices.get(x.device);
            boolean admin = x.admin && x.user.equals(u.uuid);
            if (b.has("phone_number")) {
                if (!admin) throw new Fail(204, "only the administrator can share this locator");
                UserRec friend = store.userByPhone(str(b, "country_code"), str(b, "phone_number"));
                if (friend == null) throw new Fail(201, "user does not exist");
                if (store.bindingOf(d, friend) != null) throw new Fail(403, "already shared with this user");
                out.add("locator", store.locatorJson(store.bind(d, friend, false), true));
                return out;
            }
            if (x.user.equals(u.uuid)) {
                x.alias = str(b, "alias");
            } else if (store.bindingOf(d, u) != null && store.bindingOf(d, u).admin) {
                x.shareAlias = str(b, "alias");
            } else {
                throw new Fail(316, "locator not found");
            }
            return out;
        }
        if (action == null && m.equals("DELETE") && v.equals("v1")) {
            BindingRec x = store.s.bindings.get(uuid);
            if (x == null) throw new Fail(316, "locator not found");
            BindingRec mine = store.bindingOf(store.s.devices.get(x.device), u);
            if (!x.user.equals(u.uuid) && (mine == null || !mine.admin)) throw new Fail(204, "not allowed");
            store.unbind(x);
            return out;
        }
        if ("share".equals(action) && m.equals("GET") && v.equals("v1")) {
            BindingRec x = own(uuid, u);
            JsonArray list = new JsonArray();
            for (BindingRec o : store.bindingsOf(store.s.devices.get(x.device))) if (o != x) list.add(store.locatorJson(o, true));
            out.add("locators", list);
            return out;
        }
        if (action != null && action.matches("beep|shutdown|location") && m.equals("POST") && v.equals("v1")) {
            DeviceRec d = store.s.devices.get(own(uuid, u).device);
            if (d.json.get("online").getAsInt() != 1) throw new Fail(335, "the device is offline");
            JsonObject c = new JsonObject();
            c.addProperty("uuid", Store.uuid());
            c.addProperty("kind", action);
            c.addProperty("create_time", Store.now());
            d.commands.add(c);
            if (action.equals("shutdown")) d.json.addProperty("shutdown", 1);
            return out;
        }
        if ("locations".equals(action) && m.equals("GET") && v.equals("v1")) {
            DeviceRec d = store.s.devices.get(own(uuid, u).device);
            long start = Long.parseLong(r.query.get("start_time")), end = Long.parseLong(r.query.get("end_time"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : d.positions) {
                long ps = p.get("start_time").getAsLong(), pe = p.get("end_time").getAsLong();
                if (pe == 0 ? ps >= start && ps <= end : ps <= end && pe >= start) list.add(p);
            }
            Collections.sort(list, (a, c) -> Long.compare(a.get("start_time").getAsLong(), c.get("start_time").getAsLong()));
            JsonArray data = new JsonArray();
            for (JsonObject p : list) data.add(p);
            out.add("data", data);
            return out;
        }
        return null;
    }

    // ---- device side and dev routes

    private JsonObject report(JsonObject b) {
        String imei = str(b, "imei");
        if (!imei.matches("\\d{15}")) throw new Fail(204, "IMEI must be 15 digits");
        DeviceRec d = store.deviceByImei(imei);
        JsonObject reg = b.getAsJsonObject("register");
        if (reg != null) {
            if (d == null) d = store.createDevice(imei);
            d.model = reg.has("model") ? str(reg, "model") : d.model;
            JsonObject models = store.s.settings.getAsJsonObject("models");
            d.supported = d.model != null && models.has(d.model);
            d.json.addProperty("pid", reg.has("pid") ? reg.get("pid").getAsInt() : d.supported ? models.get(d.model).getAsInt() : 0);
            d.json.addProperty("name", reg.has("name") ? str(reg, "name") : d.model + " " + imei.substring(11));
            if (reg.has("sn")) d.json.addProperty("sn", str(reg, "sn"));
            JsonObject fw = new JsonObject();
            fw.addProperty("version", reg.has("firmware") ? str(reg, "firmware") : "1.0");
            d.json.add("firmware", fw);
            d.activated = !reg.has("activated") || reg.get("activated").getAsBoolean();
        }
        if (d == null) throw new Fail(405, "unknown IMEI");
        for (String k : REPORT_KEYS) if (b.has(k)) d.json.add(k, b.get(k));
        if (b.has("mobile")) normalize(d.json.getAsJsonObject("mobile"));
        if (b.has("firmware")) d.json.getAsJsonObject("firmware").addProperty("version", str(b, "firmware"));
        if (b.has("online")) {
            int on = b.get("online").getAsInt(), was = d.json.get("online").getAsInt();
            d.json.addProperty("online", on);
            if (on == 1 && d.json.get("shutdown").getAsInt() == 2) d.json.addProperty("shutdown", 0);
            if (on != was) store.addNotice(d, null, on == 1 ? 13 : 14, null, "", null, null);
        }
        if (b.has("positions")) for (JsonElement e : b.getAsJsonArray("positions")) store.addPosition(d, e.getAsJsonObject());
        if (b.has("events")) {
            for (JsonElement e : b.getAsJsonArray("events")) {
                JsonObject ev = e.getAsJsonObject();
                JsonObject pos = d.positions.isEmpty() ? null : d.positions.get(d.positions.size() - 1);
                store.addNotice(d, null, ev.get("type").getAsInt(), ev.has("title") ? str(ev, "title") : null,
                        ev.has("content") ? str(ev, "content") : "", ev.has("url") ? str(ev, "url") : null, pos);
            }
        }
        JsonObject out = new JsonObject();
        JsonArray commands = new JsonArray();
        for (JsonObject c : d.commands) commands.add(c);
        d.commands.clear();
        out.add("device", store.deviceJson(d));
        out.add("commands", commands);
        return out;
    }

    private JsonObject dev(Req r) throws IOException {
        JsonObject out = new JsonObject(), b = r.json;
        String route = r.method + " " + r.path;
        if (route.equals("GET /dev/sms")) {
            JsonArray list = new JsonArray();
            String phone = r.query.get("phone"), cc = r.query.get("country_code");
            for (JsonObject m : store.s.sms) {
                if ((phone == null || phone.equals(str(m, "phone_number"))) && (cc == null || Store.cc(cc).equals(str(m, "country_code")))) {
                    list.add(m);
                    out.add("code", m.get("code"));
                }
            }
            out.add("messages", list);
        } else if (route.equals("GET /dev/settings") || route.equals("POST /dev/settings")) {
            for (Map.Entry<String, JsonElement> e : b.entrySet()) store.s.settings.add(e.getKey(), e.getValue());
            out.add("settings", store.s.settings);
        } else if (route.equals("POST /dev/file")) {
            out.addProperty("url", store.saveFile(r.query.get("name"), r.body));
        } else if (route.equals("POST /dev/users")) {
            String cc = str(b, "country_code"), phone = phone(b);
            if (store.userByPhone(cc, phone) != null) throw new Fail(228, "phone number already registered");
            UserRec u = store.createUser(cc, phone, password(str(b, "password")));
            if (b.has("name")) u.name = str(b, "name");
            String token = store.newToken(u);
            out.addProperty("access_token", token);
            out.add("user", store.userJson(u, token));
        } else {
            throw new Fail(404, "no such route: " + route);
        }
        return out;
    }

    // ---- helpers

    private void checkVersion(String userAgent) {
        JsonObject v = store.s.settings.getAsJsonObject("version");
        String[] ua = userAgent == null ? new String[0] : userAgent.split("/");
        if (!v.has("min_version_code") || ua.length < 2 || !ua[1].matches("\\d+")) return;
        if (Integer.parseInt(ua[1]) < v.get("min_version_code").getAsInt()) {
            Fail f = new Fail(225, "please upgrade the app");
            f.extra = new JsonObject();
            JsonObject msg = new JsonObject();
            msg.add("downloadUrl", v.get("downloadUrl"));
            msg.add("description", v.get("description"));
            f.extra.add("message", msg);
            throw f;
        }
    }

    private static String token(String header) {
        if (header == null) return null;
        return header.replaceFirst("(?i)^(basic|bearer)\\s+", "").trim();
    }

    private UserRec auth(String token) {
        UserRec u = store.userByToken(token);
        if (u == null) throw new Fail(202, "token invalid or expired, please log in again");
        return u;
    }

    private BindingRec own(String uuid, UserRec u) {
        BindingRec x = uuid == null ? null : store.s.bindings.get(uuid);
        if (x == null || !x.user.equals(u.uuid)) throw new Fail(316, "locator not found");
        return x;
    }

    private DeviceRec checkBindable(DeviceRec d, UserRec u) {
        if (!d.supported) throw new Fail(406, "this device model is not supported");
        if (!d.activated) throw new Fail(401, "this device is not activated");
        BindingRec mine = store.bindingOf(d, u);
        if (mine != null) throw new Fail(403, mine.uuid);
        return d;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String phone(JsonObject b) {
        String phone = b.has("phone_number") ? str(b, "phone_number") : b.has("phoneNumber") ? str(b, "phoneNumber") : str(b, "phone");
        if (!phone.matches("\\d{5,15}")) throw new Fail(204, "invalid phone number");
        return phone;
    }

    private static String password(String password) {
        if (!password.matches(PASSWORD)) throw new Fail(204, "password must be 6 to 16 letters or digits");
        return password;
    }

    private static void normalize(JsonObject mobile) {
        mobile.addProperty("country_code", Store.cc(str(mobile, "country_code")));
    }

    private static JsonArray giveUuids(JsonArray list) {
        if (list != null) {
            for (JsonElement e : list) if (!e.getAsJsonObject().has("uuid")) e.getAsJsonObject().addProperty("uuid", Store.uuid());
        }
        return list;
    }

    /** Positions before endTime, split into travels at gaps of more than 30 minutes, newest first. */
    private static JsonArray travels(DeviceRec d, long endTime) {
        JsonArray travels = new JsonArray();
        JsonObject t = null;
        long last = 0;
        for (JsonObject p : d.positions) {
            long time = p.get("start_time").getAsLong();
            if (time >= endTime) continue;
            if (t == null || time - last > 1800) {
                t = new JsonObject();
                t.addProperty("uuid", p.get("uuid").getAsString());
                t.addProperty("start_time", time);
                t.addProperty("length", 0);
                t.add("locations", new JsonArray());
                travels.add(t);
            } else {
                JsonObject prev = t.getAsJsonArray("locations").get(t.getAsJsonArray("locations").size() - 1).getAsJsonObject();
                t.addProperty("length", t.get("length").getAsInt() + (int) Store.distance(prev.get("latitude").getAsDouble(),
                        prev.get("longitude").getAsDouble(), p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()));
            }
            t.getAsJsonArray("locations").add(p);
            t.addProperty("end_time", time);
            last = time;
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = travels.size() - 1; i >= 0; i--) newestFirst.add(travels.get(i));
        return newestFirst;
    }

    /** Multipart upload: the part with a filename (named "file" by the app) is stored and its URL returned. */
    private String upload(Req r) throws IOException {
        String boundary = null;
        if (r.contentType != null && r.contentType.contains("boundary=")) {
            boundary = r.contentType.substring(r.contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        } else if (r.body.length > 2 && r.body[0] == '-' && r.body[1] == '-') {
            boundary = new String(r.body, StandardCharsets.ISO_8859_1).split("\r\n", 2)[0].substring(2);
        }
        if (boundary == null) throw new Fail(204, "multipart body expected");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[r.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.body, 0, body, 2, r.body.length);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find()) {
                byte[] data = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                return store.saveFile(fn.group(1), data);
            }
            at = next;
        }
        throw new Fail(204, "no file part");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
