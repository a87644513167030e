package music.wish.player.view;

import static music.wish.player.view.AppRun.await;
import static music.wish.player.view.AppRun.layout;
import static music.wish.player.view.AppRun.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.view.activity.MainActivity;
import music.wish.player.view.adapter.SearchAdapter;
import music.wish.player.view.adapter.SuggestionAdapter;
import music.wish.player.view.fragments.TopVideoFragment;

/**
 * The browse jobs, from MainActivity through the real fragments and adapters, against the YouTube
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = AppRun.start();
        // The result is not asserted. A test that uses searchView fails there if it never arrived.
        await(() -> activity.searchView != null);
    }

    @After
    public void finish() {
        activity.finish();
    }

    /** Lays the screen out until the list shows at least n rows. */
    private List<String> shown(RecyclerView list, int n) throws Exception {
        // Layout runs inside the loop because rows bind only on layout. On timeout the shorter
        // list is returned, and the caller's get then throws.
        await(() -> {
            layout(activity);
            return list.getChildCount() >= n;
        });
        return rows(list);
    }

    private MenuItem menu(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void select(int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(id));
    }

    private int icon(View row) {
        ImageView add = (ImageView) row.findViewById(R.id.add_drawable);
        // Compares the resource the drawable was created from, not the drawable object.
        return shadowOf(add.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void libraryTabsShowTheirLists() throws Exception {
        RecyclerView top = AppRun.page(activity, 0);
        String first = shown(top, 1).get(0);
        assertTrue(first, first.contains("views"));
        // The genres page needs 12 rows bound, and the first reads exactly "Rock".
        assertEquals("Rock", shown(AppRun.page(activity, 1), 12).get(0));

        // the player service is not connected yet: the tap records the video in the history
        shadowOf(activity.getApplication()).declareActionUnbindable("music.wish.player.action.startforeground");
        top.getChildAt(0).findViewById(R.id.thumbnail_image_view).performClick();
        top.getChildAt(0).findViewById(R.id.add_button).performClick();
        // The title is the row text before its first " |".
        String title = first.substring(0, first.indexOf(" |"));
        assertTrue(shown(AppRun.page(activity, 2), 1).get(0).startsWith(title));
        assertTrue(shown(AppRun.page(activity, 3), 1).get(0).startsWith(title));

        // each page's menu items: clear history on the history page, create playlist on the playlists page
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        assertTrue(menu(R.id.menu_clear_recent).isVisible() && !menu(R.id.menu_create_playlist).isVisible());
        pager.setCurrentItem(3);
        assertTrue(!menu(R.id.menu_clear_recent).isVisible() && menu(R.id.menu_create_playlist).isVisible());
        select(R.id.menu_create_playlist);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void searchShowsSuggestionsThenResults() throws Exception {
        activity.searchView.setQuery("sum", false);
        RecyclerView list = AppRun.list(activity.getSupportFragmentManager().findFragmentByTag("SearchFragment").getView());
        List<String> suggestions = shown(list, 1);
        for (String s : suggestions) {
            // "sum" must start a word: "summer hits" and "best summer" match, "consume" does not.
            assertTrue(s, s.toLowerCase().matches("(.*\\W)?sum.*"));
        }

        activity.searchView.setQuery("summer", true);
        for (String row : results(list)) {
            assertTrue(row, row.toLowerCase().contains("summer"));
        }

        activity.searchView.setQuery("sum", false);
        // Typing without submitting swaps the results back for suggestions.
        assertTrue(await(() -> list.getAdapter() instanceof SuggestionAdapter));
        String suggestion = shown(list, 1).get(0);
        list.getChildAt(0).findViewById(R.id.txt_suggestion_name).performClick();
        assertEquals(suggestion, activity.searchView.getQuery().toString());
        assertTrue(await(() -> {
            layout(activity);
            // The row is lowercased but the suggestion is not, so this only matches a lowercase
            // suggestion.
            return rows(list).stream().anyMatch(row -> row.toLowerCase().startsWith(suggestion + " |"));
        }));
    }

    /** The rows of the search results, once they arrived. */
    private List<String> results(RecyclerView list) throws Exception {
        assertTrue(await(() -> list.getAdapter() instanceof SearchAdapter && list.getAdapter().getItemCount() > 0));
        return shown(list, 1);
    }

    @Test
    public void genreShowsItsVideos() throws Exception {
        RecyclerView genres = AppRun.page(activity, 1);
        // Twelve rows are needed because the twelfth (child 11) is tapped.
        shown(genres, 12).get(0);
        genres.getChildAt(11).performClick();
        RecyclerView videos = AppRun.list(activity.getSupportFragmentManager().findFragmentByTag("GenreFragment").getView());
        List<String> rows = shown(videos, 1);
        assertTrue(rows.get(0), rows.get(0).contains("Orchestra") || rows.get(0).contains("Sonata") || rows.get(0).contains("Nocturne"));
    }

    @Test
    public void addButtonTogglesTheVideoInThePlaylist() throws Exception {
        RecyclerView top = AppRun.page(activity, 0);
        shown(top, 1);
        assertEquals(R.drawable.ic_add_white_24dp, icon(top.getChildAt(0)));

        top.getChildAt(0).findViewById(R.id.add_button).performClick();
        layout(activity);
        assertEquals(R.drawable.ic_check_white_24dp, icon(top.getChildAt(0)));
        assertEquals(1, WishApplication.getPlaylistTracksDataProvider().getCount());

        top.getChildAt(0).findViewById(R.id.add_button).performClick();
        layout(activity);
        assertEquals(R.drawable.ic_add_white_24dp, icon(top.getChildAt(0)));
        assertEquals(0, WishApplication.getPlaylistTracksDataProvider().getCount());
    }

    @Test
    public void playlistRowDragsByItsHandle() throws Exception {
        RecyclerView top = AppRun.page(activity, 0);
        List<String> videos = shown(top, 3);
        for (int i = 0; i < 3; i++) {
            top.getChildAt(i).findViewById(R.id.add_button).performClick();
        }
        RecyclerView playlist = AppRun.page(activity, 3);
        shown(playlist, 3);

        // Dropping row 1 onto row 2 gives the top videos in the order 0, 2, 1.
        AppRun.drag(activity, playlist, 1, 2);
        List<String> rows = rows(playlist);
        for (int i = 0; i < 3; i++) {
            String title = WishApplication.getPlaylistTracksDataProvider().getItem(i).getTitle();
            // Each shown row matches the provider's track at that index, and that track is the top
            // video at the swapped index.
            assertTrue(rows.get(i), rows.get(i).startsWith(title + " |") && videos.get(new int[] {0, 2, 1}[i]).startsWith(title));
        }
    }

    @Test
    public void aClosedScreenLeavesNoPointerToItsTopList() throws Exception {
        // The top list made last belongs to a second screen, which then closes.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Read by reflection because the field is private and static.
        Field last = TopVideoFragment.class.getDeclaredField("instance");
        last.setAccessible(true);
        assertNull(last.get(null));
    }
}
