package sealserver;

import static sealserver.SealServer.now;
import static sealserver.SealServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The applicant's paths: seals, reason types and approvers to choose from, a new or resubmitted
 * application and an emergency one (kept in "applications"), the uploaded pictures ("images", the
 * files served back by name), and a rejected application's detail and picture deletion.
 */
class ApplyRoutes {
    private static final String IMAGE_PATH = "/api/v1/public/file/image/";

    private final Store store;
    /** The uploaded files by name. */
    private final Map<String, byte[]> files = new HashMap<>();

    ApplyRoutes(SealServer server, Store store) {
        this.store = store;
        store.seed("/apply.json");
        server.route("GET", "/api/v1/sealApply/getSealTypeList", this::sealList);
        server.route("GET", "/api/v1/sealApply/getReasonType/{}", r -> {
            r.user(store);
            JsonObject answer = new JsonObject();
            answer.add("typeList", store.list("reasonTypes"));
            return answer;
        });
        server.route("GET", "/api/v1/sealApply/obtainCkecker", this::approvers);
        server.route("POST", "/api/v1/seal/apply", r -> apply(r, false));
        server.route("POST", "/api/v1/seal/criticalApply", r -> apply(r, true));
        server.route("POST", "/api/v1/public/file/common/image/upload", this::upload);
        server.route("GET", IMAGE_PATH + "{}", r -> {
            byte[] file = files.get(r.param(0));
            if (file == null) {
                throw new SealServer.ApiError("404", "图片不存在");
            }
            return file;
        });
        server.route("GET", "/api/v1/sealApply/rejectDetail/{}", this::rejectDetail);
        server.route("POST", "/api/v1/sealApply/deletePic/{}", this::deletePicture);
    }

    /** "2026-12-01" with the given time, "2026-12-01 09:00" with seconds, a full time as it is. */
    private static String dateTime(String value, String time) {
        return value.length() == 10 ? value + " " + time : value.length() == 16 ? value + ":00" : value;
    }

    private Object sealList(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        JsonArray seals = new JsonArray();
        for (JsonElement e : store.list("seals")) {
            JsonObject seal = new JsonObject();
            for (String field : new String[]{"sealID", "sealName", "sealType"}) {
                seal.add(field, e.getAsJsonObject().get(field));
            }
            seals.add(seal);
        }
        JsonObject answer = new JsonObject();
        answer.add("sealList", seals);
        return answer;
    }

    /** The users who approve applications (authority seal_apply_admin). */
    private Object approvers(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        JsonArray auditList = new JsonArray();
        for (JsonElement e : store.list("users")) {
            JsonObject user = e.getAsJsonObject();
            JsonElement authorities = user.get("authorityName");
            if (authorities != null && authorities.getAsJsonArray().toString().contains("\"seal_apply_admin\"")) {
                JsonObject auditor = new JsonObject();
                auditor.add("auditID", user.get("id"));
                auditor.add("auditName", user.get("realName"));
                auditList.add(auditor);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("checkerExisted", auditList.size() > 0 ? "1" : "0");
        answer.add("auditList", auditList);
        return answer;
    }

    /**
     * A new application (pending, "0"), or a rejected one sent again under its sealApplyId; an
     * emergency one is granted at once ("1") with its emergency code, to be stamped straight away.
     */
    private Object apply(SealServer.Request r, boolean emergency) throws SealServer.ApiError {
        JsonObject user = r.user(store);
        JsonObject body = r.json();
        if (emergency && text(body, "flowCode").isEmpty()) {
            throw new SealServer.ApiError("500", "请输入紧急用印码");
        }
        JsonObject reason = store.find("reasonTypes", "applyReasonTypeId", text(body, "applyReasonTypeId"));
        if (reason == null) {
            throw new SealServer.ApiError("500", "用印理由不存在");
        }
        // a user of a device of one seal names none: the seal of the user's device
        JsonObject seal = text(body, "sealRegId").isEmpty() ? store.find("seals", "equipSn", user.get("equipSn").getAsString())
                : store.find("seals", "sealID", text(body, "sealRegId"));
        if (seal == null) {
            throw new SealServer.ApiError("500", "印章不存在");
        }
        JsonObject application;
        String id = text(body, "sealApplyId");
        if (id.isEmpty()) {
            application = new JsonObject();
            application.addProperty("sealApplyId", "a-" + (store.list("applications").size() + 1));
            application.addProperty("applicantUserId", user.get("id").getAsString());
            application.addProperty("applicantUserAvatar", "");
            application.add("docPics", new JsonArray());
            application.add("attachList", new JsonArray());
            application.add("sealApplyAuditRecordList", new JsonArray());
            application.add("sealRecords", new JsonArray());
            store.list("applications").add(application);
        } else {
            application = store.find("applications", "sealApplyId", id);
            if (application == null || !application.get("applicantUserId").getAsString().equals(user.get("id").getAsString())) {
                throw new SealServer.ApiError("500", "申请不存在");
            }
        }
        String type = emergency ? "COUNT_LIMIT" : text(body, "applyType");
        String start = dateTime(text(body, "applyStartTimeReal"), "00:00:00");
        String end = dateTime(text(body, "applyEndTimeReal"), "23:59:59");
        String applyDate = dateTime(text(body, "applyDate"), "00:00:00");
        if ("COUNT_LIMIT".equals(type)) {
            // a count is granted for the day applied for
            start = applyDate.substring(0, 10) + " 00:00:00";
            end = applyDate.substring(0, 10) + " 23:59:59";
        } else {
            applyDate = start;
        }
        int times = text(body, "applyTimes").isEmpty() ? 0 : Integer.parseInt(text(body, "applyTimes"));
        JsonObject equip = store.find("equips", "sn", seal.get("equipSn").getAsString());
        JsonObject taster = store.find("users", "id", text(body, "curTaster"));
        application.addProperty("applicantUserName", text(body, "applicantUserName"));
        application.addProperty("applyOperator", user.get("realName").getAsString());
        application.addProperty("phone", text(body, "phone"));
        application.add("sealId", seal.get("sealID"));
        application.add("sealRegId", seal.get("sealID"));
        application.add("sealName", seal.get("sealName"));
        application.add("sealReg", seal.get("sealName"));
        application.add("sealOrg", seal.get("sealOrg"));
        application.add("sealEquipSN", seal.get("equipSn"));
        // the seal's serial as it reports it: its embedded one, if it has one
        application.addProperty("embenedSn", equip == null ? "" : text(equip, "embededSn").isEmpty() ? text(equip, "sn") : text(equip, "embededSn"));
        application.addProperty("sealEquipBlueToothMac", equip == null ? "" : equip.get("blueToothMac").getAsString());
        application.addProperty("equipType", equip == null ? "" : equip.get("equipType").getAsString());
        application.addProperty("applyType", type);
        application.addProperty("applyTimes", times);
        application.addProperty("remainTimes", times);
        application.addProperty("applyStartTimeReal", start);
        application.addProperty("applyEndTimeReal", end);
        application.addProperty("applyDate", applyDate);
        application.addProperty("createdDate", now());
        application.addProperty("applyReason", text(body, "applyReason"));
        application.add("applyReasonType", reason.get("name"));
        application.add("applyReasonTypeId", reason.get("applyReasonTypeId"));
        application.addProperty("status", emergency ? "1" : "0");
        application.addProperty("isValid", "0");
        application.add("applyCreatorTypeFlag", user.get("userType"));
        application.addProperty("batchFlag", text(body, "batchFlag"));
        application.addProperty("embedEquipOutFlag", text(body, "embedEquipOutFlag"));
        application.addProperty("embedEquipOutStatus", "0");
        application.addProperty("autoPhoto", "0");
        application.addProperty("photoPre", "0");
        application.addProperty("photoIn", "0");
        application.addProperty("photoPost", "1");
        application.addProperty("preCheck", "0");
        application.addProperty("remark", "");
        application.addProperty("docPicsCount", Integer.parseInt(text(body, "docPicsCount")));
        application.addProperty("geogPosition", text(body, "geogPosition"));
        application.addProperty("latitude", text(body, "latitude").isEmpty() ? "0" : text(body, "latitude"));
        application.addProperty("longitude", text(body, "longitude").isEmpty() ? "0" : text(body, "longitude"));
        application.addProperty("authOperator", "");
        application.addProperty("authTimeReal", emergency ? now() : "");
        application.addProperty("authFailReason", "");
        application.addProperty("reviewResultType", "");
        application.addProperty("reviewFailReason", "");
        application.addProperty("curTaster", taster == null ? "" : taster.get("id").getAsString());
        application.addProperty("curTasterName", taster == null ? "" : taster.get("realName").getAsString());
        if (emergency) {
            application.addProperty("flowCode", text(body, "flowCode"));
        }
        JsonObject answer = new JsonObject();
        answer.add("sealApplyId", application.get("sealApplyId"));
        return answer;
    }

    /**
     * One picture queued by the app, its file named type_taskId_userId_date_backId_companyCode.ext:
     * type "0" is the applicant's photo, "1" a document page (applyDocPicId = backId) of
     * application taskId, "2" a photo of stamp record backId; every picture is kept in "images",
     * under its own name.
     */
    private Object upload(SealServer.Request r) throws SealServer.ApiError {
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int nameAt = body.indexOf("filename=");
        String boundary = r.header("Content-Type").replaceAll(".*boundary=", "");
        if (nameAt < 0) {
            throw new SealServer.ApiError("500", "没有上传文件");
        }
        String fileName = body.substring(nameAt + "filename=".length(), body.indexOf("\r\n", nameAt)).replace("\"", "");
        int from = body.indexOf("\r\n\r\n", nameAt) + 4;
        byte[] content = body.substring(from, body.lastIndexOf("\r\n--" + boundary)).getBytes(StandardCharsets.ISO_8859_1);
        String[] parts = fileName.split("_", 6);
        if (parts.length < 6) {
            throw new SealServer.ApiError("500", "文件名错误：" + fileName);
        }
        String type = parts[0], taskId = parts[1], backId = parts[4];
        // the upload's number keeps apart pictures of one record, whose app dates can be the same
        String number = String.valueOf(store.list("images").size() + 1);
        String name = taskId + "_" + type + "_" + backId + "_" + number + fileName.substring(fileName.lastIndexOf('.'));
        String path = "http://" + r.header("Host") + IMAGE_PATH + name;
        files.put(name, content);
        JsonObject image = new JsonObject();
        image.addProperty("name", name);
        image.addProperty("type", type);
        image.addProperty("taskId", taskId);
        image.addProperty("userId", parts[2]);
        image.addProperty("backId", backId);
        image.addProperty("size", content.length);
        image.addProperty("path", path);
        store.list("images").add(image);
        JsonObject application = store.find("applications", "sealApplyId", taskId);
        if (application != null && "0".equals(type)) {
            application.addProperty("applicantUserAvatar", path);
        } else if (application != null && "1".equals(type)) {
            JsonObject picture = new JsonObject();
            picture.addProperty("applyDocPicId", backId);
            picture.addProperty("path", path);
            application.getAsJsonArray("docPics").add(picture);
        } else if (application != null && "2".equals(type)) {
            StampRoutes.stampPhoto(application, backId, IMAGE_PATH + name, backId + "-" + number);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("path", path);
        return answer;
    }

    /** A rejected application as the applicant's form reloads it. */
    private Object rejectDetail(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        JsonObject application = store.find("applications", "sealApplyId", r.param(0));
        if (application == null) {
            throw new SealServer.ApiError("500", "申请不存在");
        }
        JsonObject detail = new JsonObject();
        for (String field : new String[]{"sealApplyId", "sealRegId", "sealName", "embedEquipOutFlag", "applyType",
                "applyDate", "applyTimes", "phone", "applyReason", "applyReasonTypeId", "authOperator", "authTimeReal",
                "authFailReason", "applicantUserAvatar", "applicantUserName", "applyCreatorTypeFlag"}) {
            detail.add(field, application.get(field));
        }
        detail.add("applyStartTime", application.get("applyStartTimeReal"));
        detail.add("applyEndTime", application.get("applyEndTimeReal"));
        detail.add("applyReasonTypeName", application.get("applyReasonType"));
        detail.add("applyDocPicList", application.get("docPics"));
        return detail;
    }

    private Object deletePicture(SealServer.Request r) throws SealServer.ApiError {
        r.user(store);
        for (JsonElement e : store.list("applications")) {
            Iterator<JsonElement> pictures = e.getAsJsonObject().getAsJsonArray("docPics").iterator();
            while (pictures.hasNext()) {
                JsonObject picture = pictures.next().getAsJsonObject();
                if (picture.get("applyDocPicId").getAsString().equals(r.param(0))) {
                    pictures.remove();
                    String path = picture.get("path").getAsString();
                    files.remove(path.substring(path.lastIndexOf('/') + 1));
                    return new JsonObject();
                }
            }
        }
        throw new SealServer.ApiError("500", "图片不存在");
    }
}
