package sealserver;

import java.nio.charset.StandardCharsets;

/** Start-up and account paths: base data, the app's crash log. */
class AccountRoutes {

    AccountRoutes(SealServer server, Store store) {
        server.route("GET", "/api/v1/public/system/baseData", r -> store.object("baseData"));
        server.route("POST", "/api/v1/public/file/appLog/upload", r -> {
            store.appLogs.add(new String(r.body, StandardCharsets.UTF_8));
            return new com.google.gson.JsonObject();
        });
    }
}
