package com.selvitia.wrapper.acdeviceconnection.connection.error;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A write answered with one of the undocumented status codes (133, 137) some Android versions
 * give. The message names the characteristic and the status.
 */
public class AndroidSDKBugException extends Exception {
    public AndroidSDKBugException(BluetoothGattCharacteristic characteristic, int status) {
        super(characteristic.getUuid() + " status " + status);
    }
}
