/*
 * Reads the four fan-speed settings from the device and writes them back one at a time. A read
 * arms a 3-second watchdog on the main looper. If no reply comes, the watchdog disconnects the
 * device and retries the read 500 ms later, up to three times, then posts ConnectionLostEvent. A
 * write sends fan speed 1, and each success callback sends the next one, so the four writes run
 * strictly in sequence and the view is told once all four are acknowledged. The inherited
 * mRequestRetryCount is reset on a good read and when a view is taken.
 */
package com.component.zirconia.presenter;

import android.os.Handler;
import android.os.Looper;

import com.component.zirconia.activities.FanSpeedSettingsActivity;
import com.component.zirconia.event.ConnectionLostEvent;
import com.component.zirconia.models.SystemSettings;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FanSpeedSettingsPresenter extends ZirconiaBasePresenter<FanSpeedSettingsActivity> {

    private Handler mConnectHandler;
    /**
     * Fan speeds 1 to 4 are sent as setting ids 32 to 35.
     */
    private static final int FAN_SETTINGS_OFFSET = 32;
    private int mSettingId = 0;
    private SystemSettings mSystemSettings;

    private Runnable mConnectHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Count trace: timeouts one to three raise the count to 1, 2 and 3, and each one
            // retries. A fourth timeout finds 3, resets the count to 0 and posts the
            // lost-connection event, so at most four reads are tried.
            if (mRequestRetryCount < 3) {
                mRequestRetryCount++;

                ZirconiaDevice device = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
                if (device != null) {
                    // Success and failure of the disconnect both schedule the retry, so a failed
                    // disconnect does not stop it.
                    device.disconnect()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    (response) -> new Handler().postDelayed(() -> readSystemSettings(), 500L),
                                    (error) -> new Handler().postDelayed(() -> readSystemSettings(), 500L)
                            );
                }

            } else {
                mRequestRetryCount = 0;
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    private Action1<Void> onSettingsSendComplete = new Action1<Void>() {
        @Override
        public void call(Void result) {
            // Example: after the first write (id 32) succeeds, mSettingId becomes 1 and fan speed
            // 2 goes out as id 33. After the fourth success it becomes 4, no case matches and the
            // view is notified.
            mSettingId++;
            try {
                // Pauses 100 ms on the callback's thread before the next write.
                Thread.sleep(100L);
            } catch (Exception ignored) { }

            switch (mSettingId) {
                case 1:
                    sendSetting(mSystemSettings.getFanSpeed2(), 1);
                    break;
                case 2:
                    sendSetting(mSystemSettings.getFanSpeed3(), 2);
                    break;
                case 3:
                    sendSetting(mSystemSettings.getFanSpeed4(), 3);
                    break;
                default:
                    break;
            }

            if (mSettingId > 3) {
                if (getView() != null) {
                    getView().onSettingsSendComplete();
                }
            }
        }
    };

    private Action1<byte[]> onSettingsReadComplete = new Action1<byte[]>() {
        @Override
        public void call(byte[] result) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);

            SystemSettings systemSettings = new SystemSettings();
            // Byte 0 of the reply is skipped and bytes 1 to 4 hold fan speeds 1 to 4, so the reply
            // needs at least five bytes.
            systemSettings.setFanSpeed1(result[1]);
            systemSettings.setFanSpeed2(result[2]);
            systemSettings.setFanSpeed3(result[3]);
            systemSettings.setFanSpeed4(result[4]);

            if (getView() != null) {
                getView().onSettingsReadComplete(systemSettings);
            }

            mRequestRetryCount = 0;
        }
    };

    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable result) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            if (getView() != null) {
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    @Subscribe
    @Override
    public void onTakeView(FanSpeedSettingsActivity view) {
        super.onTakeView(view);
        activeView = view;

        mRequestRetryCount = 0;
    }

    public void readSystemSettings() {
        if (mConnectHandler != null) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
        }
        mConnectHandler = new Handler(Looper.getMainLooper());
        mConnectHandler.postDelayed(mConnectHandlerRunnable, 3000L);

        sendReadCommand("read_system_settings", onSettingsReadComplete, onError);
    }

    public void sendSettings(SystemSettings systemSettings) {
        mSystemSettings = systemSettings;
        mSettingId = 0;
        sendSetting(mSystemSettings.getFanSpeed1(), 0);
    }

    private void sendSetting(int value, int settingId) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.SETTING_VALUE.getName(), value);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.SETTING_ID.getName(), FAN_SETTINGS_OFFSET + settingId);

        sendUpdateCommandWithResponse("system_settings", onSettingsSendComplete, onError);
    }
}
