/*
 * Renders one ventilation slot row. It inflates its layout into itself, tints the timer, calendar
 * and fan icons with colorPrimary, and sends clicks from the selector view to the listener the
 * caller sets. The setters format start and end seconds as HH:MM, show or hide the level text,
 * pick a mode icon, and join short weekday names for each bit set in a 7-bit day mask.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VentilationProfileDetailsViewItem extends LinearLayout {

    private Context mContext;

    @BindView(R.id.time)
    protected TextView mVentProfileTime;

    @BindView(R.id.level)
    protected TextView mVentProfileLevel;

    @BindView(R.id.mode)
    protected ImageView mModeIcon;

    @BindView(R.id.days)
    protected TextView mActivePeriod;

    @BindView(R.id.item_selector)
    protected View mSelector;

    @BindView(R.id.timer_image)
    protected ImageView mTimerImage;

    @BindView(R.id.calendar_image)
    protected ImageView mCalendarImage;

    @BindView(R.id.fan_image)
    protected ImageView mFanImage;


    public VentilationProfileDetailsViewItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Passing this as the root attaches the layout's children directly to this view, so no
        // addView is needed.
        View inflate = View.inflate(getContext(), R.layout.vent_profile_details_view_item, this);
        ButterKnife.bind(VentilationProfileDetailsViewItem.this, inflate);
        int color = getResources().getColor(R.color.colorPrimary);
        // SRC_ATOP recolors the icon's opaque pixels and keeps its shape.
        mTimerImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mCalendarImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mFanImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Only the selector child is clickable through this listener, not the whole row.
     */
    public void setItemClickListener(OnClickListener listener) {
        mSelector.setOnClickListener(listener);
    }

    /**
     * Inputs are seconds from midnight, and leftover seconds are dropped; for example, 28800 and
     * 43140 give "08:00 - 11:59".
     */
    public void setTime(int startTime, int endTime) {
        int startHours = (startTime / 3600);
        int startMinutes = (startTime % 3600) / 60;
        int endHours = (endTime / 3600);
        int endMinutes = (endTime % 3600) / 60;

        String time = String.format(Locale.getDefault(), "%02d:%02d - %02d:%02d", startHours, startMinutes, endHours, endMinutes);

        mVentProfileTime.setText(time);
    }

    public void setLevel(int level) {
        mVentProfileLevel.setText(String.format(Locale.getDefault(), "%s: %d", mContext.getResources().getString(R.string.TextLvl), level));
        // INVISIBLE rather than GONE keeps the row layout steady when the level is 0 or below.
        mVentProfileLevel.setVisibility(level > 0 ? VISIBLE : INVISIBLE);
    }

    public void setMode(int mode) {
        switch (mode) {
            case 0:
                mModeIcon.setImageResource(R.drawable.ic_zirconia_fan_stop);
                // Mode 0 also hides the level. A later setLevel call with a positive value shows
                // it again, so call order matters.
                setLevel(0);
                break;
            case 1:
                mModeIcon.setImageResource(R.drawable.ic_zirconia_heat_recovery_fan);
                break;
            case 2:
                mModeIcon.setImageResource(R.drawable.ic_zirconia_ventilation_mode);
                break;
            // Any unknown mode shows the stop icon but leaves the level text as it is.
            default:
                mModeIcon.setImageResource(R.drawable.ic_zirconia_fan_stop);
                break;
        }
    }

    /**
     * Bit 0x01 maps to array entry 0, up to 0x40 for entry 6; higher bits are ignored, and 0 gives
     * empty text. For example, 0x05 gives entries 0 and 2 joined by ", ". The array must hold at
     * least seven names.
     */
    public void setPeriod(int dayBitMask) {
        StringBuilder activeDays = new StringBuilder();
        List<String> weekDaysArray = Arrays.asList(getResources().getStringArray(R.array.weekdays_short_array));
        if ((dayBitMask & 0x01) != 0) {
            activeDays.append(weekDaysArray.get(0));
        }
        if ((dayBitMask & 0x02) != 0) {
            if (activeDays.length() > 0)
                activeDays.append(", ");
            activeDays.append(weekDaysArray.get(1));
        }
        if ((dayBitMask & 0x04) != 0) {
            if (activeDays.length() > 0)
                activeDays.append(", ");
            activeDays.append(weekDaysArray.get(2));
        }
        if ((dayBitMask & 0x08) != 0) {
            if (activeDays.length() > 0)
                activeDays.append(", ");
            activeDays.append(weekDaysArray.get(3));
        }
        if ((dayBitMask & 0x10) != 0) {
            if (activeDays.length() > 0)
                activeDays.append(", ");
            activeDays.append(weekDaysArray.get(4));
        }
        if ((dayBitMask & 0x20) != 0) {
            if (activeDays.length() > 0)
                activeDays.append(", ");
            activeDays.append(weekDaysArray.get(5));
        }
        if ((dayBitMask & 0x40) != 0) {
            if (activeDays.length() > 0)
                activeDays.append(", ");
            activeDays.append(weekDaysArray.get(6));
        }

        mActivePeriod.setText(activeDays.toString());
    }
}
