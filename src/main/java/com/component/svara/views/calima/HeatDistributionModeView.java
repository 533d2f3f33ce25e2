/*
 * init inflates the layout and finds the three sliders and their labels, and it must run before
 * setup, which receives the fan's values. Each slider posts its own event type, built from the
 * released progress by an IntFunction, so one listener shape serves all three. Moving any slider
 * rewrites all three labels through setupUnit, which formats the two speeds in the stored unit.
 */
package com.component.svara.views.calima;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.component.svara.R;
import com.component.svara.events.HeatDistributionFanSpeedAboveEvent;
import com.component.svara.events.HeatDistributionFanSpeedBelowEvent;
import com.component.svara.events.TemperatureLimitSelectedEvent;
import com.component.svara.utils.FanSpeedUtils;
import com.component.svara.views.discreteseekbar.DiscreteSeekBar;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.views.BaseView;

import java.util.function.IntFunction;

import org.greenrobot.eventbus.EventBus;

/**
 * The heat distribution screen: the temperature limit, and the fan speeds below and above it,
 * each on a slider. A released slider posts its value on EventBus.
 */
public class HeatDistributionModeView extends BaseView {

    private static final String TAG = LogUtils.makeLogTag(HeatDistributionModeView.class);
    /**
     * These are the fixed bounds of the temperature slider; the two speed sliders take their
     * bounds from setup instead.
     */
    private static final int LOWEST_TEMPERATURE = 0;
    private static final int HIGHEST_TEMPERATURE = 40;

    private TextView mTemperatureTextView;
    private TextView mBelowTextView;
    private TextView mAboveTextView;
    private DiscreteSeekBar mTemperatureSeekBar;
    private DiscreteSeekBar mBelowSeekBar;
    private DiscreteSeekBar mAboveSeekBar;
    /**
     * formatSpeed reads this field. setup and setupUnit both set it, and the progress listeners
     * pass it back into setupUnit.
     */
    private int mUnit;

    public HeatDistributionModeView(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        mContext = context;
        // The view is inflated with no parent, so the layout params from the XML root are dropped
        // and are set here by hand to fill the frame.
        mRootView = inflate(context, R.layout.heat_distribution_mode_view, null);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setRootView(mRootView);
        mTemperatureTextView = findViewById(R.id.heat_distribution_temperature_text);
        mBelowTextView = findViewById(R.id.heat_distribution_below_text);
        mAboveTextView = findViewById(R.id.heat_distribution_above_text);
        mTemperatureSeekBar = findViewById(R.id.heat_distribution_temperature_seek_bar);
        mBelowSeekBar = findViewById(R.id.heat_distribution_below_seek_bar);
        mAboveSeekBar = findViewById(R.id.heat_distribution_above_seek_bar);
    }

    /**
     * The argument order is the one HeatDistributionPresenter passes.
     */
    public void setup(int temperatureLimit, int fanSpeedBelow, int fanSpeedAbove, int unit,
                      int belowMin, int belowMax, int aboveMin, int aboveMax) {
        mUnit = unit;
        setupSeekBar(mTemperatureSeekBar, LOWEST_TEMPERATURE, HIGHEST_TEMPERATURE, temperatureLimit,
                TemperatureLimitSelectedEvent::new);
        setupSeekBar(mBelowSeekBar, belowMin, belowMax, fanSpeedBelow, HeatDistributionFanSpeedBelowEvent::new);
        setupSeekBar(mAboveSeekBar, aboveMin, aboveMax, fanSpeedAbove, HeatDistributionFanSpeedAboveEvent::new);
        // This runs last because it reads the progress of all three sliders to build the labels,
        // so the sliders must hold their values first.
        setupUnit(unit);
    }

    /**
     * The listener comes after the value, so showing the fan's value posts nothing.
     */
    private void setupSeekBar(DiscreteSeekBar seekBar, int min, int max, int value, IntFunction<Object> event) {
        seekBar.setMin(min);
        seekBar.setMax(max);
        seekBar.setProgress(value);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // It refreshes every label, not only this slider's, and it ignores fromUser, so
                // changes made in code also update the text.
                setupUnit(mUnit);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Only the stopping point is posted. For example, a below slider dragged through
                // 30 and released at 40 posts a single HeatDistributionFanSpeedBelowEvent carrying
                // 40.
                EventBus.getDefault().post(event.apply(seekBar.getProgress()));
            }
        });
    }

    /**
     * Shows the speeds in percent (0), rpm (1) or l/s (2).
     */
    public void setupUnit(int unit) {
        // The unit is stored before the labels are built, because formatSpeed reads the field and
        // not the argument.
        mUnit = unit;
        mTemperatureTextView.setText(getResources().getString(R.string.heat_distribution_temperature_limit,
                mTemperatureSeekBar.getProgress()));
        mBelowTextView.setText(getResources().getString(R.string.heat_distribution_below_limit,
                formatSpeed(mBelowSeekBar.getProgress())));
        mAboveTextView.setText(getResources().getString(R.string.heat_distribution_above_limit,
                formatSpeed(mAboveSeekBar.getProgress())));
    }

    private String formatSpeed(int fanSpeed) {
        // Any unit other than 1 or 2 falls back to percent, so an unknown unit still shows a
        // value.
        switch (mUnit) {
            case 1:
                return getResources().getString(R.string.rpm_with_value, fanSpeed);
            case 2:
                return getResources().getString(R.string.lps_with_value, FanSpeedUtils.convertToLPS(fanSpeed));
            default:
                return FanSpeedUtils.convertToPercent(fanSpeed) + "%";
        }
    }
}
