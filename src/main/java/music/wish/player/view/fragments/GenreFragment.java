/*
 * Lists videos for one genre key in a grid with pull-to-refresh. setGenre must be called before
 * the view is created, because onCreateView passes the key to a GenreVideoAdapter as its query and
 * then calls reload. onCreate picks the layout and records the fragment in a static field, so
 * refreshInstance can redraw its list from other classes. onDestroy clears that field.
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
import music.wish.player.view.activity.MainActivity;

/**
 * Genre videos fragment
 *
 *
 */
public class GenreFragment extends OptionsFragment implements  SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static pointer to the last fragment created, used by refreshInstance; cleared when that
     * fragment is destroyed.
     */
    private static GenreFragment instance;

    music.wish.player.view.adapter.GenreVideoAdapter genreAdapter;

    protected RecyclerView genreRecycler;
    private String genre;

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView, which inflates layoutRes. Left at 0, inflate would
        // throw Resources.NotFoundException.
        setLayout(R.layout.fragment_genrevideo);
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pointer is cleared only if no newer GenreFragment has replaced it, so destroying an
        // old fragment keeps the current one reachable.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onRefresh() {
        // The Runnable given to fetchVideos turns off the swipe spinner when the adapter runs it.
        // The adapter already exists, because the swipe listener is only registered in
        // onCreateView.
        genreAdapter.fetchVideos(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateMenuVisibility(4);
    }

    private View loadingBar = null;

    private int layoutRes = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(layoutRes, container, false);
        ButterKnife.bind(this, root);
        loadingBar = root.findViewById(R.id.loading_progress_bar);
        genreRecycler = (RecyclerView) root.findViewById(R.id.rv_genrevideos);
        // Keeps an existing adapter across view recreation, so loaded items survive; the query and
        // loading view are still reset below.
        if (genreAdapter == null) {
            genreAdapter = new music.wish.player.view.adapter.GenreVideoAdapter(getActivity());
        }
        genreAdapter.setLoadingView(loadingBar);
        // genre is null here if setGenre was never called.
        genreAdapter.setQuery(genre);
        genreRecycler.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.video_grid_num_columns)));
        genreRecycler.setAdapter(genreAdapter);
        // reload is called on every view creation, including when the adapter was kept from an
        // earlier view.
        genreAdapter.reload();

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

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

    public void refreshAdapter() {
        if (genreAdapter != null) {
            genreAdapter.notifyDataSetChanged();
        }
    }

    public void setGenre(String genreID) {

        // This only stores the key. It takes effect at the next onCreateView, so a call after the
        // view exists leaves the current list unchanged.
        genre = genreID;

    }
}
