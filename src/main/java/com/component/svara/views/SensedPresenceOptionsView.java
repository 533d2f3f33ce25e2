/*
 * Shows three radio groups for a presence sensor, covering sensitivity, running time and delayed
 * start, and reports each user choice as its own event on the default EventBus. init inflates the
 * layout and gives all twelve buttons an accent-tinted radio drawable. setup detaches the three
 * listeners and checks the button matching each stored value. It then attaches listeners that map
 * the checked id back to an integer and post PresenceSensitivityChangedEvent,
 * RunningTimeChangedEvent or DelayedStartChangedEvent. The integers in the setup switches and in
 * the listeners must stay in step, so a value posted by a tap selects the same button when passed
 * back to setup.
 */
package com.component.svara.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.component.svara.R;
import com.component.svara.R2;
import com.component.svara.events.DelayedStartChangedEvent;
import com.component.svara.events.PresenceSensitivityChangedEvent;
import com.component.svara.events.RunningTimeChangedEvent;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.utils.views.BaseView;

import org.greenrobot.eventbus.EventBus;

public class SensedPresenceOptionsView extends BaseView {

    /**
     * Sensitivity group with four choices, carried as 0 to 3.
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

    /**
     * Running-time group with five choices, carried as 5, 10, 15, 30 and 60, as the button names
     * read.
     */
    @BindView(R2.id.running_time_radio_group)
    protected RadioGroup mRunningTimeRadioGroup;
    @BindView(R2.id.running_time_five_minutes_radio_button)
    protected RadioButton mRunningTimeFiveMinutesRadioButton;
    @BindView(R2.id.running_time_ten_minutes_radio_button)
    protected RadioButton mRunningTimeTenMinutesRadioButton;
    @BindView(R2.id.running_time_fifteen_minutes_radio_button)
    protected RadioButton mRunningTimeFifteenMinutesRadioButton;
    @BindView(R2.id.running_time_thirty_minutes_radio_button)
    protected RadioButton mRunningTimeThirtyMinutesRadioButton;
    @BindView(R2.id.running_time_sixty_minutes_radio_button)
    protected RadioButton mRunningTimeSixtyMinutesRadioButton;

    /**
     * Delayed-start group with three choices, carried as 0, 5 and 10.
     */
    @BindView(R2.id.delayed_start_radio_group)
    protected RadioGroup mDelayedStartRadioGroup;
    @BindView(R2.id.delayed_start_no_delay_radio_button)
    protected RadioButton mDelayedStartNoDelayRadioButton;
    @BindView(R2.id.delayed_start_five_minutes_radio_button)
    protected RadioButton mDelayedStartFiveMinutesRadioButton;
    @BindView(R2.id.delayed_start_ten_minutes_radio_button)
    protected RadioButton mDelayedStartTenMinutesRadioButton;

    public SensedPresenceOptionsView(Context context) {
        super(context);
    }

    public SensedPresenceOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensedPresenceOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context mContext) {
        this.mContext = mContext;

        // Inflated with no parent and passed to setRootView; the twelve button fields are
        // dereferenced right below, so they must be bound once setRootView returns.
        mRootView = inflate(this.mContext, R.layout.sensed_presence_options_view, null);

        setRootView(mRootView);

        // Drawables 1 to 4 go to the sensitivity buttons. Each button gets its own fetched
        // drawable tinted with the accent color via SRC_ATOP, which colors only the drawable's
        // opaque pixels.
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

        // Drawables 5 to 9 go to the five running-time buttons, in the same order as the values 5,
        // 10, 15, 30 and 60.
        Drawable radioButtonDrawable5 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable5.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mRunningTimeFiveMinutesRadioButton.setButtonDrawable(radioButtonDrawable5);

        Drawable radioButtonDrawable6 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable6.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mRunningTimeTenMinutesRadioButton.setButtonDrawable(radioButtonDrawable6);

        Drawable radioButtonDrawable7 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable7.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mRunningTimeFifteenMinutesRadioButton.setButtonDrawable(radioButtonDrawable7);

        Drawable radioButtonDrawable8 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable8.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mRunningTimeThirtyMinutesRadioButton.setButtonDrawable(radioButtonDrawable8);

        Drawable radioButtonDrawable9 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable9.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mRunningTimeSixtyMinutesRadioButton.setButtonDrawable(radioButtonDrawable9);

        // Drawables 10 to 12 go to the delayed-start buttons; with the blocks above, every one of
        // the twelve buttons is tinted.
        Drawable radioButtonDrawable10 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable10.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mDelayedStartNoDelayRadioButton.setButtonDrawable(radioButtonDrawable10);

        Drawable radioButtonDrawable11 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable11.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mDelayedStartFiveMinutesRadioButton.setButtonDrawable(radioButtonDrawable11);

        Drawable radioButtonDrawable12 = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        radioButtonDrawable12.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mDelayedStartTenMinutesRadioButton.setButtonDrawable(radioButtonDrawable12);
    }

    /**
     * Each argument is matched against fixed values on its own. A value that matches no case, such
     * as a runningTime of 20, checks nothing in that group and leaves its earlier selection in
     * place, while the other two groups are still set.
     */
    public void setup(int sensitivityBinary, int runningTime, int delayedStart) {
        // Detach the listeners so restoring the current values posts no change events
        mSensorRadioGroup.setOnCheckedChangeListener(null);
        mRunningTimeRadioGroup.setOnCheckedChangeListener(null);
        mDelayedStartRadioGroup.setOnCheckedChangeListener(null);

        // Logs the incoming sensitivity at debug level under the tag SETUP; the other two
        // arguments are not logged.
        Log.d("SETUP", "Setup has sensitivity: " + String.valueOf(sensitivityBinary));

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

        // Running time must be one of 5, 10, 15, 30 or 60; any other number, e.g. 0, leaves this
        // group as it was.
        switch (runningTime) {
            case 5:
                mRunningTimeRadioGroup.check(R.id.running_time_five_minutes_radio_button);
                break;
            case 10:
                mRunningTimeRadioGroup.check(R.id.running_time_ten_minutes_radio_button);
                break;
            case 15:
                mRunningTimeRadioGroup.check(R.id.running_time_fifteen_minutes_radio_button);
                break;
            case 30:
                mRunningTimeRadioGroup.check(R.id.running_time_thirty_minutes_radio_button);
                break;
            case 60:
                mRunningTimeRadioGroup.check(R.id.running_time_sixty_minutes_radio_button);
                break;
        }

        // Delayed start accepts 0, 5 or 10; here 0 is a real choice, unlike in the running-time
        // switch, where 0 matches nothing.
        switch (delayedStart) {
            case 0:
                mDelayedStartRadioGroup.check(R.id.delayed_start_no_delay_radio_button);
                break;
            case 5:
                mDelayedStartRadioGroup.check(R.id.delayed_start_five_minutes_radio_button);
                break;
            case 10:
                mDelayedStartRadioGroup.check(R.id.delayed_start_ten_minutes_radio_button);
                break;
        }

        // Listeners are attached only after all three groups are restored, so none of the check
        // calls above posts an event; calling setup again swaps in new listeners instead of
        // stacking them.
        mSensorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Posts the same 0 to 3 value the sensitivity switch reads, e.g. the low button
                // posts PresenceSensitivityChangedEvent(1); an unknown id posts nothing.
                if (checkedId == R.id.no_detection_radio_button) {
                    EventBus.getDefault().post(new PresenceSensitivityChangedEvent(0));
                } else if (checkedId == R.id.low_sensitivity_radio_button) {
                    EventBus.getDefault().post(new PresenceSensitivityChangedEvent(1));
                } else if (checkedId == R.id.medium_sensitivity_radio_button) {
                    EventBus.getDefault().post(new PresenceSensitivityChangedEvent(2));
                } else if (checkedId == R.id.high_sensitivity_radio_button) {
                    EventBus.getDefault().post(new PresenceSensitivityChangedEvent(3));
                }
            }
        });

        // Each group has its own listener and event type, so changing the running time posts only
        // a RunningTimeChangedEvent and reports nothing about the other two settings.
        mRunningTimeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The sixty-minutes button posts RunningTimeChangedEvent(60), mirroring case 60 in
                // setup, so that value passed back to setup selects the same button.
                if (checkedId == R.id.running_time_five_minutes_radio_button) {
                    EventBus.getDefault().post(new RunningTimeChangedEvent(5));
                } else if (checkedId == R.id.running_time_ten_minutes_radio_button) {
                    EventBus.getDefault().post(new RunningTimeChangedEvent(10));
                } else if (checkedId == R.id.running_time_fifteen_minutes_radio_button) {
                    EventBus.getDefault().post(new RunningTimeChangedEvent(15));
                } else if (checkedId == R.id.running_time_thirty_minutes_radio_button) {
                    EventBus.getDefault().post(new RunningTimeChangedEvent(30));
                } else if (checkedId == R.id.running_time_sixty_minutes_radio_button) {
                    EventBus.getDefault().post(new RunningTimeChangedEvent(60));
                }
            }
        });

        mDelayedStartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps back to 0, 5 or 10; choosing the no-delay button posts
                // DelayedStartChangedEvent(0).
                if (checkedId == R.id.delayed_start_no_delay_radio_button) {
                    EventBus.getDefault().post(new DelayedStartChangedEvent(0));
                } else if (checkedId == R.id.delayed_start_five_minutes_radio_button) {
                    EventBus.getDefault().post(new DelayedStartChangedEvent(5));
                } else if (checkedId == R.id.delayed_start_ten_minutes_radio_button) {
                    EventBus.getDefault().post(new DelayedStartChangedEvent(10));
                }
            }
        });
    }

}
