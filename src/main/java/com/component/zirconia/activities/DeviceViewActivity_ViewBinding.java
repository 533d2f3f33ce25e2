/*
 * Connects the four view fields of DeviceViewActivity to their views in the layout and releases
 * them again. The one-argument constructor searches the activity window's decor view, and each
 * lookup throws if its view is missing or has another type. unbind() sets every field back to
 * null.
 */
package com.component.zirconia.activities;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;
import com.component.zirconia.view.DeviceViewItem;
import com.component.zirconia.view.SlaveDevicesView;

public class DeviceViewActivity_ViewBinding implements Unbinder {
  private DeviceViewActivity target;

  public DeviceViewActivity_ViewBinding(DeviceViewActivity target) {
    // The decor view is the root of the whole window, so all views in the set layout are found
    // from it.
    this(target, target.getWindow().getDecorView());
  }

  public DeviceViewActivity_ViewBinding(DeviceViewActivity target, View source) {
    this.target = target;

    target.mSlaveDevicesView = Utils.findRequiredViewAsType(source, R.id.slave_device_view, "field 'mSlaveDevicesView'", SlaveDevicesView.class);
    target.mMasterDeviceViewItem = Utils.findRequiredViewAsType(source, R.id.master_device_view, "field 'mMasterDeviceViewItem'", DeviceViewItem.class);
    target.mSlaveDeviceTitle = Utils.findRequiredViewAsType(source, R.id.slave_device_title, "field 'mSlaveDeviceTitle'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    DeviceViewActivity target = this.target;
    // target is set to null right after this check, so each binding can be released only once and
    // a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSlaveDevicesView = null;
    target.mMasterDeviceViewItem = null;
    target.mSlaveDeviceTitle = null;
    target.mSwipeRefreshLayout = null;
  }
}
