package io.presage.actions;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.presage.adapters.GsonProvider;
import io.presage.config.PresageParams;
import io.presage.download.ApiClient;
import io.presage.json.JsonList;
import io.presage.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an action from its name, type and params ([{name, value}]), through the same Gson
 * adapters as the ad's own action specs.
 */
public class ActionService {

    private static final ActionService instance = new ActionService();

    public static ActionService getInstance() {
        return instance;
    }

    public Action createAction(Context context, ApiClient client, String name, String type, JsonList params) {
        Class actionClass = ActionRegistry.getInstance().getActionClass(type);
        // An unknown type yields null instead of an exception, and ActionExecutor drops nulls.
        if (actionClass == null) {
            Logger.warn("ActionService", "unknown action type " + type);
            return null;
        }
        // "home" goes to the home screen.
        if ("home".equals(name) && params.get("intent_uri") == null) {
            // Gives
            // "intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.HOME;end".
            params.put("intent_uri", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .toUri(Intent.URI_INTENT_SCHEME));
        }
        // Flattens [{name, value}] to {name: value}. A repeated name keeps its last value, and a
        // null value removes the name.
        JSONObject values = new JSONObject();
        JSONArray array = params.getArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject param = array.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (param != null) {
                try {
                    values.put(param.optString("name"), param.opt("value"));
                } catch (JSONException e) {
                    Logger.warn("ActionService", "bad param " + param);
                }
            }
        }
        // Goes through the string form because the Gson adapters read a JsonElement, not an
        // org.json object.
        JsonElement json = new JsonParser().parse(values.toString());
        Action action = (Action) GsonProvider.createGson(context, new PresageParams(context)).fromJson(json, actionClass);
        if (action != null) {
            // The name comes from the caller, not from params.
            action.setName(name);
        }
        return action;
    }
}
