package lib.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the sketch library's JSON array, over Android's org.json.
 */
public class JsonArray {

    private final JSONArray json;

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int getInt(int index) {
        try {
            return json.getInt(index);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
