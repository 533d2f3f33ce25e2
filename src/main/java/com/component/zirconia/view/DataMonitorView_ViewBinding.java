/*
 * Assigns and later clears the single RecyclerView field of a DataMonitorView, looking the view up
 * by id inside the given source view.
 */
package com.component.zirconia.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;

public class DataMonitorView_ViewBinding implements Unbinder {
  private DataMonitorView target;

  @UiThread
  public DataMonitorView_ViewBinding(DataMonitorView target) {
    // Uses the target itself as the view hierarchy to search.
    this(target, target);
  }

  @UiThread
  public DataMonitorView_ViewBinding(DataMonitorView target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a RecyclerView, rather than leaving the field
    // null.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.option_select_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DataMonitorView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
