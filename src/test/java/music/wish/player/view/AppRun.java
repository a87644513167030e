package music.wish.player.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import music.wish.player.ApiKeys;
import music.wish.player.R;
import music.wish.player.view.activity.MainActivity;
import stubs.YouTubeServer;

/**
 * Starts the YouTube stand-in, points the app at it and starts MainActivity in Robolectric; helpers
 * to let the main looper and the background work run, and to read what a screen shows.
 */
public class AppRun {

    /**
     * Static so that one server serves every test in the JVM. It is started once and never stopped
     * here.
     */
    public static YouTubeServer server;

    public static MainActivity start() throws Exception {
        if (server == null) {
            server = new YouTubeServer();
            server.start();
        }
        // Repointed on every start because other tests set ApiKeys to their own server.
        ApiKeys.YOUTUBE_ROOT_URL = server.getRootUrl();
        ApiKeys.SUGGESTION_URL = server.getSuggestionUrl();
        ApiKeys.YOUTUBE_API_KEY = "local";
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static boolean await(Callable<Boolean> done) throws Exception {
        // At most 800 rounds 25 ms apart, about 20 seconds, then false. Callers decide whether to
        // assert the result.
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** Lays out the view tree so RecyclerViews bind their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A fixed 1080 x 4000 window, tall enough that every row a test indexes is bound.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** Drags a shown row by its handle, a finger's move at a time, onto the place of another row. */
    public static void drag(Activity activity, RecyclerView list, int from, int to) {
        View row = list.getChildAt(from);
        // x is taken from the handle's width alone, so the handle must sit at the row's left edge.
        // y is the row's middle.
        float x = row.findViewById(R.id.drag_handle).getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        float end = list.getChildAt(to).getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves 16 ms apart: from y 100 to an end of 300, each move goes 10 px.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, x, end, 0));
        // Runs what the drop posted, then lays out so the children show the new order.
        shadowOf(Looper.getMainLooper()).idle();
        layout(activity);
    }

    /** The list on a library page (0 top, 1 genres, 2 history, 3 playlists). */
    public static RecyclerView page(MainActivity activity, int page) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag("LibraryTabsFragment");
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<page>". A page not yet
        // created is null here, and getView then throws.
        Fragment shown = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return list(shown.getView());
    }

    /** The first RecyclerView in a view tree. */
    public static RecyclerView list(View v) {
        // Depth-first; the first RecyclerView found wins.
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of each shown row of a list, one string per row. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            // A row reading "Title C | Remove | " becomes "Title C | Remove".
            rows.add(row.toString().replaceAll(" \\| $", ""));
        }
        return rows;
    }

    private static void texts(View v, StringBuilder out) {
        // Views that are not visible are skipped with all their children, and empty texts are left
        // out.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
