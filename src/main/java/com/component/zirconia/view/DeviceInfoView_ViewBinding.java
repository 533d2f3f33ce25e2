/*
 * Sets the RecyclerView field of a DeviceInfoView from id option_select_recyclerView in the given
 * source, the same id DataMonitorView uses, and unbind clears it.
 */
package com.component.zirconia.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;

public class DeviceInfoView_ViewBinding implements Unbinder {
  private DeviceInfoView target;

  @UiThread
  public DeviceInfoView_ViewBinding(DeviceInfoView target) {
    // Uses the target itself as the source for the lookup.
    this(target, target);
  }

  @UiThread
  public DeviceInfoView_ViewBinding(DeviceInfoView target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.option_select_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoView target = this.target;
    // After the first unbind target is null, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
