package io.presage.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.presage.actions.Action;
import io.presage.actions.ActionRegistry;
import io.presage.adapters.GsonProvider;
import io.presage.config.PresageParams;

import java.util.List;

public class ActionSpec {

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("params")
    private List<Param> params;

    public String getName() {
        return name;
    }

    public Action createAction(Context context, PresageParams session, List<Param> extraParams) {
        JsonObject jsonObject = new JsonObject();

        // Extra params come first, so they win over the spec's own params
        if (extraParams != null) {
            for (Param extraParam : extraParams) {
                if (!jsonObject.has(extraParam.getName())) {
                    jsonObject.add(extraParam.getName(), new Gson().toJsonTree(extraParam.getValue()));
                }
            }
        }

        if (params != null) {
            for (Param param : params) {
                if (!jsonObject.has(param.getName())) {
                    jsonObject.add(param.getName(), new Gson().toJsonTree(param.getValue()));
                }
            }
        }

        Class actionClass = ActionRegistry.getInstance().getActionClass(type);
        return (Action) GsonProvider.createGson(context, session).fromJson(jsonObject, actionClass);
    }

}
