/*
 * Loads every zone from the device in a chain of single requests. The header read gives a row
 * count. The rows are then fetched one at a time by index, and only those whose flags byte marks a
 * device are kept. Each read arms a 3-second timeout on the main looper, and each reply cancels
 * it. A timeout disconnects and restarts the whole chain from the header, up to three times. After
 * the last row, each kept row is decoded into a ZoneItem, written to ZirconiaDatabaseStorage and
 * reported to the view with the total kept count. A read error ends the chain with
 * ConnectionLostEvent and no retry.
 */
package com.component.zirconia.presenter;

import android.os.Handler;
import android.os.Looper;

import com.component.zirconia.R;
import com.component.zirconia.activities.ZoneViewActivity;
import com.component.zirconia.event.ConnectionLostEvent;
import com.component.zirconia.models.ZoneItem;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ZoneViewPresenter extends ZirconiaBasePresenter<ZoneViewActivity> {
    /**
     * Bit masks for the flags byte at offset 23 of a zone row. For example, a flags byte of 0x21
     * means the timer is active and the zone has a device; the other bits are clear.
     */
    private static final int TIMER_ACTIVE_FLAG = 0x00000001;
    private static final int CO2_SENSOR_FLAG = 0x00000002;
    private static final int EXT_SENSOR_FLAG = 0x00000004;
    private static final int FCU_PRESENT_FLAG = 0x00000008;
    private static final int GLOBAL_COMMAND_FLAG = 0x00000010;
    private static final int HAS_DEVICE_FLAG = 0x00000020;

    private Handler mConnectHandler;
    /**
     * mKey numbers the stored ZoneItems, mZoneIteration counts row replies, and mZoneCount is the
     * row total from the header.
     */
    private int mKey = 0;
    private int mZoneIteration = 0;
    private int mZoneCount = 0;
    private final ArrayList<byte[]> mZoneInfoList = new ArrayList<>();
    /**
     * On timeout the chain restarts from the header, not from the stalled row, because
     * readZoneHeaderInfo clears the kept rows and counters. If the disconnect itself fails, the
     * retries are abandoned and the connection is reported lost at once.
     */
    private final Runnable mConnectHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            }
            if (mRequestRetryCount < 3) {
                mRequestRetryCount++;
                ZirconiaDevice device =
                        (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
                if (device != null) {
                    device.disconnect()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(success -> new Handler().postDelayed(
                                    ZoneViewPresenter.this::readZoneHeaderInfo, 500),
                                    error -> {
                                        mRequestRetryCount = 0;
                                        EventBus.getDefault().post(new ConnectionLostEvent());
                                    });
                }
            } else {
                mRequestRetryCount = 0;
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    @Override
    @Subscribe
    public void onTakeView(ZoneViewActivity activeView) {
            super.onTakeView(activeView);
            this.activeView = activeView;
            // A newly attached view starts with the full retry allowance.
            this.mRequestRetryCount = 0;
    }

    /**
     * Entry point of the chain; it resets all per-pass state before sending the header request.
     */
    public void readZoneHeaderInfo() {
        if (mConnectHandler != null) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
        }
        mConnectHandler = new Handler(Looper.getMainLooper());
        mConnectHandler.postDelayed(mConnectHandlerRunnable, 3000L);
        // Rows kept by an earlier or timed-out pass are dropped, and stored ids restart at 1, so
        // a refresh replaces the stored zones instead of adding to them.
        mZoneInfoList.clear();
        mKey = 0;
        mZoneIteration = 0;
        sendReadCommand("zone_view_header",
                onZoneHeaderReadNext, onError);
    }

    /**
     * Arms a fresh timeout and sets ROW_ID to the requested index before asking for that row.
     */
    private void readZoneInfo(int rowId) {
        if (mConnectHandler != null) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
        }
        mConnectHandler = new Handler(Looper.getMainLooper());
        mConnectHandler.postDelayed(mConnectHandlerRunnable,
                3000L);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(
                ZirconiaDevice.Param.ROW_ID.getName(), rowId);
        sendReadCommand("zone_information",
                onZoneReadNext, onError);

    }

    /**
     * Cancels the pending timeout and, while a view is attached, reports the connection lost;
     * nothing is retried, so the pass stops where it failed.
     */
    protected final Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable error) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            if (getView() != null) {
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    private final Action1<byte[]> onZoneHeaderReadNext = new Action1<byte[]>() {
        @Override
        public void call(byte[] response) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            // Header byte 0 is the number of rows to fetch, from row 0; with none the read ends here.
            mZoneCount = response[0];
            // Pauses the callback's thread 100 ms before the next request is sent; the same pause
            // follows each row reply.
            try {
                Thread.sleep(100L);
            } catch (Exception ignore) {
                //Do Nothing
            }
            if (mZoneCount == 0) {
                getZonesInfo();
            } else {
                readZoneInfo(0);
            }
        }
    };

    private final Action1<byte[]> onZoneReadNext = new Action1<byte[]>() {
        @Override
        public void call(final byte[] result) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            // Every reply is counted, kept or not, so the count reaches the header total even when
            // some rows have no device.
            mZoneIteration++;
            if (hasDevice(result)) mZoneInfoList.add(result);
            try {
                Thread.sleep(100L);
            } catch (Exception ignore) {
                //                    Do Nothing
            }
            // With a header count of 3, rows 0, 1 and 2 are requested; after the third reply the
            // iteration is 3, decoding starts and both counters reset.
            if (mZoneIteration == mZoneCount) {
                getZonesInfo();
                mRequestRetryCount = 0;
                mZoneIteration = 0;
            } else {
                readZoneInfo(mZoneIteration);
            }
        }
    };

    private boolean hasDevice(byte[] result) {
        // Tests the HAS_DEVICE_FLAG bit of the row's flags byte.
        return (result[23] & HAS_DEVICE_FLAG) != 0;

    }

    /**
     * With no zone in use the view is told so at once, as 0 zones.
     */
    private void getZonesInfo() {
        if (mZoneInfoList.isEmpty() && getView() != null) {
            getView().fillZoneInfo(0);
        }
        for (int i = 0; i < mZoneInfoList.size(); i++) {
            getZoneInfo(mZoneInfoList.get(i));
        }
    }

    /**
     * Decodes one kept row by fixed offsets: id at 0, name at 1 to 16, fan speed 17, play mode 18,
     * timer 19 to 22, flags 23, ventilation mode and profile 24 and 25, then little-endian floats
     * from 30 to 73 and a ventilation time int at 78 to 81.
     */
    private void getZoneInfo(byte[] result) {
        ZoneItem zoneItem = new ZoneItem();
        // Every item gets the same total, the number of kept rows, not its own position.
        int zoneCount = mZoneInfoList.size();
        zoneItem.setZoneCount(zoneCount);
        // Ids run from 1 within a pass because mKey is reset before the header read.
        zoneItem.setId(++mKey);
        byte zoneId = result[0];
        zoneItem.setZoneId(zoneId);
        byte[] zoneNameArray = Arrays.copyOfRange(result, 1, 17);
        // Any exception while decoding stops at that field; the item is still stored and reported
        // with the fields set so far.
        try {
            String zoneName = new String(zoneNameArray, "UTF-8").trim();
            // A name that is blank after trimming is replaced by the zone label and id.
            zoneName = zoneName.isEmpty() ? String.format(Locale.getDefault(), "%s %d",
                    getView().getString(R.string.LabelZone), zoneId) : zoneName;
            zoneItem.setZoneName(zoneName);
            byte fanSpeed = result[17];
            zoneItem.setFanSpeed(fanSpeed);
            byte playMode = result[18];
            zoneItem.setPlayMode(playMode);
            // Play mode 1 marks pause and 2 marks boost; any other value sets neither.
            zoneItem.setPauseActive(playMode == 1);
            zoneItem.setBoostActive(playMode == 2);
            // Play mode, global command state and external temperature are written to shared
            // preferences for every row, so the last decoded row's values remain.
            SharedPreferencesManager.getInstance().setPlayMode(playMode);
            byte[] timerArray = Arrays.copyOfRange(result, 19, 23);
            ByteBuffer bb = ByteBuffer.wrap(timerArray);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            zoneItem.setTimer(bb.getInt());
            byte meta = result[23];
            boolean timerActive = (meta & TIMER_ACTIVE_FLAG) != 0;
            boolean co2SensorPresent = (meta & CO2_SENSOR_FLAG) != 0;
            boolean extSensorPresent = (meta & EXT_SENSOR_FLAG) != 0;
            boolean fCUPresent = (meta & FCU_PRESENT_FLAG) != 0;
            boolean globalCmdActive = (meta & GLOBAL_COMMAND_FLAG) != 0;
            zoneItem.setTimerActive(timerActive);
            zoneItem.setCO2SensorPresent(co2SensorPresent);
            zoneItem.setExtSensorPresent(extSensorPresent);
            zoneItem.setFCUPresent(fCUPresent);
            zoneItem.setGlobalcommand(globalCmdActive);
            SharedPreferencesManager.getInstance().setGlobalCommandActive(globalCmdActive);
            byte ventilationMode = result[24];
            zoneItem.setVentilationMode(ventilationMode);
            byte ventilationProfile = result[25];
            zoneItem.setVentilationProfile(ventilationProfile);
            byte[] comfortRoomTempArray = Arrays.copyOfRange(result, 30, 34);
            ByteBuffer bbRoomTemp = ByteBuffer.wrap(comfortRoomTempArray);
            bbRoomTemp.order(ByteOrder.LITTLE_ENDIAN);
            float floatRoomTemp = bbRoomTemp.getFloat();
            // Infinite readings become 0; other floats are truncated to int, so 21.9 becomes 21.
            zoneItem.setComfortRoomTemp(Float.isInfinite(floatRoomTemp) ? 0 : (int) floatRoomTemp);

            byte[] rHThresholdValueArray = Arrays.copyOfRange(result, 34, 38);
            ByteBuffer bbRHThreshold = ByteBuffer.wrap(rHThresholdValueArray);
            bbRHThreshold.order(ByteOrder.LITTLE_ENDIAN);
            float rHThreshold = bbRHThreshold.getFloat();
            zoneItem.setrHThresholdValue(Float.isInfinite(rHThreshold) ? 0 : (int) rHThreshold);

            byte[] co2ThresholdIndoorRangeArray = Arrays.copyOfRange(result, 38, 42);
            ByteBuffer bbClfThreshold = ByteBuffer.wrap(co2ThresholdIndoorRangeArray);
            bbClfThreshold.order(ByteOrder.LITTLE_ENDIAN);
            float cLFThreshold = bbClfThreshold.getFloat();
            zoneItem.setCo2ThresholdValue(Float.isInfinite(cLFThreshold) ? 0 : (int) cLFThreshold);

            byte[] vocThresholdIndoorRangeArray = Arrays.copyOfRange(result, 42, 46);
            ByteBuffer bbVOCThreshold = ByteBuffer.wrap(vocThresholdIndoorRangeArray);
            bbVOCThreshold.order(ByteOrder.LITTLE_ENDIAN);
            float vOCThreshold = bbVOCThreshold.getFloat();
            zoneItem.setvOCThresholdValue(Float.isInfinite(vOCThreshold) ? 0 : (int) vOCThreshold);

            byte[] extTempArray = Arrays.copyOfRange(result, 46, 50);
            ByteBuffer bbExtTemp = ByteBuffer.wrap(extTempArray);
            bbExtTemp.order(ByteOrder.LITTLE_ENDIAN);
            float EXTFloatTemp = bbExtTemp.getFloat();
            int extTemperature = Float.isInfinite(EXTFloatTemp) ? 0 : (int) EXTFloatTemp;

            SharedPreferencesManager.getInstance().setExtTemperatureValue(extTemperature);
            zoneItem.setExtTemperature(extTemperature);

            byte[] humidityArray = Arrays.copyOfRange(result, 50, 54);
            ByteBuffer bbHumid = ByteBuffer.wrap(humidityArray);
            bbHumid.order(ByteOrder.LITTLE_ENDIAN);
            float floatHumid = bbHumid.getFloat();
            zoneItem.setExtHumidity(Float.isInfinite(floatHumid) ? 0 : (int) floatHumid);
            byte[] intTempArray, intHumidityArray, co2Array, vocArray, floatStatusArray;
            float intTemp, intHumidity, co2Value, vocValue, systemStatusFlag;

            intTempArray = Arrays.copyOfRange(result, 54, 58);
            ByteBuffer bbIntTemp = ByteBuffer.wrap(intTempArray);
            bbIntTemp.order(ByteOrder.LITTLE_ENDIAN);
            intTemp = bbIntTemp.getFloat();
            // Indoor temperature and humidity keep their fractional part, unlike the other
            // readings.
            zoneItem.setIntTemperature(Float.isInfinite(intTemp) ? 0 : intTemp);

            intHumidityArray = Arrays.copyOfRange(result, 58, 62);
            ByteBuffer bbIntHumid = ByteBuffer.wrap(intHumidityArray);
            bbIntHumid.order(ByteOrder.LITTLE_ENDIAN);
            intHumidity = bbIntHumid.getFloat();
            zoneItem.setIntHumidity(Float.isInfinite(intHumidity) ? 0 : intHumidity);

            co2Array = Arrays.copyOfRange(result, 62, 66);
            bbIntTemp = ByteBuffer.wrap(co2Array);
            bbIntTemp.order(ByteOrder.LITTLE_ENDIAN);
            co2Value = bbIntTemp.getFloat();
            zoneItem.setIntCO2Value(Float.isInfinite(co2Value) ? 0 : (int) co2Value);

            vocArray = Arrays.copyOfRange(result, 66, 70);
            bbIntTemp = ByteBuffer.wrap(vocArray);
            bbIntTemp.order(ByteOrder.LITTLE_ENDIAN);
            vocValue = bbIntTemp.getFloat();
            zoneItem.setIntVOCValue(Float.isInfinite(vocValue) ? 0 : (int) vocValue);

            floatStatusArray = Arrays.copyOfRange(result, 70, 74);
            ByteBuffer bbStatus = ByteBuffer.wrap(floatStatusArray);
            bbStatus.order(ByteOrder.LITTLE_ENDIAN);
            systemStatusFlag = bbStatus.getFloat();
            zoneItem.setSystemStatusFlag(Float.isInfinite(systemStatusFlag) ? 0 : (int) systemStatusFlag);

            // Bytes 74 to 77 are skipped, and the ventilation time is read as a little-endian int,
            // not a float.
            byte[] ventilationTimeArray = Arrays.copyOfRange(result, 78, 82);
            ByteBuffer bbVentilationTime = ByteBuffer.wrap(ventilationTimeArray);
            bbVentilationTime.order(ByteOrder.LITTLE_ENDIAN);
            zoneItem.setVentilationTime(bbVentilationTime.getInt());

        } catch (Exception ignore) {
            //Do Nothing
        }
        // Each item is written to storage and the view is refreshed once per item, always with the
        // same total.
        if (getView() != null) {
            ZirconiaDatabaseStorage.getInstance(getView().getApplicationContext())
                    .writeAddedZoneItem(zoneItem);
            getView().fillZoneInfo(zoneCount);
        }
    }

}
