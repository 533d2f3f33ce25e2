package com.component.zirconia.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;
import com.component.zirconia.models.DeviceItem;

/**
 * One device of the warnings list: its icon, name and what is wrong with it, if anything.
 */
public class WarningDeviceInfoViewItem extends LinearLayout {
    /**
     * Battery level at or below which DeviceInfoViewCombinedItem shows the red battery.
     */
    private static final int LOW_BATTERY = 30;

    private final ImageView mDeviceIcon;
    private final TextView mDeviceName;
    private final TextView mDeviceStatus;

    public WarningDeviceInfoViewItem(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.warning_device_info_view_item, this);
        mDeviceIcon = findViewById(R.id.warning_device_icon);
        mDeviceName = findViewById(R.id.warning_device_name);
        mDeviceStatus = findViewById(R.id.warning_device_status);
    }

    public void setDeviceName(String name) {
        mDeviceName.setText(name);
    }

    public void setDeviceIcon(int type) {
        mDeviceIcon.setImageResource(DeviceViewItem.getDeviceIcon(type));
    }

    /**
     * No reading from the device, no radio contact, an active alarm sensor or a battery sensor
     * running low; otherwise OK.
     */
    public void setDeviceStatus(DeviceItem item) {
        int type = item.getDeviceType();
        if (item.isDeviceCorrupted()) {
            mDeviceStatus.setText(R.string.TextCorrupted);
        } else if (item.getSignalStrength() == -127) {
            mDeviceStatus.setText(R.string.TextNoRadioContact);
        } else if (type == 8 && item.getAimSensorStatus() == 1) {
            mDeviceStatus.setText(R.string.TextAlarmActive);
        } else if ((type == 4 || type == 5) && item.getBatteryLevel() <= LOW_BATTERY) {
            mDeviceStatus.setText(R.string.TextBatteryLow);
        } else {
            mDeviceStatus.setText(R.string.TextDeviceOk);
        }
    }
}
