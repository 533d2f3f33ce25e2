/*
 * Assigns the ImageView field of a DeviceInfoViewImageItem from the view with id image_item in the
 * given source; unbind clears it again.
 */
package com.component.zirconia.view;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;

public class DeviceInfoViewImageItem_ViewBinding implements Unbinder {
  private DeviceInfoViewImageItem target;

  @UiThread
  public DeviceInfoViewImageItem_ViewBinding(DeviceInfoViewImageItem target) {
    this(target, target);
  }

  @UiThread
  public DeviceInfoViewImageItem_ViewBinding(DeviceInfoViewImageItem target, View source) {
    this.target = target;

    // The field name mDeviceIcon differs from the id; the description string names the field in
    // the error thrown when the view is missing or is not an ImageView.
    target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.image_item, "field 'mDeviceIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoViewImageItem target = this.target;
    // A second unbind throws, because target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceIcon = null;
  }
}
