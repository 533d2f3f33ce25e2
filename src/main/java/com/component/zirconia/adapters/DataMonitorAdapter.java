/*
 * Shows one row per device, with its name and total running hours, in a RecyclerView. The adapter
 * keeps the list it was given rather than a copy, so clear and addDevice also change the caller's
 * list. Each change refreshes every row through notifyDataSetChanged.
 */
package com.component.zirconia.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.view.DataMonitorViewItem;

import java.util.List;

public class DataMonitorAdapter extends RecyclerView.Adapter<DataMonitorAdapter.ViewHolder> {

    private final Context mContext;

    private List<DeviceItem> mAvailableDevices;

    public DataMonitorAdapter(Context context, List<DeviceItem> devices) {
        mContext = context;
        mAvailableDevices = devices;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Both values come from the device at the same position, so rows map one to one onto
        // mAvailableDevices.
        String deviceName = mAvailableDevices.get(position).getDeviceName();
        int totalHrsRun = mAvailableDevices.get(position).getTotalHrsRunValue();

        // The cast relies on onCreateViewHolder always building a DataMonitorViewItem.
        DataMonitorViewItem dataItem = (DataMonitorViewItem) holder.itemView;

        setDeviceName(dataItem, deviceName);
        setTotalHourRunning(dataItem, totalHrsRun);
    }

    private void setDeviceName( DataMonitorViewItem homeScreenViewItem, String name) {
        homeScreenViewItem.setDeviceName(name);
    }

    private void setTotalHourRunning( DataMonitorViewItem homeScreenViewItem, int hrs) {
        homeScreenViewItem.setTotalHourRunning(hrs);
    }

    public void clear() {
        // With a null list, clear and addDevice do nothing instead of throwing, but getItemCount
        // still needs a non-null list.
        if (mAvailableDevices != null) {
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

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //inflate view item layout
        DataMonitorViewItem item =  new DataMonitorViewItem(viewGroup.getContext());
        return new ViewHolder(item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(DataMonitorViewItem listItem) {
            super(listItem);
            ButterKnife.bind(this, listItem);
        }
    }
    @Override
    public int getItemCount() {
        // The count follows the live list, so items added directly to the caller's list appear
        // only after a notify call.
        return mAvailableDevices.size();
    }

}
