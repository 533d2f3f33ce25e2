/*
 * Shows one zone's threshold and saves a new value for it. onCreate takes the zone id and the
 * threshold kind from the launching intent, titles the toolbar to match, and asks the presenter to
 * read the current value. The presenter returns that value through onThresholdReadComplete, which
 * fills the field. Save parses the field, passes the number to the presenter and closes the
 * screen.
 */
package com.component.zirconia.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.component.zirconia.R;
import com.component.zirconia.presenter.ZoneThresholdSettingsPresenter;
import com.selvitia.utils.utils.LogUtils;

import nucleus.factory.RequiresPresenter;

/**
 * A zone's humidity or CO2 threshold (extras "zoneId", "isHumidity"): read from the master, and
 * written back on save.
 */
@RequiresPresenter(ZoneThresholdSettingsPresenter.class)
public class ZoneThresholdSettingsActivity extends BaseActivity<ZoneThresholdSettingsPresenter> {
    private static final String TAG = LogUtils.makeLogTag(ZoneThresholdSettingsActivity.class);

    private EditText mThresholdValue;

    public ZoneThresholdSettingsActivity() {
        super(R.layout.zone_threshold_settings_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras the screen works on zone 1 and on the humidity threshold.
        int zoneId = getIntent().getIntExtra("zoneId", 1);
        boolean isHumidity = getIntent().getBooleanExtra("isHumidity", true);
        mToolbar.setTitle(isHumidity ? R.string.TextHumidityThreshold : R.string.TextCo2Threshold);
        mToolbar.setTitleTextColor(Color.WHITE);
        mThresholdValue = findViewById(R.id.threshold_value);
        findViewById(R.id.threshold_save).setOnClickListener(v -> {
            String value = mThresholdValue.getText().toString();
            // With an empty field nothing is sent and the screen stays open.
            if (!TextUtils.isEmpty(value)) {
                getPresenter().sendThresholdValue(zoneId, isHumidity, Integer.parseInt(value));
                finish();
            }
        });
        // The value arrives later, through onThresholdReadComplete.
        getPresenter().readThresholdValue(zoneId, isHumidity);
    }

    /**
     * Called back by the presenter; it replaces anything the user has already typed.
     */
    public void onThresholdReadComplete(int value) {
        mThresholdValue.setText(Integer.toString(value));
    }
}
