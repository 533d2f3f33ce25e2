/*
 * Reads a ventilation profile from the connected device one slot at a time and writes or clears
 * single slots. A read sets the profile and slot params, sends the read command and arms a
 * 3-second timeout on the main looper. Each reply cancels that timeout, is parsed into a
 * VentilationProfile and handed to the view, and the next slot is requested until 20 have arrived.
 * A timeout disconnects the device and re-requests the same slot, and gives up with a
 * ConnectionLostEvent after three retries. mCurrentSlot, mProfileId and the inherited
 * mRequestRetryCount are the state these callbacks share.
 */
package com.component.zirconia.presenter;

import android.os.Handler;
import android.os.Looper;

import com.component.zirconia.activities.CustomVentilationProfileDetailsActivity;
import com.component.zirconia.event.ConnectionLostEvent;
import com.component.zirconia.models.VentilationProfile;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class VentilationProfileDetailsPresenter extends ZirconiaBasePresenter<CustomVentilationProfileDetailsActivity> {

    /**
     * Holds the one pending timeout; each request removes the old timeout before a new Handler is
     * made, so at most one timeout from this field is queued.
     */
    private Handler mConnectHandler;
    /**
     * Next slot to request; it only advances on a reply, so a timeout retry asks for the same slot
     * again.
     */
    private int mCurrentSlot = 0;
    private int mProfileId = 0;

    public VentilationProfileDetailsPresenter() {
    }

    @Override
    @Subscribe
    public void onTakeView(final CustomVentilationProfileDetailsActivity activeView) {
        super.onTakeView(activeView);
        this.activeView = activeView;
        // A newly taken view starts with the full three retries.
        mRequestRetryCount = 0;
    }

    public void readVentilationProfileInfo(int profileId) {
        // Every new profile read starts again at slot 0.
        mCurrentSlot = 0;
        mProfileId = profileId;
        readVentilationProfileSlots();
    }

    /**
     * Requests the current slot of the selected profile and arms a timeout that retries on no response.
     */
    private void readVentilationProfileSlots() {
        // Profile and slot are set on the device before the read command is sent, and this happens
        // again on every retry, so a retry re-sends the same profile and slot.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE.getName(), mProfileId);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_SLOT.getName(), mCurrentSlot);

        if (mConnectHandler != null) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
        }
        mConnectHandler = new Handler(Looper.getMainLooper());
        // If no reply cancels it within 3000 ms, mConnectHandlerRunnable runs.
        mConnectHandler.postDelayed(mConnectHandlerRunnable, 3000);
        sendReadCommand("read_ventilation_profile", onProfileReadCompleted, onError);
    }

    private final Runnable mConnectHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(this);
            }
            // Counts 0, 1 and 2 each allow a retry; on the fourth timeout in a row the count is 3,
            // so it is reset and the connection is reported lost.
            if (mRequestRetryCount < 3) {
                mRequestRetryCount++;
                ZirconiaDevice zirconiaDevice = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();
                if (zirconiaDevice != null) {
                    // The same slot is requested again 500 ms after the disconnect finishes,
                    // whether it succeeded or failed.
                    zirconiaDevice.disconnect().observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aVoid -> new Handler().postDelayed(() -> readVentilationProfileSlots(),
                                    500L), error -> new Handler().postDelayed(() -> readVentilationProfileSlots(),
                                    500L));
                }

            } else {
                mRequestRetryCount = 0;
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    private Action1<byte[]> onProfileReadCompleted = new Action1<byte[]>() {
        @Override
        public void call(byte[] byteArray) {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            }
            // Incremented before the check, so after slot 19 replies the value is 20 and the loop
            // stops: slots 0 to 19, twenty in all, are requested.
            mCurrentSlot++;
            VentilationProfile ventilationProfile = getVentilationProfileObject(byteArray);
            if (getView() != null) {
                getView().addVentProfileSlot(ventilationProfile);
            }
            if (mCurrentSlot < 20) {
                try {
                    // Pauses 100 ms on the thread that delivered the reply before the next request
                    // goes out.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                readVentilationProfileSlots();
            } else {
                // Slot and retry count go back to 0 so a later read or timeout starts fresh;
                // retries used on earlier slots count against later slots until this point.
                mCurrentSlot = 0;
                if (getView() != null) {
                    getView().onProfileReadingComplete();
                }
                {
                    mRequestRetryCount = 0;
                }
            }
        }
    };

    /**
     * A failed read or write stops the retry timer and reports the lost connection at once when a
     * view is attached, as the zone read does.
     */
    protected Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            mConnectHandler.removeCallbacks(mConnectHandlerRunnable);
            if (getView() != null) {
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        }
    };

    /**
     * Expects at least 12 bytes: bytes 0-1 profile ID, 2-3 row ID and 4-7 start time, all
     * little-endian, then one byte each for day bitmask, mode, value and type. A shorter array
     * makes the single-byte reads throw. Values are signed: bytes 05 00 give profile 5, but FF FF
     * gives -1, and a byte 0x80 becomes -128.
     */
    private VentilationProfile getVentilationProfileObject(byte[] byteArray) {
        VentilationProfile ventilationProfile = new VentilationProfile();

        byte[] profileIdValArray = Arrays.copyOfRange(byteArray, 0, 2);
        int profileIdIntVal = ByteBuffer.wrap(profileIdValArray).order(ByteOrder.LITTLE_ENDIAN).getShort();

        byte[] rowIdValArray = Arrays.copyOfRange(byteArray, 2, 4);
        int rowIdIntVal = ByteBuffer.wrap(rowIdValArray).order(ByteOrder.LITTLE_ENDIAN).getShort();

        byte[] eventStartTimeValArray = Arrays.copyOfRange(byteArray, 4, 8);
        int eventStartTimeIntVal = ByteBuffer.wrap(eventStartTimeValArray).order(ByteOrder.LITTLE_ENDIAN).getInt();

        int dayBitmaskVal = byteArray[8];
        int eventModeVal = byteArray[9];
        int eventValue = byteArray[10];
        int eventType = byteArray[11];

        ventilationProfile.setProfileID(profileIdIntVal);
        ventilationProfile.setRowID(rowIdIntVal);
        ventilationProfile.setStartTime(eventStartTimeIntVal);
        ventilationProfile.setDayBitMask(dayBitmaskVal);
        ventilationProfile.setEventMode(eventModeVal);
        ventilationProfile.setEventValue(eventValue);
        ventilationProfile.setEventType(eventType);

        return ventilationProfile;
    }

    /**
     * Clears a slot by writing event type 0 and zero for every event field at the slot's profile
     * and row; no success callback is given, so only failures are reported.
     */
    public void deleteVentProfileSlot(VentilationProfile ventilationProfile) {
        int profileId = ventilationProfile.getProfileID();
        int slotId = ventilationProfile.getRowID();

        // clear the slot by writing zeroed event fields
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE.getName(), profileId);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_SLOT.getName(), slotId);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_EVENT_TYPE.getName(), 0);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_START_TIME.getName(), 0);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_DAY_BITMASK.getName(), 0);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_EVENT_VALUE.getName(), 0);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_EVENT_MODE.getName(), 0);
        sendUpdateCommand("write_ventilation_profile", onError);
    }

    /**
     * Writes event type 1 whatever the object's own event type is, with the object's start time,
     * day bitmask, value and mode for its profile and row.
     */
    public void updateVentProfileSlot(VentilationProfile ventilationProfile) {
        int profileId = ventilationProfile.getProfileID();
        int slotId = ventilationProfile.getRowID();
        int startTime = ventilationProfile.getStartTime();
        int dayBitmask = ventilationProfile.getDayBitMask();
        int eventValue = ventilationProfile.getEventValue();
        int eventMode = ventilationProfile.getEventMode();

        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE.getName(), profileId);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_SLOT.getName(), slotId);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_EVENT_TYPE.getName(), 1);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_START_TIME.getName(), startTime);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_DAY_BITMASK.getName(), dayBitmask);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_EVENT_VALUE.getName(), eventValue);
        ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_PROFILE_EVENT_MODE.getName(), eventMode);
        // Only a failure is reported, through onError; nothing confirms a successful write.
        sendUpdateCommand("write_ventilation_profile", onError);
    }

}
