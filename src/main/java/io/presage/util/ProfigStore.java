package io.presage.util;

import android.content.ContentValues;
import android.content.Context;

import io.presage.config2.Profig;
import io.presage.provider.PresageProvider;
import io.presage.provider.ProviderQuery;

import java.util.List;

/**
 * Stores the profig JSON as the provider's raw_string row, where ProfigLoader reads it.
 */
public class ProfigStore {

    /**
     * Only raw is stored; the profigs list is not read. A failed insert is logged by
     * ProviderQuery, not thrown.
     */
    public static void saveProfigs(Context context, List<Profig> profigs, String raw) {
        ContentValues values = new ContentValues();
        values.put("k", "raw_string");
        values.put("v", raw);
        new ProviderQuery(context.getContentResolver()).insert(
                PresageProvider.buildUri(PresageProvider.UriType.PROFIG_JSON, PresageProvider.getAuthority(context)), values);
    }
}
