package io.presage.adapters;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.presage.actions.AddAdShortcut;
import io.presage.actions.FingerAccess;
import io.presage.actions.OpenBrowser;
import io.presage.actions.RemoveAdShortcut;
import io.presage.actions.RemoveFingerAccess;
import io.presage.actions.StartIntentFromUri;
import io.presage.config.PresageParams;
import io.presage.model.ActionSpec;
import io.presage.model.Param;

import java.util.List;

public class GsonProvider {

    // A new builder each call, so no call keeps another call's adapters, context or session
    private static GsonBuilder newBuilder() {
        return new GsonBuilder()
            .registerTypeAdapter(Param.class, new ParamDeserializer())
            .registerTypeAdapter(new TypeToken<List<Param>>() {
            }.getType(), new ParamListDeserializer())
            .registerTypeAdapter(new TypeToken<List<ActionSpec>>() {
            }.getType(), new ListDeserializer<>(ActionSpec.class));
    }


    public static Gson getGson() {
        return newBuilder().create();
    }

    // Registers the action deserializers on a new builder
    public static Gson createGson(Context context, PresageParams session) {
        Context appCtx = context.getApplicationContext();
        return newBuilder().registerTypeAdapter(AddAdShortcut.class, new AddAdShortcutDeserializer(appCtx, session))
                .registerTypeAdapter(RemoveAdShortcut.class, new RemoveAdShortcutDeserializer(appCtx, session))
                .registerTypeAdapter(StartIntentFromUri.class, new StartIntentDeserializer(appCtx, session))
                .registerTypeAdapter(FingerAccess.class, new FingerAccessDeserializer(appCtx, session))
                .registerTypeAdapter(RemoveFingerAccess.class, new RemoveFingerAccessDeserializer(appCtx, session))
                .registerTypeAdapter(OpenBrowser.class, new OpenBrowserDeserializer(appCtx, session))
                .create();
    }

}
