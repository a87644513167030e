/*
 * Shows top videos in a grid with pull-to-refresh. onCreate picks the layout and records the
 * fragment in a static field, which onDestroy clears if it still points at this fragment.
 * onCreateView builds a new TopVideoAdapter, attaches it, calls reload and then notifies it
 * through that field. refreshInstance and refreshIfCreated both redraw the recorded fragment's
 * list, so other classes can update it without holding a reference.
 */
package music.wish.player.view.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import music.wish.player.R;

/**
 * Top videos fragment
 *
 *
 */
public class TopVideoFragment extends OptionsFragment implements  SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static pointer to the last fragment created, until it is destroyed; shared by
     * refreshInstance and refreshIfCreated.
     */
    private static TopVideoFragment instance;

    music.wish.player.view.adapter.TopVideoAdapter adapter;

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    protected RecyclerView recycler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView inflates layoutRes; with layoutRes at 0, inflate would
        // throw Resources.NotFoundException.
        setLayout(R.layout.fragment_topvideo);
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only if no newer TopVideoFragment has replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onRefresh() {
        // The Runnable stops the swipe spinner when the adapter runs it. The adapter exists
        // because the swipe listener is registered only in onCreateView.
        adapter.fetchVideos(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private View loadingBar = null;

    private int layoutRes = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(layoutRes, container, false);
        ButterKnife.bind(this, root);
        loadingBar = root.findViewById(R.id.loading_progress_bar);

        recycler = (RecyclerView) root.findViewById(R.id.rv_genrevideos);
        // A fresh adapter on every view creation, so items from an earlier view are not carried
        // over.
        adapter = new music.wish.player.view.adapter.TopVideoAdapter(getActivity());

        recycler.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.video_grid_num_columns)));
        recycler.setAdapter(adapter);
        adapter.setLoadingView(loadingBar);
        adapter.reload();

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        adapter.setListener(new music.wish.player.view.adapter.TopVideoAdapter.LoadListener()
        {
        });
        // instance is set in onCreate, so this refreshes the new adapter straight after reload().
        refreshIfCreated();

        return root;
    }

    protected void setLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public static void refreshInstance() {
        if (instance != null) {
            instance.refreshAdapter();
        }

    }

    /**
     * Same body as refreshInstance: it notifies the recorded fragment's adapter and does nothing
     * when no fragment is recorded or its adapter is null.
     */
    public static void refreshIfCreated() {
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
}
