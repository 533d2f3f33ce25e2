package com.component.svara.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.component.svara.R;
import com.component.svara.activities.calima.BaseActivity;
import com.component.svara.events.SkyModeDismissed;
import com.component.svara.utils.FanSpeedUtils;
import com.component.svara.views.discreteseekbar.DiscreteSeekBar;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.views.BaseView;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.BaseDevice;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The view of one Sky feature: the switch that turns it on and up to three sliders (times, level,
 * fan speed), filled from the fan's record of that feature. A change is written to the fan as the
 * switch flips or a slider is let go. Closing the view posts SkyModeDismissed.
 */
public abstract class SkyFeatureView extends BaseView {

    private static final String TAG = LogUtils.makeLogTag(SkyFeatureView.class);

    private static final int[] SLIDER_IDS = {R.id.sky_feature_seek_bar_1, R.id.sky_feature_seek_bar_2,
            R.id.sky_feature_seek_bar_3};
    private static final int[] TEXT_IDS = {R.id.sky_feature_text_1, R.id.sky_feature_text_2,
            R.id.sky_feature_text_3};

    private CompoundButton mSwitch;
    private int mUnit;

    public SkyFeatureView(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        mContext = context;
        mRootView = inflate(context, R.layout.sky_feature_view, null);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setRootView(mRootView);
        mSwitch = findViewById(R.id.sky_feature_switch);
    }

    /**
     * The fan parameter the switch sets (1 on, 0 off), or null for a view without a switch.
     */
    protected abstract String activeParam();

    /**
     * The sliders, top down, for the speed range given to setup.
     */
    protected abstract Slider[] sliders(int speedMin, int speedMax);

    /**
     * Fills the view from the fan. value is not used: the view reads the fan's own values; unit
     * formats the speeds, speedMin and speedMax bound the speed slider.
     */
    public void setup(int value, int unit, int speedMin, int speedMax) {
        mUnit = unit;
        String activeParam = activeParam();
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setVisibility(activeParam == null ? View.GONE : View.VISIBLE);
        if (activeParam != null) {
            mSwitch.setChecked(read(activeParam) != 0);
            mSwitch.setOnCheckedChangeListener((button, checked) -> write(activeParam, checked ? 1 : 0, false));
        }
        Slider[] sliders = sliders(speedMin, speedMax);
        for (int i = 0; i < SLIDER_IDS.length; i++) {
            DiscreteSeekBar seekBar = findViewById(SLIDER_IDS[i]);
            TextView textView = findViewById(TEXT_IDS[i]);
            seekBar.setVisibility(i < sliders.length ? View.VISIBLE : View.GONE);
            textView.setVisibility(seekBar.getVisibility());
            if (i < sliders.length) {
                setupSlider(seekBar, textView, sliders[i]);
            }
        }
    }

    private void setupSlider(DiscreteSeekBar seekBar, TextView textView, Slider slider) {
        String param = slider.mParam;
        int label = slider.mLabel;
        boolean speed = slider.mSpeed;
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar bar, int value, boolean fromUser) {
                showValue(textView, label, value, speed);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar bar) {
                write(param, bar.getProgress(), speed);
            }
        });
        seekBar.setMin(slider.mMin);
        seekBar.setMax(slider.mMax);
        seekBar.setProgress(read(param));
        showValue(textView, label, seekBar.getProgress(), speed);
    }

    private void showValue(TextView textView, int label, int value, boolean speed) {
        textView.setText(speed ? getResources().getString(label, formatSpeed(getContext(), mUnit, value))
                : getResources().getString(label, value));
    }

    protected int read(String param) {
        return ((Number) ACDeviceConnectionManager.getInstance().getDevice().getParam(param)).intValue();
    }

    /**
     * Stages the value in the type the fan's record holds (short for speeds, byte otherwise) and
     * writes the record; a failed write is a lost connection, as in the presenters.
     */
    protected void write(String param, int value, boolean speed) {
        BaseDevice device = ACDeviceConnectionManager.getInstance().getDevice();
        device.setParam(param, speed ? (Object) (short) value : (Object) (byte) value);
        device.programParams()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> Log.d(TAG, "wrote " + param), e -> ((BaseActivity<?>) getContext()).connectionLost());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().post(new SkyModeDismissed());
    }

    /**
     * A fan speed in the unit: 0 percent, 1 rpm, 2 l/s.
     */
    public static String formatSpeed(Context context, int unit, int fanSpeed) {
        switch (unit) {
            case 1:
                return context.getString(R.string.rpm_with_value, fanSpeed);
            case 2:
                return context.getString(R.string.lps_with_value, FanSpeedUtils.convertToLPS(fanSpeed));
            default:
                return FanSpeedUtils.convertToPercent(fanSpeed) + "%";
        }
    }

    /**
     * One slider: the fan parameter it sets, its label (a %d, or %s for the formatted speed), its
     * range, and whether it is a fan speed (a short on the fan; the others are bytes).
     */
    protected static final class Slider {
        final String mParam;
        final int mLabel;
        final int mMin;
        final int mMax;
        final boolean mSpeed;

        Slider(String param, int label, int min, int max, boolean speed) {
            mParam = param;
            mLabel = label;
            mMin = min;
            mMax = max;
            mSpeed = speed;
        }

        static Slider speed(String param, int min, int max) {
            return new Slider(param, R.string.sky_fan_speed, min, max, true);
        }
    }
}
