package music.wish.player.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model.PlayListVideo;
import music.wish.player.model.Playlist;
import music.wish.player.util.Settings2;
import music.wish.player.view.AppRun;
import music.wish.player.view.activity.MainActivity;
import music.wish.player.view.fragments.LibraryTabsFragment;

/** Playlists, the current playlist and history, through the library screens, on real SQLite. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private MainActivity activity;
    private RecyclerView top;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run on the calling thread, so the database work behind a click has finished
        // when the click returns, and the asserts right after it rely on that.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = AppRun.start();
        AppRun.layout(activity);
        top = AppRun.page(activity, 0);
        // Top rows arrive from the local YouTubeServer in the background, and the tests toggle
        // rows 0 to 2, so at least three must be bound before any test starts.
        assertTrue(AppRun.await(() -> top.getChildCount() >= 3));
    }

    /**
     * Each call opens a new dialog. The returned list belongs to that dialog, and createPlaylist
     * types into whichever dialog is latest.
     */
    private ListView playlistDialog() {
        ((LibraryTabsFragment) activity.getSupportFragmentManager().findFragmentByTag("LibraryTabsFragment"))
                .showCreatePlaylistDialog();
        return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.playlists);
    }

    private void createPlaylist(String name) {
        EditText edit = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.new_playlist_edit);
        edit.setText(name);
        // The playlist is created through the IME done action, not a button.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row from the adapter, so it shows the adapter's state at call time rather
     * than a possibly stale laid-out child.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the add toggle of a Top row and returns that row's title. */
    private String toggleTop(int position) {
        // Rows bind only on layout, and an earlier toggle may have changed them.
        AppRun.layout(activity);
        View row = top.getChildAt(position);
        row.findViewById(R.id.add_button).performClick();
        return text(row, R.id.title_text_view);
    }

    private void choose(ListView list, int position) throws Exception {
        // The id is read before the click, so the provider's position must match the dialog's list
        // position.
        final Long id = WishApplication.getPlaylistsDataProvider().getItem(position).id;
        list.performItemClick(row(list, position), position, 0);
        // Choosing a playlist completes asynchronously; it is done once the saved playlist id
        // equals the chosen one.
        assertTrue(AppRun.await(() -> id.equals(Settings2.getPlaylistId())));
    }

    private List<String> currentTitles() {
        List<String> titles = new ArrayList<>();
        PlaylistTracksDataProvider tracks = WishApplication.getPlaylistTracksDataProvider();
        for (int i = 0; i < tracks.getCount(); i++) {
            titles.add(tracks.getItem(i).getTitle());
        }
        return titles;
    }

    @Test
    public void createListWithCountAndThumbnailThenRemovePlaylist() {
        playlistDialog();
        createPlaylist("Road");
        // The toggle adds to the current playlist, and creating Road made it current, as the
        // asserts below show.
        String added = toggleTop(0);

        ListView list = playlistDialog();
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Road", text(row, R.id.text_title));
        // The count label is not pluralised: one video still reads "1 Songs".
        assertEquals("1 Songs", text(row, R.id.text_count));
        Playlist road = WishApplication.getPlaylistsDataProvider().getItem(0);
        assertEquals(added, PlayListVideo.getPlaylistVideos(road.id).get(0).getTitle());
        // A playlist's thumbnail is the thumbnail of its first video, served by the local server.
        assertEquals(PlayListVideo.getPlaylistVideos(road.id).get(0).getThumbnailUrl(), road.thumbnail);
        assertTrue(road.thumbnail.startsWith("http://127.0.0.1:"));

        // Remove buttons show only after "more". The row is rebuilt afterwards to see them.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.more_button).performClick();
        row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.remove_button).getVisibility());
        row.findViewById(R.id.remove_button).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(Playlist.getPlaylists().isEmpty());
    }

    @Test
    public void chosenPlaylistBecomesCurrentInSavedOrder() throws Exception {
        playlistDialog();
        createPlaylist("A");
        createPlaylist("B");
        String first = toggleTop(0);
        String second = toggleTop(1);
        assertEquals(Arrays.asList(first, second), currentTitles());
        // The reorder goes through the provider only. The assert after switching back shows it was
        // also stored.
        WishApplication.getPlaylistTracksDataProvider().moveItem(1, 0);

        // Switching playlists empties the current list before any row of the other playlist is
        // added.
        choose(playlistDialog(), 1);
        assertEquals(0, WishApplication.getPlaylistTracksDataProvider().getCount());
        String third = toggleTop(2);
        assertEquals(Arrays.asList(third), currentTitles());
        // The second toggle of the same row removes it from the shown list and from the stored
        // playlist.
        toggleTop(2);
        assertEquals(0, WishApplication.getPlaylistTracksDataProvider().getCount());
        assertEquals(0, PlayListVideo.getPlaylistVideos(Settings2.getPlaylistId()).size());

        choose(playlistDialog(), 0);
        assertEquals(Arrays.asList(second, first), currentTitles());
        AppRun.layout(activity);
        assertTrue(AppRun.rows(AppRun.page(activity, 3)).get(0).startsWith(second));
    }

    @Test
    public void historyNewestFirstRemoveOneAndClear() throws Exception {
        top.getChildAt(0).findViewById(R.id.thumbnail_image_view).performClick();
        top.getChildAt(1).findViewById(R.id.thumbnail_image_view).performClick();
        String first = text(top.getChildAt(0), R.id.title_text_view);
        String second = text(top.getChildAt(1), R.id.title_text_view);

        RecentDataProvider recent = WishApplication.getRecentDataProvider();
        assertEquals(second, recent.getItem(0).getTitle());
        assertEquals(first, recent.getItem(1).getTitle());
        // A new provider reads from the database, so newest-first is stored, not just kept in
        // memory.
        assertEquals(second, new RecentDataProvider().getItem(0).getTitle());

        RecyclerView history = AppRun.page(activity, 2);
        AppRun.layout(activity);
        assertEquals(2, history.getChildCount());
        history.getChildAt(0).findViewById(R.id.remove_button).performClick();
        AppRun.layout(activity);
        assertEquals(1, history.getChildCount());
        assertTrue(AppRun.rows(history).get(0).startsWith(first));

        shadowOf(activity).clickMenuItem(R.id.menu_clear_recent);
        AppRun.layout(activity);
        assertEquals(0, history.getChildCount());
        assertEquals(0, new RecentDataProvider().getCount());
    }
}
