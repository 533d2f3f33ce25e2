/*
 * init sets up an empty adapter, and setup, which must follow it, rebuilds every row with
 * listeners that post to EventBus. setup keeps the sensors item and the three speed items in
 * fields so later calls can change them in place. Updates pushed in from outside, such as speed
 * changes, the sensor switch and the boost uncheck, either edit item fields and refresh the
 * adapter or detach the boost listener first, so none of them posts back. Subclasses choose which
 * rows are shown through rows.
 */
package com.component.svara.views.calima;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.R;
import com.component.svara.adapters.MultiModeRecyclerViewAdapter;
import com.component.svara.adapters.MultiModeRecyclerViewAdapter.ITEM_TYPE;
import com.component.svara.adapters.MultiModeRecyclerViewAdapter.Item;
import com.component.svara.events.BoostEvent;
import com.component.svara.events.FanSpeedItemClicked;
import com.component.svara.events.LevelSelectedEvent;
import com.component.svara.events.OptionsClickedEvent;
import com.component.svara.events.SensorCheckedEvent;
import com.component.svara.events.TimeFromSelectedEvent;
import com.component.svara.events.TimeToSelectedEvent;
import com.component.svara.views.FanSpeedView;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.views.BaseView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The multi-mode screen: boost button, current trigger, and the list of a Calima's settings
 * (sensors switch, the basic ventilation, sensed presence and sensed humidity rows with their
 * options and speeds, silent hours and automatic cycles). User changes are posted on EventBus.
 */
public class MultiModeView extends BaseView {

    private static final String TAG = LogUtils.makeLogTag(MultiModeView.class);

    private ToggleButton mBoostButton;
    private ImageView mBoostImageView;
    private TextView mCurrentTriggerTextView;
    private MultiModeRecyclerViewAdapter mAdapter;
    private Item mSensorsItem;
    private Item mBasicSpeedItem;
    private Item mPresenceSpeedItem;
    private Item mHumiditySpeedItem;

    /**
     * The listener is held in a field so the same instance can be detached and reattached around
     * setChecked calls made in code.
     */
    private final CompoundButton.OnCheckedChangeListener mBoostListener =
            (buttonView, isChecked) -> EventBus.getDefault().post(new BoostEvent(isChecked));

    public MultiModeView(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        mContext = context;
        mRootView = inflate(context, R.layout.multi_mode_view, null);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setRootView(mRootView);
        mBoostButton = findViewById(R.id.multi_mode_boost_button);
        mBoostImageView = findViewById(R.id.multi_mode_boost_image);
        mCurrentTriggerTextView = findViewById(R.id.multi_mode_current_trigger);
        RecyclerView recyclerView = findViewById(R.id.multi_mode_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new MultiModeRecyclerViewAdapter(context, new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The argument order is the one MultiModePresenter passes.
     */
    public void setup(boolean boostActive, int boostTimeRemaining, boolean sensorsActive,
                      boolean silentHoursActive, boolean automaticCyclesActive,
                      int silentFromHour, int silentToHour, int cyclesLevelIndex,
                      int fanLow, int fanMedium, int fanHigh, int unit,
                      int basicMin, int basicMax, int presenceMin, int presenceMax,
                      int humidityMin, int humidityMax) {
        // The listener is detached before setChecked so that showing the fan's own boost state
        // does not post a BoostEvent back; it is restored afterwards for user taps.
        mBoostButton.setOnCheckedChangeListener(null);
        mBoostButton.setChecked(boostActive);
        mBoostButton.setOnCheckedChangeListener(mBoostListener);
        // This only starts the animation. An inactive boost does not clear an animation that is
        // already running; abortBoostAnimation does that.
        if (boostActive) {
            startBoostAnimation();
        }

        List<Item> items = new ArrayList<>();
        // The lambda reads the field when it fires, not when it is built. It records the user's
        // choice on the item, so a later rebind of the row keeps it, and then it posts.
        mSensorsItem = new Item(ITEM_TYPE.SECTION_SWITCH, R.drawable.fan_main, text(R.string.multi_mode_sensors),
                null, sensorsActive, 0, 0, 0, 0, 0, 0,
                (buttonView, isChecked) -> {
                    mSensorsItem.switchActivated = isChecked;
                    EventBus.getDefault().post(new SensorCheckedEvent(isChecked));
                }, null, null, null);
        items.add(mSensorsItem);

        // With sensors off, the events posted from the basic options and speed rows carry
        // BASIC_VENTILATION_SENSOR_OFF instead of BASIC_VENTILATION.
        FanSpeedView.SENSOR_TYPE basicType = sensorsActive ? FanSpeedView.SENSOR_TYPE.BASIC_VENTILATION
                : FanSpeedView.SENSOR_TYPE.BASIC_VENTILATION_SENSOR_OFF;
        // The row order is fixed: the sensors switch, then an options row and a speed row each for
        // basic, presence and humidity, then silent hours and cycles. DraftShutterModeView drops
        // the first three rows by index, so reordering them changes what it hides.
        items.add(optionsItem(R.string.multi_mode_basic_ventilation, basicType));
        // The low, medium and high speeds go to the basic, presence and humidity rows, in that
        // order.
        mBasicSpeedItem = speedItem(fanLow, basicMin, basicMax, basicType);
        items.add(mBasicSpeedItem);
        items.add(optionsItem(R.string.multi_mode_sensed_presence, FanSpeedView.SENSOR_TYPE.SENSED_PRESENCE));
        mPresenceSpeedItem = speedItem(fanMedium, presenceMin, presenceMax, FanSpeedView.SENSOR_TYPE.SENSED_PRESENCE);
        items.add(mPresenceSpeedItem);
        items.add(optionsItem(R.string.multi_mode_sensed_humidity, FanSpeedView.SENSOR_TYPE.SENSED_HUMIDITY));
        mHumiditySpeedItem = speedItem(fanHigh, humidityMin, humidityMax, FanSpeedView.SENSOR_TYPE.SENSED_HUMIDITY);
        items.add(mHumiditySpeedItem);

        // The adapter posts the switch events of these two rows itself; their own listeners only
        // keep the item in step. A spinner reports its bound selection on layout, which is no
        // change and posts nothing.
        Item[] silentHours = new Item[1];
        silentHours[0] = new Item(ITEM_TYPE.SECTION_TIME_SELECT, R.drawable.fan_main, text(R.string.multi_mode_silent_hours),
                null, silentHoursActive, silentFromHour, silentToHour, 0, 0, 0, 0,
                (buttonView, isChecked) -> silentHours[0].switchActivated = isChecked,
                new SelectionListener(position -> {
                    if (position != silentHours[0].timeFromSelection) {
                        // The position is stored before posting, so a second callback with the
                        // same position, such as one from a re-layout, is dropped by the check
                        // above.
                        silentHours[0].timeFromSelection = position;
                        EventBus.getDefault().post(new TimeFromSelectedEvent(position));
                    }
                }),
                new SelectionListener(position -> {
                    if (position != silentHours[0].timeToSelection) {
                        silentHours[0].timeToSelection = position;
                        EventBus.getDefault().post(new TimeToSelectedEvent(position));
                    }
                }), null);
        items.add(silentHours[0]);

        Item[] cycles = new Item[1];
        cycles[0] = new Item(ITEM_TYPE.SECTION_LEVEL_SELECT, R.drawable.fan_main, text(R.string.multi_mode_automatic_cycles),
                null, automaticCyclesActive, 0, 0, cyclesLevelIndex, 0, 0, 0,
                (buttonView, isChecked) -> cycles[0].switchActivated = isChecked,
                null, null,
                new SelectionListener(position -> {
                    // The level spinner uses the same filter. For an item built with level 1, a
                    // report of 1 posts nothing, while a pick of 2 stores 2 and then posts
                    // LevelSelectedEvent(2).
                    if (position != cycles[0].levelSelection) {
                        cycles[0].levelSelection = position;
                        EventBus.getDefault().post(new LevelSelectedEvent(position));
                    }
                }));
        items.add(cycles[0]);

        // The fields such as mSensorsItem are set before rows filters the list, so they refer to
        // the built items whether or not rows keeps them.
        mAdapter.updateDataSet(rows(items));
        setupUnit(unit);
    }

    /**
     * The rows the screen shows, out of all those setup builds.
     */
    protected List<Item> rows(List<Item> items) {
        // The base screen shows every row, and overrides receive the full list in build order.
        return items;
    }

    private String text(int stringId) {
        return getResources().getString(stringId);
    }

    private Item optionsItem(int stringId, FanSpeedView.SENSOR_TYPE type) {
        return new Item(ITEM_TYPE.SECTION_NO_SWITCH, R.drawable.fan_main, text(stringId),
                () -> EventBus.getDefault().post(new OptionsClickedEvent(type)),
                false, 0, 0, 0, 0, 0, 0, null, null, null, null);
    }

    private Item speedItem(int fanSpeed, int min, int max, FanSpeedView.SENSOR_TYPE type) {
        // The row carries the speed and its bounds for the adapter to show. A tap only posts
        // FanSpeedItemClicked with the sensor type and no value.
        return new Item(ITEM_TYPE.SETTING_LINK, 0, text(R.string.multi_mode_fan_speed),
                () -> EventBus.getDefault().post(new FanSpeedItemClicked(type)),
                false, 0, 0, 0, fanSpeed, min, max, null, null, null, null);
    }

    public void setupUnit(int unit) {
        // How the speed rows show the unit is left entirely to the adapter.
        mAdapter.updateUnit(unit);
    }

    public void setCurrentTrigger(String description) {
        mCurrentTriggerTextView.setText(description);
    }

    public void startBoostAnimation() {
        // The rotation pivots on the image's centre (0.5 of its own size) and turns 360 degrees
        // each second at a constant rate, repeating until abortBoostAnimation clears it.
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        mBoostImageView.startAnimation(rotation);
    }

    public void abortBoostAnimation() {
        mBoostImageView.clearAnimation();
    }

    /**
     * Unchecks without posting, as the presenter calls this after it stopped or refused a boost.
     */
    public void unCheckBoostButton() {
        mBoostButton.setOnCheckedChangeListener(null);
        mBoostButton.setChecked(false);
        mBoostButton.setOnCheckedChangeListener(mBoostListener);
    }

    public void basicVentilationFanSpeedChanged(int fanSpeed) {
        speedChanged(mBasicSpeedItem, fanSpeed);
    }

    public void sensedPresenceFanSpeedChanged(int fanSpeed) {
        speedChanged(mPresenceSpeedItem, fanSpeed);
    }

    public void sensedHumidityFanSpeedChanged(int fanSpeed) {
        speedChanged(mHumiditySpeedItem, fanSpeed);
    }

    private void speedChanged(Item item, int fanSpeed) {
        // The stored item is changed in place and the whole list is refreshed. Nothing is posted,
        // so a value pushed in here does not echo back on EventBus.
        item.fanSpeed = fanSpeed;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the state without posting SensorCheckedEvent: the binding sets the switch before it
     * attaches the listener.
     */
    public void updateSensorSwitch(boolean active) {
        mSensorsItem.switchActivated = active;
        mAdapter.notifyDataSetChanged();
    }

    private interface OnPositionSelected {
        void onSelected(int position);
    }

    /**
     * The spinner callback is adapted to a one-method interface, so each row supplies only its own
     * position handling.
     */
    private static class SelectionListener implements AdapterView.OnItemSelectedListener {
        private final OnPositionSelected mOnSelected;

        SelectionListener(OnPositionSelected onSelected) {
            mOnSelected = onSelected;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The adapter restores the spinner from its tag when the row's switch swaps the
            // spinner's items, so the tag follows the choice.
            parent.setTag(position);
            // This runs after the tag is set, so the tag follows even the selections that the
            // row's filter drops.
            mOnSelected.onSelected(position);
        }

        /**
         * With nothing selected, the last stored position stays as it is and nothing is posted.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
