package music.wish.player.view.design;

import android.view.View;

/**
 * The one loading indicator of the search screen: the view set last is shown while results load.
 */
public class LoadingOverlay {

    /**
     * Made on the first getInstance and shared by every caller after that.
     */
    private static LoadingOverlay instance;

    private View loadingView;

    public static LoadingOverlay getInstance() {
        if (instance == null) {
            instance = new LoadingOverlay();
        }
        return instance;
    }

    /**
     * Replaces the previous view; only the last one set is shown or hidden.
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void show() {
        // Before any view is set, show and hide do nothing.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
