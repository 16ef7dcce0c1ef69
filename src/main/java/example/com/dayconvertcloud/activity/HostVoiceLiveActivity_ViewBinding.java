/*
 * Binds the voice host screen's widgets to fields of the activity and releases them again. The
 * constructor resolves each view id under the root view, checks its class and stores it in the
 * matching target field. These cover the host header, the follow and like counters, three
 * label-and-container groups, a ViewPager, a BannerView with its two arrow images, and the bottom
 * menu icons. unbind nulls the same fields in the same order and then clears target. A second
 * unbind therefore throws rather than doing nothing.
 */
package example.com.dayconvertcloud.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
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

import ezy.ui.view.BannerView;

/**
 * T may be any subclass of the activity, since every assignment goes through the generic target.
 */
public class HostVoiceLiveActivity_ViewBinding<T extends HostVoiceLiveActivity> implements Unbinder {
  /**
   * Keeps the activity whose fields were filled. Null here is the marker that unbind has already
   * run.
   */
  protected T target;

  /**
   * Every lookup uses findRequiredViewAsType, so a missing id or a view of another class throws at
   * once. Fields after the failing one are left unset, and the quoted field name shows up in the
   * exception text.
   */
  @UiThread
  public HostVoiceLiveActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The playback surface must be an AVRootView in the layout, or binding stops here before any
    // other field is set.
    target.hostPlaySurface = Utils.findRequiredViewAsType(source, R.id.host_play_surface, "field 'hostPlaySurface'", AVRootView.class);
    target.imgHostHead = Utils.findRequiredViewAsType(source, R.id.img_host_head, "field 'imgHostHead'", ImageView.class);
    target.tvHostName = Utils.findRequiredViewAsType(source, R.id.tv_host_name, "field 'tvHostName'", TextView.class);
    target.tvFocus = Utils.findRequiredViewAsType(source, R.id.tv_focus, "field 'tvFocus'", TextView.class);
    target.imgMaixu = Utils.findRequiredViewAsType(source, R.id.img_maixu, "field 'imgMaixu'", ImageView.class);
    target.gvImg = Utils.findRequiredViewAsType(source, R.id.gv_img, "field 'gvImg'", GridView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.rlHeadRight = Utils.findRequiredViewAsType(source, R.id.rl_head_right, "field 'rlHeadRight'", RelativeLayout.class);
    target.tvPeople = Utils.findRequiredViewAsType(source, R.id.tv_people, "field 'tvPeople'", TextView.class);
    target.tvLikeNum = Utils.findRequiredViewAsType(source, R.id.tv_like_num, "field 'tvLikeNum'", TextView.class);
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", LinearLayout.class);
    target.tvInteractive = Utils.findRequiredViewAsType(source, R.id.tv_interactive, "field 'tvInteractive'", TextView.class);
    // The interactive, ask and introduce groups each take a label, a second view requested as
    // TextView, and a LinearLayout container. The layout's views under these ids must match those
    // classes.
    target.imgInteractive = Utils.findRequiredViewAsType(source, R.id.img_interactive, "field 'imgInteractive'", TextView.class);
    target.llInteractive = Utils.findRequiredViewAsType(source, R.id.ll_interactive, "field 'llInteractive'", LinearLayout.class);
    target.tvAsk = Utils.findRequiredViewAsType(source, R.id.tv_ask, "field 'tvAsk'", TextView.class);
    target.imgAsk = Utils.findRequiredViewAsType(source, R.id.img_ask, "field 'imgAsk'", TextView.class);
    target.llAsk = Utils.findRequiredViewAsType(source, R.id.ll_ask, "field 'llAsk'", LinearLayout.class);
    target.tvIntroduce = Utils.findRequiredViewAsType(source, R.id.tv_introduce, "field 'tvIntroduce'", TextView.class);
    target.imgIntroduce = Utils.findRequiredViewAsType(source, R.id.img_introduce, "field 'imgIntroduce'", TextView.class);
    target.llIntroduce = Utils.findRequiredViewAsType(source, R.id.ll_introduce, "field 'llIntroduce'", LinearLayout.class);
    // The ViewPager and the BannerView further down come from the support library and a
    // third-party view library. Their layout tags must name these same classes for the type check
    // to pass.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.imgComments = Utils.findRequiredViewAsType(source, R.id.img_comments, "field 'imgComments'", ImageView.class);
    target.imgRestBack = Utils.findRequiredViewAsType(source, R.id.img_rest_back, "field 'imgRestBack'", ImageView.class);
    target.imgCamera = Utils.findRequiredViewAsType(source, R.id.img_camera, "field 'imgCamera'", ImageView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.img_share, "field 'imgShare'", ImageView.class);
    target.imgMai = Utils.findRequiredViewAsType(source, R.id.img_mai, "field 'imgMai'", ImageView.class);
    target.llTail = Utils.findRequiredViewAsType(source, R.id.ll_tail, "field 'llTail'", LinearLayout.class);
    target.imgLike = Utils.findRequiredViewAsType(source, R.id.img_like, "field 'imgLike'", ImageView.class);
    target.rlMenu = Utils.findRequiredViewAsType(source, R.id.rl_menu, "field 'rlMenu'", RelativeLayout.class);
    target.mDivergeView = Utils.findRequiredViewAsType(source, R.id.divergeView, "field 'mDivergeView'", DivergeView.class);
    // The banner is bound together with the img_on and img_down images and the rl_banner container
    // that holds them.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", BannerView.class);
    target.imgOn = Utils.findRequiredViewAsType(source, R.id.img_on, "field 'imgOn'", ImageView.class);
    target.imgDown = Utils.findRequiredViewAsType(source, R.id.img_down, "field 'imgDown'", ImageView.class);
    target.rlBanner = Utils.findRequiredViewAsType(source, R.id.rl_banner, "field 'rlBanner'", RelativeLayout.class);
    target.imgAddppt = Utils.findRequiredViewAsType(source, R.id.img_addppt, "field 'imgAddppt'", ImageView.class);
    target.imgRedPackage = Utils.findRequiredViewAsType(source, R.id.img_redPackage, "field 'imgRedPackage'", ImageView.class);
    target.imgSendRedPackage = Utils.findRequiredViewAsType(source, R.id.img_send_redPackage, "field 'imgSendRedPackage'", ImageView.class);
    target.imgStart = Utils.findRequiredViewAsType(source, R.id.img_start, "field 'imgStart'", ImageView.class);
    target.imgRecruitment = Utils.findRequiredViewAsType(source, R.id.img_recruitment, "field 'imgRecruitment'", ImageView.class);
    target.imgPic = Utils.findRequiredViewAsType(source, R.id.img_pic, "field 'imgPic'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against double unbinding. The first call sets target to null at its end, so any later
    // call throws IllegalStateException here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.hostPlaySurface = null;
    target.imgHostHead = null;
    target.tvHostName = null;
    target.tvFocus = null;
    target.imgMaixu = null;
    target.gvImg = null;
    target.imgBack = null;
    target.rlHeadRight = null;
    target.tvPeople = null;
    target.tvLikeNum = null;
    target.rlHead = null;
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
    target.imgComments = null;
    target.imgRestBack = null;
    target.imgCamera = null;
    target.imgShare = null;
    target.imgMai = null;
    target.llTail = null;
    target.imgLike = null;
    target.rlMenu = null;
    target.mDivergeView = null;
    target.banner = null;
    target.imgOn = null;
    target.imgDown = null;
    target.rlBanner = null;
    target.imgAddppt = null;
    target.imgRedPackage = null;
    target.imgSendRedPackage = null;
    target.imgStart = null;
    target.imgRecruitment = null;
    target.imgPic = null;

    // Cleared only after every field is nulled, so the guard above stays meaningful.
    this.target = null;
  }
}
