/*
 * Shows search suggestions or search results in one grid RecyclerView by swapping its adapter.
 * Static entry points reach the current instance so other code can push queries and suggestion
 * lists. The searching flag stays set from performSearch until the results fetch callback runs.
 * While it is set, incoming suggestions are ignored, so they cannot replace results being loaded.
 */
package music.wish.player.view.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import music.wish.player.R;
import music.wish.player.view.activity.MainActivity;
import music.wish.player.view.adapter.SearchAdapter;
import music.wish.player.view.adapter.SuggestionAdapter;
import music.wish.player.view.design.LoadingOverlay;

public class SearchFragment extends OptionsFragment {

    /**
     * Set in onCreateView and not cleared in this class.
     */
    public static SearchFragment instance;
    /**
     * Incremented by each call to search, whether or not a fragment exists; nothing in this class
     * decrements it.
     */
    public static int pendingQueries = 0;
    private SearchAdapter searchAdapter;
    private SuggestionAdapter suggestionAdapter;
    private RecyclerView resultsView;
    private View loadingView = null;
    private String query = "";
    private boolean searching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.videos_searchview, container, false);
        instance = this;
        resultsView = (RecyclerView) view.findViewById(R.id.grid_view);
        // The shared loading overlay is pointed at this view's progress bar.
        LoadingOverlay.getInstance().setLoadingView(view.findViewById(R.id.loading_progress_bar));
        resultsView.setHasFixedSize(false);
        searchAdapter = new SearchAdapter(getContext());
        suggestionAdapter = new SuggestionAdapter(getContext());
        // The grid's column count comes from an integer resource.
        resultsView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.video_grid_num_columns)));

        return view;
    }

    public static void search(String query) {
        pendingQueries++;
        if (instance != null) {
            instance.performSearch(query);
        }
    }

    public static void showSuggestions(ArrayList<String> suggestions) {
        if (instance != null) {
            instance.updateSuggestions(suggestions);
        }
    }

    public void updateSuggestions(ArrayList<String> suggestions) {

        // Suggestions are dropped while a search is in progress.
        if (!searching) {
            suggestionAdapter.setSuggestions(suggestions);
            resultsView.setAdapter(suggestionAdapter);
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    public void performSearch(String query) {
        // Set before the search starts, so suggestions arriving meanwhile cannot swap the adapter
        // back.
        searching = true;
        resultsView.setAdapter(searchAdapter);
        // Any earlier search is cancelled before the new one begins.
        searchAdapter.cancelSearch();
        searchAdapter.search(query);
        ((MainActivity) getActivity()).searchView.setQuery(query, false);
        // The callback clears searching, letting suggestions replace the results again.
        searchAdapter.fetchResults(new Runnable() {

            @Override
            public void run() {
                searching = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateMenuVisibility(5);
    }

    public static void refreshResults() {

        if (instance != null) {
            instance.refreshAdapter();
        }
    }

    /**
     * Notifies only the results adapter; the suggestion list is not redrawn here.
     */
    public void refreshAdapter() {
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }
}
