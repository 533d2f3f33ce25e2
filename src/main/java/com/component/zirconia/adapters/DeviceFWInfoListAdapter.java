/*
 * Lists devices with their name, firmware version, type icon and firmware-update status in a
 * RecyclerView. The adapter works on the list passed to it rather than a copy: clear, addDevice
 * and updateDevice edit that list and refresh every row, and getDevices hands the same list back.
 * Each row is a FWDeviceInfoViewItem created in onCreateViewHolder and filled from the device at
 * its position in onBindViewHolder.
 */
package com.component.zirconia.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.view.FWDeviceInfoViewItem;

import java.util.List;

public class DeviceFWInfoListAdapter extends RecyclerView.Adapter<DeviceFWInfoListAdapter.ViewHolder> {

    private final Context mContext;

    private List<DeviceItem> mAvailableDevices;

    public DeviceFWInfoListAdapter(Context context, List<DeviceItem> devices) {
        mContext = context;
        mAvailableDevices = devices;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String deviceName = mAvailableDevices.get(position).getDeviceName();

        int deviceVersion = mAvailableDevices.get(position).getFwVersion();

        int deviceType = mAvailableDevices.get(position).getDeviceType();

        int updateStatus = mAvailableDevices.get(position).getFwUpdateStatus();

        // The cast relies on onCreateViewHolder always creating FWDeviceInfoViewItem rows.
        FWDeviceInfoViewItem deviceItem = (FWDeviceInfoViewItem) holder.itemView;

        //Set Device name, icon, version and status
        setDeviceName( deviceItem, deviceName);
        setDeviceFWInfo(deviceItem, deviceVersion);
        // The device type selects the icon, and the update status integer is passed on unchanged
        // for the status icon.
        setDeviceIcon(deviceItem, deviceType);
        setStatusIcon(deviceItem, updateStatus);
    }

    private void setDeviceName( FWDeviceInfoViewItem homeScreenViewItem, String name) {
        homeScreenViewItem.setDeviceName(name);
    }

    private void setDeviceIcon( FWDeviceInfoViewItem homeScreenViewItem, int iconType) {
        homeScreenViewItem.setDeviceType(iconType);
    }

    private void setStatusIcon( FWDeviceInfoViewItem homeScreenViewItem, int status) {
        homeScreenViewItem.setUpdateStatus(status);
    }

    private void setDeviceFWInfo( FWDeviceInfoViewItem homeScreenViewItem, int fwversion) {
        homeScreenViewItem.setDeviceFWVersion(fwversion);
    }

    public void clear() {
        // With a null list, clear and addDevice do nothing.
        if(mAvailableDevices != null) {
            mAvailableDevices.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Add new device to devices list
     * @param device
     */
    public void addDevice(DeviceItem device) {
        if (mAvailableDevices != null) {
            mAvailableDevices.add(device);
            notifyDataSetChanged();
        }
    }

    public void updateDevice(DeviceItem item)
    {
        // Devices are matched by type, not by identity: every listed device whose type equals
        // item's type takes item's update status, so two type-3 devices both change when a type-3
        // item arrives. The other fields of item are ignored.
        for(DeviceItem device: mAvailableDevices)
        {
            if(device.getDeviceType() == item.getDeviceType())
            {
                device.setFwUpdateStatus(item.getFwUpdateStatus());
            }
        }
        // Every row is refreshed even when no device matched.
        notifyDataSetChanged();
    }

    public List<DeviceItem> getDevices()
    {
        // Returns the live list, so changes made through it skip the notify calls.
        return mAvailableDevices;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //inflate view item layout
        FWDeviceInfoViewItem item =  new FWDeviceInfoViewItem(viewGroup.getContext());
        return new ViewHolder(item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(FWDeviceInfoViewItem listItem) {
            super(listItem);
            ButterKnife.bind(this, listItem);
        }
    }
    @Override
    public int getItemCount() {
        return mAvailableDevices.size();
    }

}
