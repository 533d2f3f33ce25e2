/*
 * Shows a list of option rows built from two parallel string arrays. A tap reaches onOpenOption as
 * an OpenOptionEvent on EventBus, carrying the row position. Each position opens a screen or,
 * after a confirmation dialog, sends a request through the presenter. The positions in the switch
 * must match the order of the rows in the arrays.
 */
package com.component.zirconia.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import com.component.zirconia.R;
import com.component.zirconia.event.OpenOptionEvent;
import com.component.zirconia.presenter.SettingsPresenter;
import com.component.zirconia.view.SettingsOptionSelectView;

import java.util.ArrayList;
import java.util.Arrays;

import nucleus.factory.RequiresPresenter;

import org.greenrobot.eventbus.Subscribe;

/**
 * The unit's settings: one row per settings screen, plus hard reset and restore defaults, each
 * sent to the master after a confirmation.
 */
@RequiresPresenter(SettingsPresenter.class)
public class SettingsActivity extends BaseActivity<SettingsPresenter> {

    public SettingsActivity() {
        super(R.layout.settings_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(getString(R.string.TextSettings));
        mToolbar.setTitleTextColor(Color.WHITE);

        SettingsOptionSelectView optionView = findViewById(R.id.settings_option_view);
        // The name and icon arrays are read in parallel, so entry i of each makes row i.
        optionView.setOptions(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.zirconia_settings_options))),
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.zirconia_settings_icons))));
    }

    @Subscribe
    public void onOpenOption(OpenOptionEvent event) {
        // Positions not listed here are ignored.
        switch (event.getPosition()) {
            case 0:
                startActivity(new Intent(this, FanSpeedSettingsActivity.class));
                break;
            case 1:
            case 2:
                // Rows 1 and 2 open the same screen: the flag is true for row 1, the filter timer,
                // and false for row 2, the service timer.
                startActivity(new Intent(this, FilterMaintenanceManagerActivity.class)
                        .putExtra("isFilterManager", event.getPosition() == 1));
                break;
            case 3:
                startActivity(new Intent(this, DataMonitorActivity.class));
                break;
            case 4:
                startActivity(new Intent(this, FirmwareStatusActivity.class));
                break;
            case 5:
                // The reset and restore requests run only when OK is pressed in the dialog.
                confirm(R.string.TextHardResetConfirmation, () -> getPresenter().sendHardResetRequest());
                break;
            case 6:
                confirm(R.string.TextRestoreConfirmation, () -> getPresenter().sendRestoreSettingsRequest());
                break;
            case 7:
                startActivity(new Intent(this, RadioPerformanceActivity.class));
                break;
        }
    }

    private void confirm(int messageId, Runnable action) {
        // OK runs the given action, and Cancel only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, (d, which) -> action.run())
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.dismiss())
                .create();
        // getButton returns the buttons only after show, so they are styled after this call.
        dialog.show();

        // Both buttons get the same background and text colour.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            button.setBackgroundColor(getResources().getColor(R.color.dialog_btn_bg));
            button.setTextColor(getResources().getColor(R.color.dialog_btn_text_color));
        }
    }
}
