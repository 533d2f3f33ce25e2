/*
 * Shows one seek bar for an interval in months, with a label kept in step by showInterval. The
 * mode flag is read once from the intent. It chooses the title and goes with every presenter call:
 * readRemainingTime on creation, setFilterMaintenanceInterval on Save and resetTimer on Reset. The
 * presenter returns the read interval through onSettingsReadComplete.
 */
package com.component.zirconia.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.component.zirconia.R;
import com.component.zirconia.presenter.FilterMaintenanceManagerPresenter;

import java.util.Locale;

import nucleus.factory.RequiresPresenter;

/**
 * The filter timer (extra "isFilterManager" true) or the service timer (false): its interval in
 * months is read from the master on opening; Save sends a new interval, Reset restarts the timer.
 */
@RequiresPresenter(FilterMaintenanceManagerPresenter.class)
public class FilterMaintenanceManagerActivity extends BaseActivity<FilterMaintenanceManagerPresenter> {

    /**
     * This is true when the extra is absent, so the filter timer is the default.
     */
    private boolean mIsFilterManager;
    private SeekBar mInterval;
    private TextView mIntervalValue;

    public FilterMaintenanceManagerActivity() {
        super(R.layout.filter_maintenance_manager_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsFilterManager = getIntent().getBooleanExtra("isFilterManager", true);
        mToolbar.setTitle(getString(mIsFilterManager ? R.string.TextFilterTimer : R.string.TextServiceTimer));
        mToolbar.setTitleTextColor(Color.WHITE);

        mIntervalValue = findViewById(R.id.interval_value);
        mInterval = findViewById(R.id.interval);
        mInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every change, whether it comes from the user or from
                // setProgress.
                showInterval(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The bar's current progress is sent as it stands. Pressing Save before the read completes
        // sends whatever the bar shows.
        findViewById(R.id.interval_save).setOnClickListener(v ->
                getPresenter().setFilterMaintenanceInterval(mIsFilterManager, mInterval.getProgress()));
        findViewById(R.id.timer_reset).setOnClickListener(v -> getPresenter().resetTimer(mIsFilterManager));

        getPresenter().readRemainingTime(mIsFilterManager);
    }

    private void showInterval(int months) {
        mIntervalValue.setText(String.format(Locale.getDefault(), getString(R.string.TextIntervalMonths), months));
    }

    public void onSettingsReadComplete(int interval) {
        // showInterval is also called directly because setProgress to the value the bar already
        // holds fires no change. A read interval of 0 on a fresh bar would otherwise leave the
        // label empty.
        mInterval.setProgress(interval);
        showInterval(interval);
    }
}
