/*
 * Binds the video host screen's widgets to fields of the activity, then releases them again. The
 * constructor looks up each view id under the given root view, checks its type and stores it in
 * the matching field of the target. unbind nulls every one of those same fields and then drops the
 * target. An instance is therefore meant to be bound once and unbound once, and a second unbind
 * call fails instead of passing silently.
 */
package example.com.dayconvertcloud.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.ilivesdk.view.AVRootView;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.view.DivergeView;

/**
 * The type parameter lets the same binding fill a subclass of the activity, because the fields are
 * reached through T.
 */
public class HostVidelLiveActivity_ViewBinding<T extends HostVidelLiveActivity> implements Unbinder {
  /**
   * Holds the bound activity until unbind. A null value marks the bindings as already cleared, and
   * unbind checks it as its guard.
   */
  protected T target;

  /**
   * Each Utils.findRequiredViewAsType call throws if the id is absent under source or the view is
   * not of the requested class. The quoted field text is used only in that error message.
   * Construction therefore fails at the first missing or mistyped view, and later fields stay
   * unassigned.
   */
  @UiThread
  public HostVidelLiveActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The video surface is bound as the live SDK's AVRootView, so the layout must declare that
    // exact view class under this id.
    target.surfaceHost = Utils.findRequiredViewAsType(source, R.id.surface_host, "field 'surfaceHost'", AVRootView.class);
    target.imgHostHead = Utils.findRequiredViewAsType(source, R.id.img_host_head, "field 'imgHostHead'", ImageView.class);
    target.tvHostName = Utils.findRequiredViewAsType(source, R.id.tv_host_name, "field 'tvHostName'", TextView.class);
    target.tvFocus = Utils.findRequiredViewAsType(source, R.id.tv_focus, "field 'tvFocus'", TextView.class);
    target.imgMaixu = Utils.findRequiredViewAsType(source, R.id.img_maixu, "field 'imgMaixu'", ImageView.class);
    target.gvImg = Utils.findRequiredViewAsType(source, R.id.gv_img, "field 'gvImg'", GridView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.tvPeople = Utils.findRequiredViewAsType(source, R.id.tv_people, "field 'tvPeople'", TextView.class);
    target.tvLikeNum = Utils.findRequiredViewAsType(source, R.id.tv_like_num, "field 'tvLikeNum'", TextView.class);
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", LinearLayout.class);
    target.mDivergeView = Utils.findRequiredViewAsType(source, R.id.divergeView, "field 'mDivergeView'", DivergeView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.imgComments = Utils.findRequiredViewAsType(source, R.id.img_comments, "field 'imgComments'", ImageView.class);
    target.imgRestBack = Utils.findRequiredViewAsType(source, R.id.img_rest_back, "field 'imgRestBack'", ImageView.class);
    target.imgCamera = Utils.findRequiredViewAsType(source, R.id.img_camera, "field 'imgCamera'", ImageView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.img_share, "field 'imgShare'", ImageView.class);
    target.imgMai = Utils.findRequiredViewAsType(source, R.id.img_mai, "field 'imgMai'", ImageView.class);
    target.llTail = Utils.findRequiredViewAsType(source, R.id.ll_tail, "field 'llTail'", LinearLayout.class);
    target.imgLike = Utils.findRequiredViewAsType(source, R.id.img_like, "field 'imgLike'", ImageView.class);
    target.rlMenu = Utils.findRequiredViewAsType(source, R.id.rl_menu, "field 'rlMenu'", RelativeLayout.class);
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.img_close, "field 'imgClose'", ImageView.class);
    target.imgRedPackage = Utils.findRequiredViewAsType(source, R.id.img_redPackage, "field 'imgRedPackage'", ImageView.class);
    target.imgSendRedPackage = Utils.findRequiredViewAsType(source, R.id.img_send_redPackage, "field 'imgSendRedPackage'", ImageView.class);
    target.rlHeadRight = Utils.findRequiredViewAsType(source, R.id.rl_head_right, "field 'rlHeadRight'", RelativeLayout.class);
    target.imgRecruitment = Utils.findRequiredViewAsType(source, R.id.img_recruitment, "field 'imgRecruitment'", ImageView.class);
    target.imgStart = Utils.findRequiredViewAsType(source, R.id.img_start, "field 'imgStart'", ImageView.class);
    target.rlVice = Utils.findRequiredViewAsType(source, R.id.rl_vice, "field 'rlVice'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or one after construction failed before target was set, ends here with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.surfaceHost = null;
    target.imgHostHead = null;
    target.tvHostName = null;
    target.tvFocus = null;
    target.imgMaixu = null;
    target.gvImg = null;
    target.imgBack = null;
    target.tvPeople = null;
    target.tvLikeNum = null;
    target.rlHead = null;
    target.mDivergeView = null;
    target.rvList = null;
    target.imgComments = null;
    target.imgRestBack = null;
    target.imgCamera = null;
    target.imgShare = null;
    target.imgMai = null;
    target.llTail = null;
    target.imgLike = null;
    target.rlMenu = null;
    target.imgClose = null;
    target.imgRedPackage = null;
    target.imgSendRedPackage = null;
    target.rlHeadRight = null;
    target.imgRecruitment = null;
    target.imgStart = null;
    target.rlVice = null;

    // Cleared last, after all fields, so the null check above rejects any later call.
    this.target = null;
  }
}
