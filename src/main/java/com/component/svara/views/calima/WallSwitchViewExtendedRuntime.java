package com.component.svara.views.calima;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import com.component.svara.R;
import com.component.svara.events.OptionsClickedEvent;
import com.component.svara.views.FanSpeedView;

import org.greenrobot.eventbus.EventBus;

/**
 * The wall switch screen with extended runtime: the fan speed slider of the wall switch speed,
 * and a button that opens the options (the running time).
 */
public class WallSwitchViewExtendedRuntime extends FanSpeedView {

    public WallSwitchViewExtendedRuntime(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        Button options = new Button(context);
        options.setText(R.string.wall_switch_options);
        options.setOnClickListener(v -> EventBus.getDefault().post(new OptionsClickedEvent(SENSOR_TYPE.WALL_SWITCH)));
        // below the slider and its min and max labels
        ((ViewGroup) mRootView).addView(options, 3);
    }
}
