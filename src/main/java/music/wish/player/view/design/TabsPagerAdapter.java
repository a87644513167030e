package music.wish.player.view.design;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import music.wish.player.R;
import music.wish.player.view.fragments.ExplorerFragment;
import music.wish.player.view.fragments.PlaylistsFragment;
import music.wish.player.view.fragments.RecentViewFragment;
import music.wish.player.view.fragments.TopVideoFragment;

/**
 * The four library pages: top videos, genres, history and the current playlist.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The order must match getItem and MainActivity's page numbers 0 to 3.
     */
    private static final int[] TITLES = {R.string.tab_top, R.string.tab_genres, R.string.tab_history, R.string.tab_playlists};

    private final Activity activity;

    public TabsPagerAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager has no fragment for that position
        // yet. Later visits reuse the existing one.
        switch (position) {
            case 0:
                return new TopVideoFragment();
            case 1:
                return new ExplorerFragment();
            case 2:
                return new RecentViewFragment();
            // Covers position 3 and any higher one.
            default:
                return new PlaylistsFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the four titles throws.
        return activity.getString(TITLES[position]);
    }
}
