/*
 * Custom view with a discrete seek bar for fan speed, a GIF that changes with the speed band,
 * labels for the speed range, and a sectioned list of setting rows. setup sets the range, sensor
 * type and unit, and loads the five GIF drawables that the band switch chooses from. Until then
 * the range is the 975 to 2400 default and the drawables are null. Dragging the bar swaps the
 * animation at once. Releasing it posts a FanSpeedEvent and TestEvent(true, speed) to the default
 * EventBus, and detaching posts TestEvent(false, 0).
 */
package com.component.svara.activities.calima;

import android.animation.TimeAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.component.svara.R;
import com.component.svara.adapters.AnimalObject;
import com.component.svara.adapters.SectionedRecyclerViewAdapter;
import com.component.svara.adapters.Sectionizer;
import com.component.svara.events.FanSpeedEvent;
import com.component.svara.events.TestEvent;
import com.component.svara.utils.FanSpeedUtils;
import com.component.svara.views.FanSpeedView;
import com.component.svara.views.discreteseekbar.DiscreteSeekBar;
import com.selvitia.utils.views.BaseView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SkyFanSpeedView extends BaseView implements Sectionizer {

    @BindView(R.id.fan_speed_animation_image_animation)
    protected GifImageView mFanAnimation1ImageView;

    @BindView(R.id.fan_speed_seek_bar)
    protected DiscreteSeekBar mFanSpeedSeekBar;

    @BindView(R.id.heat_distribution_above_seek_bar_lowest_amount_text)
    protected TextView mLowestAmountTextView;
    @BindView(R.id.heat_distribution_above_seek_bar_highest_amount_text)
    protected TextView mHighestAmountTextView;

    private TimeAnimator mRotateTimeAnimator;
    /**
     * Default range used by setFanAnimationSpeed and the labels until setup replaces it.
     */
    private int mLowestFanSpeed = 975;
    private int mHighestFanSpeed = 2400;
    private FanSpeedView.SENSOR_TYPE mSensorType;
    private int mFanSpeed;
    private int mUnit;
    /**
     * One drawable per speed band, from animMin (band 1) to animMax (band 5); null until setup
     * loads them.
     */
    private GifDrawable animMax;
    private GifDrawable animMaxMed;
    private GifDrawable animMed;
    private GifDrawable animMedMin;
    private GifDrawable animMin;
    RecyclerView recyclerView;
    SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    List<AnimalObject> list;


    public SkyFanSpeedView(Context context) {
        super(context);
    }

    public SkyFanSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkyFanSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        mContext = context;
        // The seek bar is used right after setRootView, so the bound fields must be in place by
        // then.
        mRootView = inflate(context, R.layout.sky_fan_speed, null);
        setRootView(mRootView);
        mFanSpeedSeekBar.hideIndicator();
        mFanSpeedSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                setFanAnimationSpeed(value);
                mFanSpeed = value;
                updateFanSpeedText();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                Log.d("Slider", "Value: " + mFanSpeed);
                EventBus.getDefault().post(new FanSpeedEvent(mFanSpeed, mSensorType));
                EventBus.getDefault().post(new TestEvent(true,mFanSpeed));
             }
        });

        recyclerView = findViewById(R.id.recyclerViewActivityExample);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Seven rows; the type string decides each row's section through getSectionTitle, giving
        // two sections.
        list = new ArrayList<>();
        list.add(new AnimalObject("On", "Section 1"));
        list.add(new AnimalObject("Off", "Section 1"));
        list.add(new AnimalObject("Low", "Section 1"));
        list.add(new AnimalObject("High", "Section 1"));
        list.add(new AnimalObject("Medium", "Section 1"));
        list.add(new AnimalObject("On", "Section 2"));
        list.add(new AnimalObject("On", "Section 2"));


        // Your RecyclerView.Adapter
        MyAdapter adapter = new MyAdapter();

        // Create sections
        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter(getContext(), R.layout.layout_list_section, R.id.textViewItemSection, adapter, this);
        sectionedRecyclerViewAdapter.setSections(list);

        // Set the adapter to RecyclerView
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);


       }

    @Override
    public String getSectionTitle(Object o) {
        return ((AnimalObject) o).type;
    }


    public void setup(FanSpeedView.SENSOR_TYPE sensorType,
                      int fanSpeed,
                      int unit,
                      int lowestFanSpeed,
                      int highestFanSpeed) {
        mSensorType = sensorType;
        mUnit = unit;
        mLowestFanSpeed = lowestFanSpeed;
        mHighestFanSpeed = highestFanSpeed;
        mFanSpeedSeekBar.setMin(mLowestFanSpeed);
        mFanSpeedSeekBar.setMax(mHighestFanSpeed);
        // after the range: moving it reports a progress to the listener, which sets mFanSpeed
        mFanSpeed = fanSpeed;
        mFanSpeedSeekBar.setProgress(mFanSpeed);
        setupUnit(mUnit);
        // Each call reloads all five drawables. If one decode throws, the rest are skipped and
        // keep their earlier value (null on the first call), so their bands get a null background.
        try {
            animMax = new GifDrawable(getResources(), R.drawable.ani_01_max);
            animMaxMed = new GifDrawable(getResources(), R.drawable.ani_02_max_med);
            animMed = new GifDrawable(getResources(), R.drawable.ani_03_med);
            animMedMin = new GifDrawable(getResources(), R.drawable.ani_04_med_min);
            animMin = new GifDrawable(getResources(), R.drawable.ani_05_min);
        } catch (IOException e) {
            Log.e("FanSpeedView", "setup", e);
        }
        // Applied again after loading, since any band chosen while the progress was set above ran
        // before the drawables existed.
        setFanAnimationSpeed(mFanSpeed);
    }

    /**
     * Maps the speed linearly onto bands 1 to 5 and truncates. With 975 to 2400, 975 gives 1, 1688
     * gives 1 + 4 * 713 / 1425 = 3.0014, so 3, and 5 is reached only at exactly 2400. Speeds
     * outside the range, or equal bounds that divide by zero into NaN or infinity, match no case
     * and leave the background as it was.
     */
    private void setFanAnimationSpeed(int progress) {
        int temp = (int) scale(progress,
                mLowestFanSpeed,
                mHighestFanSpeed,
                1,
                5);
        switch (temp) {
            case 1:
                mFanAnimation1ImageView.setBackground(animMin);
                break;
            case 2:
                mFanAnimation1ImageView.setBackground(animMedMin);
                break;
            case 3:
                mFanAnimation1ImageView.setBackground(animMed);
                break;
            case 4:
                mFanAnimation1ImageView.setBackground(animMaxMed);
                break;
            case 5:
                mFanAnimation1ImageView.setBackground(animMax);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops and drops the rotate animator if one is set.
        if (mRotateTimeAnimator != null) {
            mRotateTimeAnimator.cancel();
            mRotateTimeAnimator.end();
            mRotateTimeAnimator = null;
        }
        EventBus.getDefault().post(new TestEvent(false, 0));
    }

    /**
     * Label text: the basic unit string, a space, the percent from FanSpeedUtils, then "%".
     */
    private String getProgress(int fanSpeed) {
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.fan_speed_basic_unit)).append(" ");
        sb.append(FanSpeedUtils.convertToPercent(fanSpeed)).append("%");
        return sb.toString();
    }

    /**
     * Unit 1 labels the bounds in rpm, unit 2 in the converted lps value, and unit 0 in percent of
     * the bar's own min and max. Any other unit is stored but leaves the labels unchanged.
     */
    public void setupUnit(int unit) {
        mUnit = unit;
        switch (mUnit) {
            case 1:
                mLowestAmountTextView.setText(getResources().getString(R.string.rpm_with_value, mLowestFanSpeed));
                mHighestAmountTextView.setText(getResources().getString(R.string.rpm_with_value, mHighestFanSpeed));
                break;
            case 2:
                mLowestAmountTextView.setText(getResources().getString(R.string.lps_with_value, FanSpeedUtils.convertToLPS(mLowestFanSpeed)));
                mHighestAmountTextView.setText(getResources().getString(R.string.lps_with_value, FanSpeedUtils.convertToLPS(mHighestFanSpeed)));
                break;
            case 0:
                mLowestAmountTextView.setText(getProgress(mFanSpeedSeekBar.getMin()));
                mHighestAmountTextView.setText(getProgress(mFanSpeedSeekBar.getMax()));
                break;
        }
        updateFanSpeedText();
    }

    private void updateFanSpeedText() {
        if (mUnit != 0) {
        }
    }

    public enum SENSOR_TYPE {
        BASIC_VENTILATION,
        BASIC_VENTILATION_SENSOR_OFF,
        SENSED_PRESENCE,
        SENSED_HUMIDITY,
        WALL_SWITCH
    }

    /**
     * Linear map of x from [a, b] onto [y, z]: x = a gives y and x = b gives z.
     */
    private static double scale(double x, double a, double b, double y, double z) {
        return y + ((z - y) * (x - a)) / (b - a);
    }


    /**
     * Adapter over the list field, indexed directly by position; the sectioned adapter built in
     * init wraps it.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> implements MyViewHolder.ViewHolderClickListener {


        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item, parent, false);
            return new MyViewHolder(v, this);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            AnimalObject obj = list.get(position);
            // Clears any checked-change listener left on a reused holder before the row is bound.
            holder.checkBox.setOnCheckedChangeListener(null);

           holder.title.setText(obj.name);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Holds one row's title and checkbox; the whole row is clickable and forwards clicks to the
     * listener it was built with, which here is the MyAdapter.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public CheckBox checkBox;
        ViewHolderClickListener clickListener;

        public MyViewHolder(View itemView, ViewHolderClickListener clickListener) {
            super(itemView);

            title = itemView.findViewById(R.id.textViewItemList);
            checkBox = itemView.findViewById(R.id.cbSelect);
            this.clickListener = clickListener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (clickListener != null) {
                clickListener.onClick(v);

            }
        }

        public interface ViewHolderClickListener {

            void onClick(View v);

        }
    }


}
