/*
 * ButterKnife binding for the vent mode dialog. The constructor looks up six views by id, casts
 * them into the fragment's fields, and wires the save and cancel buttons to saveClick and
 * cancelClick through debouncing listeners. unbind nulls those fields and removes both listeners.
 * It throws on a second call, because the first call clears target.
 */
package com.component.zirconia.fragments;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.zirconia.R;
import com.google.android.material.tabs.TabLayout;

public class SelectVentModeFragment_ViewBinding implements Unbinder {
  private SelectVentModeFragment target;

  /**
   * Holds the save button so unbind can remove its listener.
   */
  private View view2131427668;

  /**
   * Holds the cancel button so unbind can remove its listener.
   */
  private View view2131427418;

  public SelectVentModeFragment_ViewBinding(final SelectVentModeFragment target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_dots, "field 'mTabLayout'", TabLayout.class);
    target.mSeekBarFanSpeed = Utils.findRequiredViewAsType(source, R.id.seekBar_fan_speed, "field 'mSeekBarFanSpeed'", SeekBar.class);
    target.mSeekBarVentilationTime = Utils.findRequiredViewAsType(source, R.id.seekBar_ventilation_time, "field 'mSeekBarVentilationTime'", SeekBar.class);
    target.mFanSpeedValue = Utils.findRequiredViewAsType(source, R.id.fan_speed_value, "field 'mFanSpeedValue'", TextView.class);
    target.mVentTimeValue = Utils.findRequiredViewAsType(source, R.id.vent_time_value, "field 'mVentTimeValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.save, "method 'saveClick'");
    view2131427668 = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable it posts to the main
    // thread has run, so a rapid double tap runs saveClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancelClick'");
    view2131427418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    SelectVentModeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;
    target.mSeekBarFanSpeed = null;
    target.mSeekBarVentilationTime = null;
    target.mFanSpeedValue = null;
    target.mVentTimeValue = null;

    // Removing the listeners drops their captured reference to target, so the buttons no longer
    // hold the fragment.
    view2131427668.setOnClickListener(null);
    view2131427668 = null;
    view2131427418.setOnClickListener(null);
    view2131427418 = null;
  }
}
