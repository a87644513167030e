package io.presage.adapters;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import io.presage.actions.RemoveFingerAccess;
import io.presage.config.PresageParams;
import io.presage.util.Logger;

import java.lang.reflect.Type;

public class RemoveFingerAccessDeserializer implements JsonDeserializer {

    private Context context;
    private PresageParams session;

    public RemoveFingerAccessDeserializer(Context context, PresageParams session) {
        this.context = context;
        this.session = session;
    }

    public RemoveFingerAccess parseRemoveFingerAccess(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
        RemoveFingerAccess result;

        try {
            String identifier = json.getAsJsonObject().get("identifier").getAsString();
            String title = json.getAsJsonObject().get("title").getAsString();
            String url = json.getAsJsonObject().get("url").getAsString();
            result = new RemoveFingerAccess(context, session, identifier, title, url);
        } catch (IllegalStateException | NullPointerException e) {
            Logger.logException("NewRemoveFingerAccDsz", e.getMessage(), e);
            result = null;
        }

        return result;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
        return parseRemoveFingerAccess(json, typeOfT, jsonContext);
    }

}
