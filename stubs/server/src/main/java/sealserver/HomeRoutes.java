package sealserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The device user's home: the counts on the seal tab and the user's own info on the person tab. */
class HomeRoutes {
    private final Store store;

    HomeRoutes(SealServer server, Store store) {
        this.store = store;
        server.route("GET", "/api/v1/sealApply/status/count", this::statusCount);
        server.route("GET", "/api/v1/user/personInfo", r -> AccountRoutes.userLogin(r.user(store)));
    }

    /** The user's valid applications approved for stamping (status 1) and rejected back to them (status 9). */
    private Object statusCount(SealServer.Request r) throws SealServer.ApiError {
        String userId = r.user(store).get("id").getAsString();
        int checked = 0, checkedFail = 0;
        for (JsonElement e : store.list("applications")) {
            JsonObject apply = e.getAsJsonObject();
            if (!userId.equals(apply.get("applicantUserId").getAsString()) || !"0".equals(apply.get("isValid").getAsString())) {
                continue;
            }
            String status = apply.get("status").getAsString();
            if ("1".equals(status)) {
                checked++;
            } else if ("9".equals(status)) {
                checkedFail++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("sealApplyCountChecked", checked);
        answer.addProperty("sealApplyCountCheckedFail", checkedFail);
        return answer;
    }
}
