// Stand-in for the app's backend server, which cannot be had here: the server's state (users,
// tokens, SMS codes, devices, bindings, positions, notices, files, settings), kept in one JSON
// file in the data folder so it survives a restart.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {
    static class Fail extends RuntimeException {
        final int ret;
        JsonObject extra;

        Fail(int ret, String error) {
            super(error);
            this.ret = ret;
        }
    }

    static class UserRec {
        String uuid, countryCode, phone, salt, hash, name, avatarUrl, pushToken, pushType;
        long createTime, updateTime;
    }

    static class Captcha {
        String countryCode, phone, type, code;
        long expire;
        int attempts;
        List<Long> sends = new ArrayList<>();
    }

    static class DeviceRec {
        String uuid, imei, model, code;
        boolean activated, supported;
        JsonObject json;
        List<JsonObject> positions = new ArrayList<>();
        List<JsonObject> commands = new ArrayList<>();
    }

    static class BindingRec {
        String uuid, user, device, alias, shareAlias;
        boolean admin;
        JsonArray safeRegions = new JsonArray();
        long createTime;
    }

    static class State {
        Map<String, UserRec> users = new LinkedHashMap<>();
        Map<String, String> tokens = new LinkedHashMap<>();
        List<Captcha> captchas = new ArrayList<>();
        List<JsonObject> sms = new ArrayList<>();
        Map<String, DeviceRec> devices = new LinkedHashMap<>();
        Map<String, BindingRec> bindings = new LinkedHashMap<>();
        List<JsonObject> notices = new ArrayList<>();
        Map<String, Boolean> inRegion = new LinkedHashMap<>();
        Map<String, String> files = new LinkedHashMap<>();
        JsonObject settings = new JsonObject();
    }

    static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] ALERTS = {"alert_shake", "alert_dismantle", "alert_shift",
            "alert_mode", "alert_acc_poweroff", "alert_low_power"};

    final File dir;
    State s;
    String baseUrl;

    Store(File dir) throws IOException {
        this.dir = dir;
        new File(dir, "files").mkdirs();
        File f = new File(dir, "state.json");
        s = f.exists() ? GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), State.class) : new State();
        JsonObject defaults = JsonParser.parseString("{\"banners\":{},\"alarm_telephone\":[],\"models\":{\"G1\":34},"
                + "\"version\":{\"versionName\":\"1.0\",\"versionCode\":\"1\",\"downloadUrl\":\"\",\"description\":\"\",\"min_version_code\":0}}").getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : defaults.entrySet()) {
            if (!s.settings.has(e.getKey())) s.settings.add(e.getKey(), e.getValue());
        }
    }

    void save() throws IOException {
        File tmp = new File(dir, "state.json.tmp");
        Files.write(tmp.toPath(), GSON.toJson(s).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String uuid() {
        return UUID.randomUUID().toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String cc(String countryCode) {
        return countryCode == null ? "" : countryCode.replaceAll("[+\\s]", "");
    }

    // ---- users, tokens, SMS codes

    UserRec userByPhone(String countryCode, String phone) {
        for (UserRec u : s.users.values()) {
            if (u.countryCode.equals(cc(countryCode)) && u.phone.equals(phone)) return u;
        }
        return null;
    }

    UserRec userByToken(String token) {
        String id = token == null ? null : s.tokens.get(token);
        return id == null ? null : s.users.get(id);
    }

    UserRec createUser(String countryCode, String phone, String password) {
        UserRec u = new UserRec();
        u.uuid = uuid();
        u.countryCode = cc(countryCode);
        u.phone = phone;
        u.name = phone;
        setPassword(u, password);
        u.createTime = u.updateTime = now();
        s.users.put(u.uuid, u);
        return u;
    }

    void setPassword(UserRec u, String password) {
        u.salt = randomHex(16);
        u.hash = hash(u.salt, password);
        u.updateTime = now();
    }

    boolean checkPassword(UserRec u, String password) {
        return password != null && hash(u.salt, password).equals(u.hash);
    }

    String newToken(UserRec u) {
        String token = randomHex(24);
        s.tokens.put(token, u.uuid);
        return token;
    }

    Captcha captcha(String countryCode, String phone, String type) {
        for (Captcha c : s.captchas) {
            if (c.countryCode.equals(cc(countryCode)) && c.phone.equals(phone) && c.type.equals(type)) return c;
        }
        return null;
    }

    /** Makes a new code for the phone and "sends" it: logged and kept in the SMS list. */
    String sendCaptcha(String countryCode, String phone, String type) {
        Captcha c = captcha(countryCode, phone, type);
        if (c == null) {
            c = new Captcha();
            c.countryCode = cc(countryCode);
            c.phone = phone;
            c.type = type;
            s.captchas.add(c);
        }
        long now = now();
        List<Long> recent = new ArrayList<>();
        for (Long t : c.sends) if (t > now - 3600) recent.add(t);
        if (recent.size() >= 5) throw new Fail(210, "too many codes requested, try again later");
        recent.add(now);
        c.sends = recent;
        c.code = String.format("%06d", RANDOM.nextInt(1000000));
        c.expire = now + 600;
        c.attempts = 0;
        JsonObject m = new JsonObject();
        m.addProperty("country_code", c.countryCode);
        m.addProperty("phone_number", phone);
        m.addProperty("type", type);
        m.addProperty("code", c.code);
        m.addProperty("time", now);
        s.sms.add(m);
        System.out.println("[backend] SMS to +" + c.countryCode + " " + phone + ": code " + c.code + " (" + type + ")");
        return c.code;
    }

    void checkCaptcha(String countryCode, String phone, String type, String code, boolean consume) {
        Captcha c = captcha(countryCode, phone, type);
        if (c == null || c.code == null || c.expire < now() || c.attempts >= 5) {
            throw new Fail(205, "wrong or expired code");
        }
        if (!c.code.equals(code)) {
            c.attempts++;
            throw new Fail(205, "wrong or expired code");
        }
        if (consume) c.code = null;
    }

    JsonObject userJson(UserRec u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", u.uuid);
        o.addProperty("name", u.name);
        if (u.avatarUrl != null) o.addProperty("avatar_url", u.avatarUrl);
        o.add("mobile", mobile(u.countryCode, u.phone));
        o.addProperty("login_name", u.phone);
        if (token != null) o.addProperty("access_token", token);
        o.addProperty("create_time", u.createTime);
        o.addProperty("update_time", u.updateTime);
        return o;
    }

    static JsonObject mobile(String countryCode, String phone) {
        JsonObject m = new JsonObject();
        m.addProperty("country_code", cc(countryCode));
        m.addProperty("phone_number", phone == null ? "" : phone);
        m.addProperty("expire_time", 0);
        return m;
    }

    // ---- devices and bindings

    DeviceRec deviceByImei(String imei) {
        for (DeviceRec d : s.devices.values()) if (d.imei.equals(imei)) return d;
        return null;
    }

    DeviceRec deviceByCode(String code) {
        for (DeviceRec d : s.devices.values()) if (d.code.equals(code)) return d;
        return null;
    }

    DeviceRec createDevice(String imei) {
        DeviceRec d = new DeviceRec();
        d.uuid = uuid();
        d.imei = imei;
        d.code = randomHex(8);
        d.json = JsonParser.parseString("{\"acc\":0,\"battery_level\":100,\"signal_strength\":0,\"mode\":2,"
                + "\"sleeping\":{\"status\":0},\"online\":0,\"sleep_time\":{\"switch\":0,\"sleep_times\":[]},"
                + "\"owner\":{\"name\":\"\",\"mobiles\":[]},\"track_time\":0,\"shutdown\":0}").getAsJsonObject();
        d.json.addProperty("uuid", d.uuid);
        d.json.addProperty("imei", imei);
        d.json.addProperty("sn", imei);
        d.json.add("mobile", mobile("", ""));
        for (String a : ALERTS) {
            d.json.add(a, JsonParser.parseString("[{\"type\":1,\"status\":0},{\"type\":2,\"status\":0},{\"type\":3,\"status\":0}]"));
        }
        s.devices.put(d.uuid, d);
        return d;
    }

    List<BindingRec> bindingsOf(DeviceRec d) {
        List<BindingRec> list = new ArrayList<>();
        for (BindingRec b : s.bindings.values()) if (b.device.equals(d.uuid)) list.add(b);
        return list;
    }

    BindingRec adminOf(DeviceRec d) {
        for (BindingRec b : bindingsOf(d)) if (b.admin) return b;
        return null;
    }

    BindingRec bindingOf(DeviceRec d, UserRec u) {
        for (BindingRec b : bindingsOf(d)) if (b.user.equals(u.uuid)) return b;
        return null;
    }

    BindingRec bind(DeviceRec d, UserRec u, boolean admin) {
        BindingRec b = new BindingRec();
        b.uuid = uuid();
        b.user = u.uuid;
        b.device = d.uuid;
        b.admin = admin;
        b.createTime = now();
        s.bindings.put(b.uuid, b);
        return b;
    }

    /** Drops a binding with its notices; the oldest other binding of the device takes over admin. */
    void unbind(BindingRec b) {
        s.bindings.remove(b.uuid);
        for (int i = s.notices.size() - 1; i >= 0; i--) {
            if (b.uuid.equals(s.notices.get(i).get("locator_uuid").getAsString())) s.notices.remove(i);
        }
        List<BindingRec> rest = bindingsOf(s.devices.get(b.device));
        if (b.admin && !rest.isEmpty()) rest.get(0).admin = true;
    }

    JsonObject deviceJson(DeviceRec d) {
        JsonObject o = d.json.deepCopy();
        JsonObject binding = new JsonObject();
        binding.addProperty("url", baseUrl + "bind/" + d.code);
        o.add("binding", binding);
        if (!d.positions.isEmpty()) o.add("last_position", d.positions.get(d.positions.size() - 1));
        return o;
    }

    /** shareAlias: add the admin's label for the binding's user (the share list). */
    JsonObject locatorJson(BindingRec b, boolean shareAlias) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", b.uuid);
        if (b.alias != null) o.addProperty("alias", b.alias);
        UserRec u = s.users.get(b.user);
        JsonObject f = new JsonObject();
        f.addProperty("uuid", u.uuid);
        f.addProperty("name", u.name);
        if (u.avatarUrl != null) f.addProperty("avatar_url", u.avatarUrl);
        if (shareAlias && b.shareAlias != null) f.addProperty("alias", b.shareAlias);
        o.add("user", f);
        o.add("safe_regions", b.safeRegions);
        o.add("alarm_telephone", s.settings.get("alarm_telephone"));
        o.add("device", deviceJson(s.devices.get(b.device)));
        return o;
    }

    // ---- positions, regions and notices

    void addPosition(DeviceRec d, JsonObject p) {
        long now = now();
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid());
        o.addProperty("latitude", p.get("latitude").getAsDouble());
        o.addProperty("longitude", p.get("longitude").getAsDouble());
        long create = p.has("create_time") ? p.get("create_time").getAsLong() : now;
        o.addProperty("create_time", create);
        o.addProperty("start_time", p.has("start_time") ? p.get("start_time").getAsLong() : create);
        o.addProperty("end_time", p.has("end_time") ? p.get("end_time").getAsLong() : 0);
        o.addProperty("type", p.has("type") ? p.get("type").getAsInt() : 0);
        o.addProperty("accuracy", p.has("accuracy") ? p.get("accuracy").getAsFloat() : 0f);
        d.positions.add(o);
        for (BindingRec b : bindingsOf(d)) {
            for (JsonElement e : b.safeRegions) {
                JsonObject r = e.getAsJsonObject();
                if (!r.has("status") || r.get("status").getAsInt() != 1) continue;
                boolean inside = distance(r.get("latitude").getAsDouble(), r.get("longitude").getAsDouble(),
                        o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()) <= r.get("radius").getAsDouble();
                String key = r.get("uuid").getAsString();
                Boolean was = s.inRegion.put(key, inside);
                if (was != null && was != inside) {
                    addNotice(d, b, inside ? 11 : 12, null, r.has("name") ? r.get("name").getAsString() : "", null, o);
                }
            }
        }
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** One notice per binding of the device (or only for the given binding). */
    void addNotice(DeviceRec d, BindingRec only, int type, String title, String content, String url, JsonObject position) {
        long now = now();
        for (BindingRec b : bindingsOf(d)) {
            if (only != null && !only.uuid.equals(b.uuid)) continue;
            JsonObject n = new JsonObject();
            n.addProperty("uuid", uuid());
            n.addProperty("title", title != null ? title : b.alias != null ? b.alias
                    : d.json.has("name") ? d.json.get("name").getAsString() : d.imei);
            n.addProperty("content", content == null ? "" : content);
            n.addProperty("type", type);
            n.addProperty("status", 0);
            n.addProperty("locator_uuid", b.uuid);
            if (url != null) n.addProperty("url", url);
            if (position != null) {
                n.add("position", position);
                n.add("location", position);
            }
            n.addProperty("create_time", now);
            n.addProperty("update_time", now);
            n.addProperty("time", now);
            s.notices.add(n);
        }
    }

    String saveFile(String name, byte[] data) throws IOException {
        String id = randomHex(8);
        String safe = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (safe.isEmpty()) safe = "file";
        Files.write(new File(dir, "files/" + id).toPath(), data);
        s.files.put(id, safe);
        return baseUrl + "files/" + id + "/" + safe;
    }
}
