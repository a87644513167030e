package music.wish.player.view.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model.RecentVideo;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.player.PlayerService;
import music.wish.player.view.fragments.RecentViewFragment;

/**
 * Row holder for genre results; tapping the thumbnail or channel area plays the video and records
 * it as recent.
 */
public class GenreViewHolder extends RecyclerView.ViewHolder {
    /**
     * Null until the first bindVideo, and taps before then are ignored.
     */
    private YoutubeVideo video = null;

    @Bind(R.id.add_drawable) ImageView addDrawable;
    @Bind(R.id.channel_layout) View channelLayout;
    @Bind(R.id.title_text_view) TextView titleTextView;
    @Bind(R.id.channel_text_view) TextView channelTextView;
    @Bind(R.id.views_text_view) TextView viewsTextView;
    @Bind(R.id.video_duration_text_view) TextView videoDurationTextView;
    @Bind(R.id.thumbnail_image_view) ImageView thumbnailImageView;
    @Bind(R.id.add_button) View btnAdd;
    @Bind(R.id.layout_genreitem) View layoutGenreItem;

    public GenreViewHolder(View itemView) {
        super(itemView);
        // Fills the @Bind fields; an id missing from the row layout fails here.
        ButterKnife.bind(this, itemView);
    }

    protected void bindVideo(YoutubeVideo video, Context context, boolean showChannel) {
        this.video = video;
        titleTextView.setText(video.getTitle());
        // With showChannel false the channel text is empty, but the area still takes taps.
        channelTextView.setText(showChannel ? video.getChannelTitle() : "");
        videoDurationTextView.setText(video.getDuration());
        viewsTextView.setText(video.getViewCount());
        // The placeholder shows until this thumbnail arrives.
        WishApplication.getPicasso().load(video.getThumbnailUrl()).placeholder(R.mipmap.ic_play).into(thumbnailImageView);
        // One shared listener reads the video at tap time, so it always plays the video bound
        // last.
        thumbnailImageView.setOnClickListener(clickListener);
        channelLayout.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (video == null) {
                return;
            }
            // With no service yet, it is started first so it outlives the binding. It is bound
            // only to learn when it is up; once connected the video is loaded and the binding
            // dropped.
            if (WishApplication.getPlayerService() == null) {
                Intent playerService = new Intent(WishApplication.getAppContext(), PlayerService.class);
                playerService.setAction("music.wish.player.action.startforeground");
                WishApplication.getAppContext().startService(playerService);
                // Copied because the holder may be rebound to another video before the service
                // connects.
                final YoutubeVideo tapped = video;
                WishApplication.getAppContext().bindService(playerService, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        PlayerService.getInstance().loadVideo(tapped);
                        WishApplication.getAppContext().unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        WishApplication.getAppContext().unbindService(this);
                    }
                }, Context.BIND_NOT_FOREGROUND);
            } else {
                PlayerService.getInstance().loadVideo(video);
            }
            // Recorded as recent at once on both paths, even before a starting service has loaded
            // it.
            RecentVideo recentVideo = new RecentVideo();
            recentVideo.initWithYoutubeVideo(video);
            WishApplication.getRecentDataProvider().addVideo(recentVideo);
            RecentViewFragment.refreshInstance();
        }
    };
}
