/*
 * Scans with BluetoothLeScanner, letting the system filter by device name through ScanFilters, and
 * forwards every result to BleScanCallback. scan starts the scan and arms a one-shot timeout on a
 * Handler that stops it and reports onScanComplete; stop cancels that timeout first and then stops
 * the scan. getScanner ties the cached scanner to whether the adapter is enabled.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BleScannerLollipop extends BleScanner {

    private static final String TAG = BleScannerLollipop.class.getSimpleName();

    private BluetoothLeScanner mScanner;
    private Handler mScanHandler;

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            mBleScanCallback.onScan(result.getDevice());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                mBleScanCallback.onScan(result.getDevice());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    private Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            final BluetoothLeScanner scanner = getScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
            mBleScanCallback.onScanComplete();
        }
    };

    protected BleScannerLollipop(final Context context, final long period,
                                 final BleScanCallback bleScanCallback,
                                 final List<String> nameFilters) {
        super(context, period, bleScanCallback, nameFilters);
    }

    @Override
    public void scan() {

        final List<ScanFilter> scanFilters = new ArrayList<>();
        // Empty names are skipped, so filters ["", "AC-1"] yield one ScanFilter; if every name is
        // empty the list is empty, and an empty filter list lets the scan report all devices.
        for (final String name : mNameFilters) {
            if (TextUtils.isEmpty(name)) continue;
            final ScanFilter filter = new ScanFilter.Builder().setDeviceName(name).build();
            scanFilters.add(filter);
        }
        // Low-latency mode scans most aggressively, trading battery for faster discovery within
        // the period.
        final ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        // Starts scanning
        final BluetoothLeScanner scanner = getScanner();
        // With Bluetooth off, the call returns without a scan, a timeout or a callback.
        if (scanner == null) {
            return;
        }

        // Cancels an earlier timeout so it cannot end this new scan early.
        if (mScanHandler != null) {
            mScanHandler.removeCallbacks(mScanRunnable);
        }

        scanner.startScan(scanFilters, scanSettings, mScanCallback);

        // The Handler binds to the calling thread's Looper; after mScanPeriod milliseconds the
        // runnable stops the scan and reports completion.
        mScanHandler = new Handler();
        mScanHandler.postDelayed(mScanRunnable, mScanPeriod);
    }

    @Override
    public void stop() {
        // The timeout is removed first, so stop() never triggers onScanComplete, even with
        // Bluetooth off.
        if (mScanHandler != null) {
            mScanHandler.removeCallbacks(mScanRunnable);
            mScanHandler = null;
        }

        final BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            return;
        }

        scanner.stopScan(mScanCallback);
    }

    private BluetoothLeScanner getScanner() {
        final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        // Dropping the cached scanner while the adapter is off makes a later call fetch a fresh
        // one once Bluetooth is back on.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            mScanner = null;
        } else if (mScanner == null) {
            mScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        return mScanner;
    }
}
