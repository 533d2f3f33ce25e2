package com.selvitia.wrapper.acdeviceconnection.connection;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.selvitia.utils.utils.LogUtils;

/**
 * Work-arounds for Android Bluetooth stacks.
 */
public class DeviceCompatibilityUtils {

    private static final String TAG = LogUtils.makeLogTag(DeviceCompatibilityUtils.class);

    /**
     * Clears the phone's cache of the device's services through the hidden BluetoothGatt.refresh().
     */
    public static boolean refresh(BluetoothGatt gatt) {
        try {
            return (Boolean) BluetoothGatt.class.getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            Log.e(TAG, "refresh failed", e);
            return false;
        }
    }
}
