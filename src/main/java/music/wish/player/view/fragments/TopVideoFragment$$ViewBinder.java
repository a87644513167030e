package music.wish.player.view.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import music.wish.player.R;

/**
 * Binds swipeRefreshLayout; the layout must contain R.id.swipeRefreshLayout or binding fails.
 */
public class TopVideoFragment$$ViewBinder<T extends TopVideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Finding all fields and views by injecting the target object and a global resource finder
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
  }

  /**
   * Clearing the field drops the reference to the destroyed view.
   */
  @Override public void unbind(T target) {
    // Clear out all views
    target.swipeRefreshLayout = null;
  }
}
