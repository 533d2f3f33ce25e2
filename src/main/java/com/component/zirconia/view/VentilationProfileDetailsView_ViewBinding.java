/*
 * Binds VentilationProfileDetailsView's mRecyclerView for ButterKnife by finding
 * option_select_recyclerView in source, and throws if it is missing or is not a RecyclerView.
 * unbind clears the field and drops the target, so a repeated unbind throws IllegalStateException.
 */
package com.component.zirconia.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;

public class VentilationProfileDetailsView_ViewBinding implements Unbinder {
  private VentilationProfileDetailsView target;

  @UiThread
  public VentilationProfileDetailsView_ViewBinding(VentilationProfileDetailsView target) {
    // Searches the target view itself for the id.
    this(target, target);
  }

  @UiThread
  public VentilationProfileDetailsView_ViewBinding(VentilationProfileDetailsView target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.option_select_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VentilationProfileDetailsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
