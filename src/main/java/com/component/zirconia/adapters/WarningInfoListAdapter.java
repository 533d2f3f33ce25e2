/*
 * Lists devices as WarningDeviceInfoViewItem rows, each with the device's name, type icon and
 * status. The device list is held by reference, and addDevice appends to it and rebinds every row.
 * Rows get no click handling.
 */
package com.component.zirconia.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.view.WarningDeviceInfoViewItem;

import java.util.List;

public class WarningInfoListAdapter extends RecyclerView.Adapter<WarningInfoListAdapter.ViewHolder> {

    private List<DeviceItem> mAvailableDevices;
    private final Context mContext;

    public WarningInfoListAdapter(final Context context, final List<DeviceItem> deviceList) {
        this.mContext = context;
        this.mAvailableDevices = deviceList;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String deviceName = mAvailableDevices.get(position).getDeviceName();
        // The device type is what selects the row icon.
        int deviceIcon = mAvailableDevices.get(position).getDeviceType();
        int deviceStatus = mAvailableDevices.get(position).getDeviceStatus();

        WarningDeviceInfoViewItem warningDeviceInfoViewItem = (WarningDeviceInfoViewItem) holder.itemView;
        setDeviceName(warningDeviceInfoViewItem, deviceName);
        setDeviceIcon(warningDeviceInfoViewItem, deviceIcon);
        // The view receives the whole DeviceItem rather than a single status value.
        setDeviceStatus(warningDeviceInfoViewItem,mAvailableDevices.get(position));
    }

    private void setDeviceName(WarningDeviceInfoViewItem view, String deviceName) {
        view.setDeviceName(deviceName);
    }

    private void setDeviceIcon(WarningDeviceInfoViewItem view, int deviceIconType) {
        view.setDeviceIcon(deviceIconType);
    }

    private void setDeviceStatus(WarningDeviceInfoViewItem view, DeviceItem item) {
        view.setDeviceStatus(item);
    }

    public void addDevice(DeviceItem deviceItem) {
        // Does nothing when the list is null. Otherwise each append is followed by a full
        // notifyDataSetChanged, even though only one row is new.
        if(mAvailableDevices != null){
            mAvailableDevices.add(deviceItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WarningDeviceInfoViewItem itemView = new WarningDeviceInfoViewItem(parent.getContext());
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return mAvailableDevices.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(WarningDeviceInfoViewItem itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
