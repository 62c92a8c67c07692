package sealserver;

import static sealserver.SealServer.now;
import static sealserver.SealServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Stamping: the approved applications (list and search), whether the seal
 * is free, the use check before each unlock, the stamp results (kept on the application as
 * "sealRecords", counted off a count-limited one) and their rollback, ending use early, the seal's
 * alarms (kept in "alarms"); ApplyRoutes' upload hands the photos of the stamp records to stampPhoto.
 */
class StampRoutes {
    private final Store store;

    StampRoutes(SealServer server, Store store) {
        this.store = store;
        server.route("GET", "/api/v1/sealApply/checkedList", r -> SealServer.page(r, checked(r.user(store), null), size(r)));
        server.route("POST", "/api/v1/sealApply/checkedList/search", r ->
                SealServer.page(r, checked(r.user(store), text(r.json(), "keyWord")), size(r)));
        server.route("GET", "/api/v1/equip/status/useSeal", this::useSeal);
        server.route("POST", "/api/equip/status/update", this::inUse);
        server.route("GET", "/api/v1/public/sealApply/authority/{}", r -> authority(usable(application(r.param(0)))));
        server.route("GET", "/api/v1/public/sealApply/available/{}", r -> {
            usable(application(r.param(0)));
            return new JsonObject();
        });
        server.route("POST", "/api/v1/sealApply/authority/result/report", this::report);
        server.route("POST", "/api/v1/sealRecord/rollback", this::rollback);
        server.route("POST", "/api/v1/seal/suspend", this::suspend);
        server.route("POST", "/api/v1/equip/equipAlarm", this::alarm);
        server.route("POST", "/api/v1/equip/equipAlarmOvertime", this::alarm);
    }

    private static int size(SealServer.Request r) {
        return Integer.parseInt(r.query.getOrDefault("size", "20"));
    }

    private JsonObject application(String id) throws SealServer.ApiError {
        JsonObject application = store.find("applications", "sealApplyId", id);
        if (application == null) {
            throw new SealServer.ApiError("500", "申请不存在");
        }
        return application;
    }

    /** The approved applications the user may stamp with (a common user only his own), matching the keyword if any. */
    private List<JsonObject> checked(JsonObject user, String keyWord) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list("applications")) {
            JsonObject a = e.getAsJsonObject();
            if (!"1".equals(text(a, "status"))
                    || "EQUIP_COMMON_USER".equals(text(user, "userType")) && !text(user, "id").equals(text(a, "applicantUserId"))) {
                continue;
            }
            if (keyWord != null && !keyWord.isEmpty()) {
                boolean found = false;
                for (String field : new String[]{"applicantUserName", "sealName", "applyReason", "applyReasonType",
                        "applyDate", "applyStartTimeReal", "applyEndTimeReal"}) {
                    found |= text(a, field).contains(keyWord);
                }
                if (!found) {
                    continue;
                }
            }
            JsonObject row = a.deepCopy();
            row.remove("sealRecords");
            JsonObject reason = new JsonObject();
            reason.add("applyReasonTypeId", a.get("applyReasonTypeId"));
            reason.add("name", a.get("applyReasonType"));
            row.add("applyReasonType", reason);
            rows.add(row);
        }
        return rows;
    }

    /** The seal named by its serial (embedded or its own), or else the user's own. */
    private JsonObject equip(String serial, SealServer.Request r) throws SealServer.ApiError {
        if (serial.isEmpty()) {
            return store.find("equips", "sn", text(r.user(store), "equipSn"));
        }
        JsonObject equip = store.find("equips", "embededSn", serial);
        return equip != null ? equip : store.find("equips", "sn", serial);
    }

    /** The seal may be used unless another application is stamping with it. */
    private Object useSeal(SealServer.Request r) throws SealServer.ApiError {
        JsonObject equip = equip(r.query.getOrDefault("embenedSn", ""), r);
        JsonObject answer = new JsonObject();
        boolean busy = equip != null && "inSeal".equals(text(equip, "portableStatusName"));
        answer.addProperty("allowed", !busy);
        answer.addProperty("message", busy ? "设备正在用印中：" + text(equip, "portableSealApplyId") : "");
        return answer;
    }

    /** The app says when it starts ("inSeal") and stops ("outSeal") stamping for an application. */
    private Object inUse(SealServer.Request r) throws SealServer.ApiError {
        JsonObject body = r.json();
        JsonObject equip = equip(text(application(text(body, "sealApplyId")), "embenedSn"), r);
        equip.addProperty("portableStatusName", text(body, "portableStatusName"));
        equip.addProperty("portableSealApplyId", text(body, "sealApplyId"));
        return new JsonObject();
    }

    private static boolean inWindow(JsonObject a) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            long now = System.currentTimeMillis();
            return now >= format.parse(text(a, "applyStartTimeReal")).getTime() && now <= format.parse(text(a, "applyEndTimeReal")).getTime();
        } catch (ParseException e) {
            return false;
        }
    }

    /** An approved, valid application with uses left (count-limited) or within its window (time-limited). */
    private static JsonObject usable(JsonObject a) throws SealServer.ApiError {
        if (!"1".equals(text(a, "status"))) {
            throw new SealServer.ApiError("500", "该申请不在可用印状态");
        }
        if (!"0".equals(text(a, "isValid"))) {
            throw new SealServer.ApiError("500", "该申请已失效");
        }
        if ("COUNT_LIMIT".equals(text(a, "applyType")) ? a.get("remainTimes").getAsInt() <= 0 : !inWindow(a)) {
            throw new SealServer.ApiError("500", "COUNT_LIMIT".equals(text(a, "applyType")) ? "用印次数已用完" : "不在用印时间内");
        }
        return a;
    }

    private static JsonObject authority(JsonObject a) {
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"sealApplyId", "applyType", "applyTimes", "remainTimes", "applyStartTimeReal", "applyEndTimeReal"}) {
            answer.add(field, a.get(field));
        }
        return answer;
    }

    /**
     * A stamp made: kept as a record of the application (once per record id, so a report sent again
     * counts once), counted off a count-limited application, which is done at its last use. The app
     * sends the reports it could not send at its next start, before anyone logs in: the operator
     * is then the applicant.
     */
    private Object report(SealServer.Request r) throws SealServer.ApiError {
        JsonObject body = r.json();
        JsonObject a = application(text(body, "sealApplyId"));
        String user = store.sessions.get(r.header("Authorization"));
        JsonArray records = a.getAsJsonArray("sealRecords");
        boolean known = false;
        for (JsonElement e : records) {
            known |= text(e.getAsJsonObject(), "sealRecordId").equals(text(body, "sealRecordId"));
        }
        boolean counted = "COUNT_LIMIT".equals(text(a, "applyType"));
        if (!known) {
            JsonObject record = new JsonObject();
            for (String field : new String[]{"sealRecordId", "uniqueIdentifier", "sealApplyId", "latitude", "longtitude",
                    "locationName", "city", "loc1", "loc2", "loc3", "loc4", "resultUploadTime"}) {
                record.addProperty(field, text(body, field));
            }
            record.addProperty("operator", user == null ? text(a, "applicantUserName")
                    : text(store.find("users", "username", user), "realName"));
            record.addProperty("createdDate", body.has("resultUploadTime")
                    ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(text(body, "resultUploadTime"))))
                    : now());
            record.addProperty("status", "0");
            record.addProperty("sealRecordsPicPath", "");
            record.addProperty("picIds", "");
            records.add(record);
            if (counted) {
                a.addProperty("remainTimes", Math.max(0, a.get("remainTimes").getAsInt() - 1));
                if (a.get("remainTimes").getAsInt() == 0) {
                    a.addProperty("status", "5");
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("nextAvailable", "1".equals(text(a, "status")) && (counted || inWindow(a)) ? "1" : "0");
        return answer;
    }

    /** A reported stamp taken back: its record goes and a count-limited application gets the use again. */
    private Object rollback(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        String id = text(r.json(), "sealRecordId");
        for (JsonElement e : store.list("applications")) {
            JsonObject a = e.getAsJsonObject();
            Iterator<JsonElement> records = a.getAsJsonArray("sealRecords").iterator();
            while (records.hasNext()) {
                if (text(records.next().getAsJsonObject(), "sealRecordId").equals(id)) {
                    records.remove();
                    if ("COUNT_LIMIT".equals(text(a, "applyType"))) {
                        a.addProperty("remainTimes", a.get("remainTimes").getAsInt() + 1);
                        a.addProperty("status", "1");
                    }
                    JsonObject answer = new JsonObject();
                    answer.add("remainTimes", a.get("remainTimes"));
                    return answer;
                }
            }
        }
        throw new SealServer.ApiError("500", "用印记录不存在");
    }

    /** Use ended early: the application is done, whatever uses it had left. */
    private Object suspend(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        JsonObject a = application(text(r.json(), "sealApplyId"));
        if (!"1".equals(text(a, "status"))) {
            throw new SealServer.ApiError("500", "该申请不在可用印状态");
        }
        a.addProperty("status", "5");
        return new JsonObject();
    }

    /**
     * An alarm of the seal, with the time it arrived. One that names a known seal's serial (ascSn,
     * as text or, from the stamping screen, in hex) is kept as the alarm list reads the seeded ones:
     * that seal's register id and name, the session's user as operator, and the text form of each time.
     */
    private Object alarm(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject alarm = r.json();
        alarm.addProperty("receivedTime", now());
        JsonObject equip = store.find("equips", "ascSn", text(alarm, "ascSn"));
        if (equip == null) {
            equip = store.find("equips", "sn", text(alarm, "ascSn"));
        }
        if (equip != null) {
            alarm.add("equipMainRegisterId", equip.get("equipMainRegisterId"));
            alarm.add("sealName", equip.get("sealName"));
            alarm.addProperty("operatorName", text(user, "realName"));
            for (String field : new String[]{"alarmTimeStart", "alarmTimeEnd"}) {
                if (!text(alarm, field).isEmpty()) {
                    DeviceOpsRoutes.stamp(alarm, field, Long.parseLong(text(alarm, field)));
                }
            }
        }
        store.list("alarms").add(alarm);
        return new JsonObject();
    }

    /** A stamp photo (upload type "2") goes to the stamp record of its application. */
    static void stampPhoto(JsonObject a, String recordId, String path, String picId) {
        for (JsonElement e : a.getAsJsonArray("sealRecords")) {
            JsonObject record = e.getAsJsonObject();
            if (text(record, "sealRecordId").equals(recordId)) {
                String paths = text(record, "sealRecordsPicPath");
                record.addProperty("sealRecordsPicPath", paths.isEmpty() ? path : paths + "," + path);
                String ids = text(record, "picIds");
                record.addProperty("picIds", ids.isEmpty() ? picId : ids + "," + picId);
                record.addProperty("picUploadTime", now());
            }
        }
    }
}
