/*
 * Connects each view of FullScreenActivity's layout to the matching field of the activity, and
 * later drops those references. bind looks up every id under source through the finder.
 * findRequiredView fails with the quoted field description when a view is absent, and castView
 * converts the result to the field's declared type; fields declared as plain View take the view as
 * found. unbind sets the same fields back to null. ButterKnife.bind in the activity's onCreate and
 * ButterKnife.unbind in its onDestroy reach these two methods, so the fields are usable only
 * between those calls.
 */
package music.wish.player.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import music.wish.player.R;

// Generated code from Butter Knife. Do not modify!
public class FullScreenActivity$$ViewBinder<T extends music.wish.player.view.activity.FullScreenActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id here is required, so a layout missing any one of these views makes binding fail
   * instead of leaving that field null. The description string only names the field in that
   * failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The cast to ImageView comes from the field's declared type, so a view of another class under
    // this id fails in castView.
    view = finder.findRequiredView(source, R.id.play_button_image, "field 'imgPlayButtonImage'");
    target.imgPlayButtonImage = finder.castView(view, R.id.play_button_image, "field 'imgPlayButtonImage'");
    view = finder.findRequiredView(source, R.id.btn_fullscreen_exit, "field 'btnFullScreenExit'");
    target.btnFullScreenExit = finder.castView(view, R.id.btn_fullscreen_exit, "field 'btnFullScreenExit'");
    view = finder.findRequiredView(source, R.id.progress_container_view, "field 'mProgressContainerView'");
    // No cast here, because the activity declares this field as View and the found view is
    // assigned directly.
    target.mProgressContainerView = view;
    view = finder.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.btn_close, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.btn_close, "field 'btnClose'");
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
    view = finder.findRequiredView(source, R.id.text_position, "field 'mTextPosition'");
    target.mTextPosition = finder.castView(view, R.id.text_position, "field 'mTextPosition'");
    view = finder.findRequiredView(source, R.id.text_duration, "field 'mTextDuration'");
    target.mTextDuration = finder.castView(view, R.id.text_duration, "field 'mTextDuration'");
    view = finder.findRequiredView(source, R.id.btn_HD, "field 'btnHD'");
    target.btnHD = finder.castView(view, R.id.btn_HD, "field 'btnHD'");
    view = finder.findRequiredView(source, R.id.layout_buttons, "field 'layoutButtons'");
    target.layoutButtons = finder.castView(view, R.id.layout_buttons, "field 'layoutButtons'");
    view = finder.findRequiredView(source, R.id.layout_videoplayer, "field 'layoutVideoPlayer'");
    target.layoutVideoPlayer = finder.castView(view, R.id.layout_videoplayer, "field 'layoutVideoPlayer'");
    view = finder.findRequiredView(source, R.id.playing_mode_button, "field 'mPlayingModeButton'");
    target.mPlayingModeButton = finder.castView(view, R.id.playing_mode_button, "field 'mPlayingModeButton'");
    view = finder.findRequiredView(source, R.id.playing_mode_image, "field 'mPlayingModeImage'");
    target.mPlayingModeImage = finder.castView(view, R.id.playing_mode_image, "field 'mPlayingModeImage'");
  }

  /**
   * Clears exactly the fields set in bind, so the activity no longer holds its views after
   * onDestroy; reading any of them afterwards yields null.
   */
  @Override public void unbind(T target) {
    target.imgPlayButtonImage = null;
    target.btnFullScreenExit = null;
    target.mProgressContainerView = null;
    target.mProgressView = null;
    target.btnBack = null;
    target.btnClose = null;
    target.btnExit = null;
    target.btnAddPlayList = null;
    target.mDragView = null;
    target.mDragBandView = null;
    target.mPlayButton = null;
    target.mPrevButton = null;
    target.mNextButton = null;
    target.mTextPosition = null;
    target.mTextDuration = null;
    target.btnHD = null;
    target.layoutButtons = null;
    target.layoutVideoPlayer = null;
    target.mPlayingModeButton = null;
    target.mPlayingModeImage = null;
  }
}
