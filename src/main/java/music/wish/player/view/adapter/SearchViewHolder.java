/*
 * Shows one search result in a RecyclerView row and plays it when the thumbnail or the channel
 * area is tapped. bind stores the video, fills in the row's texts and thumbnail, and attaches a
 * shared listener. If the application has no player service yet, a tap starts PlayerService with
 * the start-foreground action, binds to it, and loads the video and refreshes the search results
 * once connected. Otherwise the video is loaded at once. In both cases the video id is logged, a
 * recent-video entry is added, and the recent list is refreshed.
 */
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
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.util.Logger;
import music.wish.player.model.RecentVideo;
import music.wish.player.player.PlayerService;
import music.wish.player.view.fragments.RecentViewFragment;
import music.wish.player.view.fragments.SearchFragment;

public class SearchViewHolder extends RecyclerView.ViewHolder {
    private YoutubeVideo video = null;
    private Context context = null;

    @Bind(R.id.added_to_playlist_text) TextView addedToPlaylistText;
    @Bind(R.id.add_drawable) ImageView addDrawable;
    @Bind(R.id.removed_from_playlist_text) TextView removedFromPlaylistText;
    @Bind(R.id.channel_layout) View channelLayout;
    @Bind(R.id.title_text_view) TextView titleTextView;
    @Bind(R.id.channel_text_view) TextView channelTextView;
    @Bind(R.id.views_text_view) TextView viewsTextView;
    @Bind(R.id.video_duration_text_view) TextView videoDurationTextView;
    @Bind(R.id.thumbnail_image_view) ImageView thumbnailImageView;
    @Bind(R.id.add_button) View btnAdd;
    @Bind(R.id.layout_searchitem) View layoutSearchItem;

    public SearchViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Call before any tap; until then video is null and taps do nothing. Rebinding a recycled row
     * replaces video.
     */
    protected void bind(YoutubeVideo video, Context context, boolean showChannel) {
        this.video = video;
        this.context = context;
        populate(this.video, showChannel);
    }

    private void populate(YoutubeVideo video, boolean showChannel) {
        titleTextView.setText(video.getTitle());
        // An empty string when showChannel is false, so a recycled row does not keep an old
        // channel name.
        channelTextView.setText(showChannel ? video.getChannelTitle() : "");
        videoDurationTextView.setText(video.getDuration());
        viewsTextView.setText(video.getViewCount());
        // The placeholder stays until Picasso delivers the thumbnail, and a newer load into the
        // same view replaces the older one.
        WishApplication.getPicasso().load(video.getThumbnailUrl()).placeholder(R.mipmap.ic_play).into(thumbnailImageView);
        bindThumbnailClick();
        bindChannelClick(showChannel);
    }

    private void bindThumbnailClick() {
        thumbnailImageView.setOnClickListener(clickListener);
    }

    private void bindChannelClick(boolean showChannel) {
        channelLayout.setOnClickListener(clickListener);
    }

    /**
     * Reads the field video when tapped, so the row's current item is the one played.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (video != null) {
                // No service yet: startService keeps it running apart from any binding, and
                // bindService delays the load until onServiceConnected, when the service is ready.
                if (WishApplication.getPlayerService() == null) {
                    Intent playerService = new Intent(WishApplication.getAppContext(), PlayerService.class);
                    playerService.setAction("music.wish.player.action.startforeground");
                    WishApplication.getAppContext().startService(playerService);

                    // A final local is needed so the anonymous ServiceConnection can read the
                    // value later.
                    final YoutubeVideo tapped = video;
                    // BIND_NOT_FOREGROUND keeps this binding from raising the service's process to
                    // foreground scheduling priority.
                    WishApplication.getAppContext().bindService(playerService, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            // Loads the tapped video even if the row is rebound first. The service
                            // was started, so it keeps running once unbound.
                            PlayerService.getInstance().loadVideo(tapped);
                            // Only this first-start path refreshes the search results, after the
                            // load.
                            SearchFragment.refreshResults();
                            // Each tap on this path creates a new connection, and each connection
                            // unbinds itself after one use, so none stay bound.
                            WishApplication.getAppContext().unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            WishApplication.getAppContext().unbindService(this);
                        }
                    }, Context.BIND_NOT_FOREGROUND);
                } else {
                    // The service already exists, so the row's current video loads immediately.
                    // The search results are not refreshed on this path.
                    PlayerService.getInstance().loadVideo(video);
                }
                // On the first-start path this logs before the service has loaded anything.
                Logger.log(video.getVideoId());

                // Recorded at tap time on both paths, before the load has completed on the
                // first-start path.
                RecentVideo recentVideo = new RecentVideo();
                recentVideo.initWithYoutubeVideo(video);
                WishApplication.getRecentDataProvider().addVideo(recentVideo);
                RecentViewFragment.refreshInstance();
            }

            return;
        }
    };
}
