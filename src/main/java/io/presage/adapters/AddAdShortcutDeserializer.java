package io.presage.adapters;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import io.presage.actions.AddAdShortcut;
import io.presage.ads.Ad;
import io.presage.config.PresageParams;
import io.presage.util.Logger;

import java.lang.reflect.Type;

public class AddAdShortcutDeserializer implements JsonDeserializer {

    private Context context;

    private PresageParams session;

    public AddAdShortcutDeserializer(Context context, PresageParams session) {
        this.context = context;
        this.session = session;
    }

    @Override
    public AddAdShortcut deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
        Ad ad = null;
        try {
            ad = jsonContext.deserialize(json.getAsJsonObject().getAsJsonObject("ad"), Ad.class);
        } catch (IllegalStateException e) {
            Logger.logException("AddAdShortcutDsz", e.getMessage(), e);
        } catch (NullPointerException e) {
            Logger.logException("AddAdShortcutDsz", e.getMessage(), e);
        }

        return new AddAdShortcut(context, session, ad);
    }

}
