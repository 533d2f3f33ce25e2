/*
 * Looks up the TextView with id text_item in the source view and stores it in the target's
 * mTextItem field; unbind nulls that field and forgets the target.
 */
package com.component.zirconia.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;

public class DeviceInfoViewTextItem_ViewBinding implements Unbinder {
  private DeviceInfoViewTextItem target;

  @UiThread
  public DeviceInfoViewTextItem_ViewBinding(DeviceInfoViewTextItem target) {
    this(target, target);
  }

  @UiThread
  public DeviceInfoViewTextItem_ViewBinding(DeviceInfoViewTextItem target, View source) {
    this.target = target;

    // Throws instead of returning null when the view is missing or is not a TextView.
    target.mTextItem = Utils.findRequiredViewAsType(source, R.id.text_item, "field 'mTextItem'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoViewTextItem target = this.target;
    // Makes a second unbind fail loudly instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextItem = null;
  }
}
