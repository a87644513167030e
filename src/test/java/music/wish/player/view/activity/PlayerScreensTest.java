package music.wish.player.view.activity;

import static music.wish.player.player.PlayerServiceTest.bridge;
import static music.wish.player.player.PlayerServiceTest.idle;
import static music.wish.player.player.PlayerServiceTest.lastCall;
import static music.wish.player.player.PlayerServiceTest.lastStarted;
import static music.wish.player.player.PlayerServiceTest.playing;
import static music.wish.player.player.PlayerServiceTest.queue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import music.wish.player.ApiKeys;
import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.player.PlayerService;
import music.wish.player.player.PlayerServiceTest;
import music.wish.player.util.Settings2;
import music.wish.player.view.AppRun;
import music.wish.player.view.fragments.QueueFragment;
import music.wish.player.view.fragments.RecommendFragment;
import stubs.YouTubeServer;

/** The now-playing and full-screen screens around the shared player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    private static final String A = "JMuHbEL31Ie", B = "XfKm_r5kJP1";
    private YouTubeServer server;

    @Before
    public void setUp() throws Exception {
        // The recommendation tab asks the Data API stand-in.
        server = new YouTubeServer();
        server.start();
        ApiKeys.YOUTUBE_ROOT_URL = server.getRootUrl();
        ApiKeys.YOUTUBE_API_KEY = "test-key";
        // Rx io work runs on the calling thread until RxJavaPlugins.reset in tearDown.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        queue(A, B);
        // Mode 0 is set here so that one click on the mode button must give 1.
        Settings2.setPlayingMode(0);
        playing(A);
    }

    @After
    public void tearDown() {
        new PlayerServiceTest().stop();
        RxJavaPlugins.reset();
        // Each test starts and stops its own server, unlike the one AppRun shares.
        server.stop();
    }

    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static boolean controlsOnTop(android.app.Activity activity) {
        FrameLayout box = activity.findViewById(R.id.layout_videoplayer);
        // In a FrameLayout a later child draws on top, so the buttons must come after the player
        // view.
        return box.indexOfChild(activity.findViewById(R.id.layout_buttons)) > box.indexOfChild(WishApplication.getYouTubePlayerView());
    }

    @Test
    public void nowPlayingControlsTabsAndRotation() {
        // A 240-second duration gives the seek below its scale.
        bridge().sendVideoDuration("240");
        ActivityController<RecommendActivity> controller = Robolectric.buildActivity(RecommendActivity.class).setup();
        RecommendActivity activity = controller.get();
        idle();
        assertTrue(controlsOnTop(activity));

        // Clicking play while playing sends a pause. State "2", paused in the YouTube player API,
        // is then reported back.
        click(activity, R.id.play_button);
        assertEquals("javascript:pauseVideo()", lastCall());
        bridge().sendStateChange("2");

        View band = activity.findViewById(R.id.drag_band_view);
        int middle = activity.findViewById(R.id.progress_container_view).getWidth() / 2;
        // Half the progress width times 240 s is 120 s, which shows as "02:00".
        band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 5, 0));
        idle();
        band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 5, 0));
        assertEquals("javascript:seekTo(120.0)", lastCall());
        assertEquals("02:00", ((TextView) activity.findViewById(R.id.text_position)).getText().toString());

        click(activity, R.id.playing_mode_button);
        assertEquals(1, (int) Settings2.getPlayingMode());

        // A is playing and already queued, so the first click removes it (2 to 1) and the second
        // adds it back (2).
        click(activity, R.id.btn_add_playlist);
        assertEquals(1, WishApplication.getPlaylistTracksDataProvider().getCount());
        click(activity, R.id.btn_add_playlist);
        assertEquals(2, WishApplication.getPlaylistTracksDataProvider().getCount());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Current playlist", tabs.getTabAt(0).getText().toString());
        assertEquals("Recommendation", tabs.getTabAt(1).getText().toString());
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            int rows = ((RecyclerView) tab.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
            // The queue's two tracks; related videos from the stand-in under a header row.
            assertTrue(tab instanceof QueueFragment ? rows == 2 : tab instanceof RecommendFragment && rows > 1);
        }

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turning to landscape hands the player to FullScreenActivity.
        controller.configurationChange(landscape);
        idle();
        assertEquals(FullScreenActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void fullScreenControlsExitToThePopupAndClose() {
        Robolectric.buildActivity(RecommendActivity.class).setup();
        FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        idle();
        // The popup's container is hidden while full screen shows the player.
        assertEquals(View.GONE, PlayerService.youtubeContainer.getRootView().getVisibility());
        assertTrue(controlsOnTop(activity));

        click(activity, R.id.play_button);
        assertEquals("javascript:pauseVideo()", lastCall());
        click(activity, R.id.btn_HD);
        // HD selects video source 0 and turns the button red.
        assertEquals(0, ApiKeys.DEFALT_VIDEO_SOURCE);
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.btn_HD)).getCurrentTextColor());

        // Cleared so that the exit is the one that starts MainActivity.
        MainActivity.started = false;
        click(activity, R.id.btn_exit);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertEquals(View.VISIBLE, PlayerService.youtubeContainer.getRootView().getVisibility());
        // Exiting moves the player view back as the first child of the popup container.
        assertEquals(WishApplication.getYouTubePlayerView(), PlayerService.youtubeContainer.getChildAt(0));

        activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        // Close also stops PlayerService, not just the screen.
        click(activity, R.id.btn_close);
        assertTrue(activity.isFinishing());
        assertEquals(PlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** The list on a tab of the now-playing screen, laid out. */
    private RecyclerView tab(RecommendActivity activity, Class<? extends Fragment> type) {
        AppRun.layout(activity);
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return tab.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    @Test
    public void queueRowDragsByItsHandle() {
        // A third track, so a drag can move row 1 past row 2.
        queue("C");
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        RecyclerView list = tab(activity, QueueFragment.class);
        AppRun.drag(activity, list, 1, 2);
        // Row 1 dropped onto row 2 gives A, C, B, both on screen and in the provider.
        assertEquals(Arrays.asList("Title " + A + " | Remove", "Title C | Remove", "Title " + B + " | Remove"), AppRun.rows(list));
        assertEquals("Title C", WishApplication.getPlaylistTracksDataProvider().getItem(1).getTitle());
    }

    @Test
    public void queueTabShowsWhatEitherAddButtonChanges() {
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        idle();
        RecyclerView queue = tab(activity, QueueFragment.class);
        assertEquals(2, queue.getChildCount());
        // The playing video is in the queue: the button takes it out.
        click(activity, R.id.btn_add_playlist);
        assertEquals(1, tab(activity, QueueFragment.class).getChildCount());
        // Child 1, because child 0 of the recommendation list is its header row.
        tab(activity, RecommendFragment.class).getChildAt(1).findViewById(R.id.add_button).performClick();
        assertEquals(2, tab(activity, QueueFragment.class).getChildCount());
    }

    @Test
    public void shareKeepsATitleWithDollarSignsAndBackslashes() {
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        // "$" and "\" are special in Java regex replacement strings, and the share text must keep
        // them as typed.
        WishApplication.getYouTubePlayerView().getCurrentVideo().setTitle("Pay $1 \\ Live");
        click(activity, R.id.btn_twitter);
        assertEquals("Listening to Pay $1 \\ Live with music.wish.player", lastStarted().getData().getQueryParameter("text"));
    }
}
