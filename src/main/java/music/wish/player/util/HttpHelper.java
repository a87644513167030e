/*
 * Wraps one shared asynchronous HTTP client, set up once with a 60-second timeout and a
 * form-encoded Content-Type header sent on every request. get passes the response to the given
 * handler.
 */
package music.wish.player.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class HttpHelper
{

    private static AsyncHttpClient client = new AsyncHttpClient();

    static
    {
        client.setTimeout(60000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public static void get(String url, AsyncHttpResponseHandler responseHandler)
    {
        client.get(url, responseHandler);
    }

}
