/*
 * Wires each recent-video row's eight views into a RecentVideoAdapter.MyViewHolder and clears them
 * again. bind looks up each view by id through the finder, casting the text and image views to
 * their field types. unbind nulls the same eight fields. The holder's constructor runs this
 * through ButterKnife.bind before any row is bound.
 */
package music.wish.player.view.adapter;

import android.view.View;

import butterknife.ButterKnife;

import music.wish.player.R;

public class RecentVideoAdapter$MyViewHolder$$ViewBinder<T extends RecentVideoAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required: if an id is missing from the recentvideo_item layout, the finder fails
   * with the quoted field name rather than leaving the field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = view;
    view = finder.findRequiredView(source, R.id.title_text_view, "field 'titleTextView'");
    // castView converts the found View to the TextView type of the field; the View-typed fields
    // skip it.
    target.titleTextView = finder.castView(view, R.id.title_text_view, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.channel_text_view, "field 'channelTextView'");
    target.channelTextView = finder.castView(view, R.id.channel_text_view, "field 'channelTextView'");
    view = finder.findRequiredView(source, R.id.views_text_view, "field 'viewsTextView'");
    target.viewsTextView = finder.castView(view, R.id.views_text_view, "field 'viewsTextView'");
    view = finder.findRequiredView(source, R.id.video_duration_text_view, "field 'videoDurationTextView'");
    target.videoDurationTextView = finder.castView(view, R.id.video_duration_text_view, "field 'videoDurationTextView'");
    view = finder.findRequiredView(source, R.id.thumbnail_image_view, "field 'thumbnailImageView'");
    target.thumbnailImageView = finder.castView(view, R.id.thumbnail_image_view, "field 'thumbnailImageView'");
    view = finder.findRequiredView(source, R.id.remove_button, "field 'btnRemove'");
    target.btnRemove = view;
    view = finder.findRequiredView(source, R.id.layout_recentitem, "field 'layoutRecentItem'");
    target.layoutRecentItem = view;
  }

  /**
   * Releases every view reference taken in bind, leaving each field null.
   */
  @Override public void unbind(T target) {
    target.mContainer = null;
    target.titleTextView = null;
    target.channelTextView = null;
    target.viewsTextView = null;
    target.videoDurationTextView = null;
    target.thumbnailImageView = null;
    target.btnRemove = null;
    target.layoutRecentItem = null;
  }
}
