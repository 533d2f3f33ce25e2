/*
 * Binds SlaveDevicesView's mRecyclerView to the view with id option_select_recyclerView for
 * ButterKnife, throwing if that view is missing or is not a RecyclerView. unbind clears the field
 * and can succeed only once.
 */
package com.component.zirconia.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;

public class SlaveDevicesView_ViewBinding implements Unbinder {
  private SlaveDevicesView target;

  @UiThread
  public SlaveDevicesView_ViewBinding(SlaveDevicesView target) {
    // Uses the target itself as the root to search.
    this(target, target);
  }

  @UiThread
  public SlaveDevicesView_ViewBinding(SlaveDevicesView target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.option_select_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SlaveDevicesView target = this.target;
    // The target is nulled below, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
