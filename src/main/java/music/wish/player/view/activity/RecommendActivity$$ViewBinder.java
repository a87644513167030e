/*
 * Copies views out of an inflated layout into the view fields of a RecommendActivity, and later
 * clears them. ButterKnife calls bind with a Finder and a source, and bind looks up each view by
 * id and writes it straight into the activity's package-visible fields. ButterKnife calls unbind
 * to null those same fields, so the activity stops holding its views. bind must run after the
 * layout exists, and unbind resets every field that bind sets.
 */
package music.wish.player.view.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import music.wish.player.R;

/**
 * A class calling methods to bind the fields for the given object.
 */
public class RecommendActivity$$ViewBinder<T extends RecommendActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each id in source, and findRequiredView fails with the quoted field description in
   * its message when an id is absent, so a layout missing any of these views stops binding at that
   * line and later fields stay unset. Fields typed as plain View take the found view as is. The
   * rest go through castView, which casts to the field's declared type and names the same field if
   * the type does not match.
   */
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_container_view, "field 'mProgressContainerView'");
    target.mProgressContainerView = view;
    view = finder.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    // castView takes its target type from the field it is assigned to, here ImageView, so changing
    // a field's type in the activity changes the cast without touching this line.
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.btn_close, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.btn_close, "field 'btnClose'");
    view = finder.findRequiredView(source, R.id.btn_fullscreen, "field 'btnFullScreen'");
    target.btnFullScreen = finder.castView(view, R.id.btn_fullscreen, "field 'btnFullScreen'");
    view = finder.findRequiredView(source, R.id.btn_exit, "field 'btnExit'");
    target.btnExit = finder.castView(view, R.id.btn_exit, "field 'btnExit'");
    view = finder.findRequiredView(source, R.id.btn_add_playlist, "field 'btnAddPlayList'");
    target.btnAddPlayList = finder.castView(view, R.id.btn_add_playlist, "field 'btnAddPlayList'");
    view = finder.findRequiredView(source, R.id.drag_view, "field 'mDragView'");
    target.mDragView = view;
    view = finder.findRequiredView(source, R.id.drag_band_view, "field 'mDragBandView'");
    target.mDragBandView = view;
    view = finder.findRequiredView(source, R.id.play_button, "field 'mPlayButton'");
    target.mPlayButton = view;
    view = finder.findRequiredView(source, R.id.prev_button, "field 'mPrevButton'");
    target.mPrevButton = view;
    view = finder.findRequiredView(source, R.id.next_button, "field 'mNextButton'");
    target.mNextButton = view;
    // A view with id pager is required here, and the activity sets an adapter on it right after
    // binding.
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.btn_twitter, "field 'mTwitterShareView'");
    target.mTwitterShareView = view;
    view = finder.findRequiredView(source, R.id.text_control_title, "field 'mVideoTitle'");
    target.mVideoTitle = finder.castView(view, R.id.text_control_title, "field 'mVideoTitle'");
    view = finder.findRequiredView(source, R.id.text_position, "field 'mTextPosition'");
    target.mTextPosition = finder.castView(view, R.id.text_position, "field 'mTextPosition'");
    view = finder.findRequiredView(source, R.id.text_duration, "field 'mTextDuration'");
    target.mTextDuration = finder.castView(view, R.id.text_duration, "field 'mTextDuration'");
    view = finder.findRequiredView(source, R.id.btn_HD, "field 'btnHD'");
    target.btnHD = finder.castView(view, R.id.btn_HD, "field 'btnHD'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.layout_buttons, "field 'layoutButtons'");
    target.layoutButtons = finder.castView(view, R.id.layout_buttons, "field 'layoutButtons'");
    view = finder.findRequiredView(source, R.id.layout_videoplayer, "field 'layoutVideoPlayer'");
    target.layoutVideoPlayer = finder.castView(view, R.id.layout_videoplayer, "field 'layoutVideoPlayer'");
    view = finder.findRequiredView(source, R.id.play_button_image, "field 'imgPlayButtonImage'");
    target.imgPlayButtonImage = finder.castView(view, R.id.play_button_image, "field 'imgPlayButtonImage'");
    view = finder.findRequiredView(source, R.id.playing_mode_button, "field 'mPlayingModeButton'");
    target.mPlayingModeButton = finder.castView(view, R.id.playing_mode_button, "field 'mPlayingModeButton'");
    view = finder.findRequiredView(source, R.id.playing_mode_image, "field 'mPlayingModeImage'");
    target.mPlayingModeImage = finder.castView(view, R.id.playing_mode_image, "field 'mPlayingModeImage'");
  }

  /**
   * Nulls the same twenty-four fields that bind assigns, in the same order, so the activity keeps
   * no reference to its destroyed views; a field added to bind needs a matching line here.
   */
  public void unbind(T target) {
    target.mProgressContainerView = null;
    target.mProgressView = null;
    target.btnBack = null;
    target.btnClose = null;
    target.btnFullScreen = null;
    target.btnExit = null;
    target.btnAddPlayList = null;
    target.mDragView = null;
    target.mDragBandView = null;
    target.mPlayButton = null;
    target.mPrevButton = null;
    target.mNextButton = null;
    target.viewPager = null;
    target.mTwitterShareView = null;
    target.mVideoTitle = null;
    target.mTextPosition = null;
    target.mTextDuration = null;
    target.btnHD = null;
    target.tabLayout = null;
    target.layoutButtons = null;
    target.layoutVideoPlayer = null;
    target.imgPlayButtonImage = null;
    target.mPlayingModeButton = null;
    target.mPlayingModeImage = null;
  }
}
