package sealserver;

import static sealserver.SealServer.now;
import static sealserver.SealServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The device operations of a seal's users: seal changes ("sealChanges", as ChangeSeal and
 * AuditorChangeBean read them), unlock (boss) mode ("bossModes", BossModeInfo, AuditorBossBean),
 * emergency take-outs ("takeOuts", AuditorBossPcBean), fault reports ("failures") and overtime
 * alarms ("alarms", AlarmListBean). Each record names its seal by equipMainRegisterId (a seal
 * change by equipMainRegisteId, as the bean spells it); times are kept in milliseconds, each with
 * its text form. The auditor decides the pending seal changes and boss-mode applications.
 */
class DeviceOpsRoutes {
    private static final int PAGE_SIZE = 20;
    private final Store store;

    DeviceOpsRoutes(SealServer server, Store store) {
        this.store = store;
        store.seed("/deviceops.json");
        for (String list : new String[]{"sealChanges", "bossModes", "alarms"}) {
            for (JsonElement e : store.list(list)) {
                JsonObject record = e.getAsJsonObject();
                for (String field : new String[]{"createdDate", "checkedDate", "startTime", "alarmTimeStart", "alarmTimeEnd"}) {
                    if (record.has(field)) {
                        stamp(record, field, record.get(field).getAsLong());
                    }
                }
            }
        }

        server.route("GET", "/api/v1/equip/replace/seal/history", r -> SealServer.page(r, mine(r, "sealChanges", "equipMainRegisteId"), PAGE_SIZE));
        server.route("POST", "/api/v1/equip/replace/seal", this::applySealChange);
        server.route("GET", "/api/sealLifecycle/replaceSeal", this::replacementSeals);
        server.route("GET", "/api/v1/equip/status/replaceSeal", r -> allowed(r, "replaceSeal"));
        server.route("POST", "/api/v1/seal/replace/result", this::sealChangeResult);

        server.route("POST", "/api/v1/equip/bossmode/apply", this::applyBossMode);
        server.route("GET", "/api/v1/equip/bossmode/apply/history", r -> SealServer.page(r, bossModes(r), PAGE_SIZE));
        server.route("GET", "/api/v1/equip/status/bossMode", r -> allowed(r, "bossMode"));
        server.route("GET", "/api/v1/equip/status/bossModeEnd", r -> allowed(r, "bossModeEnd"));
        server.route("POST", "/api/v1/equip/bossmode/{}/begin", r -> bossMode(r, "1", "0", "start"));
        server.route("POST", "/api/v1/equip/bossmode/{}/end", r -> bossMode(r, "0", "6", "stop"));

        server.route("GET", "/api/v1/equip/process", this::hubSeal);
        server.route("GET", "/api/v1/equip/hs", this::seals);
        server.route("POST", "/api/v1/equip/emerg", this::applyTakeOut);
        server.route("POST", "/api/v1/equip/emerg/{}", this::takeOutStatus);

        server.route("POST", "/api/v1/public/failure/getFailureTypes", r -> {
            JsonObject answer = new JsonObject();
            answer.add("typeList", store.list("failureTypes"));
            return answer;
        });
        server.route("POST", "/api/v1/public/failure/create", this::reportFailure);
        server.route("POST", "/api/v1/public/failure/cancel", this::cancelFailure);

        server.route("GET", "/api/v1/equip/equipAlarmTimeoutList", r -> SealServer.page(r, mine(r, "alarms", "equipMainRegisterId"),
                r.query.containsKey("size") ? Integer.parseInt(r.query.get("size")) : PAGE_SIZE));
    }

    /** Sets a time (ms) and its text form: createdDate gives createdDateStr, startTime startTimeReal. */
    static void stamp(JsonObject record, String field, long ms) {
        record.addProperty(field, ms);
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
        record.addProperty(field.equals("startTime") ? "startTimeReal" : field + "Str", text);
    }

    private JsonObject equipOf(JsonObject user) throws SealServer.ApiError {
        JsonObject equip = store.find("equips", "sn", text(user, "equipSn"));
        if (equip == null) {
            throw new SealServer.ApiError("500", "用户未绑定设备");
        }
        return equip;
    }

    private JsonObject record(String list, String idField, String id) throws SealServer.ApiError {
        JsonObject record = store.find(list, idField, id);
        if (record == null) {
            throw new SealServer.ApiError("500", "申请不存在");
        }
        return record;
    }

    /** The records of a list that belong to the user's seal, newest first. */
    private List<JsonObject> mine(SealServer.Request r, String list, String equipField) throws SealServer.ApiError {
        String equipId = text(equipOf(r.user(store)), "equipMainRegisterId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list(list)) {
            if (equipId.equals(text(e.getAsJsonObject(), equipField))) {
                rows.add(e.getAsJsonObject());
            }
        }
        String time = list.equals("alarms") ? "alarmTimeStart" : "createdDate";
        rows.sort((a, b) -> Long.compare(b.get(time).getAsLong(), a.get(time).getAsLong()));
        return rows;
    }

    private static String nextId(String prefix, JsonArray list) {
        return prefix + (list.size() + 1);
    }

    // ---- seal change ----

    private Object applySealChange(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject equip = equipOf(user);
        JsonObject body = r.json();
        if (text(body, "newSealName").isEmpty() || text(body, "reason").isEmpty()) {
            throw new SealServer.ApiError("500", "新印章名和换章原因不能为空");
        }
        JsonArray changes = store.list("sealChanges");
        JsonObject change = new JsonObject();
        change.addProperty("replaceSealApplyId", nextId("c-", changes));
        change.addProperty("equipMainRegisteId", text(equip, "equipMainRegisterId"));
        change.addProperty("equipSnStr", text(equip, "ascSn"));
        change.addProperty("sealOrgName", text(equip, "orgName"));
        change.addProperty("status", "0");
        change.addProperty("sealNameNew", text(body, "newSealName"));
        change.addProperty("newSealId", text(body, "newSealId"));
        change.addProperty("oldSealName", text(equip, "sealName"));
        change.addProperty("reason", text(body, "reason"));
        change.addProperty("applicantUserId", text(user, "id"));
        change.addProperty("applicantUserName", text(user, "realName"));
        change.addProperty("applicantUserAvatar", text(user, "avatar"));
        stamp(change, "createdDate", System.currentTimeMillis());
        change.addProperty("isValid", "0");
        changes.add(change);
        JsonObject answer = new JsonObject();
        answer.addProperty("replaceSealApplyId", text(change, "replaceSealApplyId"));
        return answer;
    }

    /** The company's other seals that the old one may be changed for (seal lifecycle). */
    private Object replacementSeals(SealServer.Request r) throws SealServer.ApiError {
        JsonObject equip = equipOf(r.user(store));
        JsonArray seals = new JsonArray();
        for (JsonElement e : store.list("lifecycleSeals")) {
            JsonObject seal = e.getAsJsonObject();
            if (text(seal, "orgName").equals(text(equip, "orgName")) && !text(seal, "sealName").equals(r.query.get("sealName"))) {
                JsonObject row = new JsonObject();
                row.add("sealId", seal.get("sealId"));
                row.add("sealName", seal.get("sealName"));
                seals.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("typeList", seals);
        return answer;
    }

    /** The seal changed ("true": the new seal is in; the seal takes its name) or given up ("false"). */
    private Object sealChangeResult(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject body = r.json();
        JsonObject change = record("sealChanges", "replaceSealApplyId", text(body, "replaceSealApplyId"));
        if (!"1".equals(text(change, "status")) || !"0".equals(text(change, "isValid"))) {
            throw new SealServer.ApiError("500", "换章申请未通过审核或已失效");
        }
        if ("true".equals(text(body, "optResult"))) {
            change.addProperty("status", "3");
            change.addProperty("executorUserName", text(user, "realName"));
            stamp(change, "executedDate", System.currentTimeMillis());
            equipOf(user).addProperty("sealName", text(change, "sealNameNew"));
        } else {
            change.addProperty("status", "4");
        }
        return new JsonObject();
    }

    // ---- unlock (boss) mode ----

    private Object applyBossMode(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject body = r.json();
        if (text(body, "appllicant").isEmpty() || text(body, "applyReason").isEmpty() || text(body, "startTime").isEmpty()) {
            throw new SealServer.ApiError("500", "申请人、开始时间和申请原因不能为空");
        }
        JsonArray bossModes = store.list("bossModes");
        JsonObject bossMode = new JsonObject();
        bossMode.addProperty("bossId", nextId("b-", bossModes));
        bossMode.addProperty("equipMainRegisterId", text(equipOf(user), "equipMainRegisterId"));
        bossMode.addProperty("applicantUserId", text(user, "id"));
        bossMode.addProperty("appllicant", text(body, "appllicant"));
        bossMode.addProperty("avatar", text(user, "avatar"));
        stamp(bossMode, "startTime", Long.parseLong(text(body, "startTime")));
        bossMode.addProperty("applyReason", text(body, "applyReason"));
        bossMode.addProperty("status", "2");
        bossMode.addProperty("isValid", "0");
        stamp(bossMode, "createdDate", System.currentTimeMillis());
        bossModes.add(bossMode);
        return new JsonObject();
    }

    /** The seal's boss-mode applications, each with timeStatus "1" once its start time has come. */
    private List<JsonObject> bossModes(SealServer.Request r) throws SealServer.ApiError {
        List<JsonObject> rows = mine(r, "bossModes", "equipMainRegisterId");
        for (JsonObject row : rows) {
            row.addProperty("timeStatus", row.get("startTime").getAsLong() <= System.currentTimeMillis() ? "1" : "0");
        }
        return rows;
    }

    /** Boss mode begun (approved "1" to in use "0") or ended (in use "0" to done "6") on the seal. */
    private Object bossMode(SealServer.Request r, String from, String to, String who) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject bossMode = record("bossModes", "bossId", r.param(0));
        if (!from.equals(text(bossMode, "status")) || !"0".equals(text(bossMode, "isValid"))) {
            throw new SealServer.ApiError("500", "解锁模式申请状态不正确");
        }
        bossMode.addProperty("status", to);
        bossMode.addProperty(who + "By", text(user, "id"));
        bossMode.addProperty(who + "ByName", text(user, "realName"));
        bossMode.addProperty(who + "DateReal", now());
        equipOf(user).addProperty("bossModeStatus", to.equals("0") ? "1" : "0");
        return new JsonObject();
    }

    /**
     * Whether the seal may now be changed, put into boss mode or taken out of it: not while it is
     * in repair, taken out or (but to end it) in boss mode, and only with an application for it.
     */
    private Object allowed(SealServer.Request r, String what) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject equip = equipOf(user);
        String message = null;
        boolean inBossMode = "1".equals(text(equip, "bossModeStatus"));
        if ("1".equals(text(user, "equipRepairStatus"))) {
            message = "设备当前处于维修模式";
        } else if ("1".equals(text(equip, "takeOutStatus"))) {
            message = "印章已紧急取出";
        } else if (what.equals("bossModeEnd")) {
            message = inBossMode ? null : "设备未处于解锁模式";
        } else if (inBossMode) {
            message = "设备当前处于解锁模式";
        } else if (what.equals("replaceSeal")) {
            message = "没有通过审核的换章申请";
            for (JsonObject change : mine(r, "sealChanges", "equipMainRegisteId")) {
                if ("1".equals(text(change, "status")) && "0".equals(text(change, "isValid"))) {
                    message = null;
                }
            }
        } else {
            message = "没有可开启的解锁模式申请";
            for (JsonObject bossMode : bossModes(r)) {
                if ("1".equals(text(bossMode, "status")) && "1".equals(text(bossMode, "timeStatus")) && "0".equals(text(bossMode, "isValid"))) {
                    message = null;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("allowed", message == null);
        answer.addProperty("message", message == null ? "" : message);
        return answer;
    }

    // ---- emergency take-out ----

    private JsonObject equip(String id) throws SealServer.ApiError {
        JsonObject equip = store.find("equips", "equipMainRegisterId", id);
        if (equip == null) {
            throw new SealServer.ApiError("500", "设备不存在");
        }
        return equip;
    }

    /** A seal as the take-out screens read it (EquipSealBean's row). */
    private static JsonObject sealRow(JsonObject equip, String hubId) {
        JsonObject row = new JsonObject();
        row.add("equipSealRegisterId", equip.get("equipMainRegisterId"));
        row.add("equipMainRegisterId", equip.get("equipMainRegisterId"));
        row.addProperty("equipMainRegisterIdHub", hubId);
        row.add("equipMainRegisterIdSub", equip.get("equipMainRegisterId"));
        for (String field : new String[]{"equipType", "sealName", "blueToothMac", "ascSn", "sn", "embededSn", "bossModeStatus", "selfCheckStatus"}) {
            row.add(field, equip.get(field));
        }
        row.add("sealOrgName", equip.get("orgName"));
        row.add("status", equip.get("equipStatus"));
        return row;
    }

    /** The seal that the host holds now: its own. */
    private Object hubSeal(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        String hubId = r.query.get("equipMainRegisterIdHub");
        return sealRow(equip(hubId), hubId);
    }

    /** The company's seals in use (bound to a phone), to take out. */
    private Object seals(SealServer.Request r) throws SealServer.ApiError {
        JsonObject hub = equipOf(r.user(store));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list("equips")) {
            JsonObject equip = e.getAsJsonObject();
            if (text(equip, "orgName").equals(text(hub, "orgName")) && "0".equals(text(equip, "equipStatus"))) {
                rows.add(sealRow(equip, text(hub, "equipMainRegisterId")));
            }
        }
        return SealServer.page(r, rows, Math.max(rows.size(), 1));
    }

    /** An emergency take-out needs no approval: it is approved ("1") when applied for. */
    private Object applyTakeOut(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject body = r.json();
        JsonObject hub = equip(text(body, "equipMainRegisterIdHub"));
        JsonObject seal = equip(text(body, "equipMainRegisterIdSub"));
        if ("1".equals(text(seal, "takeOutStatus"))) {
            throw new SealServer.ApiError("500", "印章已紧急取出");
        }
        JsonArray takeOuts = store.list("takeOuts");
        JsonObject takeOut = new JsonObject();
        takeOut.addProperty("tokeOutApplyId", nextId("t-", takeOuts));
        takeOut.add("equipMainRegisterIdHub", hub.get("equipMainRegisterId"));
        takeOut.add("equipMainRegisterIdSub", seal.get("equipMainRegisterId"));
        takeOut.add("sealName", seal.get("sealName"));
        takeOut.addProperty("applicantUserId", text(user, "id"));
        takeOut.addProperty("applicantUserName", text(user, "realName"));
        takeOut.addProperty("applicantUserAvatar", text(user, "avatar"));
        takeOut.addProperty("applicantReason", "紧急取章");
        stamp(takeOut, "createdDate", System.currentTimeMillis());
        takeOut.addProperty("isValid", "0");
        takeOut.addProperty("status", "1");
        takeOuts.add(takeOut);
        JsonObject answer = new JsonObject();
        answer.addProperty("takeoutEmergId", text(takeOut, "tokeOutApplyId"));
        return answer;
    }

    /** "2": the lock opened and the seal is out; "3": taken out and done; "-3": failed. */
    private Object takeOutStatus(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject takeOut = record("takeOuts", "tokeOutApplyId", r.param(0));
        String status = text(r.json(), "status");
        String was = text(takeOut, "status");
        boolean next = status.equals("2") ? was.equals("1") : status.equals("3") ? was.equals("2")
                : status.equals("-3") && (was.equals("1") || was.equals("2"));
        if (!next) {
            throw new SealServer.ApiError("500", "取章状态不正确");
        }
        takeOut.addProperty("status", status);
        JsonObject seal = equip(text(takeOut, "equipMainRegisterIdSub"));
        if (status.equals("2")) {
            takeOut.addProperty("takeoutStartBy", text(user, "realName"));
            takeOut.addProperty("takeoutRealStartTime", now());
            seal.addProperty("takeOutStatus", "1");
        } else {
            takeOut.addProperty("takeoutEndBy", text(user, "realName"));
            takeOut.addProperty("takeoutRealEndTime", now());
            seal.addProperty("takeOutStatus", "0");
        }
        return new JsonObject();
    }

    // ---- fault report ----

    /** The open fault report of the user's seal, or null. */
    private JsonObject openFailure(JsonObject equip) {
        for (JsonElement e : store.list("failures")) {
            JsonObject failure = e.getAsJsonObject();
            if (text(failure, "equipMainRegisterId").equals(text(equip, "equipMainRegisterId")) && "0".equals(text(failure, "status"))) {
                return failure;
            }
        }
        return null;
    }

    /** Every user of the seal sees it in repair ("1") or at work ("0") when logging in. */
    private void repairStatus(JsonObject equip, String status) {
        for (JsonElement e : store.list("users")) {
            if (text(e.getAsJsonObject(), "equipSn").equals(text(equip, "sn"))) {
                e.getAsJsonObject().addProperty("equipRepairStatus", status);
            }
        }
    }

    private Object reportFailure(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject equip = equipOf(user);
        JsonObject body = r.json();
        JsonObject type = store.find("failureTypes", "typeValue", text(body, "selectFaultType"));
        if (type == null || text(body, "failureDescription").isEmpty()) {
            throw new SealServer.ApiError("500", "故障类型或故障描述不能为空");
        }
        if (openFailure(equip) != null) {
            throw new SealServer.ApiError("500", "设备已报修");
        }
        JsonArray failures = store.list("failures");
        JsonObject failure = new JsonObject();
        failure.addProperty("failureId", nextId("f-", failures));
        failure.add("equipMainRegisterId", equip.get("equipMainRegisterId"));
        failure.addProperty("userId", text(body, "userId"));
        failure.addProperty("reporterName", text(user, "realName"));
        failure.addProperty("failureType", text(body, "failureType"));
        failure.add("selectFaultType", type.get("typeValue"));
        failure.add("typeName", type.get("typeName"));
        failure.addProperty("failureDescription", text(body, "failureDescription"));
        stamp(failure, "createdDate", System.currentTimeMillis());
        failure.addProperty("status", "0");
        failures.add(failure);
        repairStatus(equip, "1");
        return new JsonObject();
    }

    private Object cancelFailure(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject equip = equipOf(user);
        JsonObject failure = openFailure(equip);
        if (failure == null) {
            throw new SealServer.ApiError("500", "设备没有报修记录");
        }
        failure.addProperty("status", "1");
        failure.addProperty("cancelledBy", text(user, "realName"));
        repairStatus(equip, "0");
        return new JsonObject();
    }
}
