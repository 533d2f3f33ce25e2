/*
 * Connects SelectDeviceTypeActivity's selectDeviceTypeLayout field to its view and lets it go
 * again. The constructor looks the view up once, and unbind clears both the target and the field.
 */
package com.selvitia.wrapper.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvitia.wrapper.R;

/**
 * Binds selectDeviceTypeLayout. findRequiredViewAsType throws if the view is missing or is not a
 * LinearLayout.
 */
public class SelectDeviceTypeActivity_ViewBinding implements Unbinder {
  private SelectDeviceTypeActivity target;

  /**
   * The decor view holds the whole window, so this works only once the activity's layout has been
   * set.
   */
  public SelectDeviceTypeActivity_ViewBinding(SelectDeviceTypeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectDeviceTypeActivity_ViewBinding(SelectDeviceTypeActivity target, View source) {
    this.target = target;

    target.selectDeviceTypeLayout = Utils.findRequiredViewAsType(source, R.id.selectDeviceTypeLayout, "field 'selectDeviceTypeLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SelectDeviceTypeActivity target = this.target;
    // A second unbind throws here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectDeviceTypeLayout = null;
  }
}
