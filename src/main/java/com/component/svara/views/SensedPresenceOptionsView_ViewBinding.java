/*
 * Binds the fifteen view fields of the presence options view, three groups and their twelve
 * buttons, by looking each id up in a source view, and nulls them all on unbind. Each lookup
 * throws, with a message naming the field, when the id is absent or the view is not of the
 * expected class. A layout missing any of these ids therefore fails at bind time rather than at
 * first use in init or setup.
 */
package com.component.svara.views;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.svara.R;

public class SensedPresenceOptionsView_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null to record that the bindings are gone.
   */
  private SensedPresenceOptionsView target;

  public SensedPresenceOptionsView_ViewBinding(SensedPresenceOptionsView target) {
    // Uses the target view as its own source, so the ids are searched within that view's
    // hierarchy.
    this(target, target);
  }

  public SensedPresenceOptionsView_ViewBinding(SensedPresenceOptionsView target, View source) {
    this.target = target;

    // The sensitivity group and its four buttons are looked up first, then the running-time group
    // with five buttons, then the delayed-start group with three. The first lookup that throws
    // stops the rest, leaving every later field unset.
    target.mSensorRadioGroup = Utils.findRequiredViewAsType(source, R.id.sensor_radio_group, "field 'mSensorRadioGroup'", RadioGroup.class);
    target.mNoDetectionRadioButton = Utils.findRequiredViewAsType(source, R.id.no_detection_radio_button, "field 'mNoDetectionRadioButton'", RadioButton.class);
    target.mLowSensitivityRadioButton = Utils.findRequiredViewAsType(source, R.id.low_sensitivity_radio_button, "field 'mLowSensitivityRadioButton'", RadioButton.class);
    target.mMediumSensitivityRadioButton = Utils.findRequiredViewAsType(source, R.id.medium_sensitivity_radio_button, "field 'mMediumSensitivityRadioButton'", RadioButton.class);
    target.mHighSensitivityRadioButton = Utils.findRequiredViewAsType(source, R.id.high_sensitivity_radio_button, "field 'mHighSensitivityRadioButton'", RadioButton.class);
    target.mRunningTimeRadioGroup = Utils.findRequiredViewAsType(source, R.id.running_time_radio_group, "field 'mRunningTimeRadioGroup'", RadioGroup.class);
    target.mRunningTimeFiveMinutesRadioButton = Utils.findRequiredViewAsType(source, R.id.running_time_five_minutes_radio_button, "field 'mRunningTimeFiveMinutesRadioButton'", RadioButton.class);
    target.mRunningTimeTenMinutesRadioButton = Utils.findRequiredViewAsType(source, R.id.running_time_ten_minutes_radio_button, "field 'mRunningTimeTenMinutesRadioButton'", RadioButton.class);
    target.mRunningTimeFifteenMinutesRadioButton = Utils.findRequiredViewAsType(source, R.id.running_time_fifteen_minutes_radio_button, "field 'mRunningTimeFifteenMinutesRadioButton'", RadioButton.class);
    target.mRunningTimeThirtyMinutesRadioButton = Utils.findRequiredViewAsType(source, R.id.running_time_thirty_minutes_radio_button, "field 'mRunningTimeThirtyMinutesRadioButton'", RadioButton.class);
    target.mRunningTimeSixtyMinutesRadioButton = Utils.findRequiredViewAsType(source, R.id.running_time_sixty_minutes_radio_button, "field 'mRunningTimeSixtyMinutesRadioButton'", RadioButton.class);
    target.mDelayedStartRadioGroup = Utils.findRequiredViewAsType(source, R.id.delayed_start_radio_group, "field 'mDelayedStartRadioGroup'", RadioGroup.class);
    target.mDelayedStartNoDelayRadioButton = Utils.findRequiredViewAsType(source, R.id.delayed_start_no_delay_radio_button, "field 'mDelayedStartNoDelayRadioButton'", RadioButton.class);
    target.mDelayedStartFiveMinutesRadioButton = Utils.findRequiredViewAsType(source, R.id.delayed_start_five_minutes_radio_button, "field 'mDelayedStartFiveMinutesRadioButton'", RadioButton.class);
    target.mDelayedStartTenMinutesRadioButton = Utils.findRequiredViewAsType(source, R.id.delayed_start_ten_minutes_radio_button, "field 'mDelayedStartTenMinutesRadioButton'", RadioButton.class);
  }

  @Override
  public void unbind() {
    // Copies and clears the held target before touching the fields, so a repeated unbind throws
    // IllegalStateException instead of nulling fields again.
    SensedPresenceOptionsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, so the view stops referring to its
    // child views; a field added to one list must also be added to the other.
    target.mSensorRadioGroup = null;
    target.mNoDetectionRadioButton = null;
    target.mLowSensitivityRadioButton = null;
    target.mMediumSensitivityRadioButton = null;
    target.mHighSensitivityRadioButton = null;
    target.mRunningTimeRadioGroup = null;
    target.mRunningTimeFiveMinutesRadioButton = null;
    target.mRunningTimeTenMinutesRadioButton = null;
    target.mRunningTimeFifteenMinutesRadioButton = null;
    target.mRunningTimeThirtyMinutesRadioButton = null;
    target.mRunningTimeSixtyMinutesRadioButton = null;
    target.mDelayedStartRadioGroup = null;
    target.mDelayedStartNoDelayRadioButton = null;
    target.mDelayedStartFiveMinutesRadioButton = null;
    target.mDelayedStartTenMinutesRadioButton = null;
  }
}
