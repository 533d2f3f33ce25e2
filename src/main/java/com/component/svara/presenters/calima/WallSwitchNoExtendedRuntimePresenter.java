/*
 * Runs the wall-switch screen without extended runtime for the connected Calima device. Events for
 * fan speed, unit, boost test and renaming become device parameter writes or view updates.
 * onTakeView takes the unit from the intent and stops with connectionLost if no device exists.
 * Otherwise it subscribes to the connection state and shows the clamped high fan speed with the
 * fan description. Each write sets parameters and then subscribes to programParams, sharing
 * onError, which reports connectionLost. onDropView cancels the watch, clears boost and
 * disconnects; the handlers use the device without null checks.
 */
package com.component.svara.presenters.calima;

import android.os.Bundle;
import android.util.Log;

import com.component.svara.activities.calima.WallSwitchNoExtendedRuntimeActivity;
import com.component.svara.events.ChangeNameClickedEvent;
import com.component.svara.events.FanSpeedEvent;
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

public class WallSwitchNoExtendedRuntimePresenter extends CalimaBasePresenter<WallSwitchNoExtendedRuntimeActivity> {

    private static final String TAG = "WallSwitchNoExtendedRuntimePresenter";

    /**
     * Unit shown on screen; -1 when the intent has no "unit" extra.
     */
    private int mUnit;
    /**
     * Last unit persisted; it lets a repeated selection skip the store write.
     */
    private int mPreviousUnit;
    /**
     * Read once in onTakeView and handed to the unit store writer; null if no device was present.
     */
    private String mActiveDeviceId;
    /**
     * Held for onDropView to cancel; null without a device or after the drop.
     */
    private Subscription mConnectionStateSubscription;

    /**
     * Empty: a successful write needs no follow-up here.
     */
    private final Action1 onSuccess = o -> {
    };

    /**
     * Every device write and the connection watch share this handler, so any failure appears as a
     * lost connection.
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
    protected void onTakeView(WallSwitchNoExtendedRuntimeActivity wallSwitchNoExtendedRuntimeActivity) {
        super.onTakeView(wallSwitchNoExtendedRuntimeActivity);

        this.activeView = wallSwitchNoExtendedRuntimeActivity;

        // Baseline equals the starting unit, so the first event writes to the store only for a
        // different unit.
        this.mUnit = getView().getIntent().getIntExtra("unit", -1);
        this.mPreviousUnit = this.mUnit;

        // With no device, nothing else is set up and the fields above stay at their initial
        // values.
        if (ACDeviceConnectionManager.getInstance() == null || ACDeviceConnectionManager.getInstance().getDevice() == null) {
            if (getView() != null) {
                getView().connectionLost();
            }
            return;
        }

        this.mActiveDeviceId = ACDeviceConnectionManager.getInstance().getDevice().getDeviceId();

        // The Void payload is ignored; any emission counts as a lost connection, delivered on the
        // main thread.
        mConnectionStateSubscription = ACDeviceConnectionManager.getInstance().getDevice().connectionState().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void v) {
                if (getView() != null) {
                    getView().connectionLost();
                }
            }
        }, onError);

        // Called only once a device is known to exist, since it reads device parameters.
        refreshDataFromDeviceAndSet();
    }

    @Override
    protected void onDropView() {
        super.onDropView();

        if (mConnectionStateSubscription != null) {
            // Prevents connection callbacks from reaching a dropped view.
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
        // Speed events from other sensor types are ignored.
        if (eventArgs.getSensorType() == FanSpeedView.SENSOR_TYPE.WALL_SWITCH) {
            updateFanSpeed(eventArgs.getFanSpeed());
        }
    }

    @Subscribe
    public void onEvent(SelectedUnitChangedEvent eventArgs) {
        selectedUnitChanged(eventArgs.getUnit());
    }

    /**
     * Sets the view's unit unconditionally, then persists through unitWriter only on a change.
     */
    private void selectedUnitChanged(int unit) {
        if (getView() != null) {
            getView().setUnit(unit);
        }

        this.mUnit = unit;

        // The comparison is against the last stored unit, initially the one received at onTakeView,
        // so the store is written only when the unit differs from that value.
        if (this.mUnit != this.mPreviousUnit) {
            unitWriter = new WriteUnitDataToStore(
                    VolutionBusinessModule.getInstance().getContext(),
                    this.mActiveDeviceId,
                    this.mUnit
            );

            unitWriter.execute();
            // Updating the baseline makes a repeat of the same unit a no-op: from 3, choosing 4
            // writes and choosing 4 again does not.
            this.mPreviousUnit = this.mUnit;
        }
    }

    private void updateFanSpeed(int fanSpeed) {
        // Narrowed to short, set on the device, then sent with programParams.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.FAN_SPEED_HIGH.getName(), (short) fanSpeed);
        ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    }

    /**
     * Limits the device's high fan speed to 2100–2400 for the view only, without writing it back.
     * A reading of 2600 shows as 2400, 2000 as 2100, and 2300 stays as it is.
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
            getView().showWallSwitchNoExtendedRuntime(
                    FanSpeedView.SENSOR_TYPE.WALL_SWITCH,
                    defaultSpeed,
                    mUnit,
                    wallSopMinPos,
                    wallSopMaxPos
            );
        }
    }

    /**
     * Resets boost activity, speed and remaining time together in one programParams call, both for
     * an inactive TestEvent and when the view drops.
     */
    private void stopBoost() {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), (byte) 0); // Boost Active = 0 (false)
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short) 0); // Boost Fan Speed = 0
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short) 0); // Boost time remaining = 0

        ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    }

    /**
     * Starts boost at the given speed with 900 remaining; stopBoost is the only path here that
     * clears it.
     */
    private void startBoost(int fanSpeed) {
        Log.d(TAG, "startBoost: " + fanSpeed);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), (byte) 1); // Boost Active = 1 (true)
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short) fanSpeed); // Boost Fan Speed = requested speed
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short) 900); // Boost time remaining = 900

        ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(TestEvent event) {
        // The event's active flag chooses between starting boost at its speed and resetting it.
        if (event.getActive()) {
            startBoost(event.getFanSpeed());
        } else {
            stopBoost();
        }
    }

    public void setFanDescription(String newFanDescription) {
        if (getView() != null) {
            // The name is saved locally under the storage's active device id before the device
            // write, so it persists even if sending fails.
            SvaraDatabaseStorage.getInstance(getView()).updateDisplayName(SvaraDatabaseStorage.getInstance(getView()).getActiveDeviceId(), newFanDescription);

            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), newFanDescription);
            // The title is updated only once programParams emits; an error goes to onError
            // instead.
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
