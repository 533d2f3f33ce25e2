package com.component.zirconia.activities;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.component.zirconia.R;
import com.component.zirconia.event.DeviceReadingCompleteEvent;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.presenter.DataMonitorPresenter;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;
import com.component.zirconia.view.DataMonitorView;
import com.selvitia.utils.dialogs.ProgressDialogFragment;

import java.util.List;

import nucleus.factory.RequiresPresenter;

import org.greenrobot.eventbus.Subscribe;

/**
 * Running hours of each device of the unit. The stored devices are shown; with none stored they
 * are read from the master first.
 */
@RequiresPresenter(DataMonitorPresenter.class)
public class DataMonitorActivity extends BaseActivity<DataMonitorPresenter> {

    private DataMonitorView mDataMonitorView;
    private DialogFragment mProgressDialog;

    public DataMonitorActivity() {
        super(R.layout.data_monitor_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(getString(R.string.TextRunningHours));
        mToolbar.setTitleTextColor(Color.WHITE);
        mDataMonitorView = findViewById(R.id.data_monitor_view);

        List<DeviceItem> devices = ZirconiaDatabaseStorage.getInstance(this).readAddedDevices();
        if (devices.isEmpty()) {
            mProgressDialog = new ProgressDialogFragment();
            mProgressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
            getPresenter().readDeviceInfo(this);
        } else {
            fillDeviceInfo(devices);
        }
    }

    @Subscribe
    public void onDeviceReadingCompleted(DeviceReadingCompleteEvent event) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        fillDeviceInfo(ZirconiaDatabaseStorage.getInstance(this).readAddedDevices());
    }

    private void fillDeviceInfo(List<DeviceItem> devices) {
        mDataMonitorView.clear();
        for (DeviceItem item : devices) {
            mDataMonitorView.addDevice(item);
        }
    }
}
