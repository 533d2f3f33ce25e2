/*
 * Scans with the adapter-level LE scan API and filters by device name inside the callback. scan
 * restarts the scan and arms a one-shot timeout on a Handler; that timeout stops the scan and
 * reports onScanComplete, while stop cancels the timeout and stops the scan without reporting
 * completion.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.List;

public class BleScannerJellyBeanMr2 extends BleScanner {

    private static final String TAG = BleScannerJellyBeanMr2.class.getSimpleName();

    private Handler mScanHandler;

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            // A device is reported once for each non-empty filter equal to its name, so filters
            // ["", "AC-1", "AC-1"] report device "AC-1" twice, and an empty list reports nothing.
            // A null device name never matches.
            for (final String filter : mNameFilters) {
                if (TextUtils.isEmpty(filter)) continue;

                if (filter.equals(device.getName())) {
                    mBleScanCallback.onScan(device);
                }
            }
        }
    };

    private Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {

            // If Bluetooth was turned off meanwhile, there is no scan to stop, but onScanComplete
            // is still reported.
            final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            mBleScanCallback.onScanComplete();
        }
    };

    protected BleScannerJellyBeanMr2(final Context context, final long period,
                                     final BleScanCallback callback,
                                     final List<String> filters) {
        super(context, period, callback, filters);
    }

    @Override
    public void scan() {
        final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        // With Bluetooth off the call returns silently: no scan, no timeout and no callback.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }

        // Cancels a pending timeout so that a restart gets a full new period instead of completing
        // early.
        if (mScanHandler != null) {
            mScanHandler.removeCallbacks(mScanRunnable);
        }
        // Stops any scan already registered with this callback before starting anew.
        bluetoothAdapter.stopLeScan(mLeScanCallback);
        final boolean success = bluetoothAdapter.startLeScan(mLeScanCallback);
        if (!success) {
            // On failure no timeout is posted, so onScanComplete is not reported; only
            // onScanFailed with code 2 is.
            bluetoothAdapter.stopLeScan(mLeScanCallback);
            mBleScanCallback.onScanFailed(2);

        } else {
            // new Handler() binds to the calling thread's Looper, so scan must run on a thread
            // that has one, and the timeout runs there.
            mScanHandler = new Handler();
            mScanHandler.postDelayed(mScanRunnable, mScanPeriod);
        }
    }

    @Override
    public void stop() {
        if (mScanHandler != null) {
            mScanHandler.removeCallbacks(mScanRunnable);
        }
        final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        bluetoothAdapter.stopLeScan(mLeScanCallback);
    }

}
