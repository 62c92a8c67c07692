package sealserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's data, held in memory: each area's seed (a JSON resource beside its routes)
 * merged into one object, changed by the routes.
 */
public class Store {
    final JsonObject data = new JsonObject();
    /** Crash logs that the app uploaded, oldest first. */
    public final List<String> appLogs = new ArrayList<>();
    /** The paths asked for, in order. */
    public final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Logged-in users' names by token. */
    public final Map<String, String> sessions = new HashMap<>();
    /** The last verification code sent to each user name (there is no SMS here). */
    public final Map<String, String> verifyCodes = new HashMap<>();

    /** Adds the top-level entries of a seed resource (e.g. "/account.json"). */
    void seed(String resource) {
        Reader seed = new InputStreamReader(Store.class.getResourceAsStream(resource), StandardCharsets.UTF_8);
        for (java.util.Map.Entry<String, JsonElement> e : JsonParser.parseReader(seed).getAsJsonObject().entrySet()) {
            data.add(e.getKey(), e.getValue());
        }
    }

    public JsonObject object(String name) {
        return data.getAsJsonObject(name);
    }

    public JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** The first object of a list whose field has the value, or null. */
    public JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
