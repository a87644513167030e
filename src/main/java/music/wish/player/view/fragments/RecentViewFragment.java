/*
 * Shows recently played videos in a vertical list and plays one when it is tapped. The
 * RecentVideoAdapter reports taps and removals back here; removals go to the app's
 * RecentDataProvider. onClear, the clear callback registered with the adapter, redraws the list. A
 * tap sends the video to PlayerService, first starting and binding the service when the
 * application holds none. A public static instance, set when the view is made, lets
 * refreshInstance redraw the list from other classes.
 */
package music.wish.player.view.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model.RecentVideo;
import music.wish.player.player.PlayerService;
import music.wish.player.repository.RecentDataProvider;
import music.wish.player.view.activity.MainActivity;
import music.wish.player.view.adapter.RecentVideoAdapter;

public class RecentViewFragment extends BaseFragment implements RecentDataProvider.OnClearListener,RecentVideoAdapter.RecentItemListener {

    private static final String TAG = RecentViewFragment.class.getSimpleName();
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Set in onCreateView to the fragment whose view was made last. refreshInstance and onClear
     * both go through it.
     */
    public static RecentViewFragment instance;

    protected LayoutInflater mainInflater;
    protected MainActivity mainActivity;

    private RecyclerView.LayoutManager layoutManager;

    private RecentVideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_recent, container, false);
        // Vertical and not reversed, so items appear top to bottom in adapter order.
        layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        ButterKnife.bind(this, root);
        instance = this;

        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new RecentVideoAdapter();
        adapter.setListener(this);
        adapter.setClearListener(this);
        mRecyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mainActivity = (MainActivity) activity;
        mainInflater = LayoutInflater.from(this.mainActivity);
    }


    @Override
    public void onItemClick(final RecentVideo video) {
        if (video!= null) {

            // With no player service held, the service is started with the startforeground action
            // and then bound. The video loads only after the binding connects. The binding is then
            // dropped, and the started service keeps running.
            if (WishApplication.getPlayerService() == null) {
                Intent intent = new Intent(WishApplication.getAppContext(), PlayerService.class);
                intent.setAction("music.wish.player.action.startforeground");
                WishApplication.getAppContext().startService(intent);
                WishApplication.getAppContext().bindService(intent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // video is final so this callback can read it. The service is reached
                        // through PlayerService.getInstance, not through the IBinder passed in.
                        PlayerService.getInstance().loadVideo(video.getYoutubeVideo());
                        WishApplication.getAppContext().unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        WishApplication.getAppContext().unbindService(this);
                    }
                }, Context.BIND_NOT_FOREGROUND);
            } else {
                // The service is already present, so the video loads at once.
                PlayerService.getInstance().loadVideo(video.getYoutubeVideo());
            }
        }
    }

    @Override
    public void onItemRemove(RecentVideo video) {
        // Only the provider changes here; this method does not notify the adapter.
        WishApplication.getRecentDataProvider().removeVideo(video);
    }

    public static void refreshInstance() {
        if (instance != null) {
            instance.refreshAdapter();
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClear() {
        // This goes through the static instance, so it redraws the fragment whose view was created
        // last, which may not be this one.
        refreshInstance();
    }

    public static void clearRecent(){
        // Static, so callers need no fragment. It empties the provider and does not redraw the
        // list itself.
        WishApplication.getRecentDataProvider().clear();
    }
}
