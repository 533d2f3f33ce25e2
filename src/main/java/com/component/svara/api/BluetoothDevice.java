/*
 * Holds a matched device's info and PIN and forwards every parameter read, write, save and dispose
 * to BluetoothDeviceApiAdapter. Those calls act on whatever device matcher is currently set in
 * ACDeviceConnectionManager, not on state stored in this object.
 */
package com.component.svara.api;

import android.content.Context;

import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.wrapper.acdeviceconnection.device.DeviceInfo;

public class BluetoothDevice {

    private Context mContext;
    private DeviceInfo mDeviceInfo;
    private int mPin;

    public BluetoothDevice(Context context, DeviceInfo deviceInfo, int pin){
        mContext = context;
        mDeviceInfo = deviceInfo;
        // The pin argument is used only when the stored device type is Calima; for every other
        // type the PIN comes from shared preferences.
        if (!SharedPreferencesManager.getInstance().isDeviceTypeCalima()) mPin = SharedPreferencesManager.getInstance().getPincode();
        else mPin = pin;
    }

    /**
     * Sets only the PIN; context and device info stay null.
     */
    public BluetoothDevice(int pin) {
        mPin = pin;
    }

    public boolean getFactorySettingsChanged() {
        return BluetoothDeviceApiAdapter.getInstance(mContext).svaraGetFactorySettingsChanged();
    }

    public int getSvaraCalimaMode() {
        return BluetoothDeviceApiAdapter.getInstance(mContext).svaraGetMode();
    }

    public String getDescription() {
        return BluetoothDeviceApiAdapter.getInstance(mContext).svaraGetDeviceDescription();
    }

    public void setDescription(String description) {
        BluetoothDeviceApiAdapter.getInstance(mContext).svaraSetDeviceDescription(description);
    }

    public void readParams(Runnable callback){
        BluetoothDeviceApiAdapter.getInstance(mContext).svaraUpdateParams(callback);
    }

    public void dispose(Runnable callback){
        BluetoothDeviceApiAdapter.getInstance(mContext).svaraFinishMatching(callback);
    }

    public void setMode(int mode) {
        BluetoothDeviceApiAdapter.getInstance(mContext).svaraSetMode(mode);
    }

    public void saveChanges(Runnable callback) {
        BluetoothDeviceApiAdapter.getInstance(mContext).svaraProgramParams(callback);
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public int getPin() {
        return mPin;
    }
}
