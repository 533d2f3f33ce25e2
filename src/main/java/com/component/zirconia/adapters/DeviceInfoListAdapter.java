package com.component.zirconia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.view.DeviceInfoViewCombinedItem;
import com.component.zirconia.view.DeviceInfoViewImageItem;
import com.component.zirconia.view.DeviceInfoViewTextItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the details of one device as rows. Only the size of the options list is used. The row kind
 * comes from the position in getItemViewType, and the values come from mDeviceItem.
 */
public class DeviceInfoListAdapter extends RecyclerView.Adapter<DeviceInfoListAdapter.MainViewHolder> {

    private Context mContext;

    private List<Integer> mAvailableOptions = new ArrayList<>();

    private DeviceItem mDeviceItem;

    /**
     * The given list replaces the initial empty list and is held by reference.
     */
    public DeviceInfoListAdapter(Context context, List<Integer> options) {
        mContext = context;
        mAvailableOptions = options;
    }

    /**
     * addDeviceItemInfo must have set mDeviceItem before the first bind, or reading it here and in
     * getItemViewType fails on null.
     */
    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        //Get values needed for device info items
        String deviceName = mDeviceItem.getDeviceName();
        int deviceType = mDeviceItem.getDeviceType();
        int deviceFwVersion = mDeviceItem.getFwVersion();
        int signalStrength = mDeviceItem.getSignalStrength();
        int batteryValue = mDeviceItem.getBatteryLevel();
        int co2Val = mDeviceItem.getCo2Value();


        //set individual items information
        int holderType = holder.getItemViewType();

        // View types are 0 for image, 1 for text and 2 for combined. These must match
        // onCreateViewHolder and getItemViewType.
        switch(holderType)
        {
            case 0:
                DeviceInfoViewImageItem item = (DeviceInfoViewImageItem) holder.itemView;
                setDeviceImage(item, deviceType);
                break;

            case 1:
                // Text rows: position 1 shows the name, 2 the firmware version, and 3 the CO2
                // value. Position 3 is a text row only for device type 6.
                DeviceInfoViewTextItem textItem = (DeviceInfoViewTextItem) holder.itemView;
                //set the name
                if(position == 1)
                {
                    setDeviceName(textItem,deviceName);

                }
                //set fw version
                else if(position == 2)
                {
                    setFwVersion(textItem, deviceFwVersion);
                }
                //set co2 value
                else if(position == 3)
                {
                    setCo2Value(textItem, co2Val);
                }
                break;

            case 2:
                DeviceInfoViewCombinedItem combinedItem = (DeviceInfoViewCombinedItem) holder.itemView;
                //set radio signal and battery strength
                //battery is shown for device types 4 and 5
                if((position == 3) && (deviceType == 4 || deviceType == 5))
                {
                    setBatteryValue(combinedItem, batteryValue);
                }
                else
                {
                    setRadioSignal(combinedItem, signalStrength);
                }
                break;
        }

    }

    //Set device type, an image representative of device type is set
    private void setDeviceImage(DeviceInfoViewImageItem infoViewItem, int deviceType) {
        infoViewItem.setDeviceImage(deviceType);
    }

    //Sets device name to be displayed
    private void setDeviceName(DeviceInfoViewTextItem infoViewItem, String name) {
        infoViewItem.setDeviceName(name);
    }

    //Sets device fw version to be displayed
    private void setFwVersion(DeviceInfoViewTextItem infoViewItem, int version) {
        infoViewItem.setFwVersion(version);
    }

    private void setRadioSignal(DeviceInfoViewCombinedItem infoViewItem, int signal) {
        infoViewItem.setSignalStrengthValue(signal);
    }

    private void setBatteryValue(DeviceInfoViewCombinedItem infoViewItem, int battVal) {
        infoViewItem.setBatteryValue(battVal);
    }

    private void setCo2Value(DeviceInfoViewTextItem infoViewItem, int co2Val) {
        infoViewItem.setCO2Value(co2Val);
    }

    public void clear() {
        if(mAvailableOptions != null) {
            mAvailableOptions.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Add new info items to device info list
     * @param option
     */
    public void addInfo(int option) {
        if (mAvailableOptions != null) {
            mAvailableOptions.add(option);
            notifyDataSetChanged();
        }
    }

    /**
     *
     * @param item device for which information needs to be displayed
     */
    public void addDeviceItemInfo(DeviceItem item){
        // This does not call notifyDataSetChanged. Rows already shown keep their old values until
        // addInfo, clear or the caller refreshes the list.
        mDeviceItem = item;
    }

    /**
     * Any viewType outside 0 to 2 would return a null holder. getItemViewType returns only 0, 1 or
     * 2.
     */
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate view item layout
        MainViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new ViewHolderImage(new DeviceInfoViewImageItem(parent.getContext()));
                break;
            case 1:
                viewHolder = new ViewHolderText(new DeviceInfoViewTextItem(parent.getContext()));
                break;
            case 2:
                viewHolder = new ViewHolderCombined(new DeviceInfoViewCombinedItem(parent.getContext()));
                break;
        }
        return viewHolder;
    }

    class ViewHolderImage extends MainViewHolder {
        ViewHolderImage(DeviceInfoViewImageItem listImageItem) {
            super(listImageItem);
            ButterKnife.bind(this, listImageItem);
        }
    }
    class ViewHolderText extends MainViewHolder {
        ViewHolderText(DeviceInfoViewTextItem listTextItem) {
            super(listTextItem);
            ButterKnife.bind(this, listTextItem);
        }
    }
    class ViewHolderCombined extends MainViewHolder {
        ViewHolderCombined(DeviceInfoViewCombinedItem listCombinedItem) {
            super(listCombinedItem);
            ButterKnife.bind(this, listCombinedItem);
        }
    }
    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View itemView) {
            super(itemView);
        }

    }
    /**
     * Example: a type 6 device with five rows gets types 0, 1, 1, 1, 2. Any other type gets 0, 1,
     * 1, 2, 2. Positions from 5 on fall back to the image row.
     */
    @Override
    public int getItemViewType(int position) {
        switch(position) {
            case 0:
                return 0; //Device type
            case 1:
            case 2:
                return 1; //Name and fw version can be grouped together to be text items
            case 3:
                //For the co2 sensor device, line 3 is a text item showing the Co2 value
                if(mDeviceItem.getDeviceType() == 6) // 6 is device type for co2 sensor
                    return 1;
                return 2; //radio signal + battery requires different layout
            case 4:
                return 2; //Combined items require same layout
            default:
                return 0;
        }
    }
    @Override
    public int getItemCount() {
        return mAvailableOptions.size();
    }

}
