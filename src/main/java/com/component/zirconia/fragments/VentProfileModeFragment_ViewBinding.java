/*
 * Wires the dialog's pager, tab strip and Save and Cancel buttons to views of the inflated layout,
 * and undoes that wiring in unbind. ButterKnife.bind in the fragment creates this class. Each
 * button is also kept in a field here so that its listener can be removed later.
 */
package com.component.zirconia.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.zirconia.R;
import com.google.android.material.tabs.TabLayout;

public class VentProfileModeFragment_ViewBinding implements Unbinder {
  private VentProfileModeFragment target;

  private View view7f0b005a;

  private View view7f0b0154;

  @UiThread
  public VentProfileModeFragment_ViewBinding(final VentProfileModeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_dots, "field 'mTabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.save, "method 'saveClick'");
    view7f0b0154 = view;
    // The debouncing listener drops a repeat tap that arrives before the first tap has been
    // handled, so one tap posts one mode event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancelClick'");
    view7f0b005a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VentProfileModeFragment target = this.target;
    // A second call to unbind fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;

    // Removing the listeners drops the anonymous classes' hold on target, so the views no longer
    // keep the fragment reachable.
    view7f0b0154.setOnClickListener(null);
    view7f0b0154 = null;
    view7f0b005a.setOnClickListener(null);
    view7f0b005a = null;
  }
}
