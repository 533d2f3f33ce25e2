package com.component.zirconia.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;
import com.component.zirconia.adapters.DeviceFWInfoListAdapter;
import com.component.zirconia.event.DeviceReadingCompleteEvent;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.models.UpdateStatus;
import com.component.zirconia.models.ZirconiaDeviceFirmware;
import com.component.zirconia.presenter.FirmwareStatusPresenter;
import com.component.zirconia.view.FWDeviceInfoViewItem;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;

import org.greenrobot.eventbus.Subscribe;

/**
 * The unit's devices with their firmware version and update state: an image in the app's assets
 * newer than a device's firmware makes an update available; an image the master already holds
 * (the checksum of the asset for the device's kind) is ready to apply. Update uploads the images
 * the devices need (FirmwareUpdateStatusActivity); Apply installs the held ones, and the devices
 * are read again once they have restarted.
 */
@RequiresPresenter(FirmwareStatusPresenter.class)
public class FirmwareStatusActivity extends BaseActivity<FirmwareStatusPresenter> {
    private static final int REQUEST_UPDATE = 1;

    private DeviceFWInfoListAdapter mAdapter;
    private TextView mStatusText;
    private Button mUpdateButton;
    private Button mApplyButton;
    private boolean mApplying;

    public FirmwareStatusActivity() {
        super(R.layout.firmware_status_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(getString(R.string.TextFirmwareVersion));
        mToolbar.setTitleTextColor(Color.WHITE);

        RecyclerView list = findViewById(R.id.fw_device_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeviceFWInfoListAdapter(this, new ArrayList<>());
        list.setAdapter(mAdapter);
        mStatusText = findViewById(R.id.fw_status_text);
        mUpdateButton = findViewById(R.id.fw_update_button);
        mUpdateButton.setOnClickListener(v -> startActivityForResult(new Intent(this, FirmwareUpdateStatusActivity.class)
                .putExtra("zirconiaModels", modelsToUpdate()), REQUEST_UPDATE));
        mApplyButton = findViewById(R.id.fw_apply_button);
        mApplyButton.setOnClickListener(v -> getPresenter().sendApply());
        findViewById(R.id.fw_debug_button).setOnClickListener(v -> startActivity(new Intent(this, FirmwareUpdateStatusActivityDebug.class)));
    }

    /**
     * The presenter reads the assets through its view, which it holds from here on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mApplying) {
            return;
        }
        if (getPresenter().getFWFilesInfoList().isEmpty()) {
            getPresenter().getFWFilesInfo();
        }
        readDevices();
    }

    @Override
    @Subscribe
    public void onDeviceReadingCompleted(DeviceReadingCompleteEvent event) {
        mApplying = false;
        mStatusText.setText("");
        super.onDeviceReadingCompleted(event);
    }

    @Override
    protected void fillDeviceList(List<DeviceItem> devices) {
        mAdapter.clear();
        for (DeviceItem device : devices) {
            DeviceItem item = DeviceItem.copy(device);
            ZirconiaDeviceFirmware firmware = firmwareFor(item.getDeviceType());
            item.setFwUpdateStatus(firmware != null && firmware.getFwVersion() > item.getFwVersion()
                    ? FWDeviceInfoViewItem.STATUS_UPDATE_AVAILABLE : FWDeviceInfoViewItem.STATUS_UP_TO_DATE);
            mAdapter.addDevice(item);
        }
        getPresenter().readMasterImageInfo();
    }

    /**
     * The asset image for a device type, chosen as FirmwareUpdateStatusPresenter chooses it.
     */
    private ZirconiaDeviceFirmware firmwareFor(int deviceType) {
        for (ZirconiaDeviceFirmware firmware : getPresenter().getFWFilesInfoList()) {
            int type = firmware.getDeviceType();
            if (type == 1 && deviceType == 1 || type == 2 && (deviceType == 3 || deviceType == 2) || type == 3 && deviceType >= 4) {
                return firmware;
            }
        }
        return null;
    }

    /**
     * One device type per image that some device needs, in list order (the master first).
     */
    private int[] modelsToUpdate() {
        List<ZirconiaDeviceFirmware> images = new ArrayList<>();
        List<Integer> models = new ArrayList<>();
        for (DeviceItem device : mAdapter.getDevices()) {
            ZirconiaDeviceFirmware firmware = firmwareFor(device.getDeviceType());
            if (device.getFwUpdateStatus() == FWDeviceInfoViewItem.STATUS_UPDATE_AVAILABLE && !images.contains(firmware)) {
                images.add(firmware);
                models.add(device.getDeviceType());
            }
        }
        return models.stream().mapToInt(Integer::intValue).toArray();
    }

    public void onMasterImageInfoComplete(List<UpdateStatus> images) {
        for (UpdateStatus image : images) {
            for (DeviceItem device : mAdapter.getDevices()) {
                ZirconiaDeviceFirmware firmware = firmwareFor(device.getDeviceType());
                if (image.getIsImageValid() != 0 && firmware != null && firmware.getCrc() == image.getImageChecksum()) {
                    DeviceItem ready = new DeviceItem();
                    ready.setDeviceType(device.getDeviceType());
                    ready.setFwUpdateStatus(FWDeviceInfoViewItem.STATUS_READY_TO_APPLY);
                    mAdapter.updateDevice(ready);
                }
            }
        }
        mUpdateButton.setEnabled(hasStatus(FWDeviceInfoViewItem.STATUS_UPDATE_AVAILABLE));
        mApplyButton.setEnabled(hasStatus(FWDeviceInfoViewItem.STATUS_READY_TO_APPLY));
    }

    private boolean hasStatus(int status) {
        for (DeviceItem device : mAdapter.getDevices()) {
            if (device.getFwUpdateStatus() == status) {
                return true;
            }
        }
        return false;
    }

    /**
     * The devices restart with the new firmware; they are read again after the presenter's wait.
     */
    public void applyCompleted() {
        mApplying = true;
        mStatusText.setText(R.string.TextFwApplied);
        mUpdateButton.setEnabled(false);
        mApplyButton.setEnabled(false);
        getPresenter().checkUpdateState(this);
    }

    /**
     * The update screen ends with RESULT_OK once it has applied the uploaded images.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPDATE && resultCode == RESULT_OK) {
            applyCompleted();
        }
    }
}
