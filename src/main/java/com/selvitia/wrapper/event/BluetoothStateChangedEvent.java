package com.selvitia.wrapper.event;

/**
 * Bluetooth state changed event.
 */
@SuppressWarnings("PMD")
public class BluetoothStateChangedEvent {

}
