package music.wish.player.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import music.wish.player.R;

/**
 * Binds recyclerView from the layout; findRequiredView fails if R.id.recycler_view is absent.
 */
public class ExplorerFragment$$ViewBinder<T extends ExplorerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Finding all fields and views by injecting the target object and a global resource finder
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  /**
   * Clearing the field drops the reference to the destroyed view.
   */
  @Override public void unbind(T target) {
    // Clear out all views
    target.recyclerView = null;
  }
}
