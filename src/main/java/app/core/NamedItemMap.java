/*
 * Stores JsonParams entries keyed by their own getName value and writes them out as one JSON
 * object whose fields are each entry's toJsonObject. A later put with the same name replaces the
 * earlier entry.
 */
package app.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedItemMap {

    private Map<String, JsonParams> items = new HashMap<>();

    public void put(JsonParams value) {
        items.put(value.getName(), value);
    }

    public JsonParams get(String name) {
        return items.get(name);
    }

    /**
     * The returned set is HashMap's live key view, so removing from it removes entries here.
     */
    public Set<String> keys() {
        return items.keySet();
    }

    public void remove(String name) {
        items.remove(name);
    }

    public void clear() {
        items.clear();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        for (String key : items.keySet()) {
            object.put(key, items.get(key).toJsonObject());
        }
        return object;
    }

    /**
     * Names that have no entry are skipped, so the result may hold fewer fields than the list. The
     * list's order decides the insertion order.
     */
    public JSONObject toJson(List<String> keys) throws JSONException {
        JSONObject object = new JSONObject();
        for (String key : keys) {
            JsonParams value = items.get(key);
            if (value != null) {
                object.put(key, value.toJsonObject());
            }
        }
        return object;
    }
}
