/*
 * Fills and later empties the three view fields of a DataMonitorViewItem. The constructor looks
 * each view up by id within source and casts it to the field's type; unbind forgets the target and
 * nulls those fields.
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

public class DataMonitorViewItem_ViewBinding implements Unbinder {
  private DataMonitorViewItem target;

  @UiThread
  public DataMonitorViewItem_ViewBinding(DataMonitorViewItem target) {
    // With no separate source given, the target view itself is searched for the child ids.
    this(target, target);
  }

  @UiThread
  public DataMonitorViewItem_ViewBinding(DataMonitorViewItem target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the field from the description
    // string, when the id is missing or the view has another type.
    target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.device_icon, "field 'mDeviceIcon'", ImageView.class);
    target.mTotalHoursTextView = Utils.findRequiredViewAsType(source, R.id.total_hours, "field 'mTotalHoursTextView'", TextView.class);
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DataMonitorViewItem target = this.target;
    // Because target is cleared below, a second unbind fails here instead of silently running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceIcon = null;
    target.mTotalHoursTextView = null;
    target.mDeviceName = null;
  }
}
