/*
 * Shows and edits one stored device of the unit. onCreate picks the device from the stored list by
 * the deviceId extra and adds its info rows to DeviceInfoView. Device types 2 and 3 also get a
 * polarity button. A rename comes back from ChangeDeviceNameDialog through callback, and a
 * polarity tap goes through changeFanPolarity. Both send the change to the master via the
 * presenter, set it on the stored item inside a store transaction, then refresh what is shown.
 */
package com.component.zirconia.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.component.zirconia.R;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.presenter.DeviceInfoPresenter;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;
import com.component.zirconia.view.DeviceInfoView;
import com.selvitia.utils.dialogs.ChangeDeviceNameDialog;
import com.selvitia.utils.dialogs.ProgressDialogFragment;
import com.selvitia.utils.listeners.GenericCallbackWithString;

import java.util.Locale;

import nucleus.factory.RequiresPresenter;

/**
 * Details of one device of the unit (extra "deviceId": its index in the stored list, the master
 * being 0): icon, name, firmware, readings and signal. The device can be renamed, and a fan unit's
 * polarity turned round; each change goes to the master and into the store.
 */
@RequiresPresenter(DeviceInfoPresenter.class)
public class DeviceInfoActivity extends BaseActivity<DeviceInfoPresenter> implements GenericCallbackWithString {
    /**
     * Longest name the rename dialog accepts.
     */
    private static final int MAX_DEVICE_NAME_LENGTH = 16;

    private DeviceItem mDeviceItem;
    private DeviceInfoView mDeviceInfoView;
    private Button mPolarityButton;
    /**
     * This screen's own progress dialog, shown during a rename and dismissed by hideProgress.
     */
    private DialogFragment mProgressDialog;

    public DeviceInfoActivity() {
        super(R.layout.device_info_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // deviceId must be a valid index into the stored list; with no extra, the first device,
        // the master, is shown.
        mDeviceItem = ZirconiaDatabaseStorage.getInstance(this).readAddedDevices().get(getIntent().getIntExtra("deviceId", 0));
        mToolbar.setTitle(mDeviceItem.getDeviceName());
        mToolbar.setTitleTextColor(Color.WHITE);

        // Rows: image, name, firmware, then CO2 or battery and signal, or the signal alone.
        int deviceType = mDeviceItem.getDeviceType();
        mDeviceInfoView = findViewById(R.id.device_info_view);
        mDeviceInfoView.addDeviceItemInfo(mDeviceItem);
        // Types 4, 5 and 6 get a fifth row; every other type gets four.
        int rowCount = (deviceType == 4 || deviceType == 5 || deviceType == 6) ? 5 : 4;
        for (int row = 0; row < rowCount; row++) {
            mDeviceInfoView.addInfo(row);
        }

        findViewById(R.id.device_info_rename).setOnClickListener(v -> showRenameDialog());
        mPolarityButton = findViewById(R.id.device_info_polarity);
        if (deviceType == 2 || deviceType == 3) {
            mPolarityButton.setVisibility(Button.VISIBLE);
            mPolarityButton.setOnClickListener(v -> changeFanPolarity());
            showPolarity();
        }

        // A caller can ask for the rename dialog to open as soon as the screen does.
        if (getIntent().getBooleanExtra("isShowRenameDialog", false)) {
            showRenameDialog();
        }
    }

    private void showRenameDialog() {
        ChangeDeviceNameDialog dialog = new ChangeDeviceNameDialog(MAX_DEVICE_NAME_LENGTH);
        dialog.setOldName(mDeviceItem.getDeviceName());
        dialog.show(getSupportFragmentManager(), ChangeDeviceNameDialog.TAG);
    }

    /**
     * The new name from the rename dialog.
     */
    @Override
    public void callback(String name) {
        mProgressDialog = new ProgressDialogFragment();
        mProgressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
        getPresenter().setDeviceName(mDeviceItem.getDeviceAddr(), name);

        ZirconiaDatabaseStorage storage = ZirconiaDatabaseStorage.getInstance(this);
        storage.openTransaction();
        // The name is set on the stored item between openTransaction and closeTransaction. The
        // toolbar and view are refreshed at once, without waiting for the master.
        mDeviceItem.setDeviceName(name);
        storage.closeTransaction();
        mToolbar.setTitle(name);
        mDeviceInfoView.update();
    }

    public void hideProgress() {
        // The null check makes a second call, or a call with no rename pending, do nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void changeFanPolarity() {
        // 1 becomes 0, and 0 or any other value becomes 1.
        int polarity = mDeviceItem.getFanPolarity() == 1 ? 0 : 1;
        getPresenter().changeFanPolarity(mDeviceItem.getDeviceAddr(), polarity);

        ZirconiaDatabaseStorage storage = ZirconiaDatabaseStorage.getInstance(this);
        storage.openTransaction();
        mDeviceItem.setFanPolarity(polarity);
        storage.closeTransaction();
        showPolarity();
    }

    private void showPolarity() {
        // A polarity of 1 reads as reversed; any other value reads as normal.
        mPolarityButton.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.TextFanPolarity),
                getString(mDeviceItem.getFanPolarity() == 1 ? R.string.TextPolarityReversed : R.string.TextPolarityNormal)));
    }
}
