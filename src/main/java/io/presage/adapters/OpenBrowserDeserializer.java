package io.presage.adapters;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import io.presage.actions.OpenBrowser;
import io.presage.config.PresageParams;
import io.presage.util.Logger;

import java.lang.reflect.Type;

public class OpenBrowserDeserializer implements JsonDeserializer {

    private Context context;
    private PresageParams session;

    public OpenBrowserDeserializer(Context context, PresageParams session) {
        this.context = context;
        this.session = session;
    }

    @Override
    public OpenBrowser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
        String url;

        try {
            url = json.getAsJsonObject().get("url").getAsString();
            return new OpenBrowser(context, session, url);
        } catch (IllegalStateException e) {
            Logger.logMessage("NewOpenBrowserDsz", e.getMessage());
        } catch (NullPointerException e) {
            Logger.logMessage("NewOpenBrowserDsz", e.getMessage());
        }

        return null;
    }
}
