package io.presage.adapters;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import io.presage.actions.FingerAccess;
import io.presage.config.PresageParams;
import io.presage.util.Logger;

import java.lang.reflect.Type;

public class FingerAccessDeserializer implements JsonDeserializer {

    private Context context;
    private PresageParams session;

    public FingerAccessDeserializer(Context context, PresageParams session) {
        this.context = context;
        this.session = session;
    }


    public FingerAccess parseFingerAccess(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
        FingerAccess result;

        try {
            String identifier = json.getAsJsonObject().get("identifier").getAsString();
            String title = json.getAsJsonObject().get("title").getAsString();
            String icon = json.getAsJsonObject().get("icon").getAsString();
            String url = json.getAsJsonObject().get("url").getAsString();

            result = new FingerAccess(context, session, identifier, title, icon, url);
        } catch (IllegalStateException | NullPointerException e) {
            Logger.logException("NewFingerAccessDsz", e.getMessage(), e);
            result = null;
        }

        return result;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
        return parseFingerAccess(json, typeOfT, jsonContext);
    }
}
