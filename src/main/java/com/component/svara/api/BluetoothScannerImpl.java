/*
 * Runs two device scans at once, one through the Bluetooth-based CalimaDeviceScanner and one
 * through MDSDPDeviceScanner. It keeps the newest result list from each in its own list. Each
 * emission replaces that scanner's list, maps entries into ScannedDeviceInfo and reports the
 * combined list, Calima entries first, to the callback inherited from Scanner.
 */
package com.component.svara.api;

import android.content.Context;

import com.component.svara.R;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.scanner.global.Scanner;
import com.selvitia.utils.listeners.Function;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDeviceScanner;
import com.selvitia.wrapper.acdeviceconnection.device.MDSDPDeviceScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BluetoothScannerImpl extends Scanner {

    private final CalimaDeviceScanner calimaDeviceScanner;
    private final MDSDPDeviceScanner mdsdpScanner;

    /**
     * Each list holds only the latest emission of its scanner, so a device missing from a new
     * result drops out of the combined list.
     */
    private final List<ScannedDeviceInfo> calimaAvailableDevices = new ArrayList<>();
    private final List<ScannedDeviceInfo> mdsdpAvailableDevices = new ArrayList<>();

    private final Action1<Throwable> defaultOnErrorCallback = Throwable::printStackTrace;
    private final Action1<Void> emptyCallback = aVoid -> { };

    /**
     * The context comes from the business module singleton, so that module must be initialized
     * before this scanner is constructed.
     */
    public BluetoothScannerImpl() {
        Context context = VolutionBusinessModule.getInstance().getContext();
        calimaDeviceScanner = new CalimaDeviceScanner(context, Arrays.asList(context.getResources().getStringArray(R.array.complete_fan_name_filters_array)));
        mdsdpScanner = new MDSDPDeviceScanner(context);

    }

    @Override
    public void start() {
        startScanningCalima();
        startScanningMdsdp();
    }

    private void startScanningCalima() {
        calimaDeviceScanner.startScan()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceInfoList -> updateAvailableDevices(deviceInfoList, calimaAvailableDevices, deviceInfo -> new ScannedDeviceInfo(deviceInfo.getId(), 0, deviceInfo.getAddress(), deviceInfo.getDisplayName())), defaultOnErrorCallback);
    }

    private void startScanningMdsdp() {
        mdsdpScanner.startScan()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceInfoList -> updateAvailableDevices(deviceInfoList, mdsdpAvailableDevices, deviceInfo -> new ScannedDeviceInfo(deviceInfo.getId(), 0, deviceInfo.getHost(), deviceInfo.getDisplayName())), defaultOnErrorCallback);
    }

    @Override
    public void stop() {
        // The stop results are ignored; only errors are printed.
        calimaDeviceScanner.stopScan().subscribe(emptyCallback, defaultOnErrorCallback);
        mdsdpScanner.stopScan().subscribe(emptyCallback, defaultOnErrorCallback);
    }

    /**
     * Clears the target list before refilling it, so an empty emission empties that scanner's
     * share of the combined list.
     */
    private <T> void updateAvailableDevices(List<T> deviceList, List<ScannedDeviceInfo> availableDevices, Function<ScannedDeviceInfo, T> deviceInfoMapper) {
        availableDevices.clear();
        for (T d : deviceList) {
            availableDevices.add(deviceInfoMapper.apply(d));
        }
        getCallback().onAvailableDevicesListUpdated(getBluetoothAvailableDevices());
    }

    /**
     * Builds a new list on each call, so callers can change the result without affecting the two
     * per-scanner lists.
     */
    private List<ScannedDeviceInfo> getBluetoothAvailableDevices() {
        List<ScannedDeviceInfo> devices = new ArrayList<>();
        devices.addAll(calimaAvailableDevices);
        devices.addAll(mdsdpAvailableDevices);
        return devices;
    }

    @Override
    public List<ScannedDeviceInfo> getAvailableDevices() {
        return getBluetoothAvailableDevices();
    }

}
