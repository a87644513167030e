/*
 * Shows one top video in a RecyclerView row and plays it when the thumbnail or the channel area is
 * tapped. The constructor binds the views and stores the views TextView as the add button's tag.
 * bind stores the video and fills in every text and the thumbnail, with the channel always shown.
 * A tap either loads the video into the existing player service, or starts and binds PlayerService
 * and loads it once connected. It then records a recent-video entry and refreshes the recent list.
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
import music.wish.player.model.RecentVideo;
import music.wish.player.player.PlayerService;
import music.wish.player.view.fragments.RecentViewFragment;

public class TopViewHolder extends RecyclerView.ViewHolder {
    private YoutubeVideo video = null;
    private Context context = null;


    @Bind(R.id.topvideo_layout) View layoutTopVideo;
    @Bind(R.id.added_to_playlist) TextView addedToPlaylistText;
    @Bind(R.id.add_drawable) ImageView addDrawable;
    @Bind(R.id.removed_from_playlist) TextView removedFromPlaylistText;
    @Bind(R.id.channel_layout) View channelLayout;
    @Bind(R.id.title_text_view) TextView titleTextView;
    @Bind(R.id.channel_text_view) TextView channelTextView;
    @Bind(R.id.views_text_view) TextView viewsTextView;
    @Bind(R.id.video_duration_text_view) TextView videoDurationTextView;
    @Bind(R.id.thumbnail_image_view) ImageView thumbnailImageView;
    @Bind(R.id.add_button) View btnAdd;
    @Bind(R.id.track_info_layout) View trackInfoLayout;
    @Bind(R.id.selection_view) View selectionView;
    @Bind(R.id.layout_topitem) View layoutTopItem;

    public TopViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The tag lets code that holds only the add button reach this row's views TextView.
        btnAdd.setTag(viewsTextView);
    }

    /**
     * Must run before any tap, because video starts null and the listener ignores taps until it is
     * set. A rebind replaces video.
     */
    protected void bind(YoutubeVideo video, Context context) {
        this.video = video;
        this.context = context;
        populate(this.video);
    }

    private void populate(YoutubeVideo video) {
        titleTextView.setText(video.getTitle());
        // Unlike the search and recommend rows, the channel name is always set here.
        channelTextView.setText(video.getChannelTitle());
        videoDurationTextView.setText(video.getDuration());
        viewsTextView.setText(video.getViewCount());
        // Shows the placeholder until Picasso delivers the image. A later load into the same view
        // supersedes it.
        WishApplication.getPicasso().load(video.getThumbnailUrl()).placeholder(R.mipmap.ic_play).into(thumbnailImageView);

        bindThumbnailClick();
        bindChannelClick();
    }

    private void bindThumbnailClick() {
        thumbnailImageView.setOnClickListener(clickListener);
    }

    private void bindChannelClick() {
        channelLayout.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (video != null) {
                // If there is no service, it is started and the load waits for the connection
                // callback; otherwise the row's current video loads at once.
                if (WishApplication.getPlayerService() == null) {
                    // WishApplication.getInstance() is the Context for the intent, start, bind and
                    // unbind, so the binding belongs to that object and not to any screen.
                    Intent playerService = new Intent(WishApplication.getInstance(), PlayerService.class);
                    playerService.setAction("music.wish.player.action.startforeground");
                    WishApplication.getInstance().startService(playerService);

                    final YoutubeVideo tapped = video;
                    // BIND_IMPORTANT asks that the service be treated as important as this client
                    // while bound. The binding lasts only until the load, because the callback
                    // unbinds right after it.
                    WishApplication.getInstance().bindService(playerService, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            // Loads the tapped video even if the row was rebound in between. The
                            // service was started, so it keeps running once unbound.
                            PlayerService.getInstance().loadVideo(tapped);
                            WishApplication.getInstance().unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            // Also drops the binding if the service disconnects before the load.
                            WishApplication.getInstance().unbindService(this);
                        }
                    }, Context.BIND_IMPORTANT);
                } else {
                    PlayerService.getInstance().loadVideo(video);
                }
                // Recorded at tap time on both paths. On the first-start path, the recent list
                // updates before the service has loaded the video.
                RecentVideo recentVideo = new RecentVideo();
                recentVideo.initWithYoutubeVideo(video);
                WishApplication.getRecentDataProvider().addVideo(recentVideo);
                RecentViewFragment.refreshInstance();
            }

            return;
        }
    };
}
