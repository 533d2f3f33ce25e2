/*
 * mCurrent indexes mModels for the image being uploaded and is -1 before the first. onResume
 * starts index 0 only once. Each upload lights its mark and asks the presenter to update that
 * model's firmware. The presenter reports progress, completion or failure. Completion either
 * starts the next index or shows Apply. Apply goes through the presenter, which calls
 * applyCompleted, and the presenter is released on destroy.
 */
package com.component.zirconia.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.component.zirconia.R;
import com.component.zirconia.presenter.FirmwareUpdateStatusPresenter;
import com.component.zirconia.view.DeviceNumberView;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;

/**
 * Uploads the firmware images for the device types in the "zirconiaModels" extra, one after the
 * other (a numbered mark per image, lit while it uploads), showing the upload's progress. When all
 * are uploaded, Apply installs them and the screen ends with RESULT_OK.
 */
@RequiresPresenter(FirmwareUpdateStatusPresenter.class)
public class FirmwareUpdateStatusActivity extends BaseActivity<FirmwareUpdateStatusPresenter> {
    /**
     * There is one mark per entry of mModels, at the same index.
     */
    private final List<DeviceNumberView> mNumbers = new ArrayList<>();
    private int[] mModels;
    /**
     * -1 means no upload has started; onResume uses it as a guard.
     */
    private int mCurrent = -1;
    private ProgressBar mProgressBar;
    private TextView mStatusText;
    private Button mApplyButton;

    public FirmwareUpdateStatusActivity() {
        super(R.layout.firmware_update_status_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(getString(R.string.TextFwUpdateTitle));
        mToolbar.setTitleTextColor(Color.WHITE);

        // The extra is required, because the loop below reads its length.
        mModels = getIntent().getIntArrayExtra("zirconiaModels");
        LinearLayout numbers = findViewById(R.id.fw_device_numbers);
        for (int i = 0; i < mModels.length; i++) {
            DeviceNumberView number = new DeviceNumberView(this);
            // Marks are numbered from 1, so the mark for index 0 shows 1.
            number.setDeviceNumber(i + 1);
            number.updateUploadingState(false);
            numbers.addView(number);
            mNumbers.add(number);
        }
        mProgressBar = findViewById(R.id.fw_update_progress);
        mStatusText = findViewById(R.id.fw_update_text);
        mApplyButton = findViewById(R.id.fw_update_apply_button);
        mApplyButton.setOnClickListener(v -> getPresenter().sendApply());
    }

    /**
     * The presenter reads the image through its view, which it holds from here on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again whenever the screen returns. Only the first run starts the chain;
        // later runs leave an upload in progress alone.
        if (mCurrent < 0) {
            upload(0);
        }
    }

    private void upload(int index) {
        mCurrent = index;
        mNumbers.get(index).updateUploadingState(true);
        mStatusText.setText(R.string.TextFwUploading);
        // The second argument is true only for model values of 1 or below.
        getPresenter().updateFirmware(mModels[index], mModels[index] <= 1);
    }

    public void updateProgress(float progress) {
        // A fraction is scaled by 100 and rounded, so 0.375 gives 38.
        mProgressBar.setProgress(Math.round(progress * 100));
    }

    public void showUpdateCompletedScreen() {
        // The finished mark is switched off before the next one is lit.
        mNumbers.get(mCurrent).updateUploadingState(false);
        // With three models, completions at index 0 and 1 start uploads 1 and 2, and the
        // completion at index 2 shows Apply.
        if (mCurrent + 1 < mModels.length) {
            upload(mCurrent + 1);
            return;
        }
        mStatusText.setText(R.string.TextFwUploaded);
        mApplyButton.setVisibility(View.VISIBLE);
    }

    public void updateFailed() {
        // A failure starts no further upload and does not make Apply visible.
        mNumbers.get(mCurrent).updateUploadingState(false);
        mStatusText.setText(R.string.TextFwUpdateFailed);
    }

    public void applyCompleted() {
        // FirmwareStatusActivity checks for RESULT_OK in onActivityResult and then waits for the
        // devices to restart.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        getPresenter().release();
        super.onDestroy();
    }
}
