/*
 * Connects a BasicVentilationOptionsView to the two switch frames in its layout, looking each one
 * up by id with a type check, and clears both fields again on unbind.
 */
package com.component.svara.views;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.svara.R;

/**
 * Provides easy access to the UI of a BasicVentilationOptionsView.
 */

public class BasicVentilationOptionsView_ViewBinding implements Unbinder {
    private BasicVentilationOptionsView target;

    public BasicVentilationOptionsView_ViewBinding(BasicVentilationOptionsView target) {
        // With one argument, the frames are searched for under the view itself.
        this(target, target);
    }

    public BasicVentilationOptionsView_ViewBinding(BasicVentilationOptionsView target, View source) {
        this.target = target;

        target.mWeekdaysSwitchFrame = Utils.findRequiredViewAsType(source, R.id.weekdays_switch_frame, "field 'mWeekdaysSwitchFrame'", RelativeLayout.class);
        target.mWeekendsSwitchFrame = Utils.findRequiredViewAsType(source, R.id.weekends_switch_frame, "field 'mWeekendsSwitchFrame'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        BasicVentilationOptionsView target = this.target;
        // A second unbind call throws instead of passing silently, because the first call sets
        // target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWeekdaysSwitchFrame = null;
        target.mWeekendsSwitchFrame = null;
    }
}
