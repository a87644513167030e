/*
 * Binds the one suggestion TextView field of SuggestionAdapter.MyViewHolder to its view in the
 * item layout, failing with the quoted field name if that id is absent, and sets the field back to
 * null on unbind.
 */
package music.wish.player.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import music.wish.player.R;

public class SuggestionAdapter$MyViewHolder$$ViewBinder<T extends SuggestionAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_suggestion_name, "field 'txtSuggestion'");
    target.txtSuggestion = finder.castView(view, R.id.txt_suggestion_name, "field 'txtSuggestion'");
  }

  @Override public void unbind(T target) {
    target.txtSuggestion = null;
  }
}
