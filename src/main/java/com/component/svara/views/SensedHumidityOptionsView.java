/*
 * Shows a four-choice radio group for a humidity sensitivity level and reports the user's choice
 * as an integer event on the default EventBus. init inflates the layout and gives each of the four
 * buttons its own accent-tinted copy of the radio-button drawable. setup then checks the button
 * matching a stored level and only afterwards attaches the listener. As a result, the restore
 * posts nothing, while later taps post HumiditySensitivityChangedEvent with a value from 0 to 3.
 * setup dereferences the bound group, so it relies on those bindings being present.
 */
package com.component.svara.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.component.svara.R;
import com.component.svara.R2;
import com.component.svara.events.HumiditySensitivityChangedEvent;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.utils.views.BaseView;

import org.greenrobot.eventbus.EventBus;

public class SensedHumidityOptionsView extends BaseView {

    /**
     * The group whose checked child id drives both the restore in setup and the value the listener
     * posts; the four buttons below are its choices.
     */
    @BindView(R2.id.sensor_radio_group)
    protected RadioGroup mSensorRadioGroup;
    @BindView(R2.id.no_detection_radio_button)
    protected RadioButton mNoDetectionRadioButton;
    @BindView(R2.id.low_sensitivity_radio_button)
    protected RadioButton mLowSensitivityRadioButton;
    @BindView(R2.id.medium_sensitivity_radio_button)
    protected RadioButton mMediumSensitivityRadioButton;
    @BindView(R2.id.high_sensitivity_radio_button)
    protected RadioButton mHighSensitivityRadioButton;

    public SensedHumidityOptionsView(Context context) {
        super(context);
    }

    public SensedHumidityOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensedHumidityOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context mContext) {
        this.mContext = mContext;

        // The root is inflated without a parent and handed to setRootView; the button fields are
        // dereferenced right after, so they must be bound by the time setRootView returns.
        mRootView = inflate(this.mContext, R.layout.sensed_humidity_options_view, null);

        setRootView(mRootView);

        // Each button fetches its own drawable and tints it with the accent color; SRC_ATOP paints
        // the color only over the drawable's opaque pixels, keeping its shape.
        Drawable radioButtonDrawable1 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable1.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mNoDetectionRadioButton.setButtonDrawable(radioButtonDrawable1);

        Drawable radioButtonDrawable2 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable2.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mLowSensitivityRadioButton.setButtonDrawable(radioButtonDrawable2);

        Drawable radioButtonDrawable3 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable3.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mMediumSensitivityRadioButton.setButtonDrawable(radioButtonDrawable3);

        Drawable radioButtonDrawable4 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable4.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mHighSensitivityRadioButton.setButtonDrawable(radioButtonDrawable4);
    }

    /**
     * sensitivityBinary is read as 0 for no detection up to 3 for high; any other value matches no
     * case, checks nothing and leaves the group's previous selection as it was, though the
     * listener is still attached afterwards.
     */
    public void setup(int sensitivityBinary) {
        // Detach the listener so restoring the current value posts no change event
        mSensorRadioGroup.setOnCheckedChangeListener(null);

        switch (sensitivityBinary) {
            case 0:
                mSensorRadioGroup.check(R.id.no_detection_radio_button);
                break;
            case 1:
                mSensorRadioGroup.check(R.id.low_sensitivity_radio_button);
                break;
            case 2:
                mSensorRadioGroup.check(R.id.medium_sensitivity_radio_button);
                break;
            case 3:
                mSensorRadioGroup.check(R.id.high_sensitivity_radio_button);
                break;
        }

        // Calling setup again replaces this listener rather than adding a second one, since a
        // RadioGroup holds only one checked-change listener.
        mSensorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to the same integer the switch above reads, e.g.
                // tapping the medium button posts HumiditySensitivityChangedEvent(2); an id
                // outside the four buttons posts nothing.
                if (checkedId == R.id.no_detection_radio_button) {
                    EventBus.getDefault().post(new HumiditySensitivityChangedEvent(0));
                } else if (checkedId == R.id.low_sensitivity_radio_button) {
                    EventBus.getDefault().post(new HumiditySensitivityChangedEvent(1));
                } else if (checkedId == R.id.medium_sensitivity_radio_button) {
                    EventBus.getDefault().post(new HumiditySensitivityChangedEvent(2));
                } else if (checkedId == R.id.high_sensitivity_radio_button) {
                    EventBus.getDefault().post(new HumiditySensitivityChangedEvent(3));
                }
            }
        });
    }
}
