/*
 * Shows the app's single shared YouTube player view full screen, with an overlay of playback
 * controls. onCreate binds the views, reports the start to PlayerService, hides the system bars
 * and sets the play, mode and playlist icons. setupVideoPlayer then moves the player view out of
 * its current parent into layoutVideoPlayer and registers playerListener, whose state and
 * per-second callbacks redraw the play icon and progress bar. The controls fade in, fade out after
 * a delay and come back on touch through showButtons and resetHideTimer. Back, the exit buttons
 * and leaving the app all go through exitFullScreen, which finishes this screen on the main thread
 * and hands playback to PlayerService's popup.
 */
package music.wish.player.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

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
import music.wish.player.view.fragments.PlaylistsFragment;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackQuality;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackRate;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerError;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerState;
import music.wish.player.youtubeplayer.player.listener.OnPlayerTouchListener;
import music.wish.player.youtubeplayer.player.listener.PlayerEventListener;

/**
 * A single onClick dispatches on view id for every control, and onFocusChange turns touch-mode
 * focus into a click, so both are registered on many views below.
 */
public class FullScreenActivity extends AppCompatActivity implements View.OnClickListener,  View.OnFocusChangeListener {
    /**
     * Set in onCreate and cleared in onDestroy while it still points to this activity. Static
     * callers such as setKeepScreenOn guard against null.
     */
    public static FullScreenActivity instance;
    /**
     * Filled by ButterKnife.bind in onCreate and set to null by ButterKnife.unbind in onDestroy,
     * so they are null before and after those calls.
     */
    @Bind(R.id.play_button_image)   ImageView imgPlayButtonImage;
    @Bind(R.id.btn_fullscreen_exit) ImageView btnFullScreenExit;
    @Bind(R.id.progress_container_view) View mProgressContainerView;
    @Bind(R.id.progress_view) View mProgressView;
    @Bind(R.id.btn_back) ImageView btnBack;
    @Bind(R.id.btn_close) ImageView btnClose;
    @Bind(R.id.btn_exit) ImageView btnExit;
    @Bind(R.id.btn_add_playlist) ImageView btnAddPlayList;
    @Bind(R.id.drag_view) View mDragView;
    @Bind(R.id.drag_band_view) View mDragBandView;
    @Bind(R.id.play_button) View mPlayButton;
    @Bind(R.id.prev_button) View mPrevButton;
    @Bind(R.id.next_button) View mNextButton;
    @Bind(R.id.text_position) TextView mTextPosition;
    @Bind(R.id.text_duration) TextView mTextDuration;
    @Bind(R.id.btn_HD) TextView btnHD;
    @Bind(R.id.layout_buttons) FrameLayout layoutButtons;
    @Bind(R.id.layout_videoplayer) FrameLayout layoutVideoPlayer;
    @Bind(R.id.playing_mode_button) FrameLayout mPlayingModeButton;
    @Bind(R.id.playing_mode_image) ImageView mPlayingModeImage;

    /**
     * Both stay null until showButtons runs, and hideAnimation only exists once the fade-in has
     * ended. resetHideTimer does nothing while either is null.
     */
    private Animation hideAnimation;
    private Animation showAnimation;

    /**
     * Holds the finish subscription made by subscribeFinish.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, because binding looks the views up
        // in it.
        setContentView(R.layout.activity_fullscreen);
        // instance is set before setupVideoPlayer and before any click, since the finish path and
        // the MainActivity start use it as a Context.
        instance = this;
        ButterKnife.bind(this);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        PlayerService.onFullScreenStarted();
        setFullScreenFlags();

        // Playing and buffering show the pause icon, and paused shows the play icon. Any other
        // state keeps the image the layout provides until a state callback or a click changes it.
        // The bitmap is cleared first so the old image does not stay while Picasso loads.
        if (WishApplication.getYouTubePlayerView().getState() == PlayerState.PLAYING
                || WishApplication.getYouTubePlayerView().getState() == PlayerState.BUFFERING) {
            imgPlayButtonImage.setImageBitmap(null);
            Picasso.with(getApplicationContext())
                    .load(R.drawable.ic_pause_white_48dp)
                    .into(imgPlayButtonImage);
        } else if (WishApplication.getYouTubePlayerView().getState() == PlayerState.PAUSED){
            imgPlayButtonImage.setImageBitmap(null);
            Picasso.with(getApplicationContext())
                    .load(R.drawable.ico_play)
                    .into(imgPlayButtonImage);
        }

        // Both calls map the stored mode to the same icon, so the result is the same as one call.
        updatePlayingModeImage();
        refreshPlayingModeImage();

        mNextButton.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mPlayingModeButton.setOnClickListener(this);
        btnAddPlayList.setOnClickListener(this);
        // onFocusChange clicks a view when it gains focus in touch mode only, so moving focus with
        // a D-pad or remote over the mode or add button changes nothing.
        mPlayingModeButton.setOnFocusChangeListener(this);
        btnAddPlayList.setOnFocusChangeListener(this);

        // The current video's playlistID is copied into the lookup object before hasVideo. The add
        // button therefore starts as a check mark when the store reports that entry, and as a plus
        // otherwise.
        PlayListVideo playListVideo = new PlayListVideo();
        YoutubeVideo video = WishApplication.getYouTubePlayerView().getCurrentVideo();
        playListVideo.initWithYoutubeVideo(video);
        playListVideo.playlistID = video.playlistID;
        boolean isContainTrack = WishApplication.getPlaylistTracksDataProvider().hasVideo(playListVideo);
        if (isContainTrack) {
            btnAddPlayList.setImageResource(R.drawable.ic_check_white_24dp);
        } else {
            btnAddPlayList.setImageResource(R.drawable.ic_add_white_24dp);
        }

        // Runs last, after every field is bound and the click listeners above are set.
        setupVideoPlayer();
    }

    /**
     * Mode 0 shows the playlist icon, 1 shows repeat-one and 2 shows shuffle. Any other stored
     * value leaves the current image in place.
     */
    private void updatePlayingModeImage(){
        switch (Settings2.getPlayingMode()){
            case 0 :
                mPlayingModeImage.setImageResource(R.drawable.ic_playlist_play_white_36dp);
                break;
            case 1 :
                mPlayingModeImage.setImageResource(R.drawable.ic_repeat_one_white_36dp);
                break;
            case 2 :
                mPlayingModeImage.setImageResource(R.drawable.ic_shuffle_white_36dp);
                break;
        }
    }

    /**
     * Keeps the controls visible while the user interacts. When both animations report ended,
     * showButtons fades the controls in again. When the fade-in has ended but the fade-out has
     * not, the fade-out is restarted, so its 3000 ms start offset counts again from this touch. In
     * any other case, such as during the fade-in, nothing changes.
     */
    public void resetHideTimer() {
        if(hideAnimation == null || showAnimation == null) return;
        if(hideAnimation.hasEnded() && showAnimation.hasEnded()) {
            showButtons();
        } else if(showAnimation.hasEnded() && !hideAnimation.hasEnded()) {
            hideAnimation.reset();
            hideAnimation.start();
        }
    }

    /**
     * Static so that code without a reference to this activity can toggle FLAG_KEEP_SCREEN_ON on
     * its window. With no instance the call does nothing.
     */
    public static void setKeepScreenOn(boolean enabled) {
        if(instance != null) {
            if (enabled) {
                instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Added to the shared player view in setupVideoPlayer and removed in onDestroy. Only
     * onStateChange and onCurrentSecond change the screen; the other callbacks only log.
     */
    PlayerEventListener playerListener = new PlayerEventListener() {
        @Override public void onReady() {
            Logger.log("playerListener onReady");
        }
        @Override public void onStateChange(PlayerState playerState) {
            Logger.log("playerListener onStateChange");
            updatePlaybackState(playerState);
        }
        @Override public void onPlaybackQualityChange(PlaybackQuality playbackQuality) {
            Logger.log("playerListener onPlaybackQualityChange");
        }
        @Override public void onPlaybackRateChange(PlaybackRate playbackRate) {
            Logger.log("playerListener onPlaybackRateChange");
        }
        @Override public void onError(PlayerError error) {
            Logger.log("playerListener onPlaybackRateChange");
        }
        @Override public void onApiChange() {
            Logger.log("playerListener onApiChange");
        }
        @Override public void onCurrentSecond(float v) {
            Logger.log("playerListener onCurrentSecond :" + v);
            // Both values are truncated to whole numbers: for example, 12.7 with a duration of
            // 300.4 draws 12 of 300. Any exception from the player or the views is printed and not
            // passed back to the caller of the callback.
            try {
                updateProgress((int) v, (int) (WishApplication.getYouTubePlayerView().getDuration()));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override public void onVideoDuration(float v) {
            Logger.log("playerListener onVideoDuration");
        }
        @Override public void onVideoLoadedFraction(float v) {
            Logger.log("playerListener onVideoLoadedFraction");
        }
        @Override public void onVideoId(String s) {
            Logger.log("playerListener onVideoId");
        }
    };

    @Override public void onResume() {
        super.onResume();

        // The listener is created fresh on every resume and replaces the previous one. wasPlaying
        // is remembered from DOWN to UP or CANCEL, so playback resumes only if it was playing or
        // buffering when the drag began.
        mDragBandView.setOnTouchListener(new View.OnTouchListener() {
            boolean wasPlaying = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Before layout the container width is 0, so no fraction can be computed. False is
                // returned and the touch is not consumed.
                if(mProgressContainerView.getWidth() > 0){
                    // The fraction is clamped to 0..1, so a drag past either end gives the start
                    // or the end. For example, with a 200 px bar and a 300 s video, x=50 gives
                    // 0.25, which is 75 s.
                    float fraction = Math.max(0f, Math.min(1f, event.getX() / mProgressContainerView.getWidth()));
                    // position is in the unit that getDuration returns, and the same number is
                    // passed to seekTo on release.
                    int videoDuration = (int) WishApplication.getYouTubePlayerView().getDuration();
                    int position = (int) (fraction * videoDuration);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A state other than playing, buffering or paused leaves wasPlaying at
                            // its value from the previous gesture.
                            if(WishApplication.getYouTubePlayerView().getState() == PlayerState.PLAYING
                                    || WishApplication.getYouTubePlayerView().getState() == PlayerState.BUFFERING){
                                wasPlaying = true;
                            }else if(WishApplication.getYouTubePlayerView().getState() == PlayerState.PAUSED){
                                wasPlaying = false;
                            }
                            // Playback is paused for the whole drag, while the bar and the time
                            // labels follow the finger.
                            WishApplication.getYouTubePlayerView().pause();
                            updateProgress(position, videoDuration);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            updateProgress(position, videoDuration);
                            break;
                        case MotionEvent.ACTION_UP:
                            updateProgress(position, videoDuration);
                            WishApplication.getYouTubePlayerView().seekTo(position);
                            if(wasPlaying){
                                WishApplication.getYouTubePlayerView().play();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // A drag the system cancels seeks nowhere, but playback resumes.
                            if(wasPlaying){
                                WishApplication.getYouTubePlayerView().play();
                            }
                            break;
                    }

                    // Consuming DOWN is what makes the view deliver the following MOVE, UP and
                    // CANCEL events.
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Makes this activity host the shared player view and its controls, and ends by fading the
     * controls in.
     */
    public void setupVideoPlayer() {
        // Touches on the container only restart the hide timer, and they are always consumed so
        // they go no further.
        layoutVideoPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log("WishApplication.getYoutubePlayer().getPlayerView().setOnTouchListener");
                resetHideTimer();
                return true;
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Android lets a view have only one parent, and addView throws when the child still has
        // one. The player is therefore first detached from wherever it was shown before.
        if (WishApplication.getYouTubePlayerView().getParent () != null) {
            ((ViewGroup)WishApplication.getYouTubePlayerView().getParent ()).removeView(WishApplication.getYouTubePlayerView());
        }
        // move the shared player view into this activity's container
        layoutVideoPlayer.addView(WishApplication.getYouTubePlayerView(), lp);
        WishApplication.getYouTubePlayerView().addListener(playerListener);
        // Touches that the player view reports itself also keep the controls visible.
        WishApplication.getYouTubePlayerView().setOnPlayerTouchListener(new OnPlayerTouchListener() {
            @Override public void onPlayerTouch(MotionEvent motionEvent) {
                resetHideTimer();
            }
        });

        // Playback is started or continued as soon as the player is in this screen.
        WishApplication.getYouTubePlayerView().play();

        // re-add the controls so they are drawn above the player
        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) layoutButtons.getLayoutParams();
        layoutVideoPlayer.removeView(layoutButtons);
        layoutVideoPlayer.addView(layoutButtons, layoutparams);

        mNextButton.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnFullScreenExit.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnHD.setOnClickListener(this);

        // Focus listeners go on the controls that onFocusChange should click in touch mode;
        // btnBack gets none.
        mPlayButton.setOnFocusChangeListener(this);
        btnFullScreenExit.setOnFocusChangeListener(this);
        btnClose.setOnFocusChangeListener(this);
        btnExit.setOnFocusChangeListener(this);
        btnHD.setOnFocusChangeListener(this);

        // showButtons also creates showAnimation, after which resetHideTimer starts to act.
        showButtons();
    }

    /**
     * Called after each mode change from onClick. It uses the same mapping as
     * updatePlayingModeImage and leaves the image unchanged for values outside 0 to 2.
     */
    private void refreshPlayingModeImage(){
        switch (Settings2.getPlayingMode()){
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
     * super is not called, so Back does not finish the activity directly. It takes the same exit
     * path as the exit buttons, which ends in the popup player.
     */
    @Override
    public void onBackPressed() {
        exitFullScreen();
    }

    public void exitFullScreen(){
        subscribeFinish();
    }

    /**
     * The observable emits one string and then completes on the main thread, where onComplete does
     * the work; onNext ignores the string and onError does nothing. onComplete finishes
     * RecommendActivity and this activity, then starts PlayerService with instance as the Context.
     * instance still points here, because finish only schedules the destroy. Finally onComplete
     * asks the service to show its popup.
     */
    void subscribeFinish() {
        disposables.add( createFinishObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onComplete() {
                        Logger.log("onComplete()");
                        RecommendActivity.finishActivity();
                        finish();
                        Intent startIntent = IntentHelper.createIntent(FullScreenActivity.instance, PlayerService.class);
                        startService(startIntent);
                        PlayerService.instance.showPopup();
                    }

                    @Override
                    public void onNext(String s) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                })
        );
    }

    /**
     * defer builds the source only when subscribed, and each subscriber receives the single value
     * "finishFullScreen" followed by completion.
     */
    static Observable<String> createFinishObservable() {
        return Observable.defer(new Callable() {
            @Override
            public Object call() {
                return finishSource();
            }

            public ObservableSource<? extends String> finishSource() {
                return Observable.just("finishFullScreen");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.playing_mode_button:
                // Cycles the mode 0, 1, 2 and back to 0: from 2, (2 + 1) % 3 gives 0.
                Settings2.setPlayingMode((Settings2.getPlayingMode() +1) % 3);
                refreshPlayingModeImage();
                break;
            case R.id.prev_button:
                // The bar is emptied before switching and stays empty until onCurrentSecond
                // redraws it.
                resetProgress();
                resetHideTimer();
                WishApplication.getYouTubePlayerView().playPrevious();
                break;
            case R.id.play_button:
                // Playing or buffering pauses, and paused or unknown plays. Any other state, such
                // as ended, changes nothing but still restarts the hide timer.
                if(WishApplication.getYouTubePlayerView().getState() == PlayerState.PLAYING
                        || WishApplication.getYouTubePlayerView().getState() == PlayerState.BUFFERING)
                {
                    WishApplication.getYouTubePlayerView().pause();
                    Picasso.with(getApplicationContext())
                            .load(R.drawable.ico_play)
                            .into(imgPlayButtonImage);
                }else if(WishApplication.getYouTubePlayerView().getState() == PlayerState.PAUSED){
                    WishApplication.getYouTubePlayerView().play();
                    Picasso.with(getApplicationContext())
                            .load(R.drawable.ic_pause_white_48dp)
                            .into(imgPlayButtonImage);
                } else if(WishApplication.getYouTubePlayerView().getState() == PlayerState.UNKNOWN){
                    WishApplication.getYouTubePlayerView().play();
                    Picasso.with(getApplicationContext())
                            .load(R.drawable.ic_pause_white_48dp)
                            .into(imgPlayButtonImage);
                }
                resetHideTimer();
                break;
            case R.id.next_button:
                resetProgress();
                resetHideTimer();
                WishApplication.getYouTubePlayerView().playNext();
                break;
            case R.id.btn_back:
                exitFullScreen();
                break;
            // Closes without the popup: RecommendActivity and this screen finish, and the player
            // service is stopped.
            case R.id.btn_close:
                RecommendActivity.finishActivity();
                finish();
                PlayerService.stopPlayerService();
                break;
            case R.id.btn_exit:
                exitFullScreen();
                // MainActivity is started only when its static started flag is false, with
                // instance as the Context.
                if(MainActivity.started == false) {
                    Intent mainIntent = new Intent(instance, MainActivity.class);
                    startActivity(mainIntent);
                }
                break;
            case R.id.btn_add_playlist:
                PlayListVideo playListVideo = new PlayListVideo();
                YoutubeVideo video = WishApplication.getYouTubePlayerView().getCurrentVideo();
                playListVideo.initWithYoutubeVideo(video);
                boolean isContainTrack = WishApplication.getPlaylistTracksDataProvider().hasVideo(playListVideo);
                // The video is added only if it is not stored, taking the current playlist id.
                // Otherwise it is removed and its playlist id is cleared, so the button toggles.
                if (!isContainTrack) {
                    video.playlistID = Settings2.getPlaylistId();
                    playListVideo.playlistID = video.playlistID;
                    WishApplication.getPlaylistTracksDataProvider().addVideo(playListVideo);
                    ToastUtils.showToast(WishApplication.getAppContext(), WishApplication.getAppContext().getString(R.string.added_to_playlist));
                    btnAddPlayList.setImageResource(R.drawable.ic_check_white_24dp);
                } else {
                    playListVideo.playlistID = video.playlistID;
                    video.playlistID = null;
                    WishApplication.getPlaylistTracksDataProvider().removeVideo(playListVideo);
                    ToastUtils.showToast(WishApplication.getAppContext(), WishApplication.getAppContext().getString(R.string.removed_from_playlist));
                    btnAddPlayList.setImageResource(R.drawable.ic_add_white_24dp);
                }
                // Both branches refresh the playlists screen so it shows the change.
                PlaylistsFragment.refreshPlaylists();
                break;
            case R.id.btn_HD:
                // toggles the video source between 1 and 0
                if(ApiKeys.DEFALT_VIDEO_SOURCE == 1){
                    ApiKeys.DEFALT_VIDEO_SOURCE = 0;
                    // Red text marks source 0 and white marks source 1. The value is a static
                    // field, so it outlives this screen.
                    btnHD.setTextColor(Color.RED);
                }else{
                    ApiKeys.DEFALT_VIDEO_SOURCE = 1;
                    btnHD.setTextColor(Color.WHITE);
                }
                break;
            case R.id.btn_fullscreen_exit:
                exitFullScreen();
                break;
        }
    }

    @Override
    public void onDestroy(){
        // The view fields are nulled first. instance is cleared only when it still refers to this
        // activity, so a newer FullScreenActivity that set it keeps it. Removing the listener is
        // wrapped so that a failure is only printed.
        super.onDestroy();
        ButterKnife.unbind(this);
        if (instance == this) {
            instance = null;
        }

        try {
            WishApplication.getYouTubePlayerView().removeListener(playerListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes both times as text and sizes the filled bar in proportion to the drag band: width =
     * position × band width ÷ duration, computed in long to avoid int overflow. For example, 75 of
     * 300 on a 200 px band gives 50 px, and a duration of 0 gives 0. The drag handle is placed 8
     * dp left of the bar's end and made visible.
     */
    public void updateProgress(int position, int duration) {
        String positionString = DimensionHelper.formatTime(position);
        mTextPosition.setText(positionString);
        mTextDuration.setText(DimensionHelper.formatTime(duration));

        int progressBarWidth = 0;
        if(duration > 0) {
            progressBarWidth = (int) (((long)position * mDragBandView.getWidth()) / duration);
        }

        ViewGroup.LayoutParams layoutParams = mProgressView.getLayoutParams();
        layoutParams.width = progressBarWidth;
        mProgressView.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
        params.leftMargin = progressBarWidth - (int) DimensionHelper.dpToPx(8.0F);
        mDragView.setLayoutParams(params);
        mDragView.setVisibility(View.VISIBLE);
    }

    /**
     * Paused and ended show the play icon; buffering, playing and unstarted show the pause icon;
     * other states leave the icon as it is. Exceptions from the views or Picasso are printed
     * rather than thrown back into the player callback.
     */
    public void updatePlaybackState(PlayerState state) {
        try {
            if (state == PlayerState.PAUSED
                    || state == PlayerState.ENDED) {
                imgPlayButtonImage.setImageBitmap(null);
                Picasso.with(WishApplication.getAppContext())
                        .load(R.drawable.ico_play)
                        .into(imgPlayButtonImage);
            }
            if (state == PlayerState.BUFFERING
                    || state == PlayerState.PLAYING
                    || state == PlayerState.UNSTARTED) {
                imgPlayButtonImage.setImageBitmap(null);
                Picasso.with(WishApplication.getAppContext())
                        .load(R.drawable.ic_pause_white_48dp)
                        .into(imgPlayButtonImage);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the drag handle, empties the bar and puts the handle at a left margin of 8 dp.
     * updateProgress shows the handle again.
     */
    public void resetProgress() {
        mDragView.setVisibility(View.INVISIBLE);

        ViewGroup.LayoutParams lp = mProgressView.getLayoutParams();
        lp.width = 0;
        mProgressView.setLayoutParams(lp);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
        params.leftMargin = (int) DimensionHelper.dpToPx(8.0F);
        mDragView.setLayoutParams(params);
    }

    /**
     * Fades the controls in over 1000 ms, and when that ends builds a new fade-out that waits 3000
     * ms and then runs for 500 ms. When the fade-out ends, both animations are reset and the
     * controls layout is disabled and set to GONE. Each call replaces showAnimation with a new
     * one. Visibility is set first so that the fade-in can be seen.
     */
    public void showButtons() {
        layoutButtons.setVisibility(View.VISIBLE);
        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setDuration(1000);
        showAnimation.setStartOffset(0);
        showAnimation.setRepeatMode(Animation.RESTART);
        showAnimation.setRepeatCount(0);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                hideAnimation = new AlphaAnimation(1, 0);
                hideAnimation.setDuration(500);
                layoutButtons.setLayoutAnimationListener(null);
                hideAnimation.setStartOffset(3000);
                hideAnimation.setRepeatCount(0);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideAnimation.reset();
                        showAnimation.reset();
                        layoutButtons.setEnabled(false);
                        layoutButtons.clearAnimation();
                        layoutButtons.setVisibility(View.GONE);
                    }
                });
                layoutButtons.startAnimation(hideAnimation);
            }
        });
        layoutButtons.startAnimation(showAnimation);
    }

    /**
     * The window flag keeps the status bar hidden for this window, while the decor view flags act
     * on the system bars drawn over the content.
     */
    public void setFullScreenFlags() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //hides the navigation and status bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus acts as activation only in touch mode. With a D-pad or remote, focus just moves
        // over the buttons and the centre key clicks.
        if(hasFocus && v.isInTouchMode()){
            v.performClick();
        }
    }

    /**
     * Android calls this when the user leaves by choice, such as by pressing Home. Leaving
     * therefore also moves playback to the popup before the default handling runs.
     */
    @Override
    public void onUserLeaveHint() {
        Logger.log("onUserLeaveHint");
        exitFullScreen();
        super.onUserLeaveHint();
    }
}
