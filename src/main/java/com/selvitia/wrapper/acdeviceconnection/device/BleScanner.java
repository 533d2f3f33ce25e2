/*
 * Base for timed BLE scans: the static factory picks an implementation by Android API level, and
 * each subclass starts a scan, reports devices through BleScanCallback and, after mScanPeriod,
 * reports onScanComplete. Both subclasses get the adapter through getBluetoothAdapter, which looks
 * it up lazily from the application context.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

public abstract class BleScanner {

    public interface BleScanCallback {
        void onScan(final BluetoothDevice device);

        void onScanComplete();

        void onScanFailed(final int errorCode);
    }

    private static final String TAG = BleScanner.class.getSimpleName();

    protected Context mContext;
    private BluetoothAdapter mBluetoothAdapter;

    protected List<String> mNameFilters;
    protected BleScanCallback mBleScanCallback;
    /**
     * Milliseconds, since the subclasses pass it to Handler.postDelayed as the scan timeout.
     */
    protected long mScanPeriod;

    protected BleScanner(final Context context, final long period,
                         final BleScanCallback callback, final List<String> filters) {
        mContext = context;
        mScanPeriod = period;
        mBleScanCallback = callback;
        mNameFilters = filters;
    }

    public static BleScanner createBleScanner(final Context context, final long scanPeriod,
                                              final BleScanCallback bleScanCallback,
                                              final List<String> nameFilters) {

        // API 21 and above use the android.bluetooth.le scanner; older releases fall back to the
        // adapter-level LE scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new BleScannerLollipop(context, scanPeriod, bleScanCallback, nameFilters);
        } else {
            return new BleScannerJellyBeanMr2(context, scanPeriod, bleScanCallback, nameFilters);
        }
    }

    public abstract void scan();

    public abstract void stop();

    protected BluetoothAdapter getBluetoothAdapter() {
        // Cached after the first non-null lookup; if the manager reports no adapter, null is
        // returned and the lookup repeats on the next call.
        if (mBluetoothAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        return mBluetoothAdapter;
    }

}
