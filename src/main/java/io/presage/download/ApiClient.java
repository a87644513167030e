/*
 * Sends the SDK's HTTP calls through one OkHttp client. A target name such as "event" becomes a
 * full URL from the selected Server template. A shared set of default headers is refreshed with
 * the current connectivity and timezone. The request is then built as GET, POST or PUT with a JSON
 * body. A DownloadObserver gets the body on status 200, and otherwise a status code and message,
 * with -1 for exceptions. When the client was made in offline mode and a BackoffPolicy is given,
 * failed calls go to the shared RetryQueue.
 */
package io.presage.download;

import android.content.Context;
import android.net.NetworkInfo;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import io.presage.config.NetworkUtils;
import io.presage.retry.BackoffPolicy;
import io.presage.retry.RetryQueue;
import io.presage.util.DeviceUtils;
import io.presage.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class ApiClient {
    public static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Holds the application context, not the caller's, so the client can outlive an Activity
     * passed to the constructor.
     */
    private Context context;
    private ClientInfo clientInfo;
    /**
     * Fixed at construction; it decides both whether this instance registers with RetryQueue and
     * whether failed calls are queued.
     */
    private boolean offlineMode;
    /**
     * Read once per instance when the object is created, before the constructor body runs, so the
     * constructor can sanitize it.
     */
    private final String userAgent = System.getProperty("http.agent");
    private OkHttpClient httpClient;

    /**
     * Static, so the server choice and any setServerUrl override apply to every ApiClient instance
     * at once; getUrl reads only httpsServer.
     */
    private static Server httpsServer;
    private static Server httpServer;

    static {
        // The switch key is the fixed literal "prod", so class loading always selects the
        // PROD_HTTPS/PROD_HTTP pair; only setServerUrl changes it afterwards.
        switch ("prod") {
            case "dev":
                httpsServer = Server.DEV_A_HTTPS;
                httpServer = Server.DEV_A_HTTP;
                break;

            case "staging":
                httpsServer = Server.STAGING_HTTPS;
                httpServer = Server.STAGING_HTTP;
                break;

            case "qa":
                httpsServer = Server.QA_HTTPS;
                httpServer = Server.QA_HTTP;
                break;

            case "prod":
                httpsServer = Server.PROD_HTTPS;
                httpServer = Server.PROD_HTTP;
                break;

            default:
                httpsServer = Server.PROD_HTTPS;
                httpServer = Server.PROD_HTTP;
        }
    }

    /**
     * Points every host at one server, e.g. "http://127.0.0.1:8080" (a server on this machine).
     */
    public static void setServerUrl(String baseUrl) {
        // localUrl is static on the enum, so this base is shared by all clients; getUrlFormat for
        // LOCAL appends the path template to it.
        Server.localUrl = baseUrl;
        httpsServer = Server.LOCAL;
        httpServer = Server.LOCAL;
    }

    /**
     * Content type sent with every POST and PUT body built in buildRequest.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private static final Pattern nonWordPattern = Pattern.compile("[^\\w-]");
    private static final Pattern whitespacePattern = Pattern.compile("[\\s]");

    /**
     * Default headers sent by sendRequest and call. OkHttp Headers are immutable, so every update
     * builds a new object and reassigns this field rather than editing it in place.
     */
    private Headers headers;

    public ApiClient(final Context context, final boolean offlineMode) {
        this.context = context.getApplicationContext();
        this.offlineMode = offlineMode;

        clientInfo = new ClientInfo(this.context);

        // GzipInterceptor runs on every call made through this client, so POST and PUT bodies
        // leave gzip-compressed.
        httpClient = new OkHttpClient.Builder().addInterceptor(new GzipInterceptor()).build();

        // The starting headers hold only User-Agent, or nothing when the system property is
        // missing or empty; Connectivity and Timezone are added on the first request.
        if (userAgent != null && !userAgent.isEmpty())
            headers = new Headers.Builder()
                            .add("User-Agent", sanitizeUserAgent(userAgent))
                            .build();
        else
            headers = new Headers.Builder().build();

        // Only offline clients hand themselves to the RetryQueue singleton, matching the
        // offlineMode check before each enqueue below.
        if (offlineMode) {
            RetryQueue.getInstance().setHttpClient(this);
        }
    }

    /**
     * Removes every character outside printable ASCII (0x20 - 0x7E).
     *
     * @param userAgent user Agent to sanitize
     * @return clean userAgent
     */
    private String sanitizeUserAgent(String userAgent) {
        // Builds the result by keeping each char in the range one by one. For example, "a\tb"
        // becomes "ab" because the tab (0x09) is below 0x20, and "é" (0xE9) is dropped because it
        // is above 0x7E.
        int len = userAgent.length();
        String cleanedUA = "";
        for (int i = 0; i < len; i++) {
            char c = userAgent.charAt(i);
            if (c > 0x1F && c < 0x7F) {
                cleanedUA += c;
            }
        }
        return cleanedUA;
    }

    /**
     * Refreshes the two dynamic headers first so each request reports the network state and
     * timezone at send time, then resolves the target name through getUrl. An unknown name yields
     * "", so building the request fails and the observer gets -1.
     */
    public void sendRequest(final String url, final int method, final String jsonBody, final DownloadObserver observer, final BackoffPolicy policy) {
        updateConnectivityHeader();
        updateTimezoneHeader();

        sendRequestWithHeaders(getUrl(url), headers, method, jsonBody, observer, policy);
    }

    /**
     * Synchronous: it blocks the calling thread until the response or failure is handled. The
     * given headers are used as passed, and nothing here adds Connectivity or Timezone.
     */
    public void sendRequestWithHeaders(final String url, final Headers headersLocal, final int method, final String jsonBody, final DownloadObserver observer, final BackoffPolicy policy) {
        try {
            Response response = execute(url, headersLocal, method, jsonBody);
                // Only exactly 200 counts as success; any other status, including other 2xx codes
                // such as 204, goes to the error branch.
                switch (response.code()) {
                    case 200:
                        // string() reads the whole body and closes it, so the response needs no
                        // separate close on this path.
                        String resp = response.body().string();
                        if(observer!=null) observer.onComplete(resp);
                        break;
                    default:
                        // On a non-200 response the body is read for the error message, or closed
                        // when no observer takes it. A retry is queued only when a policy is given
                        // and offline mode is on.
                        if(observer!=null) observer.onError(response.code(), response.body().string());
                        else response.close();

                        if (policy!=null && offlineMode)
                            RetryQueue.getInstance().enqueue(buildRequest(url, headersLocal, method, jsonBody), policy);
                        break;
                }
        } catch (Exception e) {
            // Any exception inside the try ends here, whether from the network, from building the
            // request or thrown by the observer's onComplete, and it is reported as status -1 with
            // the exception message.
            Logger.error(TAG, "http call failed", e);

            if (observer!=null) {
                if(observer!=null) observer.onError(-1, e.getMessage());
            }

            // A retry is queued here too, with a request rebuilt from the same url, headers,
            // method and body.
            if (policy!=null && offlineMode)
                RetryQueue.getInstance().enqueue(buildRequest(url, headersLocal, method, jsonBody), policy);
        }
    }

    /**
     * Returns the live Response unread; the caller owns it and must consume or close its body.
     */
    public Response execute(final String url, final Headers headersLocal, final int method, final String jsonBody) throws IOException {
        Request request = buildRequest(url, headersLocal, method, jsonBody);
        return httpClient.newCall(request).execute();
    }

    /**
     * Same header refresh and URL resolution as sendRequest, but it returns the Response to the
     * caller instead of going through an observer or the retry queue.
     */
    public Response call(final String url, final int method, final String jsonBody) throws IOException {
        updateConnectivityHeader();
        updateTimezoneHeader();
        return execute(getUrl(url), headers, method, jsonBody);
    }

    /**
     * The refresh updates the stored headers for later calls; the passed Request is sent exactly
     * as it was built.
     */
    public Response executeRequest(Request request) throws IOException {
        updateConnectivityHeader();
        updateTimezoneHeader();
        return httpClient.newCall(request).execute();
    }

    // method: 0 = GET, 1 = POST, 2 = PUT
    public Request buildRequest(final String url, final Headers headers, final int method, final String jsonBody) {
        Request request = null;
        // 0 builds a GET with no body, while 1 and 2 wrap jsonBody as a JSON body for POST or PUT.
        switch (method) {
            case 0:
                request = new Request.Builder().headers(headers)
                        .url(url)
                        .get()
                        .build();
                break;
            case 1:
                request = new Request.Builder().headers(headers)
                        .url(url)
                        .post(RequestBody.create(jsonMediaType, jsonBody))
                        .build();
                break;
            case 2:
                request = new Request.Builder().headers(headers)
                        .url(url)
                        .put(RequestBody.create(jsonMediaType, jsonBody))
                        .build();
                break;
            // Any other method code logs a warning and leaves request null, and that null is
            // returned to the caller.
            default:
                Logger.warn(TAG, "Wrong http method");
        }
        return request;
    }

    private void updateConnectivityHeader() {
            // "NONE" stays only if an exception is thrown before any other value is assigned; such
            // exceptions are swallowed so a header is still written.
            String connectivity = "NONE";
            try {
                NetworkInfo info = NetworkUtils.getNetworkInfo(context);
                if (info == null) {
                    connectivity = "UNKNOWN";
                } else {
                    // On Wi-Fi the type name alone is used, such as "WIFI". Otherwise the subtype
                    // is appended, giving for example "MOBILE - LTE".
                    if (NetworkUtils.isWifiConnected(context)) {
                        connectivity = info.getTypeName();
                    } else {
                        connectivity = new StringBuilder(info.getTypeName()).append(" - ").append(info.getSubtypeName()).toString();
                    }
                }
            } catch (Exception e) {
            }

            // removeAll before add keeps exactly one Connectivity value instead of stacking one
            // per request.
            headers = headers.newBuilder()
                                            .removeAll("Connectivity")
                                            .add("Connectivity", connectivity)
                                            .build();
    }

    /**
     * Same replace-not-append pattern, so Timezone always carries the value read at the latest
     * request.
     */
    private void updateTimezoneHeader() {
        headers = headers.newBuilder()
                                        .removeAll("Timezone")
                                        .add("Timezone", DeviceUtils.getTimezone())
                                        .build();
    }

    /**
     * Formats each header as "name:value" with no space. headers.get returns the last value for a
     * name, so repeated names produce repeated identical lines. Returns null, not an empty list,
     * when headers is unset.
     */
    public List<String> getHeaderLines() {
        List<String> lines = new ArrayList<>();
        if (headers != null) {
            for (String name : headers.names()) {
                lines.add(name + ":" + headers.get(name));
            }
        } else
            lines = null;

        return lines;
    }

    /**
     * A null array leaves the header unchanged; otherwise the array is passed through
     * DeviceUtils.formatArray and replaces any earlier Api-Key.
     */
    public void setApiKey(String[] appKey) {
        if (headers != null && appKey != null)
            headers = headers.newBuilder()
                                            .removeAll("Api-Key")
                                            .add("Api-Key", DeviceUtils.formatArray(appKey))
                                            .build();
    }

    public String getHeader(String key) {
        return headers == null ? null : headers.get(key);
    }

    /**
     * Same replace rule as setApiKey: null is ignored and one Sdk-Version value is kept.
     */
    public void setSdkVersion(String[] version) {
        if (headers != null && version != null)
            headers = headers.newBuilder()
                                            .removeAll("Sdk-Version")
                                            .add("Sdk-Version", DeviceUtils.formatArray(version))
                                            .build();
    }

    /**
     * Sets the User header to the string as given; a null user is ignored.
     */
    public void setUser(String user) {
        if (headers != null && user != null)
            headers = headers.newBuilder()
                                            .removeAll("User")
                                            .add("User", user)
                                            .build();
    }

    /**
     * Unlike the constructor, this value is not passed through sanitizeUserAgent.
     */
    public void setUserAgent(String userAgent) {
        if (headers != null && userAgent != null) {
            headers = headers.newBuilder()
                                            .removeAll("User-Agent")
                                            .add("User-Agent", userAgent)
                                            .build();
        }
    }

    /**
     * Takes seconds and converts to milliseconds, keeping fractions: 2.5 becomes 2500 ms. Only the
     * connect timeout changes. newBuilder copies the existing client's settings, so
     * GzipInterceptor stays installed.
     */
    public void setTimeout(final float timeout) {
        float timeoutMillis = timeout * 1000;
        httpClient = httpClient.newBuilder()
                .connectTimeout((long) timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Each target supplies four values for the server template: the first two form the host prefix
     * and the last two the path. For example, "tasks" with PROD_HTTPS gives host prefix "t-v2" and
     * path "/v1/t", so the host and path versions can differ.
     */
    public String getUrl(final String target) {
        String url;
        switch (target) {
            case "profig":
                url = String.format(httpsServer.getUrlFormat(), "p", "v2", "v2", "p");
                break;
            case "apps":
                url = String.format(httpsServer.getUrlFormat(), "a", "v2", "v2", "a");
                break;
            case "event":
                url = String.format(httpsServer.getUrlFormat(), "e", "v2", "v2", "e");
                break;
            case "ip_tracker":
                url = String.format(httpsServer.getUrlFormat(), "it", "v2", "v2", "it");
                break;
            case "apps_usage":
                url = String.format(httpsServer.getUrlFormat(), "au", "v2", "v2", "au");
                break;
            case "tasks":
                url = String.format(httpsServer.getUrlFormat(), "t", "v2", "v1", "t");
                break;
            case "android_accounts":
                url = String.format(httpsServer.getUrlFormat(), "ac", "v1", "v1", "ac");
                break;
            case "track":
                url = String.format(httpsServer.getUrlFormat(), "tr", "v1", "v1", "track");
                break;
            case "ips":
                url = String.format(httpsServer.getUrlFormat(), "i", "v2", "v2", "i");
                break;
            case "ad_sync":
                url = String.format(httpsServer.getUrlFormat(), "sy", "v1", "v1", "ad_sync");
                break;
            case "predict":
                url = String.format(httpsServer.getUrlFormat(), "pd", "v1", "v1", "predict");
                break;
            case "launch":
                url = String.format(httpsServer.getUrlFormat(), "l", "v1", "v1", "launch");
                break;
            case "empty_profig":
                // Resolves to exactly the same URL as "profig".
                url = String.format(httpsServer.getUrlFormat(), "p", "v2", "v2", "p");
                break;
            case "presage":
                url = String.format(httpsServer.getUrlFormat(), "pr", "v1", "v1", "presage");
                break;
            case "ad_to_serve":
                url = String.format(httpsServer.getUrlFormat(), "as", "v1", "v1", "ad_to_serve");
                break;
            case "ad_history":
                url = String.format(httpsServer.getUrlFormat(), "ah", "v1", "v1", "ad_history");
                break;
            case "videotracking":
                url = String.format(httpsServer.getUrlFormat(), "v", "v1", "v1", "videotracking");
                break;
            case "precache_log":
                url = String.format(httpsServer.getUrlFormat(), "pl", "v2", "v2", "pl");
                break;
            // Unknown targets return an empty string rather than throwing; the failure shows up
            // only when that URL is used to build a request.
            default:
                Logger.debug(TAG, "get unknown url");
                url = "";

        }

        return url;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    /**
     * Each constant yields a URL template with four %s slots that getUrl fills; LOCAL takes its
     * base from setServerUrl.
     */
    public enum Server {
        PROD_HTTP,
        PROD_HTTPS,
        STAGING_HTTP,
        STAGING_HTTPS,
        DEV_A_HTTP,
        DEV_A_HTTPS,
        DEV_B_HTTP,
        DEV_B_HTTPS,
        DEV_C_HTTP,
        DEV_C_HTTPS,
        QA_HTTP,
        QA_HTTPS,
        LOCAL;

        /**
         * Shared by the LOCAL constant and set only through ApiClient.setServerUrl.
         */
        private static String localUrl;

        public String getUrlFormat() {
            switch (this) {
                case PROD_HTTP:
                    // The inner format fills only fixed parts such as scheme and environment.
                    // Passing "%s" as an argument writes a literal %s into the result, which
                    // leaves four slots open for getUrl's second format call.
                    return String.format("http%s://%s-%s.%sadsdk.example/%s/%s", "", "%s", "%s", "", "%s", "%s");
                case PROD_HTTPS:
                    return String.format("http%s://%s-%s.%sadsdk.example/%s/%s", "s", "%s", "%s", "", "%s", "%s");
                case STAGING_HTTP:
                    return String.format("http%s://%s-%s.%sadsdk.example/%s/%s", "", "%s", "%s", "staging.", "%s", "%s");
                case STAGING_HTTPS:
                    return String.format("http%s://%s-%s.%sadsdk.example/%s/%s", "s", "%s", "%s", "staging.", "%s", "%s");
                case DEV_A_HTTP:
                    // The DEV variants differ only in the letter placed after "dev" in the host,
                    // and the scheme suffix "" or "s".
                    return String.format("http%s://%s-%s.dev%s.cloud.adcompany.example/%s/%s", "", "%s", "%s", "a", "%s", "%s");
                case DEV_A_HTTPS:
                    return String.format("http%s://%s-%s.dev%s.cloud.adcompany.example/%s/%s", "s", "%s", "%s", "a", "%s", "%s");
                case DEV_B_HTTP:
                    return String.format("http%s://%s-%s.dev%s.cloud.adcompany.example/%s/%s", "", "%s", "%s", "b", "%s", "%s");
                case DEV_B_HTTPS:
                    return String.format("http%s://%s-%s.dev%s.cloud.adcompany.example/%s/%s", "s", "%s", "%s", "b", "%s", "%s");
                case DEV_C_HTTP:
                    return String.format("http%s://%s-%s.dev%s.cloud.adcompany.example/%s/%s", "", "%s", "%s", "c", "%s", "%s");
                case DEV_C_HTTPS:
                    return String.format("http%s://%s-%s.dev%s.cloud.adcompany.example/%s/%s", "s", "%s", "%s", "c", "%s", "%s");
                case QA_HTTP:
                    // This format string has one slot fewer than the others because no environment
                    // letter is inserted; it still leaves four %s slots for getUrl.
                    return String.format("http%s://%s-%s.qa.cloud.adcompany.example/%s/%s", "", "%s", "%s", "%s", "%s");
                case QA_HTTPS:
                    return String.format("http%s://%s-%s.qa.cloud.adcompany.example/%s/%s", "s", "%s", "%s", "%s", "%s");
                case LOCAL:
                    // The host-prefix pair becomes a path segment under the local base: "profig"
                    // gives base + "/p-v2/v2/p".
                    return localUrl + "/%s-%s/%s/%s";
                default:
                    Logger.warn(TAG, "server url wrong config, return prod https url");
                    return String.format("http%s://%s-%s.%sadsdk.example/%s/%s", "s", "%s", "%s", "", "%s", "%s");
            }
        }
    }
}
