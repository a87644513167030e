/*
 * Builds Action objects by name from a JSON list of action definitions. Each action gets the
 * shared context and ApiClient, plus the default parameters merged with the parameters of its
 * definition.
 */
package io.presage.json;

import android.content.Context;

import io.presage.actions.Action;
import io.presage.actions.ActionService;
import io.presage.download.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionFactory {

    protected ApiClient client;
    protected JSONArray actions;
    protected JsonList params;
    protected Context context;

    private ActionService actionService;

    public ActionFactory(Context context, ApiClient client, JSONArray actions,
                         JsonList params) {
        this.actions = actions;
        this.params = params;
        this.context = context;
        this.client = client;
    }

    public ActionService getActionService() {
        // Fetched on first use and reused after that.
        if (this.actionService == null) {
            this.actionService = ActionService.getInstance();
        }
        return this.actionService;
    }

    public Action createAction(String actionName) {
        // "home" is answered without looking at the list, as an intent action with no parameters.
        if (actionName.equals("home")) {
            return getActionService().createAction(this.context, this.client, "home",
                    "intent", new JsonList(new JSONArray()));
        }
        JSONObject ob;
        // The first entry whose name matches wins, and its own params replace any defaults with
        // the same name. An entry that fails to parse is printed and skipped, and null is returned
        // when no entry matches.
        for (int i = 0, len = this.actions.length(); i < len; i++) {
            try {
                ob = this.actions.getJSONObject(i);
                if (ob.getString("name").equals(actionName)) {
                    return getActionService().createAction(this.context, this.client,
                            (String) ob.get("name"), (String) ob.get("type"),
                            this.params.mergeArray(
                                    (JSONArray) ob.get("params")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
