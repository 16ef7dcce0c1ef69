/*
 * Connects MyFragment's annotated fields to views in an inflated layout. The constructor looks up
 * each id in the source view, checks that it has the declared type and assigns it to the matching
 * field of the target. unbind() sets those same fields back to null and drops the target, so the
 * fragment holds no view references after teardown. The lookups and the nulling cover the same set
 * of fields, and both must change together whenever a bound view is added or removed.
 */
package example.com.dayconvertcloud.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import example.com.dayconvertcloud.R;

/**
 * The type parameter lets this binder work for MyFragment or any subclass of it.
 */
public class MyFragment_ViewBinding<T extends MyFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MyFragment_ViewBinding(T target, View source) {
    // The target is kept so that unbind() can later clear the fields it set.
    this.target = target;

    // Each lookup fails at once if the id is missing or has another type; the quoted field name
    // goes into that error.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.llAvatar = Utils.findRequiredViewAsType(source, R.id.ll_avatar, "field 'llAvatar'", RelativeLayout.class);
    target.tvUserPhone = Utils.findRequiredViewAsType(source, R.id.tv_user_phone, "field 'tvUserPhone'", TextView.class);
    target.rlCollection = Utils.findRequiredViewAsType(source, R.id.rl_collection, "field 'rlCollection'", RelativeLayout.class);
    target.rlSetUp = Utils.findRequiredViewAsType(source, R.id.rl_SetUp, "field 'rlSetUp'", RelativeLayout.class);
    target.rlMessage = Utils.findRequiredViewAsType(source, R.id.rl_message, "field 'rlMessage'", RelativeLayout.class);
    target.rlMyLive = Utils.findRequiredViewAsType(source, R.id.rl_my_live, "field 'rlMyLive'", RelativeLayout.class);
    target.tvSetUp = Utils.findRequiredViewAsType(source, R.id.tv_SetUp, "field 'tvSetUp'", TextView.class);
    target.tvCollection = Utils.findRequiredViewAsType(source, R.id.tv_collection, "field 'tvCollection'", TextView.class);
    target.tvSwitch = Utils.findRequiredViewAsType(source, R.id.tv_switch, "field 'tvSwitch'", TextView.class);
    target.tvEnterprise = Utils.findRequiredViewAsType(source, R.id.tv_enterprise, "field 'tvEnterprise'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.tvMyfocus = Utils.findRequiredViewAsType(source, R.id.tv_myfocus, "field 'tvMyfocus'", TextView.class);
    target.tvRecruit = Utils.findRequiredViewAsType(source, R.id.tv_recruit, "field 'tvRecruit'", TextView.class);
    target.tvResume = Utils.findRequiredViewAsType(source, R.id.tv_resume, "field 'tvResume'", TextView.class);
    target.tvHelp = Utils.findRequiredViewAsType(source, R.id.tv_help, "field 'tvHelp'", TextView.class);
    target.btnExit = Utils.findRequiredViewAsType(source, R.id.btn_exit, "field 'btnExit'", TextView.class);
    target.tvMybalance = Utils.findRequiredViewAsType(source, R.id.tv_mybalance, "field 'tvMybalance'", TextView.class);
    target.tvMypost = Utils.findRequiredViewAsType(source, R.id.tv_mypost, "field 'tvMypost'", TextView.class);
    target.tvOpenService = Utils.findRequiredViewAsType(source, R.id.tv_open_service, "field 'tvOpenService'", TextView.class);
    target.tvMygroup = Utils.findRequiredViewAsType(source, R.id.tv_mygroup, "field 'tvMygroup'", TextView.class);
    target.tvNewmessageNum = Utils.findRequiredViewAsType(source, R.id.tv_newmessage_num, "field 'tvNewmessageNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() call finds the target already null and throws, so each binder can be
    // unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAvatar = null;
    target.llAvatar = null;
    target.tvUserPhone = null;
    target.rlCollection = null;
    target.rlSetUp = null;
    target.rlMessage = null;
    target.rlMyLive = null;
    target.tvSetUp = null;
    target.tvCollection = null;
    target.tvSwitch = null;
    target.tvEnterprise = null;
    target.tvCode = null;
    target.tvMyfocus = null;
    target.tvRecruit = null;
    target.tvResume = null;
    target.tvHelp = null;
    target.btnExit = null;
    target.tvMybalance = null;
    target.tvMypost = null;
    target.tvOpenService = null;
    target.tvMygroup = null;
    target.tvNewmessageNum = null;

    // Clearing the target last is what marks this binder as used.
    this.target = null;
  }
}
