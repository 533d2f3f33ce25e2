/*
 * Shows the wall switch screen variant with extended runtime. The presenter calls
 * showWallSwitchExtendedRuntime to build and push a fresh runtime view, or
 * showWallSwitchOptionsView to push an options view for a given speed. Fan description strings
 * from the views reach the presenter through callback, and setUnit updates the runtime view shown
 * last.
 */
package com.component.svara.activities.calima;

import android.os.Bundle;
import android.view.View;

import com.component.svara.R;
import com.component.svara.presenters.calima.WallSwitchExtendedRuntimePresenter;
import com.component.svara.views.FanSpeedView;
import com.component.svara.views.calima.WallSwitchOptionsView;
import com.component.svara.views.calima.WallSwitchViewExtendedRuntime;
import com.selvitia.utils.listeners.GenericCallbackWithString;

import nucleus.factory.RequiresPresenter;

@RequiresPresenter(WallSwitchExtendedRuntimePresenter.class)
public class WallSwitchExtendedRuntimeActivity extends CalimaBaseActivity <WallSwitchExtendedRuntimePresenter> implements GenericCallbackWithString {

    private WallSwitchViewExtendedRuntime mWallSwitchExtendedRuntime;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_calima_wallswitch_runtime, R.id.calima_walls_witch_mode_root_frame);
        // Unlike the Sky screen, the toolbar, settings and logo are set up only on a first
        // creation; this block is skipped on a restore.
        if (savedInstanceState == null) {
            setupBackPressToolbar();
            setupSettings();
            getCenterLogo().setVisibility(View.GONE);

        }
    }


    public void showWallSwitchExtendedRuntime(FanSpeedView.SENSOR_TYPE sensorType, int updateBy, int humidityState, int tempState, int value){
        mWallSwitchExtendedRuntime = new WallSwitchViewExtendedRuntime(this);
        mWallSwitchExtendedRuntime.setup(sensorType, updateBy, humidityState, tempState, value);
        addViewWithBackStack(mWallSwitchExtendedRuntime);
    }

    public void showWallSwitchOptionsView(int speed) {
        // A new options view is built on each call and not kept in a field, so setUnit never
        // reaches it.
        WallSwitchOptionsView wallSwitchOptionsView = new WallSwitchOptionsView(this);
        wallSwitchOptionsView.setup(speed);
        addViewWithBackStack(wallSwitchOptionsView);
    }



    @Override
    public void callback(String callbackString) {
        if (getPresenter() != null) {
            getPresenter().setFanDescription(callbackString);
        }
    }

    public void setUnit(int unit){
        // Needs showWallSwitchExtendedRuntime to have run first, since only that method assigns
        // the field.
        mWallSwitchExtendedRuntime.setupUnit(unit);
    }
}
