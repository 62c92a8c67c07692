package sealserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

/**
 * Start-up and account paths: base data (private, or a public tenant's), app version and download,
 * login (password or seal code), codes, the own and the forgotten password, the seal-code
 * application. Passwords are kept as the MD5 hex the app sends.
 */
class AccountRoutes {
    private final Store store;
    private final Random random = new Random();

    AccountRoutes(SealServer server, Store store) {
        this.store = store;
        store.seed("/account.json");
        // each application gets the seal code that opens it
        for (int i = 0; i < store.list("applications").size(); i++) {
            store.list("applications").get(i).getAsJsonObject().addProperty("flowCode", String.format("%06d", 100001 + i));
        }
        server.route("GET", "/api/v1/public/system/baseData", this::baseData);
        server.route("POST", "/api/v1/public/file/appLog/upload", r -> {
            store.appLogs.add(new String(r.body, StandardCharsets.UTF_8));
            return new JsonObject();
        });
        server.route("POST", "/api/v1/public/equip/app/newVersion", this::newVersion);
        server.route("GET", "/api/v1/public/file/apk/.*", r -> store.object("appVersion").get("apk").getAsString()
                .getBytes(StandardCharsets.UTF_8));
        server.route("POST", "/api/loginUser/selectLoginVerifyCode", this::sendCode);
        server.route("POST", "/api/v1/public/login/portable", this::login);
        server.route("POST", "/api/v1/user/password", this::changeOwnPassword);
        server.route("POST", "/api/v1/verificationCode/password", this::resetForgottenPassword);
        server.route("GET", "/api/v1/sealApply/flowCode/{}", this::applicationByFlowCode);
    }

    /** The private server's base data, or with a companyCode that tenant's: its name and its configs (a JSON string). */
    private Object baseData(SealServer.Request r) throws SealServer.ApiError {
        String companyCode = r.query.getOrDefault("companyCode", "");
        if (companyCode.isEmpty()) {
            return store.object("baseData");
        }
        JsonObject tenant = store.find("tenants", "companyCode", companyCode);
        if (tenant == null) {
            throw new SealServer.ApiError("500", "租户不存在");
        }
        JsonObject answer = store.object("baseData").deepCopy();
        answer.add("systemName", tenant.get("systemName"));
        answer.addProperty("configs", tenant.get("configs").toString());
        return answer;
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
        if (body.has("loginType") && "flowCode".equals(body.get("loginType").getAsString())) {
            return loginByFlowCode(body.get("flowCode").getAsString());
        }
        String name = body.has("username") ? body.get("username").getAsString() : "";
        JsonObject user = store.find("users", "username", name);
        if (user == null || !samePassword(user, body.get("password").getAsString())) {
            throw new SealServer.ApiError("500", "用户名或密码错误");
        }
        if ("2".equals(store.object("baseData").get("randomCodeType").getAsString())) {
            String code = store.verifyCodes.remove(name);
            if (code == null || !body.has("verificationCode") || !code.equals(body.get("verificationCode").getAsString())) {
                throw new SealServer.ApiError("500", "验证码错误");
            }
        }
        return session(user, user.get("equipSn").getAsString());
    }

    /** A seal code logs its applicant in on the application's seal. */
    private Object loginByFlowCode(String flowCode) throws SealServer.ApiError {
        JsonObject application = byFlowCode(flowCode);
        return session(store.find("users", "id", application.get("applicantUserId").getAsString()),
                application.get("sealEquipSN").getAsString());
    }

    private JsonObject session(JsonObject user, String equipSn) {
        String token = UUID.randomUUID().toString();
        store.sessions.put(token, user.get("username").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("userLogin", userLogin(user));
        answer.add("equipRegisterInfo", store.find("equips", "sn", equipSn));
        return answer;
    }

    /** The application as the app's DetailBean reads it: its document pictures as one comma-separated string. */
    private Object applicationByFlowCode(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        JsonObject detail = byFlowCode(r.param(0)).deepCopy();
        StringBuilder pictures = new StringBuilder();
        for (JsonElement picture : detail.getAsJsonArray("docPics")) {
            pictures.append(picture.getAsString()).append(',');
        }
        detail.addProperty("docPics", pictures.toString());
        return detail;
    }

    private JsonObject byFlowCode(String flowCode) throws SealServer.ApiError {
        JsonObject application = store.find("applications", "flowCode", flowCode);
        if (application == null) {
            throw new SealServer.ApiError("500", "用印码不存在");
        }
        return application;
    }

    private static boolean samePassword(JsonObject user, String md5) {
        return user.get("password").getAsString().equalsIgnoreCase(md5);
    }

    /** SET_SELF_PASS: the logged-in user's own password, the old one (MD5) given again. */
    private Object changeOwnPassword(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject body = r.json();
        if (!samePassword(user, body.get("oldPassword").getAsString())) {
            throw new SealServer.ApiError("500", "原密码错误");
        }
        user.add("password", body.get("newPassword"));
        user.addProperty("passwordStatus", "1");
        return new JsonObject();
    }

    /** A forgotten password, reset with the code last sent to that user name. */
    private Object resetForgottenPassword(SealServer.Request r) throws SealServer.ApiError {
        JsonObject body = r.json();
        String name = body.get("userName").getAsString();
        JsonObject user = store.find("users", "username", name);
        if (user == null) {
            throw new SealServer.ApiError("500", "用户不存在");
        }
        String code = store.verifyCodes.get(name);
        if (code == null || !code.equals(body.get("verificationCode").getAsString())) {
            throw new SealServer.ApiError("500", "验证码错误");
        }
        store.verifyCodes.remove(name);
        user.add("password", body.get("nnewPassword"));
        user.addProperty("passwordStatus", "1");
        return new JsonObject();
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
