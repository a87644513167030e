package io.presage.formats.layout.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.gson.Gson;

import io.presage.ads.Ad;
import io.presage.config.PresageParams;
import io.presage.formats.host.MultiViewLayoutControl;
import io.presage.model.Placement;
import io.presage.view.ManagedViewContainer;
import io.presage.view.VideoContainer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A video ad's player: sound, looping, play/pause, restart and teardown. */
@RunWith(RobolectricTestRunner.class)
public class VideoControllerTest {

    private static final String URL = "http://127.0.0.1/ads/video.mp4";
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaPlayer player;

    @Before
    public void setUp() {
        // The shadow player only accepts data sources it has media info for: this one is 5000 ms
        // long with no preparation delay (0).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(URL)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Keeps the most recently created player, so each test can reach the player the controller
        // made.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
                player = created;
                // A call in the wrong state throws, as on a device.
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            }
        });
    }

    @Test
    public void soundAndLoopingAreAsAsked() {
        // With both flags true, the player loops and plays at full volume (1).
        new VideoController(app, URL, true, true, new SurfaceView(app));
        assertTrue(player.isLooping());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        // A placement with "muted" set, built through the container's factory, leaves the newest
        // player at volume 0.
        Placement muted = new Gson().fromJson("{\"name\":\"video\",\"url\":\"" + URL + "\",\"muted\":true}", Placement.class);
        VideoContainer.create(app, muted);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void togglePausesAndResumesAndARestartReportsTheNewPosition() throws Exception {
        VideoController controller = new VideoController(app, URL, false, true, new SurfaceView(app));
        controller.setLayoutControl(new MultiViewLayoutControl(new Ad(), new ManagedViewContainer(app), new PresageParams(app)));
        // The test brings the captured player to the started state, so the toggles below are valid
        // calls under ASSERT.
        player.setDataSource(app, Uri.parse(URL));
        player.prepare();
        player.start();

        controller.togglePlayback();
        assertFalse(player.isPlaying());
        controller.togglePlayback();
        assertTrue(player.isPlaying());

        // After completion the player is in the completed state, and restart must start playback
        // from there.
        controller.onCompletion(player);
        controller.restart();
        // Advances the main looper by a second, so the posted position update runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The text is the position as a float: 0 ms reads "0.0".
        assertEquals(String.valueOf((float) player.getCurrentPosition()), controller.getCurrentPositionText());
    }

    @Test
    public void controlsAfterTheSurfaceIsGoneDoNothing() {
        SurfaceView surface = new SurfaceView(app);
        VideoController controller = new VideoController(app, URL, false, true, surface);
        // After this, each control below must return without a wrong-state call, which ASSERT
        // would turn into a failure.
        controller.surfaceDestroyed(surface.getHolder());

        controller.pause();
        controller.play();
        controller.restart();
        controller.togglePlayback();
    }
}
