/*
 * Shows the wall switch screen variant without extended runtime. It follows the extended variant's
 * flow but has no options view: the presenter builds and pushes a fresh runtime view, the views
 * report fan descriptions through callback, and setUnit updates the view shown last.
 */
package com.component.svara.activities.calima;

import android.os.Bundle;
import android.view.View;

import com.component.svara.R;
import com.component.svara.presenters.calima.WallSwitchNoExtendedRuntimePresenter;
import com.component.svara.views.FanSpeedView;
import com.component.svara.views.calima.WallSwitchViewNoExtendedRuntime;
import com.selvitia.utils.listeners.GenericCallbackWithString;

import nucleus.factory.RequiresPresenter;

@RequiresPresenter(WallSwitchNoExtendedRuntimePresenter.class)
public class WallSwitchNoExtendedRuntimeActivity extends CalimaBaseActivity implements GenericCallbackWithString {

    private WallSwitchViewNoExtendedRuntime mWallSwitchNoExtendedRuntime;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_calima_wallswitch_runtime, R.id.calima_walls_witch_mode_root_frame);
        if (savedInstanceState == null) {
            setupBackPressToolbar();
            setupSettings();
            getCenterLogo().setVisibility(View.GONE);

        }
    }

    public void showWallSwitchNoExtendedRuntime(FanSpeedView.SENSOR_TYPE sensorType, int updateBy, int humidityState, int tempState, int value){
        mWallSwitchNoExtendedRuntime = new WallSwitchViewNoExtendedRuntime(this);
        mWallSwitchNoExtendedRuntime.setup(sensorType, updateBy, humidityState, tempState, value);
        addViewWithBackStack(mWallSwitchNoExtendedRuntime);
    }

    @Override
    public void callback(String callbackString) {
        // The class extends the raw base type, so getPresenter returns an untyped presenter that
        // must be cast to this screen's presenter before setFanDescription can be called.
        if (getPresenter() != null) {
            ((WallSwitchNoExtendedRuntimePresenter) getPresenter()).setFanDescription(callbackString);
        }
    }

    public void setUnit(int unit){
        // Depends on showWallSwitchNoExtendedRuntime having assigned the field first.
        mWallSwitchNoExtendedRuntime.setupUnit(unit);
    }
}
