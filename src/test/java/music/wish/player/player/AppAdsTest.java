package music.wish.player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.presage.activities.PresageActivity;
import io.presage.download.ApiClient;
import io.presage.download.Settings2;
import music.wish.player.ApiKeys;
import music.wish.player.R;
import music.wish.player.util.ScreenHelper;
import music.wish.player.view.AppRun;
import music.wish.player.view.activity.MainActivity;
import music.wish.player.view.fragments.LibraryTabsFragment;
import stubs.AdFlow;
import stubs.AdServer;

/** The app's two ad calls, through the ad SDK, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppAdsTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        AdFlow.install(server);
        ApiClient.setServerUrl(server.getBaseUrl());
        // The ad unit ids are statics; tearDown empties them again so other tests see no unit.
        ApiKeys.INTERSTITIAL_AD_UNIT = "unit-activity";
        ApiKeys.BACKGROUND_AD_UNIT = "unit-window";
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Waits for SDK init, so both tests start from an initialized SDK.
        assertTrue(AppRun.await(() -> Settings2.getInstance().isInitialized()));
    }

    @After
    public void tearDown() {
        server.stop();
        ApiKeys.INTERSTITIAL_AD_UNIT = "";
        ApiKeys.BACKGROUND_AD_UNIT = "";
    }

    /**
     * && binds tighter than ||, so a match counts only outside a "_locked" path, yet every entry
     * is still searched recursively; for a plain file, listFiles gives null and the loop ends.
     */
    private static boolean cached(File dir, String name) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().equals(name) && !files[i].getPath().contains("_locked") || cached(files[i], name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void creatingAPlaylistShowsTheLoadedInterstitial() throws Exception {
        MainActivity activity = AppRun.start();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The creative must be cached before the trigger, so the interstitial is already loaded.
        assertTrue(AppRun.await(() -> cached(files, "creative.html")));

        ((LibraryTabsFragment) activity.getSupportFragmentManager().findFragmentByTag("LibraryTabsFragment"))
                .showCreatePlaylistDialog();
        EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.new_playlist_edit);
        name.setText("Road");
        // Submitting the new playlist's name is the ad call under test.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Intent started = null;
        // Polls for up to 20 s. Each await with an always-true condition is one round of waiting,
        // then the next started activity is checked.
        for (long end = System.currentTimeMillis() + 20000; started == null && System.currentTimeMillis() < end; ) {
            AppRun.await(() -> true);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // If nothing started in time, started is still null and this line throws.
        assertEquals(PresageActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void closingThePopupServesTheBackgroundAd() throws Exception {
        PlayerServiceTest.playing("vidA");
        int bottom = ScreenHelper.getScreenHeight(RuntimeEnvironment.getApplication());
        // Drag the popup from the top to the screen bottom and drop it there: the close gesture.
        PlayerServiceTest.touch(MotionEvent.ACTION_DOWN, 10, 10);
        PlayerServiceTest.touch(MotionEvent.ACTION_MOVE, 10, bottom);
        PlayerServiceTest.touch(MotionEvent.ACTION_UP, 10, bottom);
        // Destroys the service that playing() stored in the shared static.
        new PlayerServiceTest().stop();

        AdServer.Received served = server.await(AdFlow.AD_TO_SERVE, 10000);
        assertNotNull(served);
        assertTrue(served.body, served.body.contains("unit-window"));
        // This path must send no launch request.
        assertEquals(0, server.received(AdServer.LAUNCH).size());
    }
}
