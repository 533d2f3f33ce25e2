/*
 * Shows four seek bars, each with a label kept in step with its value as "level, value". On
 * creation it opens a progress dialog and asks the presenter for the system settings. The
 * presenter answers through onSettingsReadComplete, which sets the bars and closes the dialog.
 * Save builds a new SystemSettings from the four bar values, shows the dialog again and hands the
 * settings to the presenter, whose onSettingsSendComplete closes it. The read path and the send
 * path share the one mProgressDialog field.
 */
package com.component.zirconia.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.component.zirconia.R;
import com.component.zirconia.models.SystemSettings;
import com.component.zirconia.presenter.FanSpeedSettingsPresenter;
import com.selvitia.utils.dialogs.ProgressDialogFragment;

import java.util.Locale;

import nucleus.factory.RequiresPresenter;

/**
 * The unit's four fan speed levels: read from the master on opening, and written back, all four,
 * with Save.
 */
@RequiresPresenter(FanSpeedSettingsPresenter.class)
public class FanSpeedSettingsActivity extends BaseActivity<FanSpeedSettingsPresenter> {
    /**
     * SEEK_BARS and LABELS are paired by index: entry i of each belongs to speed level i + 1.
     */
    private static final int[] SEEK_BARS = {R.id.fan_speed_1, R.id.fan_speed_2, R.id.fan_speed_3, R.id.fan_speed_4};
    private static final int[] LABELS = {R.id.fan_speed_value_1, R.id.fan_speed_value_2, R.id.fan_speed_value_3, R.id.fan_speed_value_4};

    /**
     * Index 0-3 holds levels 1-4. It is filled in onCreate, so both presenter callbacks depend on
     * onCreate having run.
     */
    private final SeekBar[] mSpeeds = new SeekBar[4];
    private DialogFragment mProgressDialog;

    public FanSpeedSettingsActivity() {
        super(R.layout.fan_speed_settings_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(getString(R.string.TextFanSpeeds));
        mToolbar.setTitleTextColor(Color.WHITE);

        for (int i = 0; i < 4; i++) {
            final TextView label = findViewById(LABELS[i]);
            // Each iteration captures its own level and label, so each listener writes to its own
            // label; the third bar (i = 2) writes level 3.
            final int level = i + 1;
            mSpeeds[i] = findViewById(SEEK_BARS[i]);
            mSpeeds[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    label.setText(String.format(Locale.getDefault(), getString(R.string.TextFanSpeedLevel), level, progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Labels show 0 until the settings arrive. A later setProgress that changes a bar's
            // value fires onProgressChanged, which rewrites the label.
            label.setText(String.format(Locale.getDefault(), getString(R.string.TextFanSpeedLevel), level, 0));
        }
        findViewById(R.id.fan_speed_save).setOnClickListener(v -> sendSettings());

        // The dialog stays up until onSettingsReadComplete hides it.
        showProgress();
        getPresenter().readSystemSettings();
    }

    private void showProgress() {
        // A new dialog replaces whatever the field held.
        mProgressDialog = new ProgressDialogFragment();
        mProgressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
    }

    private void hideProgress() {
        // The null check makes a second hide do nothing, and clearing the field lets the next
        // showProgress start afresh.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void onSettingsReadComplete(SystemSettings settings) {
        // Each setProgress that changes a bar's value refreshes the matching label through that
        // bar's listener.
        mSpeeds[0].setProgress(settings.getFanSpeed1());
        mSpeeds[1].setProgress(settings.getFanSpeed2());
        mSpeeds[2].setProgress(settings.getFanSpeed3());
        mSpeeds[3].setProgress(settings.getFanSpeed4());
        hideProgress();
    }

    private void sendSettings() {
        // Only the four fan speeds are set on this fresh object, each taken from its bar as it now
        // stands.
        SystemSettings settings = new SystemSettings();
        settings.setFanSpeed1(mSpeeds[0].getProgress());
        settings.setFanSpeed2(mSpeeds[1].getProgress());
        settings.setFanSpeed3(mSpeeds[2].getProgress());
        settings.setFanSpeed4(mSpeeds[3].getProgress());
        showProgress();
        getPresenter().sendSettings(settings);
    }

    public void onSettingsSendComplete() {
        hideProgress();
    }
}
