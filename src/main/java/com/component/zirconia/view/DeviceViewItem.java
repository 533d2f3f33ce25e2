/*
 * Builds one device row from device_view_item and lets the caller fill it through setters. The row
 * keeps the device's address, id and zone, so its controls can post events on the default EventBus
 * without holding a reference back to the screen. init inflates the layout, fills the zone spinner
 * with eight labelled entries and connects the spinner, the search icon and the repeater button to
 * their events. The device type decides which parts are shown: the zone spinner, the search icon,
 * and the temperature and humidity texts. Events carry whatever address and id are stored when the
 * control is pressed, so setDeviceAddr and setDeviceId should come first.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.component.zirconia.R;
import com.component.zirconia.event.ChangeDeviceZoneEvent;
import com.component.zirconia.event.RadioPerformanceEvent;
import com.component.zirconia.event.SearchDeviceEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * One device of the unit's overview: icon, name, signal, its readings, the zone it belongs to,
 * and the identify and find-a-repeater controls. The search icon posts SearchDeviceEvent, a new
 * zone ChangeDeviceZoneEvent (position 0 is zone 1) and the repeater button RadioPerformanceEvent.
 */
public class DeviceViewItem extends LinearLayout {
    /**
     * Number of spinner entries; zones 1 to 8 are the only ones setZoneId can select.
     */
    private static final int ZONE_COUNT = 8;
    /**
     * Signal in the same units setSignalStrength grades: -86 counts as weak, -85 does not.
     */
    private static final int WEAK_SIGNAL = -85;

    private ImageView mDeviceIcon;
    private TextView mDeviceName;
    private ImageView mSignalIcon;
    private ImageView mSearchIcon;
    private TextView mTemperatureText;
    private TextView mHumidityText;
    private TextView mCo2Text;
    private TextView mPolarityText;
    private TextView mAimStatusText;
    private Spinner mZoneSpinner;
    private TextView mRepeaterText;
    private View mFindRepeaterButton;

    /**
     * Sent in every event this row posts; it is 0 until setDeviceAddr is called.
     */
    private int mDeviceAddr;
    private int mDeviceId;
    /** The zone the spinner shows; it starts on its first entry, zone 1. */
    private int mZoneId = 1;
    private int mDeviceStatus;

    public DeviceViewItem(Context context) {
        super(context);
        init(context);
    }

    public DeviceViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Vertical, so the children inflated from the layout stack on top of each other.
        setOrientation(VERTICAL);
        // Inflates into this view itself, so the findViewById calls below find the children.
        inflate(context, R.layout.device_view_item, this);
        mDeviceIcon = findViewById(R.id.device_icon);
        mDeviceName = findViewById(R.id.device_name);
        mSignalIcon = findViewById(R.id.device_signal);
        mSearchIcon = findViewById(R.id.device_search);
        mTemperatureText = findViewById(R.id.device_temperature);
        mHumidityText = findViewById(R.id.device_humidity);
        mCo2Text = findViewById(R.id.device_co2);
        mPolarityText = findViewById(R.id.device_polarity);
        mAimStatusText = findViewById(R.id.device_aim_status);
        mZoneSpinner = findViewById(R.id.device_zone);
        mRepeaterText = findViewById(R.id.device_repeater);
        mFindRepeaterButton = findViewById(R.id.device_find_repeater);

        List<String> zones = new ArrayList<>();
        // The entry at position p is zone p+1, labelled with the LabelZone text followed by the
        // number.
        for (int zone = 1; zone <= ZONE_COUNT; zone++) {
            zones.add(String.format(Locale.getDefault(), "%s %d", context.getString(R.string.LabelZone), zone));
        }
        mZoneSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, zones));
        mZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Showing the stored zone selects it too; only a different zone is sent.
                if (position + 1 != mZoneId) {
                    // Updated before posting, so selecting the same entry again sends nothing
                    // more.
                    mZoneId = position + 1;
                    // The event carries the spinner position, not the zone number: picking zone 3
                    // sends 2.
                    EventBus.getDefault().post(new ChangeDeviceZoneEvent(mDeviceAddr, position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Identify carries both the address and the device id.
        mSearchIcon.setOnClickListener(v -> EventBus.getDefault().post(new SearchDeviceEvent(mDeviceAddr, mDeviceId)));
        mFindRepeaterButton.setOnClickListener(v -> EventBus.getDefault().post(new RadioPerformanceEvent(mDeviceAddr)));
    }

    public void setDeviceName(String name) {
        mDeviceName.setText(name);
    }

    public void setDeviceIcon(int type) {
        mDeviceIcon.setImageResource(getDeviceIcon(type));
    }

    /**
     * The icons of DeviceInfoViewImageItem, by device type.
     */
    public static int getDeviceIcon(int type) {
        // Types not listed here, such as 6, 7 or 10, fall through to the CO2 cloud icon.
        switch (type) {
            case 0:
            case 1:
                return R.drawable.ic_zirconia_device_mzcu;
            case 2:
            case 3:
                return R.drawable.ic_zirconia_device_fan;
            case 4:
            case 9:
                return R.drawable.ic_zirconia_interior;
            case 5:
                return R.drawable.ic_zirconia_external_temperature;
            case 8:
                return R.drawable.ic_zirconia_alarm;
            default:
                return R.drawable.ic_zirconia_co2_cloud;
        }
    }

    public void setDeviceAddr(int deviceAddr) {
        mDeviceAddr = deviceAddr;
    }

    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    public void setZoneId(int zoneId) {
        // mZoneId is set before setSelection, so the selection callback finds position + 1 equal
        // to it and posts nothing. A zone outside 1 to 8 is stored but leaves the spinner on its
        // previous entry.
        mZoneId = zoneId;
        if (zoneId >= 1 && zoneId <= ZONE_COUNT) {
            mZoneSpinner.setSelection(zoneId - 1);
        }
    }

    public void setZoneSpinnerEnable(boolean enable) {
        // GONE also removes the space the spinner takes up.
        mZoneSpinner.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * The master (0, 1) and the outside sensor (5) serve no single zone.
     */
    public void setZoneSpinnerEnable(int deviceType) {
        // Type 4 shows the spinner; types 0, 1 and 5 hide it.
        setZoneSpinnerEnable(deviceType != 0 && deviceType != 1 && deviceType != 5);
    }

    public void setDeviceStatus(int status) {
        mDeviceStatus = status;
    }

    public void setDeviceCorrupted(boolean corrupted) {
        // false leaves the name as it is; the name is not restored here.
        if (corrupted) {
            mDeviceName.setText(R.string.TextCorrupted);
        }
    }

    /**
     * Every device but the master can be told to identify itself.
     */
    public void setSearchIconVisible(int deviceType) {
        mSearchIcon.setVisibility(deviceType != 0 && deviceType != 1 ? VISIBLE : GONE);
    }

    /**
     * Master, interior and outside sensors measure temperature and humidity.
     */
    public void setTemperatureViewVisibility(int deviceType) {
        // Types 0, 1, 4, 5 and 9 show both texts; every other type hides both.
        boolean visible = deviceType == 0 || deviceType == 1 || deviceType == 4 || deviceType == 5 || deviceType == 9;
        mTemperatureText.setVisibility(visible ? VISIBLE : GONE);
        mHumidityText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTemperatureValue(float temperature) {
        // One decimal place, so 21.46 shows as 21.5°C. The decimal mark follows the device locale.
        mTemperatureText.setText(String.format(Locale.getDefault(), "%.1f°C", temperature));
    }

    public void setHumidityValue(float humidity) {
        // No decimals, and %% prints a literal percent sign: 45.6 shows as 46% RH.
        mHumidityText.setText(String.format(Locale.getDefault(), "%.0f%% RH", humidity));
    }

    public void setCO2Value(int co2Value) {
        mCo2Text.setText(String.format(Locale.getDefault(), "%s: %d", getContext().getString(R.string.Co2ValueItem), co2Value));
        // The CO2 text becomes visible once a value is set; nothing in this class hides it again.
        mCo2Text.setVisibility(VISIBLE);
    }

    public void setFCUPolarity(boolean reversed) {
        mPolarityText.setText(String.format(Locale.getDefault(), "%s: %s", getContext().getString(R.string.TextFanPolarity),
                getContext().getString(reversed ? R.string.TextPolarityReversed : R.string.TextPolarityNormal)));
        mPolarityText.setVisibility(VISIBLE);
    }

    public void setAIMSensorStatus(boolean active) {
        // The text never changes; only its visibility shows the alarm state.
        mAimStatusText.setText(R.string.TextAlarmActive);
        mAimStatusText.setVisibility(active ? VISIBLE : GONE);
    }

    /**
     * The bars of DeviceInfoViewCombinedItem: 126 wired, -127 no radio.
     */
    public void setSignalStrength(int value) {
        // Special codes are checked first, then bars by falling strength: -73 gives 4 bars, -74
        // and -80 give 3, -85 gives 2, and -89 or lower gives 1.
        if (value == 126) {
            mSignalIcon.setImageResource(R.drawable.ic_zirconia_rs485);
        } else if (value == -127) {
            mSignalIcon.setImageResource(R.drawable.ic_zirconia_signal_strength0);
        } else if (value > -74) {
            mSignalIcon.setImageResource(R.drawable.ic_zirconia_signal_strength4);
        } else if (value > -84) {
            mSignalIcon.setImageResource(R.drawable.ic_zirconia_signal_strength3);
        } else if (value > -89) {
            mSignalIcon.setImageResource(R.drawable.ic_zirconia_signal_strength2);
        } else {
            mSignalIcon.setImageResource(R.drawable.ic_zirconia_signal_strength1);
        }
    }

    public void setDeviceRepeater(boolean repeater) {
        mRepeaterText.setVisibility(repeater ? VISIBLE : GONE);
    }

    /**
     * A repeater can be looked for, with master firmware that has them, for a radio device whose
     * signal is weak and that no repeater serves yet.
     */
    public void setRepeaterLayoutVisibility(boolean wfVersion, int signal, int repeaterAddr) {
        // For example, with repeater firmware, signal -90 and repeater address 0 the button shows;
        // signal -85, or any nonzero repeater address, hides it.
        boolean visible = wfVersion && signal != 126 && signal < WEAK_SIGNAL && repeaterAddr == 0;
        mFindRepeaterButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The row opens the device's details; the search icon and zone keep their own actions.
     */
    public void setItemClickListener(OnClickListener listener) {
        // The listener goes on the inner row view, so taps on the spinner, search icon and
        // repeater button keep their own handlers.
        findViewById(R.id.device_item_row).setOnClickListener(listener);
    }
}
