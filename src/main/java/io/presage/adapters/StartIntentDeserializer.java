package io.presage.adapters;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import io.presage.actions.StartIntentFromUri;
import io.presage.config.PresageParams;
import io.presage.util.Logger;

import java.lang.reflect.Type;

public class StartIntentDeserializer implements JsonDeserializer {

    private Context context;

    private PresageParams session;

    public StartIntentDeserializer(Context context, PresageParams session) {
        this.context = context;
        this.session = session;
    }

    @Override
    public StartIntentFromUri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
        String intentUri = null;
        try {
            intentUri = json.getAsJsonObject().get("intent_uri").getAsString();
        } catch (IllegalStateException e) {
            Logger.logMessage("StartIntentFromUriDsz", e.getMessage());
        } catch (NullPointerException e) {
            Logger.logMessage("StartIntentFromUriDsz", e.getMessage());
        }

        return new StartIntentFromUri(context, session, intentUri);
    }

}
