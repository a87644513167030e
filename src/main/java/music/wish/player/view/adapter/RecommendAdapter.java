/*
 * Shows recommended videos under a header row, using BaseVideoAdapter so adapter position 0 is the
 * header and item rows start at 1. The constructor creates and prepares a SearchVideoFetcher,
 * setQuery hands the query to it, and refresh clears the rows and starts the first page; binding
 * the last row starts each later page. Tapping the header switches RecommendActivity to page 0.
 * Item rows highlight the playing video and toggle the video's playlist membership, refreshing the
 * playlists and queue screens.
 */
package music.wish.player.view.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.IOException;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.util.Settings2;
import music.wish.player.util.ToastUtils;
import music.wish.player.model.PlayListVideo;
import music.wish.player.player.PlayerService;
import music.wish.player.task.SearchVideoFetcher;
import music.wish.player.task.PagedVideoTask;
import music.wish.player.task.SearchVideoTask;
import music.wish.player.view.activity.RecommendActivity;
import music.wish.player.view.fragments.PlaylistsFragment;
import music.wish.player.view.fragments.QueueFragment;

public class RecommendAdapter extends BaseVideoAdapter<YoutubeVideo, RecyclerView.ViewHolder> implements PagedVideoTask.Items {
    private static final String TAG = RecommendAdapter.class.getSimpleName();

    private SearchVideoFetcher loader;
    private boolean showDetails = true;
    private View loadingView = null;
    /**
     * The latest task from refresh, fetchVideos or paging; onBindViewHolder checks its status, so
     * paging waits while the stored task is still running.
     */
    private SearchVideoTask task = null;
    private String query;

    /**
     * The fetcher is prepared here, before any query is set; the query reaches it later through
     * setQuery.
     */
    public RecommendAdapter(Context context, boolean showDetails) {
        super(context);

        this.showDetails = showDetails;
        loader = new SearchVideoFetcher();
        reload();
    }

    /**
     * After the two-argument constructor runs, its fetcher is replaced by a new one that is
     * prepared again, so this adapter keeps the second instance.
     */
    public RecommendAdapter(Context context) {
        this(context, true);

        loader = new SearchVideoFetcher();
        reload();
    }

    /**
     * Only prepares the fetcher; rows are neither cleared nor loaded, and an IOException is
     * printed and ignored.
     */
    public void reload() {
        try {
            loader.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
        // The inherited clearItems counts the header too, so 5 videos remove 6 rows from position
        // 0.
        clearItems();
        task = new SearchVideoTask(loader, this, loadingView);
        task.start();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // BaseVideoAdapter.getItemViewType returns 1 for every position after 0, so type 1 gets a
        // video row and type 0 gets the header.
        if (viewType == 1) {
            // Inflate the item layout
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_item, parent, false);
            holder = new RecommendViewHolder(v);
        } else {
            // Inflate the item layout
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_header_item, parent, false);
            holder = new RecommendHeaderViewHolder(v);
        }
        // Return the new holder instance
        return holder;
    }


    public void loadVideos() {
        fetchVideos(null);
    }

    /**
     * The task is stored so the paging check in onBindViewHolder sees it; a null runnable, as from
     * loadVideos, is passed through as is.
     */
    public void fetchVideos(Runnable runnable) {
        if (loader != null) {
            task = new SearchVideoTask(loader, this, runnable);
            task.start();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof RecommendViewHolder) {

            RecommendViewHolder holder = (RecommendViewHolder) viewHolder;
            // Bind each item's data to the view
            if (viewHolder != null) {
                // getItem subtracts the header, so position 1 binds items.get(0).
                holder.bind(getItem(position), getContext(), showDetails);
            }

            // The last adapter position includes the header, so with 5 videos the count is 6 and
            // binding position 5 triggers the next page, unless a page is still loading.
            if (position >= getItemCount() - 1 && loader != null && (task == null || task.getStatus() != AsyncTask.Status.RUNNING)) {
                task = new SearchVideoTask(loader, this, loadingView);
                task.start();
            }

            final YoutubeVideo video = getItem(position);
            // Reset first because holders are recycled; without it a row could keep the playing
            // highlight of the video it showed before.
            holder.layoutRecommendItem.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(WishApplication.getAppContext(), R.color.grid_view_background));

            if (WishApplication.getYouTubePlayerView() != null) {
                YoutubeVideo currentVideo = WishApplication.getYouTubePlayerView().getCurrentVideo();
                // The highlight needs a matching id and a running PlayerService.
                if (currentVideo != null && video.getId().equals(currentVideo.getId()) && WishApplication.isServiceRunning(PlayerService.class))
                    holder.layoutRecommendItem.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(WishApplication.getAppContext(), R.color.colorPrimary));
            }

            // Tapping the thumbnail or the channel does the same thing: the holder's listener adds
            // the video to the queue, switches the activity to page 0 and plays it.

            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayListVideo playListVideo = new PlayListVideo();
                    playListVideo.initWithYoutubeVideo(video);
                    if (!WishApplication.getPlaylistTracksDataProvider().hasVideo(playListVideo)) {
                        video.playlistID = Settings2.getPlaylistId();
                        playListVideo.playlistID = video.playlistID;
                        WishApplication.getPlaylistTracksDataProvider().addVideo(playListVideo);
                        ToastUtils.showToast(getContext(), getContext().getString(R.string.added_to_playlist));
                    } else {
                        video.playlistID = null;
                        playListVideo.playlistID = video.playlistID;
                        WishApplication.getPlaylistTracksDataProvider().removeVideo(playListVideo);
                        ToastUtils.showToast(getContext(), getContext().getString(R.string.removed_from_playlist));
                    }

                    // Rebinding redraws every icon from the provider; the playlists and queue
                    // screens are refreshed as well.
                    notifyDataSetChanged();
                    PlaylistsFragment.refreshPlaylists();
                    QueueFragment.refreshQueue();
                }
            });

            // The check icon marks a video the provider already holds; any other video gets the
            // add icon.
            PlayListVideo playListVideo = new PlayListVideo();
            playListVideo.initWithYoutubeVideo(video);
            playListVideo.playlistID = video.playlistID;
            if (WishApplication.getPlaylistTracksDataProvider().hasVideo(playListVideo)) {
                holder.addDrawable.setImageResource(R.drawable.ic_check_white_24dp);
            } else {
                holder.addDrawable.setImageResource(R.drawable.ic_add_white_24dp);
            }
        } else if (viewHolder instanceof RecommendHeaderViewHolder) {
            RecommendHeaderViewHolder holder = (RecommendHeaderViewHolder) viewHolder;
            // The header carries no item data, so binding it only sets the click that switches
            // RecommendActivity to page 0.
            holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendActivity.selectPageStatic(0);
                }
            });
        }
    }

    /**
     * Read when refresh or paging builds a task; fetchVideos uses its runnable instead.
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * The query goes to the fetcher at once, but nothing reloads; call refresh to load results for
     * it.
     */
    public void setQuery(String query) {
        this.query = query;
        loader.setQuery(query);
    }

    /**
     * Holds the header row's layout, found by id, for the click set in onBindViewHolder.
     */
    class RecommendHeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout headerLayout;

        public RecommendHeaderViewHolder(View view) {
            super(view);
            headerLayout = (LinearLayout) view.findViewById(R.id.layout_recommend_header);
        }
    }
}
