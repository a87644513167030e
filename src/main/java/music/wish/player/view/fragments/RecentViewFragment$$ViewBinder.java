package music.wish.player.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import music.wish.player.R;

/**
 * Binds mRecyclerView; the layout must contain R.id.recycler_view or binding fails.
 */
public class RecentViewFragment$$ViewBinder<T extends RecentViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Finding all fields and views by injecting the target object and a global resource finder
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  /**
   * Clearing the field drops the reference to the destroyed view.
   */
  @Override public void unbind(T target) {
    // Clear out all views
    target.mRecyclerView = null;
  }
}
