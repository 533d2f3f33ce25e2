/*
 * Binds the image and text children of a DeviceNumberView by their ids and clears them again in
 * unbind. The one-argument constructor searches the target itself, and every lookup throws when a
 * view is missing or of the wrong type.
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

public class DeviceNumberView_ViewBinding implements Unbinder {
  private DeviceNumberView target;

  @UiThread
  public DeviceNumberView_ViewBinding(DeviceNumberView target) {
    this(target, target);
  }

  @UiThread
  public DeviceNumberView_ViewBinding(DeviceNumberView target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceNumberView target = this.target;
    // Nulling target first means a repeated unbind throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Both fields are nulled, so the target no longer holds its child views through them.
    target.mImageView = null;
    target.mTextView = null;
  }
}
