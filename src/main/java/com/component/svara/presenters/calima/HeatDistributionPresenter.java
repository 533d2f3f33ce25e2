/*
 * Runs the heat-distribution settings screen for the connected fan. When the view is taken, it
 * reads the display unit from the launching intent, watches the fan's connection state and fills
 * the view from the fan's current parameter values. Settings chosen in the view arrive as
 * event-bus events. Each one stages parameters on the fan and sends them with programParams, and
 * any failure is reported to the view as a lost connection. Dropping the view turns boost off on
 * the fan and then disconnects through the base class, which also finishes the activity.
 */
package com.component.svara.presenters.calima;

import android.os.Bundle;

import com.component.svara.activities.calima.HeatDistributionActivity;
import com.component.svara.events.ChangeNameClickedEvent;
import com.component.svara.events.HeatDistributionFanSpeedAboveEvent;
import com.component.svara.events.HeatDistributionFanSpeedBelowEvent;
import com.component.svara.events.HeatDistributionFanSpeedEvent;
import com.component.svara.events.SelectedUnitChangedEvent;
import com.component.svara.events.TemperatureLimitSelectedEvent;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.BaseDevice;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDevice;

import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HeatDistributionPresenter extends CalimaBasePresenter<HeatDistributionActivity> {

    /**
     * The unit currently shown. mPreviousUnit is the last value read or saved, and is used to skip
     * writes when the unit has not changed.
     */
    private int mUnit;
    private int mPreviousUnit;
    /**
     * Captured in onTakeView; the saved unit is stored under this id.
     */
    private String mActiveDeviceId;
    private Subscription mConnectionStateSubscription;

    /**
     * Success handler shared by the setting writes; nothing more is needed once the fan accepts
     * them.
     */
    protected Action1 onSuccess = new Action1() {
        @Override
        public void call(Object o) {

        }
    };

    /**
     * Shared failure handler: a failed write or a connection-state error is shown as a lost
     * connection, if a view is attached.
     */
    protected Action1 onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if (getView() != null) {
                getView().connectionLost();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Set here, before any view is taken, so that the base onTakeView registers this presenter
        // on the event bus.
        super.mShouldUseEventBus = true;
        super.mEventContext = this;
    }

    @Override
    protected void onTakeView(HeatDistributionActivity heatDistributionActivity) {
        super.onTakeView(heatDistributionActivity);
        // Lets the base-class flows finish this activity.
        super.activeView = heatDistributionActivity;
        // Falls back to -1 when the intent has no "unit" extra. mPreviousUnit starts at this
        // value for the change check in selectedUnitChanged.
        mUnit = getView().getIntent().getIntExtra("unit", -1);
        mPreviousUnit = mUnit;
        // With no device, the view is told the connection is lost and none of the state below is
        // set.
        if (ACDeviceConnectionManager.getInstance() != null &&
                ACDeviceConnectionManager.getInstance().getDevice() != null) {
            mActiveDeviceId = ACDeviceConnectionManager.getInstance().getDevice().getDeviceId();
            // Any emission from connectionState is treated as a lost connection; errors go to
            // onError.
            mConnectionStateSubscription = ACDeviceConnectionManager.getInstance().getDevice().connectionState()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void v) {
                            if (getView() != null) {
                                getView().connectionLost();
                            }
                        }
                    }, onError);

            // Fills the view from the device's current parameter values.
            refreshDataFromDeviceAndSet();
        } else {
            if (getView() != null) {
                getView().connectionLost();
            }
        }
    }

    @Override
    protected void onDropView() {
        // Calling super first unregisters from the event bus, so no further UI events can trigger
        // writes during shutdown. Boost is then switched off, and disconnect runs once that
        // write finishes.
        super.onDropView();
        if (mConnectionStateSubscription != null) {
            // Unsubscribed and cleared, so a later onTakeView starts a fresh watch.
            mConnectionStateSubscription.unsubscribe();
            mConnectionStateSubscription = null;
        }
        if (ACDeviceConnectionManager.getInstance() == null ||
                ACDeviceConnectionManager.getInstance().getDevice() == null) {
            return;
        }
        // Turns boost off, because the fan-speed handlers below turn it on.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(),
                (byte) 0);
        ACDeviceConnectionManager
                .getInstance()
                .getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void v) {
                        // The base disconnect closes the activity once the fan is released.
                        disconnect();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The disconnect runs on failure too, so the fan is released whether or
                        // not boost was switched off.
                        onError.call(throwable);
                        disconnect();
                    }
                });
    }

    /**
     * Requires a connected device. The temperature limit is read as a byte and the two fan speeds
     * as shorts, the same types the change handlers below write. The same two constants are passed
     * for both trailing pairs of arguments.
     */
    public void refreshDataFromDeviceAndSet() {
        BaseDevice fan = ACDeviceConnectionManager.getInstance().getDevice();
        byte temperatureLimit = (fan.getParam(CalimaDevice.Param.HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT.getName(), Byte.class)).byteValue();
        short fanSpeedBelow = (fan.getParam(CalimaDevice.Param.HEAT_DISTRIBUTOR_FAN_SPEED_BELOW.getName(), Short.class)).shortValue();
        short fanSpeedAbove = (fan.getParam(CalimaDevice.Param.HEAT_DISTRIBUTOR_FAN_SPEED_ABOVE.getName(), Short.class)).shortValue();
        String description = fan.getParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), String.class);
        getView().setToolBarTitle(description);
        if (getView() != null) {
            getView().showHeatDistributionMode(
                    temperatureLimit,
                    fanSpeedBelow,
                    fanSpeedAbove,
                    mUnit,
                    975,
                    2400,
                    975,
                    2400
            );
        }
    }

    @Subscribe
    public void onEvent(TemperatureLimitSelectedEvent temperatureLimitSelectedEvent) {
        temperatureLimitChanged(temperatureLimitSelectedEvent.getTemperature());
    }

    @Subscribe
    public void onEvent(HeatDistributionFanSpeedAboveEvent aboveFanSpeedSelectedEvent) {
        aboveFanSpeedChanged(aboveFanSpeedSelectedEvent.getAboveFanSpeed());
    }

    @Subscribe
    public void onEvent(HeatDistributionFanSpeedBelowEvent belowFanSpeedSelectedEvent) {
        belowFanSpeedChanged(belowFanSpeedSelectedEvent.getBelowFanSpeed());
    }

    @Subscribe
    public void onEvent(HeatDistributionFanSpeedEvent fanSpeedEvent) {
        // These are two separate writes. Both handlers stage BOOST_FAN_SPEED, so the above speed,
        // staged last, is the boost speed left in the parameters; for example, below 1200 and
        // above 1800 leave 1800.
        belowFanSpeedChanged(fanSpeedEvent.getBelowFanSpeed());
        aboveFanSpeedChanged(fanSpeedEvent.getAboveFanSpeed());
    }

    /**
     * The int is narrowed to a byte, so values outside -128 to 127 wrap; for example, 200 is sent
     * as -56.
     */
    public void temperatureLimitChanged(int temperateSelected) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT.getName(), (byte) temperateSelected);
        ACDeviceConnectionManager.getInstance().getDevice().programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    /**
     * Besides the above speed, this starts a boost at that same speed with a remaining time of
     * 900, and all four values go to the fan in one programParams write. The speed is narrowed to
     * a short.
     */
    public void aboveFanSpeedChanged(int aboveFanSpeed) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.HEAT_DISTRIBUTOR_FAN_SPEED_ABOVE.getName(), (short) aboveFanSpeed);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(),
                (byte) 1);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short) aboveFanSpeed);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short) 900);

        ACDeviceConnectionManager
                .getInstance()
                .getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    /**
     * Same as aboveFanSpeedChanged but for the below speed, so boost runs at the below speed with
     * a remaining time of 900.
     */
    public void belowFanSpeedChanged(int belowFanSpeed) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.HEAT_DISTRIBUTOR_FAN_SPEED_BELOW.getName(), (short) belowFanSpeed);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(),
                (byte) 1);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short) belowFanSpeed);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short) 900);

        ACDeviceConnectionManager.getInstance().getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }

    @Subscribe
    public void onEvent(SelectedUnitChangedEvent unit) {
        selectedUnitChanged(unit.getUnit());
    }

    /**
     * The view is always updated. Storage is written only when the unit differs from the value
     * last written, or read in onTakeView before any write.
     */
    private void selectedUnitChanged(int unit) {
        if (getView() != null) {
            getView().setUnit(unit);
        }
        mUnit = unit;
        if (mUnit != mPreviousUnit) {
            // The write runs off the main thread under the device id captured in onTakeView.
            unitWriter = new CalimaBasePresenter.WriteUnitDataToStore(
                    VolutionBusinessModule.getInstance().getContext(),
                    mActiveDeviceId,
                    mUnit);
            unitWriter.execute();
            // Updated right after the write starts, without waiting for it to finish.
            mPreviousUnit = mUnit;
        }
    }

    /**
     * Does nothing without a view. It first updates the stored display name for the storage's
     * active device id, then sends the name to the fan; the toolbar changes only after the fan
     * accepts it.
     */
    public void setFanDescription(String description) {
        if (getView() != null) {
            SvaraDatabaseStorage.getInstance(getView())
                    .updateDisplayName(SvaraDatabaseStorage.getInstance(getView()).getActiveDeviceId(), description);
            ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), description);
            ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void v) {
                            if (getView() != null) {
                                getView().setToolBarTitle(description);
                            }
                        }
                    }, onError);
        }
    }
    @Subscribe
    public void onEvent(ChangeNameClickedEvent changeNameClicked) {
        // Only opens the rename view; nothing is written here.
        if (getView() != null) {
            getView().showChangeNameView();
        }
    }
}
