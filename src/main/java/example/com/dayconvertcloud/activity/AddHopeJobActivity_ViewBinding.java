/*
 * Binds AddHopeJobActivity's annotated view fields to views in the given layout and clears them
 * again on unbind. The constructor looks up each id and assigns the cast view to the matching
 * target field. unbind nulls those same fields and drops the target. Calling unbind a second time
 * fails.
 */
package example.com.dayconvertcloud.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import example.com.dayconvertcloud.R;

public class AddHopeJobActivity_ViewBinding<T extends AddHopeJobActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AddHopeJobActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required. A missing id or a view of the wrong type throws at bind time, and
    // the quoted field name appears in that error.
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.edHopeJob = Utils.findRequiredViewAsType(source, R.id.ed_hope_job, "field 'edHopeJob'", EditText.class);
    target.tvHopeJobType = Utils.findRequiredViewAsType(source, R.id.tv_hope_job_type, "field 'tvHopeJobType'", TextView.class);
    target.tvHopeJobCity = Utils.findRequiredViewAsType(source, R.id.tv_hope_job_city, "field 'tvHopeJobCity'", TextView.class);
    target.tvHopeJobSalary = Utils.findRequiredViewAsType(source, R.id.tv_hope_job_salary, "field 'tvHopeJobSalary'", TextView.class);
    target.edHopeJobRemark = Utils.findRequiredViewAsType(source, R.id.ed_hope_job_remark, "field 'edHopeJobRemark'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran. Repeating it throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgBack = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.edHopeJob = null;
    target.tvHopeJobType = null;
    target.tvHopeJobCity = null;
    target.tvHopeJobSalary = null;
    target.edHopeJobRemark = null;

    // Dropping the target reference makes any later unbind call hit the guard above.
    this.target = null;
  }
}
