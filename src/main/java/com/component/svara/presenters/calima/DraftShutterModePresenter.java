/*
 * Drives the draft-shutter-mode screen of a connected Calima device. On attach it reads the
 * device's parameters into the view, watches the connection state and starts a two-second poll of
 * the current trigger. User actions arrive as EventBus events. Each handler sets one or more
 * device parameters with setParam and then programs them with programParams on an io thread, and
 * any failure goes to onError, which reports a lost connection. The poll rebuilds a status line
 * from the trigger bits, the night-mode settings and the display unit held in mUnit. onDropView
 * stops the poll and the connection watch before calling disconnect.
 */
package com.component.svara.presenters.calima;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.component.svara.R;
import com.component.svara.activities.calima.DraftShutterModeActivity;
import com.component.svara.events.AddToBackStackEvent;
import com.component.svara.events.AutomaticCyclesCheckedEvent;
import com.component.svara.events.BasicVentilationWeekDaysChecked;
import com.component.svara.events.BasicVentilationWeekEndsChecked;
import com.component.svara.events.BoostEvent;
import com.component.svara.events.ChangeNameClickedEvent;
import com.component.svara.events.DelayedStartChangedEvent;
import com.component.svara.events.FanSpeedEvent;
import com.component.svara.events.FanSpeedItemClicked;
import com.component.svara.events.HumiditySensitivityChangedEvent;
import com.component.svara.events.LevelSelectedEvent;
import com.component.svara.events.OptionsClickedEvent;
import com.component.svara.events.PresenceSensitivityChangedEvent;
import com.component.svara.events.RunningTimeChangedEvent;
import com.component.svara.events.SelectedUnitChangedEvent;
import com.component.svara.events.SensorCheckedEvent;
import com.component.svara.events.SilentHoursCheckedEvent;
import com.component.svara.events.TestEvent;
import com.component.svara.events.TimeFromSelectedEvent;
import com.component.svara.events.TimeToSelectedEvent;
import com.component.svara.utils.FanSpeedUtils;
import com.component.svara.views.FanSpeedView;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.BaseDevice;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDevice;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds one attached DraftShutterModeActivity; most handlers call getView() without a null check,
 * so they expect a view to be attached when events arrive.
 */
public class DraftShutterModePresenter extends CalimaBasePresenter<DraftShutterModeActivity> {

    private static final String TAG = "DSMPresenter";

    /**
     * Periodic current-trigger poll, created in onTakeView and cancelled by
     * stopCurrentTriggerPolling when the view is dropped or the connection is lost.
     */
    private Subscription mCurrentTriggerSubscription;
    /**
     * Watch on the device connection state; any emission on it is treated as a lost connection.
     */
    private Subscription mConnectionStateSubscription;

    /**
     * Shared success callback for every programParams write; a device write needs no follow-up, so
     * it does nothing.
     */
    protected Action1 onSuccess = new Action1() {
        @Override
        public void call(Object o) {
            //Nothing should be required to do on success..
        }
    };

    /**
     * Shared error callback for every programParams write: a failed write is reported to the view
     * as a lost connection, and is skipped when no view is attached.
     */
    protected Action1 onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if (getView() != null)
                getView().connectionLost();
        }
    };

    /**
     * mUnit is the display unit for the fan-speed text (units 0, 1 and 2 are rendered; other
     * values, such as the -1 default, add no speed text); mPreviousUnit is the last unit opened
     * with or stored.
     */
    private int mUnit, mPreviousUnit;
    /**
     * True only after a TestEvent started a boost, so a later inactive TestEvent stops only a
     * boost that a test started.
     */
    private boolean mTestEventHasBeenActivated;
    /**
     * Device id captured at attach time; it is the key used when a changed unit is stored.
     */
    private String mActiveDeviceId;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Turns on event-bus use with this presenter as the event context; the @Subscribe handlers
        // below rely on it.
        mShouldUseEventBus = true;
        mEventContext = this;
    }

    @Override
    protected void onTakeView(DraftShutterModeActivity draftShutterModeActivity) {
        super.onTakeView(draftShutterModeActivity);

        this.activeView = draftShutterModeActivity;
        // Each new attach starts with no test-driven boost pending.
        mTestEventHasBeenActivated = false;

        // The unit comes from the launching intent; getIntExtra returns -1 when the "unit" extra
        // is absent.
        mUnit = getView().getIntent().getIntExtra("unit", -1);
        // This holds the unit given at attach time, or the one last stored, which
        // selectedUnitChanged compares against to decide whether the unit must be stored.
        mPreviousUnit = mUnit;

        // Device work starts only when both the manager and its device exist; otherwise the view
        // is told at once that the connection is lost.
        if (ACDeviceConnectionManager.getInstance() != null && ACDeviceConnectionManager.getInstance().getDevice() != null) {
            mActiveDeviceId = ACDeviceConnectionManager.getInstance().getDevice().getDeviceId();
            // Any value or error on the connection-state stream stops the poll and reports the
            // loss on the main thread.
            mConnectionStateSubscription = ACDeviceConnectionManager.getInstance().getDevice().connectionState()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            stopCurrentTriggerPolling();
                            if(getView() != null){
                                getView().connectionLost();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The error path does the same as a state emission, so a broken state
                            // stream also ends polling.
                            stopCurrentTriggerPolling();
                            if(getView() != null){
                                getView().connectionLost();
                            }
                        }
                    });

            // Stored values are shown first, then polling starts; the first poll tick fires with
            // no delay.
            refreshDataFromDeviceAndSet();
            startCurrentTriggerPolling();
        } else if (getView() != null) {
            getView().connectionLost();
        }
    }

    @Override
    protected void onDropView() {
        super.onDropView();

        // Polling and the state watch are cancelled before disconnect, so neither callback keeps
        // running after the view is dropped.
        stopCurrentTriggerPolling();
        if (mConnectionStateSubscription != null) {
            mConnectionStateSubscription.unsubscribe();
        }
        disconnect();
    }

    public int getUnit(){
        return mUnit;
    }

    /**
     * Reads the device's parameters through the typed getParam and pushes them into the view in
     * one showDraftShutterMode call; it assumes both a device and an attached view.
     */
    public void refreshDataFromDeviceAndSet() {
        Log.d(TAG, "refreshDataFromDeviceAndSet method reset start");
        // Byte, short and int flags are all read as on when they are non-zero.
        boolean boostActive = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), Byte.class) != 0;
        short boostTimeRemaining = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), Short.class);
        boolean nightModeActive = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_ACTIVE.getName(), Byte.class) != 0;
        // AUTOMATIC_CYCLES serves as both flag and level: zero means off, and any other value
        // stores the level plus one.
        boolean automaticCyclesActive = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.AUTOMATIC_CYCLES.getName(), Integer.class) != 0;
        byte nightModeStartHour = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_START_HOUR.getName(), Byte.class);
        byte nightModeEndHour = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_END_HOUR.getName(), Byte.class);
        int automaticCycles = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.AUTOMATIC_CYCLES.getName(), Integer.class);
                // Turns the stored value back into a zero-based level: stored 3 gives 2, and
                // stored 0 (off) gives 0. This mirrors levelSelected, which writes selection + 1.
                automaticCycles = (automaticCycles != 0) ? automaticCycles - 1 : 0;
        short fanSpeedLow = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_SPEED_LOW.getName(), Short.class);
        short fanSpeedMedium =  ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_SPEED_MEDIUM.getName(), Short.class);
        short fanSpeedHigh =  ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_SPEED_HIGH.getName(), Short.class);
        String fanDescription =  ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), String.class);
        // The toolbar title is the description stored on the device.
        getView().setToolBarTitle(fanDescription);

        // The six trailing constants are fixed; 1675/2100 and 2100/2400 are the same pairs that
        // fanSpeedItemClicked passes for the presence and humidity pickers.
        getView().showDraftShutterMode(boostActive,
                boostTimeRemaining,
                nightModeActive,
                automaticCyclesActive, 
                nightModeStartHour,
                nightModeEndHour,
                automaticCycles,
                fanSpeedLow,
                fanSpeedMedium,
                fanSpeedHigh,
                mUnit,
                975,
                1675,
                1675,
                2100,
                2100,
                2400);
    }

    @Subscribe
    public void onEvent(AddToBackStackEvent addToBackStackEvent){
        getView().addViewWithBackStack(addToBackStackEvent.getView());
    }

    @Subscribe
    public void onEvent(BoostEvent event){
        // Boost toggle: turning it on goes through the night-mode check in startBoost(), and
        // turning it off always stops the boost.
        if(event.getActive()){
            startBoost();
        } else {
            stopBoost();
        }
    }

    /**
     * Clears the boost UI when a view exists, then zeroes the active flag, speed and remaining
     * time and programs them. It serves both the boost toggle and the end of a test run.
     */
    public void stopBoost() {
        Log.d(TAG, "stopBoost");
        if (getView() != null) {
            getView().hideBoostAnimation();
            getView().unCheckBoostButton();
        }
        // All three boost values are zeroed before the single programParams call, so they are
        // programmed in one write.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), (byte)0);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short)0);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short)0);
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    /**
     * Test-run variant: it writes the given speed, cast to short, for 900 seconds (15 × 60). It
     * skips the night-mode check and the boost animation that startBoost() applies.
     */
    private void startBoost(int speed) {
        Log.d(TAG, "startBoost: " + speed);
        int boostSeconds = 15 * 60; //15 minutes.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), (byte)1);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short)speed);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short)boostSeconds);
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    /**
     * User boost: reads the night-mode on flag and its start and end hour and minute, then either
     * refuses or programs a 900-second boost at 2400.
     */
    public void startBoost() {
        // Night mode counts as on only when the flag equals exactly 1, whereas
        // refreshDataFromDeviceAndSet accepts any non-zero value.
        boolean isActivated = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_ACTIVE.getName(), Byte.class) == 1;
        byte fromTimeHour = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_START_HOUR.getName(), Byte.class);
        byte fromTimeMinute = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_START_MINUTE.getName(), Byte.class);
        byte toTimeHour = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_END_HOUR.getName(), Byte.class);
        byte toTimeMinute = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_END_MINUTE.getName(), Byte.class);

        Log.d(TAG, "startBoost");

        // When shouldBoostBeBlockedByNightTime returns true for these settings, the button is
        // unchecked and a short toast is shown; nothing is written to the device.
        if(shouldBoostBeBlockedByNightTime(isActivated, fromTimeHour, fromTimeMinute, toTimeHour, toTimeMinute)){
            if (getView() != null) {
                getView().unCheckBoostButton();
            }
            Toast toast = Toast.makeText(getView(), getView().getResources().getString(R.string.boost_denied), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            if (getView() != null) {
                getView().showBoostAnimation();
            }
            // A user boost clears the test flag, so a later inactive TestEvent will not cancel
            // this boost.
            mTestEventHasBeenActivated = false;
            int boostPwm = 2400;
            int boostSeconds = 15 * 60; //15 minutes.
            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), (byte) 1);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short) boostPwm);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short) boostSeconds);
            ACDeviceConnectionManager.getInstance().getDevice()
                    .programParams()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(onSuccess, onError);
        }
    }

    @Subscribe
    public void onEvent(TimeFromSelectedEvent event){
        timeFromSelected(event.getSelection());
    }

    /**
     * Writes only the start hour, cast to byte; the start minute on the device keeps its value.
     */
    public void timeFromSelected(int selected) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.NIGHT_MODE_START_HOUR.getName(), (byte)selected);
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    /**
     * Same as timeFromSelected, but for the end hour; the end minute is left unchanged.
     */
    public void timeToSelected(int selected) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.NIGHT_MODE_END_HOUR.getName(), (byte)selected);
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(TimeToSelectedEvent event){
        timeToSelected(event.getSelection());
    }

    @Subscribe
    public void onEvent(LevelSelectedEvent event){
        levelSelected(event.getSelection());
    }

    /**
     * Stores the zero-based level plus one so that zero stays free to mean off; level 0 is written
     * as 1 and level 2 as 3. The value is written as an int, which matches the Integer read in
     * refreshDataFromDeviceAndSet.
     */
    public void levelSelected(int selected) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.AUTOMATIC_CYCLES.getName(), (selected + 1));
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(SensorCheckedEvent event){
        sensorsChecked(event.getChecked());
    }

    /**
     * One toggle drives both sensors: the presence and humidity active flags are always written
     * with the same 1 or 0.
     */
    private void sensorsChecked(boolean isChecked){
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), (byte) (isChecked ? 1 : 0));
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), (byte) (isChecked ? 1 : 0));
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(SilentHoursCheckedEvent event) {
        silentHoursChecked(event.getChecked());
    }

    /**
     * Writes only the night-mode on flag; the start and end hours keep their values.
     */
    private void silentHoursChecked(boolean isChecked){
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.NIGHT_MODE_ACTIVE.getName(), (byte) (isChecked ? 1 : 0));
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(AutomaticCyclesCheckedEvent event) {
        automaticCyclesChecked(event.getChecked());
    }

    /**
     * Checking writes 1, which refreshDataFromDeviceAndSet reads back as level 0; unchecking
     * writes 0 and drops any stored level.
     */
    private void automaticCyclesChecked(boolean isChecked){
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.AUTOMATIC_CYCLES.getName(), (isChecked) ? 1 : 0);
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(TestEvent event){
        // An active test starts a boost at the event's speed and records that it did. An inactive
        // test stops the boost only if a test started it, so closing a test never ends a user
        // boost.
        if(event.getActive()){
            startBoost(event.getFanSpeed()); // Same functionality as boost with other speed.
            mTestEventHasBeenActivated = true;
        } else if (mTestEventHasBeenActivated){
            stopBoost();
        }
    }

    @Subscribe
    public void onEvent(FanSpeedEvent event){
        // Presence speed goes to FAN_SPEED_MEDIUM and humidity speed to FAN_SPEED_HIGH; other
        // sensor types are ignored.
        switch (event.getSensorType()){
            case SENSED_PRESENCE:
                sensedPresenceFanSpeedChanged(event.getFanSpeed());
                break;
            case SENSED_HUMIDITY:
                sensedHumidityFanSpeedChanged(event.getFanSpeed());
                break;
            default:
                //Not supported.
        }
    }

    /**
     * Programs the new high speed and updates the draft-shutter view at once, without waiting for
     * the write to finish; a failed write goes to onError.
     */
    private void sensedHumidityFanSpeedChanged(int speed) {
        Log.d(TAG, "Trying to write humidity");
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.FAN_SPEED_HIGH.getName(), (short)speed);
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
        getView().getDraftShutterModeView().sensedHumidityFanSpeedChanged(speed);
    }

    /**
     * Presence counterpart of sensedHumidityFanSpeedChanged; it writes FAN_SPEED_MEDIUM.
     */
    private void sensedPresenceFanSpeedChanged(int speed) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.FAN_SPEED_MEDIUM.getName(), (short)speed);
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
        getView().getDraftShutterModeView().sensedPresenceFanSpeedChanged(speed);
    }

    @Subscribe
    public void onEvent(FanSpeedItemClicked event){
        fanSpeedItemClicked(event.getSensorType());
    }

    /**
     * Opens the fan-speed picker for the chosen sensor with its stored speed, the current unit and
     * a fixed pair of values: 1675 and 2100 for presence, 2100 and 2400 for humidity.
     */
    private void fanSpeedItemClicked(FanSpeedView.SENSOR_TYPE sensorType) {
        short medium =  ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_SPEED_MEDIUM.getName(), Short.class);
        short high =  ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_SPEED_HIGH.getName(), Short.class);
        switch (sensorType) {
            case SENSED_PRESENCE:
                getView().showFanSpeedView(sensorType, medium, mUnit, 1675, 2100);
                break;
            case SENSED_HUMIDITY:
                getView().showFanSpeedView(sensorType, high, mUnit, 2100, 2400);
                break;
            default:
                //Not supported.
        }
    }

    /**
     * Builds an options view from the stored sensor settings. An inactive sensor is shown with
     * sensitivity 0, which matches the sensitivity handlers, where 0 means turn the sensor off.
     */
    public void optionsClicked(FanSpeedView.SENSOR_TYPE sensorType) {
        switch (sensorType) {
            case SENSED_PRESENCE:
                byte presenceSensitivity = (Byte) ACDeviceConnectionManager.getInstance().getDevice()
                        .getParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_SENSITIVITY.getName());
                byte presenceActive = (Byte) ACDeviceConnectionManager.getInstance().getDevice()
                        .getParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName());
                byte runningTime = (Byte) ACDeviceConnectionManager.getInstance().getDevice()
                        .getParam(CalimaDevice.Param.TIME_FUNCTIONS_RUNNING_TIME.getName());
                byte delayedStart = (Byte) ACDeviceConnectionManager.getInstance().getDevice()
                        .getParam(CalimaDevice.Param.TIME_FUNCTIONS_DELAYED_START.getName());
                // Example: active 0 with a stored sensitivity of 2 shows 0; active 1 shows 2. The
                // running time and delayed start are shown whatever the flag is.
                presenceSensitivity = (presenceActive == 1) ? presenceSensitivity : 0;
                getView().showSensedPresenceOptionsView(presenceSensitivity, runningTime, delayedStart);
                break;
            case SENSED_HUMIDITY:
                byte humiditySensitivity = (Byte) ACDeviceConnectionManager.getInstance().getDevice()
                        .getParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_SENSITIVITY.getName());
                byte humidityActive = (Byte) ACDeviceConnectionManager.getInstance().getDevice()
                        .getParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName());
                // Humidity sensitivity is widened to int for its view, and only the sensitivity is
                // shown.
                int sensitivity = (humidityActive == 1) ? ((int) humiditySensitivity) : 0;
                getView().showSensedHumidityOptionsView(sensitivity);
                break;
            default:
                //Not supported.
        }
    }

    @Subscribe
    public void onEvent(OptionsClickedEvent event) {
        optionsClicked(event.getSensorType());
    }

    @Subscribe
    public void onEvent(BasicVentilationWeekDaysChecked checkedEvent) {
        basicVentilationWeekDaysChecked(checkedEvent.getChecked());
    }

    /**
     * Writes the weekday basic-ventilation flag as 1 or 0.
     */
    private void basicVentilationWeekDaysChecked(boolean checked) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BASIC_VENTILATION_WEEKDAYS.getName(), (byte) (checked ? 1 : 0));
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(BasicVentilationWeekEndsChecked checkedEvent) {
        basicVentilationWeekEndsChecked(checkedEvent.getChecked());
    }

    /**
     * Weekend counterpart of the weekday flag, written as 1 or 0.
     */
    private void basicVentilationWeekEndsChecked(boolean checked) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BASIC_VENTILATION_WEEKENDS.getName(), (byte) (checked ? 1 : 0));
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(HumiditySensitivityChangedEvent event) {
        humiditySensitivityChanged(event.getSensitivity());
    }

    /**
     * Sensitivity 0 clears only the active flag and keeps the stored sensitivity. Any other value
     * sets the flag and stores the sensitivity cast to byte. Example: 3 writes active 1 and
     * sensitivity 3; a later 0 writes active 0 and leaves sensitivity at 3.
     */
    private void humiditySensitivityChanged(int sensitivity) {
        if(sensitivity == 0){
            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), (byte) 0);
        } else {
            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), (byte) 1);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_SENSITIVITY.getName(), (byte) sensitivity);
        }
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(PresenceSensitivityChangedEvent event) {
        presenceSensitivityChanged(event.getSensitivity());
    }

    /**
     * Same rules as humiditySensitivityChanged, applied to the presence sensor.
     */
    private void presenceSensitivityChanged(int sensitivity) {
        Log.d(TAG, "Wrote sensitivity: " + sensitivity);
        if(sensitivity == 0){
            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), (byte) 0);
        } else {
            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), (byte) 1);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_SENSITIVITY.getName(), (byte) sensitivity);
        }
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(RunningTimeChangedEvent event) {
        runningTimeChanged(event.getRunningTime());
    }

    /**
     * Writes the running time cast to byte, which keeps only the low eight bits of the int.
     */
    private void runningTimeChanged(int runningTime) {
        Log.d(TAG, "Wrote runningTime: " + runningTime);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.TIME_FUNCTIONS_RUNNING_TIME.getName(), (byte) runningTime);
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(DelayedStartChangedEvent event) {
        delayedStartChanged(event.getDelayedStart());
    }

    /**
     * Writes the delayed start with the same byte cast as the running time.
     */
    private void delayedStartChanged(int delayedStart) {
        Log.d(TAG, "Wrote Delayed start: " + delayedStart);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.TIME_FUNCTIONS_DELAYED_START.getName(), (byte) delayedStart);
        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(SelectedUnitChangedEvent event){
        selectedUnitChanged(event.getUnit());
    }

    /**
     * Updates the view and mUnit, then stores the unit only when it has changed.
     */
    private void selectedUnitChanged(int unit) {
        if (getView() != null) {
            getView().setUnit(unit);
        }
        mUnit = unit;

        // The unit is stored only when it differs from the one last opened with or stored. The
        // view is updated in either case.
        if (mUnit != mPreviousUnit) {
            mPreviousUnit = mUnit;
            // Example: opened with unit 1, choosing 1 writes nothing; choosing 2 stores 2, and
            // choosing 2 again writes nothing.
            unitWriter = new WriteUnitDataToStore(VolutionBusinessModule.getInstance().getContext(), mActiveDeviceId, mUnit);
            unitWriter.execute();
        }
    }

    /**
     * Emits at once and then every two seconds. Each tick asks the device to refresh the
     * current-trigger parameter and, on success, rebuilds the status line. Refresh errors are
     * ignored, so one failed read does not end the poll.
     */
    private void startCurrentTriggerPolling(){
        mCurrentTriggerSubscription = Observable.timer(0, 2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        ACDeviceConnectionManager.getInstance().getDevice()
                                .updateParam(CalimaDevice.Param.SENSOR_DATA_CURRENT_TRIGGER.getName())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Action1<Void>() {
                                    @Override
                                    public void call(Void aVoid) {
                                        setCurrentTriggerString();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        //Nothing should be done on errors.
                                    }
                                });
                    }
                });
    }

    /**
     * Reads the trigger, the fan speed and the settings, then builds the text as a label followed
     * by the speed in the current unit. It returns early, with no text set, when no view is
     * attached.
     */
    private void setCurrentTriggerString() {
        BaseDevice device = ACDeviceConnectionManager.getInstance().getDevice();
        Byte currentTrigger = (Byte)device.getParam(CalimaDevice.Param.SENSOR_DATA_CURRENT_TRIGGER.getName());
        Short fanSpeed = (Short)device.getParam(CalimaDevice.Param.SENSOR_DATA_FAN_SPEED.getName());
        byte silentHours = (Byte) device.getParam(CalimaDevice.Param.NIGHT_MODE_ACTIVE.getName());
        byte silentHoursStartTime = (Byte)device.getParam(CalimaDevice.Param.NIGHT_MODE_START_HOUR.getName());
        byte silentHoursEndTime = (Byte)device.getParam(CalimaDevice.Param.NIGHT_MODE_END_HOUR.getName());
        byte sensedPresenceSettings = (Byte)device.getParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName());
        byte sensedHumiditySettings = (Byte)device.getParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName());
        short fanSpeedLowSpeed = (Short)device.getParam(CalimaDevice.Param.FAN_SPEED_LOW.getName());
        short fanSpeedMediumSpeed = (Short)device.getParam(CalimaDevice.Param.FAN_SPEED_MEDIUM.getName());
        short fanSpeedHighSpeed = (Short)device.getParam(CalimaDevice.Param.FAN_SPEED_HIGH.getName());

        if (getView() == null) return;

        short displayedFanSpeed;
        StringBuilder currentTriggerBuilder = new StringBuilder();

        // Night mode takes priority over every trigger bit. Both minute arguments are 0, so only
        // the stored hours feed the check. The speed shown is the low speed, or 0 when the sensed
        // fan speed is 0.
        if(shouldBoostBeBlockedByNightTime((silentHours == 1), silentHoursStartTime,0, silentHoursEndTime, 0)){
            currentTriggerBuilder.append(getView().getResources().getString(R.string.current_trigger_silent_mode));
            displayedFanSpeed = (fanSpeed == 0) ? 0 : fanSpeedLowSpeed;
        } else {
            // Bit 4 marks boosting and shows a fixed 2400. Otherwise the low two bits choose basic
            // ventilation (1), presence (2) or humidity (3). Example: 0x12 means boosting, 0x02
            // means presence.
            if (((currentTrigger >> 4) & 1) == 1){
                currentTriggerBuilder.append(getView().getResources().getString(R.string.current_trigger_boosting));
                displayedFanSpeed = 2400;
            } else if ((currentTrigger & 0x03) == 1) {
                currentTriggerBuilder.append(getView().getResources().getString(R.string.current_trigger_basic_ventilation));
                displayedFanSpeed = (fanSpeed == 0) ? 0 : fanSpeedLowSpeed;
            } else if ((currentTrigger & 0x03) == 2 && sensedPresenceSettings == 1) {
                currentTriggerBuilder.append(getView().getResources().getString(R.string.current_trigger_sensed_presence));
                displayedFanSpeed = fanSpeedMediumSpeed;
            } else if ((currentTrigger & 0x03) == 3 && sensedHumiditySettings == 1) {
                currentTriggerBuilder.append(getView().getResources().getString(R.string.current_trigger_sensed_humidity));
                displayedFanSpeed = fanSpeedHighSpeed;
            } else {
                displayedFanSpeed = (fanSpeed == 0) ? 0 : fanSpeedLowSpeed;
            }
        }

        // Unit 0 appends a percentage, 1 the raw value with the rpm label, and 2 a value from
        // FanSpeedUtils.convertToLPS with the ls label; any other unit, such as -1, appends
        // nothing.
        switch(mUnit){
            case 0:
                currentTriggerBuilder.append(" ")
                        .append(getView().getResources().getString(R.string.fan_speed_basic_unit_header))
                        .append(" ")
                        .append(String.valueOf(FanSpeedUtils.convertToPercent(displayedFanSpeed)))
                        .append("%");
                break;
            case 1:
                currentTriggerBuilder.append(" ")
                        .append(String.valueOf(displayedFanSpeed))
                        .append(" ")
                        .append(getView().getResources().getString(R.string.rpm));
                break;
            case 2:
                currentTriggerBuilder.append(" ")
                        .append(String.valueOf(FanSpeedUtils.convertToLPS(displayedFanSpeed)))
                        .append(" ")
                        .append(getView().getResources().getString(R.string.ls));
                break;
            default:
                break;
        }

        if (getView() != null) {
            getView().setCurrentTrigger(currentTriggerBuilder.toString());
        }
    }

    /**
     * Does nothing when polling never started.
     */
    private void stopCurrentTriggerPolling(){
        if(mCurrentTriggerSubscription != null){
            mCurrentTriggerSubscription.unsubscribe();
        }
    }

    /**
     * Renames the device in the local database under its active device id, then writes the name to
     * the device. The toolbar title changes only after programming succeeds, and a failure goes to
     * onError. Nothing happens when no view is attached.
     */
    public void setFanDescription(final String fanDescription) {
        if (getView() != null) {
            SvaraDatabaseStorage.getInstance(getView())
                    .updateDisplayName(
                            SvaraDatabaseStorage.getInstance(getView()).getActiveDeviceId(),
                            fanDescription);
            ACDeviceConnectionManager.getInstance().getDevice()
                    .setParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), fanDescription);
            ACDeviceConnectionManager.getInstance().getDevice()
                    .programParams()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            if (getView() != null) {
                                getView().setToolBarTitle(fanDescription);
                            }
                        }
                    }, onError);
        }
    }

    @Subscribe
    public void onEvent(ChangeNameClickedEvent event){
        if (getView() != null) {
            getView().showChangeNameView();
        }
    }
}
