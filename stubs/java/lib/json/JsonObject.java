package lib.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sketch library's JSON object, over Android's org.json. A getter throws
 * IllegalArgumentException when the key is missing or its value is of another kind.
 */
public class JsonObject {

    private final JSONObject json;

    JsonObject(JSONObject json) {
        this.json = json;
    }

    public static JsonObject parse(String text) {
        try {
            return new JsonObject(new JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * The object as JSON text.
     */
    public String stringify() {
        return json.toString();
    }

    public boolean hasKey(String key) {
        return json.has(key);
    }

    public boolean getBoolean(String key) {
        try {
            return json.getBoolean(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public double getDouble(String key) {
        try {
            return json.getDouble(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public float getFloat(String key) {
        return (float) getDouble(key);
    }

    public JsonArray getJsonArray(String key) {
        try {
            return new JsonArray(json.getJSONArray(key));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public JsonObject getJsonObject(String key) {
        try {
            return new JsonObject(json.getJSONObject(key));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
