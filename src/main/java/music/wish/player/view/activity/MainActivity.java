package music.wish.player.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;

/**
 * The launcher: hosts the library tabs, the search view and the menu.
 */
public class MainActivity extends AppCompatActivity {

    public static boolean started;

    private static MainActivity instance;

    public SearchView searchView;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        started = true;
    }

    public void updateMenuVisibility(int page) {
    }

    public void showFragmentWithTag(Fragment fragment, String tag) {
    }

    public void showInterstitial() {
    }

    public static void handleBackgroundAd() {
    }
}
