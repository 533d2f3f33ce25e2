package com.selvitia.wrapper.acdeviceconnection.connection.error;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A characteristic read that the device answered with an error status. The message names the
 * characteristic and the status.
 */
public class ReadCharacteristicException extends Exception {
    public ReadCharacteristicException(BluetoothGattCharacteristic characteristic, int status) {
        super(characteristic.getUuid() + " status " + status);
    }
}
