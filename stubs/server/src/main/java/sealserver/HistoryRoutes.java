/*
 * Seeds the store from /history.json, copies each entry of applicationFields onto the application
 * with that sealApplyId, and then registers the history routes. Most handlers find the caller
 * through r.user(store) and change the shared "applications" list in place, so later history,
 * detail and failedList calls see those changes. Recall moves status 0 to -1, hasRead sets
 * reviewRead, and reshoot moves an application in status 7 with result RESHOOT and the current
 * review id to status 8. History and notices are sorted newest first by the millis of their date
 * text and paged with a size of 20, or, for notices only, the pageSize query. Detail works on a
 * deep copy and joins its picture lists into comma-separated addresses built from the request's
 * Host header. Which notices a user has read is kept per user id in "noticeReads": readNotice adds
 * to it and notices checks it. Attachments are served from classpath resources under /attach.
 */
package sealserver;

import static sealserver.SealServer.millis;
import static sealserver.SealServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An applicant's history and what hangs off an application: the history and its search, recall,
 * an application's detail, failed re-reviews (list, read mark, reshoot), notices, and attachment
 * files. history.json seeds the notices and, keyed by sealApplyId, fields that it sets on the
 * applications (attachments; a re-review's result, its stamp records and the pictures to take again).
 */
class HistoryRoutes {
    private static final int PAGE_SIZE = 20;
    /** The row fields of a history page that the app reads. */
    private static final String[] ROW_FIELDS = {"sealApplyId", "status", "applyType", "applyDate", "sealName",
            "remainTimes", "applyTimes", "applyReasonType", "applyReason", "applicantUserName", "applicantUserAvatar",
            "authFailReason", "isValid", "applyStartTimeReal", "applyEndTimeReal", "reviewResultType", "reviewFailReason"};

    private final Store store;

    HistoryRoutes(SealServer server, Store store) {
        this.store = store;
        store.seed("/history.json");
        for (java.util.Map.Entry<String, JsonElement> e : store.object("applicationFields").entrySet()) {
            JsonObject application = store.find("applications", "sealApplyId", e.getKey());
            for (java.util.Map.Entry<String, JsonElement> field : e.getValue().getAsJsonObject().entrySet()) {
                application.add(field.getKey(), field.getValue());
            }
        }
        server.route("GET", "/api/v1/sealApply/history", r -> page(r, history(r, null)));
        server.route("POST", "/api/v1/sealApply/history/search", r -> page(r, history(r, r.json())));
        server.route("POST", "/api/sealApply/recall/{}", this::recall);
        server.route("GET", "/api/v1/sealApply/detail/{}", r -> detail(r, application(r.param(0))));
        server.route("GET", "/api/v1/sealApply/review/failedList", this::failedList);
        server.route("POST", "/api/v1/sealApply/hasRead/{}", r -> {
            r.user(store);
            application(r.param(0)).addProperty("reviewRead", "1");
            return new JsonObject();
        });
        server.route("POST", "/api/v1/sealApply/{}/{}/reshoot", this::reshoot);
        server.route("GET", "/api/v1/public/notice/getAll", this::notices);
        server.route("GET", "/api/v1/public/notice/readNotice", this::readNotice);
        server.route("GET", "/api/v1/public/file/attach/{}", r -> file(r.param(0)));
    }

    private JsonObject application(String id) throws SealServer.ApiError {
        JsonObject application = store.find("applications", "sealApplyId", id);
        if (application == null) {
            throw new SealServer.ApiError("500", "申请不存在");
        }
        return application;
    }

    /** A stored file's address as the app loads it. */
    private static String url(SealServer.Request r, String path) {
        return "http://" + r.header("Host") + (path.startsWith("/") ? "" : "/") + path;
    }

    /** A list field, empty when the application has none. */
    private static JsonArray array(JsonObject o, String field) {
        return o.has(field) ? o.getAsJsonArray(field) : new JsonArray();
    }

    /** The values of a comma-separated field. */
    private static List<String> csv(JsonObject o, String field) {
        List<String> values = new ArrayList<>();
        for (String value : text(o, field).split(",")) {
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values;
    }

    /** The user's applications, newest first; with a search body, those matching it. */
    private List<JsonObject> history(SealServer.Request r, JsonObject search) throws SealServer.ApiError {
        String userId = text(r.user(store), "id");
        List<JsonObject> found = new ArrayList<>();
        JsonArray applications = store.list("applications");
        for (int i = applications.size() - 1; i >= 0; i--) {
            JsonObject a = applications.get(i).getAsJsonObject();
            if (userId.equals(text(a, "applicantUserId")) && (search == null || matches(a, search))) {
                found.add(a);
            }
        }
        found.sort((x, y) -> Long.compare(millis(text(y, "createdDate")), millis(text(x, "createdDate"))));
        return found;
    }

    /** Keyword in the seal's name, the status, and the day of creation within the start and end days. */
    private static boolean matches(JsonObject a, JsonObject search) {
        String keyWord = text(search, "keyWord"), status = text(search, "status");
        String start = text(search, "startTime"), end = text(search, "endTime");
        String day = text(a, "createdDate").split(" ")[0];
        return (keyWord.isEmpty() || text(a, "sealName").contains(keyWord) || text(a, "sealReg").contains(keyWord))
                && (status.isEmpty() || status.equals(text(a, "status")))
                && (start.isEmpty() || day.compareTo(start) >= 0)
                && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    private JsonObject page(SealServer.Request r, List<JsonObject> applications) {
        return SealServer.page(r, applications, PAGE_SIZE, a -> {
            JsonObject row = new JsonObject();
            for (String field : ROW_FIELDS) {
                row.add(field, a.get(field));
            }
            row.addProperty("createdDate", millis(text(a, "createdDate")));
            return row;
        });
    }

    private Object recall(SealServer.Request r) throws SealServer.ApiError {
        JsonObject application = application(r.param(0));
        if (!text(r.user(store), "id").equals(text(application, "applicantUserId"))) {
            throw new SealServer.ApiError("500", "只能撤回自己的申请");
        }
        if (!text(application, "status").equals("0")) {
            throw new SealServer.ApiError("500", "申请已审批，不能撤回");
        }
        application.addProperty("status", "-1");
        return new JsonObject();
    }

    /**
     * The application as DetailBean reads it: its lists of pictures as comma-separated addresses,
     * its stamp records as operator and time, and the pictures its re-review refused as
     * "address|name" each.
     */
    private Object detail(SealServer.Request r, JsonObject application) throws SealServer.ApiError {
        r.user(store);
        JsonObject detail = application.deepCopy();
        detail.remove("sealRecords");
        detail.remove("reviewFailPicsPath");
        List<String> docPics = new ArrayList<>();
        for (JsonElement pic : array(application, "docPics")) {
            docPics.add(pic.isJsonObject() ? text(pic.getAsJsonObject(), "path") : pic.getAsString());
        }
        detail.addProperty("docPics", String.join(",", docPics));
        List<String> sealPics = new ArrayList<>();
        JsonArray operatorSealTimes = new JsonArray();
        for (JsonElement e : array(application, "sealRecords")) {
            JsonObject record = e.getAsJsonObject();
            JsonObject time = new JsonObject();
            time.add("operator", record.get("operator"));
            time.add("createdDate", record.has("createdDate") ? record.get("createdDate") : record.get("picUploadTime"));
            operatorSealTimes.add(time);
            for (String pic : csv(record, "sealRecordsPicPath")) {
                sealPics.add(url(r, pic));
            }
        }
        detail.addProperty("sealPic", String.join(",", sealPics));
        detail.add("operatorSealTimes", operatorSealTimes);
        // the reviewer's name as the records show it
        for (JsonElement e : array(detail, "sealApplyAuditRecordList")) {
            JsonObject record = e.getAsJsonObject();
            if (!record.has("applyTasterStr")) {
                record.add("applyTasterStr", record.get("applyTaster"));
            }
        }
        List<String> pics = new ArrayList<>();
        for (JsonElement e : array(application, "reviewFailPicsPath")) {
            String path = e.getAsString();
            pics.add(url(r, path) + "|" + path.substring(path.lastIndexOf('/') + 1));
        }
        detail.addProperty("pics", String.join(",", pics));
        return detail;
    }

    /** The user's applications that failed re-review, with their review's result. */
    private Object failedList(SealServer.Request r) throws SealServer.ApiError {
        String userId = text(r.user(store), "id");
        List<JsonObject> failed = new ArrayList<>();
        for (JsonElement e : store.list("applications")) {
            JsonObject a = e.getAsJsonObject();
            if (userId.equals(text(a, "applicantUserId")) && text(a, "status").equals("7")) {
                failed.add(a);
            }
        }
        return SealServer.page(r, failed, PAGE_SIZE, a -> {
            JsonObject row = new JsonObject();
            for (String field : new String[]{"sealApplyId", "applyDate", "applicantUserName", "applicantUserAvatar",
                    "reviewResultType", "reviewFailReason", "latestReviewRecordId", "isValid", "applyCreatorTypeFlag"}) {
                row.add(field, a.get(field));
            }
            return row;
        });
    }

    /** The applicant will send again the pictures asked for: as many as asked, for the latest review. */
    private Object reshoot(SealServer.Request r) throws SealServer.ApiError {
        JsonObject application = application(r.param(0));
        if (!text(r.user(store), "id").equals(text(application, "applicantUserId"))
                || !text(application, "status").equals("7") || !text(application, "reviewResultType").equals("RESHOOT")) {
            throw new SealServer.ApiError("500", "该申请不需要补拍");
        }
        if (!text(application, "latestReviewRecordId").equals(r.param(1))) {
            throw new SealServer.ApiError("500", "复审记录已更新，请刷新");
        }
        int count = csv(application, "reshootRecordIds").size();
        if (!String.valueOf(count).equals(text(r.json(), "picCount"))) {
            throw new SealServer.ApiError("500", "请上传" + count + "张图片");
        }
        application.add("reshootPicCount", r.json().get("picCount"));
        application.addProperty("status", "8");
        return new JsonObject();
    }

    private JsonArray readBy(String userId) {
        JsonObject reads = store.object("noticeReads");
        if (!reads.has(userId)) {
            reads.add(userId, new JsonArray());
        }
        return reads.getAsJsonArray(userId);
    }

    /** A page of notices, newest first; read is 1 for one the user hasn't opened. */
    private Object notices(SealServer.Request r) throws SealServer.ApiError {
        JsonArray read = readBy(text(r.user(store), "id"));
        List<JsonObject> notices = new ArrayList<>();
        for (JsonElement e : store.list("notices")) {
            notices.add(e.getAsJsonObject());
        }
        notices.sort((x, y) -> Long.compare(millis(text(y, "creatTime")), millis(text(x, "creatTime"))));
        int page = Integer.parseInt(r.query.getOrDefault("page", "0"));
        int size = Integer.parseInt(r.query.getOrDefault("pageSize", String.valueOf(PAGE_SIZE)));
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(notices.size(), (page + 1) * size); i++) {
            JsonObject notice = notices.get(i);
            JsonObject row = new JsonObject();
            row.add("id", notice.get("id"));
            row.add("title", notice.get("title"));
            row.addProperty("creatTime", millis(text(notice, "creatTime")));
            String msg = text(notice, "msg");
            row.addProperty("messageShort", msg.length() > 30 ? msg.substring(0, 30) : msg);
            row.addProperty("read", read.contains(notice.get("id")) ? 0 : 1);
            list.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /** One notice, which the user has now read. */
    private Object readNotice(SealServer.Request r) throws SealServer.ApiError {
        JsonObject notice = store.find("notices", "id", r.query.getOrDefault("msgId", ""));
        if (notice == null) {
            throw new SealServer.ApiError("500", "通知不存在");
        }
        JsonArray read = readBy(text(r.user(store), "id"));
        if (!read.contains(notice.get("id"))) {
            read.add(notice.get("id"));
        }
        JsonObject answer = new JsonObject();
        answer.add("id", notice.get("id"));
        answer.add("title", notice.get("title"));
        answer.addProperty("creatTime", millis(text(notice, "creatTime")));
        answer.add("msg", notice.get("msg"));
        return answer;
    }

    /** A stored attachment file (resources/attach). */
    private Object file(String name) throws SealServer.ApiError {
        try (InputStream in = HistoryRoutes.class.getResourceAsStream("/attach/" + name)) {
            if (in == null) {
                throw new SealServer.ApiError("404", "文件不存在");
            }
            return SealServer.readAll(in);
        } catch (IOException e) {
            throw new SealServer.ApiError("500", e.toString());
        }
    }
}
