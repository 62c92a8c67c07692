package sealserver;

import static sealserver.SealServer.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The auditor's device approvals, on DeviceOpsRoutes' lists: unlock (boss) mode ("bossModes",
 * pending "2", approved "1", refused "3"), take-outs ("takeOuts", pending "0", approved "1",
 * refused "-1") and seal changes ("sealChanges", pending "0", approved "1", refused "2"). The
 * auditor lists boss modes and seal changes through the device user's own history paths.
 */
class AuditDeviceRoutes {
    private final Store store;

    AuditDeviceRoutes(SealServer server, Store store) {
        this.store = store;
        server.route("POST", "/api/v1/equip/bossmode/approve", r -> decide(r, "boss_mode_admin", "bossModes", "bossId",
                "2", "1", "3", "auditFailedReason"));
        server.route("GET", "/api/v1/equip/takeout/applyList", this::takeOuts);
        server.route("POST", "/api/v1/equip/takeout/approve", r -> decide(r, "take_out_mode_admin", "takeOuts", "tokeOutApplyId",
                "0", "1", "-1", "authorizationFailReason"));
        server.route("POST", "/api/v1/equip/replace/approve", r -> decide(r, "seal_replace_admin", "sealChanges", "replaceSealApplyId",
                "0", "1", "2", "checkedFailReason"));
    }

    /** The take-outs, newest first, with createdDate as text (AuditorBossPcBean). */
    private Object takeOuts(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list("takeOuts")) {
            rows.add(e.getAsJsonObject());
        }
        rows.sort((a, b) -> Long.compare(b.get("createdDate").getAsLong(), a.get("createdDate").getAsLong()));
        return SealServer.page(r, rows, Integer.parseInt(r.query.getOrDefault("size", "20")), takeOut -> {
            JsonObject row = takeOut.deepCopy();
            row.add("createdDate", row.get("createdDateStr"));
            return row;
        });
    }

    /** The decision on a pending application: "1" approves it, "2" refuses it with a reason. */
    private Object decide(SealServer.Request r, String authority, String list, String idField, String pending,
                          String approved, String refused, String reasonField) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject body = r.json();
        if (!AuditRoutes.hasAuthority(user, authority)) {
            throw new SealServer.ApiError("500", "当前用户没有该审批权限");
        }
        JsonObject apply = store.find(list, idField, text(body, idField));
        if (apply == null) {
            throw new SealServer.ApiError("500", "申请不存在");
        }
        if (!pending.equals(text(apply, "status"))) {
            throw new SealServer.ApiError("500", "审批状态已改变");
        }
        String reason = text(body, reasonField);
        switch (text(body, "status")) {
            case "1":
                apply.addProperty("status", approved);
                break;
            case "2":
                if (reason.trim().isEmpty()) {
                    throw new SealServer.ApiError("500", "请输入原因");
                }
                apply.addProperty("status", refused);
                apply.addProperty(reasonField, reason);
                break;
            default:
                throw new SealServer.ApiError("500", "审批状态不正确");
        }
        return new JsonObject();
    }
}
