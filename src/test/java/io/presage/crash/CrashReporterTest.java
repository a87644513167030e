package io.presage.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /**
     * Only the class of the single stack frame changes, and it decides whether the report belongs
     * to the SDK or to the app.
     */
    private static CrashReport report(String message, String className) {
        return new CrashReport("1.0", "phone", "15", "java.lang.IllegalStateException", "main", message,
                Arrays.asList(new StackTraceElement(className, "run", "X.java", 1)));
    }

    @Test
    public void postsOnlyTheSdksOwnReportsToTheCrashUrl() throws Exception {
        AdServer server = new AdServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The reporter reads the crash URL from the "crash_report" preference. commit writes
            // it synchronously, so it is in place before send.
            app.getSharedPreferences("crash_report", 0).edit()
                    .putString("crash_report", server.getBaseUrl() + AdServer.CRASH).commit();

            // One frame is in an io.presage class and one in the app's package; only the first
            // report may be posted.
            new CrashReporter(app).send(Arrays.asList(report("sdk", "io.presage.util.ViewUtil"),
                    report("app", "music.wish.player.MainActivity")), "music.wish.player", app);

            // Waits up to 10 seconds and gives null if nothing arrived.
            AdServer.Received received = server.await(AdServer.CRASH, 10000);
            assertNotNull(received);
            JSONArray reports = new JSONArray(received.body);
            assertEquals(1, reports.length());
            assertEquals("sdk", reports.getJSONObject(0).getString("message"));
            // An api_key is added to each posted report.
            assertEquals("wish-player-key", reports.getJSONObject(0).getString("api_key"));
        } finally {
            server.stop();
        }
    }
}
