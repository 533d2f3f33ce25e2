/*
 * Links DeviceSelectViewItem's ButterKnife-annotated fields to the views with matching ids inside
 * a source view, and clears those fields again on unbind.
 */
package com.selvitia.wrapper.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvitia.wrapper.R;

public class DeviceSelectViewItem_ViewBinding implements Unbinder {
  private DeviceSelectViewItem target;

  @UiThread
  public DeviceSelectViewItem_ViewBinding(DeviceSelectViewItem target) {
    // Uses the item view itself as the source to search for ids.
    this(target, target);
  }

  @UiThread
  public DeviceSelectViewItem_ViewBinding(DeviceSelectViewItem target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the source or the view has a
    // different type.
    target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.device_select_item_name, "field 'mNameTextView'", TextView.class);
    target.mProductModelTextView = Utils.findRequiredViewAsType(source, R.id.device_select_item_product_model, "field 'mProductModelTextView'", TextView.class);
    target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.device_select_item_status, "field 'mStatusTextView'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.device_select_item_icon, "field 'mIcon'", ImageView.class);
    target.mSelector = Utils.findRequiredView(source, R.id.device_select_item_selector, "field 'mSelector'");
    target.bleIcon = Utils.findRequiredViewAsType(source, R.id.imageView4, "field 'bleIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSelectViewItem target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameTextView = null;
    target.mProductModelTextView = null;
    target.mStatusTextView = null;
    target.mIcon = null;
    target.mSelector = null;
    target.bleIcon = null;
  }
}
