/*
 * Binds the views of a live-video screen layout into fields of a VideoLiveActivity and later
 * releases them. The constructor looks up each view by resource id under a given root view and
 * stores it on the target. unbind() nulls the same fields and drops the target reference. The two
 * must run in that order, once each, because a second unbind() throws.
 */
package example.com.dayconvertcloud.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import audioplay.util.AudioRecorderButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.devlin_n.videoplayer.player.IjkVideoView;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.view.DivergeView;

/**
 * The type parameter lets this binding serve the activity or any subclass of it. The target field
 * is its only state, and it is null once unbound.
 */
public class VideoLiveActivity_ViewBinding<T extends VideoLiveActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VideoLiveActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.player = Utils.findRequiredViewAsType(source, R.id.player, "field 'player'", IjkVideoView.class);
    target.tvInteractive = Utils.findRequiredViewAsType(source, R.id.tv_interactive, "field 'tvInteractive'", TextView.class);
    // This view is resolved as a TextView, as are img_ask and img_introduce, so the layout
    // elements behind those ids must be TextViews or subclasses, or the lookup fails.
    target.imgInteractive = Utils.findRequiredViewAsType(source, R.id.img_interactive, "field 'imgInteractive'", TextView.class);
    target.llInteractive = Utils.findRequiredViewAsType(source, R.id.ll_interactive, "field 'llInteractive'", LinearLayout.class);
    target.tvAsk = Utils.findRequiredViewAsType(source, R.id.tv_ask, "field 'tvAsk'", TextView.class);
    target.imgAsk = Utils.findRequiredViewAsType(source, R.id.img_ask, "field 'imgAsk'", TextView.class);
    target.llAsk = Utils.findRequiredViewAsType(source, R.id.ll_ask, "field 'llAsk'", LinearLayout.class);
    target.tvIntroduce = Utils.findRequiredViewAsType(source, R.id.tv_introduce, "field 'tvIntroduce'", TextView.class);
    target.imgIntroduce = Utils.findRequiredViewAsType(source, R.id.img_introduce, "field 'imgIntroduce'", TextView.class);
    target.llIntroduce = Utils.findRequiredViewAsType(source, R.id.ll_introduce, "field 'llIntroduce'", LinearLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.btnSetVoice = Utils.findRequiredViewAsType(source, R.id.btn_set_voice, "field 'btnSetVoice'", Button.class);
    target.btnSetKeyboard = Utils.findRequiredViewAsType(source, R.id.btn_set_keyboard, "field 'btnSetKeyboard'", Button.class);
    target.arButton = Utils.findRequiredViewAsType(source, R.id.arButton, "field 'arButton'", AudioRecorderButton.class);
    target.etSendmessage = Utils.findRequiredViewAsType(source, R.id.et_sendmessage, "field 'etSendmessage'", EditText.class);
    target.ivFaceNormal = Utils.findRequiredViewAsType(source, R.id.iv_face_normal, "field 'ivFaceNormal'", ImageView.class);
    target.ivFaceChecked = Utils.findRequiredViewAsType(source, R.id.iv_face_checked, "field 'ivFaceChecked'", ImageView.class);
    target.rlFace = Utils.findRequiredViewAsType(source, R.id.rl_face, "field 'rlFace'", RelativeLayout.class);
    target.btnMore = Utils.findRequiredViewAsType(source, R.id.btn_more, "field 'btnMore'", Button.class);
    target.btnSend = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btnSend'", Button.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.edittextLayout = Utils.findRequiredViewAsType(source, R.id.edittext_layout, "field 'edittextLayout'", RelativeLayout.class);
    target.tvPic = Utils.findRequiredViewAsType(source, R.id.tv_pic, "field 'tvPic'", TextView.class);
    target.tvPhoto = Utils.findRequiredViewAsType(source, R.id.tv_photo, "field 'tvPhoto'", TextView.class);
    target.llMore = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'llMore'", LinearLayout.class);
    target.mDivergeView = Utils.findRequiredViewAsType(source, R.id.divergeView, "field 'mDivergeView'", DivergeView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.ivStart = Utils.findRequiredViewAsType(source, R.id.iv_start, "field 'ivStart'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reading into a local first lets a repeated call fail fast: after the first unbind() the
    // field is null, and this throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field set in the constructor is cleared here in the same order, so a field added to one
    // list must also be added to the other.
    target.player = null;
    target.tvInteractive = null;
    target.imgInteractive = null;
    target.llInteractive = null;
    target.tvAsk = null;
    target.imgAsk = null;
    target.llAsk = null;
    target.tvIntroduce = null;
    target.imgIntroduce = null;
    target.llIntroduce = null;
    target.viewpager = null;
    target.btnSetVoice = null;
    target.btnSetKeyboard = null;
    target.arButton = null;
    target.etSendmessage = null;
    target.ivFaceNormal = null;
    target.ivFaceChecked = null;
    target.rlFace = null;
    target.btnMore = null;
    target.btnSend = null;
    target.imgBack = null;
    target.edittextLayout = null;
    target.tvPic = null;
    target.tvPhoto = null;
    target.llMore = null;
    target.mDivergeView = null;
    target.tvNum = null;
    target.ivStart = null;

    // Clearing the target last marks the binding as used up, which is what the null check above
    // detects.
    this.target = null;
  }
}
