/*
 * Base presenter for fan screens that work with the connected fan through the connection manager
 * singleton. When a subclass turns on mShouldUseEventBus before a view is taken, mEventContext is
 * registered with the default event bus while a view is attached, so reset, reset-values and
 * delete events can reach it. Each fan write stages parameters with setParam and then sends them
 * with programParams on the io scheduler, with results handled on the main thread. activeView,
 * assigned by subclasses, is the activity that these flows finish or restart, and
 * WriteUnitDataToStore saves a unit choice in the background.
 */
package com.component.svara.presenters.calima;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.component.svara.R;
import com.component.svara.events.DeleteEvent;
import com.component.svara.events.ResetEvent;
import com.component.svara.events.ResetValuesEvent;
import com.component.svara.events.StickyDeleteAddedDeviceEvent;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.utils.utils.RestartApplication;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDevice;

import io.realm.Realm;

import java.util.Calendar;
import java.util.GregorianCalendar;

import nucleus.presenter.Presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CalimaBasePresenter<ViewType> extends Presenter<ViewType> {
    private String TAG = "CalimaBasePresenter";
    /**
     * Activity that is finished after a successful disconnect and passed to the restart after a
     * delete; subclasses assign it.
     */
    protected Activity activeView;
    /**
     * Read in onTakeView and onDropView, so it must be set before a view is taken, as in a
     * subclass onCreate; otherwise nothing is registered and the event handlers below never fire.
     */
    protected boolean mShouldUseEventBus = false;
    protected Object mEventContext = this;

    /**
     * Holds the most recently started unit writer; each unit change replaces it with a new
     * instance.
     */
    WriteUnitDataToStore unitWriter;

    /**
     * Starts the full reset flow: write the reset code, disconnect, then delete the stored fan and
     * restart.
     */
    @Subscribe
    public void onEvent(ResetEvent event) {
        reset();
    }

    @Override
    protected void onDropView() {
        // Unregistered before the view is released, so bus events stop reaching the presenter
        // while no view is attached.
        if (mShouldUseEventBus) {
            EventBus.getDefault().unregister(mEventContext);
        }
        super.onDropView();
    }

    @Override
    protected void onTakeView(ViewType ActivityView) {
        // Registered before super, so events are delivered for as long as the view is attached.
        if (mShouldUseEventBus) {
            EventBus.getDefault().register(mEventContext);
        }
        super.onTakeView(ActivityView);
    }

    private void reset() {
        // The reset code is only staged in the device parameters here; nothing reaches the fan
        // until programParams runs.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.RESET.getName(), (byte) -120);

        // The disconnect is chained inside the write's success handler, so the fan is released
        // only after it has accepted the reset.
        ACDeviceConnectionManager
                .getInstance()
                .getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(v -> {
                    ACDeviceConnectionManager
                            .getInstance()
                            .getDevice()
                            .disconnect()
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(v1 -> {
                                        // The stored fan record is removed only after the
                                        // disconnect succeeds; a failed disconnect is logged and
                                        // leaves the record in place.
                                        delete();
                                    },
                                    e -> {
                                        Log.e(TAG, "reset: disconnect failed", e);
                                    });
                }, e -> {
                    // A failed write shows a short toast and ends the flow, with no disconnect and
                    // no delete afterwards.
                    Toast.makeText(
                            VolutionBusinessModule.getInstance().getContext(),
                            R.string.failed_to_write_to_fan,
                            Toast.LENGTH_SHORT)
                            .show();
                });
    }

    /**
     * Returns true only when night restriction is on and the present time is after the boost end
     * and before the restriction time. All three moments are first pinned into the current month,
     * on day 2, or on days 1 and 3 where a span crosses midnight. Example: boost ends at 23:00,
     * restriction is at 22:00 and the time is now 21:00. The steps below move the boost end to day
     * 1 and the restriction to day 3, and 21:00 on day 2 falls between them, so the result is
     * true.
     */
    boolean shouldBoostBeBlockedByNightTime(boolean nightTimeRestricted, int boostEndHour, int boostEndMinute,
                                            int nightTimeRestrictedHour, int nightTimeRestrictedMinute) {
        boolean restricted = false;
        // All three start from the present time, so the present seconds and milliseconds carry
        // into the boost end and restriction moments; only the hour and minute are replaced.
        Calendar currentDay = Calendar.getInstance();
        Calendar boostEndDate = Calendar.getInstance();
        Calendar nightTimeRestrictedDate = Calendar.getInstance();
        // Pinning every moment to day 2 of the current month lets days 1 and 3 stand for the
        // previous and next day.
        currentDay.set(Calendar.DATE, 2);
        boostEndDate.set(Calendar.HOUR_OF_DAY, boostEndHour);
        boostEndDate.set(Calendar.MINUTE, boostEndMinute);
        boostEndDate.set(Calendar.DATE, 2);
        nightTimeRestrictedDate.set(Calendar.HOUR_OF_DAY, nightTimeRestrictedHour);
        nightTimeRestrictedDate.set(Calendar.MINUTE, nightTimeRestrictedMinute);
        nightTimeRestrictedDate.set(Calendar.DATE, 2);

        if (nightTimeRestricted) {

            // These shifting checks compare hours only; minutes count only in the final after and
            // before tests.
            if (boostEndDate.get(Calendar.HOUR_OF_DAY) < nightTimeRestrictedDate.get(Calendar.HOUR_OF_DAY)) {
                boostEndDate.set(Calendar.DATE, 2);
            }

            // current hour is before both the restriction hour and the boost end hour
            if (boostEndDate.get(Calendar.HOUR_OF_DAY) > currentDay.get(Calendar.HOUR_OF_DAY) &&
                    boostEndDate.get(Calendar.HOUR_OF_DAY) > nightTimeRestrictedDate.get(Calendar.HOUR_OF_DAY) &&
                    nightTimeRestrictedDate.get(Calendar.HOUR_OF_DAY) > currentDay.get(Calendar.HOUR_OF_DAY)) {
                // Moving the boost end to the previous day puts the present time inside the window
                // from boost end to restriction.
                boostEndDate.set(Calendar.DATE, 1);
                nightTimeRestrictedDate.set(Calendar.DATE, 2);
            }

            // is restricted end before boost end?
            if (nightTimeRestrictedDate.get(Calendar.HOUR_OF_DAY) < boostEndDate.get(Calendar.HOUR_OF_DAY)) {
                // A restriction hour earlier than the boost end hour is taken as the next day. For
                // example, boost end 23:00 and restriction 06:00 become day 2 at 23:00 and day 3
                // at 06:00.
                nightTimeRestrictedDate.set(Calendar.DATE, 3);
            }

            // Rebuilt from year, month, day, hour and minute only, so its seconds and milliseconds
            // are zero.
            GregorianCalendar currentDate = new GregorianCalendar(currentDay.get(Calendar.YEAR),
                    currentDay.get(Calendar.MONTH),
                    currentDay.get(Calendar.DATE),
                    currentDay.get(Calendar.HOUR_OF_DAY),
                    currentDay.get(Calendar.MINUTE));

            // Both bounds are strict: a present time equal to either moment is not restricted.
            if (currentDate.after(boostEndDate)) {
                if (currentDate.before(nightTimeRestrictedDate)) {
                    restricted = true;
                }
            }
        }
        return restricted;
    }

    /**
     * The activity is finished only after a successful disconnect. On failure the screen stays
     * open and the error is only logged. Without a connected fan there is nothing to disconnect.
     */
    void disconnect() {
        Log.d("Disc", "Disconnect method called");
        if (ACDeviceConnectionManager.getInstance().getDevice() == null) {
            return;
        }
        ACDeviceConnectionManager
                .getInstance()
                .getDevice()
                .disconnect()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(v -> {
                    Log.d("Disc", "Success");
                    // With no activity assigned, the disconnect still completes but no screen is
                    // closed.
                    if (activeView != null) {
                        activeView.finish();
                    }
                }, e -> {
                    Log.e("Disc", "Failure", e);
                });
    }

    /**
     * Resets the fan's settings without deleting the stored record; afterwards the screen just
     * closes.
     */
    @Subscribe
    public void onEvent(ResetValuesEvent event) {
        resetValues();
    }

    private void resetValues() {
        // Stages a different reset code from reset(); it is sent by the programParams call below.
        ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.RESET.getName(), (byte) 85);

        ACDeviceConnectionManager
                .getInstance()
                .getDevice()
                .programParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(v -> {
                    ACDeviceConnectionManager
                            .getInstance()
                            .getDevice()
                            .disconnect()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(v1 -> {
                                        // The screen is finished only after both the write and the
                                        // disconnect succeed; unlike reset(), nothing is deleted.
                                        if (activeView != null)
                                            activeView.finish();
                                    },
                                    e -> {
                                        Log.e(TAG, "resetValues: disconnect failed", e);
                                    });
                }, e -> {
                    // On a failed write the fan stays connected and the screen stays open.
                    Toast.makeText(
                            VolutionBusinessModule.getInstance().getContext(),
                            R.string.failed_to_write_to_fan,
                            Toast.LENGTH_SHORT)
                            .show();
                });

    }

    @Subscribe
    public void onEvent(DeleteEvent event) {
        delete();
    }

    private void delete() {
        // Requires a connected device, because the id is taken from it.
        String fanId = ACDeviceConnectionManager.getInstance().getDevice().getDeviceId();
        // Read before the delete so that the sticky event below still carries the record.
        SvaraDevice device =
                SvaraDatabaseStorage.getInstance(VolutionBusinessModule.getInstance().getContext()).readAddedDevice(fanId);
        SvaraDatabaseStorage.getInstance(VolutionBusinessModule.getInstance().getContext()).deleteAddedDevice(fanId, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                RestartApplication restartApplication = new RestartApplication();
                // The restart runs only from the storage success callback; on error the failure is
                // logged and the app keeps running.
                restartApplication.restart(activeView);
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(getClass().getName(), "delete VolutionDevice", error);
            }
        });
        // Posted right after deleteAddedDevice is called, without waiting for either callback.
        // Because it is sticky, subscribers that register later still receive it.
        EventBus.getDefault().postSticky(new StickyDeleteAddedDeviceEvent(device));
    }

    /**
     * Writes a fan's unit choice to storage on a background thread. The id and unit are fixed when
     * it is built, and an AsyncTask runs only once, so each change needs a new instance.
     */
    protected class WriteUnitDataToStore extends AsyncTask<Void, Integer, Void> {

        final int activeDeviceUnit;
        final String activeDeviceId;
        final Context mContext;

        public WriteUnitDataToStore(Context context, String deviceId, int deviceUnit) {
            this.activeDeviceId = deviceId;
            this.activeDeviceUnit = deviceUnit;
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Storage is reached through the business module context.
            SvaraDatabaseStorage.getInstance(VolutionBusinessModule.getInstance().getContext())
                    .writeUnit(activeDeviceId, activeDeviceUnit);
            return null;
        }
    }
}
