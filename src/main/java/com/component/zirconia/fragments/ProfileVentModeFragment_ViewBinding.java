/*
 * ButterKnife binding that fills the fragment's image view field from the inflated layout. unbind
 * clears that field, and a second call throws IllegalStateException.
 */
package com.component.zirconia.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;

public class ProfileVentModeFragment_ViewBinding implements Unbinder {
  private ProfileVentModeFragment target;

  public ProfileVentModeFragment_ViewBinding(ProfileVentModeFragment target, View source) {
    this.target = target;

    // This throws if the layout has no image_view or if the view is not an ImageView.
    target.mModeIcon = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mModeIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProfileVentModeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mModeIcon = null;
  }
}
