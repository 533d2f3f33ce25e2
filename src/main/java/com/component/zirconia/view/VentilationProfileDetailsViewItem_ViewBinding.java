/*
 * Binds the eight child views of VentilationProfileDetailsViewItem for ButterKnife. The
 * constructor looks each id up in source and assigns it to the item's matching field.
 * findRequired* throws if any id is missing or has the wrong type, so the row layout must contain
 * every one of them. unbind nulls all eight fields and drops the target, so it can succeed only
 * once.
 */
package com.component.zirconia.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;

public class VentilationProfileDetailsViewItem_ViewBinding implements Unbinder {
  private VentilationProfileDetailsViewItem target;

  @UiThread
  public VentilationProfileDetailsViewItem_ViewBinding(VentilationProfileDetailsViewItem target) {
    // The item is both the target and the root searched for the ids.
    this(target, target);
  }

  @UiThread
  public VentilationProfileDetailsViewItem_ViewBinding(VentilationProfileDetailsViewItem target,
      View source) {
    this.target = target;

    target.mVentProfileTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mVentProfileTime'", TextView.class);
    target.mVentProfileLevel = Utils.findRequiredViewAsType(source, R.id.level, "field 'mVentProfileLevel'", TextView.class);
    target.mModeIcon = Utils.findRequiredViewAsType(source, R.id.mode, "field 'mModeIcon'", ImageView.class);
    target.mActivePeriod = Utils.findRequiredViewAsType(source, R.id.days, "field 'mActivePeriod'", TextView.class);
    // Fetched as a plain View with no type check, so the selector can be any view type.
    target.mSelector = Utils.findRequiredView(source, R.id.item_selector, "field 'mSelector'");
    target.mTimerImage = Utils.findRequiredViewAsType(source, R.id.timer_image, "field 'mTimerImage'", ImageView.class);
    target.mCalendarImage = Utils.findRequiredViewAsType(source, R.id.calendar_image, "field 'mCalendarImage'", ImageView.class);
    target.mFanImage = Utils.findRequiredViewAsType(source, R.id.fan_image, "field 'mFanImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VentilationProfileDetailsViewItem target = this.target;
    // A second unbind fails here because the target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVentProfileTime = null;
    target.mVentProfileLevel = null;
    target.mModeIcon = null;
    target.mActivePeriod = null;
    target.mSelector = null;
    target.mTimerImage = null;
    target.mCalendarImage = null;
    target.mFanImage = null;
  }
}
