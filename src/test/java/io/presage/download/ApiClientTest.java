package io.presage.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import io.presage.retry.BackoffPolicy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/** Calls, retries and downloads against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The port of each connection that reached /busy; equal ports mean the connection was reused.
     * The list is synchronized because the server thread writes it while the test reads it.
     */
    private final List<Integer> clientPorts = new ArrayList<>();
    private AdServer server;

    @Before
    public void setUp() throws IOException {
        server = new AdServer();
        // Answers 500 with a body, as a busy server does.
        server.handle("/busy", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Recorded so that received() counts this request.
                server.record(exchange);
                synchronized (clientPorts) {
                    clientPorts.add(exchange.getRemoteAddress().getPort());
                }
                byte[] body = "busy".getBytes("UTF-8");
                // A known length sends the body with Content-Length, which keeps the connection
                // open for reuse once the stream is closed.
                exchange.sendResponseHeaders(500, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 10 seconds, then asserts the exact count, so extra requests fail as well.
     */
    private void awaitRequests(String path, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (server.received(path).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(count, server.received(path).size());
    }

    @Test
    public void emptyProfigGoesOverHttpsLikeEveryHost() throws Exception {
        // The static server fields are swapped through reflection and restored in finally, so
        // other tests keep their hosts.
        Field https = ApiClient.class.getDeclaredField("httpsServer");
        Field http = ApiClient.class.getDeclaredField("httpServer");
        https.setAccessible(true);
        http.setAccessible(true);
        Object oldHttps = https.get(null);
        Object oldHttp = http.get(null);
        try {
            https.set(null, ApiClient.Server.PROD_HTTPS);
            http.set(null, ApiClient.Server.PROD_HTTP);
            String url = new ApiClient(app, false).getUrl("empty_profig");
            assertTrue(url, url.startsWith("https://p-v2."));
        } finally {
            https.set(null, oldHttps);
            http.set(null, oldHttp);
        }
    }

    @Test
    public void anErrorWithoutObserverGivesItsConnectionBack() throws Exception {
        ApiClient client = new ApiClient(app, false);
        String url = server.getBaseUrl() + "/busy";
        // Neither call has an observer or a policy, and both finish before the asserts. The same
        // client port twice means the error response's connection went back to the pool.
        client.sendRequestWithHeaders(url, Headers.of(), 1, "{}", null, null);
        client.sendRequestWithHeaders(url, Headers.of(), 1, "{}", null, null);
        assertEquals(2, clientPorts.size());
        assertEquals("the second call reuses the first one's connection", clientPorts.get(0), clientPorts.get(1));
    }

    @Test
    public void aRetryUnderAFixedPolicyLeavesTheRetriesRunning() throws Exception {
        ApiClient client = new ApiClient(app, true);
        // Each path is expected to reach the server twice: the first try and one retry. The second
        // path checks that retrying still works after the first call.
        client.sendRequestWithHeaders(server.getBaseUrl() + "/busy", Headers.of(), 1, "{}", null, BackoffPolicy.NEVER);
        awaitRequests("/busy", 2);
        client.sendRequestWithHeaders(server.getBaseUrl() + "/busy/later", Headers.of(), 1, "{}", null, BackoffPolicy.NEVER);
        awaitRequests("/busy/later", 2);
    }

    @Test
    public void aBatchWithAFailedDownloadFailsThoughAnOldFileIsThere() throws Exception {
        // The download singleton is given a client without the retry flag.
        DownloadManager2.getInstance().setHttpClient(new ApiClient(app, false));
        File dir = new File(app.getFilesDir(), "batch");
        dir.mkdirs();
        // A file of the same name is already in the target directory, and the batch must still
        // fail because its download got a 500.
        FileWriter old = new FileWriter(new File(dir, "creative.html"));
        old.write("from an earlier run");
        old.close();

        final List<String> outcome = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        DownloadManager2.getInstance().downloadBatch(new DownloadManager2.DownloadRequest[] {
                new DownloadManager2.DownloadRequest(server.getBaseUrl() + "/busy/creative.html", dir.getPath(), "creative.html")
        }, new DownloadManager2.BatchCallback() {
            @Override
            public void onBatchStart() {
            }

            @Override
            public void onBatchFailed() {
                outcome.add("failed");
                done.countDown();
            }

            @Override
            public void onBatchFinished() {
                outcome.add("finished");
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Exactly one callback, "failed"; "finished" must not follow it.
        assertEquals("[failed]", outcome.toString());
    }
}
