/*
 * A frame layout that holds one PlayerWebView filling its whole area and plays tracks from the
 * application's playlist provider. This view registers itself as a listener on the web view, so
 * player events reach it. onStateChange records the state and, on ENDED, calls playNext, which
 * picks a track by the playing mode and passes it to cueVideo. playVideo starts a track through
 * connect, which binds the web player and loads or cues the video once the player signals an
 * action. Connectivity broadcasts arrive in onConnected, which either runs the pending reconnect
 * action or attaches the state tracker again.
 */
package music.wish.player.youtubeplayer.player;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Random;

import music.wish.player.WishApplication;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.util.Logger;
import music.wish.player.util.Settings2;
import music.wish.player.util.WifiUtils;
import music.wish.player.youtubeplayer.connectivity.ConnectivityReceiver;
import music.wish.player.youtubeplayer.connectivity.ConnectivityUtils;
import music.wish.player.youtubeplayer.connectivity.ReconnectAction;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackQuality;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlaybackRate;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerError;
import music.wish.player.youtubeplayer.player.PlayerConstants.PlayerState;
import music.wish.player.youtubeplayer.player.listener.ActionCallback;
import music.wish.player.youtubeplayer.player.listener.ControlCallback;
import music.wish.player.youtubeplayer.player.listener.OnPlayerTouchListener;
import music.wish.player.youtubeplayer.player.listener.PlayerEventListener;
import music.wish.player.youtubeplayer.player.utils.PlayerEventRelay;
import music.wish.player.youtubeplayer.player.utils.PlayerStateTracker;

/**
 * View that hosts the YouTube player web view and plays the tracks of the current playlist.
 */
public class YouTubePlayerView extends FrameLayout implements LifecycleObserver, ConnectivityReceiver.ConnectivityListener
      , PlayerEventListener {

  /**
   * Created once in the constructor and also returned by getYouTubePlayer; after release or
   * releasePlayer it refers to a destroyed view.
   */
  public PlayerWebView youTubePlayer;
  private final PlayerStateTracker stateTracker;
  private final ConnectivityReceiver connectivityReceiver;
  private final PlayerEventRelay playerEventRelay;
  /**
   * Set by connect and cleared by the action callback added in bindTo; non-null means binding is
   * still pending, so onConnected runs it instead of attaching the tracker.
   */
  private ReconnectAction reconnectAction;
  /**
   * Replaced with a new instance on every playRandom call.
   */
  private Random random;
  private YoutubeVideo currentVideo;
  private OnPlayerTouchListener touchListener;
  /**
   * Only read and written through isWasPlaying and setWasPlaying; no other method in this class
   * changes it.
   */
  private boolean wasPlaying = false;
  /**
   * Last state the player reported; it stays UNKNOWN until the first onStateChange, and cueVideo
   * ignores calls while it is UNKNOWN.
   */
  private PlayerState state = PlayerState.UNKNOWN;
  /**
   * Last value from onVideoDuration, zero until one arrives.
   */
  private float duration = 0f;


  /**
   * the constructors.
   */
  public YouTubePlayerView(Context context) {
    this(context, null);
  }

  public YouTubePlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.youTubePlayer = new PlayerWebView(context);
    youTubePlayer.setBackgroundColor(Color.parseColor("#000000"));
    addView(youTubePlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    stateTracker = new PlayerStateTracker();

    connectivityReceiver = new ConnectivityReceiver(this);
    playerEventRelay = new PlayerEventRelay();
    // This registration is what feeds onStateChange and onVideoDuration, so advancing to the next
    // track on ENDED depends on it.
    youTubePlayer.addListener(YouTubePlayerView.this);

    bindTo(this.youTubePlayer);

  }

  public PlayerWebView getYouTubePlayer() {
    return youTubePlayer;
  }

  public void addListener(PlayerEventListener listener) {
    youTubePlayer.addListener(listener);
  }

  public void removeListener(PlayerEventListener listener) {
    youTubePlayer.removeListener(listener);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Only a wrap_content height is replaced, by an exact 16:9 height taken from the offered
    // width; for example, width 1080 gives 1080 * 9 / 16 = 607 after integer division. Any other
    // height spec passes through unchanged.
    if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = width * 9 / 16;
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Initializes the internal player, at once if the device is connected, else on the next reconnection.
   *
   * @param callback     passed on to the internal player, which hands it the player control
   * @param handleNetworkEvents whether to register a receiver for connectivity changes
   */

  public void connect(final ControlCallback callback, boolean handleNetworkEvents) {
    // The receiver's onReceive then reports each connectivity change to onConnected or
    // onDisconnected on this view.
    if (handleNetworkEvents) {
      getContext().registerReceiver(connectivityReceiver,
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // Building the action binds nothing; the binding happens either just below or later in
    // onConnected, and the caller's callback gets the player control afterwards.
    reconnectAction = new ReconnectAction() {
      @Override public void execute() {
        youTubePlayer.bindTo(new ControlCallback() {
          @Override
          public void onPlayerControl(PlayerControl playerControl) {
            callback.onPlayerControl(playerControl);
          }
        });
      }
    };

    // While offline, the action waits in reconnectAction and runs on the next onConnected.
    if (ConnectivityUtils.isConnected(getContext())) {
      reconnectAction.execute();
    }
  }

  /**
   * Removes and destroys the internal player and unregisters the connectivity receiver.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY) public void release() {
    // The web view is detached from this layout and emptied before destroy, so no destroyed view
    // stays in the hierarchy.
    removeView(youTubePlayer);
    youTubePlayer.removeAllViews();
    youTubePlayer.destroy();

    try {
      getContext().unregisterReceiver(connectivityReceiver);
    } catch (Exception ignore) {
      // can throw an exception if not registered,
      // but it's not a case to be worried about
    }
  }

  /**
   * Registers the state tracker and a listener that clears the pending reconnect action.
   *
   * @param playerControl the player to listen to
   */
  private void bindTo(PlayerControl playerControl) {
    playerControl.addListener(stateTracker);

    // The first action the player reports marks binding as done by clearing reconnectAction, which
    // switches onConnected from rebinding to attaching the tracker.
    playerControl.addListener(new ActionCallback() {
      @Override
      public void onAction() {
        reconnectAction = null;
      }
    });
  }

  /**
   * Playback pauses whenever the lifecycle owner stops; nothing in this class resumes it on start.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_STOP) void onStop() {
    youTubePlayer.pause();
  }

  @Override public void onConnected() {
    if (reconnectAction != null) {
      reconnectAction.execute();
    } else {
      // With no pending action the player is already bound, so only the state tracker is attached
      // to it again.
      stateTracker.attach(youTubePlayer);
    }
  }

  @Override public void onDisconnected() { }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (touchListener != null)
      touchListener.onPlayerTouch(ev);
    // Returning false means the touch is only observed; the event still goes on to the web view.
    return false;
  }

  public OnPlayerTouchListener getOnPlayerTouchListener() {
    return touchListener;
  }

  public void setOnPlayerTouchListener(OnPlayerTouchListener touchListener) {
    this.touchListener = touchListener;
  }

  public YoutubeVideo getCurrentVideo() {
    return currentVideo;
  }

  public void setCurrentVideo(YoutubeVideo currentVideo) {
    this.currentVideo = currentVideo;


  }

  @Override
  public void onReady() {

  }

  @Override
  public void onStateChange(PlayerState playerState) {
      this.state = playerState;
      Logger.log("onStateChange:" + playerState);
      // A finished video advances the playlist, so every ENDED state goes through playNext and
      // then cueVideo.
      if (state == PlayerState.ENDED) {
          playNext();
      }
  }

  @Override
  public void onPlaybackQualityChange(PlaybackQuality playbackQuality) {

  }

  @Override
  public void onPlaybackRateChange(PlaybackRate playbackRate) {

  }

  @Override
  public void onError(PlayerError error) {

  }

  @Override
  public void onApiChange() {

  }

  @Override
  public void onCurrentSecond(float v) {

  }

  @Override
  public void onVideoDuration(float v) {
      this.duration = v;
  }

  @Override
  public void onVideoLoadedFraction(float v) {

  }

  @Override
  public void onVideoId(String s) {

  }

  public PlayerState getState() {
    return state;
  }

  public void setState(PlayerState state) {
    this.state = state;
  }

  public float getDuration() {
    return duration;
  }

  public void setDuration(float duration) {
    this.duration = duration;
  }

  public void playVideo(final YoutubeVideo video) {
    Logger.log("video title = " + video.getTitle());

      // With the wifi-only setting on and wifi off, the request only pauses the player; the video
      // is neither stored nor loaded.
      if (!WifiUtils.isWifiEnabled(WishApplication.getAppContext()) && Settings2.getWifiOnly()) {
          YouTubePlayerView.this.pause();
      } else {


          // A different video requested while buffering replaces the current one; the state is not
          // PAUSED, so the else branch below still binds the player for it.
          if (getState() == PlayerState.BUFFERING && video != getCurrentVideo()) {
              setCurrentVideo(video);
          }

          // A paused video with the same id is resumed without rebinding; getCurrentVideo must not
          // be null here, because its id is read.
          if (getState() == PlayerState.PAUSED && video.getId().equals(getCurrentVideo().getId())) {
              YouTubePlayerView.this.play();
          }
          else {

              // Any other case stores the video and binds the player again, registering the
              // connectivity receiver again as well.
              setCurrentVideo(video);
              // Each new video rebinds the web player; the video is loaded (auto-play on) or cued
              // from 0 once the player signals onAction.
              YouTubePlayerView.this.connect(new ControlCallback() {
                  @Override
                  public void onPlayerControl(final PlayerControl playerControl) {

                      playerControl.addListener(new ActionCallback() {
                          @Override
                          public void onAction() {
                              if (Settings2.isAutoPlay()) playerControl.loadVideo(video.getId(), 0f);
                              else playerControl.cueVideo(video.getId(), 0f);
                          }
                      });
                  }
              }, true);
          }
      }

  }

  public void cueVideo(YoutubeVideo video) {

      // Unlike playVideo, this method uses the already bound player directly and ignores the
      // wifi-only setting; while the state is UNKNOWN the whole call is skipped, including the
      // update of currentVideo.
      if (state != PlayerState.UNKNOWN) {
          setCurrentVideo(video);
          // The auto-play setting decides between load and cue; either way the video starts from
          // 0.
          if (Settings2.isAutoPlay()) youTubePlayer.loadVideo(video.getId(), 0.0f);
          else youTubePlayer.cueVideo(video.getId(), 0.0f);
      }

  }

    public void pause() {
        youTubePlayer.pause();
    }

    public void play() {

        youTubePlayer.play();

    }

    public boolean isWasPlaying() {
      return wasPlaying;
  }

  public void setWasPlaying(boolean wasPlaying) {
      this.wasPlaying = wasPlaying;
  }

  public void seekTo(float value) {
        youTubePlayer.seekTo(value);
    }

    public void playPrevious() {
        // Mode 1 cues the current video again, mode 2 picks a random other track, and any other
        // mode steps back through the playlist.
        int playingMode = Settings2.getPlayingMode();

        if (playingMode == 1) {
            if (getCurrentVideo() != null) {
                cueVideo(getCurrentVideo());
            }
        } else {

            // An empty playlist leaves playback as it is.
            if (WishApplication.getPlaylistTracksDataProvider().getCount() < 1) {
                return;
            } else if (WishApplication.getPlaylistTracksDataProvider().getCount() >= 1) {


                if (WishApplication.getPlaylistTracksDataProvider().getCount() == 1) {

                    // With one track, that track is cued whatever the current video is.
                    cueVideo(WishApplication.getPlaylistTracksDataProvider().getItem(0).getYoutubeVideo());

                } else if (WishApplication.getPlaylistTracksDataProvider().getCount() > 1) {
                    if (playingMode == 2) {
                        if (playingMode == 1) {
                            cueVideo(getCurrentVideo());
                        } else {
                            playRandom();
                        }
                    } else {

                        // The scan has no break, so if the current id occurs more than once the
                        // last index wins; it stays -1 when there is no current video or no match.
                        int matchingTrackId = -1;

                        for (int i = 0; i < WishApplication.getPlaylistTracksDataProvider().getCount(); i++) {
                            if (getCurrentVideo() != null) {
                                if (WishApplication.getPlaylistTracksDataProvider().getItem(i).getId().equals(getCurrentVideo().getId())) {
                                    matchingTrackId = i;
                                }
                            }
                        }


                        // the previous track is the one before the current track in the playlist.
                        if (matchingTrackId == -1) {
                            // A current video that is not in the playlist falls back to the last
                            // track.
                            cueVideo(WishApplication.getPlaylistTracksDataProvider().getItem(WishApplication.getPlaylistTracksDataProvider().getCount() - 1)
                                    .getYoutubeVideo());
                        } else {
                            // Adding the count before the modulo keeps the index non-negative: at
                            // index 0 of 5 tracks, (0 - 1 + 5) % 5 = 4, which wraps to the last
                            // track.
                            cueVideo(WishApplication.getPlaylistTracksDataProvider().getItem(((matchingTrackId - 1) + WishApplication.getPlaylistTracksDataProvider()
                                    .getCount()) % WishApplication.getPlaylistTracksDataProvider().getCount()).getYoutubeVideo());
                        }
                    }
                }
            }
        }
    }

    /**
     * Pauses and destroys the web view but, unlike release, leaves it in the layout and the
     * receiver registered; any exception is swallowed.
     */
    public void releasePlayer() {
        try {
            youTubePlayer.pause();
            youTubePlayer.destroy();
        } catch (Exception e) {

        }

    }

    public void playNext() {
        int playingMode = Settings2.getPlayingMode();
        Logger.log("Playing Mode : " + playingMode);
        // Same mode rules as playPrevious, but stepping forward; it is also the path taken
        // automatically when a video ends.
        if (playingMode == 1) {
            if (getCurrentVideo() != null) {
                cueVideo(getCurrentVideo());
            }
        } else {
            // For an empty playlist the current video is cued again.
            if (WishApplication.getPlaylistTracksDataProvider().getCount() < 1) {
                cueVideo(getCurrentVideo());
                return;
            } else if (WishApplication.getPlaylistTracksDataProvider().getCount() == 1) {
                cueVideo(WishApplication.getPlaylistTracksDataProvider().getItem(0).getYoutubeVideo());
            } else {
                if (playingMode == 2) {
                    playRandom();
                } else {
                    int matchingTrackId = -1;

                    for (int i = 0; i < WishApplication.getPlaylistTracksDataProvider().getCount(); i++) {
                        if (getCurrentVideo() != null) {
                            if (WishApplication.getPlaylistTracksDataProvider().getItem(i).getId().equals(getCurrentVideo().getId())) {
                                matchingTrackId = i;
                            }
                        }
                    }


                    // the next track is the next track in the playlist.
                    if (matchingTrackId == -1) {
                        // When the current video is not in the playlist, playback restarts from
                        // the first track.
                        cueVideo(WishApplication.getPlaylistTracksDataProvider().getItem(0).getYoutubeVideo());
                    } else {
                        // For example, current index 4 of 5 tracks gives (4 + 1) % 5 = 0, which
                        // wraps to the first track.
                        cueVideo(WishApplication.getPlaylistTracksDataProvider().getItem((matchingTrackId + 1) % WishApplication.getPlaylistTracksDataProvider()
                                .getCount()).getYoutubeVideo());
                    }
                }
            }
        }
    }

    /**
     * The callers in this class reach this method only when the playlist holds more than one
     * track, so the bounds passed to nextInt below are positive.
     */
    public void playRandom() {
        random = new Random();

        int matchingTrackId = -1;

        for (int i = 0; i < WishApplication.getPlaylistTracksDataProvider().getCount(); i++) {
            if (getCurrentVideo() != null) {
                if (WishApplication.getPlaylistTracksDataProvider().getItem(i).getId().equals(getCurrentVideo().getId())) {
                    matchingTrackId = i;
                }
            }
        }

        // The current video is not in the playlist, so any track can be chosen, each with the same
        // chance.
        if (matchingTrackId == -1) {
            int nextTrackId = random.nextInt(WishApplication.getPlaylistTracksDataProvider().getCount());
            cueVideo(WishApplication.getPlaylistTracksDataProvider().getItem(nextTrackId).getYoutubeVideo());
        } else {
            // Draws from count - 1 slots and shifts values at or above the current index up by
            // one, so the current track is never picked and the others stay equally likely: with 5
            // tracks and the current one at 2, draws 0 to 3 map to 0, 1, 3 and 4.
            int nextTrackId = random.nextInt(WishApplication.getPlaylistTracksDataProvider().getCount() - 1);
            if (nextTrackId >= matchingTrackId) {
                nextTrackId++;
            }
            cueVideo(WishApplication.getPlaylistTracksDataProvider().getItem(nextTrackId).getYoutubeVideo());
        }
    }
}
