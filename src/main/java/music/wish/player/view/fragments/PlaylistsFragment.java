/*
 * Shows the current playlist's tracks in a vertical RecyclerView with drag-and-drop, and acts on
 * the clicks and removals its adapter reports. A static instance is set in onCreateView and
 * cleared in onDestroyView. While a view exists, it lets other code call refreshPlaylists to
 * redraw the list. A click loads the track in PlayerService, starting and binding the service
 * first when the application holds none.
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
import music.wish.player.player.PlayerService;
import music.wish.player.view.adapter.PlaylistAdapter;

public class PlaylistsFragment extends BaseFragment implements PlaylistAdapter.PlaylistItemListener {

    private RecyclerView recyclerView;
    private RecyclerViewDragDropManager dragDropManager;
    private PlaylistAdapter adapter;

    /**
     * Non-null only between onCreateView and onDestroyView, so static refresh calls do nothing
     * while no view exists.
     */
    private static PlaylistsFragment instance;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onItemClick(final PlayListVideo video) {

        // A null video is ignored.
        if(video != null) {

            // With no service registered, the service is started with the start-foreground action
            // and then bound. The video loads only once the connection arrives, since the service
            // instance may not exist before.
            if(WishApplication.getPlayerService() == null) {
                Intent startIntent = new Intent(WishApplication.getAppContext(), PlayerService.class);
                startIntent.setAction("music.wish.player.action.startforeground");
                WishApplication.getAppContext().startService(startIntent);
                // BIND_NOT_FOREGROUND keeps this binding from raising the service's scheduling
                // priority to the caller's foreground level.
                WishApplication.getAppContext().bindService(startIntent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        PlayerService.getInstance().loadVideo(video.getYoutubeVideo());
                        // The service was started, so it keeps running once unbound.
                        WishApplication.getAppContext().unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // The connection is also released if the service goes away before it is
                        // unbound normally.
                        WishApplication.getAppContext().unbindService(this);
                    }
                }, Context.BIND_NOT_FOREGROUND);
            } else {
                // The service already exists, so the video loads at once with no binding.
                PlayerService.getInstance().loadVideo(video.getYoutubeVideo());
            }
        }
    }


    @Override
    public void onItemRemove(PlayListVideo video) {
        // Removes the video from the shared tracks data provider, then redraws this list.
        WishApplication.getPlaylistTracksDataProvider().removeVideo(video);
        refreshAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = this.inflater.inflate(R.layout.fragment_playlists, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        dragDropManager = new RecyclerViewDragDropManager();
        // The drawable is cast to NinePatchDrawable, so the shadow resource must be a nine-patch
        // or the cast fails.
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));
        recyclerView.setLayoutManager(layoutManager);
        // Set before setupRecyclerView so refreshPlaylists reaches this fragment as soon as the
        // list exists.
        instance = this;
        setupRecyclerView();


        return view;
    }

    public static void refreshPlaylists() {

        if (instance != null) {
            instance.refreshAdapter();
        }
    }

    private void setupRecyclerView() {
        adapter = new PlaylistAdapter();
        // The manager wraps the adapter. The wrapped adapter, not the raw one, must be set on
        // the RecyclerView.
        wrappedAdapter = dragDropManager.createWrappedAdapter(adapter);

        recyclerView.setAdapter(wrappedAdapter);

        // Attached after the wrapped adapter is set on the RecyclerView.
        dragDropManager.attachRecyclerView(recyclerView);

        adapter.setListener(this);
    }

    private void refreshAdapter() {

        // The adapter is null until setupRecyclerView runs, so early refreshes are skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so static calls stop reaching a fragment whose views are gone.
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
