/*
 * Shows one placement's video. A surface view sits inside an aspect-ratio layout, centred in a
 * frame with the placement's background colour, and a video controller handles playback. The
 * controller reports video size changes back here, and each report resets the layout's aspect
 * ratio. Taps go to the click listener. Instances come only from create.
 */
package io.presage.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import io.presage.formats.layout.media.VideoController;
import io.presage.formats.layout.media.VideoLayout;
import io.presage.model.Placement;
import io.presage.util.TouchClickListener;
import io.presage.util.ViewUtil;

public class VideoContainer extends FrameLayout implements MediaPlayer.OnVideoSizeChangedListener, ManagedView {
    private int backgroundColor;
    private ViewClickListener clickListener;
    private String name;
    private SurfaceView surfaceView;
    private OnTouchListener touchListener;
    private VideoController videoController;
    private VideoLayout videoLayout;

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth, int videoHeight) {
        // create gives the layout MATCH_PARENT width and height, so both are -1 and the ratio is
        // 1. A 1920x1080 video then gives 1 * 1920 / 1080, about 1.78.
        float layoutRatio = (float) (this.videoLayout.getLayoutParams().width / this.videoLayout.getLayoutParams().height);
        float aspectRatio;
        // A zero height, which the player reports when the size is not known yet, falls back to a
        // square ratio instead of dividing by zero.
        if (videoHeight == 0) {
            aspectRatio = 1.0f;
        } else {
            aspectRatio = layoutRatio * videoWidth / videoHeight;
        }
        if (this.videoLayout != null) {
            this.videoLayout.setAspectRatio(aspectRatio);
        }
    }

    private VideoContainer(Context context) {
        super(context);
        this.touchListener = new TouchClickListener(new TouchClickListener.TouchCallback() {
            @Override
            public void onTapped(View view) {
                // The tapped view passed on is this container.
                if (VideoContainer.this.clickListener != null) {
                    VideoContainer.this.clickListener.onViewClick((ManagedView) view);
                }
            }
        }, 2);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static VideoContainer create(Context context, Placement placement) {
        // Every child is built with the application context, so none of these views holds the
        // caller's context.
        VideoContainer container = new VideoContainer(context.getApplicationContext());
        String backgroundColor = placement.getBackground();
        if (backgroundColor != null) {
            // Color.parseColor throws IllegalArgumentException for text it cannot read, such as an
            // unknown colour name.
            container.backgroundColor = Color.parseColor(backgroundColor);
        } else {
            container.backgroundColor = Color.BLACK;
        }
        container.setBackgroundColor(container.backgroundColor);
        container.setName(placement.getName());
        container.surfaceView = new SurfaceView(context.getApplicationContext());
        // The controller gets the URL, the autoplay flag, sound on unless the placement is muted,
        // and the surface to draw on.
        container.videoController = new VideoController(context.getApplicationContext(), placement.getUrl(), placement.isAutoPlay(), !placement.isMuted(), container.surfaceView);
        // This container receives the controller's size changes through onVideoSizeChanged.
        container.videoController.setVideoSizeListener(container);
        container.videoLayout = new VideoLayout(context.getApplicationContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The surface sits inside the aspect-ratio layout, which fills the container and is
        // centred in it.
        container.videoLayout.addView(container.surfaceView);
        container.addView(container.videoLayout, params);
        container.setLayoutParams(ViewUtil.createFrameParams(context, placement));
        container.setOnTouchListener(container.touchListener);
        return container;
    }

    public VideoController getVideoController() {
        return this.videoController;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnClickViewListener(ViewClickListener listener) {
        this.clickListener = listener;
    }
}
