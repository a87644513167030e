/*
 * Shows one recommended video in a RecyclerView row and queues it when the row is tapped. The
 * constructor wires the view fields through ButterKnife. bind stores the video and fills in the
 * title, channel, duration, view count and thumbnail, then attaches one shared click listener to
 * the thumbnail and the channel area. A tap builds a playlist entry from the stored video, tags
 * both with the current playlist id, and adds the entry to the playlist tracks provider. It then
 * switches the recommend screen to its first page and hands the entry to the queue fragment.
 */
package music.wish.player.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.util.Settings2;
import music.wish.player.model.PlayListVideo;
import music.wish.player.view.activity.RecommendActivity;
import music.wish.player.view.fragments.QueueFragment;

public class RecommendViewHolder extends RecyclerView.ViewHolder {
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
    @Bind(R.id.layout_recommenditem) View layoutRecommendItem;

    public RecommendViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Must run before any tap, because video stays null until then and the listener ignores taps.
     * Rebinding a recycled row replaces video, so a later tap acts on the newest item.
     */
    protected void bind(YoutubeVideo video, Context context, boolean showChannel) {
        this.video = video;
        this.context = context;
        populate(this.video, showChannel);
    }

    private void populate(YoutubeVideo video, boolean showChannel) {
        titleTextView.setText(video.getTitle());
        // When showChannel is false the text is set to an empty string rather than left alone, so
        // a recycled row never shows the previous video's channel.
        channelTextView.setText(showChannel ? video.getChannelTitle() : "");
        videoDurationTextView.setText(video.getDuration());
        viewsTextView.setText(video.getViewCount());
        // Picasso shows the ic_play placeholder until the image arrives. Loading into a reused
        // ImageView replaces the earlier request for that view.
        WishApplication.getPicasso().load(video.getThumbnailUrl()).placeholder(R.mipmap.ic_play).into(thumbnailImageView);

        refreshButtons();
        refreshLayout();
    }

    private void refreshLayout() {
    }

    private void refreshButtons() {
        thumbnailImageView.setOnClickListener(clickListener);
        channelLayout.setOnClickListener(clickListener);
    }


    /**
     * One listener is shared by both views. It reads the field video at tap time, not the value it
     * had when the listener was attached.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (video != null) {
                addToPlaylist();
            }
        }
    };

    /**
     * Public, and it uses video without a null check, so it needs bind to have run first. The
     * entry is stored in the provider before the page switch and the play request, and both of
     * those receive that same entry.
     */
    public void addToPlaylist() {
        PlayListVideo playListVideo = new PlayListVideo();
        playListVideo.initWithYoutubeVideo(video);
        // The current playlist id is written to the source video and then copied to the queue entry, so both
        // share the same playlistId.
        video.playlistID = Settings2.getPlaylistId();
        playListVideo.playlistID = video.playlistID;
        WishApplication.getPlaylistTracksDataProvider().addVideo(playListVideo);
        RecommendActivity.selectPageStatic(0);
        QueueFragment.playIfVisible(playListVideo);
    }
}
