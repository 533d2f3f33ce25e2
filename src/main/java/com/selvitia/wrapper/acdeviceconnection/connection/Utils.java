/*
 * Looks up Android GATT services, characteristics and descriptors by comparing each entry's UUID
 * string with a given string, and returns the first match or null. The two-argument characteristic
 * lookup scans every service, while the three-argument one first narrows the search to a single
 * service. The string helper builds on the three-argument lookup and turns a miss into an empty
 * string. Matching uses exact String.equals on UUID.toString(), which gives lowercase hyphenated
 * form, so callers must pass UUID strings in that same form.
 */
package com.selvitia.wrapper.acdeviceconnection.connection;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Holds only static helpers and is package-private, so it is used without instances and only from
 * this package.
 */
abstract class Utils {

    static BluetoothGattService getServiceForUuid(List<BluetoothGattService> gattServices, String serviceUUID) {
        // The scan runs in list order, so when two services share a UUID the earlier one wins.
        for (BluetoothGattService service: gattServices) {
            // The argument is the receiver of equals, so serviceUUID must be non-null.
            if (serviceUUID.equals(service.getUuid().toString())) {
                return service;
            }
        }
        return null;
    }

    static BluetoothGattCharacteristic getCharacteristicForUuid(List<BluetoothGattCharacteristic> characteristics, String characteristicUUID) {
        for (BluetoothGattCharacteristic characteristic: characteristics) {
            if (characteristicUUID.equals(characteristic.getUuid().toString())) {
                return characteristic;
            }
        }
        return null;
    }


    /**
     * Returns null both when the service is absent and when the service lacks the characteristic,
     * so callers cannot tell the two apart.
     */
    static BluetoothGattCharacteristic getCharacteristicInServices(List<BluetoothGattService> gattServices, String gattUUID, String characteristicUUID) {
        BluetoothGattService s = getServiceForUuid(gattServices, gattUUID);
        if (s == null) {
            return null;
        }
        return getCharacteristicForUuid(s.getCharacteristics(), characteristicUUID);
    }

    /**
     * Returns the first characteristic with that UUID in whichever service holds it. Here the
     * characteristic's own UUID string is the receiver of equals, so a null characteristicUUID
     * matches nothing and yields null.
     */
    static BluetoothGattCharacteristic getCharacteristicInServices(List<BluetoothGattService> gattServices, String characteristicUUID) {
        List<BluetoothGattCharacteristic> gattCharacteristics;
        for (BluetoothGattService gattService : gattServices) {
            gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                if (gattCharacteristic.getUuid().toString().equals(characteristicUUID)) {
                    return gattCharacteristic;
                }
            }
        }
        return null;
    }

    /**
     * c and descriptorUUID must be non-null. The first descriptor whose UUID string matches is
     * returned.
     */
    static BluetoothGattDescriptor getDescriptorInCharacteristic(BluetoothGattCharacteristic c, String descriptorUUID) {
        List<BluetoothGattDescriptor> descriptors = c.getDescriptors();
        for (BluetoothGattDescriptor descriptor: descriptors) {
            if (descriptorUUID.equals(descriptor.getUuid().toString())) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * Reads the characteristic's stored value as a string from offset 0. A missing service or
     * characteristic yields "" rather than null.
     */
    static String getCharacteristicInServicesAsString(List<BluetoothGattService> gattServices, String gattUUID, String characteristicUUID) {
        BluetoothGattCharacteristic charac = getCharacteristicInServices(gattServices, gattUUID, characteristicUUID);
        if (charac == null) {
            return "";
        }
        return charac.getStringValue(0);
    }

}
