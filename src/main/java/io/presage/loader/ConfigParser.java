package io.presage.loader;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.presage.config2.Profig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the profig list stored under rootKey (snake_case names, e.g. api_key, timing_finder).
 */
public class ConfigParser {

    public interface ConfigCallback {
        void onParsed(List<Profig> list, JSONObject jo);

        void onForced();
    }

    private final String rootKey;
    private final ConfigCallback callback;

    public ConfigParser(String rootKey, ConfigCallback callback) {
        this.rootKey = rootKey;
        this.callback = callback;
    }

    public void parseConfig(JSONObject json) throws JSONException {
        // A missing root key means a forced config, not an error.
        if (!json.has(rootKey)) {
            callback.onForced();
            return;
        }
        String list = json.getJSONArray(rootKey).toString();
        // A field named apiKey reads the JSON name api_key.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        List<Profig> profigs;
        try {
            profigs = gson.fromJson(list, new TypeToken<List<Profig>>() {}.getType());
        } catch (JsonParseException e) {
            // Gson errors are rethrown as JSONException, so callers catch a single type.
            throw new JSONException(e.getMessage());
        }
        // Passes the whole object along with the parsed list. An empty array gives an empty list.
        callback.onParsed(profigs, json);
    }
}
