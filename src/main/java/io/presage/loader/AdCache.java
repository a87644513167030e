package io.presage.loader;

import android.content.Context;

import io.presage.download.DownloadManager2;
import io.presage.model.campaign.files.FileList;
import io.presage.model.campaign.files.RemoteFile;
import io.presage.util.CampaignCache;
import io.presage.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "cache" list of an ad_sync response ([{campaign_id, files: [{url}]}]): the files of each
 * campaign to keep on disk, and their download.
 */
public class AdCache {

    public interface CacheCallback {
        void onStart();

        void onSuccess();
    }

    public static final String TAG = AdCache.class.getSimpleName();

    /** Folder of a campaign's files, under the campaign's folder. */
    private static final String TARGET_DIR = "files";

    /**
     * Stays empty unless the response has a "cache" array, so invalid JSON yields no campaigns.
     */
    private JSONArray campaigns = new JSONArray();

    public AdCache(String raw) {
        try {
            JSONArray cache = new JSONObject(raw).optJSONArray("cache");
            if (cache != null) {
                campaigns = cache;
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "ad_sync response is not JSON");
        }
    }

    /** The files of campaign campaignId, or null when the list does not name it. */
    public FileList findAssets(String campaignId) {
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.optJSONObject(i);
            // The first entry with the id wins. campaignId must not be null.
            if (campaign != null && campaignId.equals(campaign.optString("campaign_id"))) {
                List<RemoteFile> files = new ArrayList<RemoteFile>();
                JSONArray list = campaign.optJSONArray("files");
                // A missing files array gives an empty list. Each entry of files must be an
                // object, or optString throws NullPointerException.
                for (int j = 0; list != null && j < list.length(); j++) {
                    files.add(new RemoteFile(list.optJSONObject(j).optString("url")));
                }
                return new FileList(files);
            }
        }
        return null;
    }

    public ArrayList<String> getCampaignIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.optJSONObject(i);
            if (campaign != null) {
                // Duplicate ids are kept, and an entry with no id is still listed.
                ids.add(campaign.optString("campaign_id"));
            }
        }
        return ids;
    }

    /**
     * Downloads the campaigns not yet on disk, each into its locked folder, unlocked once all its
     * files are there. onStart comes first; onSuccess once every campaign is on disk.
     */
    public void precacheAds(Context context, String adUnitId, final CacheCallback callback) {
        final CampaignCache cache = new CampaignCache(context, adUnitId);
        final List<String> missing = new ArrayList<String>();
        for (String campaignId : getCampaignIds()) {
            // Only campaigns not yet on disk are downloaded.
            if (!cache.campaignExists(campaignId)) {
                missing.add(campaignId);
            }
        }
        // onStart always comes before onSuccess, even when there is nothing to fetch.
        callback.onStart();
        if (missing.isEmpty()) {
            callback.onSuccess();
            return;
        }
        // Counts the batches still to finish. For example, with 3 campaigns and 1 already on disk,
        // it starts at 2 and onSuccess fires on the second onBatchFinished, on whatever thread
        // that runs.
        final AtomicInteger left = new AtomicInteger(missing.size());
        for (final String campaignId : missing) {
            DownloadManager2.getInstance().downloadBatch(
                    cache.buildRequests(findAssets(campaignId), campaignId, TARGET_DIR, true),
                    new DownloadManager2.BatchCallback() {
                        @Override
                        public void onBatchStart() {
                        }

                        @Override
                        public void onBatchFailed() {
                            // Only logged. The counter is decremented in onBatchFinished, not
                            // here.
                            Logger.warn(TAG, "campaign " + campaignId + " not downloaded");
                        }

                        @Override
                        public void onBatchFinished() {
                            // Unlocked only once the whole batch is done, so a partly downloaded
                            // campaign stays locked.
                            cache.unlock(campaignId);
                            if (left.decrementAndGet() == 0) {
                                callback.onSuccess();
                            }
                        }
                    });
        }
    }
}
