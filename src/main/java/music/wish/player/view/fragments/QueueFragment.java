/*
 * Shows the track list as a queue in a vertical RecyclerView with drag-and-drop, and plays or
 * removes the items its adapter reports. Each played video is also added to the recent data
 * provider, and the recent view is refreshed. A static instance, set in onCreateView and cleared
 * in onDestroyView, backs playIfVisible and refreshQueue. Both calls do nothing while no view
 * exists. Removal edits the same playlist tracks data provider that PlaylistsFragment uses.
 */
package music.wish.player.view.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model.PlayListVideo;
import music.wish.player.model.RecentVideo;
import music.wish.player.player.PlayerService;
import music.wish.player.view.adapter.QueueAdapter;

public class QueueFragment extends BaseFragment implements QueueAdapter.QueueItemListener {

    private RecyclerView recyclerView;
    private RecyclerViewDragDropManager dragDropManager;
    private QueueAdapter adapter;

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private static QueueFragment instance;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onItemClick(final PlayListVideo video) {

        // A null video is ignored.
        if(video != null) {

            // With no service registered, the service is started and bound. Loading, list refresh
            // and recents logging all wait for the connection.
            if(WishApplication.getPlayerService() == null) {
                Intent startIntent = new Intent(WishApplication.getAppContext(), PlayerService.class);
                startIntent.setAction("music.wish.player.action.startforeground");
                WishApplication.getAppContext().startService(startIntent);
                WishApplication.getAppContext().bindService(startIntent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        PlayerService.getInstance().loadVideo(video.getYoutubeVideo());
                        // The list refreshes only after the service connects, so the playing item
                        // is shown correctly.
                        QueueFragment.this.refreshAdapter();
                        // The recent entry is built from the same video that was just loaded.
                        RecentVideo recentVideo = new RecentVideo();
                        recentVideo.initWithYoutubeVideo(video.getYoutubeVideo());
                        WishApplication.getRecentDataProvider().addVideo(recentVideo);
                        RecentViewFragment.refreshInstance();
                        // The service was started, so it keeps running once unbound.
                        WishApplication.getAppContext().unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Releases the connection if the service goes away before the normal
                        // unbind.
                        WishApplication.getAppContext().unbindService(this);
                    }
                }, Context.BIND_NOT_FOREGROUND);
            } else {
                PlayerService.getInstance().loadVideo(video.getYoutubeVideo());
                // As on the other path, the video is also logged to recents and the recent view is
                // refreshed.
                RecentVideo recentVideo = new RecentVideo();
                recentVideo.initWithYoutubeVideo(video.getYoutubeVideo());
                WishApplication.getRecentDataProvider().addVideo(recentVideo);
                RecentViewFragment.refreshInstance();
                refreshAdapter();
            }
        }
    }

    /**
     * Plays through the fragment only while instance is set, that is while its view exists. The
     * check does not consider whether the fragment is on screen.
     */
    public static void playIfVisible(final PlayListVideo video) {

        if(instance != null) {
            instance.onItemClick(video);
        }
    }


    @Override
    public void onItemRemove(PlayListVideo video) {
        // Removes the video from the shared playlist tracks data provider, then redraws the queue.
        WishApplication.getPlaylistTracksDataProvider().removeVideo(video);
        refreshAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = this.inflater.inflate(R.layout.fragment_currentqueue, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        dragDropManager = new RecyclerViewDragDropManager();
        // The shadow resource must be a nine-patch, or the cast fails.
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));
        recyclerView.setLayoutManager(layoutManager);
        // Set before setupRecyclerView so static calls reach this fragment once its list exists.
        instance = this;
        setupRecyclerView();


        return view;
    }

    public static void refreshQueue() {

        if (instance != null) {
            instance.refreshAdapter();
        }
    }

    private void setupRecyclerView() {
        adapter = new QueueAdapter();
        // The wrapped adapter is set on the RecyclerView in place of the raw QueueAdapter.
        wrappedAdapter = dragDropManager.createWrappedAdapter(adapter);

        recyclerView.setAdapter(wrappedAdapter);

        // Attached after the wrapped adapter is set.
        dragDropManager.attachRecyclerView(recyclerView);

        adapter.setListener(this);
    }

    private void refreshAdapter() {

        // Skipped while the adapter has not been created yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so static calls no longer reach a destroyed view.
        instance = null;
    }

}
