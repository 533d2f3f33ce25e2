package com.selvitia.wrapper.acdeviceconnection.sim;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the radio link to a fan: Robolectric's BluetoothGatt shadow, with reads answered
 * and writes taken by the simulated fan at the device's address (SimulatedFans). Registered for
 * all tests in robolectric.properties; a gatt to any other address behaves as Robolectric's.
 */
@Implements(BluetoothGatt.class)
public class SimGattShadow extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt mGatt;

    @Implementation
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        SimFan fan = SimulatedFans.fanAt(mGatt.getDevice().getAddress());
        if (fan != null) {
            String uuid = characteristic.getUuid().toString();
            if (fan.isSilent(uuid)) {
                return false;
            }
            characteristic.setValue(fan.onRead(uuid));
        }
        return super.readCharacteristic(characteristic);
    }

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        SimFan fan = SimulatedFans.fanAt(mGatt.getDevice().getAddress());
        if (fan != null) {
            String uuid = characteristic.getUuid().toString();
            if (fan.isSilent(uuid)) {
                return false;
            }
            fan.onWrite(uuid, characteristic.getValue());
        }
        return super.writeCharacteristic(characteristic);
    }
}
