/*
 * Feeds a RecyclerView with one RadioPerformanceViewItem row per DeviceItem, showing its address,
 * name, type icon, repeater status and two signal strengths. The list given to the constructor is
 * held by reference, so addDevice and clear change the caller's list in place and then rebind
 * every row. One adapter-wide flag, set by each addDevice call, changes how signal values are
 * shown and turns off the repeater option. A row tap posts a DeviceSelectedEvent with the row
 * position, and getDeviceItem maps that position back to the device.
 */
package com.component.zirconia.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.component.zirconia.event.DeviceSelectedEvent;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.utils.Utils;
import com.component.zirconia.view.RadioPerformanceViewItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RadioPerformanceAdapter extends RecyclerView.Adapter<RadioPerformanceAdapter.ViewHolder> {

    private List<DeviceItem> mAvailableDevices;
    private final Context mContext;
    /**
     * Set only by addDevice, so the most recent call decides it for every row. clear leaves it as
     * it is, and it is false until the first addDevice.
     */
    private boolean mIsRepeaterSetupScreenFlow;

    public RadioPerformanceAdapter(final Context context, final List<DeviceItem> deviceList) {
        this.mContext = context;
        this.mAvailableDevices = deviceList;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int deviceAddr = mAvailableDevices.get(position).getDeviceAddr();
        String deviceName = mAvailableDevices.get(position).getDeviceName();
        int deviceType = mAvailableDevices.get(position).getDeviceType();
        // The rx value, from getSignalStrength, is shown as the master strength. The tx value,
        // from getDeviceSignalStrength, is shown as the device strength.
        int rxSignal = mAvailableDevices.get(position).getSignalStrength();
        int txSignal = mAvailableDevices.get(position).getDeviceSignalStrength();
        boolean deviceStatus = mAvailableDevices.get(position).isDeviceRepeater();

        RadioPerformanceViewItem radioPerformanceViewItem = (RadioPerformanceViewItem) holder.itemView;
        setDeviceAddress(radioPerformanceViewItem, deviceAddr);
        setDeviceName(radioPerformanceViewItem, deviceName);
        setDeviceIcon(radioPerformanceViewItem, deviceType);
        setDeviceStatusIcon(radioPerformanceViewItem, deviceStatus);
        setMasterSignalStrengthValue(radioPerformanceViewItem, rxSignal);
        setDeviceSignalStrengthValue(radioPerformanceViewItem, txSignal);

        setEnableRepeaterOption(radioPerformanceViewItem,mAvailableDevices.get(position));
        setClickHandler(radioPerformanceViewItem, position);
    }

    private void setClickHandler(RadioPerformanceViewItem view, final int pos) {
        // The position is captured at bind time. addDevice and clear both rebind every row with
        // notifyDataSetChanged, so the captured value stays in step with the list.
        view.setItemClickListener(v -> EventBus.getDefault().post(new DeviceSelectedEvent(pos)));
    }

    private void setDeviceAddress(RadioPerformanceViewItem view, int deviceAddr) {
        view.setDeviceAddress(deviceAddr);
    }

    private void setDeviceName(RadioPerformanceViewItem view, String deviceName) {
        view.setDeviceName(deviceName);
    }

    private void setMasterSignalStrengthValue(RadioPerformanceViewItem view, int rxSignal) {
        view.setMasterSignalStrengthValue(rxSignal, mIsRepeaterSetupScreenFlow);
    }

    private void setDeviceSignalStrengthValue(RadioPerformanceViewItem view, int txSignal) {
        view.setDeviceSignalStrengthValue(txSignal, mIsRepeaterSetupScreenFlow);
    }

    private void setDeviceIcon(RadioPerformanceViewItem view, int deviceType) {
        view.setDeviceType(deviceType);
    }

    private void setDeviceStatusIcon(RadioPerformanceViewItem view, boolean deviceStatus) {
        view.setDeviceStatusIcon(deviceStatus);
    }

    private void setEnableRepeaterOption(RadioPerformanceViewItem view, DeviceItem item) {
        // The option is offered only outside the repeater setup flow and only when
        // Utils.IsPossibleRepeater accepts the device. Inside that flow it is off for every row.
        view.setEnableRepeaterOption(!mIsRepeaterSetupScreenFlow && Utils.IsPossibleRepeater(item));
    }

    public void clear() {
        if(mAvailableDevices != null){
            this.mAvailableDevices.clear();
            notifyDataSetChanged();
        }
    }

    public void addDevice(DeviceItem deviceItem, boolean isRepeaterSetupScreenFlow) {
        // When the list is null, nothing is stored, the flag is not updated and no refresh is
        // sent.
        if(mAvailableDevices != null){
            this.mIsRepeaterSetupScreenFlow = isRepeaterSetupScreenFlow;
            mAvailableDevices.add(deviceItem);
            notifyDataSetChanged();
        }
    }

    public DeviceItem getDeviceItem(int position) {
        // Like List.get, this throws IndexOutOfBoundsException for a position outside the list.
        return mAvailableDevices.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RadioPerformanceViewItem itemView = new RadioPerformanceViewItem(parent.getContext());
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return mAvailableDevices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(RadioPerformanceViewItem itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
