/*
 * Hosts the Sky fan's mode screens inside the Calima activity shell. onCreate builds one reusable
 * instance of each feature sub-view, and the presenter then calls the show methods, which set one
 * up with its values, title the toolbar and push it onto the back stack. The main mode view is
 * different: each showMultiMode call rebuilds it, and later calls that forward unit, trigger,
 * boost or pause state go to the most recent instance. Pause tracking spans two methods:
 * showSkyPauseView saves the stored pause value as a baseline, and onBackPressed compares against
 * it to decide whether to restart the pause animation.
 */
package com.component.svara.activities.calima;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.component.svara.R;
import com.component.svara.presenters.calima.SkyModePresenter;
import com.component.svara.views.FanSpeedView;
import com.component.svara.views.SkyAirQualityView;
import com.component.svara.views.SkyAiringView;
import com.component.svara.views.SkyConstantSpeedView;
import com.component.svara.views.SkyHumidity;
import com.component.svara.views.SkyLightQualityView;
import com.component.svara.views.SkyPauseView;
import com.component.svara.views.SkyTimerView;
import com.component.svara.views.calima.SkyModeView;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.utils.listeners.GenericCallbackWithString;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice;

import nucleus.factory.RequiresPresenter;

@RequiresPresenter(SkyModePresenter.class)
public class SkyModeActivity extends CalimaBaseActivity<SkyModePresenter> implements GenericCallbackWithString {

    private static final String TAG = "MultiModeActivity";

    /**
     * The feature sub-views below are created once per onCreate and reused by every show call, so
     * each call sets up the same instance again rather than creating a new one.
     */
    private SkyFanSpeedView mFanSpeedView;

    /**
     * Null until showMultiMode first runs. setCurrentTrigger and setUnit check for null; the boost
     * and pause methods call it directly.
     */
    private SkyModeView mSkyModeView;

    private SkyTimerView mTimerView;

    private SkyHumidity mHumidityView;

    private SkyConstantSpeedView mConstantSpeedView;

    private SkyLightQualityView mLightQualityView;

    private SkyAirQualityView mAirQualityView;

    private SkyAiringView mAiringView;

    private SkyPauseView mPauseView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_calima_multi_mode, R.id.calima_multi_mode_root_frame);
        // The sub-views, toolbar and settings are built on every creation, including a restored
        // instance, and the show methods below depend on the fields assigned
        // here.
        if (savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState == null");
        }
        mFanSpeedView = new SkyFanSpeedView(this);
        mTimerView = new SkyTimerView(this);
        mHumidityView = new SkyHumidity(this);
        mConstantSpeedView = new SkyConstantSpeedView(this);
        mLightQualityView = new SkyLightQualityView(this);
        mAirQualityView = new SkyAirQualityView(this);
        mAiringView = new SkyAiringView(this);
        mPauseView = new SkyPauseView(this);

        setupBackPressToolbar();
        setupSkySettings();
        getCenterLogo().setVisibility(View.GONE);
    }

    /**
     * Builds a new SkyModeView on every call and pushes it. That replaces the reference used by
     * getSkyModeView, setCurrentTrigger and the boost and pause animation methods.
     */
    public void showMultiMode(boolean boostState, int boostTime, boolean pauseState,
                              boolean standbyState, boolean constSpeedState,
                              int constSpeedLevel, int constSpeedCurLevel, int lightLevel,
                              int timerDelay, int lightCurrentCheck, int humidityState,
                              int humidityLevel,
                              int currentHumidity, int lightState,
                              int unit,
                              int feature,
                              int light,
                              int temperature,
                              boolean presenceSwitch,
                              boolean presenceLevel,
                              boolean presenceCurrentState,
                              boolean basicVentilationSwitch,
                              boolean basicVentilationCurrentState,
                              boolean synk,
                              boolean humiditySensorEnabled,
                              int dehumidification) {
        mSkyModeView = new SkyModeView(this);
        mSkyModeView.setup(boostState,
                boostTime,
                pauseState,
                standbyState,
                constSpeedState,
                constSpeedLevel,
                constSpeedCurLevel,
                lightLevel,
                timerDelay,
                lightCurrentCheck,
                humidityState,
                humidityLevel,
                currentHumidity,
                lightState,
                unit,
                feature,
                light,
                temperature,
                presenceSwitch,
                presenceLevel,
                presenceCurrentState,
                basicVentilationSwitch,
                basicVentilationCurrentState,
                synk,
                humiditySensorEnabled,
                dehumidification);
        addViewWithBackStack(mSkyModeView);
    }

    /**
     * Returns the instance from the latest showMultiMode call, or null before the first one.
     */
    public SkyModeView getSkyModeView() {
        return mSkyModeView;
    }

    public void showSensedHumidityOptionsView(int speed) {

    }

    public void showFanSpeedView(FanSpeedView.SENSOR_TYPE sensorType,
                                 int updateBy,
                                 int humidityState,
                                 int tempState,
                                 int value) {
        mFanSpeedView.setup(sensorType, 0, 1, 0, 0);
        addViewWithBackStack(mFanSpeedView);
    }



    /**
     * Each Sky feature view takes the presenter's value, unit and fan speed range.
     */
    public void showSkyTimeModeView(int updateBy,
                                    int humidityState,
                                    int tempState,
                                    int value) {
        // Each Sky show method has the same three steps: set up the reused view with the four
        // values, set the toolbar title from a string resource, then push the view.
        mTimerView.setup(updateBy, humidityState, tempState, value);
        setTitleForMode(getResources().getString(R.string.TextItemTimer));
        addViewWithBackStack(mTimerView);
    }

    public void showSkyHumidityView(int updateBy,
                                    int humidityState,
                                    int tempState,
                                    int value) {
        mHumidityView.setup(updateBy, humidityState, tempState, value);
        setTitleForMode(getResources().getString(R.string.TextItemHumidity));
        addViewWithBackStack(mHumidityView);
    }

    public void showSkyConstantSpeedView(int updateBy,
                                    int humidityState,
                                    int tempState,
                                    int value) {
        mConstantSpeedView.setup(updateBy, humidityState, tempState, value);
        setTitleForMode(getResources().getString(R.string.TextItemConstSpeed));
        addViewWithBackStack(mConstantSpeedView);
    }

    public void showSkyLightSensor(int updateBy,
                                   int humidityState,
                                   int tempState,
                                   int value) {
        mLightQualityView.setup(updateBy, humidityState, tempState, value);
        setTitleForMode(getResources().getString(R.string.TextItemLightSens));
        addViewWithBackStack(mLightQualityView);
    }

    public void showSkyAirQualityView(int updateBy,
                                      int humidityState,
                                      int tempState,
                                      int value) {
        mAirQualityView.setup(updateBy, humidityState, tempState, value);
        setTitleForMode(getResources().getString(R.string.TextItemAirQuality));
        addViewWithBackStack(mAirQualityView);
    }

    public void showSkyAiringView(int updateBy,
                                  int humidityState,
                                  int tempState,
                                  int value) {
        mAiringView.setup(updateBy, humidityState, tempState, value);
        setTitleForMode(getResources().getString(R.string.TextItemAirFunc));
        addViewWithBackStack(mAiringView);
    }

    public void showSkyPauseView(int updateBy,
                                  int humidityState,
                                  int tempState,
                                  int value) {
        mPauseView.setup(updateBy, humidityState, tempState, value);
        setTitleForMode(getResources().getString(R.string.TextModePause));
        addViewWithBackStack(mPauseView);

        // Saves the pause value held when the pause screen opens as the baseline. onBackPressed
        // later compares the stored pause value against it to detect an edit made on this screen.
        int pauseValue = SharedPreferencesManager.getInstance().getPauseValue();
        SharedPreferencesManager.getInstance().setInitialPauseValue(pauseValue);
    }

    /**
     * Set the current trigger
     * @param trigger The trigger code
     * @param humidityLevel The humidity level
     */
    public void setCurrentTrigger(int trigger, int humidityLevel) {
        // Calls made before showMultiMode has built the mode view are dropped.
        if (mSkyModeView != null) {
            mSkyModeView.setCurrentTrigger(trigger, humidityLevel);
        }
    }

    /**
     * Acts on the mode view from the latest showMultiMode call, so that method must have run
     * first.
     */
    public void showBoostAnimation() {
        mSkyModeView.startBoostAnimation();
    }

    public void hideBoostAnimation() {
        mSkyModeView.abortBoostAnimation();
    }

    /**
     * Only unchecks the boost button of the current mode view; the animation is handled by
     * hideBoostAnimation.
     */
    public void unCheckBoostButton() {
        mSkyModeView.unCheckBoostButton();
    }

    public void showPauseAnimation() {
        mSkyModeView.startPauseAnimation();
    }

    public void hidePauseAnimation() {
        mSkyModeView.abortPauseAnimation();
    }

    public void unCheckPauseButton() {
        mSkyModeView.unCheckPauseButton();
    }


    /**
     * Views call this with a fan description string, which is handed to the presenter. Any
     * Exception thrown there is printed and not passed back to the calling view.
     */
    @Override
    public void callback(String headLine) {
        if (getPresenter() != null) {
            try {
                getPresenter().setFanDescription(headLine);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the mode view gets the unit; the Sky feature sub-views are not updated here.
     */
    public void setUnit(int unit){
        if (mSkyModeView != null) {
            mSkyModeView.setupUnit(unit);
        }
    }

    public void showBasicVentilationOptionsView(boolean range, boolean type){

    }

    public void showSensedPresenceOptionsView(int state, int level, int delay){

    }

    @Override
    public void onBackPressed() {
        // Reads the pause-active flag of the connected device as a byte; only the value 1 counts
        // as active below.
        byte isPauseActive = ACDeviceConnectionManager.getInstance().getDevice().getParam(SkyDevice.Param.PAUSE_ACTIVE.getName(), Byte.class);
        int currentValue = SharedPreferencesManager.getInstance().getInitialPauseValue();
        int newValue = SharedPreferencesManager.getInstance().getPauseValue();

        // The animation is stopped and started again only if pause is running and the pause value
        // has changed since showSkyPauseView saved its baseline. For example, baseline 15 and new
        // value 30 with the flag at 1 restarts it, while the same values with the flag at 0 do
        // not.
        if (isPauseActive == 1 && currentValue != newValue) {
            hidePauseAnimation();
            showPauseAnimation();
        }

        // The new value becomes the baseline for the next back press, so pressing back again
        // without another edit does not restart the animation a second time.
        SharedPreferencesManager.getInstance().setInitialPauseValue(newValue);
        super.onBackPressed();
    }
}
