package com.component.svara.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The add-device screen that SvaraComponent hands out: scan, serial entry, connect, name, store.
 */
public class AddBluetoothDeviceActivity extends AppCompatActivity {
}
