package music.wish.player;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.wish.player.view.AppRun;
import music.wish.player.view.activity.MainActivity;

/**
 * The README's start command: the application, then MainActivity, against the YouTube stand-in;
 * prints the tab titles and each page's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        final MainActivity activity = AppRun.start();
        // The tab strip's first child holds one view per tab, so its child count is the page
        // count.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int page = 0; page < tabs.getChildCount(); page++) {
            final RecyclerView list = AppRun.page(activity, page);
            // Lays out again on every poll, since the list only creates row views during layout.
            AppRun.await(() -> {
                AppRun.layout(activity);
                return list.getChildCount() > 0;
            });
            System.out.println("[" + ((TextView) tabs.getChildAt(page)).getText() + "]");
            for (String row : AppRun.rows(list)) {
                System.out.println("  " + row);
            }
            // The result of await is ignored, so an empty page is printed instead of failing the
            // run.
            if (list.getChildCount() == 0) {
                System.out.println("  (no rows)");
            }
        }
        // Stops the shared server, so it does not outlive the run.
        AppRun.server.stop();
    }
}
