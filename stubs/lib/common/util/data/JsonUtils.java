// Stands in for the maker's base library: JsonUtils (null-safe org.json reads with defaults).
package lib.common.util.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    public static String optString(JSONObject o, String key) {
        return optString(o, key, "");
    }

    public static String optString(JSONObject o, String key, String def) {
        return o != null && o.has(key) && !o.isNull(key) ? o.optString(key, def) : def;
    }

    public static int optInt(JSONObject o, String key, int def) {
        return o != null ? o.optInt(key, def) : def;
    }

    public static long optLong(JSONObject o, String key, long def) {
        return o != null ? o.optLong(key, def) : def;
    }

    public static boolean optBoolean(JSONObject o, String key, boolean def) {
        return o != null ? o.optBoolean(key, def) : def;
    }

    public static JSONObject optJSONObject(JSONObject o, String key) {
        return o != null ? o.optJSONObject(key) : null;
    }

    public static JSONArray optJSONArray(JSONObject o, String key) {
        return o != null ? o.optJSONArray(key) : null;
    }
}
