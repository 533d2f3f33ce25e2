/*
 * Shows radio signal readings for stored devices and lets the user turn a repeater on or off for
 * them. An intent extra picks one of two modes. The performance list is redrawn from
 * ZirconiaDatabaseStorage and refreshed by a swipe. The repeater search takes one device address,
 * filters candidate devices and asks the presenter for each candidate's RSSI. Results arrive as
 * EventBus events, which are delivered only between onResume and onPause. Taps on list entries
 * then open confirmation dialogs that change repeater state and reload or finish. The target
 * address, candidate list, setup flag and progress dialog are shared across these handlers.
 */
package com.component.zirconia.activities;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;
import com.component.zirconia.event.DeviceRSSIReadingEvent;
import com.component.zirconia.event.DeviceReadingCompleteEvent;
import com.component.zirconia.event.DeviceSelectedEvent;
import com.component.zirconia.event.RadioPerformanceEvent;
import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.presenter.RadioPerformancePresenter;
import com.component.zirconia.utils.Utils;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;
import com.component.zirconia.view.RadioPerformanceView;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.utils.dialogs.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nucleus.factory.RequiresPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Nucleus creates the presenter named here, and getPresenter() returns it for the device reads and
 * repeater updates.
 */
@RequiresPresenter(RadioPerformancePresenter.class)
public class RadioPerformanceActivity extends BaseActivity<RadioPerformancePresenter>
{
    /**
     * Each progress step takes 30 seconds, and the decelerating interpolator puts most of the
     * movement near the start of the step.
     */
    private static final long GAUGE_ANIMATION_DURATION = 30000;
    /**
     * The full progress bar scale, which updateProgress splits evenly among the repeater
     * candidates.
     */
    private static final int MAX_LEVEL = 100;
    private static final TimeInterpolator GAUGE_ANIMATION_INTERPOLATOR = new DecelerateInterpolator(2f);

    @SuppressWarnings("unused")
    @BindView (R.id.radio_performance_view)
    protected RadioPerformanceView mRadioPerformanceView;

    @SuppressWarnings("unused")
    @BindView (R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @SuppressWarnings("unused")
    @BindView (R.id.radio_performance_layout)
    protected RelativeLayout mRadioPerformanceLayout;



    @SuppressWarnings("unused")
    @BindView (R.id.repeater_setup_layout)
    protected RelativeLayout mRepeaterSetupLayout;

    @SuppressWarnings("unused")
    @BindView (R.id.repeater_setup_text)
    protected TextView mRepeaterSetupText;

    @SuppressWarnings("unused")
    @BindView (R.id.repeater_progress_bar)
    protected ProgressBar mRepeaterProgressBar;

    @SuppressWarnings("unused")
    @BindView (R.id.search_repeater_text)
    protected TextView mSearchText;



    /**
     * Defaults to true when the extra is absent, showing the performance list; false opens
     * straight into the repeater search.
     */
    private boolean mIsRadioSetupMode;
    /**
     * Becomes true once search results are on screen, so that tapping a non-repeater device offers
     * to enable it as repeater.
     */
    private boolean mIsRepeaterSetupMode;
    /**
     * The device being helped: it is excluded from the candidates and used as the index into each
     * candidate's RSSI list.
     */
    private int mDeviceAddr = 0;
    /**
     * Non-null only while a progress dialog is up; it is nulled after dismissal so that a later
     * read can show a new one.
     */
    private DialogFragment mProgressDialog;
    /**
     * Filled by searchRepeater; its size sets the progress steps and its items receive the RSSI
     * results.
     */
    private final List<DeviceItem> mPossibleRepeaterDeviceList = new ArrayList<>();
    private ObjectAnimator mProgressAnimator;

    public RadioPerformanceActivity()
    {
        super(R.layout.radio_performance_activity);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before any of the @BindView fields below is touched.
        ButterKnife.bind(this);

        header.setVisibility(View.GONE);

        mIsRadioSetupMode = getIntent().getBooleanExtra("IsRadioSetupMode", true);

        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setTitle(getString(mIsRadioSetupMode ? R.string.TxtRadioPerformance : R.string.TxtRepeaterSetup));

        // All three areas are hidden first, so each mode reveals only its own.
        mRepeaterSetupText.setVisibility(View.GONE);
        mRadioPerformanceLayout.setVisibility(View.GONE);
        mRepeaterSetupLayout.setVisibility(View.GONE);

        if (mIsRadioSetupMode) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh()
                {
                    refreshData(true);
                }
            });

            mRadioPerformanceLayout.setVisibility(View.VISIBLE);
        }
        else {
            // The search starts at once, with address 0 if the intent carries none.
            searchRepeater(getIntent().getIntExtra("SearchDeviceAddr", 0));
        }

    }

    @Override
    protected void onResume()
    {
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Empty storage triggers a fresh read from the devices; otherwise the cached devices are
        // redrawn without reading again.
        boolean shouldClearDeviceInfo = ZirconiaDatabaseStorage.getInstance(getApplicationContext()).readAddedDevices().isEmpty();

        if (mIsRadioSetupMode) {
            // Clearing first keeps a redraw on a later resume from adding the same devices twice.
            mRadioPerformanceView.clear();
            if (shouldClearDeviceInfo) {
                refreshData(false);
            }
            else {
                fillDeviceInfo(ZirconiaDatabaseStorage.getInstance(getApplicationContext()).readAddedDevices());
                onCompletedDeviceView();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Events posted while paused are not delivered to this activity.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Only devices passing isValidDevice are shown; if none pass, a dialog appears whose OK closes
     * the activity.
     */
    private void fillDeviceInfo(@NonNull List<DeviceItem> itemList)
    {
        for (DeviceItem item : itemList) {
            if (isValidDevice(item)) {
                mRadioPerformanceView.addDevice(item, false);
            }
        }
        if (mRadioPerformanceView.getCount() > 0) {
            mRadioPerformanceView.setVisibility(View.VISIBLE);
        }
        else {
           showNoRepeaterFoundDialog();
        }
    }

    private void refreshData(boolean showDialog)
    {

        // The view and stored info are wiped before the presenter reads again, so the completion
        // handler sees only fresh entries.
        mRadioPerformanceView.setVisibility(View.GONE);
        mRadioPerformanceView.clear();
        ZirconiaDatabaseStorage.getInstance(getApplicationContext()).clearDeviceInfo();
        readDeviceViewHeader(showDialog);
    }

    public void readDeviceViewHeader(boolean showDialog) {
        // A dialog is shown only when showDialog is false and none is already up; the swipe
        // gesture passes true, and onCompletedDeviceView stops its spinner.
        if (!showDialog && mProgressDialog == null) {
            mProgressDialog = new ProgressDialogFragment();
            mProgressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
        }
        getPresenter().readDeviceInfo(this);
    }


    @Subscribe
    public void onDeviceReadingCompleted(DeviceReadingCompleteEvent event)
    {
        List<DeviceItem> devices = ZirconiaDatabaseStorage.getInstance(getApplicationContext()).readAddedDevices();

        // If no device is a repeater, including an empty list where 0 equals 0, the
        // repeater-enabled preference is cleared; for example, 3 devices with none a repeater
        // gives count 3 == size 3.
        int size = devices.size();
        int count = 0;

        for (DeviceItem item : devices) {
            if (!item.isDeviceRepeater()) {
                count ++;
            }
        }

        if (count == size) {
            SharedPreferencesManager.getInstance().setRepeaterEnabled(false);
        }

        fillDeviceInfo(devices);
        onCompletedDeviceView();
    }

    public int getDeviceCount()
    {
        return ZirconiaDatabaseStorage.getInstance(getApplicationContext()).readAddedDevices().size();
    }

    /**
     * A device needs a non-zero address, a signal value other than 126 or -127, and the bit of
     * value 2 set in its status; status 3 passes, status 1 fails.
     */
    private boolean isValidDevice(DeviceItem item)
    {
        return item.getDeviceAddr() != 0
                && item.getSignalStrength() != 126
                && item.getSignalStrength() != -127
                && (item.getDeviceStatus() & 2) != 0;
    }

    /**
     * A candidate must pass Utils.IsPossibleRepeater, not already be a repeater, and not be the
     * device being helped.
     */
    private boolean isValidRepeater(DeviceItem item)
    {

        return Utils.IsPossibleRepeater(item)
                && !item.isDeviceRepeater()
                && item.getDeviceAddr() != mDeviceAddr;
    }

    public void onCompletedDeviceView()
    {
        if (mProgressDialog != null) {
            // Dismissal waits 100 ms, and the field is cleared only inside the runnable, so it
            // stays non-null until then.
            new Handler().postDelayed(() -> {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }, 100);
        }

        // fillDeviceInfo, called just before, already told the user when the list is empty.
        mRadioPerformanceLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showNoRepeaterFoundDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(RadioPerformanceActivity.this);
        builder.setMessage(R.string.TxtNoRepeaters);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }
        );

        // Not cancelable, so OK, which also finishes the activity, is the only way out.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Styling comes after show() because the dialog creates its buttons when it is shown.
        Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonPositive.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        buttonPositive.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
    }

    @Subscribe
    public void enableRepeaterOption(RadioPerformanceEvent event)
    {
        // The event's device id is used directly as the address for the enable confirmation.
        enableRepeater(event.getDeviceId());
    }

    @Subscribe
    public void onDeviceClicked(DeviceSelectedEvent event)
    {
        // A repeater prompts to disable it; in search-result mode a device prompts to enable it;
        // otherwise a signal below -85 (say -90, but not -85) starts a repeater search; anything
        // else does nothing.
        final DeviceItem deviceItem = mRadioPerformanceView.getDeviceItem(event.getPosition());
        if (deviceItem.isDeviceRepeater()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RadioPerformanceActivity.this);
            builder.setMessage(R.string.TextDisableRepeaterConfirmation);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        // After disabling, the stored info is wiped and reloaded so the list shows
                        // the new state.
                        getPresenter().updateRepeaterState(deviceItem.getDeviceAddr(), false);
                        ZirconiaDatabaseStorage.getInstance(getApplicationContext()).clearDeviceInfo();
                        reloadDeviceInfo();
                    }
            );
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();

            Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonPositive.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
            buttonPositive.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
            buttonNegative.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
            buttonNegative.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
        }
        else if (mIsRepeaterSetupMode){
            enableRepeater(deviceItem.getDeviceAddr());
        }
        else if (deviceItem.getSignalStrength() < -85) {
            searchRepeater(deviceItem.getDeviceAddr());
        }
    }

    private void enableRepeater(int deviceAddr)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(RadioPerformanceActivity.this);
        builder.setMessage(R.string.TxtEnableRepeaterConfirmation);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // After enabling, performance mode leaves search-result mode and reloads; an
                    // activity opened for repeater setup finishes instead.
                    getPresenter().updateRepeaterState(deviceAddr, true);
                    ZirconiaDatabaseStorage.getInstance(getApplicationContext()).clearDeviceInfo();
                    SharedPreferencesManager.getInstance().setRepeaterEnabled(true);
                    SharedPreferencesManager.getInstance().setRepeaterSetupCompleted(true);

                    if (mIsRadioSetupMode) {
                        mIsRepeaterSetupMode = false;
                        reloadDeviceInfo();
                    }
                    else {
                        finish();
                    }
                }
        );
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonPositive.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        buttonPositive.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
        buttonNegative.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        buttonNegative.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
    }

    private void reloadDeviceInfo()
    {
        // Every area is hidden while refreshData(false) reads again behind a progress dialog.
        mRadioPerformanceLayout.setVisibility(View.GONE);
        mRepeaterSetupLayout.setVisibility(View.GONE);
        mRepeaterSetupText.setVisibility(View.GONE);
        refreshData(false);
    }

    private void searchRepeater(int deviceAddr) {
        // Stored before filtering because isValidRepeater compares each device against it.
        mDeviceAddr = deviceAddr;
        List<DeviceItem> list = ZirconiaDatabaseStorage.getInstance(getApplicationContext()).readAddedDevices();


        mPossibleRepeaterDeviceList.clear();
        for (DeviceItem item : list) {
            if (isValidRepeater(item)) {
                mPossibleRepeaterDeviceList.add(item);
            }
        }

        if (mPossibleRepeaterDeviceList.isEmpty()) {
            showNoRepeaterFoundDialog();
        }
        else {
            mRepeaterSetupLayout.setVisibility(View.VISIBLE);
            mRadioPerformanceLayout.setVisibility(View.GONE);
            mRadioPerformanceView.clear();
            // Resets the bar to the first step before the presenter reads RSSI for the candidates.
            updateProgress(0);
            getPresenter().getRSSIInfo(mPossibleRepeaterDeviceList);
        }
    }

    @Subscribe
    public void onDeviceRSSIReadingComplete(DeviceRSSIReadingEvent event)
    {
        mRepeaterSetupLayout.setVisibility(View.GONE);
        mRadioPerformanceView.setVisibility(View.GONE);
        mRadioPerformanceView.clear();

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Keyed by candidate address; each value list is indexed by mDeviceAddr, and byte 0 of
        // that entry is used as the signal strength.
        Map<Integer, List<byte[]>> rssiList = getPresenter().getRSSIList();

        for (DeviceItem item : mPossibleRepeaterDeviceList) {
            List<byte[]> list = rssiList.get(item.getDeviceAddr());

            if (isRSSIValuePassedForDevice(list)) {
                // If setting the strength on the item throws, the same byte is written to storage
                // for that address instead.
                try {
                    item.setDeviceSignalStrength(list.get(mDeviceAddr)[0]);
                }
                catch (Exception e) {
                    ZirconiaDatabaseStorage.getInstance(RadioPerformanceActivity.this).writeDeviceParam(item.getDeviceAddr(), ZirconiaDatabaseStorage.DeviceParam.DEVICE_SIGNAL_STRENGTH, list.get(mDeviceAddr)[0]);
                }

                mRadioPerformanceView.addDevice(item, true);
            }
        }

        // Set even when no candidate passes, though the dialog then closes the activity on OK.
        mIsRepeaterSetupMode = true;
        if (mRadioPerformanceView.isEmpty()) {
            showNoRepeaterFoundDialog();
        }
        else {
            mRepeaterSetupText.setVisibility(View.VISIBLE);
            mRadioPerformanceView.setVisibility(View.VISIBLE);
            mRadioPerformanceLayout.setVisibility(View.VISIBLE);
            mRepeaterSetupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A reading passes when it is not -127 and is at least -85: -80 and -85 pass, -90 fails.
     */
    private boolean isRSSIValuePassedForDevice(List<byte[]> list)
    {
        byte[] bytes = list.get(mDeviceAddr);
        return bytes[0] != -127 && bytes[0] >= -85;
    }

    public void updateProgress(final int devicePosition) {
        // runOnUiThread lets callers on any thread move the bar, since the animation must run on
        // the UI thread.
        runOnUiThread(() -> {
                int size = mPossibleRepeaterDeviceList.size();
                // Integer division decides each step: with 4 candidates, step size is 25 and
                // position 1 animates 25→50; with 3, step size is 33 and the last step runs
                // 66→100.
                int maxValue = MAX_LEVEL / size;
                int endLevel = MAX_LEVEL - maxValue * (size - 1 - devicePosition);

                if (mProgressAnimator != null) {
                    // end() jumps the running animation to its final value before the next step
                    // starts.
                    mProgressAnimator.end();
                }

                // Animates the "progress" property, which ObjectAnimator drives through
                // ProgressBar's setProgress.
                mProgressAnimator = ObjectAnimator.ofInt(mRepeaterProgressBar, "progress", devicePosition * maxValue, endLevel);
                mProgressAnimator.setInterpolator(GAUGE_ANIMATION_INTERPOLATOR);
                mProgressAnimator.setDuration(GAUGE_ANIMATION_DURATION);
                mProgressAnimator.start();
            });
    }
}
