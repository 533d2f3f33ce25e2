package com.component.svara.views.calima;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.component.svara.views.SensedPresenceOptionsView;

/**
 * The wall switch options: the running-time choices of the sensed presence options, whose
 * RunningTimeChangedEvent the wall switch presenter writes.
 */
public class WallSwitchOptionsView extends SensedPresenceOptionsView {

    public WallSwitchOptionsView(Context context) {
        super(context);
    }

    /**
     * Shows the running time in minutes (5, 10, 15, 30 or 60) and hides the other groups with
     * their titles.
     */
    public void setup(int runningTime) {
        setup(-1, runningTime, -1);
        ViewGroup list = (ViewGroup) mRunningTimeRadioGroup.getParent();
        for (int i = 0; i < list.getChildCount(); i++) {
            boolean shown = list.getChildAt(i) == mRunningTimeRadioGroup
                    || (i + 1 < list.getChildCount() && list.getChildAt(i + 1) == mRunningTimeRadioGroup);
            list.getChildAt(i).setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
