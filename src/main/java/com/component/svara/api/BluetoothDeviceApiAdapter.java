/*
 * Application-wide singleton that picks a device matcher from the serial number or device family,
 * installs it on ACDeviceConnectionManager and reports match results to a DeviceSearchCallback.
 * Once a matcher is installed, the svara* methods read, set and push device parameters through it.
 * They choose parameter keys from the device type stored in shared preferences. Asynchronous steps
 * are observed on the Android main thread. Errors are printed, and the success callback is not
 * run.
 */
package com.component.svara.api;

import android.content.Context;
import android.text.TextUtils;

import com.component.svara.R;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.BaseDeviceMatcher;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDeviceMatcher;
import com.selvitia.wrapper.acdeviceconnection.device.MagnaDeviceMatcher;
import com.selvitia.wrapper.acdeviceconnection.device.MomentoDevice;
import com.selvitia.wrapper.acdeviceconnection.device.MomentoDeviceMatcher;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDeviceMatcher;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDeviceMatcher;

import java.util.Arrays;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BluetoothDeviceApiAdapter {

    private static BluetoothDeviceApiAdapter sInstance;

    private Context mContext;

    /**
     * Used as the error handler of the parameter and finish calls; on error the caller's Runnable
     * never runs.
     */
    private final Action1<Throwable> defaultOnErrorCallback = Throwable::printStackTrace;

    private BluetoothDeviceApiAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Created on first call and kept for the process, storing the application context so an
     * Activity context passed in is not retained.
     */
    public static BluetoothDeviceApiAdapter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BluetoothDeviceApiAdapter(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * An 8-digit numeric serial is parsed as the PIN and matched as Calima, for example "12345678"
     * gives PIN 12345678. A serial containing "va:ka:" is matched with MagnaDeviceMatcher and
     * keeps PIN -1. Any other serial throws WrongSerialNumberException before a matcher is
     * installed.
     */
    public void connectToSvaraOrCalima(String serialNumber, DeviceSearchCallback callback) throws WrongSerialNumberException {
        BaseDeviceMatcher deviceMatcher = null;
        int gatt = -1;

        if(serialNumber.length() == 8 && TextUtils.isDigitsOnly(serialNumber) ){
            gatt = Integer.parseInt(serialNumber);
            deviceMatcher = new CalimaDeviceMatcher(mContext, Arrays.asList(mContext.getResources().getStringArray(R.array.calima_name_filters_array)));
        } else if (serialNumber.contains("va:ka:")) {
            deviceMatcher = new MagnaDeviceMatcher(mContext);
        } else {
            throw new WrongSerialNumberException();
        }

        // The matcher is stored globally before matching, so later parameter calls go to it
        // whatever the outcome of the match.
        ACDeviceConnectionManager.getInstance().setDeviceMatcher(deviceMatcher);

        // Copied into an effectively final local so the subscribe lambda can capture it.
        int finalGatt = gatt;

        ACDeviceConnectionManager.getInstance().getDeviceMatcher().matchDevice(serialNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceInfo -> {
                    // Match errors are not passed on; any failure from matchDevice is reported
                    // only as onDeviceNotFound.
                    callback.onDeviceFound(new BluetoothDevice(mContext, deviceInfo, finalGatt));
                }, e -> callback.onDeviceNotFound());
    }

    public void connectToMomento(String serialNumber, DeviceSearchCallback callback) throws WrongSerialNumberException {
        int gatt = -1;

        // Integer.parseInt throws NumberFormatException for a non-numeric serial, before any
        // matcher is installed; the same applies to the Sky and Zirconia variants.
        gatt = Integer.parseInt(serialNumber);
        BaseDeviceMatcher deviceMatcher = new MomentoDeviceMatcher(mContext, Arrays.asList(mContext.getResources().getStringArray(R.array.fan_name_filters_array)));
        ACDeviceConnectionManager.getInstance().setDeviceMatcher(deviceMatcher);

        int finalGatt = gatt;

        ACDeviceConnectionManager.getInstance().getDeviceMatcher().matchDevice(serialNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceInfo -> {
                    callback.onDeviceFound(new BluetoothDevice(mContext, deviceInfo, finalGatt));
                }, e -> callback.onDeviceNotFound());
    }

    public void connectToSky(String serialNumber, DeviceSearchCallback callback) throws WrongSerialNumberException {
        int gatt = -1;

        gatt = Integer.parseInt(serialNumber);

        BaseDeviceMatcher deviceMatcher = new SkyDeviceMatcher(mContext, Arrays.asList(mContext.getResources().getStringArray(R.array.sky_name_filters_array)));
        ACDeviceConnectionManager.getInstance().setDeviceMatcher(deviceMatcher);

        int finalGatt = gatt;

        ACDeviceConnectionManager.getInstance().getDeviceMatcher().matchDevice(serialNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceInfo -> {
                    callback.onDeviceFound(new BluetoothDevice(mContext, deviceInfo, finalGatt));
                }, e -> callback.onDeviceNotFound());
    }

    public void connectToZirconia(String serialNumber, DeviceSearchCallback callback) throws WrongSerialNumberException {
        int gatt = -1;

        gatt = Integer.parseInt(serialNumber);

        // Unlike the other matchers, this one also takes the stored FCU flag.
        BaseDeviceMatcher deviceMatcher = new ZirconiaDeviceMatcher(mContext, Arrays.asList(mContext.getResources().getStringArray(R.array.fan_name_filters_array)), SharedPreferencesManager.getInstance().isDeviceTypeZirconiaFCU());
        ACDeviceConnectionManager.getInstance().setDeviceMatcher(deviceMatcher);

        int finalGatt = gatt;

        ACDeviceConnectionManager.getInstance().getDeviceMatcher().matchDevice(serialNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceInfo -> {
                    callback.onDeviceFound(new BluetoothDevice(mContext, deviceInfo, finalGatt));
                }, e -> callback.onDeviceNotFound());
    }

    public boolean svaraGetFactorySettingsChanged() {
        if (SharedPreferencesManager.getInstance().isDeviceTypeCalima()) {
            // Nonzero means changed; the Calima key is used for Calima devices and the Momento
            // matcher key for all others.
            return (ACDeviceConnectionManager.getInstance().getDeviceMatcher().getParam(CalimaDeviceMatcher.Param.FACTORY_SETTINGS_CHANGED.getName(), Integer.class) == 0) ? false : true;
        } else{
            return (ACDeviceConnectionManager.getInstance().getDeviceMatcher().getParam(MomentoDeviceMatcher.Param.FACTORY_SETTINGS_CHANGED.getName(), Integer.class) == 0) ? false : true;
        }
    }

    public int svaraGetMode() {
        if (SharedPreferencesManager.getInstance().isDeviceTypeCalima()) {
            return ACDeviceConnectionManager.getInstance().getDeviceMatcher().getParam(CalimaDeviceMatcher.Param.MODE.getName(), Integer.class);
        } else {
            return ACDeviceConnectionManager.getInstance().getDeviceMatcher().getParam(MomentoDeviceMatcher.Param.MODE.getName(), Integer.class);
        }
    }

    public String svaraGetDeviceDescription() {
        if (SharedPreferencesManager.getInstance().isDeviceTypeCalima()) {
            return ACDeviceConnectionManager.getInstance().getDeviceMatcher().getParam(CalimaDeviceMatcher.Param.FAN_DESCRIPTION.getName(), String.class);
        } else {
            return ACDeviceConnectionManager.getInstance().getDeviceMatcher().getParam(MomentoDeviceMatcher.Param.FAN_DESCRIPTION.getName(), String.class);
        }
    }

    /**
     * Reads fresh parameter values from the device and runs the callback on the main thread after
     * each emitted value.
     */
    public void svaraUpdateParams(Runnable callback){
        ACDeviceConnectionManager.getInstance().getDeviceMatcher().updateParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> callback.run(), defaultOnErrorCallback);
    }

    public void svaraFinishMatching(Runnable callback) {
        // With no matcher installed nothing is subscribed, so the callback never runs.
        if (ACDeviceConnectionManager.getInstance().getDeviceMatcher() != null) {
            ACDeviceConnectionManager.getInstance().getDeviceMatcher().finishMatching()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> callback.run(), defaultOnErrorCallback);
        }
    }

    public void svaraSetDeviceDescription(String description) {
        boolean deviceTypeCalima = SharedPreferencesManager.getInstance().isDeviceTypeCalima();
        boolean deviceTypeZirconia = SharedPreferencesManager.getInstance().isDeviceTypeZirconia();

        // Calima and Zirconia each have their own description key; every other type uses the
        // Momento key. The value is only stored on the matcher until svaraProgramParams pushes it.
        if (deviceTypeCalima) {
            ACDeviceConnectionManager.getInstance().getDeviceMatcher().setParam(CalimaDeviceMatcher.Param.FAN_DESCRIPTION.getName(), description);
        } else if (deviceTypeZirconia){
            ACDeviceConnectionManager.getInstance().getDeviceMatcher().setParam(ZirconiaDevice.Param.FAN_DESCRIPTION.getName(), description);
        } else {
            ACDeviceConnectionManager.getInstance().getDeviceMatcher().setParam(MomentoDevice.Param.FAN_DESCRIPTION.getName(), description);
        }
    }

    public void svaraSetMode(int mode) {
        if (SharedPreferencesManager.getInstance().isDeviceTypeCalima())
            ACDeviceConnectionManager.getInstance().getDeviceMatcher().setParam(CalimaDeviceMatcher.Param.MODE.getName(), mode);
        else
            ACDeviceConnectionManager.getInstance().getDeviceMatcher().setParam(MomentoDevice.Param.MODE.getName(), mode);
    }

    /**
     * Zirconia devices only write the "fan_description" parameter; all other types program the
     * full parameter set held by the matcher.
     */
    public void svaraProgramParams(Runnable callback) {
        if (SharedPreferencesManager.getInstance().isDeviceTypeZirconia()) {
            ACDeviceConnectionManager.getInstance().getDeviceMatcher().updateParam("fan_description")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> callback.run(), defaultOnErrorCallback);
        } else {
            ACDeviceConnectionManager.getInstance().getDeviceMatcher().programParams()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> callback.run(), defaultOnErrorCallback);
        }
    }

}
