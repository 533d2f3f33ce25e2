/*
 * Connects a DeviceSettingsView to its layout. The constructor looks up the units radio group and
 * its three radio buttons into the target's fields. It also attaches debounced click listeners to
 * four buttons, which forward to the target's reset-values, reset, delete and change-name
 * handlers. unbind reverses this by clearing the target's fields and detaching each listener, and
 * it may succeed only once per binding.
 */
package com.component.svara.views;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.svara.R;

public class DeviceSettingsView_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the binding as cleared.
   */
  private DeviceSettingsView target;

  /**
   * Kept so unbind can detach the click listener set on the reset-values button; the next three
   * fields do the same for the reset, delete and change-name buttons.
   */
  private View view1676;

  private View view1677;

  private View view1678;

  private View view1675;

  /**
   * Uses the target itself as the root for every lookup, so its layout must already be inflated
   * into it.
   */
  @UiThread
  public DeviceSettingsView_ViewBinding(DeviceSettingsView target) {
    this(target, target);
  }

  @UiThread
  public DeviceSettingsView_ViewBinding(final DeviceSettingsView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or the view has another type; the quoted
    // string names the field in that error.
    target.mUnitsRadioGroup = Utils.findRequiredViewAsType(source, R.id.units_radio_group, "field 'mUnitsRadioGroup'", RadioGroup.class);
    target.mShowUnitsRadioButton = Utils.findRequiredViewAsType(source, R.id.show_percentage, "field 'mShowUnitsRadioButton'", RadioButton.class);
    target.mShowRpmRadioButton = Utils.findRequiredViewAsType(source, R.id.show_rpm, "field 'mShowRpmRadioButton'", RadioButton.class);
    target.mShowLpsRadioButton = Utils.findRequiredViewAsType(source, R.id.show_lps, "field 'mShowLpsRadioButton'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.device_settings_reset_values_button, "method 'onResetValuesButtonClick'");
    view1676 = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so rapid taps
    // reach a handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetValuesButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_settings_reset_button, "method 'onResetButtonClick'");
    view1677 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_settings_delete_button, "method 'onDeleteButtonClick'");
    view1678 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_settings_change_name_button, "method 'onChangeNameClick'");
    view1675 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeNameClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSettingsView target = this.target;
    // A second call throws instead of running again, since every field below has already been set
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUnitsRadioGroup = null;
    target.mShowUnitsRadioButton = null;
    target.mShowRpmRadioButton = null;
    target.mShowLpsRadioButton = null;

    // Detaching the listeners stops these views from holding the target through the anonymous
    // listener classes.
    view1676.setOnClickListener(null);
    view1676 = null;
    view1677.setOnClickListener(null);
    view1677 = null;
    view1678.setOnClickListener(null);
    view1678 = null;
    view1675.setOnClickListener(null);
    view1675 = null;
  }
}
