/*
 * Collects device and app details for the SDK's requests. One method gives a JSON object with
 * connectivity, a UTC timestamp, ISO3 country, fixed build and version numbers, and the app key.
 * Two others give OkHttp header sets: User and User-Agent, plus Sdk-Version and Api-Key in the API
 * variant. The User value is read from Settings2, and the app key is read from PresageProvider
 * through the stored context.
 */
package io.presage.download;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;

import okhttp3.Headers;

import io.presage.config.Environment2;
import io.presage.config.NetworkUtils;
import io.presage.provider.PresageProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {

    public Context context;

    public ClientInfo(final Context context) {
        this.context = context;
    }

    public JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();

        // Same rule as ApiClient's Connectivity header: "UNKNOWN" with no network info, the bare
        // type name on Wi-Fi, else "type - subtype", and "NONE" only if an exception interrupts.
        String connectivity = "NONE";
        try {
            NetworkInfo network = NetworkUtils.getNetworkInfo(context);
            if (network == null)
                connectivity = "UNKNOWN";
            else {
                if (NetworkUtils.isWifiConnected(context)) {
                    connectivity = network.getTypeName();
                } else {
                    connectivity = new StringBuilder(network.getTypeName()).append(" - ").append(network.getSubtypeName()).toString();
                }
            }
        } catch (Exception e) {
        }

        // A JSONException stops the remaining puts, and the object is still returned with whatever
        // keys were added before it.
        try {
            info.put("connectivity", connectivity);
            info.put("at", getTimestamp());
            info.put("country", getCountry(context));
            info.put("build", 208);

            List<String> appsKeys = new ArrayList<>();
            appsKeys.add(getAppKey(context));
            // A single-element array holding this app's key.
            info.put("apps_publishers", new JSONArray(appsKeys));
            info.put("version", "2.2.8");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return info;
    }

    public Headers getHeaders() {
        Headers.Builder builder = new Headers.Builder();

        String aaid;
        // User is added only when Settings2 has a non-empty value, so the header is absent rather
        // than blank.
        if (Settings2.getInstance().getAaid() != null && !Settings2.getInstance().getAaid().isEmpty()) {
            aaid = Settings2.getInstance().getAaid();
            builder.add("User", aaid);
        }
        Environment2 environment = new Environment2();
        environment.setup(context, context.getPackageName());
        // Built as version/apiKey/Android release, for example "2.2.8/KEY/13".
        String userAgent = "2.2.8/"
                + PresageProvider.getApiKey(context) + "/"
                + Build.VERSION.RELEASE;
        if (!userAgent.isEmpty()) {
            builder.add("User-Agent", userAgent);
        }

        return builder.build();
    }

    public Headers getApiHeaders() {
        Headers.Builder builder = new Headers.Builder();
        String aaid;
        if (Settings2.getInstance().getAaid() != null && !Settings2.getInstance().getAaid().isEmpty()) {
            aaid = Settings2.getInstance().getAaid();
            builder.add("User", aaid);
        }
        Environment2 environment = new Environment2();
        environment.setup(context, context.getPackageName());
        String userAgent = "2.2.8/"
                + PresageProvider.getApiKey(context) + "/"
                + Build.VERSION.RELEASE;
        if (!userAgent.isEmpty()) {
            builder.add("User-Agent", userAgent);
        }

        // The values are wrapped in square brackets, so the app key "KEY" is sent as "[KEY]".
        builder.add("Sdk-Version", "[2.2.8]");
        builder.add("Api-Key", "[" + getAppKey(context) + "]");

        return builder.build();
    }

    private String getTimestamp() {
        // A new SimpleDateFormat on each call avoids sharing that non-thread-safe class. The
        // result is UTC to the second with a literal Z.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);
        return df.format(new Date());
    }

    private String getCountry(Context context) {
        String countryCode = "ZZZ";
        try {
            // getISO3Country throws when the locale has no three-letter code, and the catch then
            // leaves the fallback "ZZZ".
            countryCode = context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
        }

        return countryCode;
    }

    private String getAppKey(Context context) {
        if (context == null)
            return null;
        else
            return PresageProvider.getApiKey(context);
    }

}
