/*
 * Runs a repeating Bluetooth LE scan through BleScanner and streams the list of devices it finds
 * to a single Rx subscriber. Subscribing to startScan clears both lists, emits the empty saved
 * list and starts the scanner. The callback field records each new address and re-emits the saved
 * list whenever it grows. At the end of each scan period, the saved list is replaced by the
 * devices seen in that round and the scan restarts, so a device that stops advertising drops out
 * after one full round.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class CalimaDeviceScanner extends BaseDeviceScanner {

    private static final String TAG = "CalimaDeviceScanner";

    private static final long SCAN_PERIOD = 11000;

    /**
     * Only the most recent startScan subscriber is kept; every callback emits to it, so startScan
     * must have been subscribed before the scanner reports anything.
     */
    private Subscriber<? super List<DeviceInfo>> mBleScanSubscriber;
    private BleScanner mBleScanner;

    /**
     * Devices seen in the current scan round, deduplicated by address and used only to rebuild the
     * saved list at round end.
     */
    private List<DeviceInfo> mScannedDevices = new ArrayList<>();
    /**
     * The list handed to the subscriber; the same instance is emitted each time and keeps changing
     * after emission.
     */
    private List<DeviceInfo> mSavedDevices = new ArrayList<>();

    public CalimaDeviceScanner(Context context, List<String> filterAddresses) {
        // Field initializers run before the constructor body, so mBleScanCallback is already set
        // when it is passed here.
        mBleScanner = BleScanner.createBleScanner(context, SCAN_PERIOD, mBleScanCallback, filterAddresses);
    }

    @Override
    public Observable<List<DeviceInfo>> startScan() {
        Observable<List<DeviceInfo>> observable = Observable.create(new Observable.OnSubscribe<List<DeviceInfo>>() {
            @Override
            public void call(final Subscriber<? super List<DeviceInfo>> subscriber) {
                mScannedDevices.clear();
                mSavedDevices.clear();

                mIsScanning = true;

                mBleScanSubscriber = subscriber;
                // Emits the freshly cleared list at once, so the subscriber starts from an empty
                // device set.
                mBleScanSubscriber.onNext(mSavedDevices);

                mBleScanner.scan();
            }
        });

        return observable;
    }

    @Override
    public Observable<Void> stopScan() {
        Observable<Void> observable = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                mBleScanner.stop();
                mIsScanning = false;
                subscriber.onCompleted();
            }
        });

        return observable;
    }

    private BleScanner.BleScanCallback mBleScanCallback = new BleScanner.BleScanCallback() {
        @Override
        public void onScan(BluetoothDevice device) {

            boolean isAlreadyScanned = false;
            // Checked separately from the saved list because onScanComplete clears the round list
            // while the saved list keeps the previous round's devices.
            for (DeviceInfo deviceInfo : mScannedDevices) {
                if (deviceInfo.getAddress().equals(device.getAddress())) {
                    isAlreadyScanned = true;
                    break;
                }
            }

            boolean isAlreadySaved = false;
            for (DeviceInfo deviceInfo : mSavedDevices) {
                if (deviceInfo.getAddress().equals(device.getAddress())) {
                    isAlreadySaved = true;
                    break;
                }
            }

            if (!isAlreadyScanned) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setId(device.getAddress());
                deviceInfo.setAddress(device.getAddress());
                deviceInfo.setName(device.getName());
                deviceInfo.setDeviceType("10");

                mScannedDevices.add(deviceInfo);
            }

            // A device already saved from the previous round is not re-added or re-emitted; e.g. A
            // saved last round and seen again now goes only into the round list.
            if (!isAlreadySaved) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setId(device.getAddress());
                deviceInfo.setAddress(device.getAddress());
                deviceInfo.setName(device.getName());
                deviceInfo.setDeviceType("10");

                mSavedDevices.add(deviceInfo);

                mBleScanSubscriber.onNext(mSavedDevices);
            }
        }

        @Override
        public void onScanComplete() {
            // Swaps in this round's devices, so any saved device not seen during the round is
            // removed; e.g. saved {A,B}, round {A} gives {A}.
            mSavedDevices.clear();
            mSavedDevices.addAll(mScannedDevices);
            mScannedDevices.clear();

            mBleScanSubscriber.onNext(mSavedDevices);

            // Restarting here keeps the scan cycling until stopScan calls stop.
            mBleScanner.scan();
        }

        @Override
        public void onScanFailed(int errorCode) {
            mIsScanning = false;
            mBleScanSubscriber.onError(new Exception("Scan failed."));
        }
    };
}
