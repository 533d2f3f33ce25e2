/*
 * Drives one connection attempt each time a ModeActivity is attached. The stored fan is looked up
 * by its id, and a device of the matching family is built and placed in the shared
 * ACDeviceConnectionManager. The device is then connected off the main thread, its link is watched
 * and its params are read before the mode screen opens. Two subscriptions hold this work, and
 * unsubscribe() cancels both before a new attempt, when the mode screen opens, when the link is
 * lost and when the view is dropped. disconnect() goes through the manager's device, so it still
 * works after both subscriptions are gone.
 */
package com.component.svara.presenters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.component.svara.activities.calima.ModeActivity;
import com.component.svara.utils.PAX;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.BaseDevice;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDevice;
import com.selvitia.wrapper.acdeviceconnection.device.MomentoDevice;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import java.util.Arrays;
import java.util.List;

import nucleus.presenter.Presenter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter of ModeActivity: opens the stored fan named by the "id" extra, builds the session for
 * its family, connects and reads it, then starts the screen for its mode with the "unit" extra.
 * The session stays open for that screen; only leaving ModeActivity disconnects.
 */
public class ModePresenter extends Presenter<ModeActivity> {

    private static final String TAG = LogUtils.makeLogTag(ModePresenter.class);

    /**
     * The screen of each mode, by its PAX constant. They are named rather than referenced: each
     * family's screens are built apart from this one.
     */
    private static final String[] MODE_SCREENS = {
            "com.component.svara.activities.calima.MultiModeActivity",
            "com.component.svara.activities.calima.DraftShutterModeActivity",
            "com.component.svara.activities.calima.WallSwitchExtendedRuntimeActivity",
            "com.component.svara.activities.calima.WallSwitchNoExtendedRuntimeActivity",
            "com.component.svara.activities.calima.HeatDistributionActivity",
            "com.component.svara.activities.calima.MomentoHeatActivity",
            "com.component.svara.activities.calima.SkyModeActivity",
            "com.component.zirconia.activities.ZirconiaSelectViewActivity",
    };

    /**
     * The stored names of the Zirconia units, as the device list tells them apart.
     */
    private static final List<String> ZIRCONIA_NAMES =
            Arrays.asList("FCU", "Controller", "ivConnect", "Easy Connect e16", "MZCU", "ZCU");

    private Subscription mConnectSubscription;
    private Subscription mConnectionStateSubscription;

    @Override
    protected void onTakeView(ModeActivity view) {
        super.onTakeView(view);
        // Each attach starts a new attempt; connectToDevice() cancels any earlier one first, so
        // subscriptions do not stack up.
        connectToDevice();
    }

    @Override
    protected void onDropView() {
        // Dropping the view only stops listening; the fan stays connected until disconnect() is
        // called.
        unsubscribe();
        super.onDropView();
    }

    public void connectToDevice() {
        ModeActivity view = getView();
        String id = view.getIntent().getStringExtra("id");
        SvaraDevice storedDevice = SvaraDatabaseStorage.getInstance(view).readAddedDevice(id);
        if (storedDevice == null) {
            view.deviceNotFound();
            return;
        }
        String name = storedDevice.getName();
        String displayName = storedDevice.getDisplayName();
        int unit = storedDevice.getUnitType();

        // Calima-type fans tell their mode; the other families have one screen each.
        BaseDevice device;
        int familyMode;
        Context context = view.getApplicationContext();
        // Names are matched exactly. Any name that is not Momento, Aviant or a listed Zirconia
        // unit is built as a CalimaDevice.
        if ("Pax Momento".equals(name)) {
            device = new MomentoDevice(context, id, storedDevice.getAddress(), storedDevice.getPin());
            familyMode = PAX.MOMENTO;
        } else if ("Aviant".equals(name)) {
            device = new SkyDevice(context, id, storedDevice.getAddress(), storedDevice.getPin());
            familyMode = PAX.SKY;
        } else if (ZIRCONIA_NAMES.contains(name)) {
            device = new ZirconiaDevice(context, id, storedDevice.getAddress(), storedDevice.getPin());
            familyMode = PAX.ZIRCONIA;
        } else {
            device = new CalimaDevice(context, id, storedDevice.getAddress(), storedDevice.getPin());
            // -1 marks a family whose mode is read from the fan's MODE param once its params are
            // in.
            familyMode = -1;
        }
        // The device is set before connecting, so disconnect() can reach it even when connecting
        // fails.
        ACDeviceConnectionManager.getInstance().setDevice(device);

        // Cancelling the earlier attempt keeps its callbacks from opening a second mode screen.
        unsubscribe();
        // The link watch is subscribed inside flatMap, so it starts only after connect() emits,
        // and then updateParams() runs.
        mConnectSubscription = device.connect()
                .flatMap(v -> {
                    // The link reports a change only when it goes, once it is up.
                    mConnectionStateSubscription = device.connectionState()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(state -> connectionLost(), e -> connectionLost());
                    return device.updateParams();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    Object description = device.getParam(CalimaDevice.Param.FAN_DESCRIPTION.getName());
                    // The mode indexes MODE_SCREENS directly and must lie between 0 and 7; for
                    // example, a Calima fan whose MODE param is 1 opens DraftShutterModeActivity.
                    int mode = familyMode >= 0 ? familyMode
                            : device.getParam(CalimaDevice.Param.MODE.getName(), Integer.class);
                    // The fan's own description is used when it is a String; otherwise the stored
                    // display name is the title.
                    openModeScreen(description instanceof String ? (String) description : displayName, mode, unit);
                }, e -> {
                    Log.e(TAG, "connect", e);
                    // The view may already be dropped by the time the error arrives.
                    if (getView() != null) {
                        getView().deviceNotFound();
                    }
                });
    }

    private void openModeScreen(String title, int mode, int unit) {
        ModeActivity view = getView();
        // After onDropView the view is null, so no screen opens.
        if (view == null) {
            return;
        }
        // The next screen watches the link from here on.
        unsubscribe();
        view.setToolBarTitle(title);
        view.removeLoadingSpinnerView();
        // The screen class is resolved by its name only when the activity starts.
        view.startActivity(new Intent().setClassName(view, MODE_SCREENS[mode]).putExtra("unit", unit));
    }

    private void connectionLost() {
        // Both subscriptions stop, so a later state emission does not report the loss again.
        unsubscribe();
        if (getView() != null) {
            getView().connectionLost();
        }
    }

    public void disconnect() {
        // The watch is cancelled first, so the disconnect itself is not reported as a lost
        // connection.
        unsubscribe();
        BaseDevice device = ACDeviceConnectionManager.getInstance().getDevice();
        if (device != null) {
            // The result of disconnecting is only logged, and nothing in the view changes.
            device.disconnect()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(v -> Log.d(TAG, "disconnected"), e -> Log.e(TAG, "disconnect", e));
        }
    }

    private void unsubscribe() {
        // Either subscription may not exist yet; the fields are not cleared, and unsubscribing an
        // Rx subscription a second time has no effect.
        if (mConnectSubscription != null) {
            mConnectSubscription.unsubscribe();
        }
        if (mConnectionStateSubscription != null) {
            mConnectionStateSubscription.unsubscribe();
        }
    }
}
