/*
 * Loads the stored config JSON from the content provider and parses it. The listener gets the
 * entry whose API key matches this app's key. It gets a default instead when nothing is stored,
 * parsing fails or no key matches. Loading starts in the constructor, so on the default path the
 * listener is called before the constructor returns. A matched result also saves the whole parsed
 * list.
 */
package io.presage.config;

import android.content.Context;
import android.database.Cursor;

import io.presage.loader.ConfigParser;
import io.presage.config2.Profig;
import io.presage.provider.PresageProvider;
import io.presage.provider.ProviderQuery;
import io.presage.util.ProfigStore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfigLoader implements ConfigParser.ConfigCallback {
    private Profig config;
    private Context context;
    private ProfigListener listener;

    public interface ProfigListener {
        void onProfigFailed();

        void onProfigReady(Profig profig);
    }

    public ProfigLoader(Context context, ProfigListener listener) {
        this.context = context;
        this.listener = listener;
        loadConfig();
    }

    public void loadConfig() {
        String config = null;
        Cursor cursor = new ProviderQuery(this.context.getContentResolver()).query(PresageProvider.buildUri(PresageProvider.UriType.PROFIG_JSON, PresageProvider.getAuthority(this.context)), null, null, null, null);
        // Query a second time if the first attempt returned no cursor.
        if (cursor == null) {
            cursor = new ProviderQuery(this.context.getContentResolver()).query(PresageProvider.buildUri(PresageProvider.UriType.PROFIG_JSON, PresageProvider.getAuthority(this.context)), null, null, null, null);
        }
        if (cursor != null) {
            // Only the last row counts. An empty cursor leaves config null, which leads to the
            // default.
            if (cursor.moveToLast()) {
                config = cursor.getString(cursor.getColumnIndex("v"));
            }
            cursor.close();
        }
        if (config != null) {
            // The parser reports back to this object through onParsed or onForced.
            ConfigParser parser = new ConfigParser("profig", this);
            try {
                parser.parseConfig(new JSONObject(config));
                return;
            } catch (JSONException e) {
                useDefaultConfig();
                e.printStackTrace();
                return;
            }
        }
        useDefaultConfig();
    }

    private void useDefaultConfig() {
        // This app's API key is set on the shared default object itself before it is handed out.
        this.config = Profig.DEFAULT;
        this.config.setApiKey(PresageProvider.getApiKey(this.context));
        if (this.listener != null) {
            this.listener.onProfigReady(this.config);
        }
    }

    public Profig getConfig() {
        return this.config;
    }

    @Override
    public void onParsed(List<Profig> list, JSONObject jo) {
        for (Profig prof : list) {
            // The first entry whose key equals the provider's API key wins. Entries without a key
            // are skipped.
            if (prof.getApiKey() != null && prof.getApiKey().equals(PresageProvider.getApiKey(this.context))) {
                this.config = prof;
                break;
            }
        }
        // If no entry matched and no config was set before, nothing is saved and the listener
        // gets the default config.
        if (this.config != null) {
            // The full list and the raw JSON are stored, not only the matched entry.
            ProfigStore.saveProfigs(this.context, list, jo.toString());
            if (this.listener != null) {
                this.listener.onProfigReady(this.config);
            }
        } else {
            useDefaultConfig();
        }
    }

    @Override
    public void onForced() {
        if (this.listener != null) {
            // No config is set on this path; the listener only hears that loading failed.
            this.listener.onProfigFailed();
        }
    }
}
