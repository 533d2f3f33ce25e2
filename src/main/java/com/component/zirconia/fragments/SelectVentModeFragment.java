/*
 * Dialog for editing one stored zone's ventilation mode, fan speed and ventilation time. On
 * creation it reads the zone at the given position from the local database and sets the mode pager
 * and both seek bars from it. The seek bar listeners then keep the chosen list indexes in fields.
 * Save maps the pager page back to a mode value and pushes four parameters to the device when one
 * exists. It then writes the zone back inside a transaction and posts UpdateVentModeEvent before
 * closing.
 */
package com.component.zirconia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.zirconia.R;
import com.component.zirconia.adapters.VentModeAdapter;
import com.component.zirconia.event.UpdateVentModeEvent;
import com.component.zirconia.models.ZoneItem;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;
import com.google.android.material.tabs.TabLayout;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelectVentModeFragment extends DialogFragment {

    @BindView(R.id.view_pager)
    protected ViewPager mViewPager;
    @BindView(R.id.tab_dots)
    protected TabLayout mTabLayout;
    @BindView(R.id.seekBar_fan_speed)
    protected SeekBar mSeekBarFanSpeed;
    @BindView(R.id.seekBar_ventilation_time)
    protected SeekBar mSeekBarVentilationTime;
    @BindView(R.id.fan_speed_value)
    protected TextView mFanSpeedValue;
    @BindView(R.id.vent_time_value)
    protected TextView mVentTimeValue;

    /**
     * These hold each seek bar's progress, used as indexes into the two interval lists below. They
     * start from the stored values and follow every change.
     */
    private int mFanSpeedPosition, mVentTimePosition;
    private int mPosition;
    /**
     * Fan speed levels for seek bar positions 0 to 3; saving sends the level, not the index.
     */
    private List<Integer> mFanSpeedIntervalList =
            new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4));
    /**
     * Ventilation time choices in hours for positions 0 to 3. Saving multiplies by 3600, so
     * position 2 gives 4 hours, which is 14400 seconds.
     */
    private List<Integer> mTimeIntervalList =
            new ArrayList<Integer>(Arrays.asList(1, 2, 4, 8));
    /**
     * Success callback for updateParam; it takes no action on the result.
     */
    protected Action1 onSuccess = new Action1() {

        public void call(Object o) {

        }
    };

    /**
     * Default error callback; it takes no action on the throwable.
     */
    protected Action1 onError = new Action1<Throwable>() {

        @Override
        public void call(Throwable throwable) {

        }
    };

    /**
     * Used when the system re-creates the dialog; the position comes back from the arguments.
     */
    public SelectVentModeFragment() {

    }

    /**
     * The zone position goes into the arguments so onCreateView can read it back, including after
     * the dialog is re-created.
     */
    public SelectVentModeFragment(int position){
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ventilation_mode_dialog, container, false);
        ButterKnife.bind(this, view);
        // Position of the zone to edit, as passed to readAddedZone in both initializeSeekBars and
        // saveClick.
        mPosition = getArguments().getInt("position");

        VentModeAdapter adapter = new VentModeAdapter(getContext(), getChildFragmentManager(), true);
        mViewPager.setAdapter(adapter);
        // The true flag makes the dot tabs refresh when the pager adapter's content changes.
        mTabLayout.setupWithViewPager(mViewPager, true);

        // The pager adapter must already be set, since this selects a page in it. It also sets the
        // labels itself, because the listeners are not attached yet.
        initializeSeekBars();

        mSeekBarFanSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as a list index, so the bar's range must stay within 0
                // to 3. For example, progress 3 shows fan speed 4.
                mFanSpeedValue.setText(String.format(Locale.getDefault(), getString(R.string.FanSpeedValue), mFanSpeedIntervalList.get(progress)));
                mFanSpeedPosition = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekBarVentilationTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 2 shows 4 here; the label uses the hour value from the list, before the
                // 3600 conversion made on save.
                mVentTimeValue.setText(String.format(Locale.getDefault(), getString(R.string.VentTimeValue), mTimeIntervalList.get(progress)));
                mVentTimePosition = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return view;
    }

    private void initializeSeekBars() {
        // The zone at mPosition must exist, because its fields seed the pager and both bars.
        ZoneItem zoneItem = ZirconiaDatabaseStorage.getInstance(getContext()).readAddedZone(mPosition);
        int ventMode = zoneItem.getVentilationMode();
        // The stored mode is the master's value (3, 2, 1), shown on page 0, 1, 2.
        mViewPager.setCurrentItem(3 - ventMode);
        int fanSpeedValue = zoneItem.getFanSpeed();
        int timeValue = zoneItem.getVentilationTime();
        // Stored values are looked up by value, not by position, so a fan speed of 3 gives index
        // 2. A value that is not in the list gives -1, and the label calls below need both indexes
        // to be found.
        mFanSpeedPosition = mFanSpeedIntervalList.indexOf(fanSpeedValue);
        mVentTimePosition = mTimeIntervalList.indexOf(timeValue);
        mSeekBarFanSpeed.setProgress(mFanSpeedPosition);
        mSeekBarVentilationTime.setProgress(mVentTimePosition);
        mFanSpeedValue.setText(String.format(Locale.getDefault(), getString(R.string.FanSpeedValue), mFanSpeedIntervalList.get(mFanSpeedPosition)));
        mVentTimeValue.setText(String.format(Locale.getDefault(), getString(R.string.VentTimeValue), mTimeIntervalList.get(mVentTimePosition)));
    }

    @OnClick(R.id.save)
    public void saveClick() {

        ZoneItem zoneItem = ZirconiaDatabaseStorage.getInstance(getContext()).readAddedZone(mPosition);
        int vent_Mode = mViewPager.getCurrentItem();
        // Maps the selected page to the device's ventilation mode value
        int ventMode = 0;
        // This is the inverse of the mapping in initializeSeekBars: page 0 gives 3 and page 2
        // gives 1. A page outside 0 to 2 leaves the value at 0.
        switch (vent_Mode){
            case 0:
                ventMode = 3;
                break;
            case 1:
                ventMode = 2;
                break;
            case 2:
                ventMode = 1;
                break;
        }
        // With a device, these four values are set on it before sendUpdateCommand asks it to
        // update.
        if (ACDeviceConnectionManager.getInstance().getDevice() != null) {
            ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.ZONE_ID.getName(), zoneItem.getZoneId());
            ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_MODE.getName(), ventMode);
            // Sends the speed level from the list (1 to 4), not the seek bar index.
            ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_FAN_SPEED.getName(), mFanSpeedIntervalList.get(mFanSpeedPosition));
            // Sends the time in seconds, so 8 hours from the list becomes 28800.
            ACDeviceConnectionManager.getInstance().getDevice().setParam(ZirconiaDevice.Param.VENTILATION_TIME.getName(), mTimeIntervalList.get(mVentTimePosition) * 3600);
        }
        // This is called even when there is no device. sendUpdateCommand then does nothing, but
        // the zone is still saved locally below.
        sendUpdateCommand("ventilation_mode", onError);

        // The edits below change zoneItem in memory, and updateZoneItem writes them between
        // openTransaction and closeTransaction.
        ZirconiaDatabaseStorage.getInstance(getContext()).openTransaction();
            // Stored as the master's value, as a zone read stores it.
            zoneItem.setVentilationMode(ventMode);
            zoneItem.setFanSpeed(mFanSpeedIntervalList.get(mFanSpeedPosition));
            zoneItem.setVentilationTime(mTimeIntervalList.get(mVentTimePosition)*3600);
            // Marks the zone timer as running from the moment of saving.
            zoneItem.setTimerActive(true);
            // The timer starts one second below the full time, so 1 hour gives 3599.
            zoneItem.setTimer(mTimeIntervalList.get(mVentTimePosition)*3600-1);
        ZirconiaDatabaseStorage.getInstance(getContext()).updateZoneItem(zoneItem);
        ZirconiaDatabaseStorage.getInstance(getContext()).closeTransaction();
        // The event is posted after closeTransaction, so the zone is already written when it goes
        // out.
        EventBus.getDefault().post(new UpdateVentModeEvent());
        // The dialog closes at once. The device update runs asynchronously, and its outcome only
        // reaches the callbacks.
        dismiss();
    }

    @OnClick(R.id.cancel)
    public void cancelClick() {
        // Closes without writing anything; seek bar changes lived only in fields.
        dismiss();
    }

    /**
     * Sends a request to update the parameter on the device, connecting first if needed
     * @param parameterName
     */
    private void sendUpdateCommand(String parameterName, Action1<Throwable> onError) {

        // The cast assumes the manager's device is a ZirconiaDevice. A null device skips the whole
        // update.
        ZirconiaDevice device = (ZirconiaDevice) ACDeviceConnectionManager.getInstance().getDevice();

        if (device != null) {
            if (!device.isConnected()) {
                // When the device is disconnected, it connects first on an io thread, and
                // updateParam is issued only after connect emits. On a connect error the lambda
                // does nothing, so no update is sent.
                device.connect().observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(connected -> {
                            device.updateParam(parameterName).observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(onSuccess, onError);
                        }, throwable -> {
                        });
            } else {
                // When already connected, updateParam runs on an io thread and reports to
                // onSuccess or the passed onError on the main thread.
                device.updateParam(parameterName).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(onSuccess, onError);
            }
        }
    }
}
