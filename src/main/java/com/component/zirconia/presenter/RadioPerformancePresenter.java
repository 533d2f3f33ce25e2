/*
 * Reads RSSI data from a list of repeaters, one address at a time. getRSSIInfo resets the state
 * and requests the first address. Each response is split into 5-byte entries, one per device, and
 * stored under that repeater's address; the next address is then requested, and after the last one
 * DeviceRSSIReadingEvent is posted. Each request arms a 10-second timer that a response cancels.
 * When the timer fires, it disconnects and retries the same address, up to three times, before
 * posting ConnectionLostEvent. mIndex and mRequestRetryCount are shared by the response handler
 * and the timer.
 */
package com.component.zirconia.presenter;

import android.os.Handler;
import android.os.Looper;

import com.component.zirconia.activities.RadioPerformanceActivity;
import com.component.zirconia.event.ConnectionLostEvent;
import com.component.zirconia.event.DeviceRSSIReadingEvent;
import com.component.zirconia.models.DeviceItem;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RadioPerformancePresenter extends ZirconiaBasePresenter<RadioPerformanceActivity> {

    /**
     * Key is a repeater's device address; the value holds one 5-byte entry per device.
     */
    private final Map<Integer, List<byte[]>> mDeviceRSSIValues = new HashMap<>();
    private final List<DeviceItem> mRepeaterList = new ArrayList<>();
    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable e) {

        }
    };
    private final int REPEATER_TIMEOUT_MILLISECONDS = 10 * 1000; // Here it is 10 second.
    /**
     * Replaced by a new main-looper Handler on every request.
     */
    private Handler mConnectHandler;
    private int mIndex = 0;

    private final Action1<byte[]> onDeviceRSSIReadNext = new Action1<byte[]>() {
        @Override
        public void call(byte[] data) {
            // A response arrived, so the pending timeout is cancelled and the retry count starts
            // again.
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            }
            mRequestRetryCount = 0;
            // data is divided into 5-byte entries, one per device
            int deviceCount = 0;
            if ((getView() != null)) {
                deviceCount = getView().getDeviceCount();
            }

            // Falls back to getDeviceItemCount when there is no view or the view reports 0. With 3
            // devices, entries are bytes [0,5), [5,10) and [10,15); Arrays.copyOfRange zero-pads
            // an entry that runs past the end of data.
            if (deviceCount == 0) {
                deviceCount = getDeviceItemCount();
            }

            List<byte[]> value = new ArrayList<>();
            int extend = 0;
            for (int count = 0; count < deviceCount; count++) {
                int copyTo = extend + 5;
                value.add(Arrays.copyOfRange(data, extend, copyTo));
                extend = copyTo;
            }
            // Stored under the current repeater before mIndex advances.
            mDeviceRSSIValues.put(mRepeaterList.get(mIndex).getDeviceAddr(), value);

            mIndex++;
            if (mIndex < mRepeaterList.size()) {
                if (getView() != null) {
                    // Progress is the number of repeaters already read.
                    getView().updateProgress(mIndex);
                }
                getDeviceRSSIInfo(mRepeaterList.get(mIndex).getDeviceAddr());
            } else {
                EventBus.getDefault().post(new DeviceRSSIReadingEvent());
            }
        }
    };
    private final Runnable mConnectHandlerRunnable = new Runnable() {
        public void run() {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            }
            if (mRequestRetryCount < 3) {

                mRequestRetryCount++;
                ZirconiaDevice device = (ZirconiaDevice)
                        ACDeviceConnectionManager.getInstance()
                                .getDevice();
                if (device != null) {
                    // On disconnect, sleeps 500 ms on the main thread and re-requests the same
                    // index, swallowing any exception. If the disconnect fails, the timer is armed
                    // again without counting another retry.
                    device.disconnect().observeOn(AndroidSchedulers.mainThread()).subscribe(aVoid -> {
                        try {
                            Thread.sleep(500);
                            getDeviceRSSIInfo(mRepeaterList.get(mIndex).getDeviceAddr());
                        } catch (Exception e) {

                        }

                    }, throwable -> {
                        mConnectHandler.postDelayed(mConnectHandlerRunnable, REPEATER_TIMEOUT_MILLISECONDS);
                    });
                }

            } else {
                // The third retry also timed out, so the count is reset and the connection is
                // reported lost.
                mRequestRetryCount = 0;
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    @Subscribe
    @Override
    public void onTakeView(RadioPerformanceActivity activeView) {
        super.onTakeView(activeView);
        this.activeView = activeView;
    }

    /**
     * The list must be non-empty, since the first address is requested at once.
     */
    public void getRSSIInfo(List<DeviceItem> repeaterList) {
        mRepeaterList.clear();
        mRepeaterList.addAll(repeaterList);
        mIndex = 0;
        mDeviceRSSIValues.clear();
        getDeviceRSSIInfo(mRepeaterList.get(0).getDeviceAddr());
    }

    /**
     * Sleeps one second on the calling thread, arms the timeout, sets the address parameter on the
     * device and then sends the read command.
     */
    private void getDeviceRSSIInfo(int deviceAddress) {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {

        }
        mConnectHandler = new Handler(Looper.getMainLooper());
        mConnectHandler.postDelayed(mConnectHandlerRunnable, REPEATER_TIMEOUT_MILLISECONDS);

        ACDeviceConnectionManager
                .getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_ADDRESS.getName(), deviceAddress);
        sendReadCommand("rssi_info",
                onDeviceRSSIReadNext, onError);
    }

    /**
     * Returns the live map, which the next getRSSIInfo clears.
     */
    public Map<Integer, List<byte[]>> getRSSIList() {
        return mDeviceRSSIValues;
    }

    /**
     * Both parameters are set on the device before the update command is sent; errors go to the
     * empty onError.
     */
    public void updateRepeaterState(int deviceAddress, boolean repeaterMode) {
        ACDeviceConnectionManager
                .getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_ADDRESS.getName(), deviceAddress);
        ACDeviceConnectionManager
                .getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_REPEATER_MODE.getName(), repeaterMode);
        sendUpdateCommand("repeater_mode", onError);
    }
}
