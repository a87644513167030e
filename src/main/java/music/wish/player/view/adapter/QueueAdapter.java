/*
 * Lists the same tracks as the playlist screen, since it reads the provider from
 * WishApplication.getPlaylistTracksDataProvider, using the queue_item row layout. Binding fills
 * title, channel, duration and thumbnail, forwards row and remove clicks to the QueueItemListener,
 * and colours the row of the video playing while PlayerService runs. Drag reordering works as in
 * the playlist adapter: a touch on the drag handle starts a drag, and onMoveItem reorders the
 * shared provider before notifying the RecyclerView, so a move made here changes the order the
 * playlist adapter reads as well.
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

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.MyViewHolder> implements DraggableItemAdapter<QueueAdapter.MyViewHolder> {

    /**
     * Stays null until setListener is called, and clicks are ignored until then.
     */
    private QueueItemListener listener;
    /**
     * The same provider instance the playlist adapter uses, so both adapters see each other's
     * moves.
     */
    private PlaylistTracksDataProvider dataProvider;


    public QueueAdapter() {
        dataProvider = WishApplication.getPlaylistTracksDataProvider();
        // Stable ids keep row identity across moves; ids come from each track's row key.
        setHasStableIds(true);
    }

    public interface QueueItemListener {
        void onItemClick(PlayListVideo playListitem);

        void onItemRemove(PlayListVideo playListitem);
    }

    /**
     * Static holder with drag state support from its base class; it binds no views-count text.
     */
    public static class MyViewHolder extends AbstractDraggableItemViewHolder {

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
         * Holds the now-playing highlight colour, separate from mContainer's drag-state
         * background.
         */
        @Bind(R.id.layout_queueitem)
        View layoutQueueItem;


        public MyViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    @Override
    public long getItemId(int position) {
        // The stable id must be distinct per track and must stay with the track after a move; two
        // tracks returning the same value would clash in the RecyclerView's id-based bookkeeping.
        return dataProvider.getItem(position).getVideoId();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflated with attachToRoot false, so the RecyclerView attaches the row while parent
        // supplies the layout params.
        View v = inflater.inflate(R.layout.queue_item, parent, false);

        return new MyViewHolder(v);
    }

    /**
     * The handlers read this field when clicked, so a listener set after binding still receives
     * clicks.
     */
    public void setListener(QueueItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Final so that the click handlers report the item bound here, not whatever sits at this
        // position later.
        final PlayListVideo video = dataProvider.getItem(position);

        holder.titleTextView.setText(video.getTitle());

        holder.channelTextView.setText(video.getChannelName());

        holder.videoDurationTextView.setText(video.getDuration());

        // The thumbnail loads asynchronously into the row's image view, and the placeholder icon
        // shows meanwhile.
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

        // Reports the item to the listener only; this adapter does not change the provider or
        // notify the RecyclerView on removal.
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemRemove(video);
                }
            }
        });

        // The colour is reset first, so recycled rows lose an old highlight even when no player
        // view exists.
        holder.layoutQueueItem.setBackgroundColor(ContextCompat.getColor(WishApplication.getAppContext(), R.color.grid_view_background));
        if (WishApplication.getYouTubePlayerView() != null) {


            YoutubeVideo youTubeVideo = WishApplication.getYouTubePlayerView().getCurrentVideo();

            // All three conditions must hold for colorPrimary. The else branch writes the same
            // default colour that was set just above.
            if (youTubeVideo != null && video.getId().equals(youTubeVideo.getVideoId()) && WishApplication.isServiceRunning(PlayerService.class))
                holder.layoutQueueItem.setBackgroundColor(ContextCompat.getColor(WishApplication.getAppContext(), R.color.colorPrimary));
            else
                holder.layoutQueueItem.setBackgroundColor(ContextCompat.getColor(WishApplication.getAppContext(), R.color.grid_view_background));
        }

        // background follows the holder's drag state flags (top bit: state updated)

        final int dragState = holder.getDragStateFlags();
        // Without the updated flag, the container background is left as it is.
        if ((dragState & DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId;

            // Active wins over dragging, because the active flag is tested first.
            if ((dragState & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;

                // View.getForeground exists only from API 23 (M), so the foreground is passed to
                // ViewUtils.clearDrawableState only on those devices.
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
        return dataProvider.getCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A zero-length move returns early with no provider change and no notification.
        if (fromPosition == toPosition) {
            return;
        }

        dataProvider.moveItem(fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        final View dragHandle = holder.mDragHandle;
        final View containerView = holder.mContainer;

        // Each translation is rounded by adding 0.5 and truncating. For example, top 8 and
        // translationY 2.4 give t = 8 + 2 = 10, so a touch at y = 30 is tested at 20.
        final int l = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int t = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        // A drag starts only if ScreenHelper.hitTest places the shifted point on the drag handle.
        return ScreenHelper.hitTest(dragHandle, x - l, y - t);


    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // No range is given for any row.
        return null;
    }

    /**
     * Every drop position is allowed.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    /**
     * Both drag lifecycle hooks are empty, so reordering happens only through onMoveItem.
     */
    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }
}
