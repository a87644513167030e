package io.presage.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void putAndGetGoThroughTheProvider() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore store = new SettingsStore(app);
        store.put("volume", "3");
        assertEquals("3", store.get("volume", "0"));
        // Its own write is read back at once, before any change notification.
        store.put("volume", "5");
        assertEquals("5", store.get("volume", "0"));

        // A write through another store reaches this one's cache through the provider's change
        // notification.
        new SettingsStore(app).put("volume", "7");
        // The change notification arrives on the main looper, so this store's cache is updated
        // only after it runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", store.get("volume", "0"));
        // A key never written yields the given default.
        assertEquals("0", store.get("missing", "0"));
    }

    @Test
    public void tokenIsStableAcrossCalls() {
        Application app = RuntimeEnvironment.getApplication();
        String token = TokenStore.getInstance(app).getToken();
        assertNotNull(token);
        // A second getInstance call must return the same token, not make a new one.
        assertEquals(token, TokenStore.getInstance(app).getToken());
        // The token is kept in the settings under "token", so a fresh store reads the same value.
        assertEquals(token, new SettingsStore(app).get("token", null));
    }
}
