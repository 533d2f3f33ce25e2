/*
 * Lists the running hours of each device of the unit. onCreate calls the base readDevices, which
 * either passes the stored devices straight to fillDeviceList or fills the list once the device
 * read completes.
 */
package com.component.zirconia.activities;

import android.graphics.Color;
import android.os.Bundle;

import com.component.zirconia.R;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.presenter.DataMonitorPresenter;
import com.component.zirconia.view.DataMonitorView;

import java.util.List;

import nucleus.factory.RequiresPresenter;

/**
 * Running hours of each device of the unit. The stored devices are shown; with none stored they
 * are read from the master first.
 */
@RequiresPresenter(DataMonitorPresenter.class)
public class DataMonitorActivity extends BaseActivity<DataMonitorPresenter> {

    private DataMonitorView mDataMonitorView;

    public DataMonitorActivity() {
        super(R.layout.data_monitor_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(getString(R.string.TextRunningHours));
        mToolbar.setTitleTextColor(Color.WHITE);
        mDataMonitorView = findViewById(R.id.data_monitor_view);
        readDevices();
    }

    @Override
    protected void fillDeviceList(List<DeviceItem> devices) {
        // Cleared first, so each call shows just the devices passed and never repeats earlier
        // rows.
        mDataMonitorView.clear();
        for (DeviceItem item : devices) {
            mDataMonitorView.addDevice(item);
        }
    }
}
