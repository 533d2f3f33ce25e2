/*
 * Each button calls one presenter step directly, and the activity enforces no order between the
 * steps. The header step takes the model chosen in the spinner, which offers 1 to 4. The presenter
 * reports back through updateStatus, which shows the last step's text, updateProgress and
 * updateStatusInfo.
 */
package com.component.zirconia.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.component.zirconia.R;
import com.component.zirconia.models.FirmwareUpdateStatus;
import com.component.zirconia.presenter.FirmwareUpdateStatusPresenterDebug;

import java.util.Locale;

import nucleus.factory.RequiresPresenter;

/**
 * The firmware upload step by step, one button each: send the header of the image for the device
 * type chosen, send the body, read the master's update status, apply, and reconnect (which reads
 * the status again). Shows the last step done, the progress and the master's status.
 */
@RequiresPresenter(FirmwareUpdateStatusPresenterDebug.class)
public class FirmwareUpdateStatusActivityDebug extends BaseActivity<FirmwareUpdateStatusPresenterDebug> {
    private ProgressBar mProgressBar;
    private TextView mStatusText;
    private TextView mStatusInfo;

    public FirmwareUpdateStatusActivityDebug() {
        super(R.layout.firmware_update_status_debug_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(getString(R.string.TextFwDebugTitle));
        mToolbar.setTitleTextColor(Color.WHITE);

        Spinner model = findViewById(R.id.fw_debug_model);
        // The spinner items are boxed Integers, which is why the selection is cast to Integer
        // below.
        model.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new Integer[]{1, 2, 3, 4}));
        // The selected Integer is unboxed into the header call. With nothing selected,
        // getSelectedItem returns null.
        findViewById(R.id.fw_debug_header).setOnClickListener(v -> getPresenter().sendHeader((Integer) model.getSelectedItem()));
        findViewById(R.id.fw_debug_body).setOnClickListener(v -> getPresenter().sendFWBodyFragment());
        findViewById(R.id.fw_debug_status).setOnClickListener(v -> getPresenter().readFWStatus());
        findViewById(R.id.fw_debug_apply).setOnClickListener(v -> getPresenter().sendApply());
        findViewById(R.id.fw_debug_reconnect).setOnClickListener(v -> getPresenter().reconnectDevice());
        mProgressBar = findViewById(R.id.fw_debug_progress);
        mStatusText = findViewById(R.id.fw_debug_text);
        mStatusInfo = findViewById(R.id.fw_debug_info);
    }

    public void updateStatus(String status) {
        // This replaces the previous step's text rather than appending to it.
        mStatusText.setText(status);
    }

    public void updateProgress(float progress) {
        // The fraction is scaled by 100 and rounded, so 0.5 shows 50.
        mProgressBar.setProgress(Math.round(progress * 100));
    }

    public void updateStatusInfo(FirmwareUpdateStatus status) {
        // The four status fields fill the format string by position, so their order must match its
        // placeholders.
        mStatusInfo.setText(String.format(Locale.getDefault(), getString(R.string.TextFwStatusInfo), status.getCurrentState(),
                status.getLastErrorCode(), status.getCurrentBlockIndex(), status.getExpectedBlockIndex()));
    }
}
