/*
 * Finds a fan over Bluetooth LE by scanning, connecting to each device the scanner reports and
 * proving a pin code, then reads and writes that fan's settings over the same connection.
 * matchDevice starts a scan, and the scan callback checks one device at a time; devices seen
 * during a check wait in mUncheckedDevices until continueCheck takes the next one. A check
 * connects, sends the pin, reads the confirmation, reads one more string and then the fan
 * description, and emits a DeviceInfo; a failed step disconnects and moves on to the next device.
 * After a match, updateParams fills mParams from the device, setParam stages edits in
 * mUpdatedParams, and programParams writes them back. Each step counts completed callbacks against
 * a target before it finishes its stored subscriber, and the param methods use the mService left
 * by the last check, so they need a match first.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestIntegerRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestIntegerWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestStringRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestStringWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseWrite;
import com.selvitia.wrapper.acdeviceconnection.service.BaseService;
import com.selvitia.wrapper.acdeviceconnection.service.CalimaService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * mIsMatching is inherited from BaseDeviceMatcher and is cleared on every path that ends a match.
 */
public class CalimaDeviceMatcher extends BaseDeviceMatcher {

    private static final String TAG = CalimaDeviceMatcher.class.getSimpleName();

    /**
     * Passed to BleScanner when it is built in the constructor, so every matchDevice call scans
     * with this same period.
     */
    private static final long SCAN_PERIOD = 25000L;

    private Context mContext;
    /**
     * Each candidate device gets a new service here. After a match it stays as the connection used
     * by every param read and write and by finishMatching.
     */
    private BaseService mService;
    private BleScanner mBleScanner;

    /**
     * Holds devices in the order they were seen. The contains check only looks at this queue, so a
     * device that is being checked or was already rejected can be queued and checked again.
     */
    private List<BluetoothDevice> mUncheckedDevices = new ArrayList<>();
    /**
     * Set from checkDevice until continueCheck, so at most one device is checked at a time.
     */
    private boolean mIsCheckingDevice;
    /**
     * Records that the scan ended during a check, so continueCheck reports the no-match error once
     * the queue is empty.
     */
    private boolean mScanComplete;
    private DeviceInfo mDeviceInfo;

    /**
     * Last values read from the device, keyed by Param name. setParam only accepts names that are
     * already here.
     */
    private Map<String, Object> mParams = new ConcurrentHashMap<>();
    private int mNumberOfParamsUpdated;
    private int mNumberOfParamsToUpdate;

    /**
     * Edits staged by setParam. They are removed by discardParams, or after every write in
     * programParams succeeds.
     */
    private Map<String, Object> mUpdatedParams = new ConcurrentHashMap<>();
    private int mNumberOfParamsProgrammed;
    private int mNumberOfParamsToProgram;

    /**
     * Only the latest subscriber of each kind is kept, so a second call of the same kind replaces
     * the first before its callbacks arrive.
     */
    private Subscriber<? super DeviceInfo> mBleScanSubscriber;
    private Subscriber<? super Void> mUpdateParamsSubscriber;
    private Subscriber<? super Void> mProgramParamsSubscriber;

    /**
     * Pairs the key used in mParams and mUpdatedParams with the GATT service and characteristic
     * holding that value. updateParams reads every entry except PIN_CODE.
     */
    public enum Param {

        PIN_CODE(
                "pin_code",
                "e6834e4b-7b3a-48e6-91e4-f1d005f564d3",
                "4cad343a-209a-40b7-b911-4d9b3df569b2"
        ),
        PIN_CONFIRMATION(
                "pin_confirmation",
                "e6834e4b-7b3a-48e6-91e4-f1d005f564d3",
                "d1ae6b70-ee12-4f6d-b166-d2063dcaffe1"
        ),
        FAN_DESCRIPTION(
                "fan_description",
                "e6834e4b-7b3a-48e6-91e4-f1d005f564d3",
                "b85fa07a-9382-4838-871c-81d045dcc2ff"
        ),
        FACTORY_SETTINGS_CHANGED(
                "factory_settings_changed",
                "c119e858-0531-4681-9674-5a11f0e53bb4",
                "63b04af9-24c0-4e5d-a69c-94eb9c5707b4"
        ),
        MODE(
                "mode",
                "c119e858-0531-4681-9674-5a11f0e53bb4",
                "90cabcd1-bcda-4167-85d8-16dcd8ab6a6b"
        );

        private String name;
        private String serviceUuid;
        private String characteristicUuid;

        Param(String name, String serviceUuid, String characteristicUuid) {
            this.name = name;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
        }

        public String getName() {
            return name;
        }

        public String getServiceUuid() {
            return serviceUuid;
        }

        public String getCharacteristicUuid() {
            return characteristicUuid;
        }
    }

    /**
     * Set from the id in matchDevice, or in the read-pin branch from the device itself, and then
     * written to the device.
     */
    private int mPin;
    /**
     * Set once a DeviceInfo has been emitted, which stops onScanComplete and continueCheck from
     * also reporting an error.
     */
    private boolean mSuccess;
    private String deviceSoftVersion;

    public CalimaDeviceMatcher(Context context, List<String> deviceNameStarts) {
        mContext = context;

        // mBleScanCallback is set by a field initializer, so it already exists when the
        // constructor body passes it here.
        mBleScanner = BleScanner.createBleScanner(context, SCAN_PERIOD, mBleScanCallback, deviceNameStarts);
    }

    /**
     * The names of the list that are also a family's own names, for a family that shares the list.
     */
    protected static List<String> namesOf(List<String> deviceNames, List<String> familyNames) {
        // Copies the list so the caller's list is left unchanged. retainAll keeps order and
        // repeats, e.g. [A, B, A] with family [A] gives [A, A].
        List<String> names = new ArrayList<>(deviceNames);
        names.retainAll(familyNames);
        return names;
    }

    @Override
    public Observable<DeviceInfo> matchDevice(final String id) {
        // Nothing runs until subscription. Each subscription resets the match state and starts a
        // new scan.
        return Observable.create(new Observable.OnSubscribe<DeviceInfo>() {
            @Override
            public void call(Subscriber<? super DeviceInfo> subscriber) {
                // Both branches parse id as a decimal int, e.g. "1234" gives 1234. The same
                // preference later decides whether this pin is written or the device's own pin is
                // read first.
                if (SharedPreferencesManager.getInstance().isDeviceTypeCalima()) {
                    mPin = Integer.valueOf(id);
                } else {
                    mPin = Integer.parseInt(id);
                }
                mIsMatching = true;
                mSuccess = false;
                mIsCheckingDevice = false;
                mScanComplete = false;
                // Drops devices queued by an earlier run so they are not checked for this one.
                mUncheckedDevices.clear();

                // Stored before the scan starts because every scan and check callback reports
                // through it.
                mBleScanSubscriber = subscriber;
                mBleScanner.scan();
            }
        });
    }

    @Override
    public Observable<Void> finishMatching() {
        // Disconnects the service from the last checked device. Before any device has been checked
        // there is none, so an error Observable is returned.
        if (mService != null) {
            return mService.disconnect();
        }
        return Observable.error(new Exception("mService was null."));
    }

    private BleScanner.BleScanCallback mBleScanCallback = new BleScanner.BleScanCallback() {
        @Override
        public void onScan(BluetoothDevice device) {
            // While a check runs, new devices are queued instead of opening a second connection.
            if (mIsCheckingDevice) {
                if (!mUncheckedDevices.contains(device)) {
                    mUncheckedDevices.add(device);
                }
            } else {
                checkDevice(device);
            }
        }

        @Override
        public void onScanComplete() {
            // After a successful match the subscriber has already completed, so only a scan with
            // no match reports an error. While a check is running the error waits for
            // continueCheck.
            if (!mSuccess) {
                if (mIsCheckingDevice) {
                    mScanComplete = true;
                    return;
                }
                mIsMatching = false;

                mBleScanSubscriber.onError(new Exception("Scan complete with no devices found."));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Ends the match even if a check is running. The errorCode is not passed on.
            mIsMatching = false;

            mBleScanSubscriber.onError(new Exception("Scan failed."));
        }
    };

    private void checkDevice(BluetoothDevice device) {
        // Set before connecting, so devices seen while the connection is opening are queued.
        mIsCheckingDevice = true;

        mDeviceInfo = new DeviceInfo();
        // The device address serves as both the id and the address of the result.
        mDeviceInfo.setId(device.getAddress());
        mDeviceInfo.setAddress(device.getAddress());
        mDeviceInfo.setName(device.getName());
        // Device type is hardcoded.
        mDeviceInfo.setDeviceType("10");

        // Replaces the previous candidate's service, which the failure paths have already
        // disconnected, or never connected.
        mService = new CalimaService(mContext, device.getAddress());

        mService.connect()
                .subscribe(
                        new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                // Both branches end in writePinCode. One writes the pin parsed
                                // from id; the other first reads the device's pin.
                                if (SharedPreferencesManager.getInstance().isDeviceTypeCalima()) {
                                    writePinCode();
                                } else {
                                    readPinCode();
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Connection failed, so there is nothing to disconnect, and the
                                // next queued device is tried directly.
                                continueCheck();
                            }
                        }
                );
    }

    private void writePinCode() {
        // Writes mPin to the same characteristic as Param.PIN_CODE. The final argument is passed
        // through unchanged.
        CalimaRequestIntegerWrite request = new CalimaRequestIntegerWrite(
                "e6834e4b-7b3a-48e6-91e4-f1d005f564d3",
                "4cad343a-209a-40b7-b911-4d9b3df569b2",
                mPin,
                20
        );

        mService.request(request).subscribe(
                new Action1<CalimaResponseWrite>() {
                    @Override
                    public void call(CalimaResponseWrite write) {
                        // A completed write is not enough on its own; the device's confirmation is
                        // read next.
                        readPinConfirmation();
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        disconnectAndContinueCheck();
                    }
                }
        );
    }

    private void readPinCode() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(
                "e6834e4b-7b3a-48e6-91e4-f1d005f564d3",
                "4cad343a-209a-40b7-b911-4d9b3df569b2"
        );

        mService.request(request).subscribe(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // The device's current pin is adopted and saved, then written back
                        // unchanged, so this branch reaches the same confirmation check as the
                        // other.
                        mPin = integer;
                        System.out.println("yup pincode store works first");
                        SharedPreferencesManager.getInstance().setPincode(integer);
                        writePinCode();
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        disconnectAndContinueCheck();
                    }
                }
        );
    }

    private void readSoftwareVersion() {
        // The string read here is not kept. A successful read only allows the match to continue,
        // and a failure rejects this device.
        CalimaRequestStringRead request = new CalimaRequestStringRead(
                "0000180a-0000-1000-8000-00805f9b34fb",
                "00002a28-0000-1000-8000-00805f9b34fb"
        );
        mService.request(request).subscribe(
                new Action1<String>() {
                    @Override
                    public void call(String softwareVersion) {
                        // Scanning stops before the final read so no more devices are queued for
                        // this run.
                        mBleScanner.stop();
                        getDeviceInfoAndEmit();
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        disconnectAndContinueCheck();
                    }
                }
        );
    }

    private void readPinConfirmation() {
        // Reads the same characteristic as Param.PIN_CONFIRMATION.
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(
                "e6834e4b-7b3a-48e6-91e4-f1d005f564d3",
                "d1ae6b70-ee12-4f6d-b166-d2063dcaffe1"
        );

        mService.request(request).subscribe(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // 1 means the device accepted the pin code.
                        if (integer == 1) {
                            readSoftwareVersion();
                        } else {
                            disconnectAndContinueCheck();
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        disconnectAndContinueCheck();
                    }
                }
        );
    }

    private int mNumberOfDeviceInfoReceived;
    private int mNumberOfDeviceInfoToReceive;

    /**
     * Counts replies against a target of 1, so each read added here must raise the target. A
     * failure ends the whole match rather than trying the next device, because the scan has
     * already stopped.
     */
    private void getDeviceInfoAndEmit() {
        mNumberOfDeviceInfoReceived = 0;
        mNumberOfDeviceInfoToReceive = 1;

        CalimaRequestStringRead requestDisplayName = new CalimaRequestStringRead(
                "e6834e4b-7b3a-48e6-91e4-f1d005f564d3",
                "b85fa07a-9382-4838-871c-81d045dcc2ff"
        );
        mService.request(requestDisplayName).subscribe(
                new Action1<String>() {
                    @Override
                    public void call(String displayName) {
                        // The device's own description becomes the display name of the result.
                        mDeviceInfo.setDisplayName(displayName);
                        addNumberOfDeviceInfoReceived();
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        disconnectAndEmitError(throwable);
                    }
                }
        );
    }

    /**
     * With an empty queue this clears the flag, so the next scan hit is checked directly, or
     * reports no match if the scan has already completed.
     */
    private void continueCheck() {
        // Cleared before a possible checkDevice call, which sets it again.
        mIsCheckingDevice = false;
        if (!mUncheckedDevices.isEmpty()) {
            // Queued devices are taken first in, first out.
            checkDevice(mUncheckedDevices.remove(0));
        } else if (mScanComplete && !mSuccess) {
            mIsMatching = false;

            mBleScanSubscriber.onError(new Exception("Scan complete with no devices found."));
        }
    }

    private void disconnectAndContinueCheck() {
        // Only one connection is open at a time, because the next check starts only after this
        // disconnect completes. A failed disconnect ends the match with that error.
        mService.disconnect().subscribe(
                new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        continueCheck();
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mIsMatching = false;

                        mBleScanSubscriber.onError(throwable);
                    }
                }
        );
    }

    private void disconnectAndEmitError(final Throwable throwable) {
        // The match ends with an error either way. On a failed disconnect the inner parameter
        // hides the outer one, so the disconnect's error is emitted instead of the original.
        mService.disconnect().subscribe(
                new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mIsMatching = false;

                        mBleScanSubscriber.onError(throwable);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mIsMatching = false;

                        mBleScanSubscriber.onError(throwable);
                    }
                }
        );
    }

    private void addNumberOfDeviceInfoReceived() {
        mNumberOfDeviceInfoReceived++;

        // With the target of 1 set in getDeviceInfoAndEmit, the first reply emits the result and
        // completes the match.
        if (mNumberOfDeviceInfoReceived >= mNumberOfDeviceInfoToReceive) {
            mSuccess = true;
            mIsMatching = false;

            mBleScanSubscriber.onNext(mDeviceInfo);
            mBleScanSubscriber.onCompleted();
        }
    }

    /*
     *   Device params communication
     */

    @Override
    public Object getParam(String name) {
        // A missing name gives an empty string, not null.
        if (mParams.containsKey(name) && mParams.get(name) != null) {
            return mParams.get(name);
        }

        return "";
    }

    @Override
    public <T> T getParam(String name, Class<T> classT) {
        if (mParams.containsKey(name) && mParams.get(name) != null) {
             // The cast throws ClassCastException if the stored type differs, e.g. MODE is stored
             // as an Integer, so asking for String fails.
             return classT.cast(mParams.get(name));
        }

        return null;
    }

    @Override
    public void setParam(String name, Object value) {
        // A name is staged only if a read has already put it in mParams. Any other name is dropped
        // without notice.
        if (mParams.containsKey(name)) {
            mUpdatedParams.put(name, value);
        }
    }

    @Override
    public Observable<Void> updateParam(final String param) {
        return Observable.create(
                new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        mUpdateParamsSubscriber = subscriber;
                        mNumberOfParamsUpdated = 0;
                        // One read is awaited. Only the four names below start a read.
                        mNumberOfParamsToUpdate = 1;

                        if (param.equals(Param.PIN_CONFIRMATION.getName())) {
                            updatePinConfirmation();
                        } else if (param.equals(Param.FAN_DESCRIPTION.getName())) {
                            updateFanDescription();
                        } else if (param.equals(Param.FACTORY_SETTINGS_CHANGED.getName())) {
                            updateFactorySettingsChanged();
                        } else if (param.equals(Param.MODE.getName())) {
                            updateMode();
                        }
                    }
                }
        );
    }

    /*
     *   Reads all params from the device.
     */

    @Override
    public Observable<Void> updateParams() {
        return Observable.create(
                new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        mUpdateParamsSubscriber = subscriber;
                        mNumberOfParamsUpdated = 0;
                        // The four reads are issued one after another without waiting. Their
                        // replies complete the subscriber once all four arrive, and the first
                        // error is passed on straight away.
                        mNumberOfParamsToUpdate = 4;

                        /* mNumberOfParamsToUpdate must match the number of reads below. */
                        updatePinConfirmation();
                        updateFanDescription();
                        updateFactorySettingsChanged();
                        updateMode();
                    }
                }
        );
    }

    @Override
    public Observable<Void> programParams() {
        // Whether anything is staged is decided when programParams is called, not when it is
        // subscribed.
        if (!mUpdatedParams.isEmpty()) {
            return Observable.create(
                    new Observable.OnSubscribe<Void>() {
                        @Override
                        public void call(Subscriber<? super Void> subscriber) {
                            mProgramParamsSubscriber = subscriber;
                            mNumberOfParamsToProgram = 0;
                            mNumberOfParamsProgrammed = 0;
                            boolean programFanDescription = false;
                            boolean programMode = false;

                            // Counts distinct characteristics to write, one per param. Example:
                            // FAN_DESCRIPTION and MODE staged gives a target of 2. Names whose
                            // characteristic has no case below are left staged and are not
                            // written.
                            for (Map.Entry<String, Object> entry : mUpdatedParams.entrySet()) {
                                for (Param param : Param.values()) {
                                    if (param.getName().equals(entry.getKey())) {
                                        switch (param.getCharacteristicUuid()) {
                                            case "b85fa07a-9382-4838-871c-81d045dcc2ff":
                                                if (!programFanDescription) {
                                                    programFanDescription = true;
                                                    mNumberOfParamsToProgram++;
                                                }
                                                break;
                                            case "90cabcd1-bcda-4167-85d8-16dcd8ab6a6b":
                                                if (!programMode) {
                                                    programMode = true;
                                                    mNumberOfParamsToProgram++;
                                                }
                                                break;
                                        }
                                    }
                                }
                            }

                            if (programFanDescription) {
                                programFanDescription();
                            }

                            if (programMode) {
                                programMode();
                            }
                        }
                    }
            );
        } else {
            // With nothing staged, the subscriber gets one null and completes on the io scheduler.
            return Observable
                    .create(new Observable.OnSubscribe<Void>() {
                        @Override
                        public void call(Subscriber<? super Void> subscriber) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    })
                    .subscribeOn(Schedulers.io());
        }
    }

    @Override
    public void discardParams() {
        mUpdatedParams.clear();
    }

    /**
     * The service and characteristic UUIDs that hold a param on this matcher's fan family.
     */
    protected String[] getUuids(Param param) {
        // Index 0 is the service and index 1 the characteristic. A subclass may override this; the
        // FACTORY_SETTINGS_CHANGED and MODE reads and the MODE write go through it, while the fan
        // description and pin use the enum directly.
        return new String[]{param.getServiceUuid(), param.getCharacteristicUuid()};
    }

    private void readBleAddress() {
    }

    private void updatePinConfirmation() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(
                Param.PIN_CONFIRMATION.getServiceUuid(),
                Param.PIN_CONFIRMATION.getCharacteristicUuid()
        );

        // The Integer reply is stored under the param's name and counted toward the update target.
        mService.request(request).subscribe(
                new UpdateParamsIntegerOnNext(Param.PIN_CONFIRMATION.getName()),
                mUpdateParamsOnError
        );
    }

    private void updateFanDescription() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(
                Param.FAN_DESCRIPTION.getServiceUuid(),
                Param.FAN_DESCRIPTION.getCharacteristicUuid()
        );

        mService.request(request).subscribe(
                new UpdateParamsStringOnNext(Param.FAN_DESCRIPTION.getName()),
                mUpdateParamsOnError
        );
    }

    private void updateFactorySettingsChanged() {
        String[] uuids = getUuids(Param.FACTORY_SETTINGS_CHANGED);
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(uuids[0], uuids[1]);

        mService.request(request).subscribe(
                new UpdateParamsIntegerOnNext(Param.FACTORY_SETTINGS_CHANGED.getName()),
                mUpdateParamsOnError
        );
    }

    private void updateMode() {
        String[] uuids = getUuids(Param.MODE);
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(uuids[0], uuids[1]);

        mService.request(request).subscribe(
                new UpdateParamsIntegerOnNext(Param.MODE.getName()),
                mUpdateParamsOnError
        );
    }

    private void addNumberOfParamsUpdated() {
        mNumberOfParamsUpdated++;

        // Example: updateParams sets the target to 4, so the fourth stored reply completes the
        // subscriber.
        if (mNumberOfParamsUpdated >= mNumberOfParamsToUpdate) {
            mUpdateParamsSubscriber.onNext(null);
            mUpdateParamsSubscriber.onCompleted();
        }
    }

    private void addNumberOfParamsProgrammed() {
        mNumberOfParamsProgrammed++;

        if (mNumberOfParamsProgrammed >= mNumberOfParamsToProgram) {
            // Staged edits are cleared only after every write has succeeded. After a failure they
            // stay staged for another attempt or for discardParams.
            mUpdatedParams.clear();

            mProgramParamsSubscriber.onNext(null);
            mProgramParamsSubscriber.onCompleted();
        }
    }

    /**
     * Stores an integer read under its param name, then counts it, so getParam sees the value
     * before the subscriber completes.
     */
    class UpdateParamsIntegerOnNext implements Action1<Integer> {

        private String name;

        public UpdateParamsIntegerOnNext(String name) {
            this.name = name;
        }

        @Override
        public void call(Integer integer) {
            mParams.put(name, integer);
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Same as the integer handler, for string characteristics such as the fan description.
     */
    class UpdateParamsStringOnNext implements Action1<String> {

        private String name;

        public UpdateParamsStringOnNext(String name) {
            this.name = name;
        }

        @Override
        public void call(String string) {
            mParams.put(name, string);
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Passes the error to the current update subscriber. Reads already issued still run, and their
     * replies are still stored in mParams.
     */
    private Action1<Throwable> mUpdateParamsOnError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            mUpdateParamsSubscriber.onError(throwable);
        }
    };

    private void programFanDescription() {
        String fanDescription = null;

        // A staged value takes precedence over the last value read from the device.
        if (mUpdatedParams.containsKey(Param.FAN_DESCRIPTION.getName())) {
            fanDescription = (String) mUpdatedParams.get(Param.FAN_DESCRIPTION.getName());
        } else {
            fanDescription = (String) mParams.get(Param.FAN_DESCRIPTION.getName());
        }

        CalimaRequestStringWrite request = new CalimaRequestStringWrite(
                Param.FAN_DESCRIPTION.getServiceUuid(),
                Param.FAN_DESCRIPTION.getCharacteristicUuid(),
                fanDescription
        );

        mService.request(request).subscribe(
                mProgramParamsOnNext,
                mProgramParamsOnError
        );
    }

    private void programMode() {
        int mode;

        if (mUpdatedParams.containsKey(Param.MODE.getName())) {
            // The cast unboxes the stored Integer.
            mode = (int) mUpdatedParams.get(Param.MODE.getName());
        } else {
            mode = (int) mParams.get(Param.MODE.getName());
        }

        String[] uuids = getUuids(Param.MODE);
        // The trailing argument is passed through unchanged, as in writePinCode.
        CalimaRequestIntegerWrite request = new CalimaRequestIntegerWrite(
                uuids[0],
                uuids[1],
                mode,
                17
        );

        mService.request(request).subscribe(
                mProgramParamsOnNext,
                mProgramParamsOnError
        );
    }

    /**
     * Shared by both writes, and each success adds one toward mNumberOfParamsToProgram.
     */
    private Action1<CalimaResponseWrite> mProgramParamsOnNext = new Action1<CalimaResponseWrite>() {
        @Override
        public void call(CalimaResponseWrite write) {
            addNumberOfParamsProgrammed();
        }
    };

    private Action1<Throwable> mProgramParamsOnError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            // The first failed write ends the program subscriber. The other write, if issued,
            // still runs.
            mProgramParamsSubscriber.onError(throwable);
        }
    };
}
