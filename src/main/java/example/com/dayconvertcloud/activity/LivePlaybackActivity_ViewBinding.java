/*
 * Connects the views of a LivePlaybackActivity, or a subclass, to its fields and later releases
 * them. The constructor looks up 26 views in the source view by resource id, checks each one's
 * type and assigns it to the matching field on target. unbind sets those same 26 fields to null
 * and drops target. The constructor has to run before target uses any of these fields, and unbind
 * works only once, since a second call finds target null and throws.
 */
package example.com.dayconvertcloud.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrotra.libs.widget.MusicSeekBar;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.view.DivergeView;

import ezy.ui.view.BannerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * T lets the same binding fill the fields of LivePlaybackActivity or any subclass; those fields
 * are assigned directly, so they must be visible from this package.
 */
public class LivePlaybackActivity_ViewBinding<T extends LivePlaybackActivity> implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and that is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Marked to run on the main thread, where views are created and touched.
   */
  @UiThread
  public LivePlaybackActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws IllegalStateException when the id is missing from source
    // or the view has another type; the quoted text names the field in that message.
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'mPlayerView'", JCVideoPlayerStandard.class);
    target.imgHostHead = Utils.findRequiredViewAsType(source, R.id.img_host_head, "field 'imgHostHead'", ImageView.class);
    target.tvHostName = Utils.findRequiredViewAsType(source, R.id.tv_host_name, "field 'tvHostName'", TextView.class);
    target.tvFocus = Utils.findRequiredViewAsType(source, R.id.tv_focus, "field 'tvFocus'", TextView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.tvPeople = Utils.findRequiredViewAsType(source, R.id.tv_people, "field 'tvPeople'", TextView.class);
    target.tvLikeNum = Utils.findRequiredViewAsType(source, R.id.tv_like_num, "field 'tvLikeNum'", TextView.class);
    target.flVideo = Utils.findRequiredViewAsType(source, R.id.fl_video, "field 'flVideo'", FrameLayout.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", BannerView.class);
    target.imgOn = Utils.findRequiredViewAsType(source, R.id.img_on, "field 'imgOn'", ImageView.class);
    target.imgDown = Utils.findRequiredViewAsType(source, R.id.img_down, "field 'imgDown'", ImageView.class);
    target.rlBanner = Utils.findRequiredViewAsType(source, R.id.rl_banner, "field 'rlBanner'", RelativeLayout.class);
    // The id and the field name differ here, as do lrcseekbar and mMusicSeekBar below, so renaming
    // either side means changing this mapping as well.
    target.mDivergeView = Utils.findRequiredViewAsType(source, R.id.divergeView, "field 'mDivergeView'", DivergeView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.imgComments = Utils.findRequiredViewAsType(source, R.id.img_comments, "field 'imgComments'", ImageView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.img_share, "field 'imgShare'", ImageView.class);
    target.imgSendRedPackage = Utils.findRequiredViewAsType(source, R.id.img_send_redPackage, "field 'imgSendRedPackage'", ImageView.class);
    target.imgLike = Utils.findRequiredViewAsType(source, R.id.img_like, "field 'imgLike'", ImageView.class);
    target.songProgress = Utils.findRequiredViewAsType(source, R.id.songProgress, "field 'songProgress'", TextView.class);
    target.mMusicSeekBar = Utils.findRequiredViewAsType(source, R.id.lrcseekbar, "field 'mMusicSeekBar'", MusicSeekBar.class);
    target.songDuration = Utils.findRequiredViewAsType(source, R.id.songDuration, "field 'songDuration'", TextView.class);
    target.imgStart = Utils.findRequiredViewAsType(source, R.id.img_start, "field 'imgStart'", ImageView.class);
    target.imgPause = Utils.findRequiredViewAsType(source, R.id.img_pause, "field 'imgPause'", ImageView.class);
    target.rlVoice = Utils.findRequiredViewAsType(source, R.id.rl_voice, "field 'rlVoice'", RelativeLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.imgPic = Utils.findRequiredViewAsType(source, R.id.img_pic, "field 'imgPic'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, since the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears every field set in the constructor so the activity no longer holds its views; each of
    // them reads null after this point.
    target.mPlayerView = null;
    target.imgHostHead = null;
    target.tvHostName = null;
    target.tvFocus = null;
    target.imgBack = null;
    target.tvPeople = null;
    target.tvLikeNum = null;
    target.flVideo = null;
    target.banner = null;
    target.imgOn = null;
    target.imgDown = null;
    target.rlBanner = null;
    target.mDivergeView = null;
    target.container = null;
    target.imgComments = null;
    target.imgShare = null;
    target.imgSendRedPackage = null;
    target.imgLike = null;
    target.songProgress = null;
    target.mMusicSeekBar = null;
    target.songDuration = null;
    target.imgStart = null;
    target.imgPause = null;
    target.rlVoice = null;
    target.progress = null;
    target.imgPic = null;

    this.target = null;
  }
}
