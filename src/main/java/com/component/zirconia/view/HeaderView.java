package com.component.zirconia.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.component.zirconia.R;
import com.selvitia.module.business.managers.SharedPreferencesManager;

import java.util.Locale;

/**
 * The global banner above each Zirconia screen: a boost or pause running on all zones, the
 * outside temperature when the unit has that sensor, and a warning mark. It shows the values the
 * last global banner read stored.
 */
public class HeaderView extends LinearLayout {
    private TextView mModeText;
    private TextView mTemperatureText;
    private TextView mWarningText;

    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.zirconia_header_view, this);
        mModeText = findViewById(R.id.header_mode);
        mTemperatureText = findViewById(R.id.header_temperature);
        mWarningText = findViewById(R.id.header_warning);
    }

    /**
     * Reads the stored banner values again. Play mode 2 is a boost, any other a pause.
     */
    public void init(Activity activity) {
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance();
        mModeText.setText(preferences.getPlayMode() == 2 ? R.string.TextGlobalBoost : R.string.TextGlobalPause);
        mModeText.setVisibility(preferences.isGlobalCommandActive() ? VISIBLE : INVISIBLE);
        mTemperatureText.setText(String.format(Locale.getDefault(), activity.getString(R.string.TextOutsideTemperature),
                preferences.getExtTemperatureValue()));
        mTemperatureText.setVisibility(preferences.isExtTempSensorPresent() ? VISIBLE : GONE);
        mWarningText.setVisibility(preferences.getWarningMode() != 0 ? VISIBLE : GONE);
    }
}
