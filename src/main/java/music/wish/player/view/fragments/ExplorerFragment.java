/*
 * Shows a two-column grid of music genres and opens a genre video list when one is tapped.
 * onCreateView copies the first genreCount entries of three parallel static arrays (names, icon
 * drawables, genre keys) into lists and hands them to an ExplorerAdapter, with this fragment as
 * its click listener. When the adapter reports a tap with a key, onGenreClick builds a
 * GenreFragment for that key and asks MainActivity to show it. onAttach requires the host to be a
 * MainActivity.
 */
package music.wish.player.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import music.wish.player.R;
import music.wish.player.view.activity.MainActivity;
import music.wish.player.view.adapter.ExplorerAdapter;

public class ExplorerFragment extends BaseFragment implements ExplorerAdapter.OnGenreClickListener {

    private static final String TAG = ExplorerFragment.class.getSimpleName();
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Number of genres shown. All three copy loops index the arrays with it, so it must not exceed
     * their length of 12, or the copy throws ArrayIndexOutOfBoundsException.
     */
    private int genreCount = 12;

    private ExplorerAdapter adapter;

    protected LayoutInflater mainInflater;
    protected MainActivity mainActivity;

    /**
     * Opaque keys passed to the adapter and handed back to onGenreClick. Index i here belongs with
     * index i in GENRE_NAMES and GENRE_ICONS, so the three arrays must keep the same order.
     */
    private static final String[] GENRE_IDS = new String[] {

            "/m/06by7",
            "/m/0gywn",
            "/m/06j6l",
            "/m/06cqb",
            "/m/064t9",
            "/m/0g293",
            "/m/028sqc",
            "/m/05rwpb",
            "/m/0glt670",
            "/m/02lkt",
            "/m/01lyv",
            "/m/0ggq0m",


    };

    private static final String[] GENRE_NAMES = new String[] {

            "Rock",
            "Soul",
            "R&B",
            "Reggae",
            "Pop",
            "Latin",
            "Jazz",
            "Indie",
            "Hip Hop",
            "Electronic",
            "Country",
            "Classical",

    };

    private static final Integer[] GENRE_ICONS = new Integer[] {
            R.drawable.ico_genre_rock,
            R.drawable.ico_genre_soul,
            R.drawable.ico_genre_rhythmblue,
            R.drawable.ico_genre_reggae,
            R.drawable.ico_genre_pop,
            R.drawable.ico_genre_latin,
            R.drawable.ico_genre_jazz,
            R.drawable.ico_genre_independent,
            R.drawable.ico_genre_hiphop,
            R.drawable.ico_genre_electronic,
            R.drawable.ico_genre_country,
            R.drawable.ico_genre_classical,

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_explorer, container, false);
        ButterKnife.bind(this, root);


        // Two columns, so the 12 genres fill six rows.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setLayoutManager(gridlayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new ExplorerAdapter();
        adapter.setListener(this);
        final ArrayList<String> names = new ArrayList<>();

        // Entry i of names, icons and keys describes the same genre. For example, index 4 gives
        // "Pop", ico_genre_pop and "/m/064t9".
        for (int i = 0; i < genreCount; i++) {
            names.add(GENRE_NAMES[i]);
        }
        final ArrayList<Integer> icons = new ArrayList<>();
        for (int i = 0; i < genreCount; i++) {
            icons.add(GENRE_ICONS[i]);
        }
        final ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < genreCount; i++) {
            keys.add(GENRE_IDS[i]);
        }
        adapter.setGenreNames(names);
        // The icon resource list goes through setGenreIcons, while the string keys go through
        // setGenreKeys.
        adapter.setGenreIcons(icons);
        adapter.setGenreKeys(keys);
        recyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a MainActivity. onGenreClick needs
        // mainActivity to show the next fragment.
        this.mainActivity = (MainActivity) activity;
        mainInflater = LayoutInflater.from(this.mainActivity);
    }

    @Override
    public void onGenreClick(String genreID) {
        GenreFragment newFragment = new GenreFragment();
        // The key must be stored before the new fragment creates its view, because that is when
        // GenreFragment turns it into the adapter's query.
        newFragment.setGenre(genreID);
        mainActivity.showFragmentWithTag(newFragment,"GenreFragment");



    }


    @Override
    public void onResume() {
        // After the super call, mode 1 is sent to updateMenuVisibility on every resume, including
        // a return from a GenreFragment, which sends 4.
        super.onResume();
        ((MainActivity) getActivity()).updateMenuVisibility(1);
    }

}
