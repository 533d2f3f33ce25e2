/*
 * Binds the text and image children of a DeviceInfoViewCombinedItem by id, and unbind releases
 * them. The one-argument constructor searches the target itself, while the two-argument one
 * searches the given source.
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

public class DeviceInfoViewCombinedItem_ViewBinding implements Unbinder {
  private DeviceInfoViewCombinedItem target;

  @UiThread
  public DeviceInfoViewCombinedItem_ViewBinding(DeviceInfoViewCombinedItem target) {
    this(target, target);
  }

  @UiThread
  public DeviceInfoViewCombinedItem_ViewBinding(DeviceInfoViewCombinedItem target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is missing or the view is of another
    // type.
    target.mTextItem = Utils.findRequiredViewAsType(source, R.id.text_item, "field 'mTextItem'", TextView.class);
    target.mImageItem = Utils.findRequiredViewAsType(source, R.id.image_item, "field 'mImageItem'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoViewCombinedItem target = this.target;
    // Nulling target before the fields are cleared makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextItem = null;
    target.mImageItem = null;
  }
}
