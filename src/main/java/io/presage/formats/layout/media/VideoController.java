/*
 * Plays one video from a URI on a SurfaceView with MediaPlayer and reports playback to a
 * MultiViewLayoutControl. The data source is set and asynchronous preparation begins only when the
 * surface is created; onPrepared then starts playback, records the duration and schedules a
 * one-second ticker that sends progress while playing. Completion, buffering and preparation are
 * forwarded as events. Destroying the surface stops playback and releases the player, and the
 * control methods check for a null player.
 */
package io.presage.formats.layout.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.presage.formats.host.MultiViewLayoutControl;

public class VideoController implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private Context context;
    private Uri videoUri;
    /**
     * togglePlayback reads this flag rather than isPlaying to choose between play and pause.
     */
    private boolean paused = false;
    private boolean muted = false;
    private MultiViewLayoutControl layoutControl;
    private Handler progressHandler = new Handler();
    /**
     * Becomes true on the first tick while playing; until then getCurrentPositionText reports 0.
     */
    private boolean progressRunning = false;
    private boolean completed = false;
    /**
     * Length in milliseconds from getDuration, set in onPrepared and 0 before that.
     */
    private int duration;

    /**
     * Reschedules itself every second only while the player is playing, so it stops by itself
     * after a pause, stop or end; onPrepared and restart post it again. An IllegalStateException
     * from the player ends the loop without a report.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            try {
                if ((layoutControl != null) && (mediaPlayer != null)
                        && (mediaPlayer.isPlaying())) {
                    layoutControl
                            .sendVideoProgression(getCurrentPositionText());
                    progressRunning = true;
                    progressHandler.postDelayed(this, 1000);
                }
            } catch (IllegalStateException e) {

            }
        }
    };

    /**
     * Only configures the player and registers for surface callbacks; no data source is set here,
     * so nothing loads until surfaceCreated.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public VideoController(Context context, String videoUrl,
                        boolean loopEnabled, boolean soundEnabled, SurfaceView surfaceView) {

        this.videoUri = Uri.parse(videoUrl);
        this.duration = 0;
        this.surfaceView = surfaceView;
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnInfoListener(this);
        this.mediaPlayer.setLooping(loopEnabled);
        this.context = context;
        this.muted = !soundEnabled;
        this.mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);

        this.surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mediaPlayer.setDataSource(context, videoUri);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        Canvas canvas = holder.lockCanvas();
        canvas.drawPaint(paint);
        holder.unlockCanvasAndPost(canvas);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // nothing to do
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPlayback();
        if (surfaceView != null) {
            if (surfaceView.getHolder() != null) {
                if (surfaceView.getHolder().getSurface() != null) {
                    surfaceView.getHolder().getSurface().release();
                }
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Surface surface = surfaceView.getHolder().getSurface();
        if (surface != null && surface.isValid()) {
            mp.setDisplay(surfaceView.getHolder());
            mp.start();
            this.duration = mp.getDuration();
            this.progressHandler.postDelayed(this.progressTicker, 1000);
            if (layoutControl != null) {
                layoutControl.sendVideoPrepared();
            }
        }
    }

    public void attachLayoutControl(MultiViewLayoutControl layoutControl) {

    }

    public void setVideoSizeListener(final MediaPlayer.OnVideoSizeChangedListener listener) {
        mediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.progressRunning = false;
        this.progressHandler.removeCallbacks(this.progressTicker);
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.completed = true;
        if (this.progressHandler != null) {
            this.progressRunning = false;
            this.progressHandler.removeCallbacks(this.progressTicker);
        }
        if (this.layoutControl != null) {
            this.layoutControl.sendVideoProgression(this.getDurationMillis() + "");
            this.layoutControl.sendVideoCompleted();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int event, int extra) {
        // call function with event String
        if (this.layoutControl != null) {
            if (event == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                this.layoutControl.sendVideoBuffer("start");
            } else if (event == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                this.layoutControl.sendVideoBuffer("end");

            }
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // nothing to do
    }

    /**
     * Milliseconds as float text: 0 before the first tick or after a stop, the player's position
     * while ticking, and the stored duration once completed, which overrides both. Example: at 1.5
     * s it returns 1500.0.
     */
    public String getCurrentPositionText() {
        float pos;
        if (mediaPlayer == null || !progressRunning) {
            pos = 0;
        } else {
            pos = mediaPlayer.getCurrentPosition();
        }
        if (this.completed) {
            pos = this.duration;
        }
        return String.valueOf(pos);
    }

    public void setLayoutControl(final MultiViewLayoutControl layoutControl) {
        this.layoutControl = layoutControl;
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            paused = true;
            mediaPlayer.pause();
        }
    }

    public void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            paused = false;
        }
    }

    /**
     * Because the choice rests on paused, a call before any pause always pauses.
     */
    public void togglePlayback() {
        if (mediaPlayer != null && paused) {
            play();
        } else if (mediaPlayer != null && !paused) {
            pause();
        }
    }

    public void toggleMute() {
        if (mediaPlayer != null && muted) {
            muted = false;
            mediaPlayer.setVolume(1, 1);
        } else if (mediaPlayer != null) {
            muted = true;
            mediaPlayer.setVolume(0, 0);
        }
    }

    /**
     * Acts only on a playing player; if the player throws IllegalStateException the ticker is
     * still cancelled.
     */
    public void stopPlayback() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                this.progressHandler.removeCallbacks(this.progressTicker);
                this.progressRunning = false;
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            this.progressHandler.removeCallbacks(this.progressTicker);
            this.progressRunning = false;
        }
    }

    /**
     * Clears completed and seeks to the start; the ticker is posted only when progressRunning is
     * false, so a ticker already running is not doubled.
     */
    public void restart() {
        if (this.progressHandler != null && !this.progressRunning) {
            this.progressHandler.postDelayed(this.progressTicker, 1000);
        }
        if (mediaPlayer != null) {
            this.completed = false;
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    /**
     * With a live player returns the stored duration, 0 before preparation; after release it falls
     * back to 300000 ms when no duration was ever recorded.
     */
    public int getDurationMillis() {
        if (mediaPlayer != null) {
            return this.duration;
        } else {
            return this.duration == 0 ? 300 * 1000 : this.duration;
        }
    }
}
