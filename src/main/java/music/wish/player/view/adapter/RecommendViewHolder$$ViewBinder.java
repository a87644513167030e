/*
 * Connects each annotated view field of a RecommendViewHolder to the matching view in the row
 * layout, and clears those fields again. bind finds every id through the Finder on the given
 * source and casts it to the field's type. unbind sets the same eleven fields back to null, so the
 * holder no longer refers to the row's views.
 */
package music.wish.player.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import music.wish.player.R;

public class RecommendViewHolder$$ViewBinder<T extends RecommendViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row's root view passed to ButterKnife.bind in the holder's constructor. Each
   * find is followed at once by its assignment, so if an id is missing, binding stops at that
   * field with an error whose text includes the quoted field name, and later fields stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.added_to_playlist_text, "field 'addedToPlaylistText'");
    target.addedToPlaylistText = finder.castView(view, R.id.added_to_playlist_text, "field 'addedToPlaylistText'");
    view = finder.findRequiredView(source, R.id.add_drawable, "field 'addDrawable'");
    target.addDrawable = finder.castView(view, R.id.add_drawable, "field 'addDrawable'");
    view = finder.findRequiredView(source, R.id.removed_from_playlist_text, "field 'removedFromPlaylistText'");
    target.removedFromPlaylistText = finder.castView(view, R.id.removed_from_playlist_text, "field 'removedFromPlaylistText'");
    view = finder.findRequiredView(source, R.id.channel_layout, "field 'channelLayout'");
    // channelLayout, btnAdd and layoutRecommendItem are declared as plain View, so the found view
    // is assigned without a cast.
    target.channelLayout = view;
    view = finder.findRequiredView(source, R.id.title_text_view, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.title_text_view, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.channel_text_view, "field 'channelTextView'");
    target.channelTextView = finder.castView(view, R.id.channel_text_view, "field 'channelTextView'");
    view = finder.findRequiredView(source, R.id.views_text_view, "field 'viewsTextView'");
    target.viewsTextView = finder.castView(view, R.id.views_text_view, "field 'viewsTextView'");
    view = finder.findRequiredView(source, R.id.video_duration_text_view, "field 'videoDurationTextView'");
    target.videoDurationTextView = finder.castView(view, R.id.video_duration_text_view, "field 'videoDurationTextView'");
    view = finder.findRequiredView(source, R.id.thumbnail_image_view, "field 'thumbnailImageView'");
    target.thumbnailImageView = finder.castView(view, R.id.thumbnail_image_view, "field 'thumbnailImageView'");
    view = finder.findRequiredView(source, R.id.add_button, "field 'btnAdd'");
    target.btnAdd = view;
    view = finder.findRequiredView(source, R.id.layout_recommenditem, "field 'layoutRecommendItem'");
    target.layoutRecommendItem = view;
  }

  /**
   * Must clear exactly the fields that bind sets, so the holder keeps no reference to any view of
   * the row.
   */
  @Override public void unbind(T target) {
    target.addedToPlaylistText = null;
    target.addDrawable = null;
    target.removedFromPlaylistText = null;
    target.channelLayout = null;
    target.titleTextView = null;
    target.channelTextView = null;
    target.viewsTextView = null;
    target.videoDurationTextView = null;
    target.thumbnailImageView = null;
    target.btnAdd = null;
    target.layoutRecommendItem = null;
  }
}
