package io.presage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import io.presage.download.ApiClient;
import io.presage.download.Settings2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchRequestQueueTest {

    @Test
    public void requestLaunchPostsLaunch() throws Exception {
        AdServer server = new AdServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            // Points the client at the local server before init, so every call goes there.
            ApiClient.setServerUrl(server.getBaseUrl());
            final CountDownLatch done = new CountDownLatch(1);
            Settings2.getInstance().init(app, Settings2.ProcessType.APP_PROCESS, new Settings2.InitCallback() {
                @Override
                public void onInitialized() {
                    done.countDown();
                }
            });
            // The result of await is ignored; if init times out, the launch wait below fails
            // instead.
            done.await(10, TimeUnit.SECONDS);
            // Offline is set after init, and the launch must still be posted.
            Settings2.getInstance().setOffline(true);

            new LaunchRequestQueue(app).requestLaunch();

            AdServer.Received launch = server.await(AdServer.LAUNCH, 10000);
            assertNotNull(launch);
            // The body parses as JSON below, so launch.body is the body after decompression.
            assertEquals("gzip", launch.header("Content-Encoding"));
            JSONObject body = new JSONObject(launch.body);
            assertEquals("2.2.8", body.getString("version"));
            // The content object is empty: nothing is reported with this launch.
            assertEquals(0, body.getJSONObject("content").length());
            // The key header must carry the app's player key.
            assertTrue(launch.header("Api-Key").contains("wish-player-key"));
        } finally {
            server.stop();
        }
    }
}
