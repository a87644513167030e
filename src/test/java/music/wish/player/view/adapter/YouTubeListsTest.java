package music.wish.player.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import music.wish.player.ApiKeys;
import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.model2.YoutubeVideo;
import music.wish.player.repository.PlaylistTracksDataProvider;
import music.wish.player.util.Settings2;
import stubs.YouTubeServer;

/** The YouTube lists (top, search, genre, related, suggestions) against the Data API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeListsTest {
    private YouTubeServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new YouTubeServer();
        server.start();
        ApiKeys.YOUTUBE_ROOT_URL = server.getRootUrl();
        ApiKeys.YOUTUBE_API_KEY = "test-key";
        ApiKeys.SUGGESTION_URL = server.getSuggestionUrl();
        // Tasks run their background part at once; their results wait on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void topVideosPageOnTheLastRowUntilTheEnd() {
        TopVideoAdapter adapter = new TopVideoAdapter(context);
        adapter.fetchVideos(null);
        idle();
        assertEquals(20, adapter.getItemCount());
        assertEquals("Cardboard Castles", ((YoutubeVideo) adapter.getItem(0)).getTitle());

        adapter.setLoadingView(new View(context));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 19);
        idle();
        assertEquals(33, adapter.getItemCount()); // all US music videos: the last page came without a next token

        adapter.onBindViewHolder(holder, 32);
        idle();
        assertEquals(33, adapter.getItemCount());
    }

    @Test
    public void aRefusedRequestLeavesTheListEmpty() {
        ApiKeys.YOUTUBE_API_KEY = ""; // the API answers 403
        TopVideoAdapter adapter = new TopVideoAdapter(context);
        adapter.fetchVideos(null);
        idle();
        assertEquals(0, adapter.getItemCount());
    }

    private static void searchFor(SearchAdapter adapter, String words, int count) {
        adapter.search(words);
        adapter.fetchResults(null);
        idle();
        assertEquals(count, adapter.getItemCount());
        for (int i = 0; i < count; i++) {
            assertTrue(((YoutubeVideo) adapter.getItem(i)).getTitle().toLowerCase().contains(words));
        }
    }

    @Test
    public void searchReplacesResultsAndKeepsToMusicWhenSet() {
        SearchAdapter adapter = new SearchAdapter(context);
        searchFor(adapter, "midnight", 6);
        searchFor(adapter, "summer", 5);
        Settings2.setMusicOnly(true);
        searchFor(adapter, "midnight", 4);
        searchFor(adapter, "no such words", 0);
    }

    @Test
    public void aNewSearchCancelsTheOneStillLoading() {
        SearchAdapter adapter = new SearchAdapter(context);
        adapter.search("midnight");
        adapter.fetchResults(null);
        adapter.cancelSearch();
        searchFor(adapter, "summer", 5);
    }

    @Test
    public void genreListsTheVideosOfItsTopic() {
        GenreVideoAdapter adapter = new GenreVideoAdapter(context);
        adapter.setQuery("/m/028sqc"); // Jazz
        adapter.reload();
        idle();
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void recommendationsAreRelatedToThePlayingVideo() {
        RecommendAdapter adapter = new RecommendAdapter(context);
        adapter.setQuery("JMuHbEL31Ie"); // "Thunder Over Glass Bay", rock
        adapter.refresh();
        idle();
        assertEquals(1 + 20, adapter.getItemCount());
        // the same genre ranks first
        assertTrue(Arrays.asList("Midnight Engine", "Broken Compass (Live)").contains(adapter.getItem(1).getTitle()));
    }

    @Test
    public void genreAddButtonAddsAVideoRemovedOnAnotherScreen() {
        GenreVideoAdapter adapter = new GenreVideoAdapter(context);
        adapter.setQuery("/m/028sqc");
        adapter.reload();
        idle();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.add_button).performClick();
        PlaylistTracksDataProvider playlist = WishApplication.getPlaylistTracksDataProvider();
        playlist.removeVideo(playlist.getItem(0)); // as the playlist page's remove button does
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.add_button).performClick();
        assertEquals(1, playlist.getCount());
    }

    @Test
    public void rebindingTheLastRowWhileAPageLoadsFetchesItOnce() {
        RecommendAdapter adapter = new RecommendAdapter(context);
        adapter.setQuery("JMuHbEL31Ie");
        adapter.refresh();
        idle();
        int[] fetches = {0};
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            fetches[0]++;
            task.run();
        });
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 1);
        adapter.onBindViewHolder(row, 20);
        adapter.onBindViewHolder(row, 20); // bound again, e.g. after an add button's tap
        idle();
        assertEquals(1, fetches[0]);
        assertEquals(1 + 37, adapter.getItemCount());
    }
}
