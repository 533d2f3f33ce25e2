/*
 * Builds one firmware list row in code for a RecyclerView. The constructor gives it full width and
 * wrapped height and inflates its layout, then the caller sets the name, the type icon, the packed
 * version and a status code. The icon comes from DeviceViewItem.getDeviceIcon, so this list and
 * the device overview show the same icon for each type.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;

import java.util.Locale;

/**
 * One device of the firmware list: its icon, name, firmware version and update status.
 */
public class FWDeviceInfoViewItem extends LinearLayout {
    public static final int STATUS_UP_TO_DATE = 0;
    public static final int STATUS_UPDATE_AVAILABLE = 1;
    /**
     * The master holds the device's new image; it is installed on apply.
     */
    public static final int STATUS_READY_TO_APPLY = 2;

    /**
     * Indexed by the status code, so its order must match the constants 0 to 2. Any other code
     * throws ArrayIndexOutOfBoundsException in setUpdateStatus.
     */
    private static final int[] STATUS_TEXTS = {R.string.TextFwUpToDate, R.string.TextFwUpdateAvailable, R.string.TextFwReadyToApply};

    private final ImageView mDeviceIcon;
    private final TextView mDeviceName;
    private final TextView mDeviceVersion;
    private final TextView mUpdateStatus;

    public FWDeviceInfoViewItem(Context context) {
        super(context);
        // The row is built in code rather than inflated from a parent, so it needs
        // RecyclerView.LayoutParams set by hand.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.fw_device_info_view_item, this);
        mDeviceIcon = findViewById(R.id.fw_device_icon);
        mDeviceName = findViewById(R.id.fw_device_name);
        mDeviceVersion = findViewById(R.id.fw_device_version);
        mUpdateStatus = findViewById(R.id.fw_update_status);
    }

    public void setDeviceName(String name) {
        mDeviceName.setText(name);
    }

    public void setDeviceType(int type) {
        mDeviceIcon.setImageResource(DeviceViewItem.getDeviceIcon(type));
    }

    public void setUpdateStatus(int status) {
        mUpdateStatus.setText(STATUS_TEXTS[status]);
    }

    /**
     * Packed as major*1000000 + minor*1000 + patch, as DeviceInfoViewTextItem shows it.
     */
    public void setDeviceFWVersion(int version) {
        // For example, 2001005 shows as 2.1.5 and 2000000 as 2.0.0.
        mDeviceVersion.setText(String.format(Locale.getDefault(), "%d.%d.%d", version / 1000000, (version / 1000) % 1000, version % 1000));
    }
}
