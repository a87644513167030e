/*
 * Shows a paged list of videos for a genre query, with one row type and no header. reload clears
 * the rows, prepares a new fetcher with the stored query and starts the first page, and binding
 * the last row starts the next page; the adapter passes itself to each task as the
 * PagedVideoTask.Items receiver. setQuery and setLoadingView must run before reload, since it
 * reads both fields. Each row highlights the video the player service is playing and has a button
 * that adds the video to the playlist or removes it.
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
import music.wish.player.util.Settings2;
import music.wish.player.util.ToastUtils;
import music.wish.player.model.PlayListVideo;
import music.wish.player.player.PlayerService;
import music.wish.player.task.GenreVideoFetcher;
import music.wish.player.task.GenreVideoTask;
import music.wish.player.task.PagedVideoTask;
import music.wish.player.view.fragments.PlaylistsFragment;

public class GenreVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PagedVideoTask.Items {
    /**
     * Null until reload runs; while null, fetchVideos and end-of-list paging start nothing.
     */
    private GenreVideoFetcher loader;
    /**
     * Holds only tasks started by end-of-list paging; tasks from reload and fetchVideos are not
     * kept, so the running check in onBindViewHolder sees only paging tasks.
     */
    private GenreVideoTask task;
    private boolean showDetails = true;
    private Context context;
    private View loadingView = null;
    /**
     * Typed as Object, so onBindViewHolder checks that each item is a YoutubeVideo before binding.
     */
    private List<Object> items = new ArrayList<>();
    private String query;
    private RecyclerView recyclerView;

    private GenreVideoAdapter(Context context, boolean showDetails) {
        this.context = context;
        loader = null;
        this.showDetails = showDetails;
    }

    public GenreVideoAdapter(Context context) {
        this(context, true);
    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Each call builds a fresh fetcher so paging starts over for the current query; if prepare
     * throws IOException the trace is printed and no first page starts.
     */
    public void reload() {
        try {
            clearItems();
            loader = new GenreVideoFetcher();
            loader.prepare(query);
            new GenreVideoTask(loader, this, loadingView).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_video_item, parent, false);
        return new GenreViewHolder(v);
    }

    public void fetchVideos(Runnable runnable) {
        if (loader != null) {
            new GenreVideoTask(loader, this, runnable).start();
        }
    }

    public void clearItems() {
        // The count is read before clearing, so the removed range covers every row that was shown,
        // e.g. 20 rows from position 0.
        int size = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // When the last row is bound, the next page is requested, unless the previous page is
        // still loading.
        if (position >= getItemCount() - 1 && loader != null && (task == null || task.getStatus() != AsyncTask.Status.RUNNING)) {
            task = new GenreVideoTask(loader, this, loadingView);
            task.start();
        }

        GenreViewHolder holder = (GenreViewHolder) viewHolder;
        // Bind each item's data to the view
        if (viewHolder != null) {
            // A non-video item leaves the recycled row as it was and skips highlight and button
            // setup.
            if (!(getItem(position) instanceof YoutubeVideo)) return;
            holder.bindVideo((YoutubeVideo) getItem(position), context, showDetails);
        }
        YoutubeVideo video = (YoutubeVideo) getItem(position);
        // The background is reset first because holders are recycled, so a row that last showed
        // the playing video would otherwise keep its highlight.
        holder.layoutGenreItem.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(WishApplication.getAppContext(), R.color.grid_view_background));
        if (WishApplication.getYouTubePlayerView() != null) {
            YoutubeVideo currentVideo = WishApplication.getYouTubePlayerView().getCurrentVideo();
            // The row is highlighted only when the ids match and PlayerService is running;
            // otherwise the normal background is set again.
            if (currentVideo != null && video.getId().equals(currentVideo.getId())
                    & WishApplication.isServiceRunning(PlayerService.class)) {
                holder.layoutGenreItem.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(WishApplication.getAppContext(), R.color.colorPrimary));
            } else {
                holder.layoutGenreItem.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(WishApplication.getAppContext(), R.color.grid_view_background));
            }
        }
        // The listener is set on every bind so it captures this row's video rather than the one
        // the recycled holder showed before.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayListVideo playListVideo = new PlayListVideo();
                playListVideo.initWithYoutubeVideo(video);
                // A video absent from the playlist manager is added to the playlist stored in
                // Settings2, and that id is recorded on the video; a present one is removed and
                // the id cleared, as the icon shows.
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

                // Rebinding every row redraws the add or check icon from the provider, and the
                // playlists screen is refreshed to show the change.
                notifyDataSetChanged();
                PlaylistsFragment.refreshPlaylists();
            }
        });

        // The icon is derived from the playlist manager instead of video.playlistID, so it stays
        // correct even if another screen changed the playlist.
        PlayListVideo playListVideo = new PlayListVideo();
        playListVideo.initWithYoutubeVideo(video);
        playListVideo.playlistID = video.playlistID;
        if (WishApplication.getPlaylistTracksDataProvider().hasVideo(playListVideo)) {
            holder.addDrawable.setImageResource(R.drawable.ic_check_white_24dp);
        } else {
            holder.addDrawable.setImageResource(R.drawable.ic_add_white_24dp);
        }
    }

    /**
     * Used by reload and end-of-list paging, so it must be set before either runs.
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Only stored; it takes effect at the next reload.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Appends after any existing rows; the data set is notified even when the list is null or
     * empty.
     */
    public void addItems(List<YoutubeVideo> newItems) {
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
        }

        notifyDataSetChanged();
    }

}
