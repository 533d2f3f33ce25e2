/*
 * Builds the Sky mode screen and keeps it in step with the fan. init inflates the layout and
 * attaches an empty list adapter. setup then sets both toggle buttons without posting, starts
 * their spinning icons when active, and fills seven rows (six features plus pause), each posting
 * its own click event. Later presenter calls restyle the rows from the device's current
 * parameters, change the unit, or rewrite the trigger line. User taps on the boost and pause
 * buttons become BoostEvent and PauseEvent posts on the default EventBus.
 */
package com.component.svara.views.calima;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.R;
import com.component.svara.adapters.SkyModeRecyclerViewAdapter;
import com.component.svara.adapters.SkyModeRecyclerViewAdapter.ITEM_TYPE;
import com.component.svara.adapters.SkyModeRecyclerViewAdapter.Item;
import com.component.svara.events.BoostEvent;
import com.component.svara.events.PauseEvent;
import com.component.svara.events.SkyAirQualityItemClicked;
import com.component.svara.events.SkyAiringItemClicked;
import com.component.svara.events.SkyConstantSpeedItemClicked;
import com.component.svara.events.SkyHumidityItemClicked;
import com.component.svara.events.SkyLightQualityItemClicked;
import com.component.svara.events.SkyPauseItemClicked;
import com.component.svara.events.SkyTimerItemClicked;
import com.component.svara.views.SkyFeatureView;
import com.component.svara.views.SkyTimerView;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.views.BaseView;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.BaseDevice;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice.Param;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The Sky screen: boost and pause buttons, the current trigger with the fan's speed, and the list
 * of the Sky's features (timer, humidity, constant speed, light, air quality, airing, pause), a
 * feature that is off shown dimmed. Taps and button changes are posted on EventBus.
 */
public class SkyModeView extends BaseView {

    private static final String TAG = LogUtils.makeLogTag(SkyModeView.class);

    /**
     * The fan parameter that tells whether each list row's feature is on, in list order; the
     * pause row has none.
     */
    private static final Param[] FEATURE_ACTIVE = {Param.TIME_FUNCTIONS_ACTIVE, Param.HUMIDITY_ACTIVE,
            Param.CONSTANT_OPERATION_ACTIVE, Param.PRESENCE_ACTIVE, Param.PRESENCE_GAS_ACTIVE,
            Param.AUTOMATIC_CYCLES_ACTIVE};

    private ToggleButton mBoostButton;
    private ImageView mBoostImageView;
    private ToggleButton mPauseButton;
    private ImageView mPauseImageView;
    private TextView mCurrentTriggerTextView;
    private SkyModeRecyclerViewAdapter mAdapter;
    /**
     * The rows built by setup, in the order FEATURE_ACTIVE follows. updateFeatures rewrites their
     * type in place and reads them by index, so setup must have run before any feature-change
     * method is called.
     */
    private List<Item> mItems;
    /**
     * The unit last passed to setupUnit, which setCurrentTrigger formats the speed with; before
     * setup it is 0.
     */
    private int mUnit;

    /**
     * Held in a field so setChecked can detach and reattach this same listener; only a change made
     * while it is attached posts a BoostEvent.
     */
    private final CompoundButton.OnCheckedChangeListener mBoostListener =
            (buttonView, isChecked) -> EventBus.getDefault().post(new BoostEvent(isChecked));
    private final CompoundButton.OnCheckedChangeListener mPauseListener =
            (buttonView, isChecked) -> EventBus.getDefault().post(new PauseEvent(isChecked));

    public SkyModeView(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        mContext = context;
        // Inflated without a parent, so it gets no layout params from one; the next line sets
        // match-parent params itself.
        mRootView = inflate(context, R.layout.sky_mode_view, null);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setRootView(mRootView);
        mBoostButton = findViewById(R.id.sky_mode_boost_button);
        mBoostImageView = findViewById(R.id.sky_mode_boost_image);
        mPauseButton = findViewById(R.id.sky_mode_pause_button);
        mPauseImageView = findViewById(R.id.sky_mode_pause_image);
        mCurrentTriggerTextView = findViewById(R.id.sky_mode_current_trigger);
        RecyclerView recyclerView = findViewById(R.id.sky_mode_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty list; rows arrive only when setup calls updateDataSet.
        mAdapter = new SkyModeRecyclerViewAdapter(context, new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The argument order is the one SkyModePresenter passes: the boost state, then the multi-mode
     * places it fills with fixed values (of which the unit), then whether each feature is on in
     * list order, the pause state and the pause time.
     */
    public void setup(boolean boostActive, int boostFanTime, boolean sensorsActive,
                      boolean silentHoursActive, boolean automaticCyclesActive,
                      int silentFromHour, int silentToHour, int cyclesLevelIndex,
                      int fanLow, int fanMedium, int fanHigh, int unit,
                      int basicMin, int basicMax, int presenceMin, int presenceMax,
                      int humidityMin, int humidityMax,
                      boolean timerActive, boolean humidityActive, boolean constantSpeedActive,
                      boolean lightActive, boolean airQualityActive, boolean airingActive,
                      boolean pauseActive, int pauseTime) {
        // Set with the listener detached, so showing the fan's state does not post a BoostEvent
        // back as if the user had tapped.
        setChecked(mBoostButton, boostActive, mBoostListener);
        // Only a true state starts the spin here; a false one leaves any running animation for
        // abortBoostAnimation to clear.
        if (boostActive) {
            startBoostAnimation();
        }
        setChecked(mPauseButton, pauseActive, mPauseListener);
        if (pauseActive) {
            startPauseAnimation();
        }

        // A fresh list on each call. The first six rows must stay in FEATURE_ACTIVE's order,
        // because updateFeatures maps parameter i to row i.
        mItems = new ArrayList<>();
        mItems.add(item(R.string.TextItemTimer, timerActive,
                () -> EventBus.getDefault().post(new SkyTimerItemClicked(SkyTimerView.SENSOR_TYPE.TIMER))));
        mItems.add(item(R.string.TextItemHumidity, humidityActive,
                () -> EventBus.getDefault().post(new SkyHumidityItemClicked())));
        mItems.add(item(R.string.TextItemConstSpeed, constantSpeedActive,
                () -> EventBus.getDefault().post(new SkyConstantSpeedItemClicked())));
        mItems.add(item(R.string.TextItemLightSens, lightActive,
                () -> EventBus.getDefault().post(new SkyLightQualityItemClicked())));
        mItems.add(item(R.string.TextItemAirQuality, airQualityActive,
                () -> EventBus.getDefault().post(new SkyAirQualityItemClicked())));
        mItems.add(item(R.string.TextItemAirFunc, airingActive,
                () -> EventBus.getDefault().post(new SkyAiringItemClicked())));
        // Always built as active. The pause row is index 6, past the end of FEATURE_ACTIVE, so
        // updateFeatures never dims it either.
        mItems.add(item(R.string.TextModePause, true,
                () -> EventBus.getDefault().post(new SkyPauseItemClicked())));
        mAdapter.updateDataSet(mItems);
        setupUnit(unit);
    }

    public void setupUnit(int unit) {
        mUnit = unit;
        mAdapter.updateUnit(unit);
    }

    private Item item(int stringId, boolean active, SkyModeRecyclerViewAdapter.OnItemClickListener listener) {
        // An active feature gets SETTING_LINK and an inactive one SETTING_LINK_WITH_ALPHA, the
        // dimmed form; every row uses the fan icon and the same fixed remaining values.
        return new Item(active ? ITEM_TYPE.SETTING_LINK : ITEM_TYPE.SETTING_LINK_WITH_ALPHA, R.drawable.fan_main,
                getResources().getString(stringId), listener, false, 0, 0, 0, 0, 0, 0, null, null, null, null);
    }

    private static void setChecked(ToggleButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        // Removing the listener first keeps setChecked from firing it; the same listener is put
        // back, so later user taps still post.
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }

    /**
     * The trigger code as the fan reports it, and the fan's speed in the unit.
     */
    public void setCurrentTrigger(int trigger, int fanSpeed) {
        // The trigger number is placed as given, and the speed is formatted by SkyFeatureView in
        // mUnit.
        mCurrentTriggerTextView.setText(getResources().getString(R.string.sky_current_trigger, trigger,
                SkyFeatureView.formatSpeed(getContext(), mUnit, fanSpeed)));
    }

    public void startBoostAnimation() {
        rotate(mBoostImageView);
    }

    public void abortBoostAnimation() {
        mBoostImageView.clearAnimation();
    }

    public void startPauseAnimation() {
        rotate(mPauseImageView);
    }

    public void abortPauseAnimation() {
        mPauseImageView.clearAnimation();
    }

    private static void rotate(ImageView imageView) {
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn per 1000 ms, repeated without end, and linear so the speed stays even. It
        // runs until the matching abort method clears it.
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotation);
    }

    /**
     * Unchecks without posting, as the presenter calls this after it stopped the boost.
     */
    public void unCheckBoostButton() {
        // The listener is detached during the change, so no BoostEvent(false) is posted for a stop
        // that already happened.
        setChecked(mBoostButton, false, mBoostListener);
    }

    public void unCheckPauseButton() {
        setChecked(mPauseButton, false, mPauseListener);
    }

    /**
     * The Sky list shows no speeds. The presenter calls this when a feature view closes, so the
     * list then reads again from the fan which features are on.
     */
    public void basicVentilationFanSpeedChanged(int fanSpeed) {
        updateFeatures();
    }

    public void sensedHumidityFanSpeedChanged(int fanSpeed) {
        updateFeatures();
    }

    public void sensedPresenceFanSpeedChanged(int fanSpeed) {
        updateFeatures();
    }

    public void updateSensorSwitch(boolean active) {
        updateFeatures();
    }

    private void updateFeatures() {
        // Reads the live values from the connected device each time, not the values setup was
        // given.
        BaseDevice device = ACDeviceConnectionManager.getInstance().getDevice();
        for (int i = 0; i < FEATURE_ACTIVE.length; i++) {
            // getParam yields an Object, read here as a Number. Any non-zero value counts as on: 1
            // gives SETTING_LINK and 0 gives SETTING_LINK_WITH_ALPHA.
            boolean active = ((Number) device.getParam(FEATURE_ACTIVE[i].getName())).intValue() != 0;
            mItems.get(i).type = active ? ITEM_TYPE.SETTING_LINK : ITEM_TYPE.SETTING_LINK_WITH_ALPHA;
        }
        // The rows were changed in place, so the adapter is told to redraw all of them.
        mAdapter.notifyDataSetChanged();
    }
}
