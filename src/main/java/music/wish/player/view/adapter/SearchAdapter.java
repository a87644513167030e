/*
 * Shows paged search results as plain video rows with no header. Both constructors create and
 * prepare a PagedVideoFetcher and build a task that is not started; search resets the fetcher and
 * sets its query, and fetchResults or a bind at the last row executes a task that receives this
 * adapter as its PagedVideoTask.Items. The task field holds the most recently built task, which
 * cancelSearch cancels and the paging check inspects. Rows highlight the playing video and toggle
 * the video's playlist membership.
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
import music.wish.player.task.PagedVideoFetcher;
import music.wish.player.task.PagedVideoTask;
import music.wish.player.view.fragments.PlaylistsFragment;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PagedVideoTask.Items {
    private final static String TAG = SearchAdapter.class.getSimpleName();

    private PagedVideoFetcher loader;
    private boolean showDetails = true;
    private PagedVideoTask task;
    private Context context;
    private View loadingView = null;
    /**
     * Typed as Object, so binding checks that each item is a YoutubeVideo first.
     */
    protected List<Object> items = new ArrayList<>();
    RecyclerView recyclerView;

    /**
     * loadingView is still null here, so the initial task is built without a loading view.
     */
    public SearchAdapter(Context context, boolean showDetails) {
        this.context = context;
        loader = null;
        this.showDetails = showDetails;
        loader = new PagedVideoFetcher();
        try {
            loader.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Built but not executed, so its status is PENDING; this lets the first bind at the list
        // end start a page and gives cancelSearch a task before any search.
        task = new PagedVideoTask(loader, this, loadingView);
    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * After the two-argument constructor runs, the fetcher and the unstarted task are built again,
     * so this adapter keeps the second pair.
     */
    public SearchAdapter(Context context) {
        this(context, true);

        this.context = context;
        loader = new PagedVideoFetcher();
        try {
            loader.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        task = new PagedVideoTask(loader, this, loadingView);
    }

    /**
     * The query is passed to the loader after a reset. No results load until fetchResults
     * or a bind at the end of the list runs a task.
     */
    public void search (String query) {
        // The fetcher is reset before the new query is set; rows already shown are not cleared
        // here, which is left to clearItems.
        loader.reset();
        loader.setQuery(query);
    }

    /**
     * Cancels the task last started by fetchResults or by paging in onBindViewHolder, which are
     * held in the field, so its page is not added.
     */
    public void cancelSearch() {
        task.cancel(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
        return new SearchViewHolder(v);
    }

    public void fetchResults(Runnable runnable) {
        if (loader != null) {
            // Stored so cancelSearch and the paging check act on this task; the runnable goes to
            // the task instead of loadingView.
            task = new PagedVideoTask(loader, this, runnable);
            task.execute();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binding the last row starts another page, unless a page is still loading.
        if (position >= getItemCount() - 1 && loader != null && task.getStatus() != AsyncTask.Status.RUNNING) {
            // loadingView is passed here, so paging started after setLoadingView uses that view.
            task = new PagedVideoTask(loader, this, loadingView);
            task.execute();
        }
        SearchViewHolder holder = (SearchViewHolder) viewHolder;
        // Bind each item's data to the view
        if (viewHolder != null) {
            // Non-video items leave the row untouched and skip the rest of the bind.
            if (!(getItem(position) instanceof YoutubeVideo)) return;
            holder.bind((YoutubeVideo) getItem(position), context, showDetails);
        }
        final YoutubeVideo video = (YoutubeVideo) getItem(position);
        // Reset first because holders are recycled, so an old highlight does not carry over.
        holder.layoutSearchItem.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(WishApplication.getAppContext(), R.color.grid_view_background));

        if (WishApplication.getYouTubePlayerView() != null) {
            YoutubeVideo currentVideo = WishApplication.getYouTubePlayerView().getCurrentVideo();
            // Highlighted only when the ids match and PlayerService is running.
            if (currentVideo != null && video.getId().equals(currentVideo.getId()) && WishApplication.isServiceRunning(PlayerService.class))
                holder.layoutSearchItem.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(WishApplication.getAppContext(), R.color.colorPrimary));
        }

        // Set on each bind so the click acts on this row's video, not the one the recycled holder
        // showed earlier.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayListVideo playListVideo = new PlayListVideo();
                playListVideo.initWithYoutubeVideo(video);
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
                // Rebinding redraws each row's add or check icon from the provider.
                notifyDataSetChanged();
                PlaylistsFragment.refreshPlaylists();
            }
        });

        PlayListVideo playListVideo = new PlayListVideo();
        playListVideo.initWithYoutubeVideo(video);
        playListVideo.playlistID = video.playlistID;
        // The icon follows the provider's answer, not video.playlistID, so changes made on other
        // screens show here.
        if (WishApplication.getPlaylistTracksDataProvider().hasVideo(playListVideo)) {
            holder.addDrawable.setImageResource(R.drawable.ic_check_white_24dp);
        } else {
            holder.addDrawable.setImageResource(R.drawable.ic_add_white_24dp);
        }
    }

    protected Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears the list
     */
    public void clearItems() {
        // Counted before clearing, so e.g. 25 rows are removed from position 0.
        int size = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * New results go after existing rows; notify runs even when nothing was added.
     */
    public void addItems(List<YoutubeVideo> newItems) {
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
        }

        notifyDataSetChanged();
    }


}
