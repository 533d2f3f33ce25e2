/*
 * Sends zone commands to the device. Cancel, pause, boost and ventilation profile arrive as
 * EventBus events, while zone renaming and the global cancel are direct calls. Each one sets the
 * parameters its command needs on the shared device, such as ZONE_ID, and then sends a named
 * update through sendUpdateCommand. The parameters must be set before the command name is sent.
 */
package com.component.zirconia.presenter;

import com.component.zirconia.activities.ZoneDetailsActivity;
import com.component.zirconia.event.BoostEvent;
import com.component.zirconia.event.CancelEvent;
import com.component.zirconia.event.PauseEvent;
import com.component.zirconia.event.UpdateVentilationProfileEvent;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class ZoneDetailsPresenter extends ZirconiaBasePresenter<ZoneDetailsActivity> {
    /**
     * Hides the base onError and is the callback given to every update in this class.
     */
    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable error) {
            getView();
        }
    };

    @Subscribe
    @Override
    public void onTakeView(ZoneDetailsActivity view) {
        super.onTakeView(view);
        activeView = view;
    }

    @Subscribe
    public void onEvent(CancelEvent event) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.ZONE_ID.getName(), event.getZoneId());
        sendUpdateCommand("cancel_active", onError);
    }

    @Subscribe
    public void onEvent(PauseEvent event) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.ZONE_ID.getName(), event.getZoneId());
        sendUpdateCommand("pause_active", onError);
    }

    @Subscribe
    public void onEvent(BoostEvent event) {
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.ZONE_ID.getName(), event.getZoneId());
        sendUpdateCommand("boost_active", onError);
    }

    @Subscribe
    public void onEvent(UpdateVentilationProfileEvent event) {
        // The zone and the profile are both set before the ventilation_profile command is sent.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.ZONE_ID.getName(), event.getZoneId());
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE.getName(), event.getVentilationProfile());
        sendUpdateCommand("ventilation_profile", onError);
    }

    public void setZoneName(int zoneId, String zoneName) {
        // The zone id and the new name must both be set before zone_name is sent.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.ZONE_ID.getName(), zoneId);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.ZONE_NAME.getName(), zoneName);
        sendUpdateCommand("zone_name", onError);
    }

    public void cancelVentilationMode() {
        // No zone id is set, so the command depends on no zone parameter.
        sendUpdateCommand("global_cancel", onError);
    }
}
