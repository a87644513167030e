/*
 * Shows videos related to the one currently loaded in the app's YouTube player view, in a grid
 * with pull-to-refresh. onCreateView reads the current video's id and, when there is one, gives it
 * to a RecommendAdapter as the query, attaches the adapter and refreshes it; otherwise it only
 * shows a toast. Each resume calls reloadContent, which sets the query again from the stored id
 * and refreshes. A static instance set in onCreate lets refreshInstance redraw the list from other
 * classes.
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
import music.wish.player.WishApplication;
import music.wish.player.util.ToastUtils;

/**
 * Recommendation Fragment
 *
 *
 */
public class RecommendFragment extends OptionsFragment implements  SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static pointer to the last fragment that ran onCreate; refreshInstance uses it.
     */
    private static RecommendFragment instance;

    music.wish.player.view.adapter.RecommendAdapter adapter;

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    protected RecyclerView recycler;
    private String videoId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be chosen before onCreateView inflates layoutRes.
        setLayout(R.layout.fragment_recommendation);
        instance = this;
    }

    @Override
    public void onRefresh() {
        // The Runnable stops the swipe spinner when the adapter runs it.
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

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        recycler = (RecyclerView) root.findViewById(R.id.recycler_view);
        // A new adapter is made on every view creation. It replaces any earlier adapter held by
        // this fragment, which OptionsFragment retains.
        adapter = new music.wish.player.view.adapter.RecommendAdapter(getActivity());
        adapter.setLoadingView(loadingBar);


        // Both failed checks show the same toast. The recycler then gets no layout manager or
        // adapter, and videoId keeps its earlier value, which is null on first creation.
        if (WishApplication.getYouTubePlayerView() == null) {
            ToastUtils.showToast(getActivity(), "No video");
        } else {
            if (WishApplication.getYouTubePlayerView().getCurrentVideo() == null) {
                ToastUtils.showToast(getActivity(), "No video");
            } else {
                videoId = WishApplication.getYouTubePlayerView().getCurrentVideo().getVideoId();
                adapter.setQuery(videoId);
                recycler.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.video_grid_num_columns)));
                recycler.setAdapter(adapter);
                adapter.refresh();
            }
        }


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
     * This reuses the stored videoId, so the list follows the video seen at the last onCreateView,
     * not any newer one. Any exception from the adapter is caught and printed.
     */
    public void reloadContent() {
        try {
            if (adapter != null) {
                adapter.setLoadingView(loadingBar);
                adapter.setQuery(videoId);
                adapter.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        // When a video was found, first display refreshes the adapter twice: once at the end of
        // onCreateView and again here.
        reloadContent();
    }
}
