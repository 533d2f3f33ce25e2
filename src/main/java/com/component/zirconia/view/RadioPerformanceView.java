/*
 * Wraps a RecyclerView from settings_option_select_view and passes list changes and queries on to
 * one RadioPerformanceAdapter, which is given mAvailableDevices when it is built. Callers clear
 * the list, add devices one at a time with a flag for the repeater setup flow, and read devices
 * back by position.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;
import com.component.zirconia.adapters.RadioPerformanceAdapter;
import com.component.zirconia.models.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the radio performance list (RadioPerformanceAdapter), one row per device.
 */
public class RadioPerformanceView extends RelativeLayout {
    /**
     * isEmpty checks this list directly, while getCount asks the adapter.
     */
    private final List<DeviceItem> mAvailableDevices = new ArrayList<>();
    private final RadioPerformanceAdapter mAdapter;

    /**
     * The only constructor takes AttributeSet, so this view is meant to be created from a layout.
     */
    public RadioPerformanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.settings_option_select_view, this);
        RecyclerView recyclerView = findViewById(R.id.option_select_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new RadioPerformanceAdapter(context, mAvailableDevices);
        recyclerView.setAdapter(mAdapter);
    }

    public void clear() {
        mAdapter.clear();
    }

    public void addDevice(DeviceItem item, boolean isRepeaterSetupScreenFlow) {
        mAdapter.addDevice(item, isRepeaterSetupScreenFlow);
    }

    public int getCount() {
        return mAdapter.getItemCount();
    }

    public DeviceItem getDeviceItem(int position) {
        return mAdapter.getDeviceItem(position);
    }

    public boolean isEmpty() {
        return mAvailableDevices.isEmpty();
    }
}
