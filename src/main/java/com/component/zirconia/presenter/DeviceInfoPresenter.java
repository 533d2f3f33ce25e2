/*
 * Sends two commands for one device: renaming it and changing its fan polarity. Each method writes
 * the target address and the new value as params on the connection manager's device, then sends a
 * named update command. The rename waits for a response, and both its success and its failure hide
 * the view's progress indicator.
 */
package com.component.zirconia.presenter;

import com.component.zirconia.activities.DeviceInfoActivity;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class DeviceInfoPresenter extends ZirconiaBasePresenter<DeviceInfoActivity> {

    /**
     * Runs on a successful rename response; the null check covers a view that was detached before
     * the response arrived.
     */
    protected Action1<Void> onChangeNameSuccess = new Action1<Void>() {
        @Override
        public void call(Void result) {
            if (getView() != null) {
                getView().hideProgress();
            }
        }
    };

    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable result) {
            if (getView() != null) {
                getView().hideProgress();
            }
        }
    };

    @Override
    @Subscribe
    public void onTakeView(DeviceInfoActivity view) {
        super.onTakeView(view);
        activeView = view;
    }

    public void setDeviceName(int deviceId, String name) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_ADDRESS.getName(), deviceId);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_NAME.getName(), name);

        sendUpdateCommandWithResponse("device_name", onChangeNameSuccess, onError);
    }

    public void changeFanPolarity(int deviceId, int polarity) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_ADDRESS.getName(), deviceId);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_POLARITY.getName(), polarity);

        // No success callback is passed here, so only a failure hides the progress indicator.
        sendUpdateCommand("device_polarity", onError);
    }
}
