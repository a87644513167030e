/*
 * Turns crash reports into a JSON array and POSTs it on an AsyncTask to a URL read from the
 * "crash_report" shared preferences. send builds an HTTP client and starts SendTask, whose
 * doInBackground calls sendReports. Each non-null report becomes an object with a timestamp, SDK
 * version, API key, device id and the report fields. Only reports whose stack trace text contains
 * "presage" are kept. Nothing is sent when no URL is stored or no report qualifies.
 */
package io.presage.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Headers;
import okhttp3.RequestBody;

import io.presage.util.AdvertisingIdClient;
import io.presage.util.DeviceUtils;
import io.presage.provider.PresageProvider;

import java.io.IOException;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements CrashSender {
    /**
     * Static, so each new instance overwrites it. sendReports and getDeviceId read it, so the
     * constructor must run before any task does.
     */
    private static Context appContext;
    private final String productName = "presage";
    private OkHttpClient httpClient;

    public CrashReporter(Context appContext) {
        CrashReporter.appContext = appContext;
    }

    @Override
    public void send(Collection<CrashReport> crashes,
                     String packageName,
                     Context context) {

        // sendReports reads this field when the task runs, so send must set it before starting the
        // task.
        this.httpClient = new OkHttpClient.Builder().build();

        // The collection is copied into an array, which becomes the varargs params of
        // doInBackground.
        new SendTask(context, packageName).execute(crashes.toArray(new CrashReport[]{}));
    }

    private class SendTask extends AsyncTask<CrashReport, Void, Void> {
        private Context context;
        private String packageName;

        @Override
        protected Void doInBackground(CrashReport... params) {
            return sendReports(params);
        }

        public SendTask(Context context, String packageName) {
            this.packageName = packageName;
            this.context = context;
        }

        protected Void sendReports(CrashReport... reports) {
            Headers headers = new Headers.Builder().build();

            final String CRASH_REPORT_PREF = "crash_report";
            final String CRASH_REPORT_PREF_KEY = "crash_report";

            // Preferences come from the static appContext, not from the context handed to this
            // task.
            SharedPreferences sharedPref = appContext
                    .getSharedPreferences(CRASH_REPORT_PREF,
                            Context.MODE_PRIVATE);
            // Null when no URL has ever been stored. It is checked only after the loop, so the
            // reports are still built first.
            String crashReportUrl = sharedPref.getString(CRASH_REPORT_PREF_KEY, null);

            JSONArray jsonReports = new JSONArray();

            // Null entries in the array are skipped.
            for (CrashReport report : reports) {
                if (report == null) {
                    continue;
                }
                final JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("created_at", System.currentTimeMillis());
                    jsonObj.put("sdk_version", "2.2.8");
                    jsonObj.put("api_key", PresageProvider.getApiKey(context));
                    // The advertising id lookup runs again for each report in the batch.
                    jsonObj.put("aaid", getDeviceId());
                    jsonObj.put("package_name", packageName);
                    jsonObj.put("package_version", report.getPackageVersion());
                    jsonObj.put("phone_model", report.getPhoneModel());
                    jsonObj.put("android_version", report.getAndroidVersion());
                    jsonObj.put("exception_type", report.getExceptionType());
                    jsonObj.put("message", report.getMessage());
                    jsonObj.put("stacktrace",
                            TextUtils.join("\n", report.getStackTrace()));

                    // Example: a trace with a frame in io.presage.crash is kept, while a trace
                    // with only android.* frames is dropped. The join is computed again here
                    // rather than reused.
                    if (TextUtils.join("\n", report.getStackTrace()).contains("presage"))
                        jsonReports.put(jsonObj);

                } catch (JSONException e) {
                    // A JSON failure drops only this report; the loop goes on with the rest.
                    e.printStackTrace();
                }

            }

            if (crashReportUrl == null || jsonReports.length() == 0) return null;

            Request request = new Request.Builder().headers(headers).url(crashReportUrl)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            jsonReports.toString())).build();

            try {
                // The response is neither read nor checked, so an error status is not treated as a
                // failure. Only an IOException is printed.
                httpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Tries the advertising id first. A null id is turned into an exception, so both a null id and
     * any lookup failure fall back to DeviceUtils.getDeviceId.
     */
    private String getDeviceId(){
        String id;
        try {
            id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
            if (id == null) {
                throw new Exception("aaid is null");
            }
        } catch (Exception e) {
            id = DeviceUtils.getDeviceId(appContext);
        }
        return id;
    }
}
