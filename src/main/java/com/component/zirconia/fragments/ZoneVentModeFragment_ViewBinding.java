/*
 * Links the mode fragment's image field to the inflated layout's view, failing if that view is
 * absent or is not an ImageView. unbind clears the field and throws if it is called a second time.
 */
package com.component.zirconia.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;

public class ZoneVentModeFragment_ViewBinding implements Unbinder {
  private ZoneVentModeFragment target;

  @UiThread
  public ZoneVentModeFragment_ViewBinding(ZoneVentModeFragment target, View source) {
    this.target = target;

    target.mModeView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mModeView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZoneVentModeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mModeView = null;
  }
}
