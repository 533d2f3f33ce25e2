/*
 * Hosts the draft-shutter mode screen, whose presenter drives it by calling the show methods; each
 * one sets up a view and pushes it with addViewWithBackStack from the base activity. The fan-speed
 * and two sensed-options views are built once in onCreate and set up again on each show. The mode
 * view is built fresh on every showDraftShutterMode call. setUnit, setCurrentTrigger and the boost
 * methods forward to the current views, and callback passes a device name on to the presenter. The
 * boost methods need showDraftShutterMode to have run first.
 */
package com.component.svara.activities.calima;

import android.os.Bundle;
import android.view.View;

import com.component.svara.R;
import com.component.svara.presenters.calima.DraftShutterModePresenter;
import com.component.svara.views.FanSpeedView;
import com.component.svara.views.SensedHumidityOptionsView;
import com.component.svara.views.SensedPresenceOptionsView;
import com.component.svara.views.calima.DraftShutterModeView;
import com.selvitia.utils.listeners.GenericCallbackWithString;

import nucleus.factory.RequiresPresenter;

/**
 * Nucleus reads this annotation to create DraftShutterModePresenter and attach it, making it
 * reachable through getPresenter.
 */
@RequiresPresenter(DraftShutterModePresenter.class)
public class DraftShutterModeActivity extends CalimaBaseActivity<DraftShutterModePresenter> implements GenericCallbackWithString {

    private FanSpeedView mFanSpeedView;
    /**
     * Null until the first showDraftShutterMode call, then it points at the newest instance
     * pushed.
     */
    private DraftShutterModeView mDraftShutterModeView;
    private SensedPresenceOptionsView mSensedPresenceOptionsView;
    private SensedHumidityOptionsView mSensedHumidityOptionsView;

    /**
     * Returns null before showDraftShutterMode has run.
     */
    public DraftShutterModeView getDraftShutterModeView(){
        return mDraftShutterModeView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_calima_multi_mode, R.id.calima_multi_mode_root_frame);

        // The views are built on every creation, including a state restore, because the show
        // methods and setUnit dereference them.
        mFanSpeedView = new FanSpeedView(this);
        mSensedPresenceOptionsView = new SensedPresenceOptionsView(this);
        mSensedHumidityOptionsView = new SensedHumidityOptionsView(this);
        setupBackPressToolbar();
        setupSettings();
        getCenterLogo().setVisibility(View.GONE);
    }

    public void showDraftShutterMode(boolean isAutoMode, int fanSpeedStepIndex, boolean boostStatus, boolean fanQuieMode, int boostTime, int fanOpMode, int tempSetPointIndex, int humidifierOpMode, int humidifierAutoSetPointIndex, int humidifierSetPointIndex, int isPresetOneActive,
                                          int modePresetOneIndex, int tempPresetOneSetPointIndex, int isPresetTwoActive, int modePresetTwoIndex, int tempPresetTwoSetPointIndex, int humPresetSetPointIndex){
        // A new view is built on each call, so setUnit, setCurrentTrigger and the boost calls
        // reach only the most recently pushed instance.
        mDraftShutterModeView = new DraftShutterModeView(this);
        mDraftShutterModeView.setup(isAutoMode, fanSpeedStepIndex, boostStatus, fanQuieMode, boostTime,fanOpMode, tempSetPointIndex, humidifierOpMode, humidifierAutoSetPointIndex, humidifierSetPointIndex, isPresetOneActive,
                modePresetOneIndex, tempPresetOneSetPointIndex, isPresetTwoActive, modePresetTwoIndex, tempPresetTwoSetPointIndex, humPresetSetPointIndex);
        addViewWithBackStack(mDraftShutterModeView);
    }

    public void setUnit(int unit) {
        // No null check is needed here because onCreate always creates mFanSpeedView; the mode
        // view exists only after showDraftShutterMode.
        mFanSpeedView.setupUnit(unit);
        if (mDraftShutterModeView != null) {
            mDraftShutterModeView.setupUnit(unit);
        }
    }

    public void showFanSpeedView(FanSpeedView.SENSOR_TYPE sensor_type, int currentTemp, int modePresetTemp, int isCelsius, int setPointNumber) {
        // The same FanSpeedView instance is set up again with the new sensor type, temperatures,
        // unit flag and set-point number each time it is shown.
        mFanSpeedView.setup(sensor_type, currentTemp, modePresetTemp, isCelsius, setPointNumber);
        addViewWithBackStack(mFanSpeedView);
    }

    public void showSensedPresenceOptionsView(int selectedAmb, int selectedTemp, int selectedHum) {
        mSensedPresenceOptionsView.setup(selectedAmb, selectedTemp, selectedHum);
        addViewWithBackStack(mSensedPresenceOptionsView);
    }

    public void showSensedHumidityOptionsView(int selected) {
        mSensedHumidityOptionsView.setup(selected);
        addViewWithBackStack(mSensedHumidityOptionsView);
    }

    /**
     * The trigger text is dropped if the mode view has not been shown yet.
     */
    public void setCurrentTrigger(String currentTrigger) {
        if (mDraftShutterModeView != null) {
            mDraftShutterModeView.setCurrentTrigger(currentTrigger);
        }
    }

    /**
     * There is no null check, so this and the two methods below throw NullPointerException if they
     * are called before showDraftShutterMode.
     */
    public void showBoostAnimation(){
        mDraftShutterModeView.startBoostAnimation();
    }

    public void hideBoostAnimation(){
        mDraftShutterModeView.abortBoostAnimation();
    }

    public void unCheckBoostButton(){
        mDraftShutterModeView.unCheckBoostButton();
    }

    /**
     * Passes the received device name on as the fan description, and does nothing while no
     * presenter is attached.
     */
    @Override
    public void callback(String deviceName) {
        if (getPresenter() != null) {
            getPresenter().setFanDescription(deviceName);
        }
    }
}
