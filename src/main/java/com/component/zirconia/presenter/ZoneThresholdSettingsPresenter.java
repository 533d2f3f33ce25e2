/*
 * Fetches and writes one zone's threshold value over the shared device connection, with a watchdog
 * for reads. A read stores the zone id and humidity flag in fields, sets them as device params,
 * arms a 3-second timeout on the main looper and sends "read_threshold". A reply cancels the
 * timeout and hands the view the float decoded from the response. A timeout or failed read runs
 * the retry runnable, which disconnects, waits 500 ms and reads again with the stored arguments,
 * up to three times before posting ConnectionLostEvent.
 */
package com.component.zirconia.presenter;

import android.os.Handler;
import android.os.Looper;

import com.component.zirconia.activities.ZoneThresholdSettingsActivity;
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

public class ZoneThresholdSettingsPresenter extends ZirconiaBasePresenter<ZoneThresholdSettingsActivity> {
    private int mZoneId;
    private boolean mIsHumidityDevice;
    private Handler mConnectHandler;
    /**
     * Runs on timeout or read error. With the counter starting at 0, retries 1, 2 and 3 each
     * re-issue the read. The next trigger finds the counter at 3, resets it to 0 and posts
     * ConnectionLostEvent.
     */
    private Runnable mConnectHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            }
            if (mRequestRetryCount < 3) {
                mRequestRetryCount++;
                ZirconiaDevice device = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
                if (device != null) {
                    device.disconnect()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(success -> new Handler().postDelayed(() -> readThresholdValue(mZoneId, mIsHumidityDevice), 500),
                                    error -> new Handler().postDelayed(() -> readThresholdValue(mZoneId, mIsHumidityDevice), 500));
                }
            } else {
                mRequestRetryCount = 0;
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    @Override
    @Subscribe
    public void onTakeView(ZoneThresholdSettingsActivity activeView) {
        super.onTakeView(activeView);
        this.activeView = activeView;
        // A newly attached view starts with the full retry allowance.
        this.mRequestRetryCount = 0;
    }

    public void readThresholdValue(int zoneId, boolean isHumidity) {
        // Kept in fields so the retry runnable can repeat the same read without arguments.
        this.mZoneId = zoneId;
        this.mIsHumidityDevice = isHumidity;
        // Any timeout still pending from an earlier read is cancelled before a new one is armed,
        // so only one watchdog is ever queued.
        if (mConnectHandler != null) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
        }
        mConnectHandler = new Handler(Looper.getMainLooper());
        mConnectHandler.postDelayed(mConnectHandlerRunnable, 3000L);

        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.ZONE_ID.getName(), mZoneId);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.IS_HUMIDITY_VALUE.getName(), mIsHumidityDevice);
        sendReadCommand("read_threshold",
                onThresholdReadComplete, error -> {
                    // A failed read skips the rest of the 3-second wait and retries at once, using
                    // the same retry counter as a timeout.
                    mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
                    mConnectHandler.post(mConnectHandlerRunnable);
                });
    }

    private Action1<byte[]> onThresholdReadComplete = new Action1<byte[]>() {
        @Override
        public void call(byte[] response) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            // Bytes 8 to 11 of the reply hold a little-endian float; the int cast truncates toward
            // zero, so 812.7 reaches the view as 812.
            byte[] byteCO2Value = Arrays.copyOfRange(response, 8, 12);
            ByteBuffer bb = ByteBuffer.wrap(byteCO2Value);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            float floatCO2Value = bb.getFloat();
            if (getView() != null) {
                getView().onThresholdReadComplete((int) floatCO2Value);
            }
            // A good reply resets the counter, so later failures again get three retries.
            mRequestRetryCount = 0;
        }
    };

    /**
     * Sets zone, humidity flag and value as device params, then sends "write_threshold"; no
     * timeout is armed for writes.
     */
    public void sendThresholdValue(int zoneId, boolean isHumidityDevice, int value) {
        //builds payload
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.ZONE_ID.getName(),zoneId);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.IS_HUMIDITY_VALUE.getName(),isHumidityDevice);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.THRESHOLD_VALUE.getName(), value);
        sendUpdateCommand("write_threshold", onError);
    }

    /**
     * Cancels any pending read timeout.
     */
    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable error) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
        }
    };
}
