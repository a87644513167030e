/*
 * Wires each playlist row's views into the fields of a PlaylistAdapter.MyViewHolder and clears
 * them again. bind looks up each of the ten views by its id inside the given source through the
 * finder, and casts it to TextView or ImageView where the field is typed that way. unbind sets the
 * same ten fields back to null. The holder's constructor triggers bind through ButterKnife.bind,
 * so every field is set before the adapter's onBindViewHolder reads them.
 */
package music.wish.player.view.adapter;

import android.view.View;

import butterknife.ButterKnife;

import music.wish.player.R;

public class PlaylistAdapter$MyViewHolder$$ViewBinder<T extends PlaylistAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is a required one: if an id is absent from the row, the finder fails with the
   * quoted field name in its message instead of leaving the field null. The ids must therefore
   * match what the playlist_item layout inflated by the adapter contains.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_playlistitem, "field 'layoutPlayListItem'");
    target.layoutPlayListItem = view;
    view = finder.findRequiredView(source, R.id.drag_handle, "field 'mDragHandle'");
    target.mDragHandle = view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = view;
    view = finder.findRequiredView(source, R.id.selection_view, "field 'selectionView'");
    target.selectionView = view;
    view = finder.findRequiredView(source, R.id.title_text_view, "field 'titleTextView'");
    // castView converts the found View to the field's declared type, here TextView. Fields typed
    // as plain View skip this step.
    target.titleTextView = finder.castView(view, R.id.title_text_view, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.channel_text_view, "field 'channelTextView'");
    target.channelTextView = finder.castView(view, R.id.channel_text_view, "field 'channelTextView'");
    view = finder.findRequiredView(source, R.id.video_duration_text_view, "field 'videoDurationTextView'");
    target.videoDurationTextView = finder.castView(view, R.id.video_duration_text_view, "field 'videoDurationTextView'");
    view = finder.findRequiredView(source, R.id.thumbnail_image_view, "field 'thumbnailImageView'");
    target.thumbnailImageView = finder.castView(view, R.id.thumbnail_image_view, "field 'thumbnailImageView'");
    view = finder.findRequiredView(source, R.id.remove_button, "field 'btnRemove'");
    target.btnRemove = view;
    view = finder.findRequiredView(source, R.id.views_text_view, "field 'viewsTextView'");
    target.viewsTextView = finder.castView(view, R.id.views_text_view, "field 'viewsTextView'");
  }

  /**
   * Drops the view references so the holder no longer keeps the row's views; any field read after
   * this is null.
   */
  @Override public void unbind(T target) {
    target.layoutPlayListItem = null;
    target.mDragHandle = null;
    target.mContainer = null;
    target.selectionView = null;
    target.titleTextView = null;
    target.channelTextView = null;
    target.videoDurationTextView = null;
    target.thumbnailImageView = null;
    target.btnRemove = null;
    target.viewsTextView = null;
  }
}
