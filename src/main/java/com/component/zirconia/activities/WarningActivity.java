/*
 * Lists the devices in a RecyclerView through WarningInfoListAdapter. onCreate sets up the adapter
 * and then calls readDevices. The device list is delivered to fillDeviceList, which adds each item
 * to the adapter.
 */
package com.component.zirconia.activities;

import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;
import com.component.zirconia.adapters.WarningInfoListAdapter;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.presenter.WarningPresenter;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;

/**
 * The unit's devices with the state of each. The stored devices are shown; with none stored they
 * are read from the master first.
 */
@RequiresPresenter(WarningPresenter.class)
public class WarningActivity extends BaseActivity<WarningPresenter> {

    private WarningInfoListAdapter mAdapter;

    public WarningActivity() {
        super(R.layout.warning_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(getString(R.string.TextWarnings));
        mToolbar.setTitleTextColor(Color.WHITE);

        RecyclerView list = findViewById(R.id.warning_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new WarningInfoListAdapter(this, new ArrayList<>());
        // The adapter is attached before readDevices because the device list is written into
        // mAdapter.
        list.setAdapter(mAdapter);
        readDevices();
    }

    @Override
    protected void fillDeviceList(List<DeviceItem> devices) {
        // Items are added in the order delivered, after any rows the adapter already holds.
        for (DeviceItem item : devices) {
            mAdapter.addDevice(item);
        }
    }
}
