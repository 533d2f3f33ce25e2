/*
 * Hosts the multi-mode settings screen and the sub-views that MultiModePresenter, attached through
 * the RequiresPresenter annotation, fills and shows. Each show method passes its values to one
 * sub-view's setup and then pushes that view with addViewWithBackStack. The fan speed view and the
 * three option views are created once per onCreate and reused. The main MultiModeView is rebuilt
 * on every showMultiMode call and stays null until the first one. Of the methods that touch it,
 * only setUnit and setCurrentTrigger check it for null.
 */
package com.component.svara.activities.calima;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.component.svara.R;
import com.component.svara.presenters.calima.MultiModePresenter;
import com.component.svara.views.BasicVentilationOptionsView;
import com.component.svara.views.FanSpeedView;
import com.component.svara.views.SensedHumidityOptionsView;
import com.component.svara.views.SensedPresenceOptionsView;
import com.component.svara.views.calima.MultiModeView;
import com.selvitia.utils.listeners.GenericCallbackWithString;

import nucleus.factory.RequiresPresenter;

@RequiresPresenter(MultiModePresenter.class)
public class MultiModeActivity extends CalimaBaseActivity<MultiModePresenter> implements GenericCallbackWithString {

    private static final String TAG = "MultiModeActivity";
    private MultiModeView mMultiModeView;
    private FanSpeedView mFanSpeedView;
    private BasicVentilationOptionsView mBasicVentilationOptionsView;
    private SensedPresenceOptionsView mSensedPresenceOptionsView;
    private SensedHumidityOptionsView mSensedHumidityOptionsView;

    /**
     * Returns null until showMultiMode has run.
     */
    public MultiModeView getMultiModeView() {
        return mMultiModeView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_calima_multi_mode, R.id.calima_multi_mode_root_frame);

        // The sub-views are created on every creation, including a state restore, because
        // setUnit and the show methods below dereference them.
        if (savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState == null");
        }
        mFanSpeedView = new FanSpeedView(this);
        mBasicVentilationOptionsView = new BasicVentilationOptionsView(this);
        mSensedPresenceOptionsView = new SensedPresenceOptionsView(this);
        mSensedHumidityOptionsView = new SensedHumidityOptionsView(this);

        // Toolbar, settings entry and hidden logo are applied on every creation, including
        // restores.
        setupBackPressToolbar();
        setupSettings();
        getCenterLogo().setVisibility(View.GONE);

    }

    /**
     * Builds a fresh MultiModeView from the device values and pushes it. Each call replaces
     * mMultiModeView, so later updates from setUnit and setCurrentTrigger reach only the most
     * recently shown instance.
     */
    public void showMultiMode(boolean isCycleManuallyTurnedOn,
                              int cycleDurationOff,

                              boolean isCycling,
                              boolean isLocked,
                              boolean isDayAndNightRuWodh,

                              int temp_t1,
                              int temp_t2,
                              int temp_t3,
                              int temp_t4,

                              int sump_t1,
                              int sump_t2,
                              int sump_t3,
                              int sump_t4,
                              int sump_t5,
                              int sump_t6,
                              int sump_t7,
                              int sump_t8,
                              int sump_t9) {
        mMultiModeView = new MultiModeView(this);
        mMultiModeView.setup(isCycleManuallyTurnedOn,
                cycleDurationOff,
                isCycling,
                isLocked,
                isDayAndNightRuWodh,

                temp_t1,
                temp_t2,
                temp_t3,
                temp_t4,
                sump_t1,
                sump_t2,
                sump_t3,
                sump_t4,
                sump_t5,
                sump_t6, sump_t7, sump_t8, sump_t9);
        addViewWithBackStack(mMultiModeView);
    }

    /**
     * The fan speed view exists from onCreate on; the main view is updated only once showMultiMode
     * has built it.
     */
    public void setUnit(int unit) {
        mFanSpeedView.setupUnit(unit);
        if (mMultiModeView != null) {
            mMultiModeView.setupUnit(unit);
        }
    }

    /**
     * Reuses the single FanSpeedView from onCreate, set up again with the new bounds before each
     * push.
     */
    public void showFanSpeedView(FanSpeedView.SENSOR_TYPE sensorType,
                                 int fanSpeed,
                                 int unit,
                                 int lowestFugePower,
                                 int highestFugePower) {
        mFanSpeedView.setup(sensorType,
                fanSpeed,
                unit,
                lowestFugePower,
                highestFugePower);
        addViewWithBackStack(mFanSpeedView);
    }

    public void showBasicVentilationOptionsView(boolean isSettingLock, boolean isDayAndNightModePassive) {
        mBasicVentilationOptionsView.setup(isSettingLock, isDayAndNightModePassive);
        addViewWithBackStack(mBasicVentilationOptionsView);
    }

    public void showSensedPresenceOptionsView(int delay, int runningTime, int sensitivity) {
        mSensedPresenceOptionsView.setup(delay, runningTime, sensitivity);
        addViewWithBackStack(mSensedPresenceOptionsView);
    }

    public void showSensedHumidityOptionsView(int sensitivity) {
        mSensedHumidityOptionsView.setup(sensitivity);
        addViewWithBackStack(mSensedHumidityOptionsView);
    }

    public void setCurrentTrigger(String description) {
        if (mMultiModeView != null) {
            mMultiModeView.setCurrentTrigger(description);
        }
    }

    /**
     * Needs showMultiMode to have run first. Before that mMultiModeView is null and this, like
     * hideBoostAnimation and unCheckBoostButton, throws NullPointerException.
     */
    public void showBoostAnimation(){
        mMultiModeView.startBoostAnimation();
    }

    public void hideBoostAnimation(){
        mMultiModeView.abortBoostAnimation();
    }

    public void unCheckBoostButton(){
        mMultiModeView.unCheckBoostButton();
    }

    @Override
    public void callback(String message) {
        if(getPresenter() != null){
            try {
                ((MultiModePresenter)getPresenter()).setFanDescription(message);
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
