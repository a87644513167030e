package io.presage.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

    @Test
    public void initReachesCallbackWithApiKeyAndDeviceIdAsUser() throws Exception {
        // The singleton is cleared through reflection so init runs afresh, even after another test
        // in this JVM has initialized it.
        Field instance = Settings2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Set before init so the User header can fall back to this device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        final CountDownLatch done = new CountDownLatch(1);
        Settings2.getInstance().init(app, Settings2.ProcessType.APP_PROCESS, new Settings2.InitCallback() {
            @Override
            public void onInitialized() {
                done.countDown();
            }
        });

        // Waits up to 10 seconds for the init callback.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(Settings2.getInstance().isInitialized());
        ApiClient client = Settings2.getInstance().getClient();
        assertEquals("[wish-player-key]", client.getHeader("Api-Key"));
        // No Play services here: the advertising id fails and the device id stands in.
        assertEquals("device-1", client.getHeader("User"));
    }
}
