package com.component.svara.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import com.component.svara.R;
import com.component.svara.events.BasicVentilationWeekDaysChecked;
import com.component.svara.events.BasicVentilationWeekEndsChecked;
import com.selvitia.utils.views.BaseView;

import org.greenrobot.eventbus.EventBus;

/**
 * View with switches for enabling basic ventilation on week days and week ends.
 */

public class BasicVentilationOptionsView extends BaseView {

    // Switch for enabling/disabling basic ventilation for week days
    private SwitchCompat mWeekdaysSwitch;

    @BindView(R.id.weekdays_switch_frame)
    protected RelativeLayout mWeekdaysSwitchFrame;

    // Switch for enabling/disabling basic ventilation for week ends
    private SwitchCompat mWeekendsSwitch;

    @BindView(R.id.weekends_switch_frame)
    protected RelativeLayout mWeekendsSwitchFrame;

    public BasicVentilationOptionsView(Context context) {
        super(context);
    }

    public BasicVentilationOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicVentilationOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {

        mContext = context;

        // Inflated with no parent, so layout params are set here to fill the view.
        mRootView = inflate(context, R.layout.basic_ventilation_options_view, null);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        setRootView(mRootView);

        // The switches are built in code, not inflated, so the theme has to come from a wrapped
        // context to style them.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mContext, R.style.SwitchTheme);

        // The switches exist only after init has run, so calling setup before init would hit null.
        // They go into the frames bound from the layout.
        mWeekdaysSwitch = new SwitchCompat(contextThemeWrapper);
        mWeekdaysSwitchFrame.addView(mWeekdaysSwitch);

        mWeekendsSwitch = new SwitchCompat(contextThemeWrapper);
        mWeekendsSwitchFrame.addView(mWeekendsSwitch);
    }

    /**
     * Can be called repeatedly. Listeners are detached first so that setChecked does not post
     * events for state that was set in code. Each call replaces the previous listeners.
     */
    public void setup(boolean isWeekdaysChecked, boolean isWeekendsChecked) {

        // Do not set listeners while changing the value
        mWeekdaysSwitch.setOnCheckedChangeListener(null);
        mWeekendsSwitch.setOnCheckedChangeListener(null);

        // Set initial state of switches
        mWeekdaysSwitch.setChecked(isWeekdaysChecked);
        mWeekendsSwitch.setChecked(isWeekendsChecked);

        // Finally set the trigger listeners for switches
        mWeekdaysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Fires only for changes made after setup attaches it, which in practice are user
            // toggles.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Notify whoever listens that we toggled the option
                EventBus.getDefault().post(new BasicVentilationWeekDaysChecked(isChecked));
            }
        });

        mWeekendsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Notify whoever listens that we toggled the option
                EventBus.getDefault().post(new BasicVentilationWeekEndsChecked(isChecked));
            }
        });
    }
}
