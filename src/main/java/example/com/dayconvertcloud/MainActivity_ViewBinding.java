/*
 * Binds MainActivity's fragment container, six bottom tab buttons, their radio group and two count
 * labels from a root view, and clears them again. The constructor runs on the UI thread once the
 * layout exists; unbind reverses it and may be called only once.
 */
package example.com.dayconvertcloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another type, so every listed view must exist in the inflated layout.
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    target.btnHome = Utils.findRequiredViewAsType(source, R.id.btn_home, "field 'btnHome'", RadioButton.class);
    target.btnLive = Utils.findRequiredViewAsType(source, R.id.btn_live, "field 'btnLive'", RadioButton.class);
    target.btnVideo = Utils.findRequiredViewAsType(source, R.id.btn_video, "field 'btnVideo'", RadioButton.class);
    target.btnAsking = Utils.findRequiredViewAsType(source, R.id.btn_asking, "field 'btnAsking'", RadioButton.class);
    target.btnCommunity = Utils.findRequiredViewAsType(source, R.id.btn_community, "field 'btnCommunity'", RadioButton.class);
    target.btnMy = Utils.findRequiredViewAsType(source, R.id.btn_my, "field 'btnMy'", RadioButton.class);
    target.mainBottom = Utils.findRequiredViewAsType(source, R.id.main_bottom, "field 'mainBottom'", RadioGroup.class);
    target.tvCircleNum = Utils.findRequiredViewAsType(source, R.id.tv_circle_num, "field 'tvCircleNum'", TextView.class);
    target.tvMyNum = Utils.findRequiredViewAsType(source, R.id.tv_my_num, "field 'tvMyNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing, because the first one already nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field is set to null so the activity no longer references these views after unbinding.
    target.fragmentContainer = null;
    target.btnHome = null;
    target.btnLive = null;
    target.btnVideo = null;
    target.btnAsking = null;
    target.btnCommunity = null;
    target.btnMy = null;
    target.mainBottom = null;
    target.tvCircleNum = null;
    target.tvMyNum = null;

    this.target = null;
  }
}
