/*
 * Reads a connected device and stores what it reports. A global banner read saves play mode, two
 * sensor flags, an external temperature and a warning code in shared preferences. A device read
 * first fetches a header with a row count, then requests each row by index and writes one
 * DeviceItem per row to the database. Before each request a watchdog runnable is posted on a
 * main-looper Handler; a reply removes it, and if it fires the device is disconnected and the read
 * starts over, up to three retries, before ConnectionLostEvent is posted. Completion is announced
 * with EventBus events, and subclasses reuse the read and update helpers for their own commands.
 */
package com.component.zirconia.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.component.zirconia.R;
import com.component.zirconia.event.ConnectionLostEvent;
import com.component.zirconia.event.DeviceReadingCompleteEvent;
import com.component.zirconia.event.GlobalBannerReadingCompleteEvent;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import nucleus.presenter.Presenter;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ZirconiaBasePresenter<ViewType> extends Presenter<ViewType> {
    /**
     * Holds the attached activity; the subclasses assign it in their onTakeView.
     */
    protected Activity activeView;

    protected static final int REQUEST_RETRY_COUNT_MAX = 3;
    /**
     * Counts watchdog restarts of the current read. It is reset to 0 when a read succeeds, when
     * the retries run out, and when a view is attached.
     */
    protected int mRequestRetryCount = 0;
    /**
     * Holds the Handler for the watchdog runnables. Each read step replaces it with a new Handler,
     * and removeCallbacks through this field reaches only runnables posted on the Handler it
     * currently holds.
     */
    private Handler mConnectHandler;
    protected static final int TIMEOUT_MILLISECONDS = 3000;
    /**
     * Row count taken from the first header byte. The byte is signed, so the count comes out in
     * the range -128 to 127.
     */
    private int mDeviceCount = 0;
    /**
     * Id given to the next DeviceItem. It rises once per stored row, corrupted rows included.
     */
    private int mDeviceId = 0;
    /**
     * Rows answered so far, failed rows included. The device read ends when this equals
     * mDeviceCount.
     */
    private int mDeviceIteration = 0;
    /**
     * Context saved by readDeviceInfo. The default device name and the database lookups use it, so
     * getDeviceItemCount needs a prior readDeviceInfo call.
     */
    private Context mContext;

    /**
     * Watchdog for the banner read. It fires TIMEOUT_MILLISECONDS after readGlobalBannerInfo
     * unless a reply removes it, and onError also runs it directly. With a maximum of 3, the
     * counter goes 1, 2, 3 on three retries, so four attempts are made; the next firing resets the
     * counter and posts ConnectionLostEvent.
     */
    private final Runnable mGlobalBannerConnectHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any pending copy, so a direct call from onError does not leave a second
            // timeout queued.
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mGlobalBannerConnectHandlerRunnable);
            }
            if (mRequestRetryCount < REQUEST_RETRY_COUNT_MAX) {
                mRequestRetryCount++;
                ZirconiaDevice globalBannerDevice = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
                // When no device is set, no retry is made and no event is posted.
                if (globalBannerDevice != null) {
                    // The banner read restarts 500 ms after the disconnect whether or not the
                    // disconnect succeeded.
                    globalBannerDevice.disconnect().observeOn(AndroidSchedulers.mainThread()).subscribe(complete -> {
                        Handler disconnectHandler = new Handler();
                        disconnectHandler.postDelayed(() -> {
                            readGlobalBannerInfo();
                        }, 500);
                    }, error -> {
                        new Handler().postDelayed(() -> {
                            readGlobalBannerInfo();
                        }, 500);
                    });
                }
            } else {
                mRequestRetryCount = 0;
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    /**
     * A banner reply removes the watchdog before parsing, so a slow parse cannot trigger a retry.
     */
    private final Action1<byte[]> onGlobalBannerReadNext = new Action1<byte[]>() {
        @Override
        public void call(byte[] value) {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mGlobalBannerConnectHandlerRunnable);
            }
            getGlobalBannerInfo(value);
        }
    };

    /**
     * Watchdog for the device read, with the same retry count as the banner read. A successful
     * disconnect is followed by a 500 ms sleep on the main thread, and a failed one restarts at
     * once. Both paths call readDeviceInfo, so every retry starts again from the header.
     */
    private final Runnable mConnectHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            }
            if (mRequestRetryCount < REQUEST_RETRY_COUNT_MAX) {
                mRequestRetryCount++;
                ZirconiaDevice zirconiaDevice = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
                if (zirconiaDevice != null) {
                    zirconiaDevice.disconnect().observeOn(AndroidSchedulers.mainThread()).subscribe(complete -> {
                        try {
                            Thread.sleep(500);
                            readDeviceInfo(mContext);
                        } catch (Exception e) {

                        }

                    }, error -> {
                        readDeviceInfo(mContext);
                    });
                }
            } else {
                mRequestRetryCount = 0;
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    /**
     * The first byte of the header is the number of device rows. A count of 0 ends the read
     * there, as the last row does, with DeviceReadingCompleteEvent.
     */
    private final Action1<byte[]> onDeviceHeaderReadNext = new Action1<byte[]>() {
        @Override
        public void call(byte[] value) {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            }
            // value[0] is signed. For example, a header byte of 3 gives three row requests, for
            // rows 0, 1 and 2.
            mDeviceCount = value[0];
            if (mDeviceCount == 0) {
                mRequestRetryCount = 0;
                EventBus.getDefault().post(new DeviceReadingCompleteEvent());
            } else {
                try {
                    // Blocks the thread that delivers the reply, which is the main thread here,
                    // for one second before row 0 is requested.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                readNextDeviceInfo(0);
            }
        }
    };

    /**
     * Each row reply is stored as row number mDeviceIteration, counted from 1, and the next row
     * index equals the number of rows done. With a count of 3, the replies for rows 0 and 1 lead
     * to requests for rows 1 and 2. The third reply makes the iteration equal the count, and
     * getDeviceInfo has then already posted completion.
     */
    private final Action1<byte[]> onDeviceReadNext = new Action1<byte[]>() {
        @Override
        public void call(byte[] value) {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            }
            mDeviceIteration++;
            getDeviceInfo(value, mDeviceIteration);
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mDeviceIteration != mDeviceCount) {
                readNextDeviceInfo(mDeviceIteration);
            }
        }
    };

    /**
     * A failed row still counts toward the total. Its one-byte array fails at columns[1] in
     * getDeviceInfo, so a corrupted placeholder item is stored in its place, and the read moves
     * on.
     */
    private final Action1<Throwable> onDeviceReadError = new Action1<Throwable>() {
        @Override
        public void call(Throwable error) {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            }
            mDeviceIteration++;
            getDeviceInfo(new byte[1], mDeviceIteration);
            if (mDeviceIteration != mDeviceCount) {
                readNextDeviceInfo(mDeviceIteration);
            }
        }
    };

    @Override
    protected void onDropView() {
        // Unregistering here pairs with the isRegistered check in onTakeView, so the presenter is
        // subscribed at most once while a view is attached.
        EventBus.getDefault().unregister(this);
        super.onDropView();
    }

    @Override
    protected void onTakeView(ViewType view) {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        mRequestRetryCount = 0;
        super.onTakeView(view);
    }

    /**
     * Both the timeout and a failed read lead back to mGlobalBannerConnectHandlerRunnable, so all
     * banner retries go through the same counter.
     */
    public void readGlobalBannerInfo() {
        mConnectHandler = new Handler(Looper.getMainLooper());
        mConnectHandler.postDelayed(mGlobalBannerConnectHandlerRunnable, TIMEOUT_MILLISECONDS);
        // onError here is this class's private field, not the subclass fields of the same name.
        sendReadCommand("global_banner_info", onGlobalBannerReadNext, onError);
    }

    /**
     * Parses fixed offsets: byte 18 is the play mode, byte 23 holds flags 0x4 and 0x10, bytes 46
     * to 49 hold a little-endian float, and bytes 70 to 73 hold a little-endian int. For example,
     * a byte 23 of 0x14 sets both flags, and 0x04 sets only the sensor flag. A reply too short for
     * these offsets throws; values saved before the failure stay saved, and no completion event is
     * posted.
     */
    private void getGlobalBannerInfo(byte[] columns) {
        try {
            boolean commandActive;
            boolean tempSensorPresent;

            int playMode = columns[18];
            SharedPreferencesManager.getInstance().setPlayMode((byte) playMode);

            tempSensorPresent = (columns[23] & 0x4) != 0;
            commandActive = (columns[23] & 0x10) != 0;

            SharedPreferencesManager.getInstance().setExtTempSensorPresent(tempSensorPresent);
            SharedPreferencesManager.getInstance().setGlobalCommandActive(commandActive);

            byte[] extTempValue = Arrays.copyOfRange(columns, 46, 50);
            float ext_temp_value = ByteBuffer.wrap(extTempValue).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            // Infinite values are replaced by 0. NaN is passed through unchanged.
            float temp_value = Float.isInfinite(ext_temp_value) ? 0.0f : ext_temp_value;
            SharedPreferencesManager.getInstance().setExtTemperatureValue(temp_value);

            byte[] warningdetail = Arrays.copyOfRange(columns, 70, 74);
            int warning_detail = ByteBuffer.wrap(warningdetail).order(ByteOrder.LITTLE_ENDIAN).getInt();
            SharedPreferencesManager.getInstance().setWarningMode(warning_detail);

            EventBus.getDefault().post(new GlobalBannerReadingCompleteEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset even when parsing failed, so a later timeout retries from zero.
        mRequestRetryCount = 0;
    }

    /**
     * Success callback of sendUpdateCommand; it takes no action. It is protected and not final, so
     * subclasses can assign another.
     */
    protected Action1<Void> onSuccess = new Action1<Void>() {
        @Override
        public void call(Void value) {
        }
    };

    /**
     * Sends any banner read failure straight to the retry logic instead of waiting for the
     * timeout.
     */
    private final Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable error) {
            mGlobalBannerConnectHandlerRunnable.run();
        }
    };

    /**
     * Both the result and any error of the disconnect are ignored.
     */
    public void disconnect() {
        ZirconiaDevice zirconiaDevice = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
        if (zirconiaDevice != null) {
            zirconiaDevice.disconnect().observeOn(AndroidSchedulers.mainThread()).subscribe(complete -> {
            }, error -> {
            });
        }
    }

    /**
     * Starts or restarts the device read. It saves the context, removes the pending watchdog from
     * the current Handler, arms a new one, and resets the row id and iteration. mDeviceCount is
     * left to the header reply. The watchdog also calls this method for every retry.
     */
    public void readDeviceInfo(Context context) {
        mContext = context;
        try {
            Thread.sleep(500);
        } catch (Exception e) {

        }
        // Without this removal, an earlier timeout could fire during the new read and add a retry.
        if (mConnectHandler != null) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
        }
        mConnectHandler = new Handler(Looper.getMainLooper());
        mConnectHandler.postDelayed(mConnectHandlerRunnable, TIMEOUT_MILLISECONDS);
        mDeviceId = 0;
        mDeviceIteration = 0;
        // A failed header read is left to the watchdog.
        sendReadCommand("device_view_header", onDeviceHeaderReadNext, error -> {
        });
    }

    /**
     * ROW_ID must be set on the device before the read command is sent, because the command reads
     * the row that the parameter selects.
     */
    private void readNextDeviceInfo(int rowId) {
        mConnectHandler = new Handler(Looper.getMainLooper());
        mConnectHandler.postDelayed(mConnectHandlerRunnable, TIMEOUT_MILLISECONDS);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.ROW_ID.getName(), rowId);
        sendReadCommand("device_information", onDeviceReadNext, onDeviceReadError);
    }

    /**
     * The row layout is: 0 address, 1 type, 3 zone, 4 to 7 status int, 8 signal, 9 to 12 firmware
     * int, 13 to 28 a 16-byte UTF-8 name, 29 to 40 temperature float, humidity float and hours
     * int, 41 type-specific data, then 54 to 56 repeater state, repeater address and repeated
     * signal. Any out-of-range read ends in the catch block, and fields set before it are kept.
     * The item is written in every case.
     */
    private void getDeviceInfo(byte[] columns, int deviceCount) {
        DeviceItem deviceItem = new DeviceItem();
        // Ids count from 0 in arrival order. The default name uses mDeviceId - 1, which is this
        // same id; for example, a blank name on the third row becomes the TextDevice string
        // followed by 2.
        deviceItem.setId(mDeviceId++);
        try {
            byte[] deviceName;
            String deviceNameStr = "";
            byte device_type;
            deviceItem.setDeviceAddr(columns[0]);
            device_type = columns[1]; // device_type
            deviceItem.setDeviceType(device_type);
            deviceItem.setZoneId(columns[3]); // zone_id
            int device_status;
            byte[] deviceStatus = Arrays.copyOfRange(columns, 4, 8);
            device_status = ByteBuffer.wrap(deviceStatus).order(ByteOrder.LITTLE_ENDIAN).getInt();
            deviceItem.setDeviceStatus(device_status);
            deviceItem.setSignalStrength(columns[8]); // signal status

            byte[] fwVersionBytes = Arrays.copyOfRange(columns, 9, 13);
            int fw_version = ByteBuffer.wrap(fwVersionBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
            deviceItem.setFwVersion(fw_version);

            try {
                deviceName = Arrays.copyOfRange(columns, 13, 29);
                // trim removes characters up to U+0020, NUL padding among them, so an all-padding
                // name becomes empty and gets the default name.
                deviceNameStr = new String(deviceName, "UTF-8").trim();
                if (deviceNameStr.isEmpty()) {
                    deviceNameStr = String.format(Locale.getDefault(), "%s %d", mContext.getResources().getString(R.string.TextDevice), mDeviceId - 1);
                    deviceItem.setDeviceName(deviceNameStr);
                }
                deviceItem.setDeviceName(deviceNameStr); // device_name
            } catch (Exception e) {
                e.printStackTrace();

            }
            byte[] temperatureBytes = Arrays.copyOfRange(columns, 29, 33);
            byte[] humidityBytes = Arrays.copyOfRange(columns, 33, 37);
            byte[] totalHoursRunBytes = Arrays.copyOfRange(columns, 37, 41);

            float tempMeasurement = ByteBuffer.wrap(temperatureBytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            float relHumidMeasurement = ByteBuffer.wrap(humidityBytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            int totalHoursVal = ByteBuffer.wrap(totalHoursRunBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

            tempMeasurement = Float.isInfinite(tempMeasurement) ? 0.0f : tempMeasurement;
            relHumidMeasurement = Float.isInfinite(relHumidMeasurement) ? 0.0f : relHumidMeasurement;

            deviceItem.setTemperatureValue(tempMeasurement); // temperature
            deviceItem.setHumidityValue(relHumidMeasurement); // rel_humidity
            deviceItem.setTotalHrsRunValue(totalHoursVal); // total_hrs_run
            byte aim_sensor_status;

            // Byte 41 onward depends on the type: types 2 and 3 give a fan polarity byte, 4 and 5
            // a battery float, 6 a CO2 float, 8 a status byte, and 10 a VOC float. Other types
            // read nothing there.
            if ((device_type == 2) || (device_type == 3)) {
                byte fanPolarity = columns[41];
                // Fan
                deviceItem.setFanPolarity(fanPolarity); // fan_polarity
            } else {
                switch (device_type) {
                    case 4:
                    case 5:
                        byte[] batteryLvlValueBytes = Arrays.copyOfRange(columns, 41, 45);
                        float batteryLvlValue = ByteBuffer.wrap(batteryLvlValueBytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                        batteryLvlValue = Float.isInfinite(batteryLvlValue) ? 0.0f : batteryLvlValue;
                        deviceItem.setBatteryLevel((int) batteryLvlValue); // sensor_battery_level
                        break;
                    case 6:
                        byte[] co2ValueBytes = Arrays.copyOfRange(columns, 41, 45);
                        float co2ValueF = ByteBuffer.wrap(co2ValueBytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                        // The cast truncates toward zero; for example, 612.9 is stored as 612.
                        int co2Value = Float.isInfinite(co2ValueF) ? 0 : (int) co2ValueF;
                        deviceItem.setCo2Value(co2Value); // co2_value
                        break;
                    case 8:
                        // Aim Sensor
                        aim_sensor_status = columns[41];
                        // Status bit 0x800 forces the stored sensor status to 1, whatever byte 41
                        // holds.
                        if ((device_status & 0x800) != 0) {
                            aim_sensor_status = 1;
                        }
                        deviceItem.setAimSensorStatus(aim_sensor_status);
                        break;
                    case 10:
                        byte[] vocBytes = Arrays.copyOfRange(columns, 41, 45);
                        float vocLevel = ByteBuffer.wrap(vocBytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                        vocLevel = Float.isInfinite(vocLevel) ? 0.0f : (int) vocLevel;
                        deviceItem.setVocValue((int) vocLevel); // voc value
                        break;
                }
            }

            byte signal_strength;
            byte repeated_signal_strength;
            signal_strength = columns[8];
            repeated_signal_strength = columns[56];

            // 127 means no signal reading; it is treated as the weakest value
            int final_signal_strength = 127;
            // A byte of 127 counts as -127, the weakest value, and the stronger of the two
            // readings is kept, replacing the value set from byte 8. For example, a device byte of
            // 127 and a repeater byte of -60 store -60; if both bytes are 127, -127 is stored.
            int device_signal = signal_strength == final_signal_strength ? (-127) : (int) signal_strength;
            int repeater_signal = repeated_signal_strength == final_signal_strength ? (-127) : (int) repeated_signal_strength;
            int max = Math.max(device_signal, repeater_signal);
            deviceItem.setSignalStrength(max);

            byte repeaterState = columns[54];
            deviceItem.setRepeaterState(repeaterState); // repeater_state

            byte repeaterAddr = columns[55];
            deviceItem.setRepeaterAddress(repeaterAddr); // repeater_address

            deviceItem.setRepeatedSignalStrength(repeated_signal_strength); // repeated_signal_strength
        } catch (Exception e) {
            // The placeholder is given type 6 and zone 1 and is marked corrupted.
            deviceItem.setDeviceType((byte) 6);
            deviceItem.setDeviceCorrupted(true);
            deviceItem.setZoneId(1);
        }

        ZirconiaDatabaseStorage.getInstance(mContext).writeAddedDeviceItem(deviceItem);
        // deviceCount is the 1-based number of this row, not a total. The last row clears all
        // counters before posting completion, so the next read starts from zero.
        if (deviceCount == mDeviceCount) {
            mRequestRetryCount = 0;
            mDeviceIteration = 0;
            mDeviceCount = 0;
            mDeviceId = 0;
            EventBus.getDefault().post(new DeviceReadingCompleteEvent());
        }
    }

    /**
     * Counts all devices stored in the database, not only those read in the current pass.
     */
    protected int getDeviceItemCount() {
        List<DeviceItem> addedDeviceItems = ZirconiaDatabaseStorage.getInstance(mContext).readAddedDevices();
        return addedDeviceItems.size();
    }

    /**
     * With no device, neither callback runs. A disconnected device is connected first, and a
     * failed connect is ignored, so only a watchdog that is already armed recovers from it. The
     * work is subscribed on the io scheduler, and the callbacks run on the main thread.
     */
    protected void sendReadCommand(String command, Action1<byte[]> onSuccess, Action1<Throwable> onError) {
        ZirconiaDevice zirconiaDevice = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
        if (zirconiaDevice != null) {
            if (!zirconiaDevice.isConnected()) {
                zirconiaDevice.connect()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(connectionStatus ->
                                zirconiaDevice.readParam(command)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(onSuccess, onError), error -> {
                        });
            } else {
                zirconiaDevice.readParam(command)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(onSuccess, onError);
            }
        }
    }

    /**
     * A success always goes to the onSuccess field. onError sees only a failed update, because a
     * failed connect is ignored.
     */
    protected void sendUpdateCommand(String command, Action1<Throwable> onError) {
        ZirconiaDevice zirconiaDevice = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
        if (zirconiaDevice != null) {
            if (!zirconiaDevice.isConnected()) {
                zirconiaDevice.connect()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(connectionStatus ->
                                zirconiaDevice.updateParam(command)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(onSuccess, onError), error -> {
                        });
            } else {
                zirconiaDevice.updateParam(command)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(onSuccess, onError);
            }
        }
    }

    /**
     * Same as sendUpdateCommand, but with the caller's success callback, and a failed connect is
     * passed to the caller's error callback.
     */
    protected void sendUpdateCommandWithResponse(String command, Action1<Void> onSuccess, Action1<Throwable> onError) {
        ZirconiaDevice zirconiaDevice = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
        if (zirconiaDevice != null) {
            if (!zirconiaDevice.isConnected()) {
                zirconiaDevice.connect()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(connectionStatus ->
                                zirconiaDevice.updateParam(command)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(onSuccess, onError), onError);
            } else {
                zirconiaDevice.updateParam(command)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(onSuccess, onError);
            }
        }
    }
}
