/*
 * Shows a draggable video player in a floating window over other apps, with a close strip along
 * the bottom of the screen, and runs as a foreground service whose ongoing notification has
 * previous, play/pause and next buttons. onCreate checks the overlay permission on API 23 and up,
 * then starts the notification, adds the close strip, registers a screen-state receiver and adds
 * the player window. The views and window params live in static fields, so other screens can hide,
 * show, clamp or stop the popup through static methods. Touch moves become new window positions
 * clamped to the screen; releasing in the bottom close area shuts the service down, and a tap
 * opens the recommend screen and hides the popup. Player state changes reach onPlayerStateChanged
 * through playerListener, which swaps the notification's play icon and reposts it. Turning the
 * screen off pauses playback and hides the notification controls until the user unlocks.
 */
package music.wish.player.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import music.wish.player.ApiKeys;
import music.wish.player.DeclaredParameters;
import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.util.DimensionHelper;
import music.wish.player.util.IntentHelper;
import music.wish.player.util.Logger;
import music.wish.player.util.ScreenHelper;
import music.wish.player.util.Settings2;
import music.wish.player.util.ToastUtils;
import music.wish.player.view.activity.FullScreenActivity;
import music.wish.player.view.activity.MainActivity;
import music.wish.player.view.activity.RecommendActivity;
import music.wish.player.view.fragments.GenreFragment;
import music.wish.player.view.fragments.PlaylistsFragment;
import music.wish.player.view.fragments.RecentViewFragment;
import music.wish.player.view.fragments.SearchFragment;
import music.wish.player.view.fragments.TopVideoFragment;
import music.wish.player.youtubeplayer.player.YouTubePlayerView;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackQuality;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackRate;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerError;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerState;
import music.wish.player.youtubeplayer.player.listener.OnPlayerTouchListener;
import music.wish.player.youtubeplayer.player.listener.PlayerEventListener;

/**
 * Implements OnPlayerTouchListener so touches on the player surface itself reach onPlayerTouch.
 * Touches on the surrounding popup layout go to TouchHandler instead.
 */
public class PlayerService extends Service implements OnPlayerTouchListener {

    /**
     * Static so that static helpers such as addPlayerView, clampPosition and updateLayoutPositions
     * can reach the windows without holding a service reference.
     */
    private static View playerView, closeView;
    /**
     * Rebuilt by each startForegroundNotification call. Each later change to the RemoteViews is
     * shown by reposting this same object with notify under id 2018, which replaces the foreground
     * notification in place.
     */
    public static Notification notification;
    private final IBinder binder = new LocalBinder();
    /**
     * Each control or title change is applied to both layouts, so the collapsed and expanded
     * notification show the same state.
     */
    static RemoteViews expandedRemoteViews, collapsedRemoteViews;
    /**
     * Non-null only between registerScreenReceiver and onDestroy. onDestroy nulls it after
     * unregistering, so the receiver is unregistered once.
     */
    private BroadcastReceiver screenReceiver;
    // Picasso holds its targets weakly, so the thumbnail target is kept here until it loads.
    private Target thumbnailTarget;
    /**
     * Set by ScreenStateReceiver on screen off and cleared on user present. While it is true,
     * updateThumbnail and onPlayerStateChanged leave the notification title and button visibility
     * alone, so the screen-off message stays shown.
     */
    public static boolean screenOff = false;
    /**
     * popupStarted records that the receiver started PopupService. touchEnabled gates both touch
     * paths: hidePopup clears it and showPopup sets it.
     */
    public static boolean popupStarted = false, touchEnabled = true;
    /**
     * Holds the shared player view inside the popup. addPlayerView and loadVideo empty it before
     * adding the player, so it holds at most that one child.
     */
    public static RelativeLayout youtubeContainer;
    /**
     * Set in onCreate and cleared in onDestroy. The static addPlayerView reaches observeLayout
     * through it.
     */
    public static PlayerService instance;
    /**
     * Screen height minus the status bar height, from addCloseView. The close strip's top sits
     * 60dp above this value.
     */
    public static int screenMaxY;
    private Context appContext;
    public static int screenWidth;
    NotificationManagerCompat notifier;
    /**
     * Measured popup size, recorded by observeLayout after a layout pass. Every drag and clamp
     * bound subtracts these from the screen size, and they stay 0 until the first layout is
     * observed.
     */
    public static int playerWidth, playerHeight;
    /**
     * The popup window's params. Touch handlers and addPlayerView change x, y, width and height in
     * place; the window only moves when updateViewLayout or addView is called with them.
     */
    private static WindowManager.LayoutParams playerParams;
    static WindowManager.LayoutParams closeParams;
    /**
     * A copy of playerWidth, taken at each observed layout.
     */
    public static int savedPlayerWidth;
    /**
     * Popup position at ACTION_DOWN in onPlayerTouch. Each later position is this start plus the
     * raw pointer travel since the down event.
     */
    int dragStartX = 0;
    int dragStartY = 0;
    /**
     * Raw screen coordinates of the down point and of the latest move, used by onPlayerTouch to
     * tell a tap from a drag.
     */
    float touchDownRawX = 0, touchDownRawY = 0, lastRawX = 0, lastRawY = 0;
    public static WindowManager windowManager;
    /**
     * Decided anew at each ACTION_UP in onPlayerTouch.
     */
    private boolean tapped = true;
    /**
     * One handler pair serves both the popup root and its content layout, so both share the
     * gesture detector and TouchHandler's drag state.
     */
    GestureHandler gestureHandler;
    TouchHandler touchHandler;
    /**
     * Returns null when the service is not running, so callers such as hidePopupIfRunning check
     * for null first.
     */
    public static PlayerService getInstance() {
        return instance;
    }

    // ON CREATE
    @Override
    public void onCreate() {
        // Static fields survive from one service instance to the next in the same process, so the
        // flags below are reset and the singletons re-pointed at this instance.
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        popupStarted = false;
        screenOff = false;
        instance = this;
        // Registers this service with the application so other code can reach it through
        // WishApplication.
        WishApplication.setPlayerService(this);
        appContext = WishApplication.getAppContext();
        // Used to repost the notification after each RemoteViews change.
        notifier = NotificationManagerCompat.from(WishApplication.getInstance());


        // Inflated with no parent, so the window's size and position come only from playerParams
        // when the view is added.
        playerView = View.inflate(this, R.layout.service_player, null);

        // region Handle On Touch
        gestureHandler = new GestureHandler();
        // TouchHandler feeds each event to this detector first. GestureHandler returns true only
        // from onSingleTapUp, so the release of a tap is handled as a tap and skips TouchHandler's
        // drag release.
        touchHandler = new TouchHandler(new GestureDetector(gestureHandler));
        // The same listener is set on the root and on the content layout below, so dragging on
        // either part moves the popup.
        playerView.setOnTouchListener(touchHandler);
        // endregion

        youtubeContainer = (RelativeLayout) playerView
                .findViewById(R.id.layout_youtube_player);

        playerView.findViewById(R.id.layout_player_content).setOnTouchListener(touchHandler);

        // Must run before addPlayerView, which writes the popup size into the params created here.
        setupLayoutParams();

        // region Check Overlay Permission and Set Params

        if (Build.VERSION.SDK_INT >= 23) {

            // Without the overlay permission the windows cannot be added. The service opens the
            // system permission screen for this package and stops itself instead;
            // FLAG_ACTIVITY_NEW_TASK is needed because a service has no task to start an activity
            // in.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ToastUtils.showToast(
                        appContext,
                        R.string.need_overlay_permission);
                stopSelf();
            } else {
                // The service becomes foreground first. addCloseView runs before addPlayerView and
                // fills screenWidth and screenMaxY, and the receiver is registered before the
                // popup appears.
                startForegroundNotification();
                addCloseView();
                registerScreenReceiver();
                addPlayerView();
                // The close strip stays hidden until a drag move shows it.
                closeView.setVisibility(View.GONE);
                Logger.log("PlayerService:onCreate");
            }
        } else {
            // Below API 23 the overlay permission is granted at install, so the same setup runs
            // with no runtime check.
            startForegroundNotification();
            addCloseView();
            registerScreenReceiver();
            addPlayerView();
            closeView.setVisibility(View.GONE);
            Logger.log("PlayerService:onCreate");
        }

        // endregion
    }


    /**
     * API 26 and up only accept TYPE_APPLICATION_OVERLAY for app overlay windows, and older
     * versions use TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE leaves key input to the app beneath, and
     * FLAG_LAYOUT_NO_LIMITS lets the window be placed past the screen edges.
     */
    public void setupLayoutParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            playerParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        } else {
            playerParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        }
        // With top-left gravity, x and y are offsets from the screen's top-left corner, which is
        // what the drag arithmetic assumes.
        playerParams.gravity = Gravity.TOP | Gravity.LEFT;
        playerParams.x = 0;
        playerParams.y = 0;
    }

    //region Handle Touch Actions
    // True when both points are less than 20px apart on each axis
    private boolean isAround(float x1, float x2, float y1, float y2) {
        // Example: x1 100, x2 115, y1 50, y2 69 gives deltas 15 and 19, both under 20, so the
        // result is true. A delta of exactly 20 on either axis gives false.
        float deltaX = Math.abs(x1 - x2);
        float deltaY = Math.abs(y1 - y2);
        Logger.log("isAround X: " + x1 + "," + x2);
        Logger.log("isAround Y: " + y1 + "," + y2);
        final int threshold = 20;
        return !(deltaX >= threshold) && !(deltaY >= threshold);
    }

    /**
     * stopForeground(true) also removes the notification. The window cleanup happens later, in
     * onDestroy.
     */
    public void shutdown() {
        stopSelf();
        stopForeground(true);
    }

    /**
     * Carries no methods, so a bound client gets no access to the service through it. The static
     * getInstance is the route used here.
     */
    public class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Every bind returns the same LocalBinder instance.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("PlayerService onStartCommand");
        // Any exception thrown while dispatching, for example when no player view is registered
        // yet, is caught and ignored, so that command has no effect.
        try {
            if (intent.getAction().equals("music.wish.player.action.startforeground")) {
                startForegroundNotification();
            } else if (intent.getAction().equals("music.wish.player.action.prev")) {
                WishApplication.getYouTubePlayerView().playPrevious();
            } else if (intent.getAction().equals("music.wish.player.action.play")) {
                // Play acts as a toggle: PLAYING or BUFFERING pauses and PAUSED resumes. In any
                // other state, such as ENDED or UNSTARTED, the button does nothing.
                if (WishApplication.getYouTubePlayerView().getState() == PlayerState.PLAYING
                        || WishApplication.getYouTubePlayerView().getState() == PlayerState.BUFFERING) {
                    WishApplication.getYouTubePlayerView().pause();
                } else if (WishApplication.getYouTubePlayerView().getState() == PlayerState.PAUSED) {
                    WishApplication.getYouTubePlayerView().play();
                }
            } else if (intent.getAction().equals("music.wish.player.action.next")) {
                WishApplication.getYouTubePlayerView().playNext();

            } else if (intent.getAction()
                    .equals("music.wish.player.action.stopforeground")) {
                // Leaves foreground and stops the service, which runs onDestroy and removes both
                // windows.
                stopForeground(true);
                stopSelf();
            }
        } catch (Exception e) {
        }
        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // it.
        return START_NOT_STICKY;
    }

    /**
     * Builds new RemoteViews on each call and replaces the static ones, so the title and thumbnail
     * revert to placeholders until updateThumbnail runs again.
     */
    private void startForegroundNotification() {
        collapsedRemoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_bar);
        expandedRemoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_bar_expand);

        Intent notificationIntent = IntentHelper.createIntent(appContext,
                RecommendActivity.class);
        notificationIntent.setAction("music.wish.player.action.main");// A string
        // containing the
        // action
        // name
        notificationIntent.putExtra(DeclaredParameters.notificationSource, true);
        // CLEAR_TASK together with NEW_TASK opens the recommend screen as the only activity in a
        // fresh task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent that matches, so
        // the notification source extra is always current.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent previousIntent = new Intent(this, PlayerService.class);
        previousIntent.setAction("music.wish.player.action.prev");
        // The three service PendingIntents share request code 0 but differ in action. Intent
        // matching counts the action, so each button gets its own PendingIntent and sends its own
        // action.
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, PlayerService.class);
        playIntent.setAction("music.wish.player.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, PlayerService.class);
        nextIntent.setAction("music.wish.player.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        collapsedRemoteViews.setOnClickPendingIntent(R.id.btn_play,
                pplayIntent);

        expandedRemoteViews.setOnClickPendingIntent(R.id.btn_play,
                pplayIntent);

        collapsedRemoteViews.setOnClickPendingIntent(R.id.next_button,
                pnextIntent);

        expandedRemoteViews.setOnClickPendingIntent(R.id.next_button,
                pnextIntent);

        collapsedRemoteViews.setOnClickPendingIntent(R.id.prev_button,
                ppreviousIntent);

        expandedRemoteViews.setOnClickPendingIntent(R.id.prev_button,
                ppreviousIntent);

        // A placeholder title, replaced by the real video title in updateThumbnail.
        collapsedRemoteViews.setTextViewText(R.id.txt_video_title,
                "Song Title");
        expandedRemoteViews.setTextViewText(R.id.txt_video_title,
                "Song Title");

        NotificationChannel mChannel = null;
        // From API 26 a notification must belong to a channel. Creating a channel that already
        // exists with this id does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "my_channel_01";
            CharSequence name = "Wish";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            mChannel = new NotificationChannel(id, name, importance
            );
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // The channel id is set on every version; versions before API 26 ignore it.
        notification = new NotificationCompat.Builder(this).setChannelId("my_channel_01").build();
        // bigContentView exists only from API 16, so the expanded layout is attached only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 4.1 or above
            notification.bigContentView = expandedRemoteViews;
        }
        notification.contentView = collapsedRemoteViews;
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the service runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.ic_launcher;
        notification.contentIntent = pendingIntent;

        // Each later notify uses this same id, 2018, so it updates this notification rather than
        // adding another.
        startForeground(2018, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("OnDestroy");
        // Sets the shared static ApiKeys.DEFALT_VIDEO_SOURCE back to 1 whenever the service ends.
        ApiKeys.DEFALT_VIDEO_SOURCE = 1;

        // Guarded so the receiver is unregistered only if it was registered.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        stopForeground(true);
        // touchEnabled is static, so it is set back to true here and a popup hidden by hidePopup
        // does not leave the next service instance with touches disabled.
        touchEnabled = true;
        instance = null;
        // Releases the shared player and clears the application's references, so the next
        // loadVideo call builds a new player view.
        if (WishApplication.getYouTubePlayerView() != null) {
            WishApplication.getYouTubePlayerView().release();

        }
        WishApplication.setYouTubePlayerView(null);
        WishApplication.setPlayerService(null);


        // Each window is removed only if it is still attached (it has a parent).
        // removeViewImmediate takes it off at once, before the service object goes away.
        if (closeView != null && closeView.getParent() != null)
            windowManager.removeViewImmediate(closeView);
        if (playerView != null && playerView.getParent() != null)
            windowManager.removeViewImmediate(playerView);
        //Refresh fragments
        TopVideoFragment.refreshIfCreated();
        PlaylistsFragment.refreshPlaylists();
        RecentViewFragment.refreshInstance();
        GenreFragment.refreshInstance();
        SearchFragment.refreshResults();
        // handleBackgroundAd is called only on API 23 and up when the overlay permission is held;
        // below API 23 nothing is called here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                MainActivity.handleBackgroundAd();
                Logger.log("Can overlay");
            } else {
                Logger.log("Can't overlay");
            }
        }
    }

    /**
     * ENDED and PAUSED show the play icon; PLAYING, BUFFERING and UNSTARTED show the pause icon.
     * Each of these states reposts the notification with the same id.
     */
    public void onPlayerStateChanged(PlayerState state) {

        try {
            if (state == PlayerState.ENDED) {
                expandedRemoteViews.setImageViewResource(R.id.btn_play,
                        R.drawable.ico_play);
                collapsedRemoteViews.setImageViewResource(R.id.btn_play,
                        R.drawable.ico_play);
                notifier.notify(2018, notification);
                // ENDED clears only the window flag; it does not call setKeepScreenOn on the view
                // or the activities as PAUSED does.
                playerParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
            if (state == PlayerState.PLAYING) {
                expandedRemoteViews.setImageViewResource(R.id.btn_play,
                        R.drawable.ic_pause_white_48dp);
                collapsedRemoteViews.setImageViewResource(R.id.btn_play,
                        R.drawable.ic_pause_white_48dp);
                notifier.notify(2018, notification);
                // PLAYING keeps the screen on through the popup view and through the recommend and
                // full-screen activities. PAUSED turns all three off again.
                playerView.setKeepScreenOn(true);
                RecommendActivity.setKeepScreenOn(true);
                FullScreenActivity.setKeepScreenOn(true);
            }
            if (state == PlayerState.PAUSED) {
                expandedRemoteViews.setImageViewResource(R.id.btn_play,
                        R.drawable.ico_play);
                collapsedRemoteViews.setImageViewResource(R.id.btn_play,
                        R.drawable.ico_play);
                notifier.notify(2018, notification);
                playerView.setKeepScreenOn(false);
                RecommendActivity.setKeepScreenOn(false);
                FullScreenActivity.setKeepScreenOn(false);
                playerParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
            if (state == PlayerState.BUFFERING) {
                expandedRemoteViews.setImageViewResource(R.id.btn_play,
                        R.drawable.ic_pause_white_48dp);
                collapsedRemoteViews.setImageViewResource(R.id.btn_play,
                        R.drawable.ic_pause_white_48dp);
                notifier.notify(2018, notification);
                // This flag change is made on the params object only. No updateViewLayout follows
                // here, so it takes effect on the next layout update; PAUSED and ENDED clear it.
                playerParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
            if (state == PlayerState.UNSTARTED) {
                expandedRemoteViews.setImageViewResource(R.id.btn_play,
                        R.drawable.ic_pause_white_48dp);
                collapsedRemoteViews.setImageViewResource(R.id.btn_play,
                        R.drawable.ic_pause_white_48dp);
                notifier.notify(2018, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Shows again the buttons that ScreenStateReceiver hides on screen off. No notify runs in
        // this block, so the change appears with the next repost.
        if (!screenOff) {
            expandedRemoteViews.setViewVisibility(R.id.btn_play, View.VISIBLE);
            collapsedRemoteViews
                    .setViewVisibility(R.id.btn_play, View.VISIBLE);
            expandedRemoteViews
                    .setViewVisibility(R.id.next_button, View.VISIBLE);
            collapsedRemoteViews.setViewVisibility(R.id.next_button,
                    View.VISIBLE);
            expandedRemoteViews
                    .setViewVisibility(R.id.prev_button, View.VISIBLE);
            collapsedRemoteViews.setViewVisibility(R.id.prev_button,
                    View.VISIBLE);
        }

        // The title and thumbnail are refreshed on every state change, so a new video that starts
        // playing shows up in the notification.
        updateThumbnail();

    }

    /**
     * Measures the display, records screenWidth and screenMaxY, and adds the close strip as a
     * full-width overlay 60dp tall at the bottom of the usable height.
     */
    public void addCloseView() {
        try {
            closeView = View.inflate(this, R.layout.service_player_close, null);

            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            final int height = metrics.heightPixels;

            screenWidth = metrics.widthPixels;
            // Example: a 1920px display height with a 72px status bar gives screenMaxY 1848. At 3x
            // density, 60dp is 180px, so the strip starts at y 1668.
            screenMaxY = height - ScreenHelper.getStatusBarHeight(getApplicationContext());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                closeParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            } else {
                closeParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            }
            closeParams.gravity = Gravity.TOP | Gravity.LEFT;
            closeParams.x = 0;
            closeParams.y = screenMaxY
                    - (int) DimensionHelper.dpToPx(60);
            closeParams.width = screenWidth;
            closeParams.height = (int) DimensionHelper.dpToPx(60);

            // Any failure from here up is printed and not rethrown, so onCreate goes on and adds
            // the player window.
            windowManager.addView(closeView, closeParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static because other screens call it to put the shared player back into the popup. Call
     * setupLayoutParams first, since it writes the size into playerParams.
     */
    public static void addPlayerView() {

        try {
            // Example: on a 1080x1920 screen the swap below gives cWidth 1920 and cheight 1080 in
            // either orientation. Size setting 1 then makes the popup 360 wide and 240 tall, and
            // setting 0 makes it 270 by 192.
            int cWidth = ScreenHelper.getScreenWidth(WishApplication.getAppContext());
            int cheight = ScreenHelper.getScreenHeight(WishApplication.getAppContext());

            // Keep the longer side in cWidth and the shorter one in cheight
            if (cWidth <= cheight) {
                int temp = cheight;
                cheight = cWidth;
                cWidth = temp;
            }

            // Popup width follows the shorter side, its height the longer one
            switch (Settings2.getPopupSize()) {
                case 0:
                    playerParams.width = (cheight / 4);
                    playerParams.height = cWidth / 10;
                    break;
                case 1:
                    playerParams.width = (cheight / 3);
                    playerParams.height = cWidth / 8;
                    break;
                case 2:
                    playerParams.width = (cheight * 1 / 2);
                    playerParams.height = cWidth / 5;
                    break;
                case 3:
                    playerParams.width = (cheight);
                    playerParams.height = cWidth / 3;
                    break;
                // For any other setting the params keep the size they already hold.
                default:
                    break;
            }

            // EXACTLY specs make the manual measure below use the popup size no matter what the
            // layout asks for.
            int widthMeasureSpec = View.MeasureSpec
                    .makeMeasureSpec(
                            playerParams.width,
                            View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec
                    .makeMeasureSpec(
                            playerParams.height,
                            View.MeasureSpec.EXACTLY);

            // A view can have only one parent, so the shared player is detached from wherever it
            // is shown before youtubeContainer takes it. This runs only when the player is
            // attached somewhere.
            if (WishApplication.getYouTubePlayerView() != null && WishApplication.getYouTubePlayerView().getParent() != null) {
                ((ViewGroup) WishApplication.getYouTubePlayerView().getParent()).removeView(WishApplication.getYouTubePlayerView());
                youtubeContainer.removeAllViews();
                youtubeContainer.addView(WishApplication.getYouTubePlayerView());
            }

            // An attached window (repeated calls, such as from showPopup or a new popup size) takes
            // the params through updateViewLayout; addView would throw for it.
            if (playerView.getParent() != null) {
                windowManager.updateViewLayout(playerView, playerParams);
            } else {
                windowManager.addView(playerView, playerParams);
            }

            // Measures and lays out the view by hand at the popup size, so its measured size is
            // set even before the window's own layout pass.
            playerView.measure(widthMeasureSpec, heightMeasureSpec);

            playerView.layout(0, 0, playerView.getMeasuredWidth(),
                    playerView.getMeasuredHeight());

            // Records the real popup size from the next layout pass into playerWidth and
            // playerHeight.
            instance.observeLayout();

        } catch (Exception e) {
            // Errors are logged only when they carry a message, and are not rethrown to the
            // caller.
            if (e.getLocalizedMessage() != null) {
                Logger.log(e.getLocalizedMessage());
            }
        }

    }

    /**
     * Recomputes the close strip's size and place after the screen size changes, such as on
     * rotation, and pushes it to the window.
     */
    public static void updateLayoutPositions() {

        int screenWidth = ScreenHelper.getScreenWidth(WishApplication
                .getAppContext());
        int screenHeight = ScreenHelper.getScreenHeight(WishApplication
                .getAppContext());

        // Runs only when the service is alive and addCloseView has created closeParams.
        if (windowManager != null && closeParams != null
                && instance != null) {
            closeParams.x = 0;
            // The strip's top is the screen height minus 60dp minus the status bar height, so it
            // sits at the bottom of the usable height for the new orientation.
            closeParams.y = screenHeight
                    - (int) DimensionHelper.dpToPx(60)
                    - ScreenHelper.getStatusBarHeight(WishApplication.getAppContext());
            closeParams.width = screenWidth;
            closeParams.height = (int) DimensionHelper.dpToPx(60);
            closeParams.gravity = Gravity.LEFT | Gravity.TOP;
            windowManager.updateViewLayout(closeView, closeParams);
        }
    }

    /**
     * Adds a one-time layout listener that records the popup's measured size.
     */
    public void observeLayout() {
        ViewTreeObserver viewTreeObserver = playerView.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // we will remove OnGlobalLayoutListener after we
                        // reach to expected state
                        playerView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        // These sizes become the bounds used by every drag and by clampPosition.
                        playerWidth = playerView.getMeasuredWidth();
                        savedPlayerWidth = playerWidth;
                        playerHeight = playerView.getMeasuredHeight();
                    }
                });
    }

    /**
     * Screen on, screen off and user present broadcasts reach only receivers registered at
     * runtime, so this one is registered in code and unregistered in onDestroy.
     */
    public void registerScreenReceiver() {
        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    // True when y lies within the close area at the bottom of the screen
    public static boolean isNearBottom(int y) {

        // The value compared is the popup's top edge. Example: screen height 1920, 60dp as 180px
        // and a 126px navigation bar give a threshold of 1614, so y 1650 counts as near the
        // bottom.
        return y >= ScreenHelper
                .getScreenHeight(WishApplication.getAppContext())
                - DimensionHelper.dpToPx(60)
                - ScreenHelper
                .getNavigationBarHeight(WishApplication.getAppContext());

    }

    /**
     * The popup window stays attached but is hidden, and touches are turned off so the hidden
     * window ignores them.
     */
    public void hidePopup() {
        touchEnabled = false;
        Logger.log("hidePopup");
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the service is not running.
     */
    public static void hidePopupIfRunning() {
        if (PlayerService.getInstance() != null) {
            PlayerService.getInstance().hidePopup();
        }
    }

    /**
     * The full-screen screen takes over the player, so the popup is hidden while it shows.
     */
    public static void onFullScreenStarted() {
        hidePopupIfRunning();
    }

    /**
     * Shows the popup again and turns touches back on.
     */
    public void showPopup() {
        touchEnabled = true;
        Logger.log("showPopup:" + playerView.isShown());
        if (playerView != null) {
            playerView.setVisibility(View.VISIBLE);
        }
        Logger.log("showPopup:"
                + playerView.isShown());
        // Calls addPlayerView again, which puts the shared player back and re-applies the size.
        addPlayerView();
        // Re-attaches this service as the player's touch listener, so touches on the player
        // surface reach onPlayerTouch again.
        WishApplication.getYouTubePlayerView().setOnPlayerTouchListener(PlayerService.this);
    }

    /**
     * Moves the popup back on screen after the screen size changes. Only the right and bottom
     * edges are checked.
     */
    public static void clampPosition() {
        if (windowManager != null) {
            // Returns early when the service is not running, so no window update is made.
            if (!WishApplication
                    .isServiceRunning(PlayerService.class)) {
                return;
            }

            int screenWidth = ScreenHelper.getScreenWidth(WishApplication.getAppContext());
            int screenHeight = ScreenHelper
                    .getScreenHeight(WishApplication.getAppContext());
            // Example: after a rotation to a 1080 wide screen, a 360 wide popup at x 1500 is moved
            // to x 720.
            if (playerParams.x > screenWidth - playerWidth) {
                playerParams.x = screenWidth - playerWidth;
            }
            // The bottom limit subtracts the navigation bar height, while the drag handlers
            // subtract the status bar height.
            if (playerParams.y > screenHeight - playerHeight
                    - ScreenHelper.getNavigationBarHeight(WishApplication.getAppContext())) {
                playerParams.y = screenHeight
                        - playerHeight
                        - ScreenHelper
                        .getNavigationBarHeight(WishApplication.getAppContext());
            }
            // Pushes the clamped position to the window; changing the params alone does not move
            // it.
            windowManager.updateViewLayout(playerView, playerParams);
        }
    }

    /**
     * Puts the current video's title into both layouts, then loads its thumbnail and reposts the
     * notification once the bitmap arrives. It does nothing while the screen is off.
     */
    public void updateThumbnail() {
        if (!screenOff) {
            try {
                if (WishApplication
                        .getYouTubePlayerView().getCurrentVideo() != null) {

                    expandedRemoteViews.setTextViewText(
                            R.id.txt_video_title, WishApplication
                                    .getYouTubePlayerView()
                                    .getCurrentVideo().getTitle());
                    collapsedRemoteViews.setTextViewText(
                            R.id.txt_video_title, WishApplication
                                    .getYouTubePlayerView()
                                    .getCurrentVideo().getTitle());

                    // The target is stored in thumbnailTarget, so it stays referenced until the
                    // load finishes.
                    Picasso.with(WishApplication.getAppContext())
                            .load(WishApplication
                                    .getYouTubePlayerView()
                                    .getCurrentVideo().getThumbnailUrl())
                            .into(thumbnailTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    expandedRemoteViews.setImageViewBitmap(
                                            R.id.img_video_thumbnail,
                                            bitmap
                                    );
                                    collapsedRemoteViews.setImageViewBitmap(
                                            R.id.img_video_thumbnail,
                                            bitmap
                                    );
                                    // Only a loaded bitmap triggers a repost. A failed load leaves
                                    // the previous thumbnail in place.
                                    notifier.notify(2018, notification);
                                }

                                @Override
                                public void onPrepareLoad(Drawable drawable) {
                                }

                                @Override
                                public void onBitmapFailed(Drawable drawable) {

                                }
                            });
                }
            } catch (Exception e) {
                // If no player is registered, the exception is caught and printed, and the
                // notification is left unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * On the first call, a new player is put into the popup and registered with the application.
     * On later calls the registered player is reused and only the video changes.
     */
    public void loadVideo(YoutubeVideo video) {

        YouTubePlayerView player = new YouTubePlayerView(this);

        if (WishApplication.getYouTubePlayerView() == null) {
            youtubeContainer.removeAllViews();
            youtubeContainer.addView(player);
            WishApplication.setYouTubePlayerView(player);
            player.playVideo(video);

        } else {
            player = WishApplication.getYouTubePlayerView();
            player.playVideo(video);
        }

        // Routes the player's state and error events to this service through playerListener.
        WishApplication.getYouTubePlayerView().addListener(playerListener);
        // The touch listeners are set on each load, so both the player surface and the popup
        // respond to drags.
        player.setOnPlayerTouchListener(PlayerService.this);
        if (playerView != null) {
            playerView.setOnTouchListener(touchHandler);
        }
        updateThumbnail();

        //Refresh fragments
        TopVideoFragment.refreshIfCreated();
        PlaylistsFragment.refreshPlaylists();
        RecentViewFragment.refreshInstance();
        GenreFragment.refreshInstance();
        SearchFragment.refreshResults();
    }

    @Override
    public void onPlayerTouch(MotionEvent event) {
        if (touchEnabled) {
            Logger.log("onReady");
            int screenWidth = ScreenHelper
                    .getScreenWidth(WishApplication.getAppContext());
            int screenHeight = ScreenHelper
                    .getScreenHeight(WishApplication.getAppContext());

            Context context;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down event fixes the drag origin. Both the move and release positions
                    // are computed from this origin, not by adding up steps.
                    dragStartX = PlayerService.playerParams.x;
                    dragStartY = PlayerService.playerParams.y;

                    touchDownRawX = event.getRawX();
                    touchDownRawY = event.getRawY();
                    lastRawX = touchDownRawX;
                    lastRawY = touchDownRawY;

                    break;
                case MotionEvent.ACTION_UP:
                    Logger.log("ACTION_UP");
                    // Set positions of layout
                    final int newX = dragStartX
                            + (int) (event.getRawX() - touchDownRawX);
                    final int newY = dragStartY
                            + (int) (event.getRawY() - touchDownRawY);

                    if (newX < 0) {
                        PlayerService.playerParams.x = 0;
                    } else if (newX + playerWidth > screenWidth) {
                        PlayerService.playerParams.x = screenWidth
                                - playerWidth;
                    } else {
                        PlayerService.playerParams.x = newX;
                    }

                    // The top is clamped at 0, and the bottom limit keeps the popup's bottom above
                    // the screen height minus the status bar height.
                    if (newY < 0) {
                        PlayerService.playerParams.y = 0;
                    } else if (newY + playerHeight > screenHeight
                            - ScreenHelper.getStatusBarHeight(WishApplication.getAppContext())) {
                        PlayerService.playerParams.y = screenHeight
                                - playerHeight
                                - ScreenHelper.getStatusBarHeight(WishApplication.getAppContext());
                    } else {
                        PlayerService.playerParams.y = newY;
                    }
                    Logger.log("isAround: " + isAround(dragStartX, event.getRawX(), dragStartY, event.getRawY()));
                    // Handle Tapping
                    if (!(isAround(
                            lastRawX,
                            event.getRawX(), lastRawY, event.getRawY()))
                            || Math.abs(event.getRawX() - touchDownRawX) > 20
                            || Math.abs(event.getRawY() - touchDownRawY) > 20) {
                        tapped = false;

                        Logger.log("isTap false");
                    } else {
                        Logger.log("isTap true");
                        tapped = true;
                    }

                    // Shutdown Service if Near Bottom
                    if (isNearBottom(newY)) {

                        shutdown();

                    } else if (tapped) {
                        if (closeView.getVisibility() == View.VISIBLE) {
                            closeView.setVisibility(View.GONE);
                        }
                        Logger.log("App is in background");

                        // Opens the recommend screen through a PendingIntent, then hides the popup
                        // and leaves touches disabled.
                        context = appContext;
                        Intent intent = IntentHelper
                                .createIntent(context,
                                        RecommendActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingIntent = PendingIntent
                                .getActivity(context, 0, intent, 0);
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();

                        }
                        hidePopup();

                        touchEnabled = false;
                    }

                    // The clamped position is applied on every release, tap or drag.
                    windowManager.updateViewLayout(
                            playerView, playerParams);
                    // Hide Close Icon
                    closeView.setVisibility(View.GONE);
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Set positions of layout
                    int mx = dragStartX
                            + (int) (event.getRawX() - touchDownRawX);
                    int my = dragStartY
                            + (int) (event.getRawY() - touchDownRawY);

                    if (mx < 0) {
                        PlayerService.playerParams.x = 0;
                    } else if (mx + playerWidth > screenWidth) {
                        PlayerService.playerParams.x = screenWidth
                                - playerWidth;
                    } else {
                        PlayerService.playerParams.x = mx;
                    }

                    if (my < 0) {
                        PlayerService.playerParams.y = 0;
                    } else if (my + playerHeight > screenHeight
                            - ScreenHelper
                            .getStatusBarHeight(getApplicationContext())) {
                        PlayerService.playerParams.y = screenHeight
                                - playerHeight
                                - ScreenHelper
                                .getStatusBarHeight(getApplicationContext());
                    } else {
                        PlayerService.playerParams.y = my;
                    }

                    // The latest move point is kept for the tap test at release.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();

                    // Display close icon if needed

                    closeView.setVisibility(View.VISIBLE);

                    // Change Close Icon Background if Near Bottom
                    if (isNearBottom(my)) { // #AA111111

                        // The close strip gets one background while the popup's top is inside the
                        // close area and another elsewhere, showing whether a release will close
                        // the player.
                        closeView
                                .setBackgroundColor(Color
                                        .parseColor("#AA111111"));

                    } else { // #AA333333

                        closeView
                                .setBackgroundColor(Color
                                        .parseColor("#AA333333"));
                    }

                    // Pushes the new position so the window follows the finger on each move.
                    windowManager.updateViewLayout(
                            playerView, playerParams);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Pauses playback when the screen turns off and shows a message in place of the controls.
     * Playback resumes only when the user unlocks (user present), not when the screen turns on.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Logger.log("ACTION_SCREEN_OFF");
                // With the lock-screen setting on, no popup service is started here. Otherwise
                // PopupService is started if it is not running yet and the player is playing or
                // buffering.
                if (Settings2.hasLockScreen()) {

                } else if (!WishApplication
                        .isServiceRunning(PopupService.class)) {
                    if (WishApplication
                            .getYouTubePlayerView().getState() == PlayerState.PLAYING || WishApplication
                            .getYouTubePlayerView().getState() == PlayerState.BUFFERING) {
                        Intent startPopupIntent = new Intent(
                                WishApplication.getAppContext(),
                                PopupService.class);
                        startService(startPopupIntent);
                        popupStarted = true;
                    }
                }


                // Only PLAYING sets the resume mark, so a video that was buffering is paused but
                // not resumed on unlock.
                if (WishApplication
                        .getYouTubePlayerView().getState() == PlayerState.PLAYING) {
                    WishApplication
                            .getYouTubePlayerView().setWasPlaying(true);

                }
                WishApplication
                        .getYouTubePlayerView().pause();

                // screenOff is set before the notification is changed, so updateThumbnail and
                // onPlayerStateChanged stop overwriting the message and the hidden buttons.
                screenOff = true;

                expandedRemoteViews.setTextViewText(R.id.txt_video_title, "Youtube does not allow to play videos in background");
                collapsedRemoteViews.setTextViewText(R.id.txt_video_title, "Youtube does not allow to play videos in background");
                expandedRemoteViews.setViewVisibility(R.id.btn_play, View.GONE);
                collapsedRemoteViews
                        .setViewVisibility(R.id.btn_play, View.GONE);
                expandedRemoteViews.setViewVisibility(R.id.next_button,
                        View.GONE);
                collapsedRemoteViews.setViewVisibility(R.id.next_button,
                        View.GONE);
                expandedRemoteViews.setViewVisibility(R.id.prev_button,
                        View.GONE);
                collapsedRemoteViews.setViewVisibility(R.id.prev_button,
                        View.GONE);

                // Reposts so the message and the hidden buttons show on the notification.
                notifier.notify(2018, notification);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                Logger.log("ACTION_SCREEN_ON");
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

                // Clearing screenOff lets the next state change or thumbnail update restore the
                // controls and the title.
                screenOff = false;

                if (WishApplication
                        .getYouTubePlayerView().isWasPlaying()) {
                    WishApplication
                            .getYouTubePlayerView().play();
                    // Clears the mark so a later unlock does not resume a video the user paused.
                    WishApplication.getYouTubePlayerView().setWasPlaying(false);
                }


                Logger.log("ACTION_USER_PRESENT");
            }
        }
    }

    /**
     * Stops the service from anywhere in the app, which runs onDestroy and removes the windows.
     */
    public static void stopPlayerService() {
        Intent playerServiceIntent = new Intent(WishApplication.getInstance(),
                PlayerService.class);
        WishApplication.getInstance().stopService(playerServiceIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            clampPosition();
            updateLayoutPositions();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            clampPosition();
            updateLayoutPositions();
        }
    }
    //endregion

    PlayerEventListener playerListener = new PlayerEventListener() {

        @Override
        public void onReady() {

        }

        @Override
        public void onPlaybackQualityChange(PlaybackQuality quality) {

        }

        @Override
        public void onPlaybackRateChange(PlaybackRate playbackRate) {

        }

        @Override
        public void onError(PlayerError error) {
            // When the player reports an error, the whole service stops, which removes the popup.
            shutdown();

        }

        // Forwards every state change to onPlayerStateChanged. This listener is attached in
        // loadVideo.
        @Override
        public void onStateChange(PlayerState state) {
            onPlayerStateChanged(state);
        }

        @Override
        public void onApiChange() {

        }

        @Override
        public void onVideoDuration(float duration) {

        }

        @Override
        public void onVideoLoadedFraction(float loadProgress) {

        }

        @Override
        public void onCurrentSecond(float playProgress) {

        }

        @Override
        public void onVideoId(String videoId) {

        }
    };

    // region GestureHandler
    public class GestureHandler implements GestureDetector.OnGestureListener {
        /**
         * Returning false makes the detector report the down event as unhandled, so TouchHandler
         * still records the drag start.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * Returning true makes the detector report a tap's release as handled, so TouchHandler
         * skips its drag release code. The tap hides the close strip, opens the recommend screen
         * and hides the popup.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (closeView.getVisibility() == View.VISIBLE) {
                closeView.setVisibility(View.GONE);
            }

            Context context = appContext;
            Intent intent = IntentHelper
                    .createIntent(context,
                            RecommendActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e1) {
                e1.printStackTrace();

            }
            hidePopup();

            // After hidePopup clears it, touchEnabled is set back to true here, unlike the tap
            // path in onPlayerTouch, which leaves it false.
            touchEnabled = true;
            return true;
        }

        /**
         * Returning false leaves drag moves to TouchHandler.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    }

    // endregion

    // region TouchHandler
    public class TouchHandler implements View.OnTouchListener {
        GestureDetector gestureDetector;

        /**
         * Takes the detector so each event can be offered as a tap before the drag logic sees it.
         */
        TouchHandler(GestureDetector detector){
            gestureDetector = detector;
        }


        /**
         * Drag state of its own, apart from the service fields that onPlayerTouch uses. startX and
         * startY are the popup position at the down event; downRawX, downRawY, lastX and lastY are
         * raw pointer points.
         */
        private int startX, startY;
        private float downRawX, downRawY, lastX, lastY;
        /**
         * Starts true and is cleared when two consecutive pointer points are at least 20px apart
         * on an axis.
         */
        boolean stationary = true;
        int newX, newY;
        @Override
        public boolean onTouch(View v, final MotionEvent event) {
            // When touches are off, every event is still consumed but has no effect.
            if (touchEnabled) {
                // The drag code runs only for events the detector does not report as handled,
                // which leaves out the release of a tap.
                if (!gestureDetector.onTouchEvent(event)) {
                    Logger.log("onTouch");
                    int screenWidth = ScreenHelper.getScreenWidth(WishApplication.getAppContext());
                    int screenHeight = ScreenHelper.getScreenHeight(WishApplication.getAppContext());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = playerParams.x;
                            startY = playerParams.y;
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            lastX = downRawX;
                            lastY = downRawY;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: startY 300, down rawY 900 and move rawY 1000 give newY 400.
                            // It is kept unless 400 plus the popup height passes the screen height
                            // minus the status bar height.
                            newX = startX + (int) (event.getRawX() - downRawX);
                            newY = startY + (int) (event.getRawY() - downRawY);

                            if (newX < 0) {
                                playerParams.x = 0;
                            } else if (newX + playerWidth > screenWidth) {
                                playerParams.x = screenWidth - playerWidth;
                            } else {
                                playerParams.x = newX;
                            }

                            if (newY < 0) {
                                playerParams.y = 0;
                            } else if (newY + playerHeight > screenHeight
                                    - ScreenHelper.getStatusBarHeight(getApplicationContext())) {
                                playerParams.y = screenHeight
                                        - playerHeight
                                        - ScreenHelper.getStatusBarHeight(getApplicationContext());
                            } else {
                                playerParams.y = newY;
                            }

                            // The close strip appears as soon as a drag moves, and is hidden again
                            // on release.
                            closeView.setVisibility(View.VISIBLE);

                            if (isNearBottom(newY)) {

                                closeView.setBackgroundColor(Color.parseColor("#AA111111"));
                            } else {

                                closeView.setBackgroundColor(Color.parseColor("#AA333333"));
                            }

                            // Compares against the previous move event, not the down point, so a
                            // slow drag that travels far in small steps never clears stationary here.
                            if (!(PlayerService.this.isAround(
                                    lastX, event.getRawX(), lastY, event.getRawY()))) {
                                stationary = false;
                            }
                            // The last point becomes the reference for the next step of the
                            // stationary test.
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            // Applies the clamped position so the window follows the finger.
                            windowManager.updateViewLayout(playerView, playerParams);
                            break;
                        // Reached only for releases the detector did not treat as a tap, so this
                        // release ends a drag.
                        case MotionEvent.ACTION_UP:
                            // Set positions of layout
                            newX = startX + (int) (event.getRawX() - downRawX);
                            newY = startY + (int) (event.getRawY() - downRawY);

                            if (newX < 0) {
                                playerParams.x = 0;
                            } else if (newX + playerWidth > screenWidth) {
                                playerParams.x = screenWidth - playerWidth;
                            } else {
                                playerParams.x = newX;
                            }

                            if (newY < 0) {
                                playerParams.y = 0;
                            } else if (newY + playerHeight > screenHeight
                                    - ScreenHelper.getStatusBarHeight(WishApplication.getAppContext())) {
                                playerParams.y = screenHeight
                                        - playerHeight
                                        - ScreenHelper.getStatusBarHeight(WishApplication.getAppContext());
                            } else {
                                playerParams.y = newY;
                            }

                            if (!(PlayerService.this.isAround(
                                    lastX, event.getRawX(), lastY, event.getRawY()))) {
                                stationary = false;
                            }

                            // Shutdown Service if Near Bottom
                            if (isNearBottom(newY)) {
                                shutdown();
                            }
                            // The final clamped position is applied even when the release has just
                            // asked the service to shut down.
                            windowManager.updateViewLayout(playerView, playerParams);
                            // Hide Close Icon
                            closeView.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Always returns true, so the view consumes ACTION_DOWN and keeps receiving the rest
            // of the gesture.
            return true;
        }
    }
    // endregion
}
