/*
 * Shows every device as an animated row with its name, icon, zone, status, signal, sensor readings
 * and repeater details, and turns a tap on a row into an OpenDeviceInfoEvent on the default
 * EventBus. The adapter edits the list it was built with in place. updateDeviceList appends and
 * refreshes every row, while removeItem deletes one entry and reports only that removal.
 * onBindViewHolder reads the DeviceItem at the position and passes its fields to the
 * DeviceViewItem through one-line helpers, adding some values only for certain device types.
 */
package com.component.zirconia.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.component.zirconia.R;
import com.component.zirconia.event.OpenDeviceInfoEvent;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.utils.Utils;
import com.component.zirconia.view.DeviceViewItem;
import com.selvitia.utils.utils.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

   private static final String TAG = LogUtils.makeLogTag(SettingsOptionListAdapter.class);

    private final Context mContext;

    private List<DeviceItem> mAvailableDevices;

    public DeviceListAdapter(Context context, List<DeviceItem> devices) {
        mContext = context;
        mAvailableDevices = devices;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Later reads of mAvailableDevices at the same position return this same device object.
        DeviceItem device = mAvailableDevices.get(position);

        String deviceName = device.getDeviceName();

        int addr = device.getDeviceAddr();

        int deviceID = device.getId();

        // The cast relies on onCreateViewHolder always building DeviceViewItem rows.
        DeviceViewItem deviceViewItem = (DeviceViewItem) holder.itemView;

        int deviceType = device.getDeviceType();

        int co2Value = device.getCo2Value();

        boolean deviceCorrupted = device.isDeviceCorrupted();

        float temperature = device.getTemperatureValue();

        float humidity = device.getHumidityValue();

        int FCUPolarity = device.getFanPolarity();

        boolean deviceRepeater = device.isDeviceRepeater();

        int repeaterAddr = device.getRepeaterAddress();

        //Set Device name, icon, zone and status
        setDeviceName( deviceViewItem, deviceName);
        // The device type goes to the icon here and, unchanged, to the search-icon,
        // temperature-view and zone-spinner setters below, whose parameters are named visibility
        // or deviceType.
        setDeviceIcon(deviceViewItem, deviceType);
        setDeviceZone(deviceViewItem, mAvailableDevices.get(position).getZoneId());
        setDeviceCorrupted(deviceViewItem, deviceCorrupted);
        setDeviceStatus(deviceViewItem, mAvailableDevices.get(position).getDeviceStatus());
        //set search icon visibility by device type
        setSearchIconVisibility( deviceViewItem, deviceType);
        //show temperature holder
        setTemperatureViewVisibility(deviceViewItem, deviceType);
        //set temperature value
        setTemperatureValue( deviceViewItem, temperature);
        // set the humidity value
        setHumidityValue(deviceViewItem,humidity);
        //set the zones and enable when you have to
        setZoneSpinnerEnable(deviceViewItem,deviceType);
        //set the repeater state
        setRepeaterState(deviceViewItem,(deviceRepeater && Utils.IsRepeaterWFVersion()));

        // Only devices of type 6 receive a CO2 value.
        if(deviceType == 6)
        {
            setCO2Value(deviceViewItem, co2Value);
        }

        // Only types 2 and 3 receive a fan polarity: a value of 1 becomes true, and any other
        // value becomes false.
        if(deviceType == 2 || deviceType == 3)
        {
            boolean bPolarity = FCUPolarity == 1?true:false;
            setDevicePolarity(deviceViewItem, bPolarity);
        }

        if(deviceType == 8)
        {
            // For type 8, an AIM sensor status of 1 becomes true and anything else becomes false.
            boolean status = mAvailableDevices.get(position).getAimSensorStatus() == 1?true:false;
            setAIMSensorStatus(deviceViewItem, status);
        }

        //Set device Addr and signal strength
        setDeviceAddr(deviceViewItem, addr);
        setDeviceId(deviceViewItem, deviceID);
        // The signal is read once and used both for the signal display and for the repeater
        // layout.
        int signal = mAvailableDevices.get(position).getSignalStrength();
        setSignalStrength(deviceViewItem, signal);

        //set repeater layout visibility
        setRepeaterVisibility(deviceViewItem, Utils.IsRepeaterWFVersion(), signal, repeaterAddr);

        // The position is taken at the tap: after removeItem, rows below the removed one are not
        // rebound by notifyItemRemoved.
        setClickHandler(deviceViewItem, holder);


        //set animation
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_bottom_to_top);
        // The slide animation starts on every bind, so rows animate again when scrolled back into
        // view or refreshed by notifyDataSetChanged.
        deviceViewItem.startAnimation(animation);
    }

    /**
     * enables the on item click capability for particular device
     * @param deviceViewItem
     * @param holder
     */
    private void setClickHandler(DeviceViewItem deviceViewItem, ViewHolder holder){
        // Each bind installs a new listener tied to this holder.
        deviceViewItem.setItemClickListener(v -> {
            // getAdapterPosition returns NO_POSITION (-1) while the row is being removed or the
            // data awaits layout, so the check below drops such taps, as well as taps on an empty
            // list.
            int position = holder.getAdapterPosition();
            // The event carries the position plus one: tapping the first row posts 1, and tapping
            // the fourth row posts 4.
            if((mAvailableDevices.size() > 0) && (position >= 0))
            {
                //notify that the user selected the item
                EventBus.getDefault().post(new OpenDeviceInfoEvent(position + 1));
            }
        });
    }

    private void setDeviceName( DeviceViewItem homeScreenViewItem, String name) {
        homeScreenViewItem.setDeviceName(name);
    }

    private void setDeviceAddr( DeviceViewItem homeScreenViewItem, int addr) {
        homeScreenViewItem.setDeviceAddr(addr);
    }

    private void setDeviceIcon( DeviceViewItem homeScreenViewItem, int iconType) {
        homeScreenViewItem.setDeviceIcon(iconType);
    }

    private void setDeviceZone( DeviceViewItem homeScreenViewItem, int zoneId) {
        homeScreenViewItem.setZoneId(zoneId);
    }

    private void setDeviceStatus( DeviceViewItem homeScreenViewItem, int status) {
        homeScreenViewItem.setDeviceStatus(status);
    }

    private void setSearchIconVisibility( DeviceViewItem homeScreenViewItem, int visibility) {
        homeScreenViewItem.setSearchIconVisible(visibility);
    }

    private void setTemperatureViewVisibility( DeviceViewItem homeScreenViewItem, int visibility) {
        homeScreenViewItem.setTemperatureViewVisibility(visibility);
    }

    private void setTemperatureValue(DeviceViewItem homeScreenViewItem, float temperatureValue) {
        homeScreenViewItem.setTemperatureValue(temperatureValue);
    }

    private void setHumidityValue(DeviceViewItem homeScreenViewItem, float humidityValue) {
        homeScreenViewItem.setHumidityValue(humidityValue);
    }
    private void setZoneSpinnerEnable(DeviceViewItem homeScreenViewItem, int deviceType)
    {
        homeScreenViewItem.setZoneSpinnerEnable(deviceType);
    }
    private void setCO2Value(DeviceViewItem homeScreenViewItem, int co2Val)
    {
        homeScreenViewItem.setCO2Value(co2Val);
    }

    private void setSignalStrength( DeviceViewItem homeScreenViewItem, int signalStrength) {
        homeScreenViewItem.setSignalStrength(signalStrength);
    }

    private void setDeviceId( DeviceViewItem homeScreenViewItem, int deviceId) {
        homeScreenViewItem.setDeviceId(deviceId);
    }

    private void setDeviceCorrupted(DeviceViewItem homeScreenViewItem, boolean devCorrupted) {homeScreenViewItem.setDeviceCorrupted(devCorrupted);};

    private void setDevicePolarity(DeviceViewItem homeScreenViewItem, boolean devPolarity) {homeScreenViewItem.setFCUPolarity(devPolarity);}

    private void setAIMSensorStatus(DeviceViewItem homeScreenViewItem, boolean status) {homeScreenViewItem.setAIMSensorStatus(status);}

    private void setRepeaterState(DeviceViewItem homeScreenViewItem, boolean status) {homeScreenViewItem.setDeviceRepeater(status);}

    /**
     * Receives the firmware check result together with the signal and repeater address, while the
     * repeater state set earlier needs both isDeviceRepeater and that same check.
     */
    private void setRepeaterVisibility(DeviceViewItem homeScreenViewItem, boolean status, int signalStrength, int repeaterAddr)
    {
        homeScreenViewItem.setRepeaterLayoutVisibility(status, signalStrength, repeaterAddr);
    }

    /**
     * Add new device to devices list
     * @param device
     */
    public void updateDeviceList(DeviceItem device) {
        // With a null list the append does nothing; unlike removeItem, this refreshes every row.
        if (mAvailableDevices != null) {
            mAvailableDevices.add(device);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //inflate view item layout
        DeviceViewItem item =  new DeviceViewItem(viewGroup.getContext());

        return new ViewHolder(item);
    }

    /**
     * The index must be inside the list, or List.remove throws IndexOutOfBoundsException.
     * notifyItemRemoved lets RecyclerView animate just that row while the rows below shift up.
     */
    public void removeItem(int position) {
        mAvailableDevices.remove(position);
        notifyItemRemoved(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(DeviceViewItem listItem) {
            super(listItem);
            ButterKnife.bind(this, listItem);
        }
    }
    @Override
    public int getItemCount() {
        // Requires the list passed to the constructor to be non-null.
        return mAvailableDevices.size();
    }

}
