package com.component.svara.api;

/**
 * Result of a BluetoothDeviceApiAdapter search by serial number: the fan that matched, or none.
 */
public interface DeviceSearchCallback {

    void onDeviceFound(BluetoothDevice device);

    void onDeviceNotFound();
}
