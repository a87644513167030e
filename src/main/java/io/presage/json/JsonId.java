/*
 * Keeps the integer "id" of a JSON object as a string.
 */
package io.presage.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonId  {

    private String idString;

    public JsonId(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // idString stays null when the object is null or has no integer id.
                idString = String.valueOf(jsonObject.getInt("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getIdString() {
        return idString;
    }
}
