/*
 * Shows one device row of the radio performance list, inflated from radio_performance_view_item
 * and filled by setter calls from whoever binds the row. The address from setDeviceAddress is kept
 * only for the "use as repeater" button, which puts it into a RadioPerformanceEvent on EventBus's
 * default bus. Signals are formatted with the default locale, so -67 becomes "<master label>: -67
 * dBm". The device signal line and the repeater label are shown or collapsed by boolean flags.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;
import com.component.zirconia.event.RadioPerformanceEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * One device of the radio performance list: its signal to the master and, while a repeater is
 * searched, its signal to the weak device. "Use as repeater" posts RadioPerformanceEvent.
 */
public class RadioPerformanceViewItem extends LinearLayout {
    private final ImageView mDeviceIcon;
    private final TextView mDeviceName;
    private final TextView mMasterSignal;
    private final TextView mDeviceSignal;
    private final TextView mRepeaterText;
    private final TextView mEnableRepeater;
    private int mDeviceAddr;

    public RadioPerformanceViewItem(Context context) {
        super(context);
        // RecyclerView.LayoutParams let the row fill the list's width even though it is built in
        // code and not inflated into a parent.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.radio_performance_view_item, this);
        mDeviceIcon = findViewById(R.id.radio_device_icon);
        mDeviceName = findViewById(R.id.radio_device_name);
        mMasterSignal = findViewById(R.id.radio_master_signal);
        mDeviceSignal = findViewById(R.id.radio_device_signal);
        mRepeaterText = findViewById(R.id.radio_device_repeater);
        mEnableRepeater = findViewById(R.id.radio_enable_repeater);
        // The lambda reads mDeviceAddr at tap time, not at construction, so a recycled row posts
        // the address set last. Before setDeviceAddress runs, it posts 0.
        mEnableRepeater.setOnClickListener(v -> EventBus.getDefault().post(new RadioPerformanceEvent(mDeviceAddr)));
    }

    public void setDeviceAddress(int deviceAddr) {
        mDeviceAddr = deviceAddr;
    }

    public void setDeviceName(String name) {
        mDeviceName.setText(name);
    }

    public void setDeviceType(int type) {
        mDeviceIcon.setImageResource(DeviceViewItem.getDeviceIcon(type));
    }

    public void setDeviceStatusIcon(boolean isRepeater) {
        // GONE, not INVISIBLE, so a non-repeater row leaves no empty gap where the label would be.
        mRepeaterText.setVisibility(isRepeater ? VISIBLE : GONE);
    }

    public void setMasterSignalStrengthValue(int signal, boolean isRepeaterSetupScreenFlow) {
        mMasterSignal.setText(String.format(Locale.getDefault(), "%s: %d dBm", getContext().getString(R.string.TextMasterSignal), signal));
    }

    /**
     * Measured only while a repeater is searched for.
     */
    public void setDeviceSignalStrengthValue(int signal, boolean isRepeaterSetupScreenFlow) {
        mDeviceSignal.setText(String.format(Locale.getDefault(), "%s: %d dBm", getContext().getString(R.string.TextDeviceSignal), signal));
        // The text is updated even when the line is about to be hidden, so a later visible state
        // shows the latest value.
        mDeviceSignal.setVisibility(isRepeaterSetupScreenFlow ? VISIBLE : GONE);
    }

    public void setEnableRepeaterOption(boolean enable) {
        mEnableRepeater.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setItemClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
