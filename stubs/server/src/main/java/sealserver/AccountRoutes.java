package sealserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

/** Start-up and account paths: base data, app version and download, login, codes, passwords. */
class AccountRoutes {
    private final Store store;
    private final Random random = new Random();

    AccountRoutes(SealServer server, Store store) {
        this.store = store;
        store.seed("/account.json");
        server.route("GET", "/api/v1/public/system/baseData", r -> store.object("baseData"));
        server.route("POST", "/api/v1/public/file/appLog/upload", r -> {
            store.appLogs.add(new String(r.body, StandardCharsets.UTF_8));
            return new JsonObject();
        });
        server.route("POST", "/api/v1/public/equip/app/newVersion", this::newVersion);
        server.route("GET", "/api/v1/public/file/apk/.*", r -> store.object("appVersion").get("apk").getAsString()
                .getBytes(StandardCharsets.UTF_8));
        server.route("POST", "/api/loginUser/selectLoginVerifyCode", this::sendCode);
        server.route("POST", "/api/v1/public/login/portable", this::login);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted version numbers ("2.1.10" is newer than "2.1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private Object newVersion(SealServer.Request r) {
        JsonObject latest = store.object("appVersion");
        JsonObject answer = new JsonObject();
        boolean newer = compareVersions(latest.get("softwareVersion").getAsString(), r.json().get("softwareVersion").getAsString()) > 0;
        answer.addProperty("hasNewVersion", newer ? "1" : "0");
        for (String field : new String[]{"softwareVersion", "versionDescribe", "downloadUrl"}) {
            answer.add(field, latest.get(field));
        }
        return answer;
    }

    private Object sendCode(SealServer.Request r) throws SealServer.ApiError {
        String name = r.json().get("username").getAsString();
        if (store.find("users", "username", name) == null) {
            throw new SealServer.ApiError("500", "用户不存在");
        }
        store.verifyCodes.put(name, String.format("%06d", random.nextInt(1000000)));
        return new JsonObject();
    }

    private Object login(SealServer.Request r) throws SealServer.ApiError {
        JsonObject body = r.json();
        String name = body.has("username") ? body.get("username").getAsString() : "";
        JsonObject user = store.find("users", "username", name);
        if (user == null || !md5(user.get("password").getAsString()).equalsIgnoreCase(body.get("password").getAsString())) {
            throw new SealServer.ApiError("500", "用户名或密码错误");
        }
        if ("2".equals(store.object("baseData").get("randomCodeType").getAsString())) {
            String code = store.verifyCodes.remove(name);
            if (code == null || !body.has("verificationCode") || !code.equals(body.get("verificationCode").getAsString())) {
                throw new SealServer.ApiError("500", "验证码错误");
            }
        }
        String token = UUID.randomUUID().toString();
        store.sessions.put(token, name);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("userLogin", userLogin(user));
        answer.add("equipRegisterInfo", store.find("equips", "sn", user.get("equipSn").getAsString()));
        return answer;
    }

    /** The user as the app sees it: every stored field but the password and the equipment link. */
    static JsonObject userLogin(JsonObject user) {
        JsonObject view = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> field : user.entrySet()) {
            if (!field.getKey().equals("password") && !field.getKey().equals("equipSn")) {
                view.add(field.getKey(), field.getValue());
            }
        }
        return view;
    }
}
