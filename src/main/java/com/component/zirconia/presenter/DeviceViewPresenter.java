/*
 * Turns EventBus events posted from the device list into device commands and screen changes.
 * Command handlers write the target address and values as params on the connection manager's
 * device, then send a named update command. mDeviceAddr and mDeviceId carry state between events:
 * a delete remembers the address for its success callback, and cancelling a search reuses the
 * address and id stored by the last search. Failures of every command go to an empty handler, so
 * they are ignored.
 */
package com.component.zirconia.presenter;

import android.content.Intent;

import com.component.zirconia.activities.DeviceInfoActivity;
import com.component.zirconia.activities.DeviceViewActivity;
import com.component.zirconia.event.CancelSearchDeviceEvent;
import com.component.zirconia.event.ChangeDeviceZoneEvent;
import com.component.zirconia.event.DeleteDeviceEvent;
import com.component.zirconia.event.OpenDeviceInfoEvent;
import com.component.zirconia.event.RadioPerformanceEvent;
import com.component.zirconia.event.SearchDeviceEvent;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class DeviceViewPresenter extends ZirconiaBasePresenter<DeviceViewActivity> {

    /**
     * Both are 0 until an event handler sets them, so a cancel event that arrives before any
     * search sends address 0 and id 0.
     */
    private int mDeviceId = 0;
    private int mDeviceAddr;

    /**
     * Reads mDeviceAddr when the response arrives, so it removes whichever address the latest
     * delete or search stored.
     */
    protected Action1<Void> onDeleteSuccess = new Action1<Void>() {
        @Override
        public void call(Void result) {
            if (getView() != null) {
                getView().removeDevice(mDeviceAddr);
            }
        }
    };

    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable result) {
        }
    };

    @Override
    @Subscribe
    public void onTakeView(DeviceViewActivity view) {
        super.onTakeView(view);
        activeView = view;
    }

    @Subscribe
    public void changeDeviceZone(ChangeDeviceZoneEvent event) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_ADDRESS.getName(), event.getDeviceAddr());
        // The zone param is the event position plus one: position 0 sends zone 1, and position 2
        // sends zone 3.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_NEW_ZONE.getName(), event.getPosition() + 1);

        sendUpdateCommand("device_zone", onError);
    }

    @Subscribe
    public void deleteDevice(DeleteDeviceEvent event) {
        mDeviceAddr = event.getDeviceAddr();
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_ADDRESS.getName(), mDeviceAddr);

        sendUpdateCommandWithResponse("delete_device", onDeleteSuccess, onError);
    }

    @Subscribe
    public void searchDevice(SearchDeviceEvent event) {
        mDeviceAddr = event.getDeviceAddr();
        mDeviceId = event.getDeviceId();
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_ADDRESS.getName(), mDeviceAddr);
        // Status 1 here and 0 in cancelSearchDevice are the only two values sent. The
        // IS_MASTER_DEVICE param carries the event's device id.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.SEARCH_STATUS.getName(), 1);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.IS_MASTER_DEVICE.getName(), mDeviceId);

        sendUpdateCommand("search_device", onError);

        // The dialog opens right after the command is sent, without waiting for any device
        // response.
        if (getView() != null) {
            getView().showSearchDeviceDialog(mDeviceId);
        }
    }

    @Subscribe
    public void showRadioPerformance(RadioPerformanceEvent event) {
        // With the repeater option on, a dialog is shown and the event's device id is not stored;
        // otherwise the id is kept and the screen is opened for it.
        if (SharedPreferencesManager.getInstance().isRepeaterEnabled()) {
            if (getView() != null) {
                getView().showRadioPerformanceDialog();
            }
        } else {
            mDeviceId = event.getDeviceId();

            if (getView() != null) {
                getView().showRadioPerformanceScreen(mDeviceId);
            }
        }
    }

    @Subscribe
    public void cancelSearchDevice(CancelSearchDeviceEvent event) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.DEVICE_ADDRESS.getName(), mDeviceAddr);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.SEARCH_STATUS.getName(), 0);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.IS_MASTER_DEVICE.getName(), mDeviceId);

        sendUpdateCommand("search_device", onError);
    }

    @Subscribe
    public void openDeviceInfo(OpenDeviceInfoEvent event) {
        if (getView() != null) {
            Intent intent = new Intent(getView().getApplicationContext(), DeviceInfoActivity.class);
            // The extra named deviceId carries the event's position value.
            intent.putExtra("deviceId", event.getPosition());

            getView().startActivity(intent);
        }
    }
}
