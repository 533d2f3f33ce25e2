package com.selvitia.wrapper.acdeviceconnection.connection.error;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A characteristic write that the device answered with an error status. The message names the
 * characteristic and the status.
 */
public class WriteCharacteristicException extends Exception {
    public WriteCharacteristicException(BluetoothGattCharacteristic characteristic, int status) {
        super(characteristic.getUuid() + " status " + status);
    }
}
