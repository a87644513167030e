package music.wish.player.view.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import io.presage.ads.interstitial.InterstitialAd;
import music.wish.player.ApiKeys;
import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.util.HttpHelper;
import music.wish.player.view.fragments.LibraryTabsFragment;
import music.wish.player.view.fragments.RecentViewFragment;
import music.wish.player.view.fragments.SearchFragment;
import music.wish.player.view.fragments.SettingsFragment;

/**
 * The launcher: hosts the library tabs, the search view (typing shows suggestions, submitting shows
 * the results) and the menu.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * True from onCreate until onDestroy. It is static so it can be read without an instance.
     */
    public static boolean started;

    private static MainActivity instance;

    public SearchView searchView;

    private InterstitialAd interstitial;

    private Menu menu;
    private int menuPage = 0;
    /** SearchFragment.pendingQueries as last seen: a text change right after a new search is its own query. */
    private int seenQueries = SearchFragment.pendingQueries;

    /**
     * Null before the first onCreate and after the current activity is destroyed.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        started = true;
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Loaded now so showInterstitial can show it later. While it isn't ready, nothing is
        // shown.
        interstitial = new InterstitialAd(getApplicationContext(), ApiKeys.INTERSTITIAL_AD_UNIT);
        interstitial.loadAd();
        // Only on a fresh start. After recreation the fragment manager restores the tabs, and
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LibraryTabsFragment(), "LibraryTabsFragment").commit();
        }
        // Settings live on the platform fragment manager, while library and search use the support
        // one. The container is shown only while a settings entry is on its back stack.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean settingsShown = getFragmentManager().getBackStackEntryCount() > 0;
                findViewById(R.id.settings_container).setVisibility(settingsShown ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        started = false;
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                showSearch();
                SearchFragment.search(query);
                // Read after the search, so this submit's own count change isn't taken as a new
                // search by the next text change.
                seenQueries = SearchFragment.pendingQueries;
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // The count moved since it was last seen. This change is the new search's text
                // being put in the box, so it fetches no suggestions. Only this one change is
                // skipped.
                if (seenQueries != SearchFragment.pendingQueries) {
                    seenQueries = SearchFragment.pendingQueries;
                    return true;
                }
                // Clearing the box fetches nothing and leaves the current screen as it is.
                if (text.length() > 0) {
                    showSearch();
                    fetchSuggestions(text);
                }
                return true;
            }
        });
        // The menu may be built after the page was set, so it takes the remembered page.
        updateMenuVisibility(menuPage);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_clear_recent:
                RecentViewFragment.clearRecent();
                return true;
            case R.id.menu_settings:
                // Shown before the transaction. The back stack listener hides it again once the
                // entry is popped.
                findViewById(R.id.settings_container).setVisibility(View.VISIBLE);
                getFragmentManager().beginTransaction()
                        .replace(R.id.settings_container, new SettingsFragment(), "SettingsFragment")
                        .addToBackStack("SettingsFragment").commit();
                return true;
            default:
                // menu_create_playlist is handled by LibraryTabsFragment
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pages 0-3 are the library tabs (top, genres, history, playlists), 4 a genre's videos, 5 search.
     */
    public void updateMenuVisibility(int page) {
        menuPage = page;
        if (menu != null) {
            // Clear-recent is shown only on history (2) and create-playlist only on playlists (3).
            // Pages 4 and 5 show neither. With no menu yet, only the page is stored.
            menu.findItem(R.id.menu_clear_recent).setVisible(page == 2);
            menu.findItem(R.id.menu_create_playlist).setVisible(page == 3);
        }
    }

    public void showFragmentWithTag(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
        // The fragment is attached on return, so a following findFragmentByTag or
        // SearchFragment.search finds it.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showSearch() {
        Fragment shown = getSupportFragmentManager().findFragmentByTag("SearchFragment");
        // Without this check every keystroke would push another search fragment onto the back
        // stack.
        if (shown == null || !shown.isVisible()) {
            showFragmentWithTag(new SearchFragment(), "SearchFragment");
        }
    }

    private void fetchSuggestions(String text) {
        String url;
        try {
            // "a b" is encoded as "a+b". Java always supports UTF-8, so the catch is not expected
            // to run.
            url = ApiKeys.SUGGESTION_URL + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        // suggestions that arrive after a search has started are not shown over its results
        final int queries = SearchFragment.pendingQueries;
        HttpHelper.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                // A search started after this request was sent, so the response is dropped.
                if (queries != SearchFragment.pendingQueries) {
                    return;
                }
                try {
                    // Element 1 of the body holds the strings: ["ab",["abc","abd"]] gives abc and
                    // abd. Any other shape throws and is only logged.
                    JSONArray found = new JSONArray(body).getJSONArray(1);
                    ArrayList<String> suggestions = new ArrayList<>();
                    for (int i = 0; i < found.length(); i++) {
                        suggestions.add(found.getString(i));
                    }
                    SearchFragment.showSuggestions(suggestions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the shown suggestions stay as they are.
            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
            }
        });
    }

    public void showInterstitial() {
        if (interstitial.isReady()) {
            interstitial.show();
        }
    }

    /** The popup player was closed: the ad server's ad for that moment is shown. */
    public static void handleBackgroundAd() {
        // Needs no running activity: a new ad object is made on the application context for each
        // call.
        new InterstitialAd(WishApplication.getAppContext(), ApiKeys.BACKGROUND_AD_UNIT).serveAd();
    }
}
