package sealserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** User management (list, add, delete, password reset) and the user's own profile. */
class UserRoutes {
    private static final int PAGE_SIZE = 20;

    private final Store store;
    private int nextId = 1;

    UserRoutes(SealServer server, Store store) {
        this.store = store;
        server.route("GET", "/api/v1/user/userManage/list", this::list);
        server.route("POST", "/api/v1/user/userManage/add", this::add);
        server.route("POST", "/api/v1/user/userManage/delete/{}", this::delete);
        server.route("POST", "/api/v1/user/userManage/passwordReset/{}", this::resetPassword);
        server.route("POST", "/api/v1/user/personInfo", this::editPersonInfo);
    }

    /** The users of the admin's seal, a page of 20 (page 0 first), as the management list shows them. */
    private Object list(SealServer.Request r) throws SealServer.ApiError {
        String equipSn = r.user(store).get("equipSn").getAsString();
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : store.list("users")) {
            if (equipSn.equals(e.getAsJsonObject().get("equipSn").getAsString())) {
                users.add(e.getAsJsonObject());
            }
        }
        return SealServer.page(r, users, PAGE_SIZE, user -> {
            JsonObject row = new JsonObject();
            row.add("userId", user.get("id"));
            row.add("userName", user.get("username"));
            for (String field : new String[]{"realName", "phone", "avatar", "userType", "department"}) {
                row.add(field, user.get(field));
            }
            return row;
        });
    }

    /** A new user of the admin's seal; the password arrives MD5-hashed and is kept so. */
    private Object add(SealServer.Request r) throws SealServer.ApiError {
        JsonObject admin = r.user(store);
        JsonObject body = r.json();
        String name = body.get("userName").getAsString();
        if (store.find("users", "username", name) != null) {
            throw new SealServer.ApiError("500", "用户名已存在");
        }
        String id;
        do {
            id = "u-new-" + nextId++;
        } while (store.find("users", "id", id) != null);
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("username", name);
        user.add("password", body.get("password"));
        user.add("realName", body.get("realName"));
        user.add("userType", body.get("userType"));
        user.addProperty("roleName", roleName(body.get("userType").getAsString()));
        user.add("department", body.get("department"));
        user.add("phone", body.get("phone"));
        user.addProperty("avatar", avatar(body.get("avatar").getAsString()));
        user.addProperty("receiveMsg", "1");
        user.addProperty("finalCheckAuthFlag", "1");
        user.add("authority", new JsonArray());
        user.addProperty("equipRepairStatus", "0");
        user.addProperty("passwordStatus", "1");
        user.add("equipSn", admin.get("equipSn"));
        store.list("users").add(user);
        return new JsonObject();
    }

    private Object delete(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = managed(r);
        store.list("users").remove(user);
        store.sessions.values().removeIf(name -> name.equals(user.get("username").getAsString()));
        return new JsonObject();
    }

    private Object resetPassword(SealServer.Request r) throws SealServer.ApiError {
        managed(r).add("password", r.json().get("nnewPassword"));
        return new JsonObject();
    }

    /** The logged-in user's own name, real name, phone, department, avatar and notice switch; empty values are left as they were. */
    private Object editPersonInfo(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject body = r.json();
        String[][] fields = {{"userName", "username"}, {"realName", "realName"}, {"phone", "phone"},
                {"department", "department"}, {"avatar", "avatar"}, {"receiveMsg", "receiveMsg"}};
        for (String[] field : fields) {
            String value = body.has(field[0]) ? body.get(field[0]).getAsString() : "";
            if (!value.isEmpty()) {
                user.addProperty(field[1], field[0].equals("avatar") ? avatar(value) : value);
            }
        }
        store.sessions.put(r.header("Authorization"), user.get("username").getAsString());
        return AccountRoutes.userLogin(user);
    }

    /** A user of the caller's seal named by the path's id, or an error. */
    private JsonObject managed(SealServer.Request r) throws SealServer.ApiError {
        JsonObject admin = r.user(store);
        JsonObject user = store.find("users", "id", r.param(0));
        if (user == null || !user.get("equipSn").equals(admin.get("equipSn"))) {
            throw new SealServer.ApiError("500", "用户不存在");
        }
        return user;
    }

    /** The stored avatar: the uploaded base64 JPEG as a data URL that the app's image loader reads, or "". */
    private static String avatar(String base64) {
        return base64.isEmpty() ? "" : "data:image/jpeg;base64," + base64.replaceAll("\\s", "");
    }

    private static String roleName(String userType) {
        switch (userType) {
            case "EQUIP_ADMIN":
                return "设备管理员";
            case "EQUIP_OPERATOR":
                return "设备操作员";
            default:
                return "普通用户";
        }
    }
}
