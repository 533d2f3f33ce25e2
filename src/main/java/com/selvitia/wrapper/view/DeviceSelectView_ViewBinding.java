/*
 * Binds DeviceSelectView's recycler, text views and empty view by id within a source view, and
 * sends clicks on the report frame to reportProblem. unbind clears the fields and the click
 * listener.
 */
package com.selvitia.wrapper.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvitia.wrapper.R;

public class DeviceSelectView_ViewBinding implements Unbinder {
  private DeviceSelectView target;

  /**
   * Holds the report frame so unbind can remove its listener.
   */
  private View view2131427428;

  @UiThread
  public DeviceSelectView_ViewBinding(DeviceSelectView target) {
    // Uses the view itself as the source; DeviceSelectView instead binds against its inflated
    // root.
    this(target, target);
  }

  @UiThread
  public DeviceSelectView_ViewBinding(final DeviceSelectView target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.device_select_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mBrandCompany = Utils.findRequiredViewAsType(source, R.id.device_select_information_company, "field 'mBrandCompany'", TextView.class);
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.device_select_information_version, "field 'mVersionTextView'", TextView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.device_select_no_devices_added, "field 'mEmptyView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.device_select_information_report_frame, "method 'reportProblem'");
    view2131427428 = view;
    // DebouncingOnClickListener filters out clicks that arrive in quick succession, so one tap
    // starts one email chooser.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reportProblem();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSelectView target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBrandCompany = null;
    target.mVersionTextView = null;
    target.mEmptyView = null;

    // Removing the listener drops the frame's reference to the target.
    view2131427428.setOnClickListener(null);
    view2131427428 = null;
  }
}
