package io.presage.adapters;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import io.presage.actions.RemoveAdShortcut;
import io.presage.config.PresageParams;
import io.presage.util.Logger;

import java.lang.reflect.Type;

public class RemoveAdShortcutDeserializer implements JsonDeserializer {

    private Context context;

    private PresageParams session;

    public RemoveAdShortcutDeserializer(Context context, PresageParams session) {
        this.context = context;
        this.session = session;
    }

    @Override
    public RemoveAdShortcut deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
        String identifier = null;
        String icon = null;
        try {
            identifier = json.getAsJsonObject().get("identifier").getAsString();
            icon = json.getAsJsonObject().get("icon_name").getAsString();
        } catch (IllegalStateException e) {
            Logger.logException("RemoveAdShortcutDsz", e.getMessage(), e);
        } catch (NullPointerException e) {
            Logger.logException("RemoveAdShortcutDsz", e.getMessage(), e);
        }

        return new RemoveAdShortcut(context, session, identifier, icon);
    }

}
