package io.presage.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import io.presage.config2.Profig;
import io.presage.database.ProfigDatabase;
import io.presage.util.ProfigStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfigLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener appends each result, so the list's size shows one callback per load and
     * failures add nothing.
     */
    private final List<Profig> ready = new ArrayList<>();

    /**
     * The test asserts right after load(), which relies on the listener having been called before
     * the constructor returns.
     */
    private void load() {
        new ProfigLoader(app, new ProfigLoader.ProfigListener() {
            @Override
            public void onProfigFailed() {
            }

            @Override
            public void onProfigReady(Profig profig) {
                ready.add(profig);
            }
        });
    }

    @Test
    public void handsTheEntryForThisAppsApiKey() {
        // Two entries are stored, and only the one whose api_key matches this app is handed over,
        // with max_load_call 5, not 9.
        ProfigStore.saveProfigs(app, null, "{\"profig\":["
                + "{\"api_key\":\"other-key\",\"cache\":{\"max_load_call\":9}},"
                + "{\"api_key\":\"wish-player-key\",\"enabled\":[\"profig\",\"apps\"],\"cache\":{\"max_load_call\":5}}]}");
        load();
        assertEquals(1, ready.size());
        assertEquals("wish-player-key", ready.get(0).getApiKey());
        assertEquals(5, ready.get(0).getCache().getMaxLoadCall());
        assertEquals(2, ready.get(0).getEnabled().size());
    }

    @Test
    public void handsTheDefaultWhenNothingBadJsonOrNoMatchIsStored() {
        // Three cases in turn: nothing stored, JSON that does not parse, and no matching key. Each
        // hands over the same DEFAULT instance, which assertSame checks by identity.
        ProfigDatabase.getInstance(app).clearProfig();
        load();
        ProfigStore.saveProfigs(app, null, "{\"profig\": not json");
        load();
        ProfigStore.saveProfigs(app, null, "{\"profig\":[{\"api_key\":\"other-key\"}]}");
        load();
        assertEquals(3, ready.size());
        assertSame(Profig.DEFAULT, ready.get(0));
        assertSame(Profig.DEFAULT, ready.get(1));
        assertSame(Profig.DEFAULT, ready.get(2));
        assertEquals("wish-player-key", Profig.DEFAULT.getApiKey());
    }
}
