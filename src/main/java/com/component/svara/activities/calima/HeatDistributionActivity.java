/*
 * Hosts the heat-distribution mode screen: the presenter calls showHeatDistributionMode, which
 * builds a new mode view, sets it up with the device values and pushes it with
 * addViewWithBackStack from the base activity. setUnit forwards to that view once it exists, and
 * callback passes a device name on to the presenter as the fan description.
 */
package com.component.svara.activities.calima;

import android.os.Bundle;
import android.view.View;

import com.component.svara.R;
import com.component.svara.presenters.calima.HeatDistributionPresenter;
import com.component.svara.views.calima.HeatDistributionModeView;
import com.selvitia.utils.listeners.GenericCallbackWithString;

import nucleus.factory.RequiresPresenter;

@RequiresPresenter(HeatDistributionPresenter.class)
public class HeatDistributionActivity extends CalimaBaseActivity<HeatDistributionPresenter> implements GenericCallbackWithString {

    private HeatDistributionModeView mHeatDistributionModeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_calima_heat_distribution, R.id.calima_heat_distribution_mode_root_frame);

        // The toolbar, the settings and the hidden logo are set up only on first creation, not
        // when the activity is rebuilt from saved state.
        if (savedInstanceState == null) {
            setupBackPressToolbar();
            setupSettings();
            getCenterLogo().setVisibility(View.GONE);
        }
    }

    public void showHeatDistributionMode(int setPoint1, int setPoint2, int selectedPoint, int enable, int boostTimeInt,
                                         int boostStatus,int daysLeftFilter, int airFlowBoost) {
        mHeatDistributionModeView = new HeatDistributionModeView(this);
        // The argument order differs from this method's parameters: setup takes daysLeftFilter and
        // airFlowBoost before boostTimeInt and boostStatus.
        mHeatDistributionModeView.setup(setPoint1, setPoint2, selectedPoint, enable, daysLeftFilter, airFlowBoost, boostTimeInt, boostStatus);
        addViewWithBackStack(mHeatDistributionModeView);
    }

    public void setUnit(int unit) {
        // Skipped until showHeatDistributionMode has created the view.
        if (mHeatDistributionModeView != null) {
            mHeatDistributionModeView.setupUnit(unit);
        }
    }

    @Override
    public void callback(String deviceName) {
        if (getPresenter() != null) {
            getPresenter().setFanDescription(deviceName);
        }
    }
}
