/*
 * Wires each queue row's views into the fields of a QueueAdapter.MyViewHolder and clears them
 * again. bind resolves nine views by id through the finder, casting the text and image views to
 * their field types. unbind nulls the same nine fields. Unlike the playlist row, there is no
 * views-count field, and the highlight layout uses the layout_queueitem id.
 */
package music.wish.player.view.adapter;

import android.view.View;

import butterknife.ButterKnife;

import music.wish.player.R;

public class QueueAdapter$MyViewHolder$$ViewBinder<T extends QueueAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id is required: a missing view makes the finder fail, with the quoted field name in its
   * message. The queue_item layout inflated by QueueAdapter must contain all nine ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drag_handle, "field 'mDragHandle'");
    target.mDragHandle = view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = view;
    view = finder.findRequiredView(source, R.id.selection_view, "field 'selectionView'");
    target.selectionView = view;
    view = finder.findRequiredView(source, R.id.title_text_view, "field 'titleTextView'");
    // castView turns the found View into the field's TextView or ImageView type; plain View fields
    // are assigned directly.
    target.titleTextView = finder.castView(view, R.id.title_text_view, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.channel_text_view, "field 'channelTextView'");
    target.channelTextView = finder.castView(view, R.id.channel_text_view, "field 'channelTextView'");
    view = finder.findRequiredView(source, R.id.video_duration_text_view, "field 'videoDurationTextView'");
    target.videoDurationTextView = finder.castView(view, R.id.video_duration_text_view, "field 'videoDurationTextView'");
    view = finder.findRequiredView(source, R.id.thumbnail_image_view, "field 'thumbnailImageView'");
    target.thumbnailImageView = finder.castView(view, R.id.thumbnail_image_view, "field 'thumbnailImageView'");
    view = finder.findRequiredView(source, R.id.remove_button, "field 'btnRemove'");
    target.btnRemove = view;
    view = finder.findRequiredView(source, R.id.layout_queueitem, "field 'layoutQueueItem'");
    target.layoutQueueItem = view;
  }

  /**
   * Releases every view reference taken in bind, leaving each field null.
   */
  @Override public void unbind(T target) {
    target.mDragHandle = null;
    target.mContainer = null;
    target.selectionView = null;
    target.titleTextView = null;
    target.channelTextView = null;
    target.videoDurationTextView = null;
    target.thumbnailImageView = null;
    target.btnRemove = null;
    target.layoutQueueItem = null;
  }
}
