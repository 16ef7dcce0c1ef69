/*
 * Binds 18 views of the chat screen into fields of the target activity and later clears them
 * again. The constructor looks each view up by id under the given root view, casts it to the
 * field's type and stores it. Every field is filled before the constructor returns. unbind() then
 * sets each of those fields to null and drops the target, so the bindings can be cleared only
 * once.
 */
package example.com.dayconvertcloud.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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

import example.com.dayconvertcloud.R;

public class SubscribeTrainChatActivity_ViewBinding<T extends SubscribeTrainChatActivity> implements Unbinder {
  /**
   * Activity whose fields are filled; it stays set until unbind() runs, and null afterwards is
   * what marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public SubscribeTrainChatActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: ButterKnife's findRequiredViewAsType throws if the id is absent
    // from source or the view is not of the given class. The quoted text names the field in that
    // error.
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.imgRight = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'imgRight'", ImageView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.tvNewMsgnum = Utils.findRequiredViewAsType(source, R.id.tv_new_msgnum, "field 'tvNewMsgnum'", TextView.class);
    target.tvRemind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'tvRemind'", TextView.class);
    target.btnSetVoice = Utils.findRequiredViewAsType(source, R.id.btn_set_voice, "field 'btnSetVoice'", Button.class);
    target.btnSetKeyboard = Utils.findRequiredViewAsType(source, R.id.btn_set_keyboard, "field 'btnSetKeyboard'", Button.class);
    target.arButton = Utils.findRequiredViewAsType(source, R.id.arButton, "field 'arButton'", AudioRecorderButton.class);
    target.etSendmessage = Utils.findRequiredViewAsType(source, R.id.et_sendmessage, "field 'etSendmessage'", EditText.class);
    target.edittextLayout = Utils.findRequiredViewAsType(source, R.id.edittext_layout, "field 'edittextLayout'", RelativeLayout.class);
    target.btnMore = Utils.findRequiredViewAsType(source, R.id.btn_more, "field 'btnMore'", Button.class);
    target.btnSend = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btnSend'", Button.class);
    target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", LinearLayout.class);
    target.tvPic = Utils.findRequiredViewAsType(source, R.id.tv_pic, "field 'tvPic'", TextView.class);
    target.tvPhoto = Utils.findRequiredViewAsType(source, R.id.tv_photo, "field 'tvPhoto'", TextView.class);
    target.llMore = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'llMore'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because this.target is set to null at the end of a successful unbind, a second call lands
    // here and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field lets the activity drop its view references after unbinding; the list
    // mirrors the constructor's assignments one for one.
    target.imgBack = null;
    target.tvTitle = null;
    target.imgRight = null;
    target.rvList = null;
    target.mRefreshLayout = null;
    target.tvNewMsgnum = null;
    target.tvRemind = null;
    target.btnSetVoice = null;
    target.btnSetKeyboard = null;
    target.arButton = null;
    target.etSendmessage = null;
    target.edittextLayout = null;
    target.btnMore = null;
    target.btnSend = null;
    target.rlBottom = null;
    target.tvPic = null;
    target.tvPhoto = null;
    target.llMore = null;

    // Cleared last, so the guard above only trips once all fields have been reset.
    this.target = null;
  }
}
