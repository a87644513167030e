/*
 * Shows the shared playlist tracks as reorderable rows in a RecyclerView. Each row is filled in
 * onBindViewHolder from the item the data provider holds at that position, and clicks on the row
 * or its remove button go to the PlaylistItemListener with that item. A drag starts only when
 * onCheckCanStartDrag finds the touch on the row's drag handle. A move goes through onMoveItem,
 * which reorders the provider and then notifies the RecyclerView. While PlayerService runs, the
 * row of the player's current video is highlighted, and the container background follows the
 * holder's drag state.
 */
package music.wish.player.view.adapter;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.squareup.picasso.Picasso;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model.PlayListVideo;
import music.wish.player.player.PlayerService;
import music.wish.player.repository.PlaylistTracksDataProvider;
import music.wish.player.util.ViewUtils;
import music.wish.player.util.ScreenHelper;
import music.wish.player.model2.YoutubeVideo;

/**
 * RecyclerView adapter over the shared playlist tracks provider; also implements the
 * draggable-item contract so rows can be reordered by their drag handle.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.MyViewHolder> implements DraggableItemAdapter<PlaylistAdapter.MyViewHolder> {

    /**
     * Null until setListener is called; clicks do nothing while it is null.
     */
    private PlaylistItemListener listener;
    /**
     * Taken from the application at construction, so adapters built this way read and reorder the
     * same provider instance.
     */
    private PlaylistTracksDataProvider dataProvider;

    public PlaylistAdapter() {
        dataProvider = WishApplication.getPlaylistTracksDataProvider();
        // With stable ids on, getItemId must give each track a distinct value and keep that value
        // for the track when it moves.
        setHasStableIds(true);
    }

    public interface PlaylistItemListener {
        void onItemClick(PlayListVideo playListitem);

        void onItemRemove(PlayListVideo playListitem);
    }

    /**
     * Static, so holders keep no reference to the adapter. The draggable base class supplies the
     * drag state flags that onBindViewHolder reads.
     */
    public static class MyViewHolder extends AbstractDraggableItemViewHolder {

        /**
         * mContainer receives row clicks and the drag backgrounds, and its position is the
         * reference point for the drag-handle hit test.
         */
        @Bind(R.id.container)
        View mContainer;

        @Bind(R.id.drag_handle)
        View mDragHandle;

        @Bind(R.id.selection_view)
        View selectionView;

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

        /**
         * layoutPlayListItem carries the now-playing highlight colour, kept apart from
         * mContainer's drag background.
         */
        @Bind(R.id.layout_playlistitem)
        View layoutPlayListItem;

        @Bind(R.id.views_text_view)
        TextView viewsTextView;

        public MyViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the track's row key, which stays with the track when moves renumber its order.
        return dataProvider.getItem(position).getVideoId();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the row's layout params be resolved.
        View v = inflater.inflate(R.layout.playlist_item, parent, false);

        return new MyViewHolder(v);
    }

    /**
     * Can be called before or after rows are bound, because the click handlers read this field at
     * click time, not at bind time.
     */
    public void setListener(PlaylistItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Captured as final so that the click handlers below report the track bound to this holder
        // on this bind.
        final PlayListVideo video = dataProvider.getItem(position);

        holder.titleTextView.setText(video.getTitle());

        holder.channelTextView.setText(video.getChannelName());

        holder.videoDurationTextView.setText(video.getDuration());

        holder.viewsTextView.setText(video.getViewsCount());

        // The thumbnail loads asynchronously, and the placeholder icon shows until it arrives.
        // Loading into the same ImageView again replaces Picasso's earlier request for that view.
        Picasso.with(WishApplication.getAppContext())
                .load(video.getThumbnailUrl())
                .placeholder(R.mipmap.ic_play)
                .into(holder.thumbnailImageView);

        // A new listener is set on every bind, replacing the one from the holder's previous item.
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
            }
        });

        // Reset to the default colour first, because a recycled holder may still carry the
        // highlight from its earlier track.
        holder.layoutPlayListItem.setBackgroundColor(ContextCompat.getColor(WishApplication.getAppContext(), R.color.grid_view_background));

        // The highlight needs all of these: a player view exists, it has a current video, that
        // video's id equals this track's getId, and PlayerService is running. For example, a
        // matching id while the service is stopped leaves the default colour.
        if (WishApplication.getYouTubePlayerView() != null) {

            YoutubeVideo youTubeVideo = WishApplication.getYouTubePlayerView().getCurrentVideo();

            if (youTubeVideo != null) {

                if (video.getId().equals(youTubeVideo.getVideoId()) && WishApplication.isServiceRunning(PlayerService.class))
                    holder.layoutPlayListItem.setBackgroundColor(ContextCompat.getColor(WishApplication.getAppContext(), R.color.colorPrimary));

            }
        }

        // background follows the holder's drag state flags (top bit: state updated)

        final int dragState = holder.getDragStateFlags();
        // If the updated flag is clear, the container keeps whatever background it already had.
        if ((dragState & DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId;

            // The active flag is tested first, so a holder with both the active and the dragging
            // flag gets the active drawable.
            if ((dragState & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;

                // View.getForeground exists only from API 23 (M), so older devices skip passing
                // the foreground to ViewUtils.clearDrawableState.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    ViewUtils.clearDrawableState(holder.mContainer.getForeground());
            } else if ((dragState & DraggableItemConstants.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.bg_item_dragging_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }

            holder.mContainer.setBackgroundResource(bgResId);
        }

    }

    @Override
    public int getItemCount() {
        // Read from the provider on every call rather than cached, so it follows moves and
        // removals made there.
        return dataProvider.getCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A move onto the same position changes nothing, so neither the provider nor the
        // RecyclerView is touched.
        if (fromPosition == toPosition) {
            return;
        }

        // The provider is reordered before notifyItemMoved is called with the same positions, so the data
        // already matches when the move is announced.
        dataProvider.moveItem(fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        final View dragHandle = holder.mDragHandle;
        final View containerView = holder.mContainer;

        // The touch point is shifted by the container's left and top plus its translation, which
        // is rounded by adding 0.5 and truncating. For example, left 16 and translationX 3.6 give
        // l = 16 + 4 = 20, so a touch at x = 50 is tested at 30.
        final int l = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int t = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        // Returns true only when ScreenHelper.hitTest accepts the shifted point for the drag
        // handle view.
        return ScreenHelper.hitTest(dragHandle, x - l, y - t);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // Returns null for every row, supplying no range for any item.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Every drop position is accepted, so a row can be moved anywhere in the list.
        return true;
    }

    /**
     * Both drag lifecycle hooks are empty; the provider changes only in onMoveItem.
     */
    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }
}
