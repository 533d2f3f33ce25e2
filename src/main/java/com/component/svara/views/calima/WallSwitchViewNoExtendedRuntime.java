package com.component.svara.views.calima;

import android.content.Context;

import com.component.svara.views.FanSpeedView;

/**
 * The wall switch screen without extended runtime: the fan speed slider of the wall switch speed.
 * Releasing it sets the speed and runs the fan at it as a test, until the view is left.
 */
public class WallSwitchViewNoExtendedRuntime extends FanSpeedView {

    public WallSwitchViewNoExtendedRuntime(Context context) {
        super(context);
    }
}
