/*
 * Fills the humidity options view's group and four button fields by looking up their ids in a
 * source view, and clears them again on unbind. Each lookup throws with a message naming the field
 * when the id is missing or the view has the wrong class.
 */
package com.component.svara.views;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.svara.R;

public class SensedHumidityOptionsView_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private SensedHumidityOptionsView target;

  public SensedHumidityOptionsView_ViewBinding(SensedHumidityOptionsView target) {
    // Uses the target view itself as the source, so the ids are searched within its own hierarchy.
    this(target, target);
  }

  public SensedHumidityOptionsView_ViewBinding(SensedHumidityOptionsView target, View source) {
    this.target = target;

    target.mSensorRadioGroup = Utils.findRequiredViewAsType(source, R.id.sensor_radio_group, "field 'mSensorRadioGroup'", RadioGroup.class);
    target.mNoDetectionRadioButton = Utils.findRequiredViewAsType(source, R.id.no_detection_radio_button, "field 'mNoDetectionRadioButton'", RadioButton.class);
    target.mLowSensitivityRadioButton = Utils.findRequiredViewAsType(source, R.id.low_sensitivity_radio_button, "field 'mLowSensitivityRadioButton'", RadioButton.class);
    target.mMediumSensitivityRadioButton = Utils.findRequiredViewAsType(source, R.id.medium_sensitivity_radio_button, "field 'mMediumSensitivityRadioButton'", RadioButton.class);
    target.mHighSensitivityRadioButton = Utils.findRequiredViewAsType(source, R.id.high_sensitivity_radio_button, "field 'mHighSensitivityRadioButton'", RadioButton.class);
  }

  @Override
  public void unbind() {
    // The target is read and cleared before the fields are nulled, so a second unbind throws
    // instead of running twice.
    SensedHumidityOptionsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSensorRadioGroup = null;
    target.mNoDetectionRadioButton = null;
    target.mLowSensitivityRadioButton = null;
    target.mMediumSensitivityRadioButton = null;
    target.mHighSensitivityRadioButton = null;
  }
}
