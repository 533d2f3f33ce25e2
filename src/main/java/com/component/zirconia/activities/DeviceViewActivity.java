/*
 * Shows the devices held in Zirconia storage as one master entry (the first stored item) plus a
 * list of the others, and keeps that display in step with reads done by the presenter. On resume
 * it registers for EventBus events and either draws the stored list at once or, when the list is
 * empty, shows a progress dialog and asks the presenter to read device info. The
 * DeviceReadingCompleteEvent handler then redraws from storage and closes the dialog.
 * Swipe-to-refresh clears the stored device info and rereads the global banner, whose completion
 * event reinitialises the header and starts a device read without a dialog.
 */
package com.component.zirconia.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;
import com.component.zirconia.event.CancelSearchDeviceEvent;
import com.component.zirconia.event.DeviceReadingCompleteEvent;
import com.component.zirconia.event.GlobalBannerReadingCompleteEvent;
import com.component.zirconia.event.OpenDeviceInfoEvent;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.presenter.DeviceViewPresenter;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;
import com.component.zirconia.view.DeviceViewItem;
import com.component.zirconia.view.SlaveDevicesView;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.utils.dialogs.ProgressDialogFragment;

import java.util.List;

import nucleus.factory.RequiresPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@RequiresPresenter(DeviceViewPresenter.class)
public class DeviceViewActivity extends BaseActivity<DeviceViewPresenter> {

    @BindView(R.id.slave_device_view)
    protected SlaveDevicesView mSlaveDevicesView;

    @BindView(R.id.master_device_view)
    protected DeviceViewItem mMasterDeviceViewItem;

    @BindView(R.id.slave_device_title)
    protected TextView mSlaveDeviceTitle;

    @BindView(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Non-null only while a progress dialog is showing or waiting for its delayed dismiss;
     * readDeviceViewHeader checks it so a second dialog is never stacked on the first.
     */
    private DialogFragment mProgressDialog;

    public DeviceViewActivity() {
        super(R.layout.device_view_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The toolbar title is the display name of the active device in the separate Svara
        // storage, and it is read once at creation.
        final String deviceName = SvaraDatabaseStorage.getInstance(this).readAddedDevice(SvaraDatabaseStorage.getInstance(this).getActiveDeviceId()).getDisplayName();

        mToolbar.setTitle(deviceName);
        mToolbar.setTitleTextColor(Color.WHITE);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Views are hidden while data is reread; only fillMasterDeviceInfo makes them
                // visible again and stops the refresh spinner.
                mSlaveDeviceTitle.setVisibility(View.INVISIBLE);
                mMasterDeviceViewItem.setVisibility(View.INVISIBLE);
                mSlaveDevicesView.setVisibility(View.GONE);
                mSlaveDevicesView.clear();

                // First clear the existing list.
                ZirconiaDatabaseStorage.getInstance(getApplicationContext()).clearDeviceInfo();

                // Read the global banner info again.
                getPresenter().readGlobalBannerInfo();
            }
        });
    }

    @Subscribe
    public void onGlobalBannerReadingCompleted(GlobalBannerReadingCompleteEvent event) {
        // Reinitialize the header.
        header.init(this);
        // Passes false so no progress dialog appears; the swipe spinner keeps running until
        // fillMasterDeviceInfo stops it.
        refreshData(false);
    }

    private void refreshData(boolean showDialog) {
        readDeviceViewHeader(showDialog);
    }

    @Override
    protected void onResume() {
        // register device item updates
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws if the same subscriber registers twice, hence the check before
            // registering.
            EventBus.getDefault().register(this);
        }

        List<DeviceItem> deviceItems = ZirconiaDatabaseStorage.getInstance(getApplicationContext()).readAddedDevices();
        // Slave entries are cleared before they are refilled, either below or later by the
        // read-completion handler.
        mSlaveDevicesView.clear();
        // An empty store means nothing has been read yet, so a full read with a progress dialog
        // starts; otherwise the stored data is shown without a new read.
        if (deviceItems.isEmpty()) {
            mSlaveDeviceTitle.setVisibility(View.INVISIBLE);
            mMasterDeviceViewItem.setVisibility(View.INVISIBLE);
            mSlaveDevicesView.setVisibility(View.GONE);
            refreshData(true);
        } else {
            fillDeviceInfo(deviceItems);
            onCompletedDeviceView();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so completion events that arrive while paused
        // are not delivered here.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void readDeviceViewHeader(boolean showDialog) {
        if (showDialog && mProgressDialog == null) {
            mProgressDialog = new ProgressDialogFragment();
            mProgressDialog.show(getSupportFragmentManager(), "ProgressDialogFragment");
        }

        // The result arrives later through onDeviceReadingCompleted, which closes the dialog
        // opened above.
        getPresenter().readDeviceInfo(this);
    }

    @Subscribe
    public void onDeviceReadingCompleted(DeviceReadingCompleteEvent event) {
        // do gui update here
        fillDeviceInfo(ZirconiaDatabaseStorage.getInstance(getApplicationContext()).readAddedDevices());
        onCompletedDeviceView();
    }

    /**
     * Update the GUI.
     *
     * @param devicesList: Stored added devices.
     */
    private void fillDeviceInfo(List<DeviceItem> devicesList) {

        // Devices are counted by kind: anything that is not a repeater counts as a zircon.
        int added_zircon = 0;
        int added_relay = 0;

        for (DeviceItem device : devicesList) {
            if (!device.isDeviceRepeater()) {
                added_zircon += 1;
            } else {
                added_relay += 1;
            }
        }

        // Three or more repeaters turn the repeater option off; for example, 2 repeaters leave it
        // enabled and 3 disable it.
        if (added_relay > 2) {
            SharedPreferencesManager.getInstance().setEnableRepeaterOption(false);
        } else {
            SharedPreferencesManager.getInstance().setEnableRepeaterOption(true);
        }

        // No repeaters among the added devices.
        if (added_zircon == devicesList.size()) {
            // The flag is only ever cleared here, never set; an empty list also matches (0 == 0),
            // so the flag is cleared then too.
            SharedPreferencesManager.getInstance().setRepeaterEnabled(false);
        }

        // Index 0 becomes the master and every later item a slave; with an empty list nothing is
        // drawn, so the views stay hidden and the spinner is not stopped.
        for (int i = 0; i < devicesList.size(); i++) {
            if (i == 0) {
                fillMasterDeviceInfo(devicesList.get(i));
            } else {
                fillSlaveDeviceInfo(devicesList.get(i));
            }
        }
    }

    public void fillMasterDeviceInfo(DeviceItem getMasterDevice) {
        mMasterDeviceViewItem.setDeviceName(getMasterDevice.getDeviceName());
        mMasterDeviceViewItem.setDeviceIcon(getMasterDevice.getDeviceType());
        mMasterDeviceViewItem.setZoneSpinnerEnable(false);
        mMasterDeviceViewItem.setTemperatureViewVisibility(getMasterDevice.getDeviceType());
        mMasterDeviceViewItem.setTemperatureValue(getMasterDevice.getTemperatureValue());
        mMasterDeviceViewItem.setHumidityValue(getMasterDevice.getHumidityValue());
        mMasterDeviceViewItem.setItemClickListener(view -> {
            // Posts 0, the master's index in the stored list.
            EventBus.getDefault().post(new OpenDeviceInfoEvent(0));
        });

        mMasterDeviceViewItem.setVisibility(View.VISIBLE);

        mSlaveDeviceTitle.setVisibility(View.VISIBLE);
        mSlaveDevicesView.setVisibility(View.VISIBLE);
        // This is the only place the swipe refresh spinner is stopped.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void fillSlaveDeviceInfo(DeviceItem getSlaveDevice) {
        mSlaveDevicesView.updateDeviceList(getSlaveDevice);
    }

    public void onCompletedDeviceView() {
        if (mProgressDialog != null) {
            // Dismissal runs 100 ms later on this thread's looper, and the field is cleared only
            // inside the runnable, so a readDeviceViewHeader call within that window sees a
            // non-null field and opens no new dialog.
            new Handler().postDelayed(() -> {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }, 100);
        }
        mSlaveDevicesView.onViewUpdated();
    }

    /**
     * deviceId is matched against getId() of the stored items, not against their positions.
     */
    public void showSearchDeviceDialog(final int deviceId) {
        View content = LayoutInflater.from(this).inflate(R.layout.identify_device_layout, null);

        ImageView simpleImage = content.findViewById(R.id.dialog_imageview);
        simpleImage.setBackgroundResource(R.drawable.color_transition);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.TextLookForDevice))
                .setMessage(getString(R.string.TextIdentifyDevice))
                .setPositiveButton(android.R.string.cancel, (d, which) -> {
                    // Both buttons post CancelSearchDeviceEvent, so the search stops however the
                    // dialog closes; setCancelable(false) removes back-button dismissal as a way
                    // out.
                    EventBus.getDefault().post(new CancelSearchDeviceEvent());
                })
                .setNegativeButton(R.string.TextRenameDevice, (d, which) -> {
                    EventBus.getDefault().post(new CancelSearchDeviceEvent());
                    Intent intent = new Intent(this, DeviceInfoActivity.class);
                    // The details take the device's position in the stored list, not its id.
                    List<DeviceItem> devices = ZirconiaDatabaseStorage.getInstance(this).readAddedDevices();
                    int position = 0;
                    // The id must be present in the stored list; for stored ids [7, 12, 3] and
                    // deviceId 3 the scan stops at position 2.
                    while (devices.get(position).getId() != deviceId) {
                        position++;
                    }
                    intent.putExtra("deviceId", position);
                    intent.putExtra("isShowRenameDialog", true);
                    startActivity(intent);
                })
                .setCancelable(false)
                .setView(content)
                .create();

        // AlertDialog buttons exist only after show(), so they are styled after this call.
        dialog.show();

        Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        posButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        posButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
        negButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        negButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));

        AnimationDrawable frameAnimation = (AnimationDrawable) simpleImage.getBackground();
        // Starts the frame animation that was set as the image background above.
        frameAnimation.start();
    }

    public void removeDevice(final int addr) {
        // The device is removed from storage first, then from the displayed slave list.
        ZirconiaDatabaseStorage.getInstance(this).removeDevice(addr);

        // Stays 0 when no slave matches addr, in which case the first slave entry is removed.
        int index = 0;
        List<DeviceItem> deviceItemList = mSlaveDevicesView.getAvailableDevices();
        for (int i = 0; i < deviceItemList.size(); i++) {
            if (deviceItemList.get(i).getDeviceAddr() == addr) {
                index = i;
                break;
            }
        }
        mSlaveDevicesView.removeDevice(index);
    }

    public void showRadioPerformanceScreen(final int addr) {
        Intent intent = new Intent(this, RadioPerformanceActivity.class);
        // False marks a view of performance for an existing device rather than setup, and addr
        // tells that screen which device to show.
        intent.putExtra("IsRadioSetupMode", false);
        intent.putExtra("SearchDeviceAddr", addr);
        startActivity(intent);
    }

    /**
     * Shows a single OK notice; setCancelable(false) means only that button closes it.
     */
    public void showRadioPerformanceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.TxtRepeaterChangesEnabled));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button posButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        posButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        posButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
    }
}
