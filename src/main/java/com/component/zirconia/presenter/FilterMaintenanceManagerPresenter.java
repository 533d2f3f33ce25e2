/*
 * Reads and sets a filter maintenance interval on the device; each call first writes its
 * isFilterManager flag as a device param. readRemainingTime arms a 3-second watchdog on the main
 * looper and sends a read. A reply cancels the watchdog and hands the view a rounded float taken
 * from the reply. A timeout disconnects the device and reads again 500 ms later, up to three
 * retries, before ConnectionLostEvent is posted. The reset and interval-update commands are sent
 * without waiting for a response.
 */
package com.component.zirconia.presenter;

import android.os.Handler;
import android.os.Looper;

import com.component.zirconia.activities.FilterMaintenanceManagerActivity;
import com.component.zirconia.event.ConnectionLostEvent;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FilterMaintenanceManagerPresenter extends ZirconiaBasePresenter<FilterMaintenanceManagerActivity> {

    private Handler mConnectHandler;

    /**
     * Kept so that watchdog retries repeat the read with the flag of the original call.
     */
    private boolean mIsFilterManager;

    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable result) {
            // Only cancels the watchdog; unlike a timeout after three retries, a failure here
            // posts no lost-connection event and leaves the view unchanged.
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
        }
    };

    private Runnable mConnectHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRequestRetryCount < 3) {
                mRequestRetryCount++;

                ZirconiaDevice device = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
                if (device != null) {
                    device.disconnect()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    (response) -> new Handler().postDelayed(() -> readRemainingTime(mIsFilterManager), 500L),
                                    (error) -> new Handler().postDelayed(() -> readRemainingTime(mIsFilterManager), 500L)
                            );
                }
            } else {
                EventBus.getDefault().post(new ConnectionLostEvent());
                mRequestRetryCount = 0;
            }
        }
    };

    private Action1<byte[]> onSettingsReadComplete = new Action1<byte[]>() {
        @Override
        public void call(byte[] result) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);

            // Bytes 8 to 11 hold a little-endian float: bytes 00 00 48 41 give 12.5, which
            // Math.round turns into 13 for the view.
            byte[] interval = Arrays.copyOfRange(result, 8, 12);
            float floatInterval = ByteBuffer.wrap(interval).order(ByteOrder.LITTLE_ENDIAN).getFloat();

            // An infinite value, positive or negative, is replaced by 255 before rounding.
            if (Float.isInfinite(floatInterval)) {
                floatInterval = 255f;
            }

            if (getView() != null) {
                getView().onSettingsReadComplete(Math.round(floatInterval));
            }

            mRequestRetryCount = 0;
        }
    };

    @Subscribe
    @Override
    public void onTakeView(FilterMaintenanceManagerActivity view) {
        super.onTakeView(view);
        activeView = view;

        mRequestRetryCount = 0;
    }

    public void readRemainingTime(boolean isFilterManager) {
        mIsFilterManager = isFilterManager;

        if (mConnectHandler != null) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
        }
        mConnectHandler = new Handler(Looper.getMainLooper());
        mConnectHandler.postDelayed(mConnectHandlerRunnable, 3000L);

        // Written before the read is sent; retries reach this line again with the stored flag.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.IS_FILTER_MANAGER.getName(), mIsFilterManager);

        sendReadCommand("remaining_time", onSettingsReadComplete, onError);
    }

    public void resetTimer(boolean isFilterManager) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.IS_FILTER_MANAGER.getName(), isFilterManager);

        sendUpdateCommand("reset_timer", onError);
    }

    public void setFilterMaintenanceInterval(boolean isFilterManager, int filterMaintenanceInterval) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.IS_FILTER_MANAGER.getName(), isFilterManager);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.INTERVAL_VALUE.getName(), filterMaintenanceInterval);

        // Like reset_timer, this is sent without a success callback, and failures only cancel a
        // pending watchdog.
        sendUpdateCommand("update_value", onError);
    }
}
