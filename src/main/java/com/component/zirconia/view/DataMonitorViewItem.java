/*
 * Single list row showing a device icon, the device name and its running time in whole hours. init
 * inflates the row layout directly into this LinearLayout, binds the three child views and, in
 * night mode, puts a colour-matrix filter from Constants on the icon.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;
import com.component.zirconia.utils.Constants;
import com.component.zirconia.utils.Utils;

public class DataMonitorViewItem extends LinearLayout {
    @BindView(R.id.device_icon)
    protected ImageView mDeviceIcon;
    @BindView(R.id.total_hours)
    protected TextView mTotalHoursTextView;
    @BindView(R.id.device_name)
    protected TextView mDeviceName;

    public DataMonitorViewItem(Context context) {
        super(context);
        init(context);
    }

    public DataMonitorViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataMonitorViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the parent attaches the inflated children to this view at once, so no
        // addView call is needed.
        View root = View.inflate(getContext(), R.layout.data_monitor_item, this);
        ButterKnife.bind(this, root);

        // The filter is applied only once, at creation, so an existing row keeps whatever
        // night-mode state it was built with.
        if (Utils.IsNightMode(context)) {
            mDeviceIcon.setColorFilter(new ColorMatrixColorFilter(Constants.NEGATIVE));
        }
    }

    public void setDeviceName(String deviceName) {
        mDeviceName.setText(deviceName);
    }

    public void setTotalHourRunning(int seconds) {
        // Integer division drops the remainder: 7199 seconds shows 1, 3600 shows 1 and 3599 shows
        // 0.
        mTotalHoursTextView.setText(String.valueOf(seconds /3600));
    }
}
