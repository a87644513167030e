package music.wish.player.view.adapter;

import android.view.View;

import butterknife.ButterKnife;

import music.wish.player.R;

/**
 * Binds each annotated field of GenreViewHolder by id; any missing id fails at bind time.
 */
public class GenreViewHolder$$ViewBinder<T extends GenreViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is looked up by id, and a missing id throws naming the field in the text. Plain
   * View fields take the view as is. The others are cast to the field's type by castView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_drawable, "field 'addDrawable'");
    target.addDrawable = finder.castView(view, R.id.add_drawable, "field 'addDrawable'");
    view = finder.findRequiredView(source, R.id.channel_layout, "field 'channelLayout'");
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
    view = finder.findRequiredView(source, R.id.layout_genreitem, "field 'layoutGenreItem'");
    target.layoutGenreItem = view;
  }

  @Override public void unbind(T target) {
    target.addDrawable = null;
    target.channelLayout = null;
    target.titleTextView = null;
    target.channelTextView = null;
    target.viewsTextView = null;
    target.videoDurationTextView = null;
    target.thumbnailImageView = null;
    target.btnAdd = null;
    target.layoutGenreItem = null;
  }
}
