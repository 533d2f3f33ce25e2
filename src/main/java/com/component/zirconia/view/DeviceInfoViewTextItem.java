/*
 * A single text row that formats one labelled value: a device name, a firmware version or a CO2
 * reading. Each setter fetches its label from resources and replaces the whole text, so the last
 * call wins.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;

import java.util.Locale;

public class DeviceInfoViewTextItem extends RelativeLayout {
    @BindView(R.id.text_item)
    protected TextView mTextItem;

    public DeviceInfoViewTextItem(Context context) {
        super(context);
        init(context);
    }

    public DeviceInfoViewTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceInfoViewTextItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View root = View.inflate(context, R.layout.device_info_text_item, this);
        ButterKnife.bind(this, root);
    }

    public void setDeviceName(String deviceName) {
        mTextItem.setText(String.format(Locale.getDefault(), "%s: %s", getResources().getString(R.string.TextDevicename), deviceName));
    }

    public void setFwVersion(int version) {
        // Splits a packed decimal version into millions, thousands and units; for example 1002003
        // gives 1, 2 and 3, shown as 1.2.3. The first part is not taken modulo 1000, so it can
        // exceed three digits.
        int fw1 = version / 1000000;
        int fw2 = (version / 1000) % 1000;
        int fw3 = (version) % 1000;
        mTextItem.setText(String.format(Locale.getDefault(), "%s: %d.%d.%d", getResources().getString(R.string.TextFirmwareVersion), fw1, fw2, fw3));
    }

    public void setCO2Value(int co2_value) {
        mTextItem.setText(String.format(Locale.getDefault(), "%s: %d", getResources().getString(R.string.Co2ValueItem), co2_value));
    }
}
