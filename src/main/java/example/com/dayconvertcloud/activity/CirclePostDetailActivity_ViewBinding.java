/*
 * Looks up each view that CirclePostDetailActivity uses by its layout id and stores it in the
 * matching field of the activity, then clears those fields again in unbind. The constructor runs
 * on the UI thread with the inflated layout as source. All 23 lookups are required, so an absent
 * id or a view of another type stops binding with an exception naming the field. unbind may run
 * only once: it nulls every field and the target, and a second call throws IllegalStateException.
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

/**
 * Generic over T, so the same binding can fill the fields of any subclass of
 * CirclePostDetailActivity.
 */
public class CirclePostDetailActivity_ViewBinding<T extends CirclePostDetailActivity> implements Unbinder {
  /**
   * The activity whose fields are filled; it is set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  protected T target;

  @UiThread
  public CirclePostDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.imgRight = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'imgRight'", ImageView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.img_share, "field 'imgShare'", ImageView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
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
    // The refresh layout here is a SwipeRefreshLayout, so the activity's mRefreshLayout field must
    // be of that type or a supertype.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.imgSmallHead = Utils.findRequiredViewAsType(source, R.id.img_small_head, "field 'imgSmallHead'", ImageView.class);
    target.tvSmallName = Utils.findRequiredViewAsType(source, R.id.tv_small_name, "field 'tvSmallName'", TextView.class);
    target.imgUnfold = Utils.findRequiredViewAsType(source, R.id.img_unfold, "field 'imgUnfold'", ImageView.class);
    target.rlSmallHead = Utils.findRequiredViewAsType(source, R.id.rl_small_head, "field 'rlSmallHead'", RelativeLayout.class);
    target.tvNewMsgnum = Utils.findRequiredViewAsType(source, R.id.tv_new_msgnum, "field 'tvNewMsgnum'", TextView.class);
    target.tvRemind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'tvRemind'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Once target has been cleared at the end of this method, any later call fails here instead of
    // touching the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgBack = null;
    target.tvTitle = null;
    target.imgRight = null;
    target.imgShare = null;
    target.rvList = null;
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
    target.mRefreshLayout = null;
    target.imgSmallHead = null;
    target.tvSmallName = null;
    target.imgUnfold = null;
    target.rlSmallHead = null;
    target.tvNewMsgnum = null;
    target.tvRemind = null;

    // Dropping the reference releases the activity from this binding and marks the binding as
    // spent.
    this.target = null;
  }
}
