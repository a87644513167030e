/*
 * Lists recently played videos from the application's recent-data provider, without drag support
 * or stable ids. onBindViewHolder fills each row from the provider's item at that position and
 * forwards row and remove clicks to the RecentItemListener. It highlights the row whose id matches
 * the player's current video while PlayerService runs. The remove handler also redraws the whole
 * list after the listener returns. setClearListener hands a clear callback on to the provider.
 */
package music.wish.player.view.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model.RecentVideo;
import music.wish.player.player.PlayerService;
import music.wish.player.repository.RecentDataProvider;
import music.wish.player.repository.RecentDataProvider.OnClearListener;
import music.wish.player.model2.YoutubeVideo;

public class RecentVideoAdapter extends RecyclerView.Adapter<RecentVideoAdapter.MyViewHolder> {

    /**
     * Null until setListener; row clicks do nothing while it is null.
     */
    private RecentItemListener listener;
    /**
     * Taken from the application at construction; getItem and getCount both read this provider.
     */
    private RecentDataProvider dataProvider;
    /**
     * Kept alongside the copy registered with the provider by setClearListener.
     */
    private OnClearListener clearListener;

    public RecentVideoAdapter() {
        dataProvider = WishApplication.getRecentDataProvider();
    }

    public interface RecentItemListener {
        void onItemClick(RecentVideo recentVideo);

        void onItemRemove(RecentVideo recentVideo);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter; it has no drag
     * state.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.container)
        View mContainer;

        @Bind(R.id.title_text_view)
        TextView titleTextView;

        @Bind(R.id.channel_text_view)
        TextView channelTextView;

        @Bind(R.id.video_duration_text_view)
        TextView videoDurationTextView;

        @Bind(R.id.thumbnail_image_view)
        ImageView thumbnailImageView;

        @Bind(R.id.remove_button)
        View btnRemove;

        @Bind(R.id.layout_recentitem)
        View layoutRecentItem;

        @Bind(R.id.views_text_view)
        TextView viewsTextView;

        public MyViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.recentvideo_item, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Final so that both click handlers report the item bound to this holder on this bind.
        final RecentVideo video = dataProvider.getItem(position);

        holder.titleTextView.setText(video.getTitle());

        holder.channelTextView.setText(video.getChannelName());

        holder.videoDurationTextView.setText(video.getDuration());

        holder.viewsTextView.setText(video.getViewsCount());


        Picasso.with(WishApplication.getAppContext())
                .load(video.getThumbnailUrl())
                .placeholder(R.mipmap.ic_play)
                .into(holder.thumbnailImageView);

        holder.mContainer
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(video);
                        }
                    }
                });

        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemRemove(video);
                }

                // Runs after the listener returns, so any change the listener makes to the
                // provider is picked up when every row rebinds. It runs even when no listener is
                // set.
                notifyDataSetChanged();
            }
        });

        // Set to the default first, so a recycled holder drops the highlight of its previous
        // video.
        holder.layoutRecentItem.setBackgroundColor(ContextCompat.getColor(WishApplication.getAppContext(), R.color.grid_view_background));

        if (WishApplication.getYouTubePlayerView() != null) {

            YoutubeVideo youTubeVideo = WishApplication.getYouTubePlayerView().getCurrentVideo();

            // The row turns colorPrimary only if the current video's id equals this item's getId
            // and PlayerService is running; otherwise it keeps the default set above.
            if (youTubeVideo != null) {

                if (video.getId().equals(youTubeVideo.getVideoId()) && WishApplication.isServiceRunning(PlayerService.class))
                    holder.layoutRecentItem.setBackgroundColor(ContextCompat.getColor(WishApplication.getAppContext(), R.color.colorPrimary));
            }
        }
    }


    @Override
    public int getItemCount() {
        return dataProvider.getCount();
    }


    /**
     * Stores the callback and registers it with the provider in one step. A null argument is
     * stored here and passed on to the provider as well.
     */
    public void setClearListener(OnClearListener clearListener) {
        this.clearListener = clearListener;
        dataProvider.setOnClearListener(clearListener);
    }

    public void setListener(RecentItemListener listener) {
        this.listener = listener;
    }
}
