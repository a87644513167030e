package music.wish.player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import music.wish.player.ApiKeys;
import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model.PlayListVideo;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.util.ScreenHelper;
import music.wish.player.util.Settings2;
import music.wish.player.view.activity.RecommendActivity;
import music.wish.player.view.adapter.TopVideoAdapter;
import music.wish.player.youtubeplayer.player.PlayerWebView;
import stubs.YouTubeServer;

/** The popup player: PlayerService with the web player, its page bridge called as the page would. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private static ServiceController<PlayerService> service;

    public static YoutubeVideo video(String id) {
        YoutubeVideo video = new YoutubeVideo();
        video.setId(id);
        video.setTitle("Title " + id);
        return video;
    }

    public static void queue(String... ids) {
        for (String id : ids) {
            WishApplication.getPlaylistTracksDataProvider().addVideo(new PlayListVideo().initWithYoutubeVideo(video(id)));
        }
    }

    /** A list's play button: the service starts, loads the video; the page gets ready and plays. */
    public static ServiceController<PlayerService> playing(String id) {
        // Without overlay permission the service asks for it and stops itself (see the test
        // below), so grant it first.
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(PlayerService.class,
                new Intent("music.wish.player.action.startforeground")).create().startCommand(0, 1);
        PlayerService.getInstance().loadVideo(video(id));
        // Ready, then state "1", as the page would report, so the service is left playing.
        bridge().sendReady();
        bridge().sendStateChange("1");
        idle();
        return service;
    }

    /** The system ends the service (its statics outlive a test otherwise). */
    @After
    public void stop() {
        if (service != null) {
            // onDestroy clears the player view and detaches the popup container, as the
            // close-strip test checks.
            service.destroy();
            service = null;
        }
    }

    public static PlayerWebView.Bridge bridge() {
        // The object the page's script calls, registered under BRIDGE; tests call it directly in
        // the page's place.
        return (PlayerWebView.Bridge) shadowOf(web()).getJavascriptInterface(PlayerWebView.BRIDGE);
    }

    static PlayerWebView web() {
        return WishApplication.getYouTubePlayerView().getYouTubePlayer();
    }

    /** The last call made into the page's script. */
    public static String lastCall() {
        // Calls into the page are javascript: URLs, so the last loaded URL is the last call.
        return shadowOf(web()).getLastLoadedUrl();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent lastStarted() {
        // Drains the queue of started activities and returns the newest, or null if there is none;
        // earlier ones are discarded.
        Intent intent, last = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }

    static View notificationView() {
        // Inflates the notification's remote views, so tests can read its text and click
        // listeners.
        return PlayerService.notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    static String notificationTitle() {
        return ((TextView) notificationView().findViewById(R.id.txt_video_title)).getText().toString();
    }

    static void touch(int action, float x, float y) {
        // Goes through onInterceptTouchEvent, where the popup tells a drag from a tap, then drains
        // the looper.
        WishApplication.getYouTubePlayerView().onInterceptTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    static void command(ServiceController<PlayerService> controller, String action) {
        controller.withIntent(new Intent("music.wish.player.action." + action)).startCommand(0, 2);
        idle();
    }

    @Test
    public void playFromAListShowsThePopupAndTheTitle() throws Exception {
        YouTubeServer server = new YouTubeServer();
        server.start();
        try {
            ApiKeys.YOUTUBE_ROOT_URL = server.getRootUrl();
            ApiKeys.YOUTUBE_API_KEY = "test-key";
            // AsyncTasks run inline on the calling thread, so the fetch completes within idle().
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Application app = RuntimeEnvironment.getApplication();
            // As on a device, unbinding does not call onServiceDisconnected.
            shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
            TopVideoAdapter list = new TopVideoAdapter(app);
            list.fetchVideos(null);
            idle();
            RecyclerView.ViewHolder row = list.onCreateViewHolder(new FrameLayout(app), 0);
            list.onBindViewHolder(row, 0);
            String title = ((TextView) row.itemView.findViewById(R.id.title_text_view)).getText().toString();

            // The row starts and binds the service. As the system does, the service is created and
            // started before the binding connects, which loads the video.
            row.itemView.findViewById(R.id.thumbnail_image_view).performClick();
            ShadowSettings.setCanDrawOverlays(true);
            Intent start = shadowOf(app).getNextStartedService();
            service = Robolectric.buildService(PlayerService.class, start);
            service.get().onCreate();
            service.get().onStartCommand(start, 0, 1);
            idle();
            bridge().sendReady();
            idle();
            String id = WishApplication.getYouTubePlayerView().getCurrentVideo().getId();
            // loadVideo is sent only after the page reports ready.
            assertEquals("javascript:loadVideo('" + id + "', 0.0)", lastCall());
            // The player view must be the popup container's first child, and the container must be
            // in a window.
            assertSame(WishApplication.getYouTubePlayerView(), PlayerService.youtubeContainer.getChildAt(0));
            assertTrue(PlayerService.youtubeContainer.isAttachedToWindow());
            assertEquals(title, notificationTitle());

            // The next pick goes to the running service; the page is rebound and its video loads last.
            list.onBindViewHolder(row, 1);
            row.itemView.findViewById(R.id.thumbnail_image_view).performClick();
            bridge().sendReady();
            idle();
            // The argument order matters: the old id is read first, then id takes the new value,
            // and the two must differ.
            assertNotEquals(id, id = WishApplication.getYouTubePlayerView().getCurrentVideo().getId());
            assertEquals("javascript:loadVideo('" + id + "', 0.0)", lastCall());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutOverlayPermissionTheSettingsAreAskedForAndTheServiceStops() {
        ShadowSettings.setCanDrawOverlays(false);
        // Only create() runs, so the permission check and the self-stop both happen in onCreate.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, lastStarted().getAction());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aNewPopupSizeResizesTheRunningPopup() {
        // Whatever width size 0 gives, size 3 must give four times it, within 4 px: 100 becomes
        // 400.
        Settings2.setPopupSize(0);
        playing("vidA");
        View popup = PlayerService.youtubeContainer.getRootView();
        int small = popup.getMeasuredWidth();
        Settings2.setPopupSize(3);
        // Applies the new size to the popup that is already showing.
        PlayerService.addPlayerView();
        assertEquals(4 * small, popup.getMeasuredWidth(), 4);
    }

    @Test
    public void aTapOpensNowPlayingAndADropOnTheCloseStripShutsDown() {
        ServiceController<PlayerService> controller = playing("vidA");
        // A drag up and left is no tap.
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        assertNull(lastStarted());

        // A press and release at one point is a tap: it opens the now-playing screen and hides the
        // popup.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals(RecommendActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertEquals(View.GONE, PlayerService.youtubeContainer.getRootView().getVisibility());

        // The tap hid the popup, so it is shown again before the drag.
        PlayerService.getInstance().showPopup();
        int bottom = ScreenHelper.getScreenHeight(RuntimeEnvironment.getApplication());
        // A drop at the screen bottom lands on the close strip, and the service stops itself.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 10, bottom);
        touch(MotionEvent.ACTION_UP, 10, bottom);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Destroying the service clears the player view and detaches the container.
        stop();
        assertNull(WishApplication.getYouTubePlayerView());
        assertFalse(PlayerService.youtubeContainer.isAttachedToWindow());
    }

    @Test
    public void aPauseAfterBufferingLetsTheScreenGoOffWhenThePopupMoves() {
        playing("vidA");
        // Buffering ("3"), then paused ("2").
        bridge().sendStateChange("3");
        bridge().sendStateChange("2");
        idle();
        // Moving the popup rewrites its window params; after the pause they must not keep the
        // screen on.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        touch(MotionEvent.ACTION_UP, 150, 150);
        WindowManager.LayoutParams popup = (WindowManager.LayoutParams) PlayerService.youtubeContainer.getRootView().getLayoutParams();
        assertEquals(0, popup.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void notificationButtonsActOnTheQueueAndTheScreenPausesAndResumes() {
        queue("vidA", "vidB", "vidC");
        // Mode 0 with autoplay: next and prev step through the queue in order, vidB to vidC and
        // back to vidB.
        Settings2.setPlayingMode(0);
        Settings2.setAutoPlay(true);
        ServiceController<PlayerService> controller = playing("vidB");
        assertTrue(notificationView().findViewById(R.id.btn_play).hasOnClickListeners());
        command(controller, "next");
        assertEquals("javascript:loadVideo('vidC', 0.0)", lastCall());
        command(controller, "prev");
        assertEquals("javascript:loadVideo('vidB', 0.0)", lastCall());
        // While playing, the play button pauses.
        command(controller, "play");
        assertEquals("javascript:pauseVideo()", lastCall());

        Application app = RuntimeEnvironment.getApplication();
        // Reported playing again, so screen-off has something to pause.
        bridge().sendStateChange("1");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("javascript:pauseVideo()", lastCall());
        // Screen-off also starts PopupService and puts the reason for the pause in the
        // notification title.
        assertEquals(PopupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Youtube does not allow to play videos in background", notificationTitle());
        // The page confirms the pause; because the service made it, unlock resumes playback.
        bridge().sendStateChange("2");
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals("javascript:playVideo()", lastCall());

        // Paused by hand: the next unlock leaves it paused.
        bridge().sendStateChange("2");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals("javascript:pauseVideo()", lastCall());
    }

    @Test
    public void atTheEndOfATrackTheNextFollowsThePlayMode() {
        // Mode 0 with autoplay: the end of the last track wraps around and loads the first.
        queue("vidA", "vidB", "vidC");
        Settings2.setPlayingMode(0);
        Settings2.setAutoPlay(true);
        playing("vidC");
        bridge().sendStateChange("0");
        idle();
        assertEquals("javascript:loadVideo('vidA', 0.0)", lastCall());

        // Mode 1 without autoplay: the video that just ended is cued again, not played.
        Settings2.setPlayingMode(1);
        Settings2.setAutoPlay(false);
        bridge().sendStateChange("0");
        idle();
        assertEquals("javascript:cueVideo('vidA', 0.0)", lastCall());

        // Mode 2: ten endings in a row never pick the video that just ended.
        Settings2.setPlayingMode(2);
        for (int i = 0; i < 10; i++) {
            String current = WishApplication.getYouTubePlayerView().getCurrentVideo().getId();
            bridge().sendStateChange("0");
            idle();
            assertFalse(lastCall().contains(current));
        }
    }
}
