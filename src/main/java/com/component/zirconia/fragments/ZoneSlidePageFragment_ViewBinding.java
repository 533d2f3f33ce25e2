/*
 * Connects the zone card fragment's five annotated fields to views of the inflated card layout,
 * and sets the fields back to null in unbind. ButterKnife.bind in the fragment creates this class.
 */
package com.component.zirconia.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.zirconia.R;

public class ZoneSlidePageFragment_ViewBinding implements Unbinder {
  private ZoneSlidePageFragment target;

  @UiThread
  public ZoneSlidePageFragment_ViewBinding(ZoneSlidePageFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, and the message names
    // the field, so the card layout must contain all five views.
    target.mZoneModeIcon = Utils.findRequiredViewAsType(source, R.id.zone_mode_icon, "field 'mZoneModeIcon'", ImageView.class);
    target.mZoneTitle = Utils.findRequiredViewAsType(source, R.id.zone_number, "field 'mZoneTitle'", TextView.class);
    target.mTemperatureValue = Utils.findRequiredViewAsType(source, R.id.temperature_value, "field 'mTemperatureValue'", TextView.class);
    target.mHumidityValue = Utils.findRequiredViewAsType(source, R.id.humidity_value, "field 'mHumidityValue'", TextView.class);
    target.mCO2ValueImage = Utils.findRequiredViewAsType(source, R.id.co2_value, "field 'mCO2ValueImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZoneSlidePageFragment target = this.target;
    // Calling unbind a second time fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mZoneModeIcon = null;
    target.mZoneTitle = null;
    target.mTemperatureValue = null;
    target.mHumidityValue = null;
    target.mCO2ValueImage = null;
  }
}
