/*
 * Seeds the store from /device.json, adds the binding users and seals to the users and equips
 * lists, stores the firmware's MD5 computed from its content, and then registers the device routes
 * on the server. A seal is looked up in "equips" by its hex serial, while its keys sit in
 * "sealKeys" under the readable serial, so every key lookup goes through the seal record first.
 * Work keys take two calls in order: newKeys stores a pair as given, and only a verifyKeys call
 * carrying that same pair makes it the seal's firstWKey and secondWKey, which workKeys and the
 * resetKey flag of firmwareVersion then read. Registration needs registrable state "1", a serial
 * that is filed and not yet in equips. It then adds a seal with status -1, maintenance keys set to
 * the fixed factory value, and two users tied to that serial.
 */
package sealserver;

import static sealserver.SealServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The seal's paths: firmware version and download, the maintenance and work keys, server time, the
 * bound seal's MAC, cloud registration and device info. The app knows a seal by the hex of its
 * 15-character serial number ("sn"); the readable form is "ascSn".
 */
class DeviceRoutes {
    private static final String FACTORY_KEY = "ddd";
    private static final String KEY_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final Store store;
    private final Random random = new Random();

    DeviceRoutes(SealServer server, Store store) {
        this.store = store;
        store.seed("/device.json");
        store.list("users").addAll(store.list("bindingUsers"));
        store.list("equips").addAll(store.list("bindingEquips"));
        JsonObject firmware = store.object("firmware");
        firmware.addProperty("fileMD5", md5(firmware.get("content").getAsString().getBytes(StandardCharsets.UTF_8)));

        server.route("POST", "/api/v1/equip/embedAndFirmware/newVersion", this::firmwareVersion);
        server.route("GET", "/api/v1/public/file/firmware/{}", this::firmwareFile);
        server.route("POST", "/api/v1/public/equip/secretKeyManage/acquireMkey", this::maintenanceKeys);
        server.route("POST", "/api/v1/public/equip/secretKeyManage/verifyMkey", this::verifyKeys);
        server.route("GET", "/api/v1/acquireKey/{}", this::newKeys);
        server.route("GET", "/api/v1/workKey/{}", this::workKeys);
        server.route("GET", "/api/v1/public/sysDatetime", r -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("sysDatime", String.valueOf(System.currentTimeMillis()));
            return answer;
        });
        server.route("POST", "/api/v1/equip/portable/blueTooth/mac", this::boundMac);
        server.route("POST", "/api/v1/public/cloud/equip/registable/check", r ->
                registrable(r.json().get("equipSn").getAsString()));
        server.route("POST", "/api/v1/public/cloud/equip/registable/add", this::register);
        server.route("GET", "/api/v1/equip/regInfo", this::deviceInfo);
    }

    static String hex(String ascii) {
        return String.format("%0" + 2 * ascii.length() + "x", new BigInteger(1, ascii.getBytes(StandardCharsets.US_ASCII)));
    }

    static String ascii(String hex) {
        return new String(new BigInteger(hex, 16).toByteArray(), StandardCharsets.US_ASCII).trim();
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject equip(String sn) throws SealServer.ApiError {
        JsonObject equip = store.find("equips", "sn", sn);
        if (equip == null) {
            throw new SealServer.ApiError("500", "设备不存在");
        }
        return equip;
    }

    /** The server's keys of a seal (by its hex serial): maintenance, work, and work keys given out. */
    private JsonObject keys(String sn) throws SealServer.ApiError {
        JsonObject keys = store.object("sealKeys").getAsJsonObject(text(equip(sn), "ascSn"));
        if (keys == null) {
            throw new SealServer.ApiError("500", "设备密钥不存在");
        }
        return keys;
    }

    private String newKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    private Object firmwareVersion(SealServer.Request r) throws SealServer.ApiError {
        JsonObject body = r.json();
        JsonObject equip = equip(text(body, "equipSn"));
        JsonObject firmware = store.object("firmware");
        boolean newer = Long.parseLong(text(firmware, "firmwareVersion"), 16) > Long.parseLong(text(body, "firmwareVersion"), 16);
        String user = store.sessions.get(r.header("Authorization"));
        JsonObject owner = user == null ? null : store.find("users", "username", user);
        JsonObject answer = new JsonObject();
        answer.addProperty("firmwareVersion", text(firmware, "firmwareVersion"));
        // "2": newer, but this kind of seal can't take it over Bluetooth
        answer.addProperty("firmhasNewVersion", !newer ? "0" : "0".equals(text(equip, "equipType")) ? "2" : "1");
        answer.addProperty("firmdownloadUrl", text(firmware, "firmdownloadUrl"));
        answer.addProperty("fileMD5", text(firmware, "fileMD5"));
        answer.addProperty("resetRepairKey", owner != null && "1".equals(text(owner, "equipRepairStatus")) ? "1" : "0");
        answer.addProperty("resetKey", keys(text(equip, "sn")).has("firstWKey") ? "0" : "1");
        answer.addProperty("equipType", text(equip, "equipType"));
        return answer;
    }

    private Object firmwareFile(SealServer.Request r) throws SealServer.ApiError {
        JsonObject firmware = store.object("firmware");
        if (!text(firmware, "firmdownloadUrl").endsWith("/" + r.param(0))) {
            throw new SealServer.ApiError("404", "文件不存在");
        }
        return text(firmware, "content").getBytes(StandardCharsets.UTF_8);
    }

    private Object maintenanceKeys(SealServer.Request r) throws SealServer.ApiError {
        JsonObject keys = keys(text(r.json(), "equipActualSn"));
        JsonObject answer = new JsonObject();
        answer.addProperty("firstMkey", text(keys, "firstMkey"));
        answer.addProperty("secondMkey", text(keys, "secondMkey"));
        return answer;
    }

    /**
     * The app reports the keys the seal took: the maintenance keys (after 01 01), all four (after
     * 01 02: the work keys given out become the seal's) or the work keys (after 0E).
     */
    private Object verifyKeys(SealServer.Request r) throws SealServer.ApiError {
        JsonObject body = r.json();
        JsonObject keys = keys(text(body, "equipActualSn"));
        boolean maintenanceRight = text(body, "firstMKey").isEmpty()
                || text(body, "firstMKey").equals(text(keys, "firstMkey")) && text(body, "secondMKey").equals(text(keys, "secondMkey"));
        String first = text(body, "firstWKey");
        String second = text(body, "secondWKey");
        boolean given = !first.isEmpty() && first.equals(text(keys, "givenFirstWKey")) && second.equals(text(keys, "givenSecondWKey"));
        boolean work = first.isEmpty() || given || first.equals(text(keys, "firstWKey")) && second.equals(text(keys, "secondWKey"));
        if (!maintenanceRight || !work) {
            throw new SealServer.ApiError("500", "密钥校验失败");
        }
        if (given) {
            keys.addProperty("firstWKey", first);
            keys.addProperty("secondWKey", second);
            keys.remove("givenFirstWKey");
            keys.remove("givenSecondWKey");
        }
        return new JsonObject();
    }

    /** New work keys for the seal, with its maintenance keys; they count once the app reports them taken. */
    private Object newKeys(SealServer.Request r) throws SealServer.ApiError {
        JsonObject keys = keys(r.param(0));
        keys.addProperty("givenFirstWKey", newKey());
        keys.addProperty("givenSecondWKey", newKey());
        JsonObject answer = new JsonObject();
        answer.addProperty("firstMKey", text(keys, "firstMkey"));
        answer.addProperty("secondMKey", text(keys, "secondMkey"));
        answer.addProperty("firstWKey", text(keys, "givenFirstWKey"));
        answer.addProperty("secondWKey", text(keys, "givenSecondWKey"));
        return answer;
    }

    private Object workKeys(SealServer.Request r) throws SealServer.ApiError {
        JsonObject keys = keys(r.param(0));
        if (!keys.has("firstWKey")) {
            throw new SealServer.ApiError("500", "设备未初始化");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("firstWKey", text(keys, "firstWKey"));
        answer.addProperty("secondWKey", text(keys, "secondWKey"));
        answer.addProperty("timeStamp", String.valueOf(System.currentTimeMillis()));
        return answer;
    }

    /** The user's seal is bound to the phone: its MAC is kept and it counts as in use. */
    private Object boundMac(SealServer.Request r) throws SealServer.ApiError {
        JsonObject equip = equip(text(r.user(store), "equipSn"));
        equip.addProperty("blueToothMac", text(r.json(), "blueToothMac"));
        equip.addProperty("equipStatus", "0");
        return new JsonObject();
    }

    /** "1": filed by the factory and not registered; "2": never filed; "0": registered already. */
    private JsonObject registrable(String sn) {
        String state;
        if (store.find("equips", "sn", sn) != null) {
            state = "0";
        } else {
            state = "2";
            for (JsonElement filed : store.list("filedSeals")) {
                if (hex(filed.getAsString()).equals(sn)) {
                    state = "1";
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isRegistable", state);
        return answer;
    }

    /** A registered seal, not yet bound, with its organisation's device admin and auditor. */
    private Object register(SealServer.Request r) throws SealServer.ApiError {
        JsonObject body = r.json();
        String sn = text(body, "sn");
        String state = registrable(sn).get("isRegistable").getAsString();
        if (!"1".equals(state)) {
            throw new SealServer.ApiError("500", "2".equals(state) ? "设备未报备" : "该设备已注册");
        }
        for (String name : new String[]{text(body, "clientAdminName"), text(body, "serverAdminName")}) {
            if (store.find("users", "username", name) != null) {
                throw new SealServer.ApiError("500", "账号已存在：" + name);
            }
        }
        JsonArray equips = store.list("equips");
        JsonObject equip = new JsonObject();
        equip.addProperty("equipMainRegisterId", "e-" + (equips.size() + 1));
        equip.addProperty("equipType", "1");
        equip.addProperty("sn", sn);
        equip.addProperty("embededSn", "");
        equip.addProperty("equipStatus", "-1");
        equip.addProperty("sealName", text(body, "sealName"));
        equip.addProperty("orgName", text(body, "orgName"));
        equip.addProperty("blueToothMac", "");
        equip.addProperty("registerDate", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        for (String status : new String[]{"takeOutStatus", "bossModeStatus", "selfCheckStatus", "sealReplaceStatus"}) {
            equip.addProperty(status, "0");
        }
        equip.addProperty("ascSn", ascii(sn));
        equips.add(equip);
        JsonObject keys = new JsonObject();
        keys.addProperty("firstMkey", FACTORY_KEY);
        keys.addProperty("secondMkey", FACTORY_KEY);
        store.object("sealKeys").add(ascii(sn), keys);
        store.list("users").add(newUser(body, "client", "EQUIP_ADMIN", "设备管理员", sn));
        JsonObject auditor = newUser(body, "server", "SERVER_USER", "审批人", sn);
        JsonArray authorities = new JsonArray();
        for (String authority : new String[]{"seal_apply_admin", "seal_apply_review_admin", "seal_replace_admin", "boss_mode_admin", "take_out_mode_admin"}) {
            authorities.add(authority);
        }
        auditor.add("authorityName", authorities);
        store.list("users").add(auditor);
        return new JsonObject();
    }

    /** A user of the registration: the app sends its password as MD5, which is what the server keeps. */
    private JsonObject newUser(JsonObject body, String prefix, String type, String role, String sn) {
        JsonObject user = new JsonObject();
        user.addProperty("id", "u-" + (store.list("users").size() + 1));
        user.addProperty("username", text(body, prefix + "AdminName"));
        user.addProperty("password", text(body, prefix + "AdminPassword"));
        user.addProperty("realName", text(body, prefix + "AdminRealName"));
        user.addProperty("userType", type);
        user.addProperty("roleName", role);
        user.addProperty("department", text(body, "orgName"));
        user.addProperty("phone", "");
        user.addProperty("avatar", "");
        user.addProperty("receiveMsg", "1");
        user.addProperty("finalCheckAuthFlag", "1");
        user.add("authority", new JsonArray());
        user.addProperty("equipRepairStatus", "0");
        user.addProperty("passwordStatus", "1");
        user.addProperty("equipSn", sn);
        return user;
    }

    private Object deviceInfo(SealServer.Request r) throws SealServer.ApiError {
        JsonObject equip = equip(text(r.user(store), "equipSn"));
        JsonObject info = new JsonObject();
        info.addProperty("sn", text(equip, "sn"));
        info.addProperty("embedSn", text(equip, "embededSn"));
        info.addProperty("createdDate", text(equip, "registerDate"));
        info.addProperty("sealName", text(equip, "sealName"));
        info.addProperty("sealOrg", text(equip, "orgName"));
        info.addProperty("ascSn", text(equip, "ascSn"));
        info.addProperty("ascEmbededSn", text(equip, "embededSn").isEmpty() ? "" : ascii(text(equip, "embededSn")));
        info.addProperty("blueToothMac", text(equip, "blueToothMac"));
        info.addProperty("equipType", text(equip, "equipType"));
        return info;
    }
}
