/*
 * Shows a paged list of popular videos as plain rows with no header. The constructor prepares a
 * PopularVideoFetcher, reload clears the rows and starts the first TopVideoLoadTask, and binding
 * the last row loads the next page until the fetcher reports it is done. Each task is handed this
 * adapter; addItems appends a page and notifies. Rows highlight the video the player service is
 * playing and toggle the video in the playlist.
 */
package music.wish.player.view.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.util.Logger;
import music.wish.player.util.Settings2;
import music.wish.player.util.ToastUtils;
import music.wish.player.model.PlayListVideo;
import music.wish.player.player.PlayerService;
import music.wish.player.task.PopularVideoFetcher;
import music.wish.player.task.TopVideoLoadTask;
import music.wish.player.view.fragments.PlaylistsFragment;

public class TopVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = TopVideoAdapter.class.getSimpleName();

    private PopularVideoFetcher loader;
    /**
     * Only tasks started by paging are stored here; those from reload and fetchVideos are not, so
     * the running check ignores them.
     */
    private TopVideoLoadTask task;
    protected List<Object> items = new ArrayList<>();
    private View loadingView = null;
    private Context context;
    RecyclerView recyclerView;

    public interface LoadListener {

    }

    private LoadListener listener;

    /**
     * No page loads here; reload or fetchVideos must run. An IOException from prepare is printed
     * and ignored.
     */
    public TopVideoAdapter(Context context) {
        this.context = context;
        loader = new PopularVideoFetcher();
        try {
            loader.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * The list is cleared first and refilled when the task delivers items; loadingView is passed to
     * the task.
     */
    public void reload() {
        clearItems();
        new TopVideoLoadTask(loader, this, loadingView).start();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.topvideo_item, parent, false);
        return new TopViewHolder(v);
    }

    /**
     * Loads one page with the runnable in place of loadingView; this task is not stored in the
     * task field.
     */
    public void fetchVideos(Runnable runnable) {
        if (loader != null) {
            new TopVideoLoadTask(loader, this, runnable).start();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Paging stops once the loader reports it is done, and it is also skipped until
        // setLoadingView has supplied a non-null view, and while the previous page is loading.
        if (position >= getItemCount() - 1 && loader != null && loadingView != null && !loader.isDone()
                && (task == null || task.getStatus() != AsyncTask.Status.RUNNING)) {
            Logger.log("Reached end of the videos");
            task = new TopVideoLoadTask(loader, this, loadingView);
            task.start();
        }
        TopViewHolder holder = (TopViewHolder) viewHolder;
        // Bind each item's data to the view
        if (viewHolder != null) {
            // An item that is not a YoutubeVideo returns before highlight and button setup,
            // leaving the recycled row unchanged.
            if (!(getItem(position) instanceof YoutubeVideo)) return;
                holder.bind((YoutubeVideo) getItem(position), context);

        }
        final YoutubeVideo video = (YoutubeVideo) getItem(position);
        // Reset before the player check, because holders are recycled and a row could otherwise
        // keep an earlier highlight.
        holder.layoutTopItem.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(WishApplication.getAppContext(), R.color.grid_view_background));

        if (WishApplication.getYouTubePlayerView() != null) {
            YoutubeVideo currentVideo = WishApplication.getYouTubePlayerView().getCurrentVideo();
            if (currentVideo != null) {
                // Both ids are logged whenever a video is current, before the comparison below.
                Logger.log("Video:" + video.getId());
                Logger.log("currentVideo:" + currentVideo.getId());
            }
            holder.layoutTopItem.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(WishApplication.getAppContext(), R.color.grid_view_background));
            // Highlighted only when the ids match and PlayerService is running; otherwise the
            // background reset just above stays.
            if (currentVideo != null && video.getId().equals(currentVideo.getId()) && WishApplication.isServiceRunning(PlayerService.class))
                holder.layoutTopItem.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(WishApplication.getAppContext(), R.color.colorPrimary));
        }

        // Set on each bind so the click uses this row's video and not the one the recycled holder
        // showed before.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayListVideo playListVideo = new PlayListVideo();
                playListVideo.initWithYoutubeVideo(video);
                // Tapping when the video is absent adds it to the playlist id from Settings2.
                // Otherwise it is removed and the id cleared.
                if (!WishApplication.getPlaylistTracksDataProvider().hasVideo(playListVideo)) {
                    video.playlistID = Settings2.getPlaylistId();
                    playListVideo.playlistID = video.playlistID;
                    WishApplication.getPlaylistTracksDataProvider().addVideo(playListVideo);
                    ToastUtils.showToast(context, context.getString(R.string.added_to_playlist));
                } else {
                    video.playlistID = null;
                    playListVideo.playlistID = video.playlistID;
                    WishApplication.getPlaylistTracksDataProvider().removeVideo(playListVideo);
                    ToastUtils.showToast(context, context.getString(R.string.removed_from_playlist));
                }
                // Rebinding redraws every row's icon from the provider, and the playlists screen
                // is refreshed.
                notifyDataSetChanged();
                PlaylistsFragment.refreshPlaylists();
            }
        });

        PlayListVideo playListVideo = new PlayListVideo();
        playListVideo.initWithYoutubeVideo(video);
        playListVideo.playlistID = video.playlistID;
        // The icon is read from the provider, not from video.playlistID, so it matches the stored
        // playlist.
        if (WishApplication.getPlaylistTracksDataProvider().hasVideo(playListVideo)) {
            holder.addDrawable.setImageResource(R.drawable.ic_check_white_24dp);
        } else {
            holder.addDrawable.setImageResource(R.drawable.ic_add_white_24dp);
        }
    }

    /**
     * Until this supplies a non-null view, binding the last row never loads another page.
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Clears the list
     */
    public void clearItems() {
        // Read before clearing, so the removed range covers every shown row, e.g. 30 rows from
        // position 0.
        int size = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public int getItemCount() {
        // There is no header row, so the count equals the list size.
        return items.size();
    }


    protected Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Appends after existing rows and notifies even when the list is null or empty.
     */
    public void addItems(List<YoutubeVideo> newItems) {
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
        }

        notifyDataSetChanged();
    }

}
