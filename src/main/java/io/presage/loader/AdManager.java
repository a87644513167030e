package io.presage.loader;

import android.content.Context;

import io.presage.PresageAdvertising;
import io.presage.activities.PresageActivity;
import io.presage.adapters.GsonProvider;
import io.presage.ads.Ad;
import io.presage.ads.AdFormat;
import io.presage.common.FileStorage;
import io.presage.config.Environment2;
import io.presage.config.PresageParams;
import io.presage.download.ApiClient;
import io.presage.formats.host.ActivityFormat;
import io.presage.formats.host.WindowFormat;
import io.presage.util.Logger;
import io.presage.util.MainThreadRunner;

import org.json.JSONObject;

/**
 * Shows the first ad of a response in the format it names ("window", else an activity), and
 * reports to the ad unit through its lifecycle: create = available, start = not available,
 * destroy = displayed, pause = closed, hide = rewarded.
 */
public class AdManager implements AdFormat.Listener {

    public static final String TAG = AdManager.class.getSimpleName();

    private final Context context;
    private final ApiClient client;
    private final Environment2 environment;
    private final String key;
    private final PresageAdvertising advertising;
    private final FileStorage storage;
    private final PresageParams session;

    public AdManager(Context context, ApiClient client, Environment2 environment, String key,
            PresageAdvertising advertising, FileStorage storage) {
        this.context = context;
        this.client = client;
        this.environment = environment;
        this.key = key;
        this.advertising = advertising;
        this.storage = storage;
        this.session = new PresageParams(context);
    }

    public void handleResponse(JSONObject response, PresageAdvertising.AdServeMode mode) {
        final Ad ad;
        try {
            // Only the first ad of the key's array is used. A missing key, an empty array or an
            // unparsable ad all report not available.
            ad = GsonProvider.createGson(context, session)
                    .fromJson(response.getJSONArray(key).getJSONObject(0).toString(), Ad.class);
        } catch (Exception e) {
            Logger.error(TAG, "no ad to show (" + mode + ")", e);
            advertising.start();
            return;
        }
        // Reports available before the format is built or shown.
        advertising.create();
        // Any format name other than "window", null included, gets an activity.
        final AdFormat format = "window".equals(ad.getFormatName()) ? new WindowFormat() : new ActivityFormat();
        // init comes before show, so the ad has its host when its events arrive.
        format.init(context, ad, session, this);
        MainThreadRunner.runOnUi(new Runnable() {
            @Override
            public void run() {
                // An activity format is shown through PresageActivity, whose helper calls show. A
                // window format shows directly.
                if (format instanceof ActivityFormat) {
                    PresageActivity.start(context, (ActivityFormat) format);
                } else {
                    format.show();
                }
            }
        });
    }

    @Override
    public void onShown() {
        advertising.destroy();
    }

    @Override
    public void onDismissed() {
        advertising.pause();
    }

    @Override
    public void onRewarded() {
        advertising.hide();
    }
}
