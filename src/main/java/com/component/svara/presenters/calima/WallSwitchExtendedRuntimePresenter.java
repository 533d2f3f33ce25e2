/*
 * Runs the wall-switch extended-runtime screen for the connected Calima device and turns events
 * from that screen into device writes. onTakeView reads the unit from the intent and stops with
 * connectionLost if no device is present. Otherwise it watches the connection state and fills the
 * view with the clamped high fan speed and the fan description. Each event handler sets device
 * parameters and then subscribes to programParams, and onError turns any failure into
 * connectionLost. onDropView ends the watch, resets boost and disconnects; the handlers call the
 * device without null checks, so they rely on one being connected.
 */
package com.component.svara.presenters.calima;

import android.os.Bundle;
import android.util.Log;

import com.component.svara.activities.calima.WallSwitchExtendedRuntimeActivity;
import com.component.svara.events.ChangeNameClickedEvent;
import com.component.svara.events.FanSpeedEvent;
import com.component.svara.events.OptionsClickedEvent;
import com.component.svara.events.RunningTimeChangedEvent;
import com.component.svara.events.SelectedUnitChangedEvent;
import com.component.svara.events.TestEvent;
import com.component.svara.views.FanSpeedView;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDevice;

import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WallSwitchExtendedRuntimePresenter extends CalimaBasePresenter<WallSwitchExtendedRuntimeActivity> {

    private static final String TAG = "WallSwitchExtendedRuntimePresenter";

    /**
     * Unit shown on screen; -1 when the launching intent has no "unit" extra.
     */
    private int mUnit;
    /**
     * Last unit written to the store, so a repeated selection of the same unit skips the write.
     */
    private int mPreviousUnit;
    /**
     * Captured once in onTakeView and passed to the unit store writer; stays null if no device was
     * found.
     */
    private String mActiveDeviceId;
    /**
     * Kept so onDropView can unsubscribe; null when no device was found or after the view is
     * dropped.
     */
    private Subscription mConnectionStateSubscription;

    /**
     * Only logs; a successful write changes no presenter state.
     */
    private final Action1 onSuccess = o -> {
        Log.d("Success", "Wrote settings to fan");
    };

    /**
     * Shared failure path for every device write and for the connection watch: any error is shown
     * to the user as a lost connection.
     */
    private final Action1<Throwable> onError = (Throwable e) -> {
        if (getView() != null) {
            getView().connectionLost();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShouldUseEventBus = true;
        mEventContext = this;
    }

    @Override
    protected void onTakeView(WallSwitchExtendedRuntimeActivity wallSwitchExtendedRuntimeActivity) {
        super.onTakeView(wallSwitchExtendedRuntimeActivity);

        this.activeView = wallSwitchExtendedRuntimeActivity;

        // Unit and baseline start equal, so the first SelectedUnitChangedEvent writes to the store
        // only if it picks a different unit.
        this.mUnit = getView().getIntent().getIntExtra("unit", -1);
        this.mPreviousUnit = this.mUnit;

        // Without a device nothing else is set up, so both the watch and the screen data are
        // skipped.
        if (ACDeviceConnectionManager.getInstance() == null || ACDeviceConnectionManager.getInstance().getDevice() == null) {
            if(getView() != null) {
                getView().connectionLost();
            }
            return;
        }

        this.mActiveDeviceId = ACDeviceConnectionManager.getInstance().getDevice().getDeviceId();

        // Any value emitted by connectionState is treated as a loss, whatever it carries; the work
        // is subscribed on io and results are handled on the main thread.
        mConnectionStateSubscription = ACDeviceConnectionManager.getInstance().getDevice().connectionState().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(v -> {
            if (getView() != null) {
                getView().connectionLost();
            }
        }, onError);

        // Runs after the device check because it reads parameters from the device.
        refreshDataFromDeviceAndSet();
    }

    @Override
    protected void onDropView() {
        super.onDropView();

        if (mConnectionStateSubscription != null) {
            // Stops connection callbacks from reaching a view that is being dropped.
            mConnectionStateSubscription.unsubscribe();
            mConnectionStateSubscription = null;
        }

        // Boost is reset on every exit with a connected device, whether or not it was started, and
        // before disconnect is called.
        if (ACDeviceConnectionManager.getInstance() != null && ACDeviceConnectionManager.getInstance().getDevice() != null) {
            stopBoost();
            disconnect();
        }
    }

    @Subscribe
    public void onEvent(FanSpeedEvent eventArgs) {
        // Only wall-switch speed events are handled; other sensor types are ignored.
        if (eventArgs.getSensorType() == FanSpeedView.SENSOR_TYPE.WALL_SWITCH) {
            updateFanSpeed(eventArgs.getFanSpeed());
        }
    }

    @Subscribe
    public void onEvent(OptionsClickedEvent event) {
        // Reads the current running time as a byte so the options view opens on the value the
        // device holds.
        byte running_time = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.TIME_FUNCTIONS_RUNNING_TIME.getName(), Byte.class).byteValue();

        getView().showWallSwitchOptionsView(running_time);
    }

    @Subscribe
    public void onEvent(SelectedUnitChangedEvent eventArgs) {
        selectedUnitChanged(eventArgs.getUnit());
    }

    /**
     * Updates the view first, then persists the unit in the background through unitWriter.
     */
    private void selectedUnitChanged(int unit) {
        if (getView() != null) {
            getView().setUnit(unit);
        }

        this.mUnit = unit;

        // The store is written only when the unit differs from the last baseline, which starts as
        // the one received at onTakeView. The view is updated either way.
        if (this.mUnit != this.mPreviousUnit) {
            unitWriter = new WriteUnitDataToStore(
                    VolutionBusinessModule.getInstance().getContext(),
                    this.mActiveDeviceId,
                    this.mUnit
            );

            unitWriter.execute();
            // Moving the baseline makes repeats no-ops: starting at 1, choosing 2 writes, choosing
            // 2 again skips, and choosing 1 writes again.
            this.mPreviousUnit = this.mUnit;
        }
    }

    private void updateFanSpeed(int fanSpeed) {
        // The int is narrowed to short and set on the device, then programParams sends it.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.FAN_SPEED_HIGH.getName(), (short) fanSpeed);
        ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    }

    /**
     * Clamps the device's high fan speed into the 2100–2400 range for display only; nothing is
     * written back. For example, 2500 shows as 2400, 1800 as 2100, and 2250 is unchanged.
     */
    private void refreshDataFromDeviceAndSet() {
        short wallSopMinPos = 2100;
        short wallSopMaxPos = 2400;
        short defaultSpeed = (short) ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_SPEED_HIGH.getName(), Short.class);

        if (defaultSpeed < wallSopMinPos) {
            defaultSpeed = wallSopMinPos;
        } else if (defaultSpeed > wallSopMaxPos) {
            defaultSpeed = wallSopMaxPos;
        }

        String fanDescription = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), String.class);

        getView().setToolBarTitle(fanDescription);

        if (getView() != null) {
            getView().showWallSwitchExtendedRuntime(
                    FanSpeedView.SENSOR_TYPE.WALL_SWITCH,
                    defaultSpeed,
                    mUnit,
                    wallSopMinPos,
                    wallSopMaxPos
            );
        }
    }

    @Subscribe
    public void onEvent(RunningTimeChangedEvent eventArgs) {
        runningTimeChanged(eventArgs.getRunningTime());
    }

    private void runningTimeChanged(int runningTime) {
        Log.d("RTC", "Value: " + runningTime);
        // The cast keeps only the low 8 bits, so a running time of 200 is sent as -56.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.TIME_FUNCTIONS_RUNNING_TIME.getName(), (byte) runningTime);
        ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    }

    /**
     * Zeroes all three boost parameters and sends them in one programParams call; runs on an
     * inactive TestEvent and on every view drop with a device.
     */
    private void stopBoost() {
        //Wall Switch Extended Runtime mode
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), (byte) 0); // Boost Active = 0 (false)
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short) 0); // Boost Fan Speed = 0
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short) 0); // Boost time remaining = 0

        ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    }

    /**
     * Turns boost on at the requested speed with 900 remaining; only stopBoost in this class sets
     * it back to zero.
     */
    private void startBoost(int fanSpeed) {
        //Wall Switch Extended Runtime mode
        Log.d(TAG, "startBoost: " + fanSpeed);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), (byte) 1); // Boost Active = 1 (true)
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short) fanSpeed); // Boost Fan Speed = requested speed
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short) 900); // Boost time remaining = 900

        ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(TestEvent event) {
        // An active event starts boost at the event's speed; an inactive one resets boost through
        // stopBoost.
        if (event.getActive()) {
            startBoost(event.getFanSpeed());
        } else {
            stopBoost();
        }
    }

    public void setFanDescription(String newFanDescription) {
        if (getView() != null) {
            // The display name is keyed by the storage's own active device id, not
            // mActiveDeviceId, and it is saved before the device write, so it stays changed even
            // if programParams fails.
            SvaraDatabaseStorage.getInstance(getView()).updateDisplayName(SvaraDatabaseStorage.getInstance(getView()).getActiveDeviceId(), newFanDescription);

            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), newFanDescription);
            // The toolbar title changes only after programParams emits; on failure onError reports
            // connection lost instead.
            ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(v -> {
                if (getView() != null) {
                    getView().setToolBarTitle(newFanDescription);
                }
            }, onError);
        }
    }

    @Subscribe
    public void onEvent(ChangeNameClickedEvent eventArgs) {
        if (getView() != null) {
            getView().showChangeNameView();
        }
    }
}
