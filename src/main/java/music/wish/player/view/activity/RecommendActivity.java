/*
 * Shows the app's shared YouTube player view on a screen with playback controls, a seek bar and
 * two tabs, a queue and recommendations. The player view lives in WishApplication, so setupPlayer
 * detaches it from its current parent and puts it under this layout's controls, and a listener
 * feeds state changes and the current second back into the play icon, title and progress bar. The
 * controls fade in, stay for three seconds, fade out, and come back on a tap. Back, home or exit
 * finish the screen and hand playback to PlayerService's popup, while fullscreen starts
 * FullScreenActivity instead. A static instance field lets other classes finish the screen, switch
 * its tab or set keep-screen-on.
 */
package music.wish.player.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import music.wish.player.ApiKeys;
import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.model.PlayListVideo;
import music.wish.player.player.PlayerService;
import music.wish.player.util.DimensionHelper;
import music.wish.player.util.IntentHelper;
import music.wish.player.util.Logger;
import music.wish.player.util.Settings2;
import music.wish.player.util.ToastUtils;
import music.wish.player.view.fragments.BaseFragment;
import music.wish.player.view.fragments.PlaylistsFragment;
import music.wish.player.view.fragments.QueueFragment;
import music.wish.player.view.fragments.RecommendFragment;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackQuality;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackRate;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerError;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerState;
import music.wish.player.youtubeplayer.player.listener.OnPlayerTouchListener;
import music.wish.player.youtubeplayer.player.listener.PlayerEventListener;

public class RecommendActivity extends FragmentActivity implements View.OnClickListener {


    @Bind(R.id.progress_container_view)
    View mProgressContainerView;
    @Bind(R.id.progress_view)
    View mProgressView;
    @Bind(R.id.btn_back)
    ImageView btnBack;
    @Bind(R.id.btn_close)
    ImageView btnClose;
    @Bind(R.id.btn_fullscreen)
    ImageView btnFullScreen;
    @Bind(R.id.btn_exit)
    ImageView btnExit;
    @Bind(R.id.btn_add_playlist)
    ImageView btnAddPlayList;
    @Bind(R.id.drag_view)
    View mDragView;
    @Bind(R.id.drag_band_view)
    View mDragBandView;
    @Bind(R.id.play_button)
    View mPlayButton;
    @Bind(R.id.prev_button)
    View mPrevButton;
    @Bind(R.id.next_button)
    View mNextButton;
    @Bind(R.id.pager)
    ViewPager viewPager;
    @Bind(R.id.btn_twitter)
    View mTwitterShareView;

    @Bind(R.id.text_control_title)
    TextView mVideoTitle;

    @Bind(R.id.text_position)
    TextView mTextPosition;

    @Bind(R.id.text_duration)
    TextView mTextDuration;

    @Bind(R.id.btn_HD)
    TextView btnHD;

    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.layout_buttons)
    FrameLayout layoutButtons;
    @Bind(R.id.layout_videoplayer)
    FrameLayout layoutVideoPlayer;

    @Bind(R.id.play_button_image)
    ImageView imgPlayButtonImage;

    @Bind(R.id.playing_mode_button)
    FrameLayout mPlayingModeButton;

    @Bind(R.id.playing_mode_image)
    ImageView mPlayingModeImage;

    /**
     * Set in onCreate; finishActivity, selectPageStatic, setKeepScreenOn and the player listener's
     * onError all reach the screen through it.
     */
    public static RecommendActivity instance;

    public String TAG = RecommendActivity.class.getSimpleName();


    /**
     * showControls creates showAnimation, and hideAnimation is only created once that fade-in
     * ends; restartHideTimer does nothing while either is still null.
     */
    private Animation hideAnimation;
    private Animation showAnimation;


    private RecommendPagerAdapter pagerAdapter = null;

    /**
     * Registered on the shared player view in setupPlayer and removed in onDestroy; its callbacks
     * update this screen's views.
     */
    PlayerEventListener playerListener = new PlayerEventListener() {
        @Override
        public void onReady() {
            Logger.log("playerListener onReady");
        }

        @Override
        public void onStateChange(PlayerState state) {
            Logger.log("playerListener onStateChange");
            // Updates the title and play icon first, then has RecommendFragment refresh its list
            // for the new state.
            onPlayerStateChanged(state);
            RecommendFragment.refreshInstance();
        }

        @Override
        public void onPlaybackQualityChange(PlaybackQuality quality) {
            Logger.log("playerListener onPlaybackQualityChange");
        }

        @Override
        public void onPlaybackRateChange(PlaybackRate rate) {
            Logger.log("playerListener onPlaybackRateChange");
        }

        @Override
        public void onError(PlayerError error) {
            Logger.log("playerListener onPlaybackRateChange");
            // A player error closes this screen outright.
            if (instance != null) {
                instance.finish();
            }
        }

        @Override
        public void onApiChange() {
            Logger.log("playerListener onApiChange");
        }

        @Override
        public void onCurrentSecond(float second) {
            try {
                // Both values are truncated to whole seconds; any exception is printed and that
                // tick is skipped.
                updateProgress((int) second, (int) WishApplication.getYouTubePlayerView().getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVideoDuration(float second) {
        }

        @Override
        public void onVideoLoadedFraction(float second) {
        }


        @Override
        public void onVideoId(String videoId) {
            Logger.log("playerListener onVideoId");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because each required view is
        // looked up in it and a missing one fails binding.
        setContentView(R.layout.activity_recommend);


        ButterKnife.bind(this);

        instance = this;
        this.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        // Hides the service's popup, if one is running, before setupPlayer moves the shared player
        // view into this layout.
        PlayerService.hidePopupIfRunning();
        initClickListeners();


        try {
            pagerAdapter = new RecommendPagerAdapter(getSupportFragmentManager());

            // A limit of 2 covers both pages, so switching tabs never destroys either fragment.
            viewPager.setOffscreenPageLimit(2);

            viewPager.setAdapter(pagerAdapter);
            // setupWithViewPager builds the tabs from getPageTitle; the extra listener also moves
            // the pager when a tab is picked.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });


            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                }

                // This method will be invoked when the current page is
                // scrolled
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                        int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Pause icon while playing or buffering, play icon when paused; any other state keeps
            // the layout's default image. The bitmap is cleared first so the old icon is not shown
            // while Picasso loads.
            if (WishApplication.getYouTubePlayerView().getState() == PlayerState.PLAYING || WishApplication.getYouTubePlayerView().getState() == PlayerState.BUFFERING) {
                imgPlayButtonImage.setImageBitmap(null);
                Picasso.with(getApplicationContext()).load(R.drawable.ic_pause_white_48dp).into(imgPlayButtonImage);
            } else if (WishApplication.getYouTubePlayerView().getState() == PlayerState.PAUSED) {
                imgPlayButtonImage.setImageBitmap(null);
                Picasso.with(getApplicationContext()).load(R.drawable.ico_play).into(imgPlayButtonImage);
            }
            updatePlayingModeIcon();
            // Selection lets the title scroll if the layout gives it marquee ellipsizing.
            mVideoTitle.setSelected(true);
            mVideoTitle.setText(WishApplication.getYouTubePlayerView().getCurrentVideo().getTitle());
            PlayListVideo playListVideo = new PlayListVideo();
            YoutubeVideo youtubeVideo = WishApplication.getYouTubePlayerView().getCurrentVideo();
            playListVideo.initWithYoutubeVideo(youtubeVideo);
            playListVideo.playlistID = youtubeVideo.playlistID;
            // A video counts as saved if the playlist provider has it or it already carries a
            // playlist ID; the add-to-playlist click uses the same test to choose between adding
            // and removing.
            if (WishApplication.getPlaylistTracksDataProvider().hasVideo(playListVideo) || youtubeVideo.playlistID != null) {
                btnAddPlayList.setImageResource(R.drawable.ic_check_white_24dp);
            } else {
                btnAddPlayList.setImageResource(R.drawable.ic_add_white_24dp);
            }
        } catch (Exception e) {
            // Any exception in this block is printed and skipped, so setupPlayer still runs.
            e.printStackTrace();
        }


        // Runs here and again in onResume; the second call detaches and re-adds the player view.
        setupPlayer();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Routes ten control views to onClick. It is also called from setupPlayer and after every
     * click, and setting a listener again replaces the old one, so each view keeps exactly one.
     */
    public void initClickListeners() {
        mPlayingModeButton.setOnClickListener(this);
        btnAddPlayList.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        btnFullScreen.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnHD.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // The share and drag-band listeners are set on every resume and replace the earlier
            // ones, so the drag listener's wasPlaying starts false again after each resume.
            setupPlayer();
            mTwitterShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DimensionHelper.shareVideo(RecommendActivity.this);
                }
            });

            mDragBandView.setOnTouchListener(new View.OnTouchListener() {

                // Records at touch-down whether playback should resume when the drag ends; it is
                // written inside the runnable posted on ACTION_DOWN.
                boolean wasPlaying = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mProgressContainerView.getWidth() <= 0) {
                        return false;
                    }
                    // Fraction of the bar under the finger, clamped to 0..1, e.g. x=150 on a 600px
                    // bar is 0.25, and 0.25 of a 240 s video seeks to second 60. The width check
                    // above keeps this from dividing by zero before layout.
                    float percent = Math.max(0f, Math.min(1f, event.getX() / mProgressContainerView.getWidth()));
                    final int duration = (int) WishApplication.getYouTubePlayerView().getDuration();
                    final int pos = (int) (percent * duration);
                    final Handler handler = WishApplication.getMainHandler();

                    // The bar follows the finger on every event, but the player seeks only on
                    // ACTION_UP, so a drag issues one seek rather than one per move.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            updateProgress(pos, duration);
                            // Reads the player state and pauses it on the main handler, so the
                            // video stays still while the thumb is dragged.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (WishApplication.getYouTubePlayerView().getState() == PlayerState.PLAYING || WishApplication.getYouTubePlayerView().getState() == PlayerState.BUFFERING) {
                                        wasPlaying = true;
                                    } else if (WishApplication.getYouTubePlayerView().getState() == PlayerState.PAUSED) {
                                        wasPlaying = false;
                                    }
                                    WishApplication.getYouTubePlayerView().pause();
                                }
                            });
                            break;
                        case MotionEvent.ACTION_MOVE:
                            updateProgress(pos, duration);
                            break;
                        // Seeks to the released position, then resumes only if the video was
                        // playing or buffering at touch-down.
                        case MotionEvent.ACTION_UP:
                            updateProgress(pos, duration);
                            WishApplication.getYouTubePlayerView().seekTo(pos);
                            if (wasPlaying) {
                                WishApplication.getYouTubePlayerView().play();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // A drag the system cancels seeks nowhere, but playback resumes.
                            if (wasPlaying) {
                                WishApplication.getYouTubePlayerView().play();
                            }
                            break;
                        default:
                            break;
                    }


                    // Returning true on ACTION_DOWN is what makes the view keep delivering the
                    // MOVE and UP events of the same gesture.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the shared player view into this screen, hooks up the state listener and touch
     * handling, starts playback and fades the controls in.
     */
    public void setupPlayer() {

        // Match-parent in both directions, so the player fills layoutVideoPlayer.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A view can have only one parent, and addView throws if it still has one, so the player
        // is detached from wherever it was shown before.
        if (WishApplication.getYouTubePlayerView().getParent() != null) {
            ((ViewGroup) WishApplication.getYouTubePlayerView().getParent()).removeView(WishApplication.getYouTubePlayerView());
        }

        // Index 0 keeps the player below the controls, which stay on top and take taps.
        layoutVideoPlayer.addView(WishApplication.getYouTubePlayerView(), 0, params);
        // Added on each setupPlayer call; onDestroy removes it.
        WishApplication.getYouTubePlayerView().addListener(playerListener);
        WishApplication.getYouTubePlayerView().setOnPlayerTouchListener(new OnPlayerTouchListener() {
            @Override
            public void onPlayerTouch(MotionEvent event) {
                restartHideTimer();
            }
        });
        // Any touch on the video brings the controls back or extends their display, and playback
        // is started on every setup.
        WishApplication.getYouTubePlayerView().play();
        initClickListeners();
        showControls();

    }

    /**
     * Finishes the current screen from static code.
     */
    public static void finishActivity() {
        instance.finish();

    }

    /**
     * Maps Settings2 modes 0, 1 and 2 to the playlist, repeat-one and shuffle icons; any other
     * value leaves the icon unchanged.
     */
    private void updatePlayingModeIcon() {
        switch (Settings2.getPlayingMode()) {
            case 0:
                mPlayingModeImage.setImageResource(R.drawable.ic_playlist_play_white_36dp);
                break;
            case 1:
                mPlayingModeImage.setImageResource(R.drawable.ic_repeat_one_white_36dp);
                break;
            case 2:
                mPlayingModeImage.setImageResource(R.drawable.ic_shuffle_white_36dp);
                break;

        }
    }


    /**
     * setScrollPosition moves the tab indicator, and setCurrentItem switches the page itself.
     */
    public void selectPage(int index) {
        tabLayout.setScrollPosition(index, 0, true);
        viewPager.setCurrentItem(index);
    }

    /**
     * Does nothing when no screen has been created.
     */
    public static void selectPageStatic(int index) {
        if (instance != null) {
            instance.selectPage(index);
        }
    }

    /**
     * Back does the same as the back button: finish and hand playback to the popup.
     */
    @Override
    public void onBackPressed() {
        exitToHome();
    }


    /**
     * Sets or clears the window flag on the live screen; ignored when there is none.
     */
    public static void setKeepScreenOn(boolean keepOn) {
        if (instance != null) {
            if (keepOn) {
                instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Finishes first, then shows the service popup and starts PlayerService. Any exception from
     * those steps is printed and ignored, and the screen is finishing either way.
     */
    public void exitToHome() {
        finish();
        try {
            Intent intent = IntentHelper.createIntent(RecommendActivity.this, PlayerService.class);
            // PlayerService.instance must already exist here, or the exception handler below takes
            // over.
            PlayerService.instance.showPopup();
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Logger.log("button clicked");
        switch (v.getId()) {
            case R.id.playing_mode_button:
                // Cycles the modes 0, 1, 2, then back to 0: from mode 2, 2+1 is 3, and 3 % 3 gives
                // 0.
                Settings2.setPlayingMode((Settings2.getPlayingMode() + 1) % 3);
                updatePlayingModeIcon();
                break;
            // Prev and next empty the bar before the player loads the other video, so the old
            // position is not shown.
            case R.id.prev_button:
                resetProgress();
                restartHideTimer();
                WishApplication.getYouTubePlayerView().playPrevious();
                break;

            case R.id.play_button:
                // Pauses when playing or buffering, and plays when paused or unknown; in other
                // states, such as ENDED, only the hide timer restarts.
                if (WishApplication.getYouTubePlayerView().getState() == PlayerState.PLAYING || WishApplication.getYouTubePlayerView().getState() == PlayerState.BUFFERING) {
                    WishApplication.getYouTubePlayerView().pause();

                    Picasso.with(getApplicationContext()).load(R.drawable.ico_play).into(imgPlayButtonImage);
                } else if (WishApplication.getYouTubePlayerView().getState() == PlayerState.PAUSED) {
                    WishApplication.getYouTubePlayerView().play();
                    Picasso.with(getApplicationContext()).load(R.drawable.ic_pause_white_48dp).into(imgPlayButtonImage);
                } else if (WishApplication.getYouTubePlayerView().getState() == PlayerState.UNKNOWN) {
                    WishApplication.getYouTubePlayerView().play();
                    Picasso.with(getApplicationContext()).load(R.drawable.ic_pause_white_48dp).into(imgPlayButtonImage);
                }
                restartHideTimer();
                break;
            case R.id.next_button:
                resetProgress();
                restartHideTimer();
                WishApplication.getYouTubePlayerView().playNext();
                break;
            case R.id.btn_back:
                exitToHome();
                break;
            // Unlike back and exit, close stops the player service, so playback does not continue
            // in a popup.
            case R.id.btn_close:
                finish();
                PlayerService.stopPlayerService();
                break;

            // Same as back, and also opens MainActivity when MainActivity.started reports it is
            // not running.
            case R.id.btn_exit:

                exitToHome();
                if (!MainActivity.started) {
                    Intent i = new Intent(instance, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    startActivity(i);
                }
                break;
            case R.id.btn_add_playlist:

                // Saves the video to the playlist from Settings2 when it is neither in the
                // provider nor carrying a playlist ID. Otherwise it removes the video.
                PlayListVideo playListVideo = new PlayListVideo();
                YoutubeVideo youtubeVideo = WishApplication.getYouTubePlayerView().getCurrentVideo();
                playListVideo.initWithYoutubeVideo(youtubeVideo);
                if (!WishApplication.getPlaylistTracksDataProvider().hasVideo(playListVideo) && youtubeVideo.playlistID == null) {
                    youtubeVideo.playlistID = Settings2.getPlaylistId();
                    playListVideo.playlistID = youtubeVideo.playlistID;
                    WishApplication.getPlaylistTracksDataProvider().addVideo(playListVideo);
                    ToastUtils.showToast(WishApplication.getAppContext(), WishApplication.getAppContext().getString(R.string.added_to_playlist));
                    btnAddPlayList.setImageResource(R.drawable.ic_check_white_24dp);
                } else {
                    // The ID is copied to playListVideo before youtubeVideo's copy is cleared,
                    // because removal reads it from playListVideo.
                    playListVideo.playlistID = youtubeVideo.playlistID;
                    youtubeVideo.playlistID = null;
                    WishApplication.getPlaylistTracksDataProvider().removeVideo(playListVideo);
                    ToastUtils.showToast(WishApplication.getAppContext(), WishApplication.getAppContext().getString(R.string.removed_from_playlist));
                    btnAddPlayList.setImageResource(R.drawable.ic_add_white_24dp);
                }

                // Both lists are refreshed after either branch, so they show the change.
                PlaylistsFragment.refreshPlaylists();
                QueueFragment.refreshQueue();
                break;
            case R.id.btn_HD:
                // Flips ApiKeys.DEFALT_VIDEO_SOURCE between 0 and 1; red text marks source 0.
                if (ApiKeys.DEFALT_VIDEO_SOURCE == 1) {
                    ApiKeys.DEFALT_VIDEO_SOURCE = 0;
                    btnHD.setTextColor(Color.RED);
                } else {
                    ApiKeys.DEFALT_VIDEO_SOURCE = 1;
                    btnHD.setTextColor(Color.WHITE);
                }
                break;
            // Finishes now, and enterFullScreen starts FullScreenActivity once its observable
            // completes.
            case R.id.btn_fullscreen:
                finish();
                enterFullScreen();

                break;
        }
        // Re-registers every control listener after each click.
        initClickListeners();
    }

    /**
     * If both fades have ended, the controls are shown again. If the fade-in has ended and the
     * fade-out has not, the fade-out restarts, and so does its three-second delay. While the
     * fade-in is still running, nothing happens.
     */
    public void restartHideTimer() {

        // The non-short-circuit | still gives a plain OR here; nothing runs while either animation
        // is null, which holds until the first fade-in finishes and creates hideAnimation.
        if (!(showAnimation == null | hideAnimation == null)) {
            if (hideAnimation.hasEnded() && showAnimation.hasEnded()) {
                showControls();
            } else {
                if (showAnimation.hasEnded() && !hideAnimation.hasEnded()) {
                    hideAnimation.reset();
                    hideAnimation.start();
                }
            }
        }


    }

    /**
     * Unbinding nulls every view field; the listener removal that follows detaches this screen
     * from the player view, which lives in WishApplication, not in this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        try {
            // Any exception from the player view is printed so the rest of destruction is
            // unaffected.
            WishApplication.getYouTubePlayerView().removeListener(playerListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows both times through DimensionHelper.formatTime, then sizes the filled bar and places
     * the drag thumb at its end.
     */
    public void updateProgress(int pos, int duration) {
        String posString = DimensionHelper.formatTime(pos);
        mTextPosition.setText(posString);
        mTextDuration.setText(DimensionHelper.formatTime(duration));

        final int totalWidth = mProgressContainerView.getWidth();

        int progressWidth = 0;
        if (duration > 0) {
            // The long cast keeps pos * totalWidth from overflowing an int. For example, pos 60 of
            // duration 240 on a 600px bar gives 36000 / 240 = 150px, and a duration of 0 leaves
            // the bar empty.
            progressWidth = (int) ((long) pos * totalWidth / duration);
        }

        ViewGroup.LayoutParams params = mProgressView.getLayoutParams();
        params.width = progressWidth;
        mProgressView.setLayoutParams(params);

        FrameLayout.LayoutParams dragParams = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
        // The thumb's left margin is 8dp left of the bar's end, so at position 0 it is negative.
        int leftMove = (int) DimensionHelper.dpToPx(8.0F);
        dragParams.leftMargin = progressWidth - leftMove;
        mDragView.setLayoutParams(dragParams);
        mDragView.setVisibility(View.VISIBLE);

    }

    /**
     * Refreshes the title, then shows the play icon for PAUSED or ENDED and the pause icon for
     * BUFFERING, PLAYING or UNSTARTED; other states keep the current icon.
     */
    public void onPlayerStateChanged(PlayerState state) {
        try {
            mVideoTitle.setText(WishApplication.getYouTubePlayerView().getCurrentVideo().getTitle());
            if (state == PlayerState.PAUSED || state == PlayerState.ENDED) {
                imgPlayButtonImage.setImageBitmap(null);
                Picasso.with(WishApplication.getAppContext()).load(R.drawable.ico_play).into(instance.imgPlayButtonImage);
            }
            if (state == PlayerState.BUFFERING || state == PlayerState.PLAYING || state == PlayerState.UNSTARTED) {
                imgPlayButtonImage.setImageBitmap(null);
                Picasso.with(WishApplication.getAppContext()).load(R.drawable.ic_pause_white_48dp).into(instance.imgPlayButtonImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the thumb and empties the bar; updateProgress makes the thumb visible again on the
     * next position update.
     */
    public void resetProgress() {
        mDragView.setVisibility(View.INVISIBLE);

        ViewGroup.LayoutParams params = mProgressView.getLayoutParams();
        params.width = 0;
        mProgressView.setLayoutParams(params);

        FrameLayout.LayoutParams dragParams = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
        int leftMove = (int) DimensionHelper.dpToPx(8.0F);
        // Here the margin is +8dp, whereas updateProgress uses a bar width minus 8dp.
        dragParams.leftMargin = leftMove;
        mDragView.setLayoutParams(dragParams);
    }

    /**
     * Each call creates a new one-second fade-in. When it ends, a half-second fade-out is created
     * with a 3000ms start offset, so the controls reach full opacity at 1s, start fading at 4s and
     * are GONE at 4.5s.
     */
    public void showControls() {

        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(1000);
        showAnimation.setStartOffset(0);

        showAnimation.setRepeatMode(Animation.RESTART);
        showAnimation.setRepeatCount(0);
        this.layoutButtons.setVisibility(View.VISIBLE);

        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // hideAnimation is created only at this point, which is why restartHideTimer
                // checks it for null.
                hideAnimation = new AlphaAnimation(1.0f, 0.0f);
                hideAnimation.setDuration(500);
                layoutButtons.setLayoutAnimationListener(null);
                // The start offset is the time the controls stay fully visible before fading out.
                hideAnimation.setStartOffset(3000);
                hideAnimation.setRepeatCount(0);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // reset() keeps both animations ended, so restartHideTimer later sees
                        // the controls as hidden and shows them again.
                        hideAnimation.reset();
                        showAnimation.reset();
                        // The animation is cleared before the view is set to GONE, so no stale
                        // animation stays attached for the next showControls.
                        layoutButtons.clearAnimation();
                        layoutButtons.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }
                });

                layoutButtons.startAnimation(hideAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        });

        layoutButtons.startAnimation(showAnimation);
    }

    /**
     * Turning to landscape switches to fullscreen; portrait needs no action here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }


    /**
     * Position 0 is the queue and position 1 the recommendations; getCount returns 2, so these are
     * the only positions asked for.
     */
    private class RecommendPagerAdapter extends FragmentPagerAdapter {

        public RecommendPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter asks for a fragment only when its FragmentManager holds none for
         * that position, so each fragment here is created at most once per manager.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 1:
                    fragment = new RecommendFragment();
                    break;
                case 0:
                    fragment = new QueueFragment();
                    break;


            }
            return fragment;

        }


        /**
         * Titles come from string resources; any other position gets an empty string.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 1:
                    title = RecommendActivity.this.getString(R.string.recommendation);
                    break;
                case 0:
                    title = RecommendActivity.this.getString(R.string.currentplaylist);
                    break;

            }
            return title;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * Holds the subscription started by enterFullScreen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Emits a single item on the io scheduler and observes it on the main thread. onNext and
     * onError do nothing, and the screen change happens only in onComplete.
     */
    void enterFullScreen() {
        disposables.add(createVideoObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {


                    @Override
                    public void onNext(String value) {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // Starts FullScreenActivity, finishes this screen and sets fullScreenPending,
                    // which makes onUserLeaveHint skip its popup hand-off once.
                    @Override
                    public void onComplete() {
                        Logger.log("onComplete()");
                        Intent intent = IntentHelper.createIntent(instance, FullScreenActivity.class);
                        RecommendActivity.this.startActivity(intent);
                        RecommendActivity.this.finish();
                        fullScreenPending = true;
                    }
                }));
    }

    /**
     * Consumed by the next onUserLeaveHint, which clears it.
     */
    boolean fullScreenPending = false;

    /**
     * defer builds a fresh just("loadVideo") for each subscriber; the observer ignores the value,
     * and only completion matters.
     */
    static Observable<String> createVideoObservable() {
        return Observable.defer(() -> Observable.just("loadVideo"));
    }

    /**
     * Called when the user leaves, for example with the home key. The screen hands playback to the
     * popup unless a fullscreen switch is pending, in which case only the flag is cleared.
     */
    public void onUserLeaveHint() {
        Logger.log("RecommendActivity onUserLeaveHint");
        if (!fullScreenPending)

        {
            exitToHome();
        }
        else{
            fullScreenPending = false;
        }
        // Popup layout positions are updated on every call, whichever branch ran.
        PlayerService.updateLayoutPositions();

        super.onUserLeaveHint();
    }

}
