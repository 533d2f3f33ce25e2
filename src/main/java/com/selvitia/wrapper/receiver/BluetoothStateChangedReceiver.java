/*
 * Turns the system's Bluetooth state broadcast into an EventBus event for the app's subscribers.
 */
package com.selvitia.wrapper.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvitia.wrapper.event.BluetoothStateChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a BluetoothStateChangedEvent when Bluetooth is turned on, so that scanning restarts.
 */
public class BluetoothStateChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing EXTRA_STATE falls back to ERROR, which is not STATE_ON, so such an intent
        // posts nothing; turning off and the transitional states are ignored too.
        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
            EventBus.getDefault().post(new BluetoothStateChangedEvent());
        }
    }
}
