/*
 * Sends the launch request either now or later. When ResourceRegistry says to defer, the request
 * is queued and the queue is registered with ResourceRegistry. onDone later replays the queued
 * requests younger than 4500 ms, by their getTimestamp, and then clears the queue. Otherwise the
 * request goes out on a new thread only when Settings2 reports isOffline as true. When neither
 * condition holds, requestLaunch does nothing.
 */
package io.presage.util;

import android.content.Context;

import io.presage.download.DownloadObserver;
import io.presage.download.Settings2;

import okhttp3.Headers;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchRequestQueue implements Callback<Request<LaunchRequestQueue.RequestType>> {

    public static final String TAG = LaunchRequestQueue.class.getSimpleName();

    private ConcurrentLinkedQueue<Request<RequestType>> queue =
            new ConcurrentLinkedQueue<Request<RequestType>>();

    private Context context;

    public LaunchRequestQueue(Context context) {
        this.context = context;
    }

    enum RequestType {
        launch
    }

    public void requestLaunch() {

        // A deferred request is queued rather than sent, and onDone replays it later.
        if (ResourceRegistry.getInstance().shouldDefer(this.context)) {
            this.enqueue(new Request<RequestType>(RequestType.launch));
        } else {
            if (Settings2.getInstance().isOffline()) {

                new Thread(
                        new Runnable() {
                            public void run() {
                                // The body is the device info object with an empty "content"
                                // object added; if that put fails, nothing is sent.
                                JSONObject jObj = Settings2.getInstance().getClient().getClientInfo().getDeviceInfo();
                                try {
                                    jObj.put("content", new JSONObject());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }

                                String launchUrl = Settings2.getInstance().getClient().getUrl("launch");
                                Headers headers = Settings2.getInstance().getClient().getClientInfo().getApiHeaders();

                                // Applies the ads timeout to the client before the request is
                                // sent.
                                Settings2.getInstance().getClient().setTimeout(Settings2.getInstance().getAdsTimeout());

                                Settings2.getInstance().getClient().
                                        sendRequestWithHeaders(launchUrl, headers, 1, jObj.toString(), new DownloadObserver() {
                                            @Override
                                            public void onComplete(String hash) {

                                            }

                                            @Override
                                            public void onError(int error, String message) {

                                            }
                                        }, null);
                            }
                        }
                ).start();

            }
        }
    }

    public void enqueue(Request<RequestType> request) {
        if (this.queue == null) {
            this.queue = new ConcurrentLinkedQueue<Request<RequestType>>();
        }

        // An equal request that is already queued is removed first, so the request appears once,
        // at the tail.
        if (this.queue.contains(request)) {
            this.queue.remove(request);
        }

        this.queue.add(request);
        // Registration happens on every enqueue, including when the queue already held requests.
        ResourceRegistry.getInstance().register(this);
    }

    @Override
    public void onDone() {
        Request<RequestType> request;
        if (this.queue != null) {
            long now = System.currentTimeMillis();

            Iterator<Request<RequestType>> it = this.queue.iterator();
            while (it.hasNext()) {
                request = it.next();
                // Only requests younger than 4500 ms are replayed; older ones are logged and
                // dropped. A replayed request goes through requestLaunch and its checks again.
                if (now - request.getTimestamp() < 4500L) {
                    Logger.debug(TAG,
                            String.format("Sending queued request %s %s", "" + this, request.getType().name()));
                    if (request.getType() == RequestType.launch) {
                        this.requestLaunch();
                    } else {
                        Logger.error(TAG, "request type is not good");
                    }
                } else {
                    Logger.debug(TAG,
                            String.format("Request %s %s skipped", "" + this, request.getType().name()));
                }

            }
            // The queue is emptied after the pass, whether each request was replayed or not.
            if (this.queue != null) {
                this.queue.clear();
            }
        }
    }
}
