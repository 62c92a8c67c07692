package sealserver;

import static sealserver.SealServer.millis;
import static sealserver.SealServer.now;
import static sealserver.SealServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * The auditor's paths: pending counts, the check and review queues, history and search, an
 * application's detail, the first-instance decision and its next auditors, stamp records and their
 * re-review, personal info, phone verification and the managed devices. Decisions move the shared
 * applications through their states (0 pending, 1 approved, 2 refused, 9 rejected; 5 and 8 wait for
 * re-review, 6 passed, 7 failed).
 */
class AuditRoutes {
    static final String CHECK_AUTH = "seal_apply_admin";
    static final String REVIEW_AUTH = "seal_apply_review_admin";
    private static final int PAGE_SIZE = 20;
    private static final String[] STATUS_INFO = {"审核中", "使用中", "审核失败", "未审核过期", "审核成功后过期", "用章完成",
            "复审成功", "复审失败", "补拍完成", "驳回", "驳回过期"};
    private static final String[] VALID_INFO = {"正常", "换章失效", "解除注册失效"};

    private final Store store;
    private final Random random = new Random();
    private int nextReviewRecord = 1;

    AuditRoutes(SealServer server, Store store) {
        this.store = store;
        // stamp records of finished applications, waiting for re-review
        store.seed("/audit.json");
        for (JsonElement e : store.list("reviewSealRecords")) {
            JsonObject record = e.getAsJsonObject();
            JsonObject apply = store.find("applications", "sealApplyId", record.get("sealApplyId").getAsString());
            if (!apply.has("sealRecords")) {
                apply.add("sealRecords", new JsonArray());
            }
            apply.getAsJsonArray("sealRecords").add(record);
        }
        server.route("POST", "/api/v1/sealCheck/getCountForCheckAndRecheck", this::counts);
        server.route("POST", "/api/v1/sealCheck/searchCheck", this::search);
        server.route("GET", "/api/v1/sealCheck/sealCheckList", this::history);
        server.route("GET", "/api/v1/sealCheck/sealCheckDetail/{}", this::detail);
        server.route("GET", "/api/v1/sealApply/getAuditors/{}", this::auditors);
        server.route("POST", "/api/v1/sealCheck/firstCheck", this::firstCheck);
        server.route("GET", "/api/v1/sealCheck/sealRecords/{}", this::sealRecords);
        server.route("POST", "/api/v1/sealCheck/reviewCheck", this::reviewCheck);
        server.route("POST", "/api/v1/user/phoneVerify", this::phoneVerify);
        server.route("GET", "/api/v1/sealCheck/ManageEquipInfo", this::equips);
    }

    static boolean hasAuthority(JsonObject user, String authority) {
        JsonArray names = user.getAsJsonArray("authorityName");
        if (names != null) {
            for (JsonElement name : names) {
                if (name.getAsString().equals(authority)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A stored list of strings, or a comma-separated string, as a list. */
    static List<String> strings(JsonElement value) {
        List<String> list = new ArrayList<>();
        if (value == null || value.isJsonNull()) {
            return list;
        }
        if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) {
                list.add(e.isJsonObject() ? text(e.getAsJsonObject(), "path") : e.getAsString());
            }
        } else {
            for (String s : value.getAsString().split(",")) {
                if (!s.isEmpty()) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    private JsonObject application(String id) throws SealServer.ApiError {
        JsonObject apply = store.find("applications", "sealApplyId", id);
        if (apply == null) {
            throw new SealServer.ApiError("500", "用印申请不存在");
        }
        return apply;
    }

    private static boolean awaitsReview(JsonObject apply) {
        String status = text(apply, "status");
        return ("5".equals(status) || "8".equals(status)) && "COUNT_LIMIT".equals(text(apply, "applyType"));
    }

    /** "0": the first-instance button, "1": the re-review button, "2": neither. */
    private static String buttonShown(JsonObject apply, JsonObject user) {
        if ("0".equals(text(apply, "status")) && hasAuthority(user, CHECK_AUTH)) {
            return "0";
        }
        return awaitsReview(apply) && hasAuthority(user, REVIEW_AUTH) ? "1" : "2";
    }

    /** One row of the queues, history and search results (AuditorSealBean). */
    private static JsonObject row(JsonObject apply, JsonObject user) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"sealApplyId", "applicantUserName", "applicantUserAvatar", "sealName", "applyDate",
                "status", "applyType", "isValid", "applyTimes", "remainTimes", "curTaster", "photoPre", "photoIn",
                "photoPost", "batchFlag", "rfidFlag", "embedEquipOutFlag"}) {
            row.add(field, apply.get(field));
        }
        row.addProperty("statusInfo", STATUS_INFO[Integer.parseInt(text(apply, "status"))]);
        row.addProperty("isValidInfo", VALID_INFO[Integer.parseInt(text(apply, "isValid"))]);
        row.addProperty("applyStartTime", String.valueOf(millis(text(apply, "applyStartTimeReal"))));
        row.addProperty("applyEndTime", String.valueOf(millis(text(apply, "applyEndTimeReal"))));
        row.addProperty("isButtonShow", buttonShown(apply, user));
        row.addProperty("curUserIsCurTaster", text(apply, "curTaster").equals(text(user, "id")));
        return row;
    }

    private Object counts(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        int check = 0, recheck = 0;
        for (JsonElement e : store.list("applications")) {
            JsonObject apply = e.getAsJsonObject();
            if (!"0".equals(text(apply, "isValid"))) {
                continue;
            }
            if ("0".equals(text(apply, "status")) && text(apply, "curTaster").equals(text(user, "id"))) {
                check++;
            } else if (awaitsReview(apply)) {
                recheck++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("checkCount", String.valueOf(hasAuthority(user, CHECK_AUTH) ? check : 0));
        answer.addProperty("recheckCount", String.valueOf(hasAuthority(user, REVIEW_AUTH) ? recheck : 0));
        return answer;
    }

    /** Whether a "yyyy-MM-dd HH:mm:ss" time falls within the days from start to end (either may be ""). */
    private static boolean within(String time, String start, String end) {
        if (start.isEmpty() && end.isEmpty()) {
            return true;
        }
        if (time.length() < 10) {
            return false;
        }
        String day = time.substring(0, 10);
        return (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    /** The check queue ("check": pending on this auditor), the review queue ("review") or a search. */
    private Object search(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject q = r.json();
        String status = text(q, "status");
        String page = text(q, "checkOrReviewPage");
        if ("check".equals(page) && !hasAuthority(user, CHECK_AUTH) || "review".equals(page) && !hasAuthority(user, REVIEW_AUTH)) {
            throw new SealServer.ApiError("500", "当前用户没有该审批权限");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list("applications")) {
            JsonObject apply = e.getAsJsonObject();
            boolean statusMatches = status.isEmpty() || status.equals(text(apply, "status"))
                    || "58".equals(status) && ("5".equals(text(apply, "status")) || "8".equals(text(apply, "status")));
            if (statusMatches
                    && text(apply, "applicantUserName").contains(text(q, "applicantUserName"))
                    && text(apply, "sealName").contains(text(q, "sealName"))
                    && (text(q, "isValid").isEmpty() || text(q, "isValid").equals(text(apply, "isValid")))
                    && (text(q, "applyType").isEmpty() || text(q, "applyType").equals(text(apply, "applyType")))
                    && (text(q, "applyReasonType").isEmpty() || text(q, "applyReasonType").equals(text(apply, "applyReasonType")))
                    && within(text(apply, "applyDate"), text(q, "applyTimeStart"), text(q, "applyTimeEnd"))
                    && within(text(apply, "authTimeReal"), text(q, "authTimeStart"), text(q, "authTimeEnd"))
                    && within(text(apply, "reviewcreatetimeReal"), text(q, "reviewTimeStart"), text(q, "reviewTimeEnd"))
                    && (!"check".equals(page) || text(apply, "curTaster").equals(text(user, "id")))) {
                rows.add(row(apply, user));
            }
        }
        return SealServer.page(r, rows, PAGE_SIZE);
    }

    /** The applications this auditor has decided or re-reviewed. */
    private Object history(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        String name = text(user, "realName");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list("applications")) {
            JsonObject apply = e.getAsJsonObject();
            if (name.equals(text(apply, "authOperator")) || name.equals(text(apply, "reviewOperator"))) {
                rows.add(row(apply, user));
            }
        }
        return SealServer.page(r, rows, PAGE_SIZE);
    }

    /** Other auditors who may decide an application (check authority), as {auditorId, auditorName}. */
    private List<JsonObject> nextAuditors(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.list("users")) {
            JsonObject other = e.getAsJsonObject();
            if ("SERVER_USER".equals(text(other, "userType")) && hasAuthority(other, CHECK_AUTH)
                    && !text(other, "id").equals(text(user, "id"))) {
                JsonObject auditor = new JsonObject();
                auditor.addProperty("auditorId", text(other, "id"));
                auditor.addProperty("auditorName", text(other, "realName"));
                list.add(auditor);
            }
        }
        return list;
    }

    /** The application as AuditorReviewDetailBean reads it. */
    private Object detail(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject apply = application(r.param(0));
        JsonObject detail = apply.deepCopy();
        JsonArray docs = new JsonArray();
        for (String doc : strings(apply.get("docPics"))) {
            docs.add(doc);
        }
        detail.add("docPicList", docs);
        detail.addProperty("docPicsCount", docs.size());
        for (String field : new String[]{"reviewFailPics", "reviewFailPicsPath"}) {
            JsonArray failPics = new JsonArray();
            for (String pic : strings(apply.get(field))) {
                failPics.add(pic);
            }
            detail.add(field, failPics);
        }
        JsonArray records = apply.has("sealRecords") ? apply.getAsJsonArray("sealRecords") : new JsonArray();
        detail.addProperty("sealRecordCount", records.size());
        detail.addProperty("picCount", strings(apply.get("reshootRecordIds")).size());
        detail.addProperty("isButtonShow", buttonShown(apply, user));
        detail.addProperty("hasHighLevel", nextAuditors(user).isEmpty() ? "0" : "1");
        detail.addProperty("finalCheckAuthFlag", text(user, "finalCheckAuthFlag"));
        JsonObject equip = store.find("equips", "sn", text(apply, "sealEquipSN"));
        detail.addProperty("ascSnHub", equip == null ? "" : text(equip, "ascSn"));
        return detail;
    }

    private Object auditors(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        application(r.param(0));
        JsonArray list = new JsonArray();
        for (JsonObject auditor : nextAuditors(user)) {
            list.add(auditor);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /** Adds a line to the application's audit records and returns its id. */
    private static String auditRecord(JsonObject apply, JsonObject user, String status, String remark) {
        if (!apply.has("sealApplyAuditRecordList")) {
            apply.add("sealApplyAuditRecordList", new JsonArray());
        }
        JsonObject record = new JsonObject();
        String id = UUID.randomUUID().toString();
        record.addProperty("recordId", id);
        record.addProperty("sealApplyId", text(apply, "sealApplyId"));
        record.addProperty("applyTaster", text(user, "id"));
        record.addProperty("applyTasterStr", text(user, "realName"));
        record.addProperty("applyAssignorStr", text(apply, "applicantUserName"));
        record.addProperty("applyAuditTimeStr", now());
        record.addProperty("applyAuditRemark", remark);
        record.addProperty("recordStatus", status);
        apply.getAsJsonArray("sealApplyAuditRecordList").add(record);
        return id;
    }

    /** The first-instance decision: 1 approve, 2 refuse, 9 reject (both with a reason), -1 forward to curTaster. */
    private Object firstCheck(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject body = r.json();
        JsonObject apply = application(text(body, "sealApplyId"));
        String status = text(body, "status");
        String reason = text(body, "authFailReason");
        if (!hasAuthority(user, CHECK_AUTH) || !text(user, "id").equals(text(apply, "curTaster"))) {
            throw new SealServer.ApiError("500", "当前用户不是该申请的审核人");
        }
        if (!"0".equals(text(apply, "status"))) {
            throw new SealServer.ApiError("500", "审批状态已改变");
        }
        switch (status) {
            case "1":
                if (!"1".equals(text(user, "finalCheckAuthFlag"))) {
                    throw new SealServer.ApiError("500", "当前用户没有终审权限");
                }
                for (String flag : new String[]{"rfidFlag", "batchFlag", "photoPre", "photoIn", "photoPost", "preCheck",
                        "embedEquipOutFlag", "autoPhoto"}) {
                    apply.addProperty(flag, text(body, flag));
                }
                break;
            case "2":
            case "9":
                if (reason.trim().isEmpty()) {
                    throw new SealServer.ApiError("500", "2".equals(status) ? "请填写拒绝理由" : "请填写驳回理由");
                }
                apply.addProperty("authFailReason", reason);
                break;
            case "-1":
                JsonObject next = store.find("users", "id", text(body, "curTaster"));
                if (next == null || !hasAuthority(next, CHECK_AUTH) || text(next, "id").equals(text(user, "id"))) {
                    throw new SealServer.ApiError("500", "请选择审核人");
                }
                String id = auditRecord(apply, user, status, text(body, "applyAuditRemark"));
                apply.addProperty("curTaster", text(next, "id"));
                apply.addProperty("curTasterName", text(next, "realName"));
                JsonObject answer = new JsonObject();
                answer.addProperty("recordId", id);
                return answer;
            default:
                throw new SealServer.ApiError("500", "审批状态不正确");
        }
        apply.addProperty("status", status);
        apply.addProperty("authOperator", text(user, "realName"));
        apply.addProperty("authTimeReal", now());
        JsonObject answer = new JsonObject();
        answer.addProperty("recordId", auditRecord(apply, user, status, text(body, "applyAuditRemark")));
        return answer;
    }

    private Object sealRecords(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        JsonObject apply = application(r.param(0));
        List<JsonObject> rows = new ArrayList<>();
        if (apply.has("sealRecords")) {
            for (JsonElement e : apply.getAsJsonArray("sealRecords")) {
                rows.add(e.getAsJsonObject());
            }
        }
        return SealServer.page(r, rows, PAGE_SIZE);
    }

    /**
     * Re-review of a finished count-limited application: 6 passes it; 7 fails it with a reason and
     * a new review record id, as ILLEGAL, or as RESHOOT of the chosen records (and their chosen
     * pictures), which the applicant then shoots again for that review record.
     */
    private Object reviewCheck(SealServer.Request r) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject body = r.json();
        JsonObject apply = application(text(body, "sealApplyId"));
        if (!hasAuthority(user, REVIEW_AUTH)) {
            throw new SealServer.ApiError("500", "当前用户没有复审权限");
        }
        if (!awaitsReview(apply)) {
            throw new SealServer.ApiError("500", "该申请不在待复审状态");
        }
        String status = text(body, "status");
        if ("7".equals(status)) {
            if (text(body, "reviewFailReason").trim().isEmpty()) {
                throw new SealServer.ApiError("500", "请输入审核失败原因");
            }
            apply.addProperty("reviewResultType", text(body, "reviewResultType"));
            apply.addProperty("reviewFailReason", text(body, "reviewFailReason"));
            apply.addProperty("latestReviewRecordId", "rv-new-" + nextReviewRecord++);
            if ("RESHOOT".equals(text(body, "reviewResultType"))) {
                List<String> recordIds = strings(body.get("sealRecordIds"));
                List<String> picIds = strings(body.get("ids"));
                if (recordIds.isEmpty() || recordIds.size() != Integer.parseInt(text(body, "count"))) {
                    throw new SealServer.ApiError("500", "请选择需要补拍的用印记录");
                }
                JsonArray failPaths = new JsonArray();
                for (String recordId : recordIds) {
                    JsonObject record = null;
                    for (JsonElement e : apply.getAsJsonArray("sealRecords")) {
                        if (recordId.equals(text(e.getAsJsonObject(), "sealRecordId"))) {
                            record = e.getAsJsonObject();
                        }
                    }
                    if (record == null) {
                        throw new SealServer.ApiError("500", "用印记录不存在");
                    }
                    record.addProperty("status", "3");
                    List<String> paths = strings(record.get("sealRecordsPicPath"));
                    List<String> ids = strings(record.get("picIds"));
                    for (int i = 0; i < ids.size() && i < paths.size(); i++) {
                        if (picIds.contains(ids.get(i))) {
                            failPaths.add(paths.get(i));
                        }
                    }
                }
                apply.addProperty("reshootRecordIds", String.join(",", recordIds));
                apply.addProperty("reshootRecordsCount", recordIds.size());
                apply.addProperty("reviewFailPics", String.join(",", picIds));
                apply.add("reviewFailPicsPath", failPaths);
            }
        } else if (!"6".equals(status)) {
            throw new SealServer.ApiError("500", "复审状态不正确");
        }
        apply.addProperty("status", status);
        apply.addProperty("reviewOperator", text(user, "realName"));
        apply.addProperty("reviewcreatetimeReal", now());
        return new JsonObject();
    }

    /** An empty verifyCode sends a four-digit code to the phone (kept in verifyCodes); a code is compared. */
    private Object phoneVerify(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        JsonObject body = r.json();
        String key = "phone:" + text(body, "phone");
        JsonObject answer = new JsonObject();
        if (text(body, "verifyCode").isEmpty()) {
            store.verifyCodes.put(key, String.format("%04d", random.nextInt(10000)));
            answer.addProperty("verifyMessage", "验证码已发送");
        } else {
            boolean match = text(body, "verifyCode").equals(store.verifyCodes.get(key));
            if (match) {
                store.verifyCodes.remove(key);
            }
            answer.addProperty("verifyMatch", match ? "1" : "0");
        }
        return answer;
    }

    /** The seals of the auditor's company (AuditorEquipInfoBean). */
    private Object equips(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list("equips")) {
            JsonObject equip = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String field : new String[]{"sn", "ascSn", "equipType", "equipStatus", "sealName", "orgName"}) {
                row.add(field, equip.get(field));
            }
            row.add("embedSn", equip.get("embededSn"));
            row.addProperty("deleteFlag", "-1".equals(text(equip, "equipStatus")) ? "1" : "0");
            rows.add(row);
        }
        return SealServer.page(r, rows, PAGE_SIZE);
    }
}
